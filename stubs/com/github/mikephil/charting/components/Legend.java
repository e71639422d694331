// Stand-in for MPAndroidChart 2.x (not served by a registry): only the members the app calls; it
// holds the data it is given and draws nothing.
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendPosition { RIGHT_OF_CHART_INSIDE, LEFT_OF_CHART }

    public void setPosition(LegendPosition position) {
    }

    public void setYOffset(float offset) {
    }

    public void setXEntrySpace(float space) {
    }

    public void setYEntrySpace(float space) {
    }

    public void setTextSize(float size) {
    }
}
