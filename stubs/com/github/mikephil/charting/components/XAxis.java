package com.github.mikephil.charting.components;

/** Stand-in (see LineChart): the chart's x axis. */
public class XAxis extends AxisBase {
}
