/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), a chart renderer that no registry
 * here serves. Only the members the app calls; the chart keeps what it is given and draws its
 * slices plainly.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.PercentFormatter;

public class PieData {
    private final PieDataSet dataSet;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    // The stand-in chart draws each slice's label, not its value.
    public void setValueFormatter(PercentFormatter formatter) {
    }

    public void setValueTextSize(float size) {
    }

    public void setValueTextColor(int color) {
    }
}
