package com.github.mikephil.charting.components;

/** Stand-in (see LineChart): the chart's legend, kept on or off. */
public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
