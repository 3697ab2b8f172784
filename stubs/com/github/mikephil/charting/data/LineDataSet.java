/*
 * Holds one line's entries, and its colour is the first of the colours set.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** Stand-in (see LineChart): one line's points and colours. */
public class LineDataSet implements ILineDataSet {
    private final List<Entry> entries;
    private final String label;
    private int[] colors = {0xFF000000};
    private int circleColor;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setColors(int... colors) { this.colors = colors; }

    public void setCircleColor(int color) { circleColor = color; }

    @Override public List<Entry> getEntries() { return entries; }

    @Override public int getColor() { return colors[0]; }
}
