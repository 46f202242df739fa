/*
 * Feeds a RecyclerView with episode rows from a list of ExtendedForecast objects. It adds a header
 * row wherever the day label changes, and every row whose region name is ads_small shows the same
 * banner ad. setItems copies the data, records the cutoff time and calls buildHeaders, which finds
 * the section starts, inserts header copies and numbers the data rows. getItemViewType then
 * classes each row as ad, header, old or current by region name and timestamp, and that choice
 * drives onCreateViewHolder and onBindViewHolder. Swiping a data row away pushes it onto an undo
 * stack that restoreItem pops, and the DividerDecoration.SwipeHandler methods tell the decoration
 * which positions are headers and how to fill them.
 */
package app.episodes;

import com.norritia.uktvlistings.R;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bumptech.glide.request.RequestOptions;
import app.model.DailyForecast;
import app.model.ExtendedForecast;
import app.config.ApiEndpoints;
import app.reminders.DateTimeUtils;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import app.touch.DividerDecoration;
import app.touch.DragStartListener;
import app.touch.ItemMoveListener;
import app.touch.ItemTouchViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

public class EpisodeListAdapter extends RecyclerView.Adapter implements DividerDecoration.SwipeHandler, ItemMoveListener {

    /**
     * Notified when an item row is clicked.
     */
    public interface ItemClickListener {
        void onItemClick(ExtendedForecast item, int position);
    }

    /**
     * Full adapter list in display order: data rows, ads_small rows and the header rows that
     * buildHeaders inserts. Every position RecyclerView passes in indexes into this list.
     */
    private List items;
    /**
     * Only the data rows, with no ad or header rows, rebuilt by buildHeaders on each setItems.
     */
    private List visibleItems;
    private final ItemClickListener clickListener;
    /**
     * Used here only to show the undo prompt after a swipe removes a row.
     */
    private final DragStartListener logger;
    private Drawable placeholder;
    private Activity activity;
    private boolean showThumbnails = true;
    /**
     * Shared by every thumbnail load: it caches the fetched source data on disk, crops to fill and
     * turns off Glide's own animation, so the cross-fade set in bind is the only transition.
     */
    RequestOptions requestOptions = null;
    DrawableCrossFadeFactory transitionOptions = null;
    /**
     * Removed rows with the newest on top; restoreItem pops from it and setItems empties it.
     */
    private Stack undoStack;
    /**
     * Time taken from DateTimeUtils.nowSeconds when setItems last ran; a data row with an earlier
     * timestamp is classed OLD_ITEM_TYPE.
     */
    private long cutoffTime = 0;
    /**
     * Section starts as indexes into items before any header was inserted.
     */
    private int[] headerPositions;
    /**
     * One ad view for the whole adapter, created on first need and moved into whichever ad row is
     * bound.
     */
    private AdView adView;

    /**
     * undoStack, visibleItems and items are created before setItems because setItems and
     * buildHeaders clear all three. loadAdIfNeeded runs last because it scans the list that
     * setItems filled.
     */
    public EpisodeListAdapter(Activity activity, List data, ItemClickListener clickListener, DragStartListener logger) {
        this.undoStack = new Stack();
        this.visibleItems = new ArrayList();
        this.logger = logger;
        this.clickListener = clickListener;
        this.activity = activity;
        this.items = new ArrayList();
        setItems(data);
        this.placeholder = ContextCompat.getDrawable(activity, R.drawable.ic_tv);
        requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .centerCrop()
                .dontAnimate();
        transitionOptions =  new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
        loadAdIfNeeded();
    }

    /**
     * Serves both regular and old rows, so both row layouts must contain the same view ids.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {

        public TextView titleView;
        public TextView subtitleView;
        public TextView primaryText;
        public TextView secondaryText;
        public TextView infoText;
        public ImageView thumbnail;
        private RelativeLayout rowLayout;

        ItemViewHolder(View view) {
            super(view);
            rowLayout = itemView.findViewById(R.id.row_item);
            titleView = view.findViewById(R.id.text_header);
            subtitleView = view.findViewById(R.id.text_row_item_type);
            primaryText = view.findViewById(R.id.text_row_item_one);
            secondaryText = view.findViewById(R.id.text_row_item_two);
            infoText = view.findViewById(R.id.text_row_item_three);
            thumbnail = view.findViewById(R.id.imageview_row_item_album);
        }

        @Override
        public void onItemSelected() {
            // Highlight the selected row.
            rowLayout.setBackgroundColor(ContextCompat.getColor(EpisodeListAdapter.this.activity, R.color.colorLeap));
        }

        @Override
        public void onItemClear() {
            // Restore the default row color.
            rowLayout.setBackgroundColor(ContextCompat.getColor(EpisodeListAdapter.this.activity, R.color.md_white_1000));
        }

        @Override
        public View getRowView() {
            return rowLayout;
        }

        /**
         * Sets text and visibility in both directions on every call, because RecyclerView reuses
         * holders and nothing from a previous row may survive.
         */
        void bind(final ExtendedForecast item, final int position, final ItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is fixed when the row is bound, so the listener gets the bind-time
                    // position.
                    listener.onItemClick(item, position);
                }
            });
            // Build the season and episode label.
            String alarmInfo = "";
            // The season comes from getHumidity and the episode from getUvIndex. Season 3, episode
            // 7 gives S03 E07; season 3, episode 0 gives Season 3; season 0 leaves the label
            // empty.
            if (item.getHumidity() > 0 ) {
                if (item.getUvIndex() > 0) {
                    alarmInfo = "S" + String.format(Locale.US, "%02d", item.getHumidity()) + " E" + String.format(Locale.US, "%02d", item.getUvIndex());
                } else {
                    alarmInfo = "Season " + item.getHumidity();
                }
            }
            // A colon is added only when both parts exist: S03 E07 and Pilot give S03 E07: Pilot,
            // an empty label gives Pilot, and an empty subtitle gives S03 E07.
            String subtitleText = alarmInfo + ("".equals(item.getSubtitle()) ? "" : (("".equals(alarmInfo) ? "" : ": ") + item.getSubtitle()));
            titleView.setText(item.getIconName());
            subtitleView.setText(subtitleText);
            if (!"".equals(subtitleText)) {
                subtitleView.setVisibility(View.VISIBLE);
            } else {
                subtitleView.setVisibility(View.GONE);
            }
            // Show the times in italics unless the display order is 1.
            if (item.getDisplayOrder() != 1) {
                // Each string gets a span over its whole length. The else branch sets plain
                // strings, so a reused holder loses the italics.
                SpannableStringBuilder sbBrightness = new SpannableStringBuilder(item.getTimeNoMeridiem());
                SpannableStringBuilder sbPeak = new SpannableStringBuilder(item.getMeridiem());
                sbBrightness.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, sbBrightness.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sbPeak.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, sbPeak.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                primaryText.setText(sbBrightness, TextView.BufferType.SPANNABLE);
                secondaryText.setText(sbPeak, TextView.BufferType.SPANNABLE);
            } else {
                primaryText.setText(item.getTimeNoMeridiem());
                secondaryText.setText(item.getMeridiem());
            }
            // A whole-number chance prints with at least two digits and no decimals, so 5.0 gives
            // 05. A fractional one prints as is, so 5.5 gives 5.5. Zero or less prints nothing.
            String precipText = (item.getPrecipitationChance() > 0) ? (item.getPrecipitationChance() % 1 == 0 ? String.format(Locale.US, "%02.0f", item.getPrecipitationChance()) : String.valueOf(item.getPrecipitationChance())) : "";
            // Brackets are added only around a value, so summary Drama with 5.0 shows Drama (05),
            // while an empty summary with no chance hides the view.
            precipText = !"".equals(precipText) ? (" (" + precipText + ")") : precipText;
            String infoItem = item.getNightSummary() +  precipText;
            infoText.setText(infoItem);
            if (!"".equals(infoItem)) {
                infoText.setVisibility(View.VISIBLE);
            } else {
                infoText.setVisibility(View.GONE);
            }
            // Load the thumbnail with Glide if enabled and known, otherwise the placeholder.
            RequestBuilder<Drawable> requestBuilder;
            // Both path parts must be non-empty. Parts a and b build IMAGE_BASE_URL followed by
            // a/thumb150x200_b.
            if (showThumbnails && !"".equals(item.getMoonriseText()) && !"".equals(item.getMoonsetText())) {
                String customUrl = ApiEndpoints.IMAGE_BASE_URL + item.getMoonriseText() + "/thumb150x200_" + item.getMoonsetText();
                requestBuilder = Glide.with(EpisodeListAdapter.this.activity).load(customUrl);
            } else {
                // The placeholder is also loaded through Glide, so it replaces any earlier request
                // on this reused image view.
                requestBuilder = Glide.with(EpisodeListAdapter.this.activity).load(EpisodeListAdapter.this.placeholder);
            }
            // Apply the shared request and transition options.
            requestBuilder.apply(requestOptions)
                    .transition(DrawableTransitionOptions.withCrossFade(transitionOptions))
                    .error(R.drawable.ic_tv)
                    .into(thumbnail);
        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;

        AdViewHolder(View view) {
            super(view);
            container = itemView.findViewById(R.id.ad_container);
        }

        /**
         * Creates the ad lazily if the constructor scan found no ad row. Because one AdView is
         * shared, it is first detached from the container that last held it; a view that already
         * has a parent cannot be added to another.
         */
        void bindAd() {
            if (adView == null) {
                loadAd();
            }
            container.removeAllViews();
            if (adView != null) {
                ViewGroup adHolder = (ViewGroup) adView.getParent();
                if (adHolder != null) {
                    adHolder.removeView(adView);
                }
            }
            container.addView(adView);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.text_header);
        }

        void bind(final ExtendedForecast item, final int position) {
            bindTitle(titleView, item, position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        ExtendedForecast item = (ExtendedForecast) items.get(position);
        // Ad and header checks run first, so those rows are never classed as old whatever their
        // timestamp. The region name match ignores case.
        if (item.getRegionName().equalsIgnoreCase("ads_small")) {
            return AD_TYPE;
        } else if (item.getRegionName().equalsIgnoreCase("header")) {
            return HEADER_TYPE;
        } else if (item.getTimestamp() < cutoffTime) {
            return OLD_ITEM_TYPE;
        } else {
            return ITEM_TYPE;
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        return false;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Dispatches on holder class. Holders for both ITEM_TYPE and OLD_ITEM_TYPE are
        // ItemViewHolder and fall to the last branch.
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder itemViewHolder = (HeaderViewHolder) holder;
            itemViewHolder.bind((ExtendedForecast) items.get(position), position);
        } else if (holder instanceof AdViewHolder) {
            EpisodeListAdapter.AdViewHolder adViewHolder = (EpisodeListAdapter.AdViewHolder) holder;
            adViewHolder.bindAd();
        } else {
            ExtendedForecast item = (ExtendedForecast) items.get(position);
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.bind(item, position, clickListener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // OLD_ITEM_TYPE differs from ITEM_TYPE only in the layout it inflates.
        if (viewType == HEADER_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rowview_header, parent, false);
            holder = new HeaderViewHolder(view);
        } else if (viewType == AD_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rowview_ad, parent, false);
            holder = new EpisodeListAdapter.AdViewHolder(view);
        } else if (viewType == OLD_ITEM_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rowview_item_old, parent, false);
            holder = new ItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rowview_item, parent, false);
            holder = new ItemViewHolder(view);
        }
        return holder;
    }

    public List getVisibleItems() {
        return visibleItems;
    }

    public Stack getUndoStack() {
        return undoStack;
    }

    /**
     * Pops the most recently removed row and inserts it at the caller's position; with an empty
     * stack nothing happens. Stack order means the newest removal comes back first.
     */
    public void restoreItem(int position) {
        if (undoStack.size() > 0) {
            Object item = undoStack.pop();
            items.add(position, (ExtendedForecast) item);
            notifyItemInserted(position);
        }
    }


    /**
     * Affects only rows bound afterwards; rows already on screen keep their image until rebound.
     */
    public void setShowThumbnails(boolean value) {
        this.showThumbnails = value;
    }

    @Override
    public void onItemDismiss(int position) {
        // Only regular and old rows can be dismissed; a swipe on a header or ad row leaves the
        // list unchanged.
        if (getItemViewType(position) == ITEM_TYPE || getItemViewType(position) == OLD_ITEM_TYPE) {
            // Remove the item and keep it on the undo stack.
            ExtendedForecast deleted = (ExtendedForecast) items.get(position);
            undoStack.push(deleted);
            items.remove(position);
            notifyItemRemoved(position);
            // The prompt carries the removed position and the text DELETED followed by the row's
            // title.
            logger.showUndo(position, "DELETED " + deleted.getIconName());
        }
    }

    @Override
    public boolean isHeader(int position) {
        // The NO_POSITION check keeps -1 from reaching items.get.
        return position != RecyclerView.NO_POSITION && getItemViewType(position) == HEADER_TYPE;
    }

    @Override
    public void bindHeader(final View headerView, final int position) {
        // Fills a detached header view using the same title rule as HeaderViewHolder.
        ExtendedForecast item = (ExtendedForecast) items.get(position);
        TextView title = headerView.findViewById(R.id.text_header);
        bindTitle(title, item, position);
    }

    @Override
    public int getHeaderLayout(int position) {
        return R.layout.rowview_header;
    }

    /**
     * Day labels Today, Today, Tomorrow give starts 0 and 2. The header for 0 goes in first and
     * shifts the old row 2 to index 3, so offset grows by one for each insertion. Each header
     * copies the first row of its section, moves that row's region name into the icon name and
     * sets the region to header.
     */
    private void buildHeaders() {
        headerPositions = findSectionStarts();
        int offset = 0;
        // Insert a header item wherever the day label changes.
        for (int position : headerPositions) {
            int headPosition = position + offset;
            if (headPosition < items.size()) {
                ExtendedForecast item = new ExtendedForecast((ExtendedForecast) items.get(headPosition));
                item.setIconName(item.getRegionName());
                item.setRegionName("header");
                items.add(headPosition, item);
                offset++;
            }
        }
        // Assign position indexes to the items and build the list of visible items.
        visibleItems.clear();
        int pos = 0;
        int weekday = 0;
        // weekday counts every non-header row, ad rows included, while pos counts data rows only.
        // For Header, A, Ad, B this gives A hour count 0 and day index 0, and B hour count 2 and
        // day index 1.
        for(Iterator iterator = items.iterator(); iterator.hasNext();) {
            ExtendedForecast item = (ExtendedForecast) iterator.next();
            if (!"ads_small".equals(item.getRegionName()) && !"header".equals(item.getRegionName())) {
                item.setHourCount(weekday);
                item.setDayIndex(pos);
                visibleItems.add(new DailyForecast(item));
                pos++;
            }
            weekday += "header".equals(item.getRegionName()) ? 0: 1;
        }
    }

    @Override
    public int getHeaderPositionForItem(int position) {
        // Walks back to the nearest header at or before position and falls back to 0. Input -1
        // fails isHeader and the loop exits, so it returns 0.
        do {
            if (isHeader(position)) {
                return position;
            }
        } while (--position >= 0);
        return 0;
    }

    /**
     * A header copied from an ad row has icon name ads_small, because buildHeaders moved the
     * region name there, so it shows the wind description. Every other item shows its relative day
     * label.
     */
    public void bindTitle(final TextView itemView, final ExtendedForecast item, final int position) {
        String title = "ads_small".equalsIgnoreCase(item.getIconName()) ? item.getWindDescription() : item.getRelativeDayLabel();
        itemView.setText(title);
    }

    /**
     * When the list is non-empty, index 0 always starts a section. After that, an index is added
     * whenever its day label differs, ignoring case, from the label of the current section. An
     * empty list gives an empty array.
     */
    private int[] findSectionStarts() {
        List<Integer> indexes = new ArrayList<Integer>();
        if ( items.size() > 0) {
            String prevDay = ((ExtendedForecast) items.get(0)).getRelativeDayLabel();
            indexes.add(0);
            for (int i = 1; i < items.size(); i++) {
                if (!prevDay.equalsIgnoreCase(((ExtendedForecast) items.get(i)).getRelativeDayLabel())) {
                    prevDay = ((ExtendedForecast) items.get(i)).getRelativeDayLabel();
                    indexes.add(i);
                }
            }
        }
        int[] headers = new int[indexes.size()];
        for (int i = 0; i < indexes.size(); i++) {
            headers[i] = (int) indexes.get(i);
        }
        return headers;
    }

    /**
     * Resets the cutoff, contents and undo history together, then rebuilds headers. The caller's
     * row objects go into items by reference, so the indexes that buildHeaders sets also appear on
     * them, while inserted headers touch only items.
     */
    public void setItems(List values) {
        this.cutoffTime = DateTimeUtils.nowSeconds();
        this.items.clear();
        this.items.addAll(values);
        this.undoStack.clear();
        buildHeaders();
    }

    /**
     * Does nothing if the ad already exists; otherwise it sizes the ad for the current screen and
     * starts a request with a unit id fixed in code.
     */
    private void loadAd() {
        if (adView == null) {
            adView = new AdView(activity);
            adView.setAdSize(buildAdSize());
            adView.setAdUnitId("ca-app-pub-0000000000000000~0000000000");
            AdRequest adRequest = new AdRequest.Builder().build();
            // Start loading the ad.
            adView.loadAd(adRequest);
        }
    }

    /**
     * Creates the ad up front only if some row has region ads_small, and stops at the first match.
     */
    private void loadAdIfNeeded() {
        for (Iterator iterator = items.iterator(); iterator.hasNext();) {
            if (((ExtendedForecast) iterator.next()).getRegionName().equalsIgnoreCase("ads_small")) {
                if (adView == null) {
                    loadAd();
                }
                break;
            }
        }
    }

    /**
     * At 400 dp the ad is 370 dp wide; at 330 dp or less it takes the full width.
     */
    private AdSize buildAdSize() {
        int screenWidthDp = activity.getResources().getConfiguration().screenWidthDp;
        // Leave a margin unless the screen is narrow.
        int adWidth = screenWidthDp > 330 ? screenWidthDp-30 : screenWidthDp;
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * View type ids handed to RecyclerView. They must stay distinct, because onCreateViewHolder
     * picks the layout by them.
     */
    private final static int HEADER_TYPE = 2;
    private final static int ITEM_TYPE = 0;
    private final static int OLD_ITEM_TYPE = 3;
    private final static int AD_TYPE = 1;

}
