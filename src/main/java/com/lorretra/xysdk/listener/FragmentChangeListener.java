/*
 * Lets the host show or hide a PagedFragment; the fragment to act on is passed in.
 */
package com.lorretra.xysdk.listener;

import com.lorretra.xysdk.fragment.PagedFragment;

/**
 * 页面切换：由承载页面的 Activity 实现，负责显示或隐藏 PagedFragment。
 */
public interface FragmentChangeListener {

    void onFragmentShow(PagedFragment fragment);

    void onFragmentHide(PagedFragment fragment);

}
