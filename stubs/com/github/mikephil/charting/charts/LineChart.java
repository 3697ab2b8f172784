package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Stand-in for the MPAndroidChart line chart, which no registry here serves: a plain view that
 * keeps the axes, data, zoom and view position it is given and draws each data set's line in its
 * colour, over the visible window (the x range divided by the zoom, from the view position; the
 * left axis range divided by the zoom, centred on the view position).
 */
public class LineChart extends View {
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private boolean doubleTapToZoom = true, drag = true, scale = true;
    private float scaleX = 1, scaleY = 1, viewX, viewY;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(4);
    }

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    public XAxis getXAxis() { return xAxis; }

    public Legend getLegend() { return legend; }

    public LineData getData() { return data; }

    public void setData(LineData data) { this.data = data; }

    public void setDoubleTapToZoomEnabled(boolean enabled) { doubleTapToZoom = enabled; }

    public void setDragEnabled(boolean enabled) { drag = enabled; }

    public void setScaleEnabled(boolean enabled) { scale = enabled; }

    public void zoomToCenter(float scaleX, float scaleY) {
        this.scaleX = Math.max(1, scaleX);
        this.scaleY = Math.max(1, scaleY);
    }

    public void moveViewTo(float xValue, float yValue, YAxis.AxisDependency axis) {
        viewX = xValue;
        viewY = yValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;
        float xMax = 1;
        for (ILineDataSet set : data.getDataSets())
            for (Entry e : set.getEntries()) xMax = Math.max(xMax, e.getX());
        float xSpan = xMax / scaleX;
        float ySpan = (axisLeft.getAxisMaximum() - axisLeft.getAxisMinimum()) / scaleY;
        float yBottom = Math.max(axisLeft.getAxisMinimum(), viewY - ySpan / 2);
        for (ILineDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            Entry last = null;
            for (Entry e : set.getEntries()) {
                if (last != null)
                    canvas.drawLine(x(last, xSpan), y(last, yBottom, ySpan), x(e, xSpan), y(e, yBottom, ySpan), paint);
                last = e;
            }
        }
    }

    private float x(Entry e, float xSpan) { return (e.getX() - viewX) / xSpan * getWidth(); }

    private float y(Entry e, float yBottom, float ySpan) { return getHeight() - (e.getY() - yBottom) / ySpan * getHeight(); }
}
