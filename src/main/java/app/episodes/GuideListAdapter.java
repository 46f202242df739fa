/*
 * Feeds a RecyclerView with ChannelItem rows grouped by channel id, placing a header row before
 * each run of consecutive items that share an id, compared ignoring case. setItems copies the
 * input into the adapter's own list and calls rebuildItems, which finds where each run starts,
 * splices in header rows, and refills visibleItems with each item's position and display order.
 * The same header rows back the isHeader, bindHeader and getHeaderPositionForItem overrides.
 * Dismissing a normal row moves it onto an undo stack that restoreItem pops, and item moves are
 * refused.
 */
package app.episodes;

import com.norritia.uktvlistings.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import app.model.ChannelItem;
import app.config.ApiEndpoints;
import app.touch.DividerDecoration;
import app.touch.DragStartListener;
import app.touch.ItemMoveListener;
import app.touch.ItemTouchViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

/**
 * GuideListAdapter
 */

public class GuideListAdapter extends RecyclerView.Adapter implements DividerDecoration.SwipeHandler, ItemMoveListener {

    /**
     * Receives row taps with the item and the adapter position it had when its row was last bound.
     */
    public interface OnItemClickListener {
        void onClick2(ChannelItem item, int position);
    }

    private final OnItemClickListener clickListener;
    /**
     * Used only to offer an undo after a dismiss, through showUndo with the removed row's position
     * and a "DELETED" message.
     */
    private final DragStartListener logger;
    private Context context;
    private Drawable placeholder;
    private List items;
    /**
     * Undo history of dismissed items with the newest on top; restoreItem pops from it and
     * setItems empties it.
     */
    private Stack removedItems;
    RequestOptions requestOptions = null;
    DrawableCrossFadeFactory imageOptions = null;
    /**
     * Every item that is neither a header nor an "ads_small" row, in list order; only rebuildItems
     * clears and refills it.
     */
    private List visibleItems;

    // Caches the indices of original headers before injecting them
    private int[] headerIndices;

    /**
     * Initialize the dataset of the Adapter.
     * @param items       episode data
     */
    public GuideListAdapter(Context context, List items, OnItemClickListener clickListener, DragStartListener logger) {
        this.removedItems = new Stack();
        this.visibleItems = new ArrayList();
        this.logger = logger;
        this.clickListener = clickListener;
        this.context = context;

        // Initialize with the episode list and call rebuildItems once
        this.items = new ArrayList();
        // Filling a fresh ArrayList leaves the caller's list untouched, because header rows are
        // inserted into this adapter's own list.
        setItems(items);

        // set default thumbnail
        placeholder = ContextCompat.getDrawable(context, R.drawable.app_image_load_fail);

        // set glide options
        requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA).dontAnimate().dontTransform();
        imageOptions = new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
    }

    /**
     * Restore headers into the dataset before next display.
     * Headers are used as both records in the listview and retaining pinned row states for display.
     */
    private void rebuildItems() {

        // setItems refills items from the caller's list just before this runs, so the run starts
        // are found on the data as given.
        headerIndices = computeHeaderPositions();

        // Restore headers into the dataset for next display list order
        int headerCount = 0;
        for (int i : headerIndices) {
            // Each inserted header shifts the later rows down by one, so each stored index is
            // offset by the headers already added. Example: channel ids A, A, B give indices [0,
            // 2]; a header goes in at 0, then at 2 + 1 = 3, giving H, A, A, H, B.
            int actualIndex = i+headerCount;
            if (actualIndex < items.size()) {
                // The header is a new ChannelItem built from the first row of its group, with that
                // row's real type kept in originalType before the type becomes "header".
                ChannelItem item = new ChannelItem((ChannelItem)items.get(actualIndex));
                item.setOriginalType(item.getType());
                item.setType("header");
                items.add(actualIndex, item);

                headerCount++;
            }
        }
        
        int displayOrder = 0;
        int position = 0;
        visibleItems.clear();
        // position counts every non-header row, ads included, while displayOrder counts only the
        // rows that become visible. Example: H, A1, ad, A2 gives A1 position 0 and order 0, and A2
        // position 2 and order 1.
        for (ChannelItem item : (List<ChannelItem>)items) {

            // Collect every item that is neither an ad nor a header
            if (!("ads_small".equals(item.getType()) || "header".equals(item.getType()))) {
                item.setPosition(position);
                item.setDisplayOrder(displayOrder++);
                visibleItems.add(item);
            }

            if (!"header".equals(item.getType()) )
                position++;
        }
    }

    // Calculate header positions based on individual grouping of items
    private int[] computeHeaderPositions() {
        // Returns the indices where the channel id differs, ignoring case, from the current
        // group's id. Index 0 is always included for a non-empty list, and an empty list gives an
        // empty array. Example: ids a, A, b, b, c give [0, 2, 4].
        ArrayList headerArray = new ArrayList();

        // Look for episodes that are grouped together
        if (items.size() > 0) {
            String groupKey = ((ChannelItem)items.get(0)).getChannelId();
            headerArray.add(0);

            for (int i = 1; i < items.size(); i++) {
                if (!groupKey.equalsIgnoreCase(((ChannelItem)items.get(i)).getChannelId())) {
                    groupKey = ((ChannelItem)items.get(i)).getChannelId();
                    headerArray.add(i);
                }
            }
        }

        int[] headerIndices = new int[headerArray.size()];
        for (int j = 0; j < headerArray.size(); j++) {
            headerIndices[j] = (int)headerArray.get(j);
        }

        return headerIndices;
    }

    // Implement ItemMoveListener Method for removing episode from display list
    @Override
    public void onItemDismiss(int position) {
        // Only normal rows (type 0, which also covers ad rows) can be dismissed; a header row is
        // left in place.
        if (getItemViewType(position) == 0) {
            final ChannelItem item = (ChannelItem) items.get(position);

            // Pushed before removal so that restoreItem can put back the most recently dismissed
            // item.
            removedItems.push(item);
            
            // Neither header rows nor visibleItems are recomputed here; only this one row leaves
            // items.
            items.remove(position);

            notifyItemRemoved(position);

            logger.showUndo(position,"DELETED " + item.getTitle());
        }
    }

    // Support StickyRecyclerHeader
    @Override
    public boolean isHeader(int position) {
        // -1 is RecyclerView's no-position value, so it is checked before it can reach items.get.
        return position != -1 && getItemViewType(position) == 2;
    }

    @Override
    public void bindHeader(View view, int position) {
        ChannelItem item = (ChannelItem)items.get(position);

        bindTitle(view.findViewById(R.id.title), item);
    }

    @Override
    public int getHeaderLayout(int position) {
        return R.layout.guide_item_header;
    }

    @Override
    public int getHeaderPositionForItem(int position) {
        // Walks backwards to the nearest header at or above position, and returns 0 when none is
        // found. Example: with headers at 0 and 3, position 4 gives 3 and position 2 gives 0.
        while (true) {
            if (isHeader(position)) break;
            if (--position < 0) {
                position = 0;
                break;
            }
        }
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        String type = ((ChannelItem)items.get(position)).getType();

        // 2 marks header rows and 0 marks every other row, ads included; onCreateViewHolder and
        // isHeader rely on these two values.
        return ("header".equalsIgnoreCase(type) ?
                2 : 0);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        // Moving items is not supported
        return false;
    }

    public List getVisibleItems() {
        // Returns the live list, which the next rebuildItems clears and refills.
        return visibleItems;
    }

    public List<ChannelItem> getRemovedItems() {
        // The Stack is returned typed as a List; iterating it runs from bottom to top, so the
        // oldest dismissed item comes first.
        return removedItems;
    }

    /**
     * The item is inserted at the given position as it stands, without regrouping headers; with an
     * empty stack nothing happens.
     */
    public void restoreItem(int position) {

        if (removedItems.size() > 0) {
            ChannelItem item = (ChannelItem)removedItems.pop();
            items.add(position, item);
            notifyItemInserted(position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // The holder's class, not the position, picks the binding path; onCreateViewHolder makes a
        // HeaderViewHolder only for view type 2.
        if (viewHolder instanceof GuideListAdapter.HeaderViewHolder) {
            HeaderViewHolder holder = (HeaderViewHolder) viewHolder;

            final ChannelItem item = (ChannelItem) items.get(position);
            holder.bind(item);

        } else {
            final ChannelItem item = (ChannelItem) items.get(position);
            ItemViewHolder holder = (GuideListAdapter.ItemViewHolder) viewHolder;

            holder.bind(item, position, clickListener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.guide_item_header, parent, false);
            return new GuideListAdapter.HeaderViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.guide_item, parent, false);
            return new GuideListAdapter.ItemViewHolder(view);
        }
    }

    /**
     * Builds "name (rate)": a whole positive number is padded to two digits, so 5.0 gives "Name
     * (05)"; a fractional one prints as is, so 7.5 gives "Name (7.5)"; a zero or negative number
     * leaves the bare name.
     */
    public void bindTitle (TextView textView, ChannelItem item) {
        String rate = "";
        String title_suffix = "";

        if (item.getNumber() > 0) {
            if (item.getNumber() % 1 == 0)
                rate = String.format(Locale.US, "%02.0f", item.getNumber());
            else
                rate = String.valueOf(item.getNumber());
        }
        if (! "".equals(rate))
            title_suffix = " (" + rate+ ")";

        textView.setText(item.getName()+title_suffix);
    }

    public void setItems(List items) {

        // Clearing and refilling keeps the same list object. Emptying removedItems resets undo,
        // because the stacked items belong to the old data.
        this.items.clear();
        this.items.addAll(items);
        this.removedItems.clear();
        this.rebuildItems();
    }

    /**
     * HeaderViewHolder
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        HeaderViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.title);
        }

        void bind(ChannelItem item) {
            bindTitle (titleView, item);
        }
    }

    /**
     * ItemViewHolder
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public TextView airingView;
        public ImageView posterView;

        private RelativeLayout container;

        ItemViewHolder(View v) {
            super(v);

            container = itemView.findViewById(R.id.container);     // for highlighting
            titleView = v.findViewById(R.id.title);
            subtitleView = v.findViewById(R.id.subtitle);
            airingView = v.findViewById(R.id.airing);
            posterView = v.findViewById(R.id.image);
        }

        @Override
        public void onItemClear() {
            // Resets the row background to transparent, which undoes the highlight set in
            // onItemSelected.
            container.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        }

        @Override
        public void onItemSelected() {
            // Highlights the row in orange, resolving the color from the adapter's context.
            container.setBackgroundColor(ContextCompat.getColor(context, R.color.orange_800));
        }

        @Override
        public View getRowView() {
            return container;
        }

        /**
         * The click listener captures item and clickPosition at bind time, so the position it
         * passes on is the one from the last bind.
         */
        void bind(ChannelItem item, int clickPosition, final OnItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick2(item, clickPosition);
                }
            });

            titleView.setText(item.getTitle());
            String subtitle;
            // A positive release year takes priority; otherwise the premiere text is shown, and
            // the view is hidden when that text is empty.
            if (item.getReleaseYear() > 0) {
                subtitle = String.valueOf(item.getReleaseYear());
            } else {
                subtitle = item.getPremiere();
            }
            subtitleView.setText(subtitle);
            if (! "".equals(subtitle))
                subtitleView.setVisibility(View.VISIBLE);
            else
                subtitleView.setVisibility(View.GONE);

            String airing = item.getAiringText();
            // An empty airing text is replaced by a fixed message rather than hiding the view.
            if ("".equals(airing))
                airing = airing+"No upcoming airing";
            airingView.setText(airing);
            if (! "".equals(airing))
                airingView.setVisibility(View.VISIBLE);
            else
                airingView.setVisibility(View.GONE);

            RequestBuilder<Drawable> fullRequest;

            // An empty image directory or image name loads the placeholder drawable instead of
            // building a URL.
            if ("".equals(item.getShowImgDir()) || "".equals(item.getShowImgName())) {
                fullRequest = Glide.with(context).load(placeholder);
            } else {
                // Example: id "42" and name "a.jpg" give IMAGE_BASE_URL + "42/thumb150x200_a.jpg".
                String url = ApiEndpoints.IMAGE_BASE_URL+ item.getShowImgDir() + "/" + "thumb150x200" + "_" + item.getShowImgName();
                // just in case
                if ("".equals(url))
                    return;

                fullRequest = Glide.with(context).load(url);
            }

            // Both paths share the same options: the downloaded data is cached on disk, there is
            // no animation or transform, a cross-fade is applied, and the load-fail drawable is
            // shown on error.
            fullRequest
                    .apply(requestOptions)
                    .transition(DrawableTransitionOptions.withCrossFade(imageOptions))
                    .error(R.drawable.app_image_load_fail)
                    .into(posterView);
        }
    }
}
