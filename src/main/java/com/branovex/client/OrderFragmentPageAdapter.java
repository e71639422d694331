/*
 * Supplies the three pages of an order's detail pager. Position 0 builds an
 * OrderSummaryInfoFragment, and positions 1 and 2 build OrderPageListFragment pages, each given
 * the order id and invoice number passed to the constructor.
 */
package com.branovex.client;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

public class OrderFragmentPageAdapter extends FragmentPagerAdapter {
    /**
     * getCount returns this, so positions run from 0 to 2 and getPageTitle can index tabTitles
     * directly.
     */
    final int PAGE_COUNT = 3;
    private String[] tabTitles = { "Info" ,"Packages", "Payments"};
    private String gv_order_id,gv_invoice_no,gv_pc;
    /** Constructor of the class */
    public OrderFragmentPageAdapter(FragmentManager fm){
        // Only logs here, so the order and invoice fields stay null and every page built by this
        // adapter gets null ids.
        super(fm);
        Log.d("FragAdapter","Created");
    }

    public OrderFragmentPageAdapter(FragmentManager fragmentManager, String order_id, String invoice_no) {
        super(fragmentManager);
        gv_order_id = order_id;
        gv_invoice_no = invoice_no;
    }

    /** This method will be invoked when a page is requested to created */
    @Override
    public Fragment getItem(int position) {
        // Create fragment object
        Log.d("ordr smry frgmnt adptr","order_id - "+gv_order_id+" , invoice - "+gv_invoice_no);
        // Positions 1 and 2 share one page class, and the position passed along is what sets them
        // apart.
        if(position == 0)
            return OrderSummaryInfoFragment.newInstance(position,gv_order_id, gv_invoice_no);
        else
            return OrderPageListFragment.newInstance(position,gv_order_id, gv_invoice_no, gv_pc);
    }

    /** Returns the number of pages */
    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }
}
