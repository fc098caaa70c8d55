/*
 * Shows a draggable floating ball in its own window above an activity and keeps it docked to the
 * left or right screen edge. onTouchEvent updates rawX and rawY, and updateViewPosition turns them
 * into the window's layoutParams, which setParams must supply first. Three WindowMoveTimer
 * instances share those fields. Two of them slide the ball to an edge 40 px per tick and then
 * restart the third, which after three seconds animates the ball partly out of view. Side and
 * visibility live in FloatWindowManager's status: 1 and 3 are shown on the left and right, and 0
 * and 2 are their hidden counterparts.
 */
package com.lorretra.xysdk.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorretra.xysdk.XYSDK;
import com.lorretra.xysdk.activity.SdkCenterActivity;
import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.StatisticsReporter;
import com.lorretra.xysdk.view.common.CountDownTimer;

import java.lang.reflect.Field;

public class FloatWindowView extends LinearLayout {

	/**
	 * 悬浮窗的宽度
	 */
	public static int smallWidth;
	DisplayMetrics displayMetrics= new DisplayMetrics();;
	/**
	 * Stays false until setPointShow(true), so any setPointPos call before that returns without
	 * touching the point views.
	 */
	private boolean pointVisible = false;
	/**
	 * Ball size in pixels is 50 dp scaled by screen density, e.g. at 320 dpi 320*50/160 = 100 px;
	 * it sets both where a right slide stops and the radius that separates a tap from a drag.
	 */
	private int iconSize = (SdkState.screenDpi * 50) / 160;

	/**
	 * 悬浮窗的高度
	 */
	public static int smallHeight;

	/**
	 * 记录当前手指位置在屏幕上的横坐标值
	 */
	private float rawX;

	/**
	 * 记录当前手指位置在屏幕上的纵坐标值
	 */
	private float rawY;

	/**
	 * 记录手指按下时在小悬浮窗的View上的横坐标的值
	 */
	private float touchOffsetX;

	/**
	 * 记录手指按下时在小悬浮窗的View上的纵坐标的值
	 */
	private float touchOffsetY;

	/**
	 * Set once a move leaves the tap radius; on release it decides whether the gesture was a tap
	 * or a drag.
	 */
	private boolean dragging = false;

	/**
	 * 用于更新小悬浮窗的位置
	 */
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private WindowMoveTimer moveRightTimer;
	private WindowMoveTimer moveLeftTimer;
	private WindowMoveTimer hideTimer;

	/**
	 * 小悬浮窗的布局
	 */
	private View smallWindowLayout;

	/**
	 * 悬浮窗上的图标
	 */
	private ImageView floatImage;
	private ImageView pointLeftView;
	private ImageView pointRightView;

	private Activity activity;
	/**
	 * Static, so the reflected status-bar height is looked up once and shared by every instance; 0
	 * means not yet found.
	 */
	private static int cachedStatusBarHeight;


	/**
	 * 悬浮球所在窗口的布局
	 *
	 * @param activity
	 *            Activity即context对象
	 */
	public FloatWindowView(Activity activity) {
		super(activity);
		this.activity = activity;
		// Mode 0 hides the ball after 3 s and ticks once a second; modes 1 and 2 slide it left or
		// right every 10 ms for at most 3 s.
		hideTimer = new WindowMoveTimer(3000, 1000, 0);
		moveLeftTimer = new WindowMoveTimer(3000, 10, 1);
		moveRightTimer = new WindowMoveTimer(3000, 10, 2);
		windowManager = (WindowManager) activity.getSystemService(activity.WINDOW_SERVICE);
		LayoutInflater.from(activity).inflate(
				ResourceUtils.getIdByName(getContext(), "layout", "xysdk_float_window_small"), this);
		smallWindowLayout = findViewById(ResourceUtils.getIdByName(getContext(), "id", "xysdk_small_window_layout"));
		floatImage = (ImageView) smallWindowLayout.findViewById(ResourceUtils
				.getIdByName(getContext(), "id", "xysdk_floatWindow"));
		floatImage.setImageResource(ResourceUtils
				.getIdByName(getContext(), "drawable", "xysdk_float_window"));
		pointLeftView = (ImageView) smallWindowLayout.findViewById(ResourceUtils.getIdByName(getContext(), "id", "xysdk_point_left"));
		pointRightView = (ImageView) smallWindowLayout.findViewById(ResourceUtils.getIdByName(getContext(), "id", "xysdk_point_right"));
		int status = FloatWindowManager.getFloatWindowStatus();
		if ((status & FloatWindowManager.STATE_RIGHT) == 0) {
			setPointPos(false);
		}else{
			setPointPos(true);
		}

		// These static sizes come from the inflated layout's params; onTouchEvent reads smallWidth
		// to find the ball's center.
		smallWidth = smallWindowLayout.getLayoutParams().width;
		smallHeight = smallWindowLayout.getLayoutParams().height;
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		// Starts the idle countdown so an untouched ball hides after 3 s.
		hideTimer.start();
	}

	/**
	 * Returns 0 for a full-screen activity; otherwise reads the platform's internal
	 * status_bar_height dimension by reflection and caches it. Any reflection failure is swallowed
	 * and leaves 0, which also leaves the cache empty, so the lookup runs again on the next call.
	 */
	private int getStatusBarHeight() {
		int statusBarHeight = 0;
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		if ((params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
			return statusBarHeight;
		}
		if (cachedStatusBarHeight == 0) {
			Class<?> c = null;
			Object obj = null;
			Field field = null;
			int dimenId = 0;
			try {
				c = Class.forName("com.android.internal.R$dimen");
				obj = c.newInstance();
				field = c.getField("status_bar_height");
				dimenId = (Integer) field.get(obj);
				statusBarHeight = getResources().getDimensionPixelSize(dimenId);
			} catch (Exception ignore) {
			}
			cachedStatusBarHeight = statusBarHeight;
		}
		return cachedStatusBarHeight;
	}

	/**
	 * Brings a hidden ball back to shown on its current side and slides it to that edge. A shown
	 * ball (status 1 or 3) slides to its edge as it is.
	 */
	private void move() {
		int status = FloatWindowManager.getFloatWindowStatus();
		if (status == 2) {
			Animation animation = AnimationUtils.loadAnimation(getContext(),
					ResourceUtils.getIdByName(getContext(), "anim", "xysdk_float_anim_left_normal"));
			animation.setFillAfter(true);
			smallWindowLayout.startAnimation(animation);
			floatImage.setImageResource(ResourceUtils
					.getIdByName(getContext(), "drawable", "xysdk_float_window"));
			FloatWindowManager
					.setFloatWindowStatus(3);
			setPointPos(true);
			moveRightTimer.start();
		} else if (status == 0) {
			Animation animation = AnimationUtils.loadAnimation(getContext(),
					ResourceUtils.getIdByName(getContext(), "anim", "xysdk_float_anim_right_normal"));
			animation.setFillAfter(true);
			smallWindowLayout.startAnimation(animation);
			floatImage.setImageResource(ResourceUtils
					.getIdByName(getContext(), "drawable", "xysdk_float_window"));
			FloatWindowManager.setFloatWindowStatus(1);
			setPointPos(false);
			moveLeftTimer.start();
		} else if (status == 3) {
			moveRightTimer.start();
		} else if (status == 1) {
			moveLeftTimer.start();
		}
	}

	/**
	 * Opens the large panel on the side the ball is docked to; the big window is created before
	 * the small one is removed.
	 */
	private void openBigWindow(Activity activity) {
		String side = "right" ;
		int windowStatus = FloatWindowManager.getFloatWindowStatus();
		if ((windowStatus & FloatWindowManager.STATE_RIGHT) == 0) {
			side = "left";
		}else {
			side = "right";
		}
		FloatWindowManager.createBigWindow(activity, side);
		FloatWindowManager.removeSmallWindow(activity);
	}

	/**
	 * Stops all three timers so no pending tick or finish callback runs against this view
	 * afterwards.
	 */
	public void cancelAllTimers() {
		hideTimer.cancel();
		moveRightTimer.cancel();
		moveLeftTimer.cancel();
	}

	/**
	 * Mode selects the job: 0 hides the ball when it finishes, and 1 and 2 slide it left or right
	 * on each tick.
	 */
	class WindowMoveTimer extends CountDownTimer {
		private int mode = 0;

		public WindowMoveTimer(long millisInFuture, long countDownInterval, int mode) {
			super(millisInFuture, countDownInterval);
			this.mode = mode;
		}

		@Override
		public void onFinish() {
			// Only the hide timer acts on finish; a slide timer that runs out its 3 s stops
			// without further action.
			switch (mode) {
				case 0:
					int status = FloatWindowManager.getFloatWindowStatus();
					// Status switches to hidden at once, but the point and empty icon change only
					// when the slide-out animation ends; setFillAfter keeps the ball where the
					// animation left it.
					if (status == 3) {
						Animation animation = AnimationUtils.loadAnimation(getContext(),
								ResourceUtils.getIdByName(getContext(), "anim", "xysdk_float_anim_right"));
						animation.setFillAfter(true);
						smallWindowLayout.startAnimation(animation);
						animation.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								setPointPos(true);
								floatImage.setImageResource(ResourceUtils
										.getIdByName(getContext(), "drawable", "xysdk_float_window_empty"));
							}
						});
						FloatWindowManager.setFloatWindowStatus(2);
					} else if (status == 1) {
						Animation animation = AnimationUtils.loadAnimation(getContext(),
								ResourceUtils.getIdByName(getContext(), "anim", "xysdk_float_anim_left"));
						animation.setFillAfter(true);
						smallWindowLayout.startAnimation(animation);
						animation.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								setPointPos(false);
								floatImage.setImageResource(ResourceUtils
										.getIdByName(getContext(), "drawable", "xysdk_float_window_empty"));
							}
						});
						FloatWindowManager.setFloatWindowStatus(0);
					} else {
						return;
					}
					break;
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			switch (mode) {
				case 1:
					// Steps 40 px per 10 ms tick; the stop test puts the window's x, rawX -
					// touchOffsetX, at 0, the left edge. Cancelling from inside the tick stops
					// later messages, and the hide countdown restarts.
					rawX -= 40;
					if (rawX <= touchOffsetX) {
						rawX = touchOffsetX;
						moveLeftTimer.cancel();
						FloatWindowManager.setFloatWindowStatus(1);
						hideTimer.start();
					}
					break;

				case 2:
					rawX += 40;
					// Stops when the window's x reaches screen width minus iconSize, e.g. 1080 -
					// 100 = 980, so the ball's right side meets the edge.
					if (rawX >= windowManager.getDefaultDisplay().getWidth() - (iconSize - touchOffsetX)) {
						rawX = windowManager.getDefaultDisplay().getWidth() - (iconSize - touchOffsetX);
						moveRightTimer.cancel();
						FloatWindowManager.setFloatWindowStatus(3);
						hideTimer.start();
					}
					break;

				default:
					// the hide timer does not move the window
					return;
			}

			// Also runs on the tick that clamps, so the ball lands exactly on the edge.
			updateViewPosition();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Sizes are re-read and the ball is recentered vertically on the new display height, then
		// move() re-docks it to its current side; the new height takes effect on the first slide
		// tick.
		smallWidth = smallWindowLayout.getLayoutParams().width;
		smallHeight = smallWindowLayout.getLayoutParams().height;
		rawY = windowManager.getDefaultDisplay().getHeight() / 2;
		move();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			// Freezes all timers and shows the pressed icon; touchOffsetX and touchOffsetY record
			// where inside the ball the finger landed, so later positions keep that grip.
			case MotionEvent.ACTION_DOWN:
				dragging = false;
				hideTimer.cancel();
				moveLeftTimer.cancel();
				moveRightTimer.cancel();
				floatImage.setImageResource(ResourceUtils
						.getIdByName(getContext(), "drawable", "xysdk_float_window_click"));
				touchOffsetX = event.getX();
				touchOffsetY = event.getY();
				int statusHeight = getStatusBarHeight();
				rawX = event.getRawX();
				// rawY is kept relative to the bottom of the status bar, whose height is taken as
				// 0 for a full-screen activity.
				rawY = event.getRawY() - statusHeight;
				break;
			case MotionEvent.ACTION_MOVE:
				// 手指移动的时候更新小悬浮窗的位置
				rawX = event.getRawX();
				rawY = event.getRawY() - getStatusBarHeight();
				// Until dragging starts, moves within a circle of radius touchDist*sqrt(2) around
				// the ball's center are ignored. With iconSize 100, touchDist is 50 and the
				// squared limit is 5000, about 71 px. layoutParams must already be set by
				// setParams.
				int touchDist = iconSize / 2;
				float cx = rawX - (layoutParams.x + touchDist);
				float cy = rawY - (layoutParams.y + touchDist);

				if (!dragging && ((cx * cx) + (cy * cy)) < (touchDist * 2 * touchDist)) {
					return true;
				}

				int windowStatus = FloatWindowManager.getFloatWindowStatus();
				// Only a status with the STATE_SHOWN bit lets the ball follow the finger, and
				// dragging is set only then, so releasing a ball that did not move counts as a
				// tap.
				if ((windowStatus & FloatWindowManager.STATE_SHOWN) != 0) {
					updateViewPosition();
					dragging = true;
				}
				break;
			case MotionEvent.ACTION_UP:
				floatImage.setImageResource(ResourceUtils
						.getIdByName(getContext(), "drawable", "xysdk_float_window"));
				// Horizontal center of the ball, its left edge plus half its width; it is compared
				// with half the screen width to choose the side to dock to.
				float centerX = (rawX - touchOffsetX) + (smallWidth / 2);
				if (!dragging) {
					// A tap on a hidden ball (0 or 2) only reveals it and restarts the hide
					// countdown. The status read here is still the old value, so the block below
					// opens the center only for a ball that was already shown.
					int status = FloatWindowManager.getFloatWindowStatus();
					if (status == 2) {
						Animation animation = AnimationUtils.loadAnimation(getContext(),
								ResourceUtils.getIdByName(getContext(), "anim", "xysdk_float_anim_left_normal"));
						animation.setFillAfter(true);
						smallWindowLayout.startAnimation(animation);
						floatImage.setImageResource(ResourceUtils
								.getIdByName(getContext(), "drawable", "xysdk_float_window"));
						FloatWindowManager.setFloatWindowStatus(3);
						hideTimer.start();
					} else if (status == 0) {
						Animation animation = AnimationUtils.loadAnimation(getContext(),
								ResourceUtils.getIdByName(getContext(), "anim", "xysdk_float_anim_right_normal"));
						animation.setFillAfter(true);
						smallWindowLayout.startAnimation(animation);
						floatImage.setImageResource(ResourceUtils
								.getIdByName(getContext(), "drawable", "xysdk_float_window"));
						FloatWindowManager.setFloatWindowStatus(1);
						hideTimer.start();
					}

					if (status == 1 || status == 3) {
						StatisticsReporter.clickStatistics(getContext(),"floating","","");
						// With a logged-in user, the ball window is removed and the center
						// activity opens in a new task kept out of recents; otherwise the login
						// view is shown.
						if(XYSDK.checkLoginStatus()) {
							FloatWindowManager.removeSmallWindow(activity);
							Intent intent = new Intent(getContext(), SdkCenterActivity.class);
							intent.putExtra("type",0);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							getContext().startActivity(intent);
						}else{
							XYSDK.showLoginView(getContext());
						}
					}
				} else {
					// For example, on a 1080 px screen a centerX of 540 or less docks left, and
					// anything above docks right.
					if (centerX <= windowManager.getDefaultDisplay().getWidth() / 2) {
						moveLeftTimer.start();
						setPointPos(false);
					} else if (centerX > windowManager.getDefaultDisplay().getWidth() / 2) {
						moveRightTimer.start();
						setPointPos(true);
					}
				}

				// Reset so the next gesture starts as a possible tap.
				dragging = false;
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * 将小悬浮窗的参数传入，用于更新小悬浮窗的位置。
	 *
	 * @param params
	 *            小悬浮窗的参数
	 */
	public void setParams(WindowManager.LayoutParams params) {
		layoutParams = params;
	}

	/**
	 * 更新小悬浮窗在屏幕中的位置。
	 */
	private void updateViewPosition() {
		// Converts the finger's screen position back to the window's top-left corner through the
		// grab offset, truncates to whole pixels and pushes the result to the window manager.
		float x = rawX - touchOffsetX;
		float y = rawY - touchOffsetY;
		layoutParams.x = (int) x;
		layoutParams.y = (int) y;
		windowManager.updateViewLayout(this, layoutParams);
	}

	/**
	 * Turning the point on places it on the ball's side away from the screen edge.
	 */
	public void setPointShow(boolean show) {
		if (show) {
			pointVisible = true;
			setPointPos((FloatWindowManager.getFloatWindowStatus() & FloatWindowManager.STATE_RIGHT) != 0);
		} else {
			pointVisible = false;
			pointRightView.setVisibility(View.GONE);
			pointLeftView.setVisibility(View.GONE);
		}
	}

	/**
	 * true shows the left point and false the right one.
	 */
	private void setPointPos(boolean left) {
		if (!pointVisible) {
			return;
		}
		if (left) {
			pointLeftView.setVisibility(View.VISIBLE);
			pointRightView.setVisibility(View.GONE);
		} else {
			pointLeftView.setVisibility(View.GONE);
			pointRightView.setVisibility(View.VISIBLE);
		}
	}

}
