/*
 * Drives the float ball and its menu through the public XYSDK calls under Robolectric. State is
 * read from the window manager shadow, the queue of started activities and FloatWindowManager's
 * status. setUp clears SdkState.floatWindowCreated and re-inits the manager before the SDK starts.
 * Each test logs in before the window it checks is created, since no ball appears before login.
 * Taps and drags are sent as raw MotionEvents, and started intents are drained first so each check
 * sees only what one action started. The status values seen are 0 for left half hidden, 1 for left
 * shown, 2 for right half hidden and 3 for right shown.
 */
package com.lorretra.xysdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.lorretra.xysdk.SdkTestSupport;
import com.lorretra.xysdk.XYSDK;
import com.lorretra.xysdk.activity.SdkCenterActivity;
import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.tools.ResourceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FloatWindowTest {

    private SdkTestSupport sdk;

    @Before
    public void setUp() throws Exception {
        // the float window state is process-wide: start each test without one
        SdkState.floatWindowCreated = false;
        FloatWindowManager.initFloatWindowManager();
        sdk = SdkTestSupport.start();
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    /**
     * Lists the views added to the activity's WindowManager that are instances of type; isInstance
     * guards the unchecked cast.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> List<T> windows(Class<T> type) {
        List<T> found = new ArrayList<>();
        ShadowWindowManagerImpl wm = Shadow.extract(sdk.activity.getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            if (type.isInstance(v)) {
                found.add((T) v);
            }
        }
        return found;
    }

    /**
     * Returns the single ball and fails the test if there is none or more than one, so a bare call
     * checks that the ball is shown.
     */
    private FloatWindowView ball() {
        List<FloatWindowView> balls = windows(FloatWindowView.class);
        assertEquals(1, balls.size());
        return balls.get(0);
    }

    /**
     * Dispatches one MotionEvent at view-local (x, y), with down time and event time both now and
     * no meta state, then recycles it.
     */
    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * A down and an up at the same point with no move between, which the ball takes as a tap
     * rather than a drag.
     */
    private static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 10, 10);
        touch(v, MotionEvent.ACTION_UP, 10, 10);
    }

    /**
     * Takes the next activity Intent the application started, or null once the queue is empty;
     * each call uses one up.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void clearStarted() {
        // Empties the queue so that a later started() returns only what the next action starts.
        while (started() != null) {
            // drop what init and login started
        }
    }

    /** Opens the menu over the ball (FloatWindowManager.createBigWindow) and taps one item. */
    private Intent tapMenuItem(String id) {
        // Opens the menu docked left and uses the first menu window found; the queue is cleared
        // after opening, so the result is only what the item tap started, or null if it started
        // nothing.
        FloatWindowManager.createBigWindow(sdk.activity, "left");
        FloatBigWindow menu = windows(FloatBigWindow.class).get(0);
        clearStarted();
        menu.findViewById(ResourceUtils.getWidgetId(sdk.activity, id)).performClick();
        return started();
    }

    @Test
    public void ballAfterLoginOpensUserCenterAndHides() {
        XYSDK.createFloatWindow(sdk.activity);
        XYSDK.showFloatWindow(sdk.activity);
        // Before login, create and show add no ball window.
        assertTrue("no float window before login", windows(FloatWindowView.class).isEmpty());

        sdk.login();
        XYSDK.createFloatWindow(sdk.activity);
        XYSDK.showFloatWindow(sdk.activity);
        clearStarted();
        tap(ball());

        Intent center = started();
        assertEquals(SdkCenterActivity.class.getName(), center.getComponent().getClassName());
        // Tapping the ball starts SdkCenterActivity with extra type 0 and FLAG_ACTIVITY_NEW_TASK
        // set, and removes the ball.
        assertEquals(0, center.getIntExtra("type", -1));
        assertTrue((center.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue("the ball gives way to the center", windows(FloatWindowView.class).isEmpty());

        // show brings the ball back after it gave way, and hide removes it again without
        // cancelling it; after cancel, a show adds nothing.
        XYSDK.showFloatWindow(sdk.activity);
        ball();
        XYSDK.hideFloatWindow(sdk.activity);
        assertTrue(windows(FloatWindowView.class).isEmpty());
        XYSDK.cancelFloatWindow(sdk.activity);
        XYSDK.showFloatWindow(sdk.activity);
        assertTrue("cancelled: show does nothing", windows(FloatWindowView.class).isEmpty());
    }

    @Test
    public void menuItemsOpenTheirScreensAndLogout() {
        sdk.login();
        XYSDK.createFloatWindow(sdk.activity);
        XYSDK.showFloatWindow(sdk.activity);

        Intent account = tapMenuItem("xysdk_account");
        assertEquals(SdkCenterActivity.class.getName(), account.getComponent().getClassName());
        assertEquals(0, account.getIntExtra("type", -1));
        // Each item both starts its screen and removes the menu window.
        assertTrue("an item closes the menu", windows(FloatBigWindow.class).isEmpty());
        Intent coupons = tapMenuItem("xysdk_coupons");
        assertEquals(CouponsActivity.class.getName(), coupons.getComponent().getClassName());
        // Coupons gets the extra parent floating, and recharge gets the extra Category recharge.
        assertEquals("floating", coupons.getStringExtra("parent"));
        assertEquals(QRDownActivity.class.getName(), tapMenuItem("xysdk_download").getComponent().getClassName());
        Intent recharge = tapMenuItem("xysdk_floating_recharge");
        assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals("recharge", recharge.getStringExtra("Category"));

        // The back item starts nothing and only closes the menu, leaving the ball shown.
        assertNull(tapMenuItem("xysdk_back"));
        assertTrue(windows(FloatBigWindow.class).isEmpty());
        ball();

        // Logout goes through the server off the test thread, so the test waits for the logout
        // event before checking that the created flag is cleared and that both the ball and the
        // menu windows are gone.
        tapMenuItem("xysdk_logout");
        assertTrue(SdkTestSupport.waitFor(() -> sdk.events.contains("logout 200 SDK_LOGOUT_ACCOUNT")));
        assertFalse(SdkState.floatWindowCreated);
        assertTrue(windows(FloatWindowView.class).isEmpty());
        assertTrue(windows(FloatBigWindow.class).isEmpty());
    }

    @Test
    public void shownBallHalfHidesAfterThreeSecondsAndFirstTapOnlyRevealsIt() {
        sdk.login();
        XYSDK.createFloatWindow(sdk.activity);
        XYSDK.showFloatWindow(sdk.activity);
        assertEquals(1, FloatWindowManager.getFloatWindowStatus());

        // 3100 ms runs just past three seconds after show, which moves the status from 1 to 0.
        SdkTestSupport.idleFor(3100);
        assertEquals("left, half hidden", 0, FloatWindowManager.getFloatWindowStatus());
        clearStarted();
        // The first tap on a half-hidden ball only brings it back to status 1, and no activity
        // starts.
        tap(ball());

        assertEquals(1, FloatWindowManager.getFloatWindowStatus());
        assertNull(started());
    }

    @Test
    public void ballDraggedToRightHalfDocksRight() {
        sdk.login();
        XYSDK.createFloatWindow(sdk.activity);
        XYSDK.showFloatWindow(sdk.activity);
        FloatWindowView ball = ball();

        // A down at (10,10), a move to (300,200) and an up there make a drag; once the 100 ms of
        // idling lets it settle, the ball is docked right with status 3.
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_MOVE, 300, 200);
        touch(ball, MotionEvent.ACTION_UP, 300, 200);
        SdkTestSupport.idleFor(100);

        assertEquals("right, shown", 3, FloatWindowManager.getFloatWindowStatus());
        // turned while shown: the ball slides to the new right edge
        RuntimeEnvironment.setQualifiers("+land");
        ball.onConfigurationChanged(ball.getResources().getConfiguration());
        int edge = ((WindowManager) sdk.activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth()
                - SdkState.screenDpi * 50 / 160;
        assertTrue(SdkTestSupport.waitFor(() -> ((WindowManager.LayoutParams) ball.getLayoutParams()).x == edge, 2000));
        // Another three seconds half hides the right-docked ball, status 2.
        SdkTestSupport.idleFor(3100);
        assertEquals("right, half hidden", 2, FloatWindowManager.getFloatWindowStatus());
    }

    @Test
    public void tapAfterLogoutOpensLoginInsteadOfCenter() {
        sdk.login();
        XYSDK.createFloatWindow(sdk.activity);
        XYSDK.showFloatWindow(sdk.activity);
        // Logging out while the ball is shown keeps the ball, and a tap then starts LoginDialog
        // instead of SdkCenterActivity.
        XYSDK.logoutAccount(sdk.activity, XYSDK.SDK_LOGOUT_ACCOUNT);
        clearStarted();

        tap(ball());

        assertEquals(LoginDialog.class.getName(), started().getComponent().getClassName());
        ball();
    }
}
