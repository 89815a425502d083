/*
 * RecyclerView touch listener that turns raw touches into item taps and long presses through one
 * GestureDetector. The detector is fed from onInterceptTouchEvent: taps are resolved there when
 * the detector reports a completed single tap, while long presses are resolved in the detector's
 * own callback. The listener never consumes a touch, so the list still scrolls and the item views
 * still get their events.
 */
package co.valmera.app.ui.common.chat.conversation;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Taps and long presses on a list's items, reported with the item's adapter position. Touches
 * outside any item, or on an item that is being removed, are not reported.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface ItemClickCallback {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private final GestureDetector gestureDetector;
    private final ItemClickCallback callback;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, ItemClickCallback callback) {
        this.callback = callback;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent return true for the up event
                // of a tap, and onInterceptTouchEvent reads that as a click.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                // The child is looked up again at the press point; no child, or an item being
                // removed, gives NO_POSITION and nothing is reported.
                int position = child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
                if (position != RecyclerView.NO_POSITION && RecyclerItemClickListener.this.callback != null) {
                    RecyclerItemClickListener.this.callback.onItemLongClick(child, position);
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // The && short-circuits, so the detector is only fed events that land on an item while a
        // callback is set; a gesture that starts between items is never tracked.
        if (child != null && callback != null && gestureDetector.onTouchEvent(e)) {
            int position = recyclerView.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION) {
                callback.onItemClick(child, position);
            }
        }
        // Always false, so the touch is never taken from the RecyclerView and its children.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
