package com.allalin.articlelibrary.ui.collection.browse.calculator;

import android.content.Context;
import android.graphics.Rect;

import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation;
import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Frames for a browse view: square cells, row by row in the given number of columns, with the
 * spacing around and between them.
 */
public class TWXNewBrowseCalculator {
    private final Context context;
    private int numberOfColumns = 1;
    private int spacing;
    private TWXFreeFlowLayoutManager manager;
    private List<TWXContentItemWithRelation> items;

    public TWXNewBrowseCalculator(Context context) {
        this.context = context;
    }

    public void setNumberOfColumns(int numberOfColumns) {
        // At least one column, so start never divides by zero.
        this.numberOfColumns = Math.max(1, numberOfColumns);
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public void setManager(TWXFreeFlowLayoutManager manager) {
        this.manager = manager;
    }

    public void setItems(List<TWXContentItemWithRelation> items) {
        this.items = items;
    }

    /** Computes the frames of the first count items and hands them to the manager. */
    public void start(int count) {
        // Before its first layout the view has no width yet: the screen's width stands in.
        int width = manager.getWidth() > 0 ? manager.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
        // Cell side: the width less numberOfColumns + 1 gaps, shared out. With width 1080, 3
        // columns and spacing 12: (1080 - 48) / 3 = 344.
        int size = (width - spacing * (numberOfColumns + 1)) / numberOfColumns;
        List<Rect> frames = new ArrayList<>();
        // Never more frames than items; items must be set before start.
        for (int i = 0; i < Math.min(count, items.size()); i++) {
            // Column from i % columns, row from i / columns; each step moves one cell and one gap.
            int left = spacing + (i % numberOfColumns) * (size + spacing);
            int top = spacing + (i / numberOfColumns) * (size + spacing);
            frames.add(new Rect(left, top, left + size, top + size));
        }
        manager.setFrames(frames);
    }
}
