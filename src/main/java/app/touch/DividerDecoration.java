/*
 * Draws the current section's header over the list, after the rows. It finds the section of the
 * first visible row and gets that header from the SwipeHandler. When the next visible header
 * reaches it, the header is shifted up. One inflated header view is kept and reused while the
 * section stays the same.
 */
package app.touch;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the header of the section at the top of the list pinned over it, until the next header
 * pushes it up.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final SwipeHandler handler;
    private View header;
    private int headerPosition = RecyclerView.NO_POSITION;

    public DividerDecoration(RecyclerView recyclerView, SwipeHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        View top = parent.getChildAt(0);
        // An empty list, or a top row that is being removed, has no adapter position, and then
        // nothing is drawn.
        int position = top == null ? RecyclerView.NO_POSITION : parent.getChildAdapterPosition(top);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        View header = headerFor(parent, handler.getHeaderPositionForItem(position));
        int offset = 0;
        // Starts at 1 because child 0 is the row the header covers; only the first header below it
        // matters, hence the break.
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int childPosition = parent.getChildAdapterPosition(child);
            if (childPosition != RecyclerView.NO_POSITION && handler.isHeader(childPosition)) {
                // The header is pushed up by the overlap. For example, a header height of 60 with
                // the next header's top at 40 gives an offset of -20, while a top of 80 gives 0,
                // because min caps the offset at zero.
                offset = Math.min(0, child.getTop() - header.getHeight());
                break;
            }
        }
        c.save();
        c.translate(0, offset);
        header.draw(c);
        c.restore();
    }

    private View headerFor(RecyclerView parent, int position) {
        // Inflates again only when the section changes; the kept view is rebound on every draw so
        // its contents stay current.
        if (header == null || position != headerPosition) {
            header = LayoutInflater.from(parent.getContext()).inflate(handler.getHeaderLayout(position), parent, false);
            headerPosition = position;
        }
        handler.bindHeader(header, position);
        // Measured and laid out by hand because the header is never added to the RecyclerView: its
        // width is exactly the list's width, and its height is at most the list's height.
        header.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.AT_MOST));
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        return header;
    }

    /**
     * Implemented by the adapters whose lists have section headers.
     */
    public interface SwipeHandler {

        boolean isHeader(int position);

        void bindHeader(View header, int position);

        int getHeaderLayout(int position);

        // The position of the header of the section that holds this position.
        int getHeaderPositionForItem(int position);
    }
}
