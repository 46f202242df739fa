/*
 * Shows one ChannelItem in a UKGuideActivity pager page and lets the user follow or unfollow the
 * show, which stores or deletes its show reminder through ReminderDao. The root view is inflated
 * once and kept; onViewCreated either restores saved state or reads the arguments, and both paths
 * reach bindData. bindData checks whether a reminder exists, fills the texts, decides whether this
 * page loads its header image now or later, and hands off to updateFollowButtons. onResume pushes
 * a cached image or starts a pending load, and the follow dialogs write to the database and run
 * updateFollowButtons again. Edits to the reminder settings set changed, and that makes onDestroy
 * start a reminder sync check.
 */
package app.guide2;

import app.config.ApiEndpoints;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.transition.Transition;

import app.db.ReminderDao;
import app.db.ReminderSyncTask;
import app.model.ChannelItem;
import app.reminders.DateTimeUtils;
import app.reminders.ReminderScheduler;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.norritia.uktvlistings.R;
import com.norritia.uktvlistings.UKGuideActivity;

import java.util.Locale;

public class ShowDetailFragment extends Fragment {
    private View rootView;
    private View detailPanel;
    private Button followButton;
    private Button unfollowButton;
    TextView titleText;
    TextView subtitleText;
    TextView descriptionText;
    TextView yearText;
    TextView categoryText;

    private View followContainer;
    private CheckBox autoReminderCheck;
    private CheckBox newEpisodeCheck;
    private EditText durationInput;
    ChannelItem showItem=null;
    /**
     * Becomes true as soon as the arguments are read; saved state carries it so that onResume can
     * still read the arguments later.
     */
    boolean argsLoaded=false;
    int position=0;
    String timeFormat="12";
    /**
     * Set at the end of each bindData call; before that, updateFollowButtons shows or hides the
     * panel at once instead of animating it.
     */
    boolean dataBound=false;
    boolean resumed=false;
    boolean following=false;
    /**
     * Set only when the reminder lookup succeeds; while it is false, bindData hides the detail
     * panel and the follow buttons.
     */
    boolean queried=false;
    /**
     * Set by any stored settings edit, and checked in onDestroy.
     */
    boolean changed=false;
    /**
     * The header drawable from the last successful load, kept so that onResume can show it without
     * loading again.
     */
    Drawable image=null;
    /**
     * True while a page other than the title source is waiting to load its image in onResume.
     */
    boolean imagePending=false;
    /**
     * Guards against a second Glide request while one is in flight; it is cleared in both the
     * ready and the failed callbacks.
     */
    boolean loadingImage=false;

    String noDataTitle="";
    String noDataDetails="";
    String imageUrl="";
    final void checkUpdateReminder(){
        // The stored time is set to 0 just before it is read, so the read gets 0 and the check
        // compares the current seconds against 86400.
        SharedPreferences sp = getContext().getSharedPreferences("UK_UTILS_PREFERENCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("UTILS_LAST_UPDATE_REMINDER", 0l);
        editor.apply();
        try {
            long lastSync = sp.getLong("UTILS_LAST_UPDATE_REMINDER", 0l);
            // 86400 seconds is one day; with a stored value of 0, the sync starts whenever the
            // current seconds are above that.
            if ((DateTimeUtils.nowSeconds() - lastSync) > 86400L) {
                ReminderSyncTask.startSync(getContext(),null);
            }
        }catch (Exception e){
            e.printStackTrace();
            }
    }

    private  void loadArguments() {
        // Set before bindData runs, because bindData only fills the views when this flag is true
        // and showItem is non-null.
        argsLoaded=true;
        Bundle bundle = getArguments();
        // The defaults are 0 for the position and "12" for the time format when the arguments lack
        // these keys.
        position=bundle.getInt("GUIDE_PAGER_POSITION", 0);
        timeFormat=bundle.getString("GUIDE_TIME_FORMAT","12");
        showItem=(ChannelItem) bundle.getSerializable("GUIDE_NAVIGATION_OBJECT");
        bindData();
    }
    private void bindData(){
        // A missing item, or arguments not yet read, shows the nodata container with the saved
        // texts instead.
        if(argsLoaded&&showItem!=null) {

            // The URL is the image base joined with the show's image directory and file name,
            // separated by a slash.
            imageUrl = ApiEndpoints.IMAGE_BASE_URL + showItem.getShowImgDir() + "/" + showItem.getShowImgName();
            try {
                // The DAO is opened just for this lookup and closed again; if opening or the
                // lookup throws, queried stays false.
                ReminderDao mReminderDao=new ReminderDao(getActivity());
                mReminderDao.open();
                following=mReminderDao.hasShowReminder(showItem.getSeriesId(),showItem.getChannelId());
                queried=true;
                mReminderDao.closeDatabase();
            }catch (Exception e){
                e.printStackTrace();
            }
            if(queried==true) {
                updateFollowButtons(showItem);
            }else{
                detailPanel.setVisibility(View.GONE);
                followContainer.setVisibility(View.GONE);
            }

            // The activity's title source is compared with this page's pager position.
            final int imagePos=((UKGuideActivity) requireActivity()).getGuideNavigationTitleSource();
            // Only the page whose position matches the activity's title source sets the title and
            // loads its image now; other pages mark the image pending and load it in onResume.
            if(position==imagePos){
                updateActivityTitle((UKGuideActivity) getActivity());
                imagePending=false;

            }else{
                imagePending=true;
            }
            // A load starts here only for the title-source page when no other load is in flight;
            // otherwise the title-source page has the activity load its own header.
            if(!"".equals(imageUrl)&&imagePending==false&&loadingImage==false){
                loadImage();
            }else{
                if(position==imagePos) {
                    ((UKGuideActivity) requireActivity()).loadHeaderImage();
                }
            }

            // A non-empty premiere text takes priority; otherwise a release year of 0 or less
            // hides the field, and a year such as 2019 is shown as "2019".
            if(!"".equals(showItem.getPremiere())){
                yearText.setText(showItem.getPremiere());
            }else if(showItem.getReleaseYear()<=0){
                yearText.setVisibility(View.GONE);
            }else{
                yearText.setText(String.valueOf(showItem.getReleaseYear()));
            }
            // The show name is upper-cased for the title, and each empty text hides its view.
            if(!"".equals(showItem.getName()))
                titleText.setText(showItem.getName().toUpperCase());
            else
                titleText.setVisibility(View.GONE);
            if(!"".equals(showItem.getTitle()))
                subtitleText.setText(showItem.getTitle());
            else
                subtitleText.setVisibility(View.GONE);
            if(!"".equals(showItem.getDescription()))
                descriptionText.setText(showItem.getDescription());
            else
                descriptionText.setVisibility(View.GONE);

            String catText=showItem.getCallsign();
            if(!"".equalsIgnoreCase(catText)){
                // The number is appended only when the text is non-empty and the number is above
                // 0.
                if (showItem.getNumber() > 0) {
                    // A whole number is padded to two digits, so 3.0 becomes "03" and 12.0 becomes
                    // "12", while 3.5 is shown as "3.5"; the result is appended in brackets, so
                    // "X" becomes "X (03)".
                    String epNum=(showItem.getNumber()%1==0)?String.format(Locale.US, "%02.0f", showItem.getNumber()):String.valueOf(showItem.getNumber());
                    catText += " (" + epNum + ")";
                }
            }
            if(!"".equals(catText))
                categoryText.setText(catText);
            else
                categoryText.setVisibility(View.GONE);

            rootView.findViewById(R.id.container_nodata).setVisibility(View.GONE);
        }else{
            RelativeLayout noDataLayout = rootView.findViewById(R.id.container_nodata);
            TextView titleNoData= noDataLayout.findViewById(R.id.title_nodata);
            TextView detailNoData= noDataLayout.findViewById(R.id.details_nodata);
            titleNoData.setText(noDataTitle);
            detailNoData.setText(noDataDetails);
            noDataLayout.setVisibility(View.VISIBLE);
        }
        // The progress bar is hidden in both branches, and dataBound is set even when only the
        // nodata view was shown.
        rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);
        dataBound=true;
    }
    @Override
    public void onPause() {
        super.onPause();
        resumed=false;
    }
    //override onResume function
    //need to update data & image if need
    @Override
    public void onResume() {
        super.onResume();
        // Each branch below sets or asks for a header image: the cached drawable, then a pending
        // load, and otherwise the activity's own header.
        resumed=true;
        UKGuideActivity act = (UKGuideActivity) getActivity();
        if(act!=null){
            if(image!=null){
                act.setHeaderImage(image);
            }else if(imagePending==true&&loadingImage==false&&!"".equals(imageUrl)){
                loadImage();
            }else{
                ((UKGuideActivity) act).loadHeaderImage();
            }
            // The title is updated on every resume, so the page brought to the front sets the
            // toolbar again.
            updateActivityTitle((UKGuideActivity) act);
        }
        // This covers state restored with argsLoaded false: bindData ran and showed nodata, and
        // the arguments are read now.
        if(dataBound&&(!argsLoaded)){
            loadArguments();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onViewCreated reads these same keys back, so both places must change together; "isUpdated" holds
        // argsLoaded. The image URL and the follow state are not saved, because bindData derives
        // them again.
        outState.putSerializable("showReminder", showItem);
        outState.putBoolean("isUpdated", argsLoaded);
        outState.putInt("position",position);
        outState.putString("timeFormat", timeFormat);
        outState.putString("noDataTitle", noDataTitle);
        outState.putString("noDataDetails", noDataDetails);

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Saved state wins over the arguments; its fields are read back and the views are bound
        // from them.
        if(savedInstanceState!=null){
            showItem = (ChannelItem) savedInstanceState.getSerializable("showReminder");
            argsLoaded=savedInstanceState.getBoolean("isUpdated");
            position=savedInstanceState.getInt("position");
            timeFormat=savedInstanceState.getString("timeFormat");
            noDataTitle=savedInstanceState.getString("noDataTitle");
            noDataDetails=savedInstanceState.getString("noDataDetails");
            bindData();
        }else{
            // Without saved state, the arguments are read only on the first view creation, because
            // onCreateView hands back the same kept views later.
            if(dataBound==false) {
                loadArguments();
            }
        }

    }

    public void loadImage(){

            Log.v("Guide:", "Load Image");

            // Both flags are set before the request so that calls from bindData or onResume made in the
            // meantime do not start another load.
            loadingImage = true;
            imagePending = false;
            // DATA caches the original downloaded data on disk, and the bitmap is center-cropped.
            RequestOptions opts = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .centerCrop();
            com.bumptech.glide.Glide.with(requireContext())
                    .asBitmap()
                    .apply(opts)
                    .load(imageUrl)
                    .into(new com.bumptech.glide.request.target.CustomTarget() {
                        // The handler posts to the main thread, and target keeps a reference to
                        // this target for clearing it after a failure.
                        Handler handler = new Handler(Looper.getMainLooper());
                        com.bumptech.glide.request.target.CustomTarget target = this;
                        // The context is taken when the request is built, so this load requires
                        // the fragment to be attached at that moment.
                        Context context = ShowDetailFragment.this.requireContext();

                        @Override
                        public void onResourceReady(Object resource, Transition transition) {
                            onImageReady((Bitmap) resource, transition);
                        }

                        public void onImageReady(Bitmap bitmap, Transition transition) {
                            // The drawable wraps a mutable copy of the delivered bitmap and is
                            // cached in image for onResume; the header is set only when this page
                            // matches the follow navigation position.
                            image = new BitmapDrawable(context.getResources(), bitmap.copy(bitmap.getConfig(), true));

                            UKGuideActivity act = (UKGuideActivity) ShowDetailFragment.this.getActivity();
                            if (act != null) {
                                final int followPos = act.getFollowNavigationPosition();
                                if (position == followPos) {
                                    act.setHeaderImage(image);
                                }
                            }
                            loadingImage = false;

                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Glide does not allow clearing a request from inside its own
                                    // target callback, so the clear is posted to run after this
                                    // callback returns.
                                    com.bumptech.glide.Glide.with(context).clear(target);
                                }
                            });
                            UKGuideActivity act = (UKGuideActivity) ShowDetailFragment.this.getActivity();
                            if (act != null) {
                                int position2 = act.getGuideNavigationTitleSource();
                                // After a failure, the title-source page falls back to the
                                // activity's own header, and the toast shows whenever the activity
                                // is still there.
                                if (position == position2) {
                                    act.loadHeaderImage();
                                }
                                Toast.makeText(context, "Please check internet connection!", Toast.LENGTH_LONG).show();
                            }
                            // imagePending was cleared when the load started, so a later onResume
                            // does not retry; it takes the activity-header branch instead.
                            loadingImage = false;

                        }
                    });

    }
    public void updateFollowButtons(final ChannelItem mItem){
        // Not following: the follow button is shown and the detail panel slides right by its own
        // width and fades out over 300 ms, or is simply hidden on the first bind.
        if(following==false){
            followContainer.setVisibility(View.VISIBLE);
            followButton.setOnClickListener(new FollowClickListener(this,mItem));
            if(dataBound==false){
                detailPanel.setVisibility(View.GONE);
            }else {
                detailPanel.animate()
                        .translationX(detailPanel.getWidth())
                        .alpha(0)
                        .setDuration(300)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                detailPanel.setVisibility(View.GONE);
                            }

                        });
            }
        }else{
            unfollowButton.setOnClickListener(new UnfollowClickListener(this,mItem));
            final ReminderDao mReminderDao = new ReminderDao(getActivity());

            ChannelItem mReminderItem = null;
            try {
                mReminderDao.open();
                // The reminder is looked up by series id alone, and the DAO is closed in finally
                // even when the lookup throws.
                mReminderItem = mReminderDao.getShowReminder(mItem.getSeriesId());
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                mReminderDao.closeDatabase();
            }
            if (mReminderItem != null) {
                // The stored lead time is in seconds and is shown in minutes, so 900 seconds
                // appears as 15.
                durationInput.setText(String.valueOf(mReminderItem.getShowReminderBefore()/60));
                autoReminderCheck.setChecked(mReminderItem.getAutoSetReminder()==1);

                newEpisodeCheck.setChecked(mReminderItem.getOnlyNewEpisode()==1);
                // The only-new-episode option can be changed only for shows whose type is
                // "Series", in any letter case.
                if ("Series".equalsIgnoreCase(mReminderItem.getType())) {
                    newEpisodeCheck.setEnabled(true);
                }else{
                    newEpisodeCheck.setEnabled(false);
                }
                final ChannelItem mReminderItemF = mReminderItem;

                // All the listeners below share one DAO and open and close it around each write.
                durationInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // The minutes are saved when the field loses focus; a value that does not
                        // parse leaves timeBefore at 0, and "20" is stored as 1200 seconds.
                        if(hasFocus==false) {
                            long timeBefore=0;
                            try{
                                timeBefore=Long.parseLong(durationInput.getText().toString());
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            try {
                                mReminderDao.open();
                                mReminderDao.updateShowReminderBefore(mReminderItemF.getSeriesId(), timeBefore*60);
                                changed=true;
                            }catch (Exception e){
                                e.printStackTrace();
                            }finally {
                                mReminderDao.closeDatabase();
                            }
                        }
                    }
                });
                durationInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Done clears focus, which fires the focus listener above and saves the
                        // value; the method then hides the keyboard and returns false, so default
                        // handling still runs.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            durationInput.clearFocus();
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                        }
                        return false;
                    }
                });
                autoReminderCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            mReminderDao.open();
                            if (((CheckBox) v).isChecked()) {
                                mReminderDao.updateAutoSetReminder(mReminderItemF.getSeriesId(), true);
                            } else {
                                mReminderDao.updateAutoSetReminder(mReminderItemF.getSeriesId(), false);
                            }
                            changed=true;
                        }catch (Exception e){
                            e.printStackTrace();
                        }finally {
                            mReminderDao.closeDatabase();
                        }
                    }
                });
                newEpisodeCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            mReminderDao.open();
                            if (((CheckBox) v).isChecked()) {
                                mReminderDao.updateOnlyNewEpisode(mReminderItemF.getSeriesId(), true);
                            } else {
                                mReminderDao.updateOnlyNewEpisode(mReminderItemF.getSeriesId(), false);
                            }
                            changed=true;
                        }catch (Exception e){
                            e.printStackTrace();
                        }finally {
                            mReminderDao.closeDatabase();
                        }
                    }
                });
                // With a stored reminder, the panel slides back to x 0 at full opacity, the follow
                // container is hidden, and the early return skips the final line that shows it.
                detailPanel.setVisibility(View.VISIBLE);
                if(dataBound==true) {
                    detailPanel.animate()
                            .translationX(0f)
                            .alpha(1f)
                            .setDuration(300)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    detailPanel.setVisibility(View.VISIBLE);
                                }

                            });
                }

                followContainer.setVisibility(View.GONE);
                return;
            }
            // Following but with no stored record found, the panel is hidden and the follow
            // container is shown, as in the not-following branch.
            if(dataBound==false){
                detailPanel.setVisibility(View.GONE);
            }else {
                detailPanel.animate()
                        .translationX(detailPanel.getWidth())
                        .alpha(0)
                        .setDuration(300)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                detailPanel.setVisibility(View.GONE);
                            }

                        });
            }
        }
        followContainer.setVisibility(View.VISIBLE);
    }
    public void updateActivityTitle(UKGuideActivity act) {
        // The title passed is null when the show's title is empty and an empty string otherwise;
        // the subtitle is always empty.
        if(showItem!=null) {
            String toolTitle = null;
            String toolSubtitle = "";
            if (!"".equals(showItem.getTitle())) {
                toolTitle = "";
            }
            act.setToolbarTitle(toolTitle, toolSubtitle);
        }
    }

    /**
     * A static nested class that holds the fragment and item itself, so the dialog listeners reach
     * the fragment only through it.
     */
    static class FollowClickListener implements View.OnClickListener {
        final ShowDetailFragment fragment;
        final ChannelItem item;

        FollowClickListener(ShowDetailFragment fragment, ChannelItem item) {
            this.fragment = fragment;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            builder.setPositiveButton(R.string.yes, new FollowConfirmListener(this));
            builder.setNegativeButton(R.string.no, new FollowCancelListener(this));
            builder.setTitle("FOLLOWING");
            builder.setMessage("Do you want to follow this show?");
            AlertDialog dialog = builder.create();
            dialog.show();

        }

        static class FollowConfirmListener implements DialogInterface.OnClickListener {
            final FollowClickListener clickListener;

            FollowConfirmListener(FollowClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A new follow starts with auto reminders on, all episodes rather than only new
                // ones, watched episodes included, and a lead time of 15 * 60 = 900 seconds, which
                // updateFollowButtons shows as 15 minutes.
                ContentValues values = new ContentValues();
                values.put("channelId", clickListener.item.getChannelId());
                values.put("seriesId", clickListener.item.getSeriesId());
                values.put("stitle", clickListener.item.getTitle());
                values.put("sdescription", clickListener.item.getDescription());
                values.put("showImgDir", clickListener.item.getShowImgDir());
                values.put("showImgName", clickListener.item.getShowImgName());
                values.put("spremiere", clickListener.item.getPremiere());
                values.put("releaseYear", clickListener.item.getReleaseYear());
                values.put("stype", clickListener.item.getType());
                values.put("category", clickListener.item.getCategory());
                values.put("autoSetReminder", 1);
                values.put("onlyNewEpisode", 0);
                values.put("includeWatchedEpisode", 1);
                values.put("showReminderBefore", 15 * 60);

                ReminderDao mReminderDao = new ReminderDao(clickListener.fragment.getActivity().getBaseContext());
                mReminderDao.open();
                mReminderDao.insertShowReminder(values);
                mReminderDao.closeDatabase();
                Toast.makeText(clickListener.fragment.getActivity().getBaseContext(), "Follow " + clickListener.item.getTitle() + " successfully!", Toast.LENGTH_LONG).show();
                // following must be true before updateFollowButtons runs, because that method
                // picks its branch from this field.
                clickListener.fragment.following = true;
                // A new follow starts the reminder sync check right away instead of waiting for
                // onDestroy.
                clickListener.fragment.checkUpdateReminder();
                clickListener.fragment.updateFollowButtons(clickListener.item);
            }
        }
        static class FollowCancelListener implements DialogInterface.OnClickListener {
            final FollowClickListener clickListener;

            FollowCancelListener(FollowClickListener clickListener) {
                this.clickListener = clickListener;
            }

            /**
             * The AlertDialog dismisses itself when this button is pressed, so nothing else is
             * needed.
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }
    }
    static class UnfollowClickListener implements View.OnClickListener {
        final ShowDetailFragment fragment;
        final ChannelItem item;

        UnfollowClickListener(ShowDetailFragment fragment, ChannelItem item) {
            this.fragment = fragment;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            builder.setPositiveButton(R.string.yes, new UnfollowConfirmListener(this));
            builder.setNegativeButton(R.string.no, new UnfollowCancelListener(this));
            builder.setTitle("Unfollow Show");
            builder.setMessage("Do you want to unfollow this show? This action will delete all show data including reminders,...");
            AlertDialog dialog = builder.create();
            dialog.show();

        }

        static class UnfollowConfirmListener implements DialogInterface.OnClickListener {
            final UnfollowClickListener clickListener;

            UnfollowConfirmListener(UnfollowClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ReminderDao mReminderDao = new ReminderDao(clickListener.fragment.getActivity().getBaseContext());
                mReminderDao.open();
                // The show's reminders are cancelled using the current time in seconds before its
                // show reminder record is deleted, and the DAO is closed before the scheduler
                // cleans up.
                mReminderDao.cancelRemindersForShow(clickListener.item.getSeriesId(), clickListener.item.getChannelId(), DateTimeUtils.nowSeconds());
                mReminderDao.deleteShowReminder(clickListener.item.getSeriesId(), clickListener.item.getChannelId());
                mReminderDao.closeDatabase();
                Toast.makeText(clickListener.fragment.getActivity().getBaseContext(), "Remove show successfully!", Toast.LENGTH_LONG).show();
                // Cleared before updateFollowButtons, so the follow button comes back and the
                // detail panel is hidden.
                clickListener.fragment.following = false;
                new ReminderScheduler(clickListener.fragment.getContext()).cleanOldReminders();
                clickListener.fragment.updateFollowButtons(clickListener.item);
            }
        }
        static class UnfollowCancelListener implements DialogInterface.OnClickListener {
            final UnfollowClickListener clickListener;

            UnfollowCancelListener(UnfollowClickListener clickListener) {
                this.clickListener = clickListener;
            }

            /**
             * Like the follow cancel, pressing no only dismisses the dialog.
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if(rootView==null) {

            rootView = inflater.inflate(R.layout.fragment_show_detail, container, false);
            titleText =  rootView.findViewById(R.id.titleText);
            subtitleText =  rootView.findViewById(R.id.subtitleText);
            descriptionText =  rootView.findViewById(R.id.descriptionText);
            yearText=rootView.findViewById(R.id.yearText);
            categoryText= rootView.findViewById(R.id.categoryText);
            followButton = rootView.findViewById(R.id.follow_button);
            unfollowButton = rootView.findViewById(R.id.unfollow_button);
            detailPanel = rootView.findViewById(R.id.detail_panel);
            followContainer = rootView.findViewById(R.id.follow_button_container);

            autoReminderCheck = rootView.findViewById(R.id.autoReminderCheck);
            newEpisodeCheck = rootView.findViewById(R.id.newEpisodeCheck);
            durationInput = rootView.findViewById(R.id.durationInput);

        }
        return rootView;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only stored settings edits trigger the sync check here; follows trigger it when they
        // happen, and unfollows do not.
        if(changed)
            checkUpdateReminder();
    }
}
