/*
 * Shows the signed-in user's membership page: name, level icon, growth value, progress toward the
 * next level, the experience still needed, and a privileges list. All of it is read from
 * UserDataCache fields. loadData asks ServerApi for level info, account info and the level list,
 * but only for the parts the cache reports as stale. Each success posts updateData onto the UI
 * thread through SdkState.activity, so the page is simply redrawn from the cache. Taps on the
 * rules area, a privilege row or the credits button push a child page one index deeper through
 * fragmentChangeListener. Each child page is created on first use and then reused.
 */
package com.lorretra.xysdk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorretra.xysdk.bean.AccountResultBean;
import com.lorretra.xysdk.bean.LevelListResultBean;
import com.lorretra.xysdk.bean.LevelResultBean;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.api.ServerApi;
import com.lorretra.xysdk.api.UserDataCache;
import com.lorretra.xysdk.adapter.PrivilegesInfoAdapter;
import com.lorretra.xysdk.tools.ImageLoaderManager;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.util.TextFormatter;
import com.lorretra.xysdk.view.common.ExperienceBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员页
 */
public class MemberFragment extends PagedFragment {

    private TextView backButton;
    private TextView titleText;

    // 会员等级容器
    private LinearLayout container;
    // 会员规则
    private TextView rulesText;
    // 用户名
    private TextView userNameText;
    // 会员等级图标
    private ImageView levelIcon;
    // 成长值
    private TextView growthValue;
    // 进度条
    private ProgressBar progressBar;
    // 剩余经验
    private TextView remainingExperience;
    // 特权列表
    private ListView privilegesList;
    // 适配器
    private PrivilegesInfoAdapter privilegesAdapter;
    // 积分兑换
    private TextView creditsExchangeButton;

    // 会员等级规则页
    private MemberRulesFragment levelRulesFragment;
    // 特权详情页
    private MemberPrivilegeFragment privilegeDetailFragment;
    // 积分兑换页
    private MemberExchangeFragment creditsFragment;

    /**
     * The list is stored in the arguments under the "nextPage" key. This class never reads that
     * key itself; it only calls checkNextPage and implements showNextPage.
     */
    public static MemberFragment newInstance(ArrayList<String> nextPages) {
        Bundle args = new Bundle();
        MemberFragment fragment = new MemberFragment();
        args.putStringArrayList("nextPage", nextPages);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void getParameter(Bundle savedInstanceState) {
        super.getParameter(savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        // Ids are resolved by name through ResourceUtils rather than R constants, so every name
        // here must match an id inside the xy_fragment_member layout.
        backButton = view.findViewById(ResourceUtils.getWidgetId(context, "btn_back"));
        titleText = view.findViewById(ResourceUtils.getWidgetId(context, "tv_title"));
        container = view.findViewById(ResourceUtils.getWidgetId(context, "container"));
        rulesText = view.findViewById(ResourceUtils.getWidgetId(context, "container_text"));
        userNameText = view.findViewById(ResourceUtils.getWidgetId(context, "tv_user_name"));
        levelIcon = view.findViewById(ResourceUtils.getWidgetId(context, "iv_user_level"));
        growthValue = view.findViewById(ResourceUtils.getWidgetId(context, "tv_growth_value"));
        // Declared as a ProgressBar, but updateData casts it to ExperienceBar, so the "pb" view in
        // the layout must be an ExperienceBar or updateData throws ClassCastException.
        progressBar = view.findViewById(ResourceUtils.getWidgetId(context, "pb"));
        remainingExperience = view.findViewById(ResourceUtils.getWidgetId(context, "tv_remaining_experience"));
        privilegesList = view.findViewById(ResourceUtils.getWidgetId(context, "lv_privileges"));
        creditsExchangeButton = view.findViewById(ResourceUtils.getWidgetId(context, "btn_credits_exchange"));
    }

    @Override
    protected void initData() {
        // 返回按钮
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; without one the back button does nothing.
                if (fragmentChangeListener != null) {
                    fragmentChangeListener.onFragmentHide(MemberFragment.this);
                }
            }
        });
        // 标题
        titleText.setText(TextFormatter.getString(getContext(), "xy_title_member"));

        container.setVisibility(View.VISIBLE);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until the cached level list is valid. loadData requests that
                // list whenever the cache reports it as needing an update.
                if (UserDataCache.isLevelListInvalid())
                    return;

                if (fragmentChangeListener != null) {
                    // The rules page is built once and placed at getIndex() + 1. Later taps show
                    // the same instance without refreshing it.
                    if (levelRulesFragment == null) {
                        levelRulesFragment = MemberRulesFragment.newInstance();
                        levelRulesFragment.setIndex(getIndex() + 1);
                        levelRulesFragment.setFragmentChangeListener(fragmentChangeListener);
                    }
                    fragmentChangeListener.onFragmentShow(levelRulesFragment);
                }
            }
        });
        rulesText.setText(TextFormatter.getString(getContext(), "xy_member_rules"));
        // The maximum of 100 makes progress a percentage, which matches the experience * 100 /
        // nextLevelExperience formula in updateData.
        progressBar.setMax(100);
        privilegesAdapter = new PrivilegesInfoAdapter(context);
        privilegesList.setAdapter(privilegesAdapter);
        privilegesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (UserDataCache.isPrivilegesListInvalid())
                    return;

                if (fragmentChangeListener != null) {
                    // Row 0 never opens a privilege, and every other row is shifted down by one.
                    // For example, a tap on row 3 opens privilege index 2 of
                    // UserDataCache.getPrivilegesList().
                    if (position > 0) {
                        onClickMemberPrivilege(position - 1);
                    }
                }
            }
        });
        // The flag is read only once, in initData. A later change to
        // SdkState.creditsExchangeEnabled does not show or hide the button until the view is
        // initialised again.
        creditsExchangeButton.setVisibility(SdkState.creditsExchangeEnabled ? View.VISIBLE : View.GONE);
        creditsExchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragmentChangeListener != null) {
                    // Unlike the rules page, a reused credits page is refreshed with updateData
                    // before it is shown again.
                    if (creditsFragment == null) {
                        creditsFragment = MemberExchangeFragment.newInstance();
                        creditsFragment.setIndex(getIndex() + 1);
                        creditsFragment.setFragmentChangeListener(fragmentChangeListener);
                    } else {
                        creditsFragment.updateData();
                    }
                    fragmentChangeListener.onFragmentShow(creditsFragment);
                }
            }
        });

        // Fills the page from whatever the cache already holds, so something is visible before any
        // network reply arrives.
        updateData();
    }

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_member");
    }

    @Override
    protected boolean showNextPage(String page, ArrayList<String> args) {
        // Pages are matched by simple class name, and only the privilege detail page is handled
        // here. Any other name returns false.
        if (page.equals(MemberPrivilegeFragment.class.getSimpleName())) {
            // Returning false while the privileges list is not cached leaves the request
            // unhandled. It is not treated as shown.
            if (UserDataCache.isPrivilegesListInvalid())
                return false;

            // The index defaults to 0 when no name is given or no name matches, and the first
            // matching name wins. For example, "B" against names [A, B, B] gives index 1.
            int index = 0;
            if (args != null && !args.isEmpty()) {
                String privilegeName = args.get(0);
                List<LevelListResultBean.PrivilegesInfo> list = UserDataCache.getPrivilegesList();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getName().equals(privilegeName)) {
                        index = i;
                        break;
                    }
                }
            }
            onClickMemberPrivilege(index);
            return true;
        }
        return false;
    }

    @Override
    protected void loadData() {
        // Skips loading until the views exist, because every callback ends in updateData, which
        // writes to those views.
        if (!viewInitialized)
            return;

        // The three requests are independent and each is sent only when the cache reports it
        // stale. The callbacks ignore their result objects and just redraw, so the page shows only
        // what ends up in UserDataCache.
        if (UserDataCache.needUpdateLevelInfo()) {
            ServerApi.getLevelInfo(new ResultCallback<LevelResultBean>() {
                @Override
                public void onSuccess(LevelResultBean result) {
                    SdkState.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateData();
                        }
                    });
                }

                // A failure leaves the page showing the cached values.
                @Override
                public void onFailure(final int code, final String msg) {
                }
            });
        }

        if (UserDataCache.needUpdateAccount()) {
            ServerApi.getAccountInfo(new ResultCallback<AccountResultBean>() {
                @Override
                public void onSuccess(final AccountResultBean result) {
                    SdkState.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateData();
                        }
                    });
                }

                @Override
                public void onFailure(final int code, final String msg) {
                    SdkState.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            });
        }

        // One getLevelList call covers both the level list and the privileges list, so it is sent
        // if either one is stale.
        if (UserDataCache.needUpdateLevelList() || UserDataCache.needUpdatePrivilegesList()) {
            ServerApi.getLevelList(new ResultCallback<LevelListResultBean>() {
                @Override
                public void onSuccess(final LevelListResultBean result) {
                    SdkState.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateData();
                        }
                    });
                }

                @Override
                public void onFailure(final int code, final String msg) {
                    SdkState.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            });
        }

        // Clears the first-load flag once loading has started.
        firstLoad = false;
    }

    @Override
    protected String logTag() {
        return MemberFragment.class.getName();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void updateData() {
        // Called from initData, from every successful loadData callback, and from pages that
        // refresh this one directly. It must run on the UI thread.
        userNameText.setText(SdkState.username);
        // 等级
        setLevelBg(UserDataCache.level);
        // 成长值
        growthValue.setText(String.valueOf(UserDataCache.experience));
        // 进度条
        if (UserDataCache.nextLevelExperience == 0) {
            // A nextLevelExperience of 0 marks the highest level. The bar is drawn full, and the
            // division in the else branch is avoided.
            progressBar.setProgress(100);
        } else {
            // Integer percentage: experience 250 with nextLevelExperience 1000 gives 25. Values
            // above 100 are clamped by ProgressBar to its max.
            progressBar.setProgress(UserDataCache.experience * 100 / UserDataCache.nextLevelExperience);
        }
        // 进度条上的经验值文字（最高等级时为满格）
        ((ExperienceBar) progressBar).setExperienceText(UserDataCache.experience,
                Math.max(UserDataCache.nextLevelExperience, UserDataCache.experience));
        // 剩余经验
        if (UserDataCache.nextLevelExperience == 0) {
            // At the highest level, a fixed message replaces the remaining-experience sentence.
            remainingExperience.setText(TextFormatter.getString(context, "xy_reached_highest_level"));
        } else {
            // An empty level counts as 0, so the text offers V1. A non-numeric level makes
            // Integer.parseInt throw NumberFormatException.
            int currentLevel = 0;
            if (!TextUtils.isEmpty(UserDataCache.level)) {
                currentLevel = Integer.parseInt(UserDataCache.level);
            }
            // For example, level "3", nextLevelExperience 1000 and experience 250 give 750, and
            // the text reads 还差750值可提升为 V4.
            int remainingExp = UserDataCache.nextLevelExperience - UserDataCache.experience;
            remainingExperience.setText("还差" + remainingExp + "值可提升为 V" + (currentLevel + 1));
        }
        // 特权列表
        if (privilegesAdapter != null && !UserDataCache.isPrivilegesListInvalid())
            privilegesAdapter.addAll(UserDataCache.getPrivilegesList());

        // Runs after every redraw, so a pending page request can be retried once freshly loaded
        // data makes it possible.
        checkNextPage();
    }

    /**
     * Takes a 0-based index into UserDataCache.getPrivilegesList(). A reused detail page only has
     * its position updated before it is shown again.
     */
    private void onClickMemberPrivilege(int position) {
        if (privilegeDetailFragment == null) {
            privilegeDetailFragment = MemberPrivilegeFragment.newInstance(position);
            privilegeDetailFragment.setIndex(getIndex() + 1);
            privilegeDetailFragment.setFragmentChangeListener(fragmentChangeListener);
        } else {
            privilegeDetailFragment.setPosition(position);
        }
        fragmentChangeListener.onFragmentShow(privilegeDetailFragment);
    }

    // 显示等级图标
    private void setLevelBg(String level) {
        // Hides the icon when there is no level or no valid level list. If no entry matches the
        // level, the icon keeps its previous visibility and image.
        if (TextUtils.isEmpty(level) || UserDataCache.isLevelListInvalid()) {
            levelIcon.setVisibility(View.GONE);
            return;
        }

        for (LevelListResultBean.LevelInfo info : UserDataCache.getLevelList()) {
            if (level.equals(info.getLevel())) {
                levelIcon.setVisibility(View.VISIBLE);
                // The icon comes from the matching level's iconurl2, and the loop stops at the
                // first match.
                ImageLoaderManager.getInstance(context).
                        displayImage(levelIcon, info.getIconurl2());
                break;
            }
        }
    }
}
