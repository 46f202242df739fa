/*
 * Connects an ItemTouchHelper to an ItemMoveListener. It decides for each row which moves are
 * allowed, forwards finished moves and swipes as adapter positions, and tells ItemTouchViewHolder
 * rows when they are picked up and dropped. While a row moves, only its row view is drawn shifted.
 */
package app.touch;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Moves rows up and down when drag is on, and swipes them away to either side. Only rows that are
 * an ItemTouchViewHolder move; headers stay.
 */
public class ChannelTouchCallback extends ItemTouchHelper.Callback {

    private final ItemMoveListener adapter;
    private final boolean dragEnabled;

    public ChannelTouchCallback(ItemMoveListener adapter, boolean dragEnabled) {
        this.adapter = adapter;
        this.dragEnabled = dragEnabled;
    }

    // A drag starts from the row's handle, through DragStartListener.onStartDrag.
    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (!(viewHolder instanceof ItemTouchViewHolder)) {
            return 0;
        }
        // Drag is fixed for the callback's life. For example, with dragEnabled false the flags
        // carry only START and END, so rows can be swiped but never reordered.
        int dragFlags = dragEnabled ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
        return makeMovementFlags(dragFlags, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // The listener's return value tells ItemTouchHelper whether the move happened; false
        // leaves the row in place. Either position can be NO_POSITION if the adapter changed
        // during the gesture.
        return adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The listener must remove the row or notify the adapter; otherwise the swiped row is left
        // drawn off to the side.
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchViewHolder) {
            ((ItemTouchViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // super.clearView runs first, so the helper's default cleanup is done before the row hears
        // it was dropped.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchViewHolder) {
            ((ItemTouchViewHolder) viewHolder).onItemClear();
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (viewHolder instanceof ItemTouchViewHolder) {
            // Passes the row view rather than the whole item view to the default drawing, so dX
            // and dY move only that part. For example, a swipe with dX 120 shifts the row view 120
            // pixels right.
            getDefaultUIUtil().onDraw(c, recyclerView, ((ItemTouchViewHolder) viewHolder).getRowView(), dX, dY,
                    actionState, isCurrentlyActive);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }
}
