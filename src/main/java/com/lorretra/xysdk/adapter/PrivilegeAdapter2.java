/*
 * Shows each privilege's icon and name in a list. addAll replaces the whole contents, and getView
 * reuses the tagged holder, loads the icon from its URL through the ImageLoaderManager instance
 * and sets the name text.
 */
package com.lorretra.xysdk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretra.xysdk.bean.LevelUpBaseBean;
import com.lorretra.xysdk.tools.ImageLoaderManager;
import com.lorretra.xysdk.tools.ResourceUtils;

import java.util.List;

/**
 * 专享特权的Adapter
 */

public class PrivilegeAdapter2 extends ListAdapter<LevelUpBaseBean.Privilege> {

    public PrivilegeAdapter2(Context context) {
        super(context);
    }

    @Override
    public void addAll(List<LevelUpBaseBean.Privilege> items) {
        // Clearing first makes each call replace the list rather than append to it.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PrivilegeViewHolder vh;
        LevelUpBaseBean.Privilege privilege = getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(ResourceUtils.getLayId(context,"xy_item_privilege"), parent, false);
            vh = new PrivilegeViewHolder();
            vh.iconView = (ImageView) convertView.findViewById(ResourceUtils.getWidgetId(context,"iv_icon"));
            vh.nameView = (TextView) convertView.findViewById(ResourceUtils.getWidgetId(context,"tv_name"));
            convertView.setTag(vh);
        } else {
            vh = (PrivilegeViewHolder) convertView.getTag();
        }
        // Called on every bind, recycled rows included, so the icon is reloaded from this row's
        // URL.
        ImageLoaderManager.getInstance(context).displayImage(vh.iconView, privilege.getIconurl());
        vh.nameView.setText(privilege.getName());
        return convertView;
    }

    private static class PrivilegeViewHolder {
        private ImageView iconView;
        private TextView nameView;
    }
}
