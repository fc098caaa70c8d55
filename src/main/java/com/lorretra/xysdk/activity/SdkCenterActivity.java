/*
 * Full-screen activity that hosts a stack of paged fragments in a left container, sliding it in
 * from the left. The intent's "type" extra picks the first page: the user center, the payment
 * page, or the user center with a list of next pages. Each page registers this activity as its
 * FragmentChangeListener. onFragmentShow adds a page on top and records it by index, and
 * onFragmentHide hides a page and makes the one at the previous index current. Hiding the index-0
 * page, or pressing back with no current page, closes the activity.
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
import android.widget.LinearLayout;

import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.listener.FragmentChangeListener;
import com.lorretra.xysdk.fragment.CenterFragment;
import com.lorretra.xysdk.fragment.PagedFragment;
import com.lorretra.xysdk.fragment.PayFragment;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.util.DisplayUtils;
import com.lorretra.xysdk.view.FloatWindowManager;

import java.util.ArrayList;
import java.util.HashMap;

public class SdkCenterActivity extends FragmentActivity implements FragmentChangeListener {
    private FrameLayout containerLeft;
    private int containerLeftId;
    private PagedFragment currentFragment;
    /**
     * Pages keyed by their index; showing a page whose index is already present replaces the
     * earlier entry.
     */
    private final HashMap<Integer, PagedFragment> fragmentMap = new HashMap<>();
    /**
     * Page names from the "nextPage" extra, passed on only when type is 2; null when the extra is
     * absent.
     */
    private ArrayList<String> nextPages;
    /**
     * Comes from the "type" extra and is -1 when absent; values other than 0, 1 and 2 show no
     * page.
     */
    private int type;

    private void animateShow() {
        // Starts one own-width to the left and ends in place, a slide in from the left edge.
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(500); // animation duration
        containerLeft.startAnimation(anim);
    }

    /**
     * The floating window is recreated unless running inside the com.lorretra.market package.
     */
    private void closeCenterView() {
        // The small window is created for SdkState.activity, not for this finishing activity.
        finish();
        if(!"com.lorretra.market".equals(getApplicationContext().getPackageName())) {
            FloatWindowManager.createSmallWindow(SdkState.activity);
        }
    }

    private void initView() {
        containerLeftId = ResourceUtils.getWidgetId(this, "container_left");
        containerLeft = (FrameLayout) findViewById(containerLeftId);
        LinearLayout containerRight = (LinearLayout) findViewById(ResourceUtils.getWidgetId(this, "container_right"));
        containerRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCenterView();
            }
        });
        // The right area, which closes the center when tapped, appears only in landscape.
        containerRight.setVisibility(DisplayUtils.isLandscape(this) ? View.VISIBLE : View.GONE);
        // Runs after the containers are found, since showing a page commits into containerLeftId.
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
        PagedFragment fragment = CenterFragment.newInstance(nextPages);
        fragment.setFragmentChangeListener(this);
        onFragmentShow(fragment);
    }

    private void switchFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A new page is added on top rather than replacing, so earlier pages stay in the container
        // beneath it; the transaction is also pushed on the back stack.
        if (!fragment.isAdded()) {
            transaction.add(containerLeftId, fragment);
            transaction.addToBackStack(null);
        } else {
            transaction.show(fragment);
        }
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Back closes the current page by the same path a page uses to close itself.
        if (currentFragment != null) {
            onFragmentHide(currentFragment);
        } else {
            finish();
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
        setContentView(ResourceUtils.getLayId(this, "xy_main_layout"));
        initView();
        animateShow();
    }

    @Override
    public void onFragmentHide(PagedFragment fragment) {
        // Hides rather than removes, so the page stays added, and a later switchFragment would
        // only show it again.
        getSupportFragmentManager().beginTransaction().hide(fragment).commit();
        int index = fragment.getIndex();
        // Index 0 is the root page, so hiding it closes the whole center.
        if (index == 0) {
            currentFragment = null;
            closeCenterView();
        } else {
            // Example: hiding the page at index 2 makes index 1 current and calls its updateData.
            // If nothing was recorded at index - 1, currentFragment becomes null and the next back
            // press finishes.
            currentFragment = fragmentMap.get(index - 1);
            if (currentFragment != null) {
                currentFragment.updateData();
            }
        }
    }

    @Override
    public void onFragmentShow(PagedFragment fragment) {
        switchFragment(fragment);
        currentFragment = fragment;
        fragmentMap.put(fragment.getIndex(), fragment);
    }
}
