/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), a chart renderer that no registry
 * here serves. Only the members the app calls; the chart keeps what it is given and draws its
 * slices plainly.
 */
package com.github.mikephil.charting.formatter;

public class PercentFormatter {
}
