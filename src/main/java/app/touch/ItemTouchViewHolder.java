/*
 * ChannelTouchCallback calls onItemSelected on pickup and onItemClear on drop, and moves only
 * getRowView.
 */
package app.touch;

import android.view.View;

/**
 * A row that shows when it is picked up and put down.
 */
public interface ItemTouchViewHolder {

    void onItemSelected();

    void onItemClear();

    // The part of the row that follows the finger.
    View getRowView();
}
