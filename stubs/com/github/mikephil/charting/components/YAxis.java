// Stand-in for MPAndroidChart 2.x (not served by a registry): only the members the app calls; it
// holds the data it is given and draws nothing.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis {

    public void setValueFormatter(YAxisValueFormatter formatter) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setSpaceTop(float percent) {
    }

    public void setAxisMinValue(float min) {
    }

    public void setEnabled(boolean enabled) {
    }
}
