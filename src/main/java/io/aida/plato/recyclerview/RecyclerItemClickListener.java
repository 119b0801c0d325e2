/*
 * Turns touches on RecyclerView children into item click and long-click callbacks that carry the
 * child's adapter position. A GestureDetector decides what counts as a tap. Taps are reported from
 * onInterceptTouchEvent, which then claims the gesture, while long presses are reported from the
 * detector's own callback.
 */
package io.aida.plato.recyclerview;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener
{
    public interface OnItemClickListener
    {
        public void onItemClick(View view, int position);
        public void onItemLongClick(View view, int position);
    }

    private OnItemClickListener listener;
    private GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener)
    {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            // Returning true makes gestureDetector.onTouchEvent report true for the event that
            // finishes a single tap, and that triggers onItemClick.
            @Override public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            @Override public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && RecyclerItemClickListener.this.listener != null) {
                    RecyclerItemClickListener.this.listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {

        View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // Because of the short-circuit, the detector sees only events over a child while a
        // listener is set. The adapter position may be RecyclerView.NO_POSITION for a child that
        // is being removed.
        if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(childView, recyclerView.getChildAdapterPosition(childView));
            return true;
        }

        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        return;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        return;
    }
}
