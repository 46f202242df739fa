/*
 * Lets a row start a drag from its handle, and lets the screen offer undo for a swiped row.
 */
package app.touch;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Implemented by the screens whose lists can be dragged and swiped.
 */
public interface DragStartListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);

    /**
     * A row was swiped away: offers to undo it.
     */
    void showUndo(int position, String message);
}
