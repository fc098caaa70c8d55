/*
 * Base for fragments that hold a queue of follow-up page names, read from the "nextPage" argument
 * list, plus a position index and a change listener for the host. checkNextPage offers the head of
 * the queue to showNextPage and removes it only when that page is accepted. The default
 * showNextPage accepts nothing, so the queue stays intact unless a subclass overrides it.
 */
package com.lorretra.xysdk.fragment;

import android.os.Bundle;

import com.lorretra.xysdk.listener.FragmentChangeListener;

import java.util.ArrayList;

public abstract class PagedFragment extends LazyLoadFragment {

    protected FragmentChangeListener fragmentChangeListener;
    protected ArrayList<String> nextPages;
    protected int index = 0;

    private boolean hasNextPage;

    /**
     * After one page is accepted, hasNextPage becomes false, so later calls return at once until
     * updateNextPage supplies a fresh list.
     */
    protected void checkNextPage() {
        if (!hasNextPage || null == nextPages || nextPages.isEmpty()) {
            return;
        }
        String currentNextPage = nextPages.remove(0);
        if (showNextPage(currentNextPage, nextPages)) {
            hasNextPage = false;
        } else {
            // 还有，这页，接着等
            nextPages.add(0, currentNextPage);
        }
    }

    public FragmentChangeListener getFragmentChangeListener() {
        return fragmentChangeListener;
    }

    public int getIndex() {
        return index;
    }

    @Override
    protected void getParameter(Bundle bundle) {
        nextPages = bundle.getStringArrayList("nextPage");
        hasNextPage = (null != nextPages && !nextPages.isEmpty());
    }

    public void setFragmentChangeListener(FragmentChangeListener listener) {
        fragmentChangeListener = listener;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    protected boolean showNextPage(String page, ArrayList<String> nextPages) {
        return false;
    }

    public abstract void updateData();

    protected void updateNextPage(ArrayList<String> nextPages) {
        this.nextPages = nextPages;
        hasNextPage = (null != nextPages && !nextPages.isEmpty());
        checkNextPage();
    }
}
