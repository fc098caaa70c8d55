/*
 * Inflates one row per level and caches its icon and text views in a holder on the row's tag, so a
 * recycled row skips the view lookups. Each bind loads iconurl1 into the icon through the shared
 * ImageLoaderManager and sets the experience value as the row's text.
 */
package com.lorretra.xysdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretra.xysdk.bean.LevelListResultBean;
import com.lorretra.xysdk.tools.ImageLoaderManager;
import com.lorretra.xysdk.tools.ResourceUtils;

/**
 * 会员等级规则：每行一个等级的图标和所需成长值。
 */
public class LevelAdapter extends ListAdapter<LevelListResultBean.LevelInfo> {

    public LevelAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LevelViewHolder vh;
        if (convertView == null) {
            // Passing parent with attachToRoot false gives the row its layout params from the list
            // without adding it to the list.
            convertView = inflater.inflate(ResourceUtils.getLayId(context, "xy_item_member_growth"), parent, false);
            vh = new LevelViewHolder();
            vh.levelIconView = (ImageView) convertView.findViewById(ResourceUtils.getWidgetId(context, "iv_icon_level"));
            vh.experienceView = (TextView) convertView.findViewById(ResourceUtils.getWidgetId(context, "tv_exp"));
            convertView.setTag(vh);
        } else {
            vh = (LevelViewHolder) convertView.getTag();
        }
        LevelListResultBean.LevelInfo info = getItem(position);
        ImageLoaderManager.getInstance(context).displayImage(vh.levelIconView, info.getIconurl1());
        vh.experienceView.setText(info.getExperience());
        return convertView;
    }

    private static class LevelViewHolder {
        private ImageView levelIconView;
        private TextView experienceView;
    }
}
