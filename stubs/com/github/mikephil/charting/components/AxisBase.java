/*
 * Stores what an axis is given and draws nothing. An unset range stays 0 to 100 here, whereas
 * MPAndroidChart derives it from the data.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** Stand-in (see LineChart): what an axis is given, kept for the chart. */
public class AxisBase {
    private float minimum = 0, maximum = 100, granularity = 1;
    private int labelCount = 6, lineColor, textColor, gridColor;
    private boolean forceLabels, gridLines = true;
    private ValueFormatter formatter;

    public float getAxisMinimum() { return minimum; }

    public void setAxisMinimum(float min) { minimum = min; }

    public float getAxisMaximum() { return maximum; }

    public void setAxisMaximum(float max) { maximum = max; }

    public void setGranularity(float granularity) { this.granularity = granularity; }

    public void setLabelCount(int count, boolean force) {
        labelCount = count;
        forceLabels = force;
    }

    public void setValueFormatter(ValueFormatter formatter) { this.formatter = formatter; }

    public void setAxisLineColor(int color) { lineColor = color; }

    public void setTextColor(int color) { textColor = color; }

    public void setGridColor(int color) { gridColor = color; }

    public void setDrawGridLines(boolean enabled) { gridLines = enabled; }
}
