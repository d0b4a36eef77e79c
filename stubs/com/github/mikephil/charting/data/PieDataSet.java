/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), a chart renderer that no registry
 * here serves. Only the members the app calls; the chart keeps what it is given and draws its
 * slices plainly.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet {
    private final List<PieEntry> values;
    private final String label;
    private int[] colors = {0xFF33B5E5};

    public PieDataSet(List<PieEntry> values, String label) {
        this.values = values;
        this.label = label;
    }

    public List<PieEntry> getValues() {
        return values;
    }

    public void setColors(int... colors) {
        this.colors = colors;
    }

    public int getColor(int index) {
        return colors[index % colors.length];
    }

    // Slices are drawn touching and are never highlighted by this stand-in.
    public void setSliceSpace(float space) {
    }

    public void setSelectionShift(float shift) {
    }
}
