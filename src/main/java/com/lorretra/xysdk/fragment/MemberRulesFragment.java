/*
 * Fills a ListView with the member level entries from UserDataCache under a title taken from a
 * string resource. A back button asks the shared fragment-change listener to hide this page. All
 * setup happens in initData, which relies on the views found in initView; loadData and updateData
 * are empty, so the list is filled only when initData runs.
 */
package com.lorretra.xysdk.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretra.xysdk.api.UserDataCache;
import com.lorretra.xysdk.adapter.LevelAdapter;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.util.TextFormatter;

/**
 * Shows the member level rules from UserDataCache in a list. This page makes no network request.
 */
public class MemberRulesFragment extends PagedFragment {

    private LevelAdapter adapter;

    private TextView titleView;
    private TextView backButton;
    private ListView rulesList;

    public static MemberRulesFragment newInstance() {
        Bundle bundle = new Bundle();
        MemberRulesFragment rulesFragment = new MemberRulesFragment();
        // The bundle stays empty because getParameter reads nothing from it.
        rulesFragment.setArguments(bundle);
        return rulesFragment;
    }

    @Override
    protected void getParameter(Bundle bundle) {
    }

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_member_rules");
    }

    @Override
    protected void initView(View contentView) {

        backButton = contentView.findViewById(ResourceUtils.getWidgetId(context, "btn_back"));
        titleView = contentView.findViewById(ResourceUtils.getWidgetId(context, "tv_title"));
        // The widget ids are looked up by name; a name missing from the layout would leave a field
        // null, and initData would then fail.
        rulesList = contentView.findViewById(ResourceUtils.getWidgetId(context, "lv_growth_info"));
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the back button does nothing.
                if (fragmentChangeListener != null) {
                    fragmentChangeListener.onFragmentHide(MemberRulesFragment.this);
                }
            }
        });

        // The title text is looked up by resource name through TextFormatter.
        titleView.setText(TextFormatter.getString(getContext(), "xy_title_member_rules"));

        adapter = new LevelAdapter(context);
        // Each run of initData builds a new adapter filled with the cached level list at that
        // moment.
        adapter.addAll(UserDataCache.getLevelList());
        rulesList.setAdapter(adapter);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void updateData() {

    }

    @Override
    protected String logTag() {
        return MemberRulesFragment.class.getName();
    }
}
