package com.github.mikephil.charting.components;

/** Stand-in (see LineChart): a value axis, left or right. */
public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }
}
