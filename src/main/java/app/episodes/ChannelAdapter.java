/*
 * Binds a list of CityForecast items into rows with an icon, a title, a subtitle and a check box.
 * getView inflates a row once and caches its child views in a ChannelViewHolder, then rebinds the
 * current item on every call. The icon loads through Glide, the title comes from the wind speed
 * and icon text, the subtitle from the time zone, and the check box from the duration flag.
 * Ticking the box writes 1 or 0 back into the item's duration.
 */
package app.episodes;

import com.norritia.uktvlistings.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import app.model.CityForecast;

import java.util.List;
import java.util.Locale;

public class ChannelAdapter extends ArrayAdapter {
    private Context context;
    private List items;

    /**
     * Shared by every row: cache the transformed resource on disk, crop to fill the view and skip
     * Glide's default animation, since the cross-fade below is applied explicitly.
     */
    com.bumptech.glide.request.RequestOptions requestOptions = null;
    com.bumptech.glide.request.transition.DrawableCrossFadeFactory transitionOptions = null;
    private Drawable placeholder;

    public ChannelAdapter(Context context, List items) {
        super(context, R.layout.simple_channel_row, items);
        this.context = context;
        this.items = items;
        placeholder = ContextCompat.getDrawable(context, R.drawable.placeholder);
        requestOptions = new com.bumptech.glide.request.RequestOptions()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)
                .centerCrop()
                .dontAnimate();

        transitionOptions = new com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
    }

    public List getItems() {
        return items;
    }

    /**
     * Refills the same list object that the constructor handed to ArrayAdapter, so both keep
     * seeing one list; no change notification is sent here.
     */
    public void setItems(List items) {
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final CityForecast item = (CityForecast)items.get(position);

        ChannelViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.simple_channel_row, parent, false);
            holder = new ChannelViewHolder();

            holder.logo = convertView.findViewById(R.id.icon);
            holder.titleView = convertView.findViewById(R.id.title);
            holder.subtitleView = convertView.findViewById(R.id.subtitle);
            holder.selectBox = convertView.findViewById(R.id.selectedCheckBox);

            final ChannelViewHolder viewHolder = holder;
            // The listener is attached only when a row is inflated, so it reads the item from the
            // check box tag at click time; the tag is reset on every bind, which makes a recycled
            // row write to the item it now shows.
            holder.selectBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Object cb1 = viewHolder.selectBox.getTag();
                    CityForecast tag = (CityForecast)cb1;
                    boolean checked = ((CheckBox) view).isChecked();
                    tag.setDuration(checked ? 1 : 0);
                }
            });

            convertView.setTag(holder);
            holder.selectBox.setTag(item);
        }

        holder = (ChannelViewHolder) convertView.getTag();
        holder.selectBox.setTag(item);

        String url;
        // A non-empty detail builds the URL from the symbol URL string, the condition, a slash and
        // the detail; otherwise the placeholder still goes through Glide so any request left on a
        // recycled ImageView is replaced.
        if (item.getDetail() != null && !"".equals(item.getDetail())) {
            url = context.getString(R.string.weather_symbol_url) + item.getCondition() + "/" + item.getDetail();
            Glide.with(context)
                    .load(url)
                    .apply(requestOptions)
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(transitionOptions))
                    .error(R.drawable.placeholder)
                    .into(holder.logo);
        }
        else {
            Glide.with(context)
                    .load(placeholder)
                    .apply(requestOptions)
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(transitionOptions))
                    .error(R.drawable.placeholder)
                    .into(holder.logo);
        }

        // Whole speeds pad to three digits, e.g. 5.0 gives "005"; others keep one decimal, e.g.
        // 7.5 gives "7.5". The prefix only appears above zero, so 5.0 with icon text T shows "005
        // - T".
        String minPriceLabel = item.getWindSpeed() % 1.0 == 0.0 ? String.format(Locale.US, "%03.0f", item.getWindSpeed()) : String.format(Locale.US, "%03.1f", item.getWindSpeed());
        String price = item.getWindSpeed() > 0 ? minPriceLabel + " - " : "";
        holder.titleView.setText(price + item.getIcon());

        holder.subtitleView.setText(item.getTimeZone());
        // Set on every bind because a recycled check box keeps the state of the row it last
        // showed.
        boolean selected = item.getDuration() == 1;
        holder.selectBox.setChecked(selected);

        return convertView;
    }

    static class ChannelViewHolder {
        public ImageView logo;
        public TextView titleView;
        public TextView subtitleView;
        public CheckBox selectBox;
    }

}
