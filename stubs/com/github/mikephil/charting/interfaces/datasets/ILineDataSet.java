package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

/** Stand-in (see LineChart): what the chart reads of a line. */
public interface ILineDataSet {
    List<Entry> getEntries();

    int getColor();
}
