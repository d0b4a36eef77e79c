/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), a chart renderer that no registry
 * here serves. Only the members the app calls; the chart keeps what it is given and draws its
 * slices plainly.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

/**
 * Keeps every setting it is given and, in onDraw, sweeps each slice in proportion to its value
 * starting at rotationAngle, places each label at 0.8 of the radius, then paints the hole and the
 * center text. Unlike MPAndroidChart, it never draws the legend, and when there is no data it
 * still paints the hole and center text rather than a no-data message.
 */
public class PieChart extends View {
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PieData data;
    private CharSequence centerText = "";
    private boolean drawHole = true;
    private boolean drawCenterText = true;
    private int holeColor = Color.WHITE;
    private float holeRadius = 50f;
    private float maxAngle = 360f;
    private float rotationAngle = 270f;
    private float centerTextOffsetX;
    private float centerTextOffsetY;
    private int entryLabelColor = Color.WHITE;
    private float entryLabelTextSize = 13f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
    }

    public PieData getData() {
        return data;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setMaxAngle(float maxAngle) {
        this.maxAngle = maxAngle;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setCenterTextOffset(float x, float y) {
        centerTextOffsetX = x;
        centerTextOffsetY = y;
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    public void setEntryLabelTextSize(float size) {
        entryLabelTextSize = size;
    }

    // Values are always drawn as shares of the whole; the transparent circle, rotation by touch,
    // highlighting and animation are not drawn by this stand-in.
    public void setUsePercentValues(boolean enabled) {
    }

    public void setTransparentCircleColor(int color) {
    }

    public void setTransparentCircleAlpha(int alpha) {
    }

    public void setTransparentCircleRadius(float percent) {
    }

    public void setRotationEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void animateY(int durationMillis, Easing.EasingOption option) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        RectF box = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        if (data != null) {
            List<PieEntry> values = data.getDataSet().getValues();
            float total = 0f;
            for (PieEntry entry : values) {
                total += entry.getValue();
            }
            float start = rotationAngle;
            paint.setTextSize(entryLabelTextSize);
            for (int i = 0; i < values.size() && total > 0f; i++) {
                float sweep = maxAngle * values.get(i).getValue() / total;
                paint.setColor(data.getDataSet().getColor(i));
                canvas.drawArc(box, start, sweep, true, paint);
                double middle = Math.toRadians(start + sweep / 2f);
                paint.setColor(entryLabelColor);
                canvas.drawText(values.get(i).getLabel(), cx + (float) Math.cos(middle) * radius * 0.8f,
                        cy + (float) Math.sin(middle) * radius * 0.8f, paint);
                start += sweep;
            }
        }
        if (drawHole) {
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
        }
        // The center text is drawn in a fixed dark gray at whatever text size the paint last had,
        // whereas MPAndroidChart uses its own center-text color and size settings.
        if (drawCenterText) {
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(centerText.toString(), cx + centerTextOffsetX, cy + centerTextOffsetY, paint);
            paint.setTextAlign(Paint.Align.LEFT);
        }
    }
}
