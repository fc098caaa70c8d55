/*
 * Shows one pager page per privilege entry and keeps the chosen index in the position field, so
 * the header and the pager stay on the same entry. The index comes from newInstance's argument
 * bundle or from setPosition. It then moves with page swipes and with the adapter's step
 * callbacks, onLast and onNext, and is applied to the pager again each time the fragment is shown.
 * The back button asks the shared fragment-change listener to hide this fragment.
 */
package com.lorretra.xysdk.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorretra.xysdk.api.UserDataCache;
import com.lorretra.xysdk.listener.OnItemsListener;
import com.lorretra.xysdk.adapter.PrivilegeAdapter;
import com.lorretra.xysdk.tools.ResourceUtils;

/**
 * Pages through the privileges in UserDataCache. The title follows whichever page is current.
 */
public class MemberPrivilegeFragment extends PagedFragment implements OnItemsListener {

    private PrivilegeAdapter adapter;

    /**
     * Index of the current entry. It is written by getParameter, setPosition, page selection,
     * onLast and onNext, and read by initData and onHiddenChanged. onLast and onNext keep it
     * within 0..size-1; a value passed in from outside is checked only by updateTitle's bound.
     */
    private int position;
    private TextView backButton;
    private TextView titleView;
    private ViewPager viewPager;

    public static MemberPrivilegeFragment newInstance(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        MemberPrivilegeFragment privilegeFragment = new MemberPrivilegeFragment();
        privilegeFragment.setArguments(bundle);
        return privilegeFragment;
    }
    @Override
    protected void getParameter(Bundle bundle) {
        // Bundle.getInt returns 0 for a missing key, so arguments without "position" open the
        // first entry.
        position = bundle.getInt("position");
    }

    @Override
    protected int layoutId() {
        // The layout and widget ids are resolved from name strings through ResourceUtils at run
        // time rather than from generated constants.
        return ResourceUtils.getLayId(context, "xy_fragment_member_privilege");
    }

    @Override
    protected void initView(View contentView) {
        // initData dereferences these views, so it depends on initView having run first.
        backButton = contentView.findViewById(ResourceUtils.getWidgetId(context, "btn_back"));
        titleView = contentView.findViewById(ResourceUtils.getWidgetId(context, "tv_title"));
        viewPager = contentView.findViewById(ResourceUtils.getWidgetId(context, "vp_privilege"));
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragmentChangeListener != null) {
                    fragmentChangeListener.onFragmentHide(MemberPrivilegeFragment.this);
                }
            }
        });

        adapter = new PrivilegeAdapter();
        // The adapter is filled from the cache only here; loadData and updateData do nothing, so
        // no other code path refills it.
        adapter.addAll(UserDataCache.getPrivilegesList(), true);
        // The adapter's item callbacks come back to this fragment's onLast and onNext.
        adapter.setOnItemsListener(this);

        viewPager.setAdapter(adapter);
        // The page is set before the change listener is added, so this first jump fires no
        // onPageSelected; that is why updateTitle is called directly at the end.
        viewPager.setCurrentItem(position);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Storing the swiped-to index lets onLast and onNext step from the page actually
                // on screen, and lets onHiddenChanged restore it.
                MemberPrivilegeFragment.this.position = position;
                updateTitle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        updateTitle(position);
    }

    private void updateTitle(int position) {
        // An index at or past the end, such as 3 with three entries, leaves the title as it was
        // instead of failing in get.
        if (adapter.getLstData().size() <= position) {
            return;
        }

        String strTitle = adapter.getLstData().get(position).getName();
        // A null or empty name keeps the previous title.
        if (!TextUtils.isEmpty(strTitle)) {
            titleView.setText(strTitle);
        }
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void updateData() {

    }

    @Override
    protected String logTag() {
        return MemberPrivilegeFragment.class.getName();
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onLast() {
        // The first entry has no predecessor. From 2, position becomes 1, and setCurrentItem(1)
        // fires onPageSelected, which stores 1 again and updates the title.
        if (position == 0) {
            return;
        }

        position--;
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onNext() {
        // Stops at the last page.
        if (position >= adapter.getLstData().size() - 1) {
            return;
        }

        // With five entries, 3 becomes 4, and the next call stops because 4 >= 4. An empty list
        // gives a bound of -1, so any position returns early.
        position++;
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Coming back into view puts the pager on the stored index, which setPosition may have
            // changed while the fragment was hidden.
            viewPager.setCurrentItem(position);
        }
    }
}
