/*
 * Shows KeyValue items as a sectioned list: items keyed "header" use the header-only layout and
 * all others the regular row layout. Both kinds show the item's value in text_label through one
 * holder type. getViewTypeCount and getItemViewType keep recycled views within their own layout.
 */
package app.episodes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norritia.uktvlistings.R;

import app.model.KeyValue;

import java.util.List;

public class SectionHeaderAdapter extends ArrayAdapter {

	private Context context;
	private List items;

	public SectionHeaderAdapter(Context context, List entries) {
		super(context, R.layout.section_header_list_item, entries);
		this.context = context;
		this.items = entries;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public int getViewTypeCount() { return 2; }

	@Override
	public int getItemViewType(int pos) {
		KeyValue kv = (KeyValue) items.get(pos);
		// The match is exact and case-sensitive; any other key, including "Header", gives a
		// regular row.
		if ("header".equals(kv.getKey())) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * One holder type serves both layouts because each has a text_label view.
	 */
	static class HeaderViewHolder {
		public TextView label;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		KeyValue key = (KeyValue) items.get(position);
		View rowView = convertView;

		// Since each view type is recycled separately, a non-null convertView here was inflated
		// from the same layout as the branch expects.
		if (getItemViewType(position) == 1) {
			if (rowView == null) {
				rowView = inflater.inflate(R.layout.section_header_only_list_item, parent, false);
				HeaderViewHolder viewHolder = new HeaderViewHolder();
				viewHolder.label = rowView.findViewById(R.id.text_label);
				rowView.setTag(viewHolder);
			}

			HeaderViewHolder holder = (HeaderViewHolder) rowView.getTag();
			holder.label.setText(key.getValue());
		} else {
			if (rowView == null) {
				rowView = inflater.inflate(R.layout.section_header_list_item, parent, false);
				HeaderViewHolder viewHolder = new HeaderViewHolder();
				viewHolder.label = rowView.findViewById(R.id.text_label);
				rowView.setTag(viewHolder);
			}

			HeaderViewHolder holder = (HeaderViewHolder) rowView.getTag();
			holder.label.setText(key.getValue());
		}

		return rowView;
	}
}
