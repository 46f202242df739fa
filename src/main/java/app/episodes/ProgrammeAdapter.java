/*
 * Shows a channel's programme list as rows of HourlyEntry items, with banner ad rows for entries
 * labelled "ads_small". The adapter keeps its own copy of the items, and getCount and getView read
 * that copy. One AdView is created lazily, sized from the screen width, and moved into whichever
 * ad row is inflated. Programme rows show the start time, a title with a new or live icon, an
 * episode label and a genre-coloured background shaded by whether the programme is upcoming,
 * finished or on now. cachedWidth is shared by all rows.
 */
package app.episodes;

import com.norritia.uktvlistings.R;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import app.model.HourlyEntry;
import app.reminders.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProgrammeAdapter extends ArrayAdapter{
    private com.google.android.gms.ads.AdView adView;
    private Activity activity;
    /**
     * ArrayAdapter itself is given no items, so getCount is overridden to count this copy, which
     * the constructor and setItems fill.
     */
    private List items = new ArrayList();
    /**
     * Row container width in pixels; 0 means not measured yet, and once known it is reused for
     * every row.
     */
    private int cachedWidth = 0;
    private boolean adLoaded = false;

    static class ProgrammeViewHolder {
        public TextView titleView;
        public TextView timeView;
        public TextView episodeView;
        public LinearLayout container;
        public Drawable newIcon;
        public Drawable liveIcon;
    }

    public ProgrammeAdapter(Activity activity, List items) {
        super(activity, R.layout.lv_ch_programme);
        this.activity = activity;
        this.items.addAll(items);
        // An ad request starts only if at least one entry is an ad row; the loop stops at the
        // first match.
        for(HourlyEntry hourlyEntry : (List<HourlyEntry>)this.items) {
            if(hourlyEntry.getLabel().equalsIgnoreCase("ads_small")) {
                loadAd();
                break;
            }
        }
    }

    private com.google.android.gms.ads.AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        int adWidth;

        Configuration config = activity.getResources().getConfiguration();

        int widthDp = config.screenWidthDp;
        // Screens wider than 330dp lose 30dp, e.g. 411 becomes 381 while 320 stays 320; the result
        // sets the anchored adaptive banner width for the current orientation.
        if(widthDp > 330) widthDp -= 30;
        adWidth = widthDp;

        // Get the ad size for that width.
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    private void loadAd() {
        // Built and requested once, then shared by all ad rows.
        if(adView == null) {
            adView = new com.google.android.gms.ads.AdView(activity);
            adView.setAdSize(getAdSize());
            adView.setAdUnitId("ca-app-pub-0000000000000000~0000000000");

            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
            adView.loadAd(adRequest);

        }
    }

    public void setItems(List items) {
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the "ads_small" label, in any case, maps to type 2; every other entry uses type 0,
        // so a recycled view passed in comes from a row of the same type.
        HourlyEntry hourlyEntry = (HourlyEntry)items.get(position);
        if(hourlyEntry.getLabel().equalsIgnoreCase("ads_small")) {
            return 2;
        }

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        HourlyEntry entry = (HourlyEntry)items.get(position);

        if(getItemViewType(position) == 2) { // ads
            // A recycled ad row is returned unchanged, since it already holds the ad view.
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.lv_ad_ch_programme, parent, false);
                loadAd();
                LinearLayout container = convertView.findViewById(R.id.adcontainer);
                // A view can have only one parent, so the shared AdView leaves the row it was last
                // in before being added here; addView throws otherwise.
                if(adView.getParent() !=null) {
                    ((ViewGroup)adView.getParent()).removeView(adView);
                }
                container.addView(adView);
            }

            return convertView;
        }

        if(getItemViewType(position) == 1) {
            return null;
        }

        ProgrammeViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lv_ch_programme, parent, false);
            holder = new ProgrammeViewHolder();
            holder.titleView = convertView.findViewById(R.id.channelTitle);
            holder.container = convertView.findViewById(R.id.mainCell);
            holder.timeView = holder.container.findViewById(R.id.episodeTimeLabel);
            holder.episodeView = holder.container.findViewById(R.id.episodeTitleLabel);

            // Icon height is the time label's line height less 30 percent, and width keeps the
            // icon's aspect ratio: line height 40 gives padding 12 and height 28, so a 24 by 24
            // icon becomes 28 by 28. ImageSpan draws with these bounds. If loading fails the icons
            // stay null and no icon span is added.
            try {
                holder.newIcon = ContextCompat.getDrawable(activity, R.drawable.ic_fiber_new_black_24dp);
                holder.liveIcon = ContextCompat.getDrawable(activity, R.drawable.ic_live_black_24dp);
                int padding = (int)(holder.timeView.getLineHeight() * 0.3);
                double div = holder.timeView.getLineHeight() - padding;
                int height = (int) div;
                int width1 = (int) ((div / (double)holder.newIcon.getIntrinsicHeight()) * (double)holder.newIcon.getIntrinsicWidth());
                holder.newIcon.setBounds(0, 0, width1, height);
                int width2 =(int)((div / (double)holder.liveIcon.getIntrinsicHeight()) * (double)holder.liveIcon.getIntrinsicWidth());
                holder.liveIcon.setBounds(0, 0, width2, height);
            }
            catch(Exception ex) { Log.e("UKTVListings", "not found live new drawalbe");}

            convertView.setTag(holder);
        } else {
            holder = (ProgrammeViewHolder) convertView.getTag();
        }

        final ProgrammeViewHolder holderFinal = holder;

        // For the first three rows only, a start earlier than what timeOnDayFromSeconds returns
        // for one second before the end, with zero hour, minute and second, adds a second line
        // reading "Prev.".
        if(position < 3 && entry.getStartTime() < DateTimeUtils.timeOnDayFromSeconds(entry.getEndTime() - 1,0, 0, 0)) {
            holder.titleView.setText(entry.getStartClockLabel() + System.getProperty("line.separator")+"Prev.");
        }
        else {
            holder.titleView.setText(entry.getStartClockLabel());
        }

        String text1 = entry.getMaxTemp() == 1 ? "" : entry.getMinTemp() == 1 ? "" : "";
        // Two trailing spaces: the last is covered by the icon span below and the other separates
        // the icon from the title.
        text1 += entry.getWindLabel() + "  ";

        SpannableStringBuilder sb;
        sb = new SpannableStringBuilder(text1);

        if(holder.newIcon != null && holder.liveIcon != null) {

            // When both flags are 1, the new icon wins over the live icon.
            if (entry.getMaxTemp() == 1) {
                // The span covers only the final character, so the text length is unchanged and
                // the icon sits in that place on the baseline.
                ImageSpan imageSpan = new ImageSpan(holder.newIcon, DynamicDrawableSpan.ALIGN_BASELINE);
                sb.setSpan(imageSpan, text1.length() - 1, text1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            } else if (entry.getMinTemp() == 1) {
                ImageSpan imageSpan = new ImageSpan(holder.liveIcon, DynamicDrawableSpan.ALIGN_BASELINE);
                sb.setSpan(imageSpan, text1.length() - 1, text1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }

        holder.timeView.setText(sb, TextView.BufferType.SPANNABLE);

        String episodeLabel = "";

        // Humidity 3 with precipitation chance 7 gives "S03, E07"; humidity 3 with chance 0 gives
        // "Season 3"; humidity 0 falls through to the summary.
        if(entry.getHumidity() > 0) {
            episodeLabel = (entry.getPrecipitationChance() > 0) ?
                    "S" + String.format(Locale.US, "%02d", entry.getHumidity()) + ", E" + String.format(Locale.US, "%02d", entry.getPrecipitationChance()) :
                    "Season " + entry.getHumidity();
        }

        episodeLabel += "";

        if("".equals(episodeLabel)) {
            episodeLabel += "".equals(entry.getSummary()) ? "" : entry.getSummary();
        }

        holder.episodeView.setText(episodeLabel);
        // Visibility is set both ways because the view may be recycled from a row with the
        // opposite case; GONE lets the row shrink when there is no label.
        if(episodeLabel.length() == 0) {
            holder.episodeView.setVisibility(View.GONE);
        }
        else {
            holder.episodeView.setVisibility(View.VISIBLE);
        }

        long now = DateTimeUtils.nowSeconds();
        // layout is the ripple layer-list for aired or airing rows and normalLayout the plain
        // background for upcoming ones; the description check ignores case, and other genres keep
        // the default pair.
        int layout = R.drawable.grd_ripple_highlight4; // default
        int normalLayout = R.drawable.grd_normal_highlight4;

        if("Film".equalsIgnoreCase(entry.getDescription())) {
            layout = R.drawable.grd_ripple_highlight_film;
            normalLayout = R.drawable.grd_normal_highlight_film;
        }
        else if("Documentary".equalsIgnoreCase(entry.getDescription())) {
            layout = R.drawable.grd_ripple_highlight_documentary;
            normalLayout = R.drawable.grd_normal_highlight_documentary;
        }
        else if("Comedy".equalsIgnoreCase(entry.getDescription())) {
            layout = R.drawable.grd_ripple_highlight_comedy;
            normalLayout = R.drawable.grd_normal_highlight_comedy;
        }
        else if("Drama".equalsIgnoreCase(entry.getDescription())) {
            layout = R.drawable.grd_ripple_highlight_drama;
            normalLayout = R.drawable.grd_normal_highlight_drama;
        }
        else if("Education".equalsIgnoreCase(entry.getDescription())) {
            layout = R.drawable.grd_ripple_highlight_education;
            normalLayout = R.drawable.grd_normal_highlight_education;
        }
        else if("Sport".equalsIgnoreCase(entry.getDescription())) {
            layout = R.drawable.grd_ripple_highlight_sport;
            normalLayout = R.drawable.grd_normal_highlight_sport;
        }
        else if("Childrens".equalsIgnoreCase(entry.getDescription())) {
            layout = R.drawable.grd_ripple_highlight_childrens;
            normalLayout = R.drawable.grd_normal_highlight_childrens;
        }
        else if("Music".equalsIgnoreCase(entry.getDescription())) {
            layout = R.drawable.grd_ripple_highlight_music;
            normalLayout = R.drawable.grd_normal_highlight_music;
        }
        else if("News".equalsIgnoreCase(entry.getDescription())) {
            layout = R.drawable.grd_ripple_highlight_news;
            normalLayout = R.drawable.grd_normal_highlight_news;
        }

        // Times are in seconds: an upcoming programme gets the plain background and returns early,
        // a finished one gets the full layer drawable, and one on now is shaded by its remaining
        // time.
        if(entry.getStartTime() > now) {
            holder.container.setBackgroundResource(normalLayout);
            return convertView;
        }
        else if(entry.getEndTime() < now) {
            // The cast needs the resource to be a layer-list; zero insets make layer 0 cover the
            // whole row.
            LayerDrawable unwrappedDrawable = (LayerDrawable) ResourcesCompat.getDrawable(activity.getResources(), layout, null);
            if(unwrappedDrawable == null) return convertView;
            unwrappedDrawable.setLayerInset(0, 0, 0, 0, 0);
            holder.container.setBackground(unwrappedDrawable);
        }
        else {
            // Taken from the first on-air row measured and reused for later rows.
            if(cachedWidth == 0) {
                cachedWidth = holder.container.getMeasuredWidth();
            }

            // Width not measured yet: draw the progress once the layout pass is done.
            if(cachedWidth <= 0) {
                // now was taken at bind time, so the posted task shades by that moment rather than
                // by when it runs.
                final int layoutF = layout;
                final  LinearLayout containerF = holder.container;
                // Runs after the current layout pass, when the measured width is set, and stores
                // it in cachedWidth for later rows.
                holder.container.post(new Runnable() {
                    @Override
                    public void run() {
                        cachedWidth = holderFinal.container.getMeasuredWidth();
                        double progress = (entry.getEndTime() - (now * 1.0)) / ((entry.getEndTime() * 1.0) - (entry.getStartTime() * 1.0));
                        int rightInset = (int)(cachedWidth * progress);

                        LayerDrawable unwrappedDrawable = (LayerDrawable) ResourcesCompat.getDrawable(activity.getResources(), layoutF, null);
                        if(unwrappedDrawable == null) return;
                        unwrappedDrawable.setLayerInset(0, 0, 0, rightInset, 0);
                        containerF.setBackground(unwrappedDrawable);
                    }
                });

                return convertView;
            }

            // progress is the fraction still to air: start 1000, end 2000 and now 1250 give 0.75,
            // so with an 800-pixel width layer 0 is inset 600 pixels from the right and spans the
            // 200 pixels already aired.
            double progress = (entry.getEndTime() - (now * 1.0)) / ((entry.getEndTime() * 1.0) - (entry.getStartTime() * 1.0));
            int rightInset = (int)(cachedWidth * progress);

            LayerDrawable unwrappedDrawable = (LayerDrawable) ResourcesCompat.getDrawable(activity.getResources(), layout, null);
            if(unwrappedDrawable == null) return convertView;
            unwrappedDrawable.setLayerInset(0, 0, 0, rightInset, 0);
            holder.container.setBackground(unwrappedDrawable);
        }

        return convertView;
    }
}
