// Stands in for com.codewaves.stickyheadergrid.StickyHeaderGridLayoutManager (stickyheadergrid 0.9.x, not served):
// a grid of spanCount columns where each section header takes a full row, and the header of the section at the
// top stays drawn over the list while its items scroll under it.
package com.codewaves.stickyheadergrid;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class StickyHeaderGridLayoutManager extends GridLayoutManager {
    private StickyHeaderGridAdapter adapter;
    private final StickyHeaderDecoration decoration = new StickyHeaderDecoration();

    public StickyHeaderGridLayoutManager(int spanCount) {
        super(null, spanCount);
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter != null && adapter.isHeader(position) ? getSpanCount() : 1;
            }
        });
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        setAdapter(view.getAdapter());
        view.removeItemDecoration(decoration);
        view.addItemDecoration(decoration);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        view.removeItemDecoration(decoration);
        super.onDetachedFromWindow(view, recycler);
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        setAdapter(newAdapter);
    }

    private void setAdapter(RecyclerView.Adapter newAdapter) {
        adapter = newAdapter instanceof StickyHeaderGridAdapter ? (StickyHeaderGridAdapter) newAdapter : null;
        decoration.header = null;
        decoration.headerSection = -1;
    }

    /** Draws the header of the section at the top of the list over its items. */
    private final class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
        StickyHeaderGridAdapter.HeaderViewHolder header;
        int headerSection = -1;

        @Override
        public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            if (adapter == null || parent.getChildCount() == 0) {
                return;
            }
            int first = parent.getChildAdapterPosition(parent.getChildAt(0));
            if (first == RecyclerView.NO_POSITION) {
                return;
            }
            int section = adapter.getAdapterPositionSection(first);
            if (section < 0) {
                return;
            }
            // The sticky header here is a separate holder, made once with view type 0 and drawn as
            // a picture over the list, so it takes no touches; the library instead keeps the
            // section's own header view laid out at the top of the list.
            if (header == null) {
                header = adapter.onCreateHeaderViewHolder(parent, 0);
                headerSection = -1;
            }
            View view = header.itemView;
            if (headerSection != section) {
                adapter.onBindHeaderViewHolder(header, section);
                headerSection = section;
                int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
                ViewGroup.LayoutParams params = view.getLayoutParams();
                int height = params != null && params.height > 0 ? params.height : 0;
                view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        height > 0 ? View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
                                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            }
            // push the header up when the next section's header reaches it
            int offset = 0;
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                if (position != RecyclerView.NO_POSITION && position != first && adapter.isHeader(position)
                        && adapter.getAdapterPositionSection(position) != section) {
                    if (child.getTop() < view.getMeasuredHeight()) {
                        offset = child.getTop() - view.getMeasuredHeight();
                    }
                    break;
                }
            }
            canvas.save();
            canvas.translate(parent.getPaddingLeft(), parent.getPaddingTop() + offset);
            view.draw(canvas);
            canvas.restore();
        }
    }
}
