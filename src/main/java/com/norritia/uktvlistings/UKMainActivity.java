/*
 * Hosts the TV guide screen: a channel list fragment, a strip of time-slot boxes for the chosen
 * day, a day picker, a navigation drawer, startup dialogs and ad consent. The shared state is
 * activeDay, the timeLines rows, timeLineIndex, autoMode, currentTimeUsed and lastCheckInterface.
 * The box at child index i of timeliner_view_group shows row i, so loadDayTimeLines must rebuild
 * the boxes before any code highlights, clears or scrolls to a box. A handler task runs
 * refreshGuide every two minutes while the activity is resumed. Time-line clicks and day picks
 * send a start time to the fragment through setCurrentTime.
 */
package com.norritia.uktvlistings;

import app.db.EpgSyncTask;
import app.db.StationDao;
import app.guide.CategoryDialog;
import app.guide.FutureDayDialog;
import app.guide.RateDialog;
import app.guide.ReduceChannelDialog;
import app.guide.ThemeDialog;
import app.guide2.ChannelListFragment;
import app.reminders.DateTimeUtils;
import app.reminders.NightModeHelper;
import consent.ConsentFormError;
import consent.ConsentManager;
import consent.ConsentRequest;
import consent.ConsentUtils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Also acts as the listener for the drawer menu and for the category, future-day and theme
 * dialogs. Those dialogs report back through onCategoriesChanged, onDaySelected and
 * onThemeChanged.
 */
public class UKMainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, CategoryDialog.CategoryListener, FutureDayDialog.FutureDayListener, ThemeDialog.ThemeListener {
    /**
     * Assigned in initConsent at the end of onCreate. checkStartupDialogs and
     * onConsentFormDismissed read it, so neither may run before onCreate finishes.
     */
    private ConsentManager consentInformation;

    @Override
    public void onThemeChanged(String newTheme) {
        // Called by ThemeDialog; the chosen theme string is passed unchanged to NightModeHelper.
        NightModeHelper.setNightMode(newTheme);
    }

    TextView dayLabel;
    /**
     * Row index into timeLines and, because boxes are added one per row in order, also the child
     * index of the highlighted box.
     */
    int timeLineIndex = 0;
    String headendTitle = "";
    /**
     * Epoch seconds last sent to the fragment through setCurrentTime; saved and restored across
     * recreation.
     */
    long currentTimeUsed = DateTimeUtils.nowSeconds();
    /**
     * Epoch seconds of the last refreshGuide run. refreshGuide compares the gap against its 10,
     * 180, 900, 1800 and 43200 second thresholds.
     */
    long lastCheckInterface = 0;
    /**
     * 0 is the current day, the only view refreshGuide keeps in step with the clock; larger values
     * go to DateTimeUtils.startOfDay, dayRangeSeconds and the dayTable columns.
     */
    int activeDay = 0;
    /**
     * True while the guide follows the clock. A time-line click or a pick of a day above 0 clears
     * it, and resetGuide sets it again.
     */
    boolean autoMode = true;
    int stationCount = 0;
    private final AtomicBoolean adsInitialized = new AtomicBoolean(false);
    /**
     * Each timeLines row is {box label, slot start in epoch seconds as a string}. dayTable[0]
     * feeds the day dialog and dayTable[1][activeDay] is the day label.
     */
    String[][] timeLines, dayTable;
    ChannelListFragment mainFragment;

    /**
     * Bound to the main looper so refreshTask touches views on the UI thread.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Reposts itself every 120000 ms (two minutes); onResume starts the chain and onPause removes
     * it. In auto mode a moved current slot resets the guide once more than 10 seconds have passed
     * since the last check; in manual mode only after more than 900 seconds.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshGuide(autoMode ? 10L : 900L);
            uiHandler.postDelayed(this, 2 * 60_000L);
        }
    };

    public ActionBarDrawerToggle drawerToggle;

    /**
     * Started through launchStartupIntent; the startup dialogs are checked only when the launched
     * activity returns RESULT_OK.
     */
    ActivityResultLauncher startupLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        checkStartupDialogs();
                    }
                }
            });

    /**
     * Used for the channel settings screen; an OK result clears the guide and starts a forced sync
     * through loadGuideData.
     */
    ActivityResultLauncher channelSettingsLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        loadGuideData();
                    }
                }
            });

    /**
     * Inflated with no parent, so layout params are set by hand: -2 is WRAP_CONTENT for width and
     * height, with weight 1 and a right margin from the timeBoxRight dimension.
     */
    private TextView createTimeLineView(String label) {
        TextView tv = (TextView) getLayoutInflater().inflate(R.layout.timeliner, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2, 1f);
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.timeBoxRight);
        tv.setLayoutParams(params);
        tv.setText(label);
        return tv;
    }

    /**
     * Asks for consent without the under-age tag; success is ignored and failures are only logged.
     * If the manager already allows ads, they start now; otherwise onConsentFormDismissed gets
     * another chance after the form from checkStartupDialogs.
     */
    private void initConsent() {
        ConsentRequest consentRequest = new ConsentRequest.ConsentRequestBuilder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = ConsentUtils.getConsentManager(this);
        consentInformation.requestConsent(
                this,
                consentRequest,
                UKMainActivity::doNothing,
                UKMainActivity::logConsentError);
        if (consentInformation.canRequestAds()) {
            initMobileAds();
        }
    }

    /**
     * Called from both initConsent and onConsentFormDismissed. getAndSet lets only the first call
     * reach MobileAds.initialize, whose completion callback ignores the status.
     */
    private void initMobileAds() {
        // Chỉ init Ads 1 lần.
        if (adsInitialized.getAndSet(true)) {
            return;
        }
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // No-op
            }
        });
    }

    private static void doNothing() {
    }

    /**
     * Logs as "code: message" under the tag "Consent".
     */
    private static void logConsentError(ConsentFormError error) {
        Log.w("Consent", String.format("%s: %s", error.getErrorCode(), error.getMessage()));
    }

    /**
     * Passed to ConsentUtils.showConsentForm; a null error means the form closed without a
     * failure, and ads then start if consent now allows them.
     */
    private void onConsentFormDismissed(ConsentFormError error) {
        if (error != null) {
            logConsentError(error);
        }
        if (consentInformation.canRequestAds()) {
            initMobileAds();
        }
    }

    /**
     * Shows at most one prompt per call. The rate dialog wins when its flag is set. The
     * reduce-channel check runs only without it. The consent form appears only when neither
     * preference flag is set, so a just-cleared reduce flag still holds the form back until a
     * later call.
     */
    private void checkStartupDialogs() {
        // Check rate request dialog
        SharedPreferences sharedPref = getSharedPreferences("UK_UTILS_PREFERENCE", Context.MODE_PRIVATE);
        boolean startupDialog = sharedPref.getBoolean("STARTUP_RATE_REQUEST_ACTION", false);
        if (startupDialog) {
            DialogFragment newFragment = new RateDialog();
            // Not cancelable, so back or an outside tap cannot close it without a choice.
            newFragment.setCancelable(false);
            newFragment.show(getSupportFragmentManager(), "RatingDialogFragment");
        }

        // Check reduce active channel dialog if rate request not actived
        boolean startupReduceChannel = sharedPref.getBoolean("STARTUP_REDUCE_CHANNEL_ACTION", false);
        if (startupReduceChannel && !startupDialog) {
            int activeChannel = 0;
            // A database failure leaves activeChannel at 0, which takes the else branch and clears
            // the flag.
            try {
                StationDao stationDao = new StationDao(this, true);
                stationDao.openDatabase();
                activeChannel = stationDao.countActiveChannels();
                stationDao.closeDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // For example, 151 active channels show the dialog; 150 or fewer clear
            // STARTUP_REDUCE_CHANNEL_ACTION, so the check is not repeated.
            if (activeChannel > 150) {
                DialogFragment newFragment = new ReduceChannelDialog();
                newFragment.setCancelable(false);
                newFragment.show(getSupportFragmentManager(), "ReduceActiveChannelDialogFragment");
            } else {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("STARTUP_REDUCE_CHANNEL_ACTION", false);
                editor.apply();
            }
        }

        // Ads consent dialog, shown when the consent status is "required" (2)
        if (!startupReduceChannel && !startupDialog && consentInformation.getStatus() == 2) {
            ConsentUtils.showConsentForm(this, this::onConsentFormDismissed);
        }
    }

    private void loadGuideData() {
        // Starting loading guide data when click from channel settings activity
        // Reset the current list
        HorizontalScrollView scrollTimeLines = findViewById(R.id.changeday_chooser);
        // Swaps to the fixed chooser before the reset, as the other time-selection paths do.
        scrollTimeLines.setVisibility(View.GONE);
        scrollTimeLines = findViewById(R.id.fixedday_chooser);
        scrollTimeLines.setVisibility(View.VISIBLE);
        resetGuide();

        // Sync data
        Map<String, String> infoData = new HashMap<>();
        infoData.put("numberNextDays", "0");
        infoData.put("numberNextHours", String.valueOf(4));
        infoData.put("currentRequestedTime", String.valueOf(DateTimeUtils.nowSeconds()));
        infoData.put("activeDay", "0");
        infoData.put("forceUpdate", "1"); // Force Update
        EpgSyncTask.startSync(this, infoData);
    }

    /**
     * Returns to today and the current slot. On another day, loadDayTimeLines rebuilds the boxes,
     * which drops the old highlight. On today, the old box is cleared before selectCurrentTimeLine
     * moves timeLineIndex; otherwise two boxes would stay highlighted. It ends by sending the
     * present time to the fragment.
     */
    private void resetGuide() {
        autoMode = true;
        if (activeDay > 0) {
            activeDay = 0;
            loadDayTimeLines();
        } else {
            clearTimeLineSelection();
            HorizontalScrollView scrollTimeLines = findViewById(R.id.changeday_chooser);
            scrollTimeLines.setVisibility(View.GONE);
            scrollTimeLines = findViewById(R.id.fixedday_chooser);
            scrollTimeLines.setVisibility(View.VISIBLE);
        }
        selectCurrentTimeLine();
        setCurrentTime(String.valueOf(DateTimeUtils.nowSeconds()));
    }

    /**
     * Title is the UK weekday name of the active day. The subtitle lists selected categories while
     * some typeArray entries are unselected, otherwise the short time-zone name.
     */
    private void updateActionBarTitle() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            Calendar calendar = Calendar.getInstance();
            String dayString = new SimpleDateFormat("EEEE", Locale.UK).format(DateTimeUtils.startOfDay(activeDay).getTime());
            String timeZone;
            Set<String> selection = ((TVListingsApplication)this.getApplication()).getCategories();
            if (getResources().getStringArray(R.array.typeArray).length != selection.size()) {
                int maxLength = 0;
                String categories = "";
                // Stops after three names. Selections A,B,C,D give "A, B, C,... ", while exactly
                // A,B,C give "A, B, C" with no trailing mark, because the check runs only when a
                // fourth item is reached.
                for (String s : selection) {
                    if (maxLength == 3) {
                        categories = categories + ",... ";
                        break;
                    }
                    if ("".equals(categories)) {
                        categories = s;
                    } else {
                        categories = categories + ", " + s;
                    }
                    maxLength++;
                }
                timeZone = categories;
            } else {
                timeZone = new SimpleDateFormat("z", Locale.UK).format(new Date(calendar.getTimeInMillis()));
            }
            ab.setTitle(dayString);
            ab.setSubtitle(timeZone);
        }
    }

    public void refreshFragmentTime() {
        if (mainFragment != null) {
            mainFragment.setRequestedTime(currentTimeUsed);
        }
    }

    /**
     * Takes a string because callers pass timeLines[i][1] directly; a non-numeric value throws
     * NumberFormatException. mainFragment must already be set. Day 0 uses forceUpdateGuide, and
     * other days pass activeDay to forceUpdateDay.
     */
    public void setCurrentTime(String timeChange) {
        long currentTime = Long.parseLong(timeChange);
        currentTimeUsed = currentTime;
        if (activeDay == 0) {
            mainFragment.forceUpdateGuide(currentTime);
        } else {
            mainFragment.forceUpdateDay(currentTime, activeDay);
        }
    }

    public int getActiveDay() {
        return activeDay;
    }

    /**
     * Returns the last slot whose start is at or before now, without touching timeLineIndex. With
     * starts 100, 200, 300: now 250 gives 1, now 50 gives -1 clamped to 0, and now 350 finds
     * nothing and gives 2. An empty array gives -1, and an exception returns the position reached,
     * which is still 0.
     */
    public int findCurrentTimeIndex() { // True Time line index on time grid
        long currentTime = DateTimeUtils.nowSeconds();
        boolean found = false;
        int currentPosition = 0;
        try {
            for (int i = 0; i < timeLines.length; i++) {
                if (Long.parseLong(timeLines[i][1]) > currentTime) {
                    currentPosition = i - 1;
                    if (currentPosition < 0) {
                        currentPosition = 0;
                    }
                    found = true;
                    break;
                }
            }
            if (!found) {
                currentPosition = timeLines.length - 1;
            }
        } catch (Exception e) {
        }
        return currentPosition;

    }

    public void launchStartupIntent(Intent intent) {
        startupLauncher.launch(intent);
    }

    public void launchChannelSettingsIntent(Intent intent) {
        channelSettingsLauncher.launch(intent);
    }


    /**
     * Rebuilds dayTable, timeLines and every box for activeDay. timeLineIndex is left alone, so
     * callers must set and highlight it again because removeAllViews drops the highlighted box.
     */
    public void loadDayTimeLines() {
        dayTable = DateTimeUtils.buildDayLabels();
        dayLabel.setText(dayTable[1][activeDay]);
        SharedPreferences sharedPref = getSharedPreferences("UK_UTILS_PREFERENCE", Context.MODE_PRIVATE);
        // Only the stored value "24" selects 24-hour labels; any other value, including the
        // default, gives false.
        boolean is24Hour = "24".equals(sharedPref.getString("pref_time_format", "6"));

        // Today's slots are built from the current Calendar, other days from the start of that
        // day.
        timeLines = activeDay > 0
                ? DateTimeUtils.buildTimeSlots(DateTimeUtils.startOfDay(activeDay), is24Hour)
                : DateTimeUtils.buildTimeSlots(Calendar.getInstance(), is24Hour);

        LinearLayout timeLineList = findViewById(R.id.timeliner_view_group);
        timeLineList.removeAllViews();
        for (int i = 0; i < timeLines.length; i++) {
            timeLineList.addView(createTimeLineView(timeLines[i][0]));
        }

        updateActionBarTitle();
    }

    /**
     * instantReset is in seconds. The current box's start time is checked against the active day's
     * range, then the gap since the previous run picks how much to refresh. lastCheckInterface is
     * updated at the end, so every threshold measures the gap between two runs.
     */
    protected void refreshGuide(long instantReset) {
        long nowSeconds = DateTimeUtils.nowSeconds();
        long[] todayRange = DateTimeUtils.dayRangeSeconds(0);
        long[] selectedRange = DateTimeUtils.dayRangeSeconds(activeDay);
        String rawTime = timeLines[timeLineIndex][1];
        long selectedTimeline;
        try {
            selectedTimeline = Long.parseLong(rawTime);
        } catch (Exception e) {
            e.printStackTrace();
            // An unparsable slot time counts as now, which keeps today's view inside its range.
            selectedTimeline = nowSeconds;
        }
        long lastUpdate = nowSeconds - lastCheckInterface;

        // On day 0 a slot outside today's range, as after midnight, forces a rebuild; the check
        // below does the same for other days against that day's range.
        boolean dayInvalid =
                (selectedTimeline < todayRange[0] || selectedTimeline > todayRange[1])
                        && activeDay == 0;

        if (activeDay > 0 && (selectedTimeline < selectedRange[0]
                || selectedTimeline > selectedRange[1])) {
            dayInvalid = true;
        }

        // loadDayTimeLines runs before resetGuide so timeLines and the boxes match the current
        // date before a slot is selected.
        if (dayInvalid) {
            loadDayTimeLines();
            resetGuide();
        } else if ((findCurrentTimeIndex() != timeLineIndex && lastUpdate > instantReset) || lastUpdate > 43200) {
            resetGuide();
        } else if (mainFragment != null && activeDay == 0) {
            mainFragment.refreshAdapterView();
        }
        // 30 * 60 is 1800 seconds and 3 * 60 is 180 seconds; only gaps longer than the two-minute
        // tick, as after a pause, reach these.
        if (lastUpdate > 30 * 60) {
            if (mainFragment != null) {
                mainFragment.scrollToTop();
            }
        }
        if (lastUpdate > 3 * 60) {
            if (mainFragment != null) {
                mainFragment.resumeAdapter();
            }
        }
        lastCheckInterface = nowSeconds;
    }

    /**
     * Needs a box at the current timeLineIndex, since the child is used without a null check; call
     * it before the index changes.
     */
    public void clearTimeLineSelection() {
        LinearLayout timeLineList = findViewById(R.id.timeliner_view_group);
        TextView selectedView = (TextView) timeLineList.getChildAt(timeLineIndex);
        selectedView.setBackgroundResource(0);
        selectedView.setTextAppearance(R.style.TimeLinerText);
    }


    /**
     * Applies the same rule as findCurrentTimeIndex but stores the result and highlights it. A
     * parse error stops the loop and leaves timeLineIndex unchanged. An empty array sets -1, for
     * which getChildAt returns null and highlightSelectedTime does nothing.
     */
    public void selectCurrentTimeLine() {
        long nowSeconds = DateTimeUtils.nowSeconds();
        try {
            for (int i = 0; ; i++) {
                if (i >= timeLines.length) {
                    timeLineIndex = timeLines.length - 1;
                    break;
                }
                if (Long.parseLong(timeLines[i][1]) > nowSeconds) {
                    timeLineIndex = i - 1;
                    if (timeLineIndex < 0) {
                        timeLineIndex = 0;
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        highlightSelectedTime();
    }

    /**
     * The scrollable chooser and the fixed chooser are swapped in and out throughout; this shows
     * the scrollable one and moves it to the selected box.
     */
    public void showTimeLine() {
        HorizontalScrollView timeLine = findViewById(R.id.changeday_chooser);
        timeLine.setVisibility(View.VISIBLE);
        timeLine = findViewById(R.id.fixedday_chooser);
        timeLine.setVisibility(View.GONE);
        scrollToSelectedTime();
    }

    /**
     * Posted so it runs after layout, when the box's left edge is known. A box at 500 px with a
     * timeBoxLeft padding of 20 px scrolls to 480.
     */
    public void scrollToSelectedTime() {
        final HorizontalScrollView m = findViewById(R.id.changeday_chooser);
        m.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout timeLineList = findViewById(R.id.timeliner_view_group);
                TextView selectedView = (TextView) timeLineList.getChildAt(timeLineIndex);
                int timeBoxLeftPadding = UKMainActivity.this.getResources().getDimensionPixelSize(R.dimen.timeBoxLeft);
                m.smoothScrollTo(selectedView.getLeft() - timeBoxLeftPadding, 0);
            }
        });
    }

    /**
     * The null check lets an out-of-range index pass without highlighting anything.
     */
    public void highlightSelectedTime() {
        LinearLayout timeLineList = findViewById(R.id.timeliner_view_group);
        TextView selectedView = (TextView) timeLineList.getChildAt(timeLineIndex);
        if (selectedView != null) {
            selectedView.setBackgroundResource(R.drawable.light_red_box);
            selectedView.setTextAppearance(R.style.ActiveTimeLinerText);
        }
    }

    /**
     * Only channel settings goes through a result launcher, so only its OK result reloads the
     * guide. The drawer closes for every item, including unmatched ones.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Handle navigation view item clicks here.
        int id = menuItem.getItemId();

        Intent myIntent;
        if (id == R.id.nav_channel_settings) {
            myIntent = new Intent(this, UKChannelSettingsActivity.class);
            launchChannelSettingsIntent(myIntent);
        } else if (id == R.id.nav_change_provider) {
            myIntent = new Intent(this, UKProviderActivity.class);
            startActivity(myIntent);
        } else if (id == R.id.nav_follows) {
            myIntent = new Intent(this, UKFollowingActivity.class);
            startActivity(myIntent);
        } else if (id == R.id.nav_reminders) {
            myIntent = new Intent(this, UKReminderActivity.class);
            startActivity(myIntent);
        } else if (id == R.id.nav_themes) {
            new ThemeDialog().show(getSupportFragmentManager(), "ThemesDialogFragment");
        } else if (id == R.id.nav_notification_settings) {
            // 8.0.0 or higher
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                new AlertDialog.Builder(this)
                        .setTitle("Unavailable")
                        .setMessage("Only available for Android 8.0 and above.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .create()
                        .show();
            } else {
                // Opens the system settings for this app's "CHANNEL_DEFAULT" notification channel;
                // that screen needs API level 26.
                Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, "CHANNEL_DEFAULT");
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                startActivity(intent);
            }
        } else if (id == R.id.nav_search_program) {
            myIntent = new Intent(this, UKSearchActivity.class);
            startActivity(myIntent);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void showCategoryDialog() {
        DialogFragment myDialog = new CategoryDialog();
        myDialog.show(getSupportFragmentManager(), "CategoryDialogFragment");
    }

    public void setStatusText(String text) {
        if (mainFragment != null) {
            mainFragment.setStatusText(text);
        }
    }

    public void updateProgress(int progress) {
        if (mainFragment != null) {
            mainFragment.updateProgress(progress);
        }
    }

    /**
     * Anchors on framelayout_main, the container that holds the channel list fragment.
     */
    public void showRetrySnackbar(int type, final Callable callable) {
        showRetrySnackbar(findViewById(R.id.framelayout_main), type, callable);
    }

    /**
     * Type 1, 2 or 3 picks the message, and type 3 also labels the action "Settings". Any other
     * type shows an empty message with "Retry".
     */
    static void showRetrySnackbar(View anchor, int type, final Callable callable) {
        String message = "";
        String retry = "Retry";
        switch (type) {
            case 1:
                message = anchor.getResources().getString(R.string.ukCannotConnect);
                break;
            case 2:
                message = anchor.getResources().getString(R.string.badLineupCache);
                break;
            case 3:
                message = anchor.getResources().getString(R.string.badMagLineupCache);
                retry = "Settings";
                break;
        }
        showSnackbar(anchor, message, retry, callable);
    }

    // An indefinite snackbar whose action calls the callable.
    static void showSnackbar(View anchor, String message, String retry, final Callable callable) {
        Snackbar mySnackbar = Snackbar.make(anchor, message, Snackbar.LENGTH_INDEFINITE);
        mySnackbar.setAction(retry, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exceptions from the callable are printed and not rethrown, so a failed retry
                // only leaves a stack trace.
                try {
                    callable.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mySnackbar.setActionTextColor(ContextCompat.getColor(anchor.getContext(), R.color.colorSelectTimeLine));
        mySnackbar.show();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and leaves the activity only when the drawer is shut.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uk_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        dayLabel = findViewById(R.id.day_label);

        if (savedInstanceState != null) {
            // activeDay is restored before loadDayTimeLines so the rebuilt slots belong to the
            // restored day.
            activeDay = savedInstanceState.getInt("activeDay");
        }

        loadDayTimeLines();

        SharedPreferences sharedPref = getSharedPreferences("UK_UTILS_PREFERENCE", Context.MODE_PRIVATE);

        if (savedInstanceState == null) {
            // Starting lastCheckInterface at now keeps the first refreshGuide run from seeing a
            // large gap.
            lastCheckInterface = DateTimeUtils.nowSeconds();
            if (timeLineIndex == 0) {
                selectCurrentTimeLine();
            }
            long right_now = DateTimeUtils.nowSeconds();
            currentTimeUsed = right_now;
            mainFragment = new ChannelListFragment();
            Bundle requestedTime = new Bundle();
            requestedTime.putLong("currentRequestedTime", right_now);
            mainFragment.setArguments(requestedTime);
            // executePendingTransactions attaches the fragment at once, so the calls below and the
            // drawer callbacks find it ready.
            getSupportFragmentManager().beginTransaction().add(R.id.framelayout_main, mainFragment, "fragmentMain").commit();
            getSupportFragmentManager().executePendingTransactions();

            // Check the first time initial load provider
            StationDao stationDao = new StationDao(this, true);
            stationDao.openDatabase();
            stationCount = stationDao.countChannels();
            stationDao.closeDatabase();
            // With no channels stored, the provider screen opens with STARTUP_CONFIG marked, and
            // this activity finishes.
            if (stationCount <= 0) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("STARTUP_CONFIG", "STARTUP_VALUE_PROVIDER");
                editor.apply();
                Intent providerIntent = new Intent(this, UKProviderActivity.class);
                startActivity(providerIntent);
                finish();
            }
            headendTitle = sharedPref.getString("UTILS_PROVIDER_TITLE", "");
        } else {
            headendTitle = savedInstanceState.getString("providerTitle");
            timeLineIndex = savedInstanceState.getInt("timeLineIndex");
            // Safe to highlight here because loadDayTimeLines has already rebuilt the boxes.
            highlightSelectedTime();
            currentTimeUsed = savedInstanceState.getLong("currentTimeUsed");
            autoMode = savedInstanceState.getBoolean("autoMode");
            stationCount = savedInstanceState.getInt("stationCount");
            lastCheckInterface = savedInstanceState.getLong("lastCheckInterface");
            // The key matches putFragment in onSaveInstanceState, so the recreated activity reuses
            // the saved fragment instead of adding a second one.
            mainFragment = (ChannelListFragment) getSupportFragmentManager().getFragment(savedInstanceState, "fragmentMain");
        }
        scrollToSelectedTime();

        // Allow scroll time line visible below epg page
        View timeLineScroll = findViewById(R.id.changeday_chooser);
        timeLineScroll.bringToFront();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The list adapter pauses while the drawer opens or is open and stops once it closes.
        drawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                if (newState == 2 && !drawer.isDrawerOpen(GravityCompat.START)) {
                    //The drawer is moving from a closed/idle state to an open state.
                    mainFragment.pauseAdapter();
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Pausing on stopping refresh cycle
                mainFragment.pauseAdapter();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Stop resuming on opening subdialog
                mainFragment.stopAdapter();
            }

        };


        drawer.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(this);
        // The header shows the provider title read from preferences or the saved state.
        View headerView = navigationView.getHeaderView(0);
        TextView tv1 = headerView.findViewById(R.id.provider_label);
        ImageView tv2 = headerView.findViewById(R.id.logo_label);
        tv1.setText(headendTitle);
        tv2.setImageResource(R.mipmap.ic_launcher_uk);

        // Consent form will display after startup dialogs
        initConsent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.uk_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The filter item opens CategoryDialog, which reports back through onCategoriesChanged;
        // refresh jumps back to today's current slot.
        if (id == R.id.action_filter_channels) {
            showCategoryDialog();
            return true;
        }

        if (id == R.id.action_refresh) {
            resetGuide();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending callback stops the refresh chain while the activity is not in the
        // foreground.
        uiHandler.removeCallbacks(refreshTask);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Setup refresh guide task
        uiHandler.postDelayed(refreshTask, 500);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("timeLineIndex", timeLineIndex);
        savedInstanceState.putLong("currentTimeUsed", currentTimeUsed);
        savedInstanceState.putString("providerTitle", headendTitle);
        savedInstanceState.putInt("activeDay", activeDay);
        savedInstanceState.putBoolean("autoMode", autoMode);
        savedInstanceState.putInt("stationCount", stationCount);
        savedInstanceState.putLong("lastCheckInterface", lastCheckInterface);
        getSupportFragmentManager().putFragment(savedInstanceState, "fragmentMain", mainFragment);
    }

    /**
     * Switches to manual mode and shows the clicked box's slot. The old highlight is cleared
     * before timeLineIndex changes. A view outside the strip gives indexOfChild -1, which falls
     * back to the current slot.
     */
    public void onTimeLineClick(View view) {
        autoMode = false;
        clearTimeLineSelection();
        LinearLayout timeLineList = findViewById(R.id.timeliner_view_group);
        timeLineIndex = timeLineList.indexOfChild(view);
        if (timeLineIndex < 0) {
            timeLineIndex = 0;
            selectCurrentTimeLine();
        } else {
            highlightSelectedTime();
        }
        HorizontalScrollView timeLine = findViewById(R.id.changeday_chooser);
        timeLine.setVisibility(View.GONE);
        timeLine = findViewById(R.id.fixedday_chooser);
        timeLine.setVisibility(View.VISIBLE);
        setCurrentTime(timeLines[timeLineIndex][1]);
    }

    /**
     * loadDayTimeLines rebuilds the boxes for the new day first. For a day above 0, the index
     * becomes 12 when the previous index was at most 40 or the previous day was not 0, and 0
     * otherwise. So today at index 45 moves to 0, today at 10 to 12, and day 2 to day 3 always to
     * 12. Day 0 goes through resetGuide.
     */
    @Override
    public void onDaySelected(DialogFragment dialog, int day) {
        int oldDay = activeDay;
        activeDay = day;
        loadDayTimeLines();
        if (activeDay > 0) {
            autoMode = false;
            if (timeLineIndex <= 40 || oldDay != 0) {
                timeLineIndex = 12;
            } else {
                timeLineIndex = 0;
            }
            highlightSelectedTime();
            HorizontalScrollView timeLine = findViewById(R.id.changeday_chooser);
            timeLine.setVisibility(View.GONE);
            timeLine = findViewById(R.id.fixedday_chooser);
            timeLine.setVisibility(View.VISIBLE);
            setCurrentTime(timeLines[timeLineIndex][1]);
        } else {
            resetGuide();
        }
    }

    /**
     * Refused while no fragment exists or a sync is running. The dialog receives dayTable[0] as
     * its labels and the current activeDay.
     */
    public void showFutureDayDialog(View view) {
        if (mainFragment == null || EpgSyncTask.isSyncRunning()) {
            // Display messages to tell user wait before selecting another day
            Toast.makeText(getBaseContext(), "Please wait until current task is finished!", Toast.LENGTH_SHORT).show();
        } else {
            // Choose day to view the guide
            FutureDayDialog newFragment = new FutureDayDialog();

            Bundle args = new Bundle();
            args.putStringArray("dayArray", dayTable[0]);
            args.putInt("activeDay", activeDay);
            newFragment.setArguments(args);

            newFragment.show(getSupportFragmentManager(), "FutureDayDialogFragment");
        }
    }

    /**
     * A new category filter scrolls the list to the top, refreshes the subtitle's category list
     * and returns the guide to today's current slot.
     */
    @Override
    public void onCategoriesChanged(DialogFragment dialog) {
        if (mainFragment != null) {
            mainFragment.scrollToTop();
        }
        updateActionBarTitle();
        resetGuide();
    }
}
