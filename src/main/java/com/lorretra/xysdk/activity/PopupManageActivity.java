/*
 * Full-screen activity that shows queued popup fragments one at a time in a single container,
 * fading the container in on creation. It takes its queue from the PopupManage singleton and
 * registers itself as each fragment's FragmentChangeListener. When a fragment reports that it is
 * hidden, or the user presses back, the next queued fragment replaces it. The activity finishes
 * once the queue is empty.
 */
package com.lorretra.xysdk.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import com.lorretra.xysdk.listener.FragmentChangeListener;
import com.lorretra.xysdk.fragment.PagedFragment;
import com.lorretra.xysdk.tools.PopupManage;
import com.lorretra.xysdk.tools.ResourceUtils;

import java.util.ArrayList;

public class PopupManageActivity extends FragmentActivity implements FragmentChangeListener {

    private FrameLayout container;
    private int containerId;
    /**
     * Popups still to show; index 0 is shown next.
     */
    private ArrayList<PagedFragment> fragments = new ArrayList<>();

    private void animateShow() {
        AlphaAnimation anim = new AlphaAnimation(0f, 1f);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(200); // animation duration
        container.startAnimation(anim);
    }

    private void initView() {
        // The id is looked up by name, matching the layout that onCreate loads by name.
        containerId = ResourceUtils.getWidgetId(this, "container");
        container = (FrameLayout) findViewById(containerId);
    }

    private void showNext() {
        // An empty queue ends the activity, so dismissing the last popup closes it.
        if (fragments.isEmpty()) {
            finish();
        } else {
            // Popups appear in queue order: with A and B queued, onCreate shows A, the first hide
            // shows B, and the second hide finishes.
            PagedFragment fragment = fragments.remove(0);
            fragment.setFragmentChangeListener(this);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // replace detaches the previous popup, so only one is in the container at a time.
            transaction.replace(containerId, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves to the next popup instead of closing all of them.
        showNext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResourceUtils.getLayId(this, "xy_popup_layout"));
        initView();
        animateShow();
        // The queue is read after the container id is known, because showNext commits into that
        // container. A popup restored with a recreated activity stays shown and only gets this
        // activity as its listener again.
        fragments = PopupManage.getInstance().getLstFragments();
        Fragment restored = getSupportFragmentManager().findFragmentById(containerId);
        if (restored instanceof PagedFragment) {
            ((PagedFragment) restored).setFragmentChangeListener(this);
        } else {
            showNext();
        }
    }

    @Override
    public void onFragmentHide(PagedFragment fragment) {
        // Each popup's own dismissal advances the queue.
        showNext();
    }

    @Override
    public void onFragmentShow(PagedFragment fragment) {

    }
}
