/*
 * Builds a three-tab indicator the way the center does, but without a window. It uses a
 * CommonNavigator in adjust mode whose adapter makes colour-changing titles that set the ViewPager
 * page on click. The adapter also makes one green LinePagerIndicator, kept in an array so the test
 * can reach it. ViewPagerHelper.bind carries pager page changes to the indicator, so both a title
 * tap and a direct setCurrentItem must recolour the titles and move the line. The indicator is
 * measured and laid out by hand at 300 by 40 px, and the line's edges are read by drawing it into
 * a Canvas that records drawRect.
 */
package com.lorretra.xysdk.custom.indicator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretra.xysdk.custom.TextPagerAdapter;
import com.lorretra.xysdk.custom.indicator.buildins.commonnavigator.CommonNavigator;
import com.lorretra.xysdk.custom.indicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.lorretra.xysdk.custom.indicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.lorretra.xysdk.custom.indicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.lorretra.xysdk.custom.indicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.lorretra.xysdk.custom.indicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The tab strip as FloatGameCenterView builds it: a title tap selects its page, and any page
 * change marks that title and moves the line under it.
 */
@RunWith(RobolectricTestRunner.class)
public class MagicIndicatorTest {

    @Test
    public void titleTapSelectsPageAndPageChangeMovesMarker() {
        Context context = RuntimeEnvironment.getApplication();
        final ViewPager viewPager = new ViewPager(context);
        viewPager.setAdapter(new TextPagerAdapter(Arrays.asList("我的", "福利", "下载")));
        // One-slot array so the anonymous adapter can hand the line it creates back to the test;
        // it is filled when the navigator asks the adapter for its indicator.
        final LinePagerIndicator[] line = new LinePagerIndicator[1];

        CommonNavigator navigator = new CommonNavigator(context);
        // In adjust mode the titles share the navigator's width, which gives the per-title spans
        // checked below.
        navigator.setAdjustMode(true);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Must agree with the pager's three pages; the index passed to getTitleView runs
                // from 0 to 2.
                return 3;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);
                titleView.setNormalColor(Color.GRAY);
                titleView.setSelectedColor(Color.WHITE);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index is final, so each listener keeps its own tab; the tap only changes
                        // the pager, and the titles and line follow through the bind below.
                        viewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                line[0] = new LinePagerIndicator(context);
                line[0].setColors(Color.GREEN);
                return line[0];
            }
        });
        MagicIndicator magicIndicator = new MagicIndicator(context);
        magicIndicator.setNavigator(navigator);
        // Pager page changes reach the navigator through this bind, so the colour and line checks
        // after setCurrentItem depend on it.
        ViewPagerHelper.bind(magicIndicator, viewPager);
        // 300 px wide: three titles of 100 px each
        magicIndicator.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        // Layout at the measured size places the three titles at x 0, 100 and 200.
        magicIndicator.layout(0, 0, 300, 40);
        LinearLayout titles = navigator.getTitleContainer();

        // Tapping title 2, which spans x 200 to 300, moves the pager to item 2, turns that title
        // white and the others grey, and puts the line from 200 to 300 within 0.5 px.
        titles.getChildAt(2).performClick();
        assertEquals(2, viewPager.getCurrentItem());
        assertTitleColors(titles, Color.GRAY, Color.GRAY, Color.WHITE);
        assertArrayEquals(new float[]{200f, 300f}, markerSpan(line[0]), 0.5f);

        // Setting the page directly, with no tap, must give the same result for page 1: the middle
        // title is white and the line runs from 100 to 200.
        viewPager.setCurrentItem(1);
        assertTitleColors(titles, Color.GRAY, Color.WHITE, Color.GRAY);
        assertArrayEquals(new float[]{100f, 200f}, markerSpan(line[0]), 0.5f);
    }

    /**
     * Compares each title's current text colour with the expected colour by position; the message
     * names the index that failed.
     */
    private static void assertTitleColors(LinearLayout titles, int... colors) {
        for (int i = 0; i < colors.length; i++) {
            assertEquals("title " + i, colors[i], ((TextView) titles.getChildAt(i)).getCurrentTextColor());
        }
    }

    /** Left and right edge of the line the marker draws. */
    private static float[] markerSpan(View marker) {
        // Starts at -1 so a marker that draws no rectangle leaves a span the assertions reject; if
        // several rectangles are drawn, the last one wins.
        final float[] span = {-1f, -1f};
        marker.draw(new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                span[0] = left;
                span[1] = right;
            }
        });
        return span;
    }
}
