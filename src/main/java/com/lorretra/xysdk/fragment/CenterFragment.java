/*
 * Hosts the user centre's tabbed pager and builds its tab bar. Child pages, titles, default icons,
 * highlighted icons and tag icons are kept in parallel lists, each filled lazily once. When
 * SdkState.rechargeFeatureEnabled is set at first use, every list gains a recharge entry at index
 * 2, so one position means the same tab in all of them. initData gives the pages and titles to
 * MainPagerAdapter and then builds a CommonNavigator whose title views animate icon scale and text
 * alpha during swipes. Other code reaches the children through updateData, showNextPage and
 * onRefreshTag.
 */
package com.lorretra.xysdk.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.api.UserDataCache;
import com.lorretra.xysdk.custom.indicator.MagicIndicator;
import com.lorretra.xysdk.custom.indicator.ViewPagerHelper;
import com.lorretra.xysdk.custom.indicator.buildins.commonnavigator.CommonNavigator;
import com.lorretra.xysdk.custom.indicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.lorretra.xysdk.custom.indicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.lorretra.xysdk.custom.indicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.lorretra.xysdk.custom.indicator.buildins.commonnavigator.titles.ContentPagerTitleView;
import com.lorretra.xysdk.custom.indicator.buildins.commonnavigator.titles.ContentPagerTitleView.OnPagerTitleChangeListener;
import com.lorretra.xysdk.listener.RefreshTagListener;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.adapter.MainPagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CenterFragment extends PagedFragment implements RefreshTagListener {
    /**
     * Marks a tab with no corner tag. It is compared with equals because the lists hold boxed
     * Integer values.
     */
    private static final Integer NO_TAG = -1;
    private CommonNavigator navigator;
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    /**
     * These lists are null until their getter first runs and are never rebuilt afterward, so a
     * later change to rechargeFeatureEnabled does not change the tabs.
     */
    private List<LazyLoadFragment> fragments;
    private List<String> headers;
    private List<Integer> defIconResIds;
    private List<Integer> highLightIconResIds;
    private List<Integer> tagIconResIds;
    /**
     * The requested page path is stored under the "nextPage" argument key for the base class to
     * read.
     */
    public static CenterFragment newInstance(ArrayList<String> nextPage){
        Bundle args = new Bundle();

        args.putStringArrayList("nextPage",nextPage);

        CenterFragment fragment = new CenterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void getParameter(Bundle bundle) {
        super.getParameter(bundle);
    }

    @Override
    public void updateData() {
        // The pages only exist after getLstFragment has run from initData, so an earlier call does
        // nothing.
        if (fragments == null){
            return;
        }
        for (LazyLoadFragment lazyLoadFragment : fragments) {
            // Only children that are PagedFragment instances receive the refresh.
            if (lazyLoadFragment instanceof PagedFragment){
                ((PagedFragment) lazyLoadFragment).updateData();
            }
        }
    }

    @Override
    protected void initData() {
        magicIndicator.setBackground(getResources().getDrawable(ResourceUtils.getDrawableId(context,"xy_common_title_bg_shape")));
        MainPagerAdapter adapter = new MainPagerAdapter(getActivity().getSupportFragmentManager(),getLstHeader(),getLstFragment());
        viewPager.setAdapter(adapter);
        // A limit of count - 1 keeps every page alive. For example, with recharge enabled there
        // are 5 pages, so the limit is 4 and no tab is destroyed when the user swipes away from
        // it.
        viewPager.setOffscreenPageLimit(adapter.getCount() -1);

        initMagicIndicator();
    }

    private void initMagicIndicator(){
        navigator = new CommonNavigator(context);
        // Adjust mode is switched on for the navigator before its adapter is set.
        navigator.setAdjustMode(true);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The tab count comes from the header list, which must stay the same length as the
                // page and icon lists.
                return headers.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                ContentPagerTitleView titleView = new ContentPagerTitleView(context);
                View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayId(context,"xy_simple_pager_title_layout"),null);
                final ImageView iconView = (ImageView) view.findViewById(ResourceUtils.getWidgetId(context,"iv_icon"));
                final ImageView tagView = (ImageView) view.findViewById(ResourceUtils.getWidgetId(context,"iv_tag"));
                final View redPointView = view.findViewById(ResourceUtils.getWidgetId(context,"icon_red_point"));
                final TextView titleTextView = (TextView) view.findViewById(ResourceUtils.getWidgetId(context,"tv_title"));
                titleTextView.setText(getLstHeader().get(position));
                // The tag icon is hidden (INVISIBLE, not GONE, so the layout space is kept) when
                // the entry is NO_TAG; otherwise the stored drawable id is shown.
                Integer resId = getTagIconResId().get(position);
                if (NO_TAG.equals(resId)){
                    tagView.setVisibility(View.INVISIBLE);
                }else {
                    tagView.setImageResource(resId);
                    tagView.setVisibility(View.VISIBLE);
                }

                titleView.setContentView(view);

                titleView.setOnPagerTitleChangeListener(new OnPagerTitleChangeListener() {
                    @Override
                    public void onSelected(int index, int totalCount) {
                        titleTextView.setTextColor(Color.WHITE);
                        // The icon is chosen with the callback's index, which relies on the
                        // navigator indexes matching the list order.
                        iconView.setImageResource(getHighLightIconResId().get(index));
                        // The red point is hidden the first time its tab is selected and is never
                        // shown again here.
                        if (redPointView.getVisibility() == View.VISIBLE){
                            redPointView.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        titleTextView.setTextColor(0x7FFFFFFF);
                        iconView.setImageResource(getDefIconResId().get(index));
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                        // The scale moves from 1.3 at leavePercent 0 to about 1.0 at leavePercent
                        // 1. For example, at 0.5 it is 1.3 - 0.15 = 1.15.
                        iconView.setScaleX(1.3f + -0.29999995f * leavePercent);
                        iconView.setScaleY(1.3f + -0.29999995f * leavePercent);
                        tagView.setScaleX(1.3f + -0.29999995f * leavePercent);
                        tagView.setScaleY(1.3f + -0.29999995f * leavePercent);

                        // Text alpha falls from 255 toward 128 as the tab is left. At 0.5 it is
                        // (int) 191.5 = 191.
                        titleTextView.setTextColor(Color.argb((int) (255+-127f*leavePercent),255,255,255));
                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
                        // This mirrors onLeave: the scale grows from 1.0 to about 1.3 as the tab
                        // is entered.
                        iconView.setScaleX(1f + 0.29999995f * enterPercent);
                        iconView.setScaleY(1f + 0.29999995f * enterPercent);
                        tagView.setScaleX(1f + 0.29999995f * enterPercent);
                        tagView.setScaleY(1f + 0.29999995f * enterPercent);

                        // Alpha rises from 127 to 254. This matches the 0x7F alpha that
                        // onDeselected uses for idle titles.
                        titleTextView.setTextColor(Color.argb((int) (127+127f*enterPercent),255,255,255));
                    }
                }
                );

                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a title moves the pager, and the binding to the indicator then
                        // runs the select and deselect callbacks.
                        viewPager.setCurrentItem(position);
                    }
                });

                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // No indicator object is supplied, so the bar shows only the animated title views.
                return null;
            }
        });
        magicIndicator.setNavigator(navigator);
        // Binding must follow setNavigator so that pager scroll events drive the title callbacks
        // built above.
        ViewPagerHelper.bind(magicIndicator,viewPager);
    }

    @Override
    protected void initView(View view) {
        magicIndicator = (MagicIndicator)view.findViewById(ResourceUtils.getWidgetId(context,"magic_indicator"));
        viewPager = (ViewPager)view.findViewById(ResourceUtils.getWidgetId(context,"view_pager"));
    }

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context,"xy_fragment_sdk_center");
    }

    @Override
    protected String logTag() {
        return CenterFragment.class.getName();
    }

    @Override
    protected void loadData() {
        // checkNextPage comes from the base class. showNextPage below is the override that
        // forwards a requested page to a child.
        checkNextPage();
    }

    @Override
    protected boolean showNextPage(String strNextPageName, ArrayList<String> nextPage) {
        // Returns false when no child's simple class name equals the requested name. On a match,
        // the remaining path is passed to that child through updateNextPage.
        PagedFragment fragment = getPage(strNextPageName);
        if (fragment == null){
            return false;
        }
        fragment.updateNextPage(nextPage);
        return true;
    }

    private PagedFragment getPage(String pageName){
        for (LazyLoadFragment lazyLoadFragment: fragments) {
            // Matching uses getSimpleName, so the page name must be the bare class name, such as
            // "UserFragment".
            if (lazyLoadFragment instanceof PagedFragment && lazyLoadFragment.getClass().getSimpleName().equals(pageName)){
                return (PagedFragment) lazyLoadFragment;
            }
        }
        return null;
    }

    private List<LazyLoadFragment> getLstFragment() {
        if (fragments != null){
            return fragments;
        }

        // The order of pages here must match getLstHeader and the icon getters.
        fragments = new ArrayList<>();
        PagedFragment fragment = UserFragment.newInstance();
        fragment.setFragmentChangeListener(fragmentChangeListener);
        fragments.add(fragment);
        fragment = WelfareFragment2.newInstance();
        fragment.setFragmentChangeListener(fragmentChangeListener);
        fragments.add(fragment);
        // The recharge page also receives this fragment, which implements RefreshTagListener, as
        // its listener.
        if(SdkState.rechargeFeatureEnabled){
            RechargeFragment2 rechargeFragment = RechargeFragment2.newInstance(false);
            rechargeFragment.setFragmentChangeListener(fragmentChangeListener);
            rechargeFragment.setListener(this);
            fragments.add(rechargeFragment);
        }
        // These last two pages are added without a fragment-change listener.
        fragments.add(MessageFragment.newInstance());
        fragments.add(DownloadFragment.newInstance());
        return fragments;
    }

    private List<String> getLstHeader() {
        if (headers != null){
            return headers;
        }
        // Arrays.asList returns a fixed-size list, which is enough because headers are only read.
        headers = Arrays.asList(SdkState.rechargeFeatureEnabled ? new String[]{"我的","福利","充值","消息","下载"}:new String[]{"我的","福利","消息","下载"});
        return headers;
    }

    private List<Integer> getDefIconResId(){
        if (defIconResIds != null){
            return defIconResIds;
        }
        defIconResIds = new ArrayList<>();
        defIconResIds.add(ResourceUtils.getDrawableId(context,"xy_user_my"));
        defIconResIds.add(ResourceUtils.getDrawableId(context,"xy_user_pres"));
        if (SdkState.rechargeFeatureEnabled){
            defIconResIds.add(ResourceUtils.getDrawableId(context,"xy_user_wallet"));
        }
        defIconResIds.add(ResourceUtils.getDrawableId(context,"xy_user_message"));
        defIconResIds.add(ResourceUtils.getDrawableId(context,"xy_user_download"));
        return defIconResIds;
    }

    private List<Integer> getHighLightIconResId(){
        if (highLightIconResIds != null){
            return highLightIconResIds;
        }
        highLightIconResIds = new ArrayList<>();
        highLightIconResIds.add(ResourceUtils.getDrawableId(context,"xy_user_my_light"));
        highLightIconResIds.add(ResourceUtils.getDrawableId(context,"xy_user_pres_light"));
        if (SdkState.rechargeFeatureEnabled){
            highLightIconResIds.add(ResourceUtils.getDrawableId(context,"xy_user_wallet_light"));
        }
        highLightIconResIds.add(ResourceUtils.getDrawableId(context,"xy_user_message_light"));
        highLightIconResIds.add(ResourceUtils.getDrawableId(context,"xy_user_download_light"));
        return highLightIconResIds;
    }

    /**
     * Only the recharge slot carries a tag. With recharge disabled, all four entries are NO_TAG.
     */
    private List<Integer> getTagIconResId(){
        if (tagIconResIds != null){
            return tagIconResIds;
        }
        tagIconResIds = new ArrayList<>();
        tagIconResIds.add(NO_TAG);
        tagIconResIds.add(NO_TAG);
        if (SdkState.rechargeFeatureEnabled){
            tagIconResIds.add(ResourceUtils.getDrawableId(context,"xy_tag_discounts"));
        }
        tagIconResIds.add(NO_TAG);
        tagIconResIds.add(NO_TAG);
        return tagIconResIds;
    }

    @Override
    public void onRefreshTag(){
        // The tag is swapped only while UserDataCache reports the festival rebate as still valid.
        if (!UserDataCache.isFestivalRebateInvalid()){
            Integer discount = ResourceUtils.getDrawableId(context,"xy_tag_discounts");
            int index = getTagIconResId().indexOf(discount);
            // The discount tag only ever sits at index 2. With recharge disabled, indexOf returns
            // -1 and nothing changes.
            if (index > 0){
                getTagIconResId().set(index,ResourceUtils.getDrawableId(context,"xy_tag_surprised"));
                if (navigator!=null && navigator.getAdapter() != null){
                    // Setting the list entry alone does not redraw anything; notifyDataSetChanged
                    // makes the navigator call getTitleView again, which reads the new tag.
                    navigator.getAdapter().notifyDataSetChanged();
                }
            }
        }
    }
}
