/*
 * Feeds a pager a set of lazily loading fragments and their tab titles, copying both lists into
 * its own at construction.
 */
package com.lorretra.xysdk.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorretra.xysdk.fragment.LazyLoadFragment;

import java.util.LinkedList;
import java.util.List;

public class MainPagerAdapter extends FragmentPagerAdapter {

    private final List<String> titles = new LinkedList<>();
    private final List<LazyLoadFragment> fragments = new LinkedList<>();

    public MainPagerAdapter(FragmentManager fm, List<String> titles, List<LazyLoadFragment> fragments) {
        super(fm);
        // A null list leaves that side empty, which makes getCount return 0.
        if (titles != null) {
            this.titles.clear();
            this.titles.addAll(titles);
        }

        if (fragments != null) {
            this.fragments.clear();
            this.fragments.addAll(fragments);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count is the shorter list's size, so 3 titles and 2 fragments give 2 pages and the
        // third title is ignored.
        return Math.min(titles.size(), fragments.size());
    }

    @Override
    public LazyLoadFragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

}
