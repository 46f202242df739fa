/*
 * Shows a program guide screen and picks one of two pager fragments from the launching intent.
 * Type "SHOW" adds a GuidePagerFragment, and "PROGRAM" adds a GuidePagerFragment2; "PROGRAM" is
 * also the default when no type is given. Each pager gets a start position and a title source as
 * arguments. Program lists passed in the intent are kept in static lists, which onDestroy resets.
 * The header image is loaded through Glide into an ImageTarget, which caches the drawable and
 * calls back into setHeaderImage. On finish, the guide pager's current page id goes back to the
 * caller with resultPosition as the result code.
 */
package com.norritia.uktvlistings;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import app.guide2.GuidePagerFragment;
import app.guide2.GuidePagerFragment2;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.ArrayList;
import java.util.List;

public class UKGuideActivity extends AppCompatActivity {

    // Key 值
    public static final String PARAM_PAGER_TYPE = "GUIDE_REQUEST_TYPE";
    public static final String PARAM_PAGER_TITLE_SOURCE = "GUIDE_PAGER_TITLE_SOURCE";
    /**
     * Also the extra key of the result intent that finish builds.
     */
    public static final String PARAM_NAVIGATION_POSITION = "GUIDE_NAVIGATION_POSITION";

    /**
     * Extra that holds a serializable List of programs to open.
     */
    public static final String OPEN_PROGRAMS = "GUIDE_NAVIGATION_PROGRAMS";

    /**
     * These static lists are shared across instances. readIntentExtras fills them from
     * OPEN_PROGRAMS, and onDestroy swaps in fresh empty lists.
     */
    public static List guideProgramsExtra = new ArrayList();
    public static List followProgramsExtra = new ArrayList();

    /**
     * Cached drawable set by ImageTarget; once it is present, loadHeaderImage reuses it instead of
     * starting a new load.
     */
    Drawable headerImage = null;
    /**
     * Used as the result code in finish, and this class never reassigns it; -1 is the value of
     * Activity.RESULT_OK.
     */
    int resultPosition = -1;
    boolean imageLoaded = false;
    boolean titleSet = false;

    /**
     * The add is run at once by executePendingTransactions, so the fragment can be found by its
     * tag right after this returns, for example by getFollowNavigationPosition.
     */
    private void showFollowNavigation(int initialPostion, int titleSource) {
        GuidePagerFragment quickNavigation = new GuidePagerFragment();

        Bundle b = new Bundle();
        b.putInt(PARAM_NAVIGATION_POSITION, initialPostion);
        b.putInt(PARAM_PAGER_TITLE_SOURCE, titleSource);

        quickNavigation.setArguments(b);

        this.getSupportFragmentManager().beginTransaction()
                .add(R.id.content_frame, quickNavigation,"fragmentFollowQuickNavigation")
                .commit();
        this.getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Same steps as showFollowNavigation, but with GuidePagerFragment2 under the tag that the
     * getGuideNavigation methods look up.
     */
    private void showGuideNavigation(int initialPostion, int titleSource) {
        GuidePagerFragment2 quickNavigation = new GuidePagerFragment2();

        Bundle b = new Bundle();
        b.putInt(PARAM_NAVIGATION_POSITION, initialPostion);
        b.putInt(PARAM_PAGER_TITLE_SOURCE, titleSource);

        quickNavigation.setArguments(b);

        this.getSupportFragmentManager().beginTransaction()
                .add(R.id.content_frame, quickNavigation,"fragmentGuideQuickNavigation")
                .commit();
        this.getSupportFragmentManager().executePendingTransactions();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        String type = intent.getStringExtra(PARAM_PAGER_TYPE);

        // A missing type falls back to PROGRAM, and any other unknown type adds no fragment at
        // all.
        if (type == null) {
            type = "PROGRAM";
        }

        if (type.equals("SHOW")) {
            // When the caller sends none, title source defaults to 1 and position to 0.
            int titleSource = intent.getIntExtra(PARAM_PAGER_TITLE_SOURCE, 1);
            int initialPosition = intent.getIntExtra(PARAM_NAVIGATION_POSITION, 0);
            if (intent.hasExtra(OPEN_PROGRAMS)) {
                // The static list is replaced only when the extra is present; otherwise whatever
                // list it held before is kept.
                followProgramsExtra = (List)intent.getSerializableExtra(OPEN_PROGRAMS);
            }
            showFollowNavigation(initialPosition, titleSource);
        } else if (type.equals("PROGRAM")) {
            int titleSource = intent.getIntExtra(PARAM_PAGER_TITLE_SOURCE, 1);
            int initialPosition = intent.getIntExtra(PARAM_NAVIGATION_POSITION, 0);
            if (intent.hasExtra(OPEN_PROGRAMS)) {
                guideProgramsExtra = (List)intent.getSerializableExtra(OPEN_PROGRAMS);
            }
            showGuideNavigation(initialPosition, titleSource);
        }
    }

    /**
     * Returns the guide pager's current page id, or -1 when no GuidePagerFragment2 was added, as
     * after a SHOW launch.
     */
    public int getGuideNavigationPosition() {
        Fragment fragment = null;

        fragment = this.getSupportFragmentManager().findFragmentByTag("fragmentGuideQuickNavigation");
        if (fragment != null) {
            return ((GuidePagerFragment2)fragment).currentPageId();
        }

        return -1;
    }

    /**
     * Returns the guide pager's getCurrentPosition result, or -1 when no GuidePagerFragment2 is in
     * the fragment manager.
     */
    public int getGuideNavigationTitleSource() {
        Fragment fragment = null;

        fragment = this.getSupportFragmentManager().findFragmentByTag("fragmentGuideQuickNavigation");
        if (fragment != null) {
            return ((GuidePagerFragment2)fragment).getCurrentPosition();
        }

        return -1;
    }

    /**
     * Works the same way for the follow pager's tag; it gives -1 after a PROGRAM launch.
     */
    public int getFollowNavigationPosition() {
        Fragment fragment = null;

        fragment = this.getSupportFragmentManager().findFragmentByTag("fragmentFollowQuickNavigation");
        if (fragment != null) {
            return ((GuidePagerFragment)fragment).getCurrentPosition();
        }

        return -1;
    }

    public void setHeaderImage(Drawable drawable) {
        ImageView imageView = findViewById(R.id.header_image);
        imageView.setImageDrawable(drawable);
    }

    /**
     * Loads the bundled header_default drawable as a center-cropped bitmap, with Glide caching the
     * source data on disk. ImageTarget then fills headerImage and shows it, so later calls reuse
     * that drawable without a new request.
     */
    public void loadHeaderImage() {
        if (headerImage == null) {
            RequestOptions options = (RequestOptions) ((RequestOptions) new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.DATA))
                    .centerCrop();

            Glide.with(this)
                    .asBitmap()
                    .apply(options)
                    .load(R.drawable.header_default)
                    .into(new ImageTarget(this));
        } else {
            setHeaderImage(headerImage);
        }
    }

    @Override
    public void finish() {
        // The result is set before super.finish so the caller receives it. The extra holds the
        // guide page id, or -1 for a follow pager, and the transition call swaps the default exit
        // animation for a slide.
        Intent intent = new Intent();
        intent.putExtra(PARAM_NAVIGATION_POSITION, getGuideNavigationPosition());
        this.setResult(resultPosition, intent);
        super.finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    /**
     * Click-handler form that takes a View and closes the screen through the same finish path.
     */
    public void onBackPressed(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_guide);

        // Toolbar as action bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        // Runs only on a fresh start. After recreation the fragment manager restores the pager
        // fragment itself, so reading the extras again would add a second pager.
        if (savedInstanceState == null) {
            this.getSupportFragmentManager().executePendingTransactions();
            readIntentExtras();
        }

        // Support Action Bar
        ActionBar supportActionBar = this.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu
        this.getMenuInflater().inflate(R.menu.menu_guide, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // reset
        guideProgramsExtra = new ArrayList();
        followProgramsExtra = new ArrayList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The Up arrow is handled like the back key.
            onBackPressed();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The title goes on the CollapsingToolbarLayout; a null title or a missing layout leaves the
     * current title as it is.
     */
    public void setToolbarTitle(String title, String subTitle) {
        CollapsingToolbarLayout toolbarLayout = findViewById(R.id.toolbar_layout);
        if (toolbarLayout != null && title != null) {
            toolbarLayout.setTitle(title);
        }
    }
}
