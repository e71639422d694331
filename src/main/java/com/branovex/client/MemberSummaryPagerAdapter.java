/*
 * Supplies the pages of a member summary pager. Page 0 is a member_summary_info and every later
 * page is a member_summary_list, each built with its position, its tab title and the shared type,
 * code and name.
 */
package com.branovex.client;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MemberSummaryPagerAdapter extends FragmentStatePagerAdapter  {
    /**
     * The caller supplies the page count, not the title list; it must not exceed tabTitles' size,
     * because getItem and getPageTitle index into that list.
     */
    int PAGE_COUNT = 0;
    private List<String> tabTitles = new ArrayList<>();
    private String type = "";
    private String code = "";
    private String name = "";

    public MemberSummaryPagerAdapter(FragmentManager fm, int PAGE_COUNT, List<String> tabName, String type, String code, String name) {
        super(fm);
        this.PAGE_COUNT = PAGE_COUNT;
        this.tabTitles = tabName;
        this.type = type;
        this.code = code;
        this.name = name;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        if (position == 0) {
            //member_summary
           fragment = member_summary_info.newInstance(position, tabTitles.get(position), type, code, name);
        } else {
          fragment = member_summary_list.newInstance(position, tabTitles.get(position), type, code, name);
        }

        return fragment;
    }
    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles.get(position);
    }

}
