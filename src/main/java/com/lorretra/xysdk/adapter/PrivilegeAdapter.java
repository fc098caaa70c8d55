/*
 * Pages a list of privilege entries in a ViewPager, one inflated layout per entry showing an icon
 * loaded from its URL and the description text. addAll fills or replaces the shared list and then
 * calls notifyDataSetChanged, while instantiateItem reads that same list by position, so the list
 * must not change without that notification. Arrow clicks are not acted on here; they are passed
 * to the listener set through setOnItemsListener, which decides how to move the pager. The layout
 * and view ids are looked up by name through ResourceUtils each time a page is created.
 */
package com.lorretra.xysdk.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretra.xysdk.bean.LevelListResultBean;
import com.lorretra.xysdk.listener.OnItemsListener;
import com.lorretra.xysdk.tools.ImageLoaderManager;
import com.lorretra.xysdk.tools.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员特权详情：每页一个特权（图标、说明），左右箭头翻到上一项 / 下一项。
 */
public class PrivilegeAdapter extends PagerAdapter {
    /**
     * Backing list for every page; getLstData returns this same instance, so a caller that edits
     * it must also call notifyDataSetChanged.
     */
    private final List<LevelListResultBean.PrivilegesInfo> items = new ArrayList<>();
    private OnItemsListener onItemsListener;

    public PrivilegeAdapter() {
    }

    /**
     * With replace false the new entries are appended after the current ones; a null list still
     * refreshes, after clearing if replace is true.
     */
    public void addAll(List<LevelListResultBean.PrivilegesInfo> list, boolean replace) {
        if (replace) {
            items.clear();
        }
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<LevelListResultBean.PrivilegesInfo> getLstData() {
        return items;
    }

    public void setOnItemsListener(OnItemsListener onItemsListener) {
        this.onItemsListener = onItemsListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(
                ResourceUtils.getLayId(container.getContext(), "xy_item_member_privilege"), container, false);
        ImageView iconView = (ImageView) view.findViewById(ResourceUtils.getWidgetId(container.getContext(), "icon_privilege"));
        TextView contentView = (TextView) view.findViewById(ResourceUtils.getWidgetId(container.getContext(), "tv_content"));
        View leftArrow = view.findViewById(ResourceUtils.getWidgetId(container.getContext(), "btn_left_arrow"));
        View rightArrow = view.findViewById(ResourceUtils.getWidgetId(container.getContext(), "btn_right_arrow"));

        LevelListResultBean.PrivilegesInfo info = items.get(position);
        ImageLoaderManager.getInstance(container.getContext()).displayImage(iconView, info.getIconurl());
        contentView.setText(info.getDescription());
        // The left arrow is hidden on the first page and the right arrow on the last, with
        // INVISIBLE keeping their space; with 3 items page 0 shows only the right arrow, page 2
        // only the left, and a single item shows neither.
        leftArrow.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
        rightArrow.setVisibility(position < items.size() - 1 ? View.VISIBLE : View.INVISIBLE);
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after pages were built still
                // takes effect; while it is null a click does nothing.
                if (onItemsListener != null) {
                    onItemsListener.onLast();
                }
            }
        });
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemsListener != null) {
                    onItemsListener.onNext();
                }
            }
        });
        // The inflate call passed attachToRoot false, so the page must be attached here before it
        // is returned.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view that instantiateItem returned for this position.
        container.removeView((View) object);
    }
}
