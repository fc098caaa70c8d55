/*
 * Shows a timed level-up popup from a serialized level info. newInstance stores the info under
 * "data", and getParameter reads it back. initData fills the icon, level text, notice and
 * privilege grid and wires the two buttons. The close button, the privilege button and the timer
 * finishing all hide the popup through fragmentChangeListener; the close path and onDestroyView
 * also cancel the timer. The privilege button then opens the user view at the member privilege
 * page, naming the first privilege.
 */
package com.lorretra.xysdk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretra.xysdk.XYSDK;
import com.lorretra.xysdk.bean.LevelUpBaseBean;
import com.lorretra.xysdk.adapter.PrivilegeAdapter2;
import com.lorretra.xysdk.tools.ImageLoaderManager;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.ui.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class LevelUpDialog extends TimedPopupFragment {

    private ImageView levelIcon;
    private TextView levelText;
    private TextView closeButton;
    private TextView privilegeButton;

    private MyGridView privilegeGrid;

    private TextView tipsText;

    private PrivilegeAdapter2 privilegeAdapter;

    private LevelUpBaseBean.Info levelInfo;

    /**
     * The dialog is only built here, not shown, so the caller decides when to display it.
     */
    public static LevelUpDialog newInstance(LevelUpBaseBean.Info info) {
        Bundle args = new Bundle();
        args.putSerializable("data", info);
        LevelUpDialog dialog = new LevelUpDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void getParameter(Bundle arg) {
        levelInfo = (LevelUpBaseBean.Info) arg.getSerializable("data");
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initData() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is cancelled first so onTimerFinish does not hide the popup a second
                // time.
                cancelTimer();
                if (fragmentChangeListener != null) {
                    fragmentChangeListener.onFragmentHide(LevelUpDialog.this);
                }
            }
        });

        ImageLoaderManager.getInstance(context).displayImage(levelIcon, levelInfo.getIconurl());
        levelText.setText(levelInfo.getLevel());
        tipsText.setText(levelInfo.getNotice());
        List<LevelUpBaseBean.Privilege> privileges = levelInfo.getPrivileges();
        if (privileges != null && !privileges.isEmpty()) {
            privilegeAdapter = new PrivilegeAdapter2(context);
            privilegeGrid.setAdapter(privilegeAdapter);
            // At most four columns: for example, two privileges give 2 columns, while five or more
            // give 4 and wrap into further rows.
            privilegeGrid.setNumColumns(privileges.size() > 3 ? 4 : privileges.size());
            privilegeAdapter.addAll(privileges);
        } else {
            // A null or empty list hides the grid, and privilegeAdapter stays null, which the
            // privilege button checks for.
            privilegeGrid.setVisibility(View.GONE);
        }

        privilegeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the close handler, so the timer is cancelled and the popup hidden before
                // the user view opens.
                closeButton.performClick();

                // The page names are listed in order from outer to inner page. The last entry is
                // the first privilege's name, or an empty string when there are none.
                ArrayList<String> pagePath = new ArrayList<>();
                pagePath.add("UserFragment");
                pagePath.add("MemberFragment");
                pagePath.add("MemberPrivilegeFragment");
                // the adapter is only created when the level has privileges
                List<LevelUpBaseBean.Privilege> privileges = privilegeAdapter != null ? privilegeAdapter.getLstData() : null;
                pagePath.add(privileges != null && !privileges.isEmpty() ? privileges.get(0).getName() : "");
                XYSDK.showUserView(getActivity(), pagePath);
            }
        });
    }

    @Override
    protected void initView(View view) {
        closeButton = view.findViewById(ResourceUtils.getWidgetId(context, "btn_close"));
        levelIcon = view.findViewById(ResourceUtils.getWidgetId(context, "iv_level"));
        levelText = view.findViewById(ResourceUtils.getWidgetId(context, "tv_level"));
        tipsText = view.findViewById(ResourceUtils.getWidgetId(context, "tv_tips"));
        privilegeGrid = view.findViewById(ResourceUtils.getWidgetId(context, "gv_privilege"));

        privilegeButton = view.findViewById(ResourceUtils.getWidgetId(context, "btn_show_privilege"));
    }

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_level_up");
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected String logTag() {
        return LevelUpDialog.class.getName();
    }

    @Override
    public void onDestroyView() {
        // Stops the countdown when the view goes away, so onTimerFinish does not run for a popup
        // that is no longer on screen.
        cancelTimer();
        super.onDestroyView();
    }

    @Override
    protected void onTimerFinish() {
        // When the countdown ends, the popup hides the same way as the close button, except there
        // is no timer left to cancel.
        if (fragmentChangeListener != null) {
            fragmentChangeListener.onFragmentHide(this);
        }
    }

    @Override
    protected void onTimerTick(long remainder) {

    }

    @Override
    public void updateData() {

    }
}
