/*
 * Full-screen activity with two containers: the user center page in the left one and other paged
 * fragments in the right one, over a background that closes the activity when tapped. Container
 * widths depend on orientation: side by side with fixed widths in landscape, and both full width
 * in portrait. Pages report showing and hiding through FragmentChangeListener. Pages other than
 * the user center are tracked in an insertion-ordered map keyed by simple class name, and back
 * hides the most recently inserted one. Closing finishes the activity and, outside one package,
 * recreates the floating window.
 */
package com.lorretra.xysdk.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.listener.FragmentChangeListener;
import com.lorretra.xysdk.fragment.CenterFragment;
import com.lorretra.xysdk.fragment.PagedFragment;
import com.lorretra.xysdk.fragment.PayFragment;
import com.lorretra.xysdk.fragment.UserCenterFragment;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.util.DisplayUtils;
import com.lorretra.xysdk.view.FloatWindowManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SdkUserCenterActivity extends FragmentActivity implements FragmentChangeListener {

    private FrameLayout leftContainer;
    private int leftContainerId;
    // 所有打开页面的集合
    private final LinkedHashMap<String, PagedFragment> fragmentMap = new LinkedHashMap<>();
    private ArrayList<String> nextPages;
    private FrameLayout rightContainer;
    private int rightContainerId;
    private RelativeLayout rootLayout;
    /**
     * From the "type" extra: 0 and 2 show the user center, 1 shows the payment page, and anything
     * else, including the -1 default, shows nothing.
     */
    private int type;

    private void animateShow() {
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(500); // animation duration
        leftContainer.startAnimation(anim);
    }

    private void closeCenterView() {
        finish();
        // The small window is created for SdkState.activity, not for this finishing activity.
        if(!"com.lorretra.market".equals(getApplicationContext().getPackageName())) {
            FloatWindowManager.createSmallWindow(SdkState.activity);
        }
    }

    private void initView() {
        leftContainerId = ResourceUtils.getWidgetId(this, "container_left");
        leftContainer = (FrameLayout) findViewById(leftContainerId);
        rightContainerId = ResourceUtils.getWidgetId(this, "container_right");
        rightContainer = (FrameLayout) findViewById(ResourceUtils.getWidgetId(this, "container_right"));
        rootLayout = (RelativeLayout) findViewById(ResourceUtils.getWidgetId(this, "rl_bg"));
        // Taps on the background outside both containers close the center.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCenterView();
            }
        });
        // Empty listeners make the containers clickable, so taps inside them are consumed and
        // never reach the background's close listener.
        leftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        rightContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        int widthForUserCenter;
        RelativeLayout.LayoutParams leftParams;
        RelativeLayout.LayoutParams rightParams;
        // In landscape the right container sits to the right of the left one at the big width, and
        // the left container gets the small width; both widths come from dimension resources.
        if (DisplayUtils.isLandscape(this)) {
            RelativeLayout.LayoutParams bigParams = (RelativeLayout.LayoutParams) rightContainer.getLayoutParams();
            bigParams.addRule(RelativeLayout.RIGHT_OF, leftContainer.getId());
            widthForUserCenter = getResources().getDimensionPixelSize(ResourceUtils.getDimenId(this, "new1600_user_center_home_width_big"));
            bigParams.width = widthForUserCenter;
            rightContainer.setLayoutParams(bigParams);

            leftParams = (RelativeLayout.LayoutParams) leftContainer.getLayoutParams();
            widthForUserCenter = getResources().getDimensionPixelSize(ResourceUtils.getDimenId(this, "new1600_user_center_home_width_small"));
        } else {
            rightParams = (RelativeLayout.LayoutParams) rightContainer.getLayoutParams();
            // In portrait the right container no longer positions itself after the left one and
            // fills the width.
            rightParams.removeRule(RelativeLayout.RIGHT_OF);
            rightParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            rightContainer.setLayoutParams(rightParams);

            leftParams = (RelativeLayout.LayoutParams) leftContainer.getLayoutParams();
            widthForUserCenter = RelativeLayout.LayoutParams.MATCH_PARENT;
        }
        // Applies whichever left width the branch above chose.
        leftParams.width = widthForUserCenter;
        leftContainer.setLayoutParams(leftParams);
        // The first page is shown only after both containers are sized.
        switch (type) {
            case 0:
                showUserCenter(null);
                break;
            case 1:
                showPaymentCenter();
                break;
            case 2:
                showUserCenter(nextPages);
                break;
        }
    }

    private void showPaymentCenter() {
        PagedFragment fragment = PayFragment.newInstance();
        fragment.setFragmentChangeListener(this);
        onFragmentShow(fragment);
    }

    private void showUserCenter(ArrayList<String> nextPages) {
        PagedFragment fragment = new UserCenterFragment();
        fragment.setFragmentChangeListener(this);
        onFragmentShow(fragment);
    }

    private void switchFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {
            // The user center goes to the left container and every other page to the right one.
            transaction.add(fragment instanceof UserCenterFragment ? leftContainerId : rightContainerId, fragment);
            transaction.addToBackStack(null);
        } else {
            transaction.show(fragment);
        }
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // LinkedHashMap keeps insertion order, so the last value is the earliest-inserted key
        // still present that was put most recently; with nothing tracked, back closes the center.
        if (!fragmentMap.isEmpty()) {
            onFragmentHide((PagedFragment) fragmentMap.values().toArray()[fragmentMap.size() - 1]);
        } else {
            closeCenterView();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("type", -1);
        nextPages = getIntent().getStringArrayListExtra("nextPage");
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResourceUtils.getLayId(this, "sdk_main_layout"));
        initView();
        animateShow();
    }

    @Override
    public void onFragmentHide(PagedFragment fragment) {
        getSupportFragmentManager().beginTransaction().hide(fragment).commit();
        // The center closes when a CenterFragment is hidden, or when nothing is tracked, which
        // covers hiding the user center while no other page is open.
        if (fragmentMap.isEmpty() || fragment instanceof CenterFragment) {
            closeCenterView();
        }
        // Removes whichever page is stored under this class's simple name.
        fragmentMap.remove(fragment.getClass().getSimpleName());
    }

    @Override
    public void onFragmentShow(PagedFragment fragment) {
        // Each tracked page goes through onFragmentHide before the new page is shown.
        for (PagedFragment item : fragmentMap.values()) {
            onFragmentHide(item);
        }
        switchFragment(fragment);
        if (fragment instanceof UserCenterFragment) {
            // the user center stays in the left container and is not tracked
            return;
        }
        // A page of the same class replaces the earlier entry but keeps that entry's place in the
        // insertion order.
        fragmentMap.put(fragment.getClass().getSimpleName(), fragment);
    }
}
