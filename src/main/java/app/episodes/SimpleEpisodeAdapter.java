/*
 * Feeds a RecyclerView from a list of DailyForecast rows, putting a header copy before each run of
 * rows that share a day label. Every row whose region name is ads_small shows the same banner ad.
 * setItems copies the data and calls buildHeaders, which finds section starts, inserts the headers
 * and numbers the data rows. getItemViewType then classes each row as ad, header or item by region
 * name, which selects the layout in onCreateViewHolder and the bind in onBindViewHolder. The
 * DividerDecoration.SwipeHandler methods tell the decoration which positions are headers and how
 * to fill them.
 */
package app.episodes;

import com.norritia.uktvlistings.R;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bumptech.glide.request.RequestOptions;
import app.model.DailyForecast;
import app.config.ApiEndpoints;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import app.touch.DividerDecoration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class SimpleEpisodeAdapter extends RecyclerView.Adapter implements DividerDecoration.SwipeHandler {

    /**
     * Notified when an item row is clicked.
     */
    public interface ItemClickListener {
        void onItemClick(DailyForecast item, int position);
    }

    /**
     * Full display list: data rows, ads_small rows and the headers that buildHeaders inserts;
     * every adapter position indexes into it.
     */
    private List items;
    /**
     * Data rows only, the same objects held in items, so the orders set by buildHeaders are
     * visible through either list.
     */
    private List visibleItems;
    private final ItemClickListener clickListener;
    private Activity activity;
    private boolean showThumbnails = true;
    /**
     * Shared by every thumbnail load: disk caching of source data, center crop and no built-in
     * animation, leaving the cross-fade as the only transition.
     */
    RequestOptions requestOptions = null;
    DrawableCrossFadeFactory transitionOptions = null;
    private int[] headerPositions;
    /**
     * One ad view for the whole adapter, moved into whichever ad row is bound.
     */
    private AdView adView;

    /**
     * visibleItems and items must exist before setItems fills items and buildHeaders clears
     * visibleItems. loadAdIfNeeded scans the list that setItems filled.
     */
    public SimpleEpisodeAdapter(Activity activity, List data, ItemClickListener clickListener) {
        this.visibleItems = new ArrayList();
        this.clickListener = clickListener;
        this.activity = activity;
        this.items = new ArrayList();
        setItems(data);
        requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .centerCrop()
                .dontAnimate();
        transitionOptions =  new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
        loadAdIfNeeded();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView subtitleView;
        public TextView primaryText;
        public TextView secondaryText;
        public TextView infoText;
        public ImageView thumbnail;

        ItemViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.text_header);
            subtitleView = view.findViewById(R.id.text_row_item_type);
            primaryText = view.findViewById(R.id.text_row_item_one);
            secondaryText = view.findViewById(R.id.text_row_item_two);
            infoText = view.findViewById(R.id.text_row_item_three);
            thumbnail = view.findViewById(R.id.imageview_row_item_album);
        }

        /**
         * Sets every view in both directions on each call, because reused holders would otherwise
         * keep the previous row's text or visibility.
         */
        void bind(final DailyForecast item, final int position, final ItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(item, position);
                }
            });
            // Build the season and episode label.
            String alarmInfo = "";
            // The season comes from getHumidity and the episode from getUvIndex: season 3, episode
            // 7 gives S03 E07; episode 0 gives Season 3; season 0 gives no label.
            if (item.getHumidity() > 0 ) {
                if (item.getUvIndex() > 0) {
                    alarmInfo = "S" + String.format(Locale.US, "%02d", item.getHumidity()) + " E" + String.format(Locale.US, "%02d", item.getUvIndex());
                } else {
                    alarmInfo = "Season " + item.getHumidity();
                }
            }
            // The country code is the subtitle part: S03 E07 with code Pilot gives S03 E07: Pilot,
            // and an empty label leaves just the code.
            String subtitleText = alarmInfo + (!"".equals(item.getCountryCode()) ? ((!"".equals(alarmInfo) ? ": " : "") + item.getCountryCode()) : "");
            titleView.setText(item.getIconName());
            subtitleView.setText(subtitleText);
            if (!"".equals(subtitleText)) {
                subtitleView.setVisibility(View.VISIBLE);
            } else {
                subtitleView.setVisibility(View.GONE);
            }
            // Times are always plain text here, whatever the row's order values.
            primaryText.setText(item.getTimeNoMeridiem());
            secondaryText.setText(item.getMeridiem());
            // A whole number prints with at least two digits, so 5.0 gives 05; 5.5 prints as 5.5;
            // zero or less prints nothing and adds no brackets.
            String precipText = (item.getPrecipitationChance() > 0) ? (item.getPrecipitationChance() % 1 == 0 ? String.format(Locale.US, "%02.0f", item.getPrecipitationChance()) : String.valueOf(item.getPrecipitationChance())) : "";
            precipText = !"".equals(precipText) ? (" (" + precipText + ")") : precipText;
            String infoItem = item.getNightSummary() +  precipText;
            infoText.setText(infoItem);
            if (!"".equals(infoItem)) {
                infoText.setVisibility(View.VISIBLE);
            } else {
                infoText.setVisibility(View.GONE);
            }
            // Both path parts must be non-empty: a and b build IMAGE_BASE_URL followed by
            // a/thumb150x200_b.
            if (showThumbnails && !"".equals(item.getDetailText()) && !"".equals(item.getExtraText())) {
                String customUrl = ApiEndpoints.IMAGE_BASE_URL + item.getDetailText() + "/thumb150x200_" + item.getExtraText();
                Glide.with(SimpleEpisodeAdapter.this.activity).load(customUrl)
                    .apply(requestOptions)
                    .transition(DrawableTransitionOptions.withCrossFade(transitionOptions))
                    .into(thumbnail);
            } else {
                // A load still pending for this reused row must not land on it later.
                Glide.with(SimpleEpisodeAdapter.this.activity).clear(thumbnail);
                // The TV icon is set directly after the clear, so rows with thumbnails off or a
                // missing path part show it at once.
                thumbnail.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_tv));
            }
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.text_header);
        }

        void bind(final DailyForecast item, final int position) {
            bindTitle(titleView, item, position);
        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;

        AdViewHolder(View view) {
            super(view);
            container = itemView.findViewById(R.id.ad_container);
        }

        /**
         * Creates the ad lazily if needed, then detaches the shared view from its previous
         * container before adding it here, since a view with a parent cannot be added to another.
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

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        DailyForecast item = (DailyForecast) items.get(position);
        // Ad and header rows are matched ignoring case; every other row, whatever its timestamp,
        // is an item row.
        if (item.getRegionName().equalsIgnoreCase("ads_small")) {
            return AD_TYPE;
        } else if (item.getRegionName().equalsIgnoreCase("header")) {
            return HEADER_TYPE;
        } else {
            return ITEM_TYPE;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Dispatches on holder class, so each holder gets only the bind that matches it.
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder itemViewHolder = (HeaderViewHolder) holder;
            itemViewHolder.bind((DailyForecast) items.get(position), position);
        } else if (holder instanceof AdViewHolder) {
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            adViewHolder.bindAd();
        } else {
            DailyForecast item = (DailyForecast) items.get(position);
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.bind(item, position, clickListener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == HEADER_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rowview_header, parent, false);
            holder = new HeaderViewHolder(view);
        } else if (viewType == AD_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rowview_ad, parent, false);
            holder = new AdViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rowview_item, parent, false);
            holder = new ItemViewHolder(view);
        }
        return holder;
    }

    public List getVisibleItems() {
        return visibleItems;
    }

    /**
     * Applies to rows bound afterwards; visible rows change only when rebound.
     */
    public void setShowThumbnails(boolean value) {
        this.showThumbnails = value;
    }

    @Override
    public boolean isHeader(int position) {
        // The NO_POSITION check keeps -1 from reaching items.get.
        return position != RecyclerView.NO_POSITION && getItemViewType(position) == HEADER_TYPE;
    }

    @Override
    public void bindHeader(final View headerView, final int position) {
        // Fills a detached header view with the same title rule as HeaderViewHolder.
        DailyForecast item = (DailyForecast) items.get(position);
        TextView title = headerView.findViewById(R.id.text_header);
        bindTitle(title, item, position);
    }

    @Override
    public int getHeaderLayout(int position) {
        return R.layout.rowview_header;
    }

    @Override
    public int getHeaderPositionForItem(int position) {
        do {
            if (isHeader(position)) {
                return position;
            }
        } while (--position >= 0);
        return 0;
    }

    /**
     * Day labels Today, Today, Tomorrow give starts 0 and 2. Inserting the first header moves old
     * row 2 to index 3, which offset corrects. A header copies its section's first row, moves the
     * region name into the icon name and sets the region to header.
     */
    private void buildHeaders() {
        headerPositions = findSectionStarts();
        int offset = 0;
        // Insert a header item wherever the day label changes.
        for (int position : headerPositions) {
            int headPosition = position + offset;
            if (headPosition < items.size()) {
                DailyForecast item = new DailyForecast((DailyForecast) items.get(headPosition));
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
        // weekday counts all non-header rows, ads included, while pos counts data rows only. For
        // Header, A, Ad, B this gives A display order 0 and sort order 0, and B display order 2
        // and sort order 1.
        for(Iterator iterator = items.iterator(); iterator.hasNext();) {
            DailyForecast item = (DailyForecast) iterator.next();
            if (!"ads_small".equalsIgnoreCase(item.getRegionName()) && !"header".equalsIgnoreCase(item.getRegionName())) {
                item.setDisplayOrder(weekday);
                item.setSortOrder(pos);
                visibleItems.add(item);
                pos++;
            }
            weekday += "header".equalsIgnoreCase(item.getRegionName()) ? 0: 1;
        }
    }

    /**
     * A header copied from an ad row carries icon name ads_small and shows the wind description;
     * all other items show their relative day label.
     */
    public void bindTitle(final TextView itemView, final DailyForecast item, final int position) {
        String title = "ads_small".equalsIgnoreCase(item.getIconName()) ? item.getWindDescription() : item.getRelativeDayLabel();
        itemView.setText(title);
    }

    /**
     * When the list is non-empty, index 0 always starts a section. After that, each index whose
     * day label differs, ignoring case, from the current section's label starts a new one. An
     * empty list gives an empty array.
     */
    private int[] findSectionStarts() {
        List<Integer> indexes = new ArrayList<Integer>();
        if ( items.size() > 0) {
            String prevDay = ((DailyForecast) items.get(0)).getRelativeDayLabel();
            indexes.add(0);
            for (int i = 1; i < items.size(); i++) {
                if (!prevDay.equalsIgnoreCase(((DailyForecast) items.get(i)).getRelativeDayLabel())) {
                    prevDay = ((DailyForecast) items.get(i)).getRelativeDayLabel();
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
     * The caller's rows go into items by reference, so the display and sort orders set by
     * buildHeaders also appear on the caller's objects; inserted headers change only items.
     */
    public void setItems(List values) {
        items.clear();
        items.addAll(values);
        buildHeaders();
    }

    /**
     * Does nothing once the ad exists; otherwise it sizes the ad for the screen and starts a
     * request with a unit id fixed in code.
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
     * Creates the ad up front only if some row has region ads_small, stopping at the first match.
     */
    private void loadAdIfNeeded() {
        for (Iterator iterator = items.iterator(); iterator.hasNext();) {
            if (((DailyForecast) iterator.next()).getRegionName().equalsIgnoreCase("ads_small")) {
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
     * View type ids handed to RecyclerView; they must stay distinct, because onCreateViewHolder
     * picks the layout by them.
     */
    private final static int HEADER_TYPE = 2;
    private final static int ITEM_TYPE = 0;
    private final static int AD_TYPE = 1;
}
