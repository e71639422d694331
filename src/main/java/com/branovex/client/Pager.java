package com.branovex.client;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import org.json.JSONObject;

/**
 * getCount returns tabCount, but only positions 0 and 1 give fragments. Any later position yields
 * null. Both tabs receive the same JSON object.
 */
public class Pager extends FragmentStatePagerAdapter {
    int tabCount;

    JSONObject gv_data = new JSONObject();
    //Constructor to the class
    public Pager(FragmentManager fm, int tabCount, JSONObject data) {
        super(fm);
        //Initializing tab count
        this.tabCount= tabCount;
        gv_data = data;
    }

    //Overriding method getItem
    @Override
    public Fragment getItem(int position) {
        //Returning the current tabs
        switch (position) {
            case 0:
                PieChartActivity tab1 = PieChartActivity.newInstance(gv_data);
                return tab1;
            case 1:
                Bar_Chart tab2 = Bar_Chart.newInstance(gv_data);
                return tab2;
                default:
                    return null;
        }
    }

    //Overriden method getCount to get the number of tabs
    @Override
    public int getCount() {
        return tabCount;
    }
}
