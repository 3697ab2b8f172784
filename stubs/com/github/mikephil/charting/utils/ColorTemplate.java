package com.github.mikephil.charting.utils;

/** Stand-in (see LineChart): a palette of bright colours. */
public class ColorTemplate {
    public static final int[] JOYFUL_COLORS = {0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF43A047, 0xFF00B0FF};
}
