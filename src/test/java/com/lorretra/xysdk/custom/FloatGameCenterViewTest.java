/*
 * Robolectric test, in landscape, of the game center view that FloatWindowManager adds as a window
 * over the activity after login. Before starting and logging in the SDK, setUp clears
 * SdkState.floatWindowCreated and re-inits the manager, so no ball from an earlier test stays
 * behind. The test finds added views by type through the window manager's shadow. It checks the
 * center's mask background, its five tabs and its pager, and taps a tab. It then closes the center
 * and checks that the ball is back, and finally that removeCenterView still clears a center after
 * the float window was cancelled and created again.
 */
package com.lorretra.xysdk.custom;

import static org.junit.Assert.assertEquals;
import static com.lorretra.xysdk.MemberJobsTest.v;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorretra.xysdk.SdkTestSupport;
import com.lorretra.xysdk.XYSDK;
import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.custom.indicator.MagicIndicator;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.view.FloatWindowManager;
import com.lorretra.xysdk.view.FloatWindowView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/** Issue 14 job 3: the center as a view over the game (FloatWindowManager.createCenterView). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "land")
public class FloatGameCenterViewTest {

    private SdkTestSupport sdk;

    @Before
    public void setUp() throws Exception {
        SdkState.floatWindowCreated = false;
        FloatWindowManager.initFloatWindowManager();
        sdk = SdkTestSupport.start();
        sdk.login();
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    /**
     * Collects, in the shadow's order, each view added to the activity's WindowManager that is an
     * instance of type; an empty list means no such window is shown.
     */
    private <T extends View> List<T> windows(Class<T> type) {
        List<T> found = new ArrayList<>();
        ShadowWindowManagerImpl wm = Shadow.extract(sdk.activity.getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            if (type.isInstance(v)) {
                found.add(type.cast(v));
            }
        }
        return found;
    }

    @Test
    public void centerViewShowsTabsOverTheGameAndGivesWayToTheBall() {
        XYSDK.createFloatWindow(sdk.activity);
        XYSDK.showFloatWindow(sdk.activity);
        FloatWindowManager.removeSmallWindow(sdk.activity);      // the ball gives way to the center

        FloatWindowManager.createCenterView(sdk.activity);
        assertEquals(1, windows(FloatGameCenterView.class).size());
        FloatGameCenterView center = windows(FloatGameCenterView.class).get(0);
        // Runs the main looper for 600 ms so the center's opening work settles before its
        // background is read; the background must be a ColorDrawable or the cast fails.
        SdkTestSupport.idleFor(600);
        assertEquals(center.getResources().getColor(ResourceUtils.getColorID(center.getContext(), "xy_bg_mask")),
                ((ColorDrawable) center.getBackground()).getColor());

        MagicIndicator tabs = (MagicIndicator) v(center, "magic_indicator");
        ViewPager pager = (ViewPager) v(center, "view_pager");
        assertEquals(5, pager.getAdapter().getCount());
        List<TextView> titles = new ArrayList<>();
        // Every title text view has the id tv_title, so collect walks the whole indicator tree;
        // five titles are expected, one per pager page, in tab order.
        collect(tabs, ResourceUtils.getWidgetId(center.getContext(), "tv_title"), titles);
        assertEquals(5, titles.size());
        assertEquals("充值", titles.get(2).getText().toString());
        View tab = titles.get(2);
        // The click listener can sit on a parent of the title text rather than on the text view,
        // so climb parents until the view that handles clicks is found.
        while (!tab.hasOnClickListeners()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        SdkTestSupport.idleFor(600);
        // Index 2 is the third tab, so the tap must move the pager there, and the adapter's title
        // for that page must match the tab's text.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("充值", pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString());

        v(center, "container_right").performClick();              // landscape: the strip closes it
        // Closing the center removes its window and brings back exactly one ball.
        assertTrue(windows(FloatGameCenterView.class).isEmpty());
        assertEquals(1, windows(FloatWindowView.class).size());

        // A center opened before the float window is cancelled and created again must still be
        // removed by removeCenterView, which takes no activity.
        FloatWindowManager.createCenterView(sdk.activity);
        XYSDK.cancelFloatWindow(sdk.activity);               // the game makes its float window anew
        XYSDK.createFloatWindow(sdk.activity);
        FloatWindowManager.removeCenterView();
        assertTrue(windows(FloatGameCenterView.class).isEmpty());
    }

    /**
     * Depth-first walk that adds each TextView whose id equals id, a parent before its children;
     * every ViewGroup is entered whether or not it matches.
     */
    private static void collect(View v, int id, List<TextView> out) {
        if (v.getId() == id && v instanceof TextView) {
            out.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }
}
