/*
 * Builds a game-centre panel that fills its window. The constructor inflates a layout into this
 * view, connects a ViewPager to a strip of five icon-plus-label tabs, and slides the left
 * container in from the left. Titles and icon resource IDs are parallel lists matched by index,
 * and the same title list feeds the pager adapter, so tabs and pages line up only while both lists
 * hold five entries. Tapping the right container, which is shown only in landscape, hides the
 * panel, removes it through FloatWindowManager and creates the small window for SdkState.activity.
 */
package com.lorretra.xysdk.custom;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.custom.indicator.MagicIndicator;
import com.lorretra.xysdk.custom.indicator.ViewPagerHelper;
import com.lorretra.xysdk.custom.indicator.buildins.commonnavigator.CommonNavigator;
import com.lorretra.xysdk.custom.indicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.lorretra.xysdk.custom.indicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.lorretra.xysdk.custom.indicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.lorretra.xysdk.custom.indicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.lorretra.xysdk.custom.indicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import com.lorretra.xysdk.custom.indicator.buildins.commonnavigator.titles.CommonPagerTitleView;
import com.lorretra.xysdk.custom.indicator.buildins.commonnavigator.titles.CommonPagerTitleView.OnPagerTitleChangeListener;
import com.lorretra.xysdk.util.DisplayUtils;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.view.FloatWindowManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FloatGameCenterView extends LinearLayout {
    /**
     * These are the tab labels in display order; position i pairs with the i-th icon added in
     * initIcons and with page i of the pager.
     */
    private final static String[] tabLabels = new String[]{"我的", "福利", "充值", "消息", "下载"};
    private FrameLayout containerLeft;
    private LinearLayout containerRight;
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    /**
     * Arrays.asList returns a fixed-size list backed by tabLabels, so calling add or remove on
     * titles would throw.
     */
    private List<String> titles = Arrays.asList(tabLabels);
    /**
     * initIcons fills this list before the navigator is built, and getTitleView reads it at the
     * same index as titles.
     */
    private List<Integer> iconIds = new ArrayList<>();
    /**
     * Field initialisers run before the constructor body, so this adapter already exists when init
     * hands it to the ViewPager.
     */
    private TextPagerAdapter pagerAdapter = new TextPagerAdapter(titles);


    public FloatGameCenterView(Context context) {
        this(context, null);
    }

    public FloatGameCenterView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here, so init runs once for each instance.
     */
    public FloatGameCenterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Log.e("xysdk", "constructor func");
        init();
    }

    private void animateClose() {
    }

    /**
     * 打开页面动画
     */
    private void animateShow() {
        // X moves from -1 to 0 times the view's own width while Y stays at 0, so the container
        // slides in from fully beyond its left edge.
        TranslateAnimation animation =
                new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f,
                                       Animation.RELATIVE_TO_SELF, 0F,
                                       Animation.RELATIVE_TO_SELF, 0F,
                                       Animation.RELATIVE_TO_SELF, 0f);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(500);
        containerLeft.startAnimation(animation);
        // init left containerLeft INVISIBLE; it becomes VISIBLE here, as the slide begins.
        containerLeft.setVisibility(VISIBLE);
    }

    /**
     * 关闭游戏大厅，显示小窗
     */
    private void closeCenterView() {
        // The steps run in order: hide the panel, remove it through FloatWindowManager, then
        // create the small window with the Activity held in SdkState.
        containerLeft.setVisibility(INVISIBLE);
        FloatWindowManager.removeCenterView();
        FloatWindowManager.createSmallWindow(SdkState.activity);
    }

    /**
     * 初始化View
     */
    private void init() {
        // This must run before initIconMagicIndicator, because each tab's getTitleView reads
        // iconIds by index.
        initIcons();
        // The mask colour is found by resource name through ResourceUtils and then resolved with
        // Resources.getColor.
        this.setBackgroundColor(getResources().getColor(ResourceUtils.getColorID(getContext(), "xy_bg_mask")));
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        assert wm != null;
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Passing this as the root attaches the layout to this LinearLayout and returns this, so
        // the findViewById calls below search the inflated children.
        View view = LayoutInflater.from(this.getContext()).inflate(ResourceUtils.getLayId(this.getContext(), "xy_main_layout"), this);
        containerLeft = view.findViewById(ResourceUtils.getWidgetId(this.getContext(), "container_left"));
        // The container starts hidden; animateShow, the last step of init, makes it visible as it
        // slides in.
        containerLeft.setVisibility(INVISIBLE);
        containerRight = view.findViewById(ResourceUtils.getWidgetId(this.getContext(), "container_right"));
        magicIndicator = view.findViewById(ResourceUtils.getWidgetId(this.getContext(), "magic_indicator"));
        viewPager = view.findViewById(ResourceUtils.getWidgetId(this.getContext(), "view_pager"));
        // The adapter is set before the indicator is built and bound to this same pager in the
        // next step.
        viewPager.setAdapter(pagerAdapter);
        initIconMagicIndicator();
        containerRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCenterView();
            }
        });
        // Orientation is checked once, at construction. In portrait the tap-to-close area is GONE,
        // so it takes no layout space.
        containerRight.setVisibility(DisplayUtils.isLandscape(getContext()) ? VISIBLE : GONE);
        animateShow();
    }

    /**
     * The five drawables are added in the same order as tabLabels, so icon i sits beside label i.
     * A title without a matching icon would make iconIds.get throw in getTitleView.
     */
    private void initIcons() {
        iconIds.add(ResourceUtils.getDrawableId(this.getContext(), "xy_user_my"));
        iconIds.add(ResourceUtils.getDrawableId(this.getContext(), "xy_user_pres"));
        iconIds.add(ResourceUtils.getDrawableId(this.getContext(), "xy_user_wallet"));
        iconIds.add(ResourceUtils.getDrawableId(this.getContext(), "xy_user_message"));
        iconIds.add(ResourceUtils.getDrawableId(this.getContext(), "xy_user_download"));
    }

    /**
     * Text-only tab variant; init calls initIconMagicIndicator instead.
     */
    private void initMagicIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);
                // Each tab shows only its text: unselected tabs use #88ffffff and the selected tab
                // uses plain white.
                titleView.setText(titles.get(index));
                titleView.setNormalColor(Color.parseColor("#88ffffff"));
                titleView.setSelectedColor(Color.WHITE);
                titleView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index is captured as a final parameter, so each tab's click moves the
                        // pager to that tab's own page.
                        viewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setColors(Color.parseColor("#0EDCBC"));
                return linePagerIndicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // This clears the divider drawable from the container holding the title views.
        commonNavigator.getTitleContainer().setDividerDrawable(null);
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    private void initIconMagicIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        //设置标题平分
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                // Unlike the text-only variant, there is no null check here, because titles is
                // assigned at field initialisation.
                return titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(final Context context, final int index) {
                CommonPagerTitleView pagerTitleView = new CommonPagerTitleView(context);
                // The layout is inflated with a null parent, so the inflater does not apply its
                // root layout params before the view is passed to CommonPagerTitleView.
                View contentView = LayoutInflater.from(context).inflate(ResourceUtils.getLayId(context, "xy_simple_pager_title_layout"), null);
                final ImageView iconView = contentView.findViewById(ResourceUtils.getWidgetId(context, "iv_icon"));
                final TextView titleView = contentView.findViewById(ResourceUtils.getWidgetId(context, "tv_title"));
                // iconIds and titles are read with the same index, and both hold five entries.
                iconView.setImageResource(iconIds.get(index));
                titleView.setText(titles.get(index));

                pagerTitleView.setContentView(contentView);
                // The listener closes over this tab's own iconView and titleView, so the index its
                // callbacks receive is only logged.
                pagerTitleView.setOnPagerTitleChangeListener(new OnPagerTitleChangeListener() {
                    @Override
                    public void onSelected(int index, int totalCount) {
                        Log.e("xysdk", "onSelected: " + index);
                        // The selected tab's label turns black; onDeselected turns it back to
                        // gray.
                        titleView.setTextColor(Color.BLACK);
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        Log.e("xysdk", "onDeselected: " + index);
                        titleView.setTextColor(Color.GRAY);
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                        // Scale falls linearly from 1.3 to 1.0 as leavePercent goes from 0 to 1;
                        // for example, 0.5 gives 1.3 - 0.3 * 0.5 = 1.15.
                        iconView.setScaleX(1.3f - (1.3f - 1.0f) * leavePercent);
                        iconView.setScaleY(1.3f - (1.3f - 1.0f) * leavePercent);
                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
                        // This mirrors onLeave: scale rises from 1.0 to 1.3, so an enterPercent of
                        // 0.5 gives 1.15 and the fully entered icon ends 30% larger.
                        iconView.setScaleX(1.0f + (1.3f - 1.0f) * enterPercent);
                        iconView.setScaleY(1.0f + (1.3f - 1.0f) * enterPercent);
                    }
                });
                pagerTitleView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a tab jumps the pager to that tab's index.
                        viewPager.setCurrentItem(index);
                    }
                });
                return pagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setColors(Color.parseColor("#0EDCBC"));
                return linePagerIndicator;
            }

        });
        magicIndicator.setNavigator(commonNavigator);
        // The navigator is installed first, then ViewPagerHelper binds the indicator to viewPager.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        Log.e("xysdk", "onFinishInflate");
    }

    /**
     * This reads the current configuration on every call rather than caching it.
     */
    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
