/*
 * Shows a list of programme entries (CityForecast objects, each holding HourlyEntry slots) and
 * mixes banner ad rows into it. The constructor and updateData read the chosen category set from
 * the application. When not every category is chosen, they move entries with a chosen slot to the
 * front. They then insert ad placeholder entries, which getItemViewType detects so that getView
 * returns the one shared ad container. getView loads the logo with Glide and colours the first
 * slot's times and progress by category. It compares start and end times against currentTime,
 * which callers refresh through updateCurrentTime. loadAd creates the AdView once, attachAd and
 * removeAdViews move it in and out of the container, and refreshAd reloads it at most once per
 * hour.
 */
package app.episodes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.norritia.uktvlistings.R;
import com.norritia.uktvlistings.TVListingsApplication;

import app.model.CityForecast;
import app.model.HourlyEntry;
import app.reminders.DateTimeUtils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ProgrammeListAdapter extends BaseProgrammeAdapter {
	/**
	 * Glide options shared by every logo load: cache everything on disk, centre-crop, no built-in
	 * animation.
	 */
	RequestOptions requestOptions = null;
	/**
	 * Cross-fade factory used by the logo transition in getView.
	 */
	DrawableCrossFadeFactory imageOptions = null;

	/**
	 * Text put into the synopsis of entries that have no hourly slots.
	 */
	private String filterText = "";
	private Activity activity;
	/**
	 * The caller's list object itself: sortByFavourites and insertAds reorder it and add to it in
	 * place.
	 */
	private List programmes;
	/**
	 * Category descriptions chosen in the application, matched against
	 * HourlyEntry.getDescription().
	 */
	private Set favouriteChannels = null;
	/**
	 * Epoch seconds from DateTimeUtils.nowSeconds(), compared with slot start and end times for
	 * tinting and progress.
	 */
	private long currentTime = 0;
	private int dataVersion = 0;

	/**
	 * True when the chosen set's size differs from the full categories array, meaning only some
	 * categories are chosen.
	 */
	private boolean favouritesMode = false;
	private boolean hasExtraFlagL = false;
	private boolean hasExtraFlagM = false;
	/**
	 * Built once, on the first programme row inflation, and scaled to the subtitle line height.
	 */
	private Drawable liveIcon;
	private Drawable newIcon;
	private Drawable placeholderIcon;

	private AdView adView;
	private View adContainer;
	/**
	 * Seconds of the last ad request, which refreshAd uses to hold reloads to one per hour.
	 */
	private long lastAdRefresh = 0;

	public ProgrammeListAdapter(Activity context, List entries) {
		super(context, R.layout.programme_list_item);
		this.activity = context;
		this.programmes = entries;

		// If the lookup fails the set is empty, so with a non-empty categories array favourites
		// mode turns on. Every entry then lands in the unmatched bucket, and the order is
		// unchanged.
		try {
			favouriteChannels = ((TVListingsApplication) activity.getApplication()).getCategories();
		} catch (Exception e) {
			favouriteChannels = new HashSet();
			e.printStackTrace();
		}
		String[] allCategories = context.getResources().getStringArray(R.array.categories);

		// Example: 10 categories in the array with 3 chosen gives 10 != 3, so entries are
		// reordered.
		if (allCategories.length != favouriteChannels.size()) {
			favouritesMode = true;
			sortByFavourites(entries);
		} else {
			favouritesMode = false;
		}
		placeholderIcon = ContextCompat.getDrawable(activity, R.drawable.default_forecast);
		requestOptions = new RequestOptions()
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.centerCrop()
			.dontAnimate();
		imageOptions = new DrawableCrossFadeFactory.Builder()
			.setCrossFadeEnabled(true)
			.build();

		// Ads are inserted after sorting so the placeholders stay at the indices insertAds
		// computes.
		currentTime = DateTimeUtils.nowSeconds();
		insertAds();
		loadAd();
	}

	/**
	 * Example: on a 640dp-high screen the offset is 3. With 10 entries an ad goes at index 3, and
	 * the size of 11 is not above 28, so there is no second ad. With 40 entries, ads go at 3 and
	 * 28. With exactly 3 entries, one ad is appended at the end. With 2 or fewer entries, no ad is
	 * added.
	 */
	private void insertAds () {
		// ad insert at 3/4
		int offset = activity.getResources().getConfiguration().screenHeightDp < 700 ? 3 : 4;
		int jumpGap = 25;
		int adjOffset = offset + jumpGap;
		if (programmes.size() > offset) {
			// The placeholder is marked by an empty city name and the icon "ads_small", the same
			// test getItemViewType applies.
			CityForecast fc = new CityForecast();
			fc.setCityName("");
			fc.setIcon("ads_small");
			programmes.add(offset, fc);
			if (programmes.size() > adjOffset) {
				fc = new CityForecast();
				fc.setCityName("");
				fc.setIcon("ads_small");
				programmes.add(adjOffset, fc);
			}
		} else if (programmes.size() > 2) {
			CityForecast fc = new CityForecast();
			fc.setCityName("");
			fc.setIcon("ads_small");
			programmes.add(fc);
		}
	}
	/**
	 * Example: a 360dp-wide screen gives a 330dp anchored adaptive banner. Screens of 330dp or
	 * less use the full width.
	 */
	private AdSize adSize() {
		int screenWidth = activity.getResources().getConfiguration().screenWidthDp;
		int padding = 0;
		if (screenWidth > 330) {
			padding = 30;
		}
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, screenWidth - padding);
	}

	/**
	 * Only creates and requests an ad once; later calls do nothing, and reloads go through
	 * refreshAd.
	 */
	private void loadAd() {
		if (adView == null) {
			AdSize sz = adSize();
			adView = new AdView(activity);
			adView.setAdSize(sz);
			adView.setAdUnitId("ca-app-pub-0000000000000000~0000000000");
			AdRequest adRequest = new AdRequest.Builder()
				.build();
			adView.loadAd(adRequest);
			lastAdRefresh = DateTimeUtils.nowSeconds();
		}
	}

	/**
	 * Splits entries into three buckets and keeps their order within each: first slot is a chosen
	 * category, a later slot is, or none is. i holds the index of the first matching slot because
	 * the loop breaks on the first match.
	 */
	private void sortByFavourites(List list) {
		List matched1 = new ArrayList();
		List matched2 = new ArrayList();
		List unmatched = new ArrayList();

		for (CityForecast fc : (List<CityForecast>) list) {
			boolean matched = false;
			int i = -1;
			for (HourlyEntry he: (List<HourlyEntry>) fc.getHourlyForecasts()) {
				i += 1;
				if (favouriteChannels.contains(he.getDescription())) {
					matched = true;
					break;
				}
			}
			if (matched) {
				if (i != 0) {
					matched2.add(fc);
				} else {
					matched1.add(fc);
				}
			} else {
				unmatched.add(fc);
			}
		}
		// The clear happens after the loop, so when list and programmes are the same object, as in
		// the constructor, the entries are already copied into the buckets.
		programmes.clear();
		programmes.addAll(matched1);
		programmes.addAll(matched2);
		programmes.addAll(unmatched);
	}

	@Override
	public void removeAdViews () {
		// The null check covers the case where no ad row has been rendered yet.
		if (adContainer != null) {
			LinearLayout adv = adContainer.findViewById(R.id.ad_space);
			adv.removeAllViews();
		}
	}
	@Override
	public void refreshAd() {
		long now = DateTimeUtils.nowSeconds();
		// 3600 seconds, so at most one reload per hour; lastAdRefresh changes only when a reload
		// is sent.
		if (now - lastAdRefresh > 3600) {
			if (adView != null) {
				AdRequest adRequest = new AdRequest.Builder()
					.build();
				adView.loadAd(adRequest);
				lastAdRefresh = now;
			}
		}

	}

	@Override
	public void updateCurrentTime() {
		currentTime = DateTimeUtils.nowSeconds();
	}
	@Override
	public void attachAd(){
		if (adContainer != null) {
			loadAd();
			LinearLayout adv = adContainer.findViewById(R.id.ad_space);
			if (adView.getParent() != null) {
				(( ViewGroup ) adView.getParent()).removeView(adView);
			}
			adv.addView(adView);
	    }
    }
	@Override
	public void updateData(List data) {
		currentTime = DateTimeUtils.nowSeconds();
		try {
			favouriteChannels = ((TVListingsApplication) activity.getApplication()).getCategories();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String[] allCategories = activity.getResources().getStringArray(R.array.categories);
		if (allCategories.length != favouriteChannels.size()) {
			favouritesMode = true;
			sortByFavourites(data);
		} else {
			favouritesMode = false;
		}
		insertAds();
	}

	@Override
	public void setFilter(String filterText) {
		this.filterText = filterText;
	}

	@Override
	public int getCount() {
		return programmes.size();
	}

	@Override
	public int getViewTypeCount() { return 2; }

	@Override
	public int getItemViewType(int pos) {
		CityForecast fc = (CityForecast) programmes.get(pos);
		if ("".equals(fc.getCityName()) && fc.getIcon().equalsIgnoreCase("ads_small")) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Cached child views stored as the row's tag, so findViewById runs only when a row is
	 * inflated.
	 */
	static class ViewHolder {
		public ImageView logo;
		public TextView title;
		public TextView time;
		public TextView subtitle;
		public TextView synopsis;
		public TextView episodeTitle;
		public TextView episodeSubtitle;
		public TextView genreText;
		public TextView creditsText;
		public ProgressBar progressBar;
		public ConstraintLayout row;
		public RelativeLayout extraRow;
		public View detailsLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		CityForecast fc = (CityForecast) programmes.get(position);

		if (getItemViewType(position) == 1) {
			// ad space
			View adv = convertView;

			if (adv == null) {
				// The container is inflated once and the same view is returned for every ad
				// position.
				if (adContainer == null) {
					adContainer = inflater.inflate(R.layout.ad_list_item, parent, false);
					loadAd();
					LinearLayout adView2 = adContainer.findViewById(R.id.ad_space);
					if (adView.getParent() != null) {
						(( ViewGroup ) adView.getParent()).removeView(adView);
					}
					adView2.addView(adView);
				}
				return adContainer;
			} else {
				return adv;
			}
		}
		View rowView = convertView;
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.programme_list_item, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.logo = rowView.findViewById(R.id.image_logo);
			viewHolder.title = rowView.findViewById(R.id.text_title);
			viewHolder.time = rowView.findViewById(R.id.text_time);
			viewHolder.subtitle = rowView.findViewById(R.id.text_subtitle);

			viewHolder.row = rowView.findViewById(R.id.details_row);
			viewHolder.detailsLayout = rowView.findViewById(R.id.message_row);
			viewHolder.synopsis = viewHolder.detailsLayout.findViewById(R.id.text_synopsis);
			viewHolder.progressBar = rowView.findViewById(R.id.progress_bar);

			viewHolder.episodeTitle = rowView.findViewById(R.id.episode_title);
			viewHolder.episodeSubtitle = rowView.findViewById(R.id.episode_subtitle);

			viewHolder.extraRow = rowView.findViewById(R.id.extra_details_row);
			viewHolder.genreText = rowView.findViewById(R.id.genre_text);
			viewHolder.creditsText = rowView.findViewById(R.id.credits_text);
			// A sub-row is inflated only to measure line height. Example: a line height of 40
			// gives padding 12 and height 28; a 48x24 icon gets ratio 1.167 and bounds 56x28.
			if ((liveIcon == null || newIcon == null)) {
				try {
					View vw = (LinearLayout) inflater.inflate(R.layout.programme_list_item_sub_row_fav, viewHolder.row, false);
					TextView dummy = vw.findViewById(R.id.text_subtitle);
					liveIcon = ContextCompat.getDrawable(activity, R.drawable.ic_live_live);
					newIcon = ContextCompat.getDrawable(activity, R.drawable.ic_live_new);

					int padding1 = (int) (dummy.getLineHeight() * .3);
					int height = (int) dummy.getLineHeight() - padding1;

					double ratio = (double) height / (double)liveIcon.getIntrinsicHeight();
					liveIcon.setBounds(0, 0, (int) (liveIcon.getIntrinsicWidth() * ratio), height);

					ratio = (double) height / (double)newIcon.getIntrinsicHeight();
					newIcon.setBounds(0, 0, (int) (newIcon.getIntrinsicWidth() * ratio), height);
				} catch (Exception e){
					Log.e("UKTVListings", "not found live new drawalbe");
				}
			}

			rowView.setTag(viewHolder);
		}

		ViewHolder holder = (ViewHolder) rowView.getTag();

		RequestBuilder<Drawable> requestBuilder;
		// The URL is forecast_icon_url + condition + "/" + detail. A null or empty detail loads
		// the placeholder drawable instead.
		if (fc.getDetail() != null && !"".equals(fc.getDetail())) {
			String url = activity.getString(R.string.forecast_icon_url) + fc.getCondition() + "/" + fc.getDetail();
			requestBuilder = Glide.with(activity).load(url);
		} else {
			requestBuilder = Glide.with(activity).load(placeholderIcon);
		}
		requestBuilder.apply(requestOptions)
			.transition(DrawableTransitionOptions.withCrossFade(imageOptions))
			.error(R.drawable.default_forecast)
			.into(holder.logo);

		holder.title.setText(fc.getIcon());

		if (fc.getWindSpeed() > 0) {
			// Whole values are zero-padded to three digits (7.0 becomes "007"); fractional ones
			// print as is (7.5 becomes "7.5"). Zero or negative values hide the view.
			String fcast = fc.getWindSpeed() % 1 == 0 ? String.format(Locale.US, "%03.0f", fc.getWindSpeed()) : String.valueOf(fc.getWindSpeed());
			holder.time.setVisibility(View.VISIBLE);
			holder.time.setText(fcast);
		} else {
			holder.time.setText("");
			holder.time.setVisibility(View.GONE);
		}

		// Entries without slots show only the details layout and return early. An empty filterText
		// leaves the synopsis text as it was.
		if (fc.getHourlyForecasts().size() == 0) {
			holder.row.setVisibility(View.GONE);
			holder.detailsLayout.setVisibility(View.VISIBLE);
			if (!"".equals(filterText)) {
				holder.synopsis.setText(filterText);
			}
			return rowView;
		}

		holder.row.setVisibility(View.VISIBLE);
		holder.detailsLayout.setVisibility(View.GONE);

		if (fc.getHourlyForecasts().size() == 1) {
			holder.extraRow.setVisibility(View.GONE);
		} else {
			holder.extraRow.setVisibility(View.VISIBLE);
		}

		// display time stuff
		int subIndex = 0;
		// The first slot fills the main row. Each later slot overwrites creditsText and genreText,
		// so the last slot's text is what stays.
		for (HourlyEntry h : (List<HourlyEntry>) fc.getHourlyForecasts()) {
			boolean fav = false;
			if (favouritesMode) {
				fav = favouriteChannels.contains(h.getDescription());
			}

			// Colour and progress drawable are keyed by the case-insensitive description. Unknown
			// descriptions keep grey and the "na" drawable.
			ForegroundColorSpan clr = null;
			int colour = ContextCompat.getColor(activity, R.color.colorGrey);
			int seekBarDrawable = R.drawable.colored_progressbar_na;

			if ("Film".equalsIgnoreCase(h.getDescription())) {
				colour = ContextCompat.getColor(activity, R.color.catFilm);
				seekBarDrawable = R.drawable.colored_progressbar_film;
			} else if ("Documentary".equalsIgnoreCase(h.getDescription())) {
				colour = ContextCompat.getColor(activity, R.color.catDocumentary);
				seekBarDrawable = R.drawable.colored_progressbar_documentary;
			} else if ("Comedy".equalsIgnoreCase(h.getDescription())) {
				colour = ContextCompat.getColor(activity, R.color.catComedy);
				seekBarDrawable = R.drawable.colored_progressbar_comedy;
			} else if ("Drama".equalsIgnoreCase(h.getDescription())) {
				colour = ContextCompat.getColor(activity, R.color.catDrama);
				seekBarDrawable = R.drawable.colored_progressbar_drama;
			} else if ("Education".equalsIgnoreCase(h.getDescription())) {
				colour = ContextCompat.getColor(activity, R.color.catEducation);
				seekBarDrawable = R.drawable.colored_progressbar_education;
			} else if ("Sport".equalsIgnoreCase(h.getDescription())) {
				colour = ContextCompat.getColor(activity, R.color.catSport);
				seekBarDrawable = R.drawable.colored_progressbar_sport;
			} else if ("Childrens".equalsIgnoreCase(h.getDescription())) {
				colour = ContextCompat.getColor(activity, R.color.catChildrens);
				seekBarDrawable = R.drawable.colored_progressbar_childrens;
			} else if ("Music".equalsIgnoreCase(h.getDescription())) {
				colour = ContextCompat.getColor(activity, R.color.catMusic);
				seekBarDrawable = R.drawable.colored_progressbar_music;
			} else if ("News".equalsIgnoreCase(h.getDescription())) {
				colour = ContextCompat.getColor(activity, R.color.catNews);
				seekBarDrawable = R.drawable.colored_progressbar_news;
			}

			CharSequence txt;
			// Two trailing spaces are added; the span below covers the last character. A maxTemp
			// of 1 shows newIcon, otherwise a minTemp of 1 shows liveIcon.
			if (h.getMaxTemp() == 1 || h.getMinTemp() == 1) { // live or new
				txt = h.getWindLabel() + "  ";
			} else {
				txt = h.getWindLabel();
			}
			SpannableStringBuilder ssb3 = new SpannableStringBuilder(txt);
			if (liveIcon != null && newIcon != null) {
				if (h.getMaxTemp() == 1) { // live or new
					ImageSpan drawable = new ImageSpan(newIcon, DynamicDrawableSpan.ALIGN_BASELINE);
					ssb3.setSpan(drawable, txt.length()-1, txt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				} else if (h.getMinTemp() == 1) { // live or new
					ImageSpan drawable = new ImageSpan(liveIcon, DynamicDrawableSpan.ALIGN_BASELINE);
					ssb3.setSpan(drawable, txt.length()-1, txt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}
			}

			if (subIndex == 0) {
				holder.subtitle.setText(ssb3, TextView.BufferType.SPANNABLE);

				CharSequence title = h.getStartClockLabel();
				CharSequence subtitle = h.getEndClockLabel();

				SpannableStringBuilder ssb1 = new SpannableStringBuilder(title);
				SpannableStringBuilder ssb2 = new SpannableStringBuilder(subtitle);

				// Outside favourites mode, the start and end labels are tinted once their time has
				// passed.
				if (!favouritesMode) {
					ForegroundColorSpan fcs = new ForegroundColorSpan(activity.getResources().getColor(R.color.colorPrimaryDark));
					if (h.getStartTime() <= currentTime) {
						ssb1.setSpan(fcs, 0, ssb1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					}
					if (h.getEndTime() <= currentTime) {
						ssb2.setSpan(fcs, 0 , ssb2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					}
				}
				// For a chosen-category slot, the category colour span is added over the labels.
				if (fav) {
					clr = new ForegroundColorSpan(colour);
					ssb1.setSpan(clr, 0, ssb1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					ssb2.setSpan(clr, 0 , ssb2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}

				holder.episodeTitle.setText(ssb1, TextView.BufferType.SPANNABLE);
				holder.episodeSubtitle.setText(ssb2, TextView.BufferType.SPANNABLE);
				holder.progressBar.setProgressDrawable(ContextCompat.getDrawable(activity, seekBarDrawable));
				// Example: start 1000, end 4600 and now 2800 give a ratio of 0.5 and progress 50.
				// When start equals end equals now the ratio is NaN, and (int) gives 0.
				if (h.getStartTime() > currentTime) {
					holder.progressBar.setProgress(0);
				} else if (h.getEndTime() < currentTime) {
					holder.progressBar.setProgress(100);
				} else {
					double ratio = 1.0 * ((double)currentTime - (double)h.getStartTime()) / ((double)h.getEndTime() - (double) h.getStartTime()*1.0);
					holder.progressBar.setProgress((int)(ratio * 100));
				}

			} else {
				// Later slots show the start label followed by ": ", tinted green once started,
				// outside favourites mode.
				String title = h.getStartClockLabel() + ": ";
				SpannableStringBuilder ssb4 = new SpannableStringBuilder(title);
				if (!favouritesMode) {
					clr = new ForegroundColorSpan(Color.rgb(20, 101, 27)) ;
					if (h.getStartTime() <= currentTime) {
						ssb4.setSpan(clr, 0, ssb4.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					}
				}
				if (fav) {
					ForegroundColorSpan fcs = new ForegroundColorSpan(colour);
					ssb4.setSpan(fcs, 0, ssb4.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}
				holder.creditsText.setText(ssb4, TextView.BufferType.SPANNABLE);

				holder.genreText.setText(ssb3, TextView.BufferType.SPANNABLE);
			}
			subIndex += 1;
		}
		return rowView;
	}

}
