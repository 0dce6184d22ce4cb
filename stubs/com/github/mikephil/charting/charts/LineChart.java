// Stand-in for the MPAndroidChart 1.x line chart: a view that keeps its settings and data and
// draws each data set as a line through its points, with the x labels, border, values and
// description as set. It has no touch behaviour.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.XLabels;

public class LineChart extends View {
    private final XLabels xLabels = new XLabels();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private LineData data;
    private boolean startAtZero = true;
    private boolean drawYValues = true;
    private boolean drawXLabels = true;
    private boolean drawBorder;
    private String description = "Description.";
    private String noDataText = "No chart data available.";
    private String noDataTextDescription;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(10 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getData() {
        return data;
    }

    /**
     * onDraw never reads this XLabels object, so its settings have no effect in this stub, whereas
     * the library lays out the x labels from them.
     */
    public XLabels getXLabels() {
        return xLabels;
    }

    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    public void setDrawYValues(boolean drawYValues) {
        this.drawYValues = drawYValues;
    }

    public void setDrawXLabels(boolean drawXLabels) {
        this.drawXLabels = drawXLabels;
    }

    public void setDrawBorder(boolean drawBorder) {
        this.drawBorder = drawBorder;
    }

    public void setTouchEnabled(boolean touchEnabled) {
    }

    public void setDragEnabled(boolean dragEnabled) {
    }

    public void setScaleEnabled(boolean scaleEnabled) {
    }

    public void setPinchZoom(boolean pinchZoom) {
    }

    public void setDoubleTapToZoomEnabled(boolean doubleTapToZoomEnabled) {
    }

    public void setHighlightIndicatorEnabled(boolean highlightIndicatorEnabled) {
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNoDataText(String noDataText) {
        this.noDataText = noDataText;
    }

    public void setNoDataTextDescription(String noDataTextDescription) {
        this.noDataTextDescription = noDataTextDescription;
    }

    /**
     * Only the x labels, lines, circles, values, border and description are drawn, unlike the
     * library's line chart, which by default also draws y-axis labels, grid lines and a legend.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float textHeight = textPaint.getTextSize();
        if (data == null || data.getXVals().isEmpty()) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            canvas.drawText(noDataText, cx, cy, textPaint);
            if (noDataTextDescription != null) {
                canvas.drawText(noDataTextDescription, cx, cy + textHeight * 1.5f, textPaint);
            }
            return;
        }
        float left = 15 * density;
        float right = getWidth() - 15 * density;
        float top = 15 * density + textHeight;
        float bottom = getHeight() - 15 * density - textHeight * 2;

        float yMin = Float.MAX_VALUE;
        float yMax = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getYVals()) {
                yMin = Math.min(yMin, e.getVal());
                yMax = Math.max(yMax, e.getVal());
            }
        }
        if (yMin > yMax) {
            yMin = 0;
            yMax = 1;
        }
        if (startAtZero) {
            yMin = Math.min(0, yMin);
            yMax = Math.max(0, yMax);
        }
        if (yMax == yMin) {
            yMax = yMin + 1;
        }
        int xCount = data.getXVals().size();
        float xStep = xCount > 1 ? (right - left) / (xCount - 1) : 0;

        if (drawBorder) {
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(density);
            linePaint.setColor(Color.GRAY);
            linePaint.setPathEffect(null);
            canvas.drawRect(left, top, right, bottom, linePaint);
        }
        if (drawXLabels) {
            for (int i = 0; i < xCount; i++) {
                canvas.drawText(data.getXVals().get(i), left + i * xStep, bottom + textHeight * 1.5f, textPaint);
            }
        }
        for (LineDataSet set : data.getDataSets()) {
            Path path = new Path();
            boolean first = true;
            for (Entry e : set.getYVals()) {
                float x = left + e.getXIndex() * xStep;
                float y = bottom - (e.getVal() - yMin) / (yMax - yMin) * (bottom - top);
                if (first) {
                    path.moveTo(x, y);
                    first = false;
                } else {
                    path.lineTo(x, y);
                }
            }
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(set.getLineWidth() * density);
            linePaint.setColor(set.getColor());
            linePaint.setPathEffect(set.getDashPathEffect());
            canvas.drawPath(path, linePaint);

            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setPathEffect(null);
            linePaint.setColor(set.getCircleColor());
            for (Entry e : set.getYVals()) {
                float x = left + e.getXIndex() * xStep;
                float y = bottom - (e.getVal() - yMin) / (yMax - yMin) * (bottom - top);
                canvas.drawCircle(x, y, set.getCircleSize() * density, linePaint);
                if (drawYValues) {
                    canvas.drawText(String.valueOf(e.getVal()), x, y - set.getCircleSize() * density - textHeight / 2, textPaint);
                }
            }
        }
        if (description != null) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - 10 * density, getHeight() - 10 * density, textPaint);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }
    }
}
