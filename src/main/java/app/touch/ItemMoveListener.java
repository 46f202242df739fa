/*
 * Receives adapter positions from ChannelTouchCallback; onItemMove returns whether the move was
 * made.
 */
package app.touch;

/**
 * Implemented by the adapters whose rows can be moved and swiped away.
 */
public interface ItemMoveListener {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
