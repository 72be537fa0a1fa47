/*
 * RecyclerView layout manager that puts each item at a Rect given by setFrames, in content
 * coordinates, and scrolls vertically by shifting every frame up by scrollY. Each layout pass or
 * scroll first clamps scrollY between 0 and the lowest frame bottom minus the view's height. fill
 * then rebuilds the visible children from scratch. Only positions that are both in the adapter and
 * covered by a frame are laid out.
 */
package com.allalin.pageslibrary.layoutManager;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Places each item at the frame (in content coordinates) that its calculator gives, and scrolls
 * vertically over them.
 */
public class TWXFreeFlowLayoutManager extends RecyclerView.LayoutManager {
    private List<Rect> frames = new ArrayList<>();
    private int scrollY;

    /**
     * Replacing the frames asks for a new layout, and onLayoutChildren then clamps the scroll to
     * the new content height.
     */
    public void setFrames(List<Rect> frames) {
        this.frames = frames;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Clamping keeps the offset valid after the frames or the item count shrink. With the
        // lowest bottom at 800 and a height of 1000, maxScroll is 0, so scrollY returns to 0.
        scrollY = Math.max(0, Math.min(scrollY, maxScroll(state)));
        fill(recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The requested offset is clamped, and only the distance actually moved is returned. For
        // example, scrollY 100 and dy -300 give next 0 and moved -100, which tells RecyclerView
        // the edge was reached.
        int next = Math.max(0, Math.min(scrollY + dy, maxScroll(state)));
        int moved = next - scrollY;
        scrollY = next;
        fill(recycler, state);
        return moved;
    }

    private int count(RecyclerView.State state) {
        // Frames beyond the adapter's count, and items that have no frame, are both left out.
        return Math.min(state.getItemCount(), frames.size());
    }

    private int maxScroll(RecyclerView.State state) {
        int bottom = 0;
        for (int i = 0; i < count(state); i++) {
            bottom = Math.max(bottom, frames.get(i).bottom);
        }
        // Never negative, so content shorter than the view does not scroll.
        return Math.max(0, bottom - getHeight());
    }

    /** Lays out the items whose frames cross the visible area and recycles the others. */
    private void fill(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Every child goes to scrap first, so each pass places the views anew and none stays at an
        // old offset.
        detachAndScrapAttachedViews(recycler);
        for (int i = 0; i < count(state); i++) {
            Rect frame = frames.get(i);
            // Overlap test against the window from scrollY to scrollY plus the height. With
            // scrollY 0 and height 1000, a frame from 900 to 1100 is laid out, while one starting
            // at 1000 is not.
            if (frame.bottom > scrollY && frame.top < scrollY + getHeight()) {
                View view = recycler.getViewForPosition(i);
                addView(view);
                // Exact specs force the child to its frame's size whatever its own layout params
                // ask for.
                view.measure(View.MeasureSpec.makeMeasureSpec(frame.width(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(frame.height(), View.MeasureSpec.EXACTLY));
                // Subtracting scrollY turns content coordinates into view coordinates.
                layoutDecorated(view, frame.left, frame.top - scrollY, frame.right, frame.bottom - scrollY);
            }
        }
        // Scrap that was not reused above gets recycled. The list is copied because recycling a
        // view takes it out of the scrap list during the loop.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }
}
