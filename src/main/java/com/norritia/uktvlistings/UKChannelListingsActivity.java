/*
 * Shows one station's programme listings as swipeable day pages, with tab titles taken from the
 * first column of DateTimeUtils.buildWeekLabels and the station's title and number in the action
 * bar. On first creation the station record is read from the database using the channelId extra;
 * after recreation the same values come from the saved state bundle. The activity finishes itself
 * when resumed more than 1800 seconds after its last check. It reports RESULT_CANCELED to its
 * caller once an error snackbar has been shown.
 */
package com.norritia.uktvlistings;

import app.db.StationDao;
import app.episodes.DayPagerAdapter;
import app.model.CityForecast;
import app.reminders.DateTimeUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.Locale;
import java.util.concurrent.Callable;

public class UKChannelListingsActivity extends AppCompatActivity {
	ViewPager2 viewPager;
	DayPagerAdapter pagerAdapter;
    String[][] channelRows = null;
    String channelId = "";
	String stationTitle = "";
	String stationCallSign = "";
	double stationNumber = 0;
	int activeDay = 0;
	long lastCheckInterface = 0;
	int resultCode = Activity.RESULT_OK;
	private String noDataTitle = "";
	private String noDataDetails = "";
	private boolean adInserted = false;

	/**
	 * Positions beyond the label rows get an empty title. Example: with seven rows, position 2
	 * shows channelRows[2][0] and position 7 shows an empty string.
	 */
	private void setTabTitle(TabLayout.Tab tab, int position) {
		tab.setText( (channelRows.length > position)? channelRows[position][0] : "");
	}

	/**
	 * The timestamp is refreshed only when the check passes, so the limit measures the gap since
	 * the last create or resume. Example: created at 1000 and resumed at 2500, the gap of 1500
	 * keeps it open and moves the mark to 2500; a resume at 4400 then finishes it.
	 */
	public void finishIfStale() {
	    if ((DateTimeUtils.nowSeconds() - lastCheckInterface) > 1800 /* 30mins */ )
        {
	        this.finish();
        } else {
	        lastCheckInterface = DateTimeUtils.nowSeconds();
        }
	}

	public String getNoDataDetails() {
		return noDataDetails;
	}

	public String getNoDataTitle() {
		return noDataTitle;
	}

	public boolean isAdInserted() {
		return adInserted;
	}

	public void setAdInserted(boolean adInserted) {
		this.adInserted = adInserted;
	}

	public void setNoDataMessage(String noDataTitle, String noDataDetails) {
		this.noDataTitle = noDataTitle;
		this.noDataDetails = noDataDetails;
	}

	/**
	 * Every finish, including one from finishIfStale or the back button, reports the current
	 * resultCode.
	 */
	@Override
    public void finish() {
        setResult(resultCode);
        super.finish();
    }

	/**
	 * The result code turns to canceled before any message is chosen, so even an unknown value
	 * marks the result. Codes other than 1 and 2 show an empty, indefinite snackbar.
	 */
	public void showSnackbar(int value, Callable callback) {
	    String msg = "";
	    resultCode = Activity.RESULT_CANCELED;
		switch (value) {
			case 1:
				msg = this.getResources().getString(R.string.msg_no_connection);
				break;
			case 2:
				msg = this.getResources().getString(R.string.msg_server_error);
				break;
		}
		Snackbar.make( this.findViewById(R.id.container), msg, Snackbar.LENGTH_INDEFINITE).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uk_station_programs);
		
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

        if (savedInstanceState == null) {
			lastCheckInterface = DateTimeUtils.nowSeconds();
            Intent callingIntent = this.getIntent();
			channelId = callingIntent.getStringExtra("channelId");
			activeDay = callingIntent.getIntExtra( "activeDay",0);

			// The database is opened only for this lookup and closed right after the header values
			// are read.
			StationDao stationDao = new StationDao(this, true);
			stationDao.openDatabase();
			CityForecast channel = stationDao.getChannel( channelId);
			stationTitle = channel.getIcon();
			stationCallSign = channel.getTimeZone();
			stationNumber = channel.getWindSpeed();
			stationDao.closeDatabase();
        } else {
            // Restored keys must match the ones written in onSaveInstanceState; activeDay is not
            // among them, so after recreation it stays 0.
            channelId = savedInstanceState.getString("stationId");
            stationTitle = savedInstanceState.getString("stationTitle");
            stationCallSign = savedInstanceState.getString("stationCallSign");
            stationNumber = savedInstanceState.getDouble("stationNumber");
			noDataTitle = savedInstanceState.getString("noDataTitle");
			noDataDetails = savedInstanceState.getString("noDataDetails");
			lastCheckInterface = savedInstanceState.getLong("lastCheckInterface");
        }

		channelRows = DateTimeUtils.buildWeekLabels();
		String currentStation = stationTitle;
		// Whole numbers are zero-padded to three digits, and fractional ones keep one decimal.
		// Example: 7.0 gives 007, and 12.5 gives 12.5.
		String currentSubtitle = (stationNumber%1==0)? String.format(Locale.US,"%03.0f", stationNumber): String.format(Locale.US,"%03.1f", stationNumber);

		pagerAdapter = new DayPagerAdapter( this, channelId);

        viewPager = findViewById(R.id.detail_viewpager);
        viewPager.setAdapter(pagerAdapter);
		viewPager.setOffscreenPageLimit(ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT);

		viewPager.registerOnPageChangeCallback( new ViewPager2.OnPageChangeCallback() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Jumps without animation; day 0 needs no jump because the pager starts there.
		if (activeDay > 0) {
			viewPager.setCurrentItem(activeDay, false);
		}

		TabLayout tabLayout = findViewById(R.id.tabs);
		// The mediator creates one tab per adapter page and names each one through setTabTitle.
		TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager,
				(tab, position) -> setTabTitle(tab, position)
		);
		tabLayoutMediator.attach();

		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setTitle( currentStation);
			actionBar.setSubtitle( currentSubtitle);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId()== android.R.id.home) {
			this.onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}	

	@Override
	protected void onResume() {
		super.onResume();
		this.finishIfStale();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("stationId", channelId );
		outState.putString("stationTitle", stationTitle );
		outState.putString("stationCallSign", stationCallSign );
		outState.putDouble("stationNumber", stationNumber );
		outState.putString("noDataTitle", noDataTitle);
		outState.putString("noDataDetails", noDataDetails);
		outState.putLong("lastCheckInterface", lastCheckInterface);
	}


}
