/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), a chart renderer that no registry
 * here serves. Only the members the app calls; the chart keeps what it is given and draws its
 * slices plainly.
 */
package com.github.mikephil.charting.components;

/**
 * Where the legend goes and how its entries are spaced; the stand-in chart draws no legend.
 */
public class Legend {
    public enum LegendPosition {
        ABOVE_CHART_CENTER
    }

    public void setPosition(LegendPosition position) {
    }

    public void setXEntrySpace(float space) {
    }

    public void setYEntrySpace(float space) {
    }

    public void setYOffset(float offset) {
    }
}
