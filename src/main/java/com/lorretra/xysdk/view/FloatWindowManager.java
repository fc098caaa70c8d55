/*
 * Keeps the SDK's floating windows as static singletons over the game: a small floating button,
 * the expanded FloatBigWindow panel and a game-center view. All three are added and removed
 * through one cached WindowManager. Each create method does nothing while its view field is
 * non-null, and each remove method clears that field so the next create builds a fresh view. The
 * panel and the center view copy their position from smallLayoutParams, so createSmallWindow must
 * have run before either of them is created. floatWindowStatus is a bit set recording whether the
 * small window is shown and which edge it sits on.
 */
package com.lorretra.xysdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.lorretra.xysdk.custom.FloatGameCenterView;

public class FloatWindowManager {
    /**
     * 小悬浮窗View的实例
     */

    private static FloatWindowView smallWindow;
    /**
     * Set when the panel is added and cleared when it is removed. isWindowShowing counts it
     * alongside the small window.
     */
    private static FloatBigWindow bigWindow;
    /**
     * 小悬浮窗View的参数
     */
    private static LayoutParams smallLayoutParams;

    /**
     * 大悬浮窗View的参数
     */
    private static LayoutParams bigLayoutParams;
    /**
     * Replaced with fresh display metrics on each createSmallWindow call, and cleared by
     * initFloatWindowManager.
     */
    private static DisplayMetrics metrics;

    /**
     * 用于控制在屏幕上添加或移除悬浮窗
     */
    private static WindowManager windowManager;
    public static boolean floatWindowVisible = false;
    private static FloatGameCenterView centerView;
    private static LayoutParams centerLayoutParams;

    /**
     * These are bit flags for floatWindowStatus: STATE_SHOWN is 1 and STATE_RIGHT is 2. A status
     * of 3 means shown on the right edge, and 1 means shown on the left.
     */
    static final int STATE_RIGHT = 2;
    static final int STATE_SHOWN = 1;
    private static int floatWindowStatus = STATE_SHOWN;

    /**
     * Sets the activity window's alpha. A value of exactly 1 clears FLAG_DIM_BEHIND, and any other
     * value, such as 0.5f, adds it. The final setAttributes call is what applies the changed
     * alpha.
     */
    private static void backgroundAlpha(Activity activity, float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        if (bgAlpha == 1) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(lp);
    }


    /**
     * Builds the panel only when none exists. The FloatBigWindow constructor runs first because it
     * sets bigWidth and bigHeight, which the params then copy. The top-left position comes from
     * smallLayoutParams, which is null until createSmallWindow has run.
     */
    public static void createBigWindow(Activity activity, String direction) {
        WindowManager windowManager = getWindowManager(activity);
        final DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        if (bigWindow == null) {
            bigWindow = new FloatBigWindow(activity, direction);
            if (bigLayoutParams == null) {
                bigLayoutParams = new LayoutParams();
                bigLayoutParams.x = smallLayoutParams.x;
                bigLayoutParams.y = smallLayoutParams.y;
                bigLayoutParams.type = LayoutParams.TYPE_APPLICATION;
                bigLayoutParams.format = PixelFormat.RGBA_8888;
                bigLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                bigLayoutParams.width = FloatBigWindow.bigWidth;
                bigLayoutParams.height = FloatBigWindow.bigHeight;
                // Unlike the small window, the panel omits FLAG_NOT_FOCUSABLE and
                // FLAG_NOT_TOUCH_MODAL. It can therefore take focus and consume pointer events
                // outside its bounds instead of passing them to windows behind.
                bigLayoutParams.flags = LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            }
            windowManager.addView(bigWindow, bigLayoutParams);
        }
    }

    /**
     * Follows the createBigWindow pattern for the game-center view. No width or height is set, so
     * the params keep the WindowManager.LayoutParams defaults, which fill the parent.
     */
    public static void createCenterView(Activity activity) {
        WindowManager windowManager = getWindowManager(activity);
        final DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        if (centerView == null) {
            centerView = new FloatGameCenterView(activity);
            if (centerLayoutParams == null) {
                centerLayoutParams = new LayoutParams();
                centerLayoutParams.x = smallLayoutParams.x;
                centerLayoutParams.y = smallLayoutParams.y;
                centerLayoutParams.type = LayoutParams.TYPE_APPLICATION;
                centerLayoutParams.format = PixelFormat.RGBA_8888;
                centerLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                centerLayoutParams.flags = LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            }
            windowManager.addView(centerView, centerLayoutParams);
        }
    }

    /**
     * Takes the WindowManager from the view's own context cast to Activity, so it needs no
     * argument; an already cached manager is returned instead. Clearing the params makes the next
     * createCenterView read the small window's position again.
     */
    public static void removeCenterView() {
        if (centerView != null) {
            getWindowManager((Activity) centerView.getContext()).removeView(centerView);
            centerView = null;
            centerLayoutParams = null;
        }
    }


    /**
     * Keeps the edge bit and re-marks the window as shown, even when a small window already
     * exists. The params are built once and survive removeSmallWindow, so later calls keep the
     * earlier y and only reset x to the stored edge. For example, on a 1080x1920 display the first
     * y is 1920/2 - 25 = 935, and a status of 3 puts x at 1080.
     */
    public static void createSmallWindow(Activity activity) {
        metrics = new DisplayMetrics();
        WindowManager windowManager = getWindowManager(activity);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        boolean onLeft = (getFloatWindowStatus() & STATE_RIGHT) == 0;
        //设置新窗口状态
        if (onLeft)
            setFloatWindowStatus(STATE_SHOWN);
        else
            setFloatWindowStatus(STATE_SHOWN | STATE_RIGHT);

        int floatWindowHeight = metrics.heightPixels;
        if (smallWindow == null) {
            smallWindow = new FloatWindowView(activity);
            if (smallLayoutParams == null) {
                smallLayoutParams = new LayoutParams();
                smallLayoutParams.type = LayoutParams.TYPE_APPLICATION;
                smallLayoutParams.format = PixelFormat.RGBA_8888;
                smallLayoutParams.flags = LayoutParams.FLAG_FULLSCREEN
                        | LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | LayoutParams.FLAG_NOT_FOCUSABLE;
                smallLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                smallLayoutParams.width = FloatWindowView.smallWidth;
                smallLayoutParams.height = FloatWindowView.smallHeight;
                smallLayoutParams.x = 0;
                smallLayoutParams.y = (floatWindowHeight / 2 - 25);
            }
            smallLayoutParams.x = onLeft ? 0 : metrics.widthPixels;
            smallWindow.setParams(smallLayoutParams);
            windowManager.addView(smallWindow, smallLayoutParams);
        }
    }

    public static int getFloatWindowStatus() {
        return floatWindowStatus;
    }

    /**
     * Caches the first activity's WindowManager in a static field. Every later activity gets that
     * same manager until initFloatWindowManager clears it.
     */
    private static WindowManager getWindowManager(Activity activity) {

        if (windowManager == null) {
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    /**
     * Only forgets references and calls no removeView. The status returns to 1, shown on the left
     * edge, and the center view fields are not touched.
     */
    public static void initFloatWindowManager() {
        metrics = null;
        smallWindow = null;
        bigWindow = null;
        smallLayoutParams = null;
        bigLayoutParams = null;
        windowManager = null;
        floatWindowStatus = STATE_SHOWN;
    }

    public static boolean isWindowShowing() {
        return smallWindow != null || bigWindow != null;
    }

    /**
     * Does nothing when no panel exists, so the FloatBigWindow click handlers can call it without
     * checking. Dropping the params makes the next panel re-read the small window's position and
     * the latest bigWidth and bigHeight.
     */
    public static void removeBigWindow(Activity activity) {
        if (bigWindow != null) {
            getWindowManager(activity).removeView(bigWindow);
            bigWindow = null;
            bigLayoutParams = null;
        }
    }

    /**
     * 移除小悬浮窗
     */
    public static void removeSmallWindow(Activity activity) {
        // Cancels the view's timers before detaching it. smallLayoutParams is kept, so the next
        // createSmallWindow restores the same y.
        if (smallWindow != null) {
            smallWindow.cancelAllTimers();
            getWindowManager(activity).removeView(smallWindow);
            smallWindow = null;
        }
    }

    public static void setFloatWindowStatus(int floatWindowStatus) {
        FloatWindowManager.floatWindowStatus = floatWindowStatus;
    }
}
