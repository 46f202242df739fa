/*
 * Takes the user through pending channel lineup changes, which setPendingChannels must supply
 * before the screen starts. An AddChannelsFragment step comes first when additions are pending,
 * followed by a DeleteChannelsFragment step when deletions are pending. The chosen lists arrive
 * through onAddChannelsChosen and onDeleteChannelsChosen. applyChannelChanges then updates the
 * shared currentChannels list, clears the pending lists and finishes with RESULT_OK. With no
 * pending add list, onCreate shows a failure toast and finishes with RESULT_CANCELED.
 */
package com.norritia.uktvlistings;

import app.guide2.AddChannelsFragment;
import app.guide2.DeleteChannelsFragment;
import app.model.CityForecast;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UKLineupChangeReviewActivity extends AppCompatActivity {
    /**
     * Static state shared with the caller. setPendingChannels sets it, applyChannelChanges changes
     * currentChannels in place, and clearPendingChannels sets both pending lists to null.
     */
    public static List currentChannels;
    private static List pendingAddChannels;
    private static List pendingDeleteChannels;

    public static void clearPendingChannels() {
        pendingAddChannels = null;
        pendingDeleteChannels = null;
    }

    public static void setPendingChannels(List currentList, List addList, List deleteList) {
        currentChannels = currentList;
        pendingAddChannels = addList;
        pendingDeleteChannels = deleteList;
    }

    /**
     * Stays RESULT_CANCELED unless applyChannelChanges runs, so leaving any other way reports a
     * cancel.
     */
    int resultCode = RESULT_CANCELED;

    /**
     * Add-list items whose getDuration is 0 are removed from currentChannels. Delete-list items
     * with getDuration 0 get duration 1 and are appended to currentChannels. For example, an add
     * list of A(0) and B(2) removes only A, and a delete list holding C(0) puts C back with
     * duration 1.
     */
    public void applyChannelChanges() {
        resultCode = RESULT_OK;
        // Both pending lists must be non-null at this point, because their size is read without a
        // check.
        if (pendingAddChannels.size() > 0) {

            List<CityForecast> removeList = new ArrayList<>();
            for (CityForecast item : (List<CityForecast>)pendingAddChannels) {
                if (item.getDuration() == 0) {
                    removeList.add(item);
                }
            }

            currentChannels.removeAll(removeList);
        }

        if (pendingDeleteChannels.size() > 0) {
            List<CityForecast> removeList = new ArrayList<>();
            for (CityForecast item : (List<CityForecast>)pendingDeleteChannels) {
                if (item.getDuration() == 0) {
                    // 恢复数据
                    item.setDuration(1);
                    removeList.add(item);
                }
            }

            // addAll appends, so a restored item lands at the end of currentChannels, and an item
            // already present would appear twice.
            currentChannels.addAll(removeList);
        }

        // The pending lists are nulled before finishing, so a relaunch without a new
        // setPendingChannels call hits the failure toast in onCreate.
        clearPendingChannels();
        finish();
    }

    public void onDeleteChannelsChosen(List pendingDeletes) {
        pendingDeleteChannels = pendingDeletes;
        applyChannelChanges();
    }

    /**
     * Stores the user's add choice. It moves to the delete step only when deletions are pending,
     * and otherwise applies the changes at once.
     */
    public void onAddChannelsChosen(List pendingAdds) {
        pendingAddChannels = pendingAdds;

        if (pendingDeleteChannels.size() > 0) {
            showDeleteChannelsStep();
        } else {
            applyChannelChanges();
        }
    }

    /**
     * The add fragment is hidden rather than removed, and the transaction goes on the back stack.
     * Back then pops the delete step and shows the add step again, using the reverse slide
     * animations.
     */
    public void showDeleteChannelsStep() {
        Fragment currentFragment = this.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        Fragment deleteFragment = new DeleteChannelsFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable("ARG_CHANNELS", (Serializable)pendingDeleteChannels);
        deleteFragment.setArguments(arguments);

        this.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out)
                .hide(currentFragment)
                    .add(R.id.content_frame, deleteFragment,"fragment_lineup_change_delete")
                    .addToBackStack(null)
                .commit();

        // Runs the transaction now, so the delete fragment is attached before this method returns.
        this.getSupportFragmentManager().executePendingTransactions();
    }

    public void setActionBarTitle(String title) {
        ActionBar supportActionBar = this.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(title);
        }
    }

    @Override
    public void finish() {
        this.setResult(resultCode);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_lineup_changes);

        // Toolbar as action bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        // Runs only on a fresh start; after recreation the fragment manager restores whichever
        // step was showing.
        if (savedInstanceState == null) {
            // has to be valid data to be passed in
            if (pendingAddChannels != null) {
                Fragment fragment;
                Bundle arguments = new Bundle();
                String tag;

                // The add step comes first when any additions are pending. Its button reads
                // Continue if a delete step follows, or Finish if not. The delete step is shown
                // first only when there are no additions, and when both lists are empty no
                // fragment is added.
                if (pendingAddChannels.size() > 0) {
                    fragment = new AddChannelsFragment();
                    arguments.putSerializable("ARG_CHANNELS", (Serializable)pendingAddChannels);
                    arguments.putString("ARG_BUTTON_TEXT", pendingDeleteChannels.size() > 0 ? "Continue" : "Finish");
                    tag = "fragment_lineup_change_add";
                    fragment.setArguments(arguments);

                    this.getSupportFragmentManager().beginTransaction()
                            .add(R.id.content_frame, fragment, tag)
                            .commit();
                } else if (pendingDeleteChannels.size() > 0) {
                    fragment = new DeleteChannelsFragment();
                    arguments.putSerializable("ARG_CHANNELS", (Serializable)pendingDeleteChannels);
                    tag = "fragment_lineup_change_delete";
                    fragment.setArguments(arguments);

                    this.getSupportFragmentManager().beginTransaction()
                            .add(R.id.content_frame, fragment, tag)
                            .commit();
                }

                this.getSupportFragmentManager().executePendingTransactions();
            } else {
                Toast.makeText(this, "Update has failed!", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
