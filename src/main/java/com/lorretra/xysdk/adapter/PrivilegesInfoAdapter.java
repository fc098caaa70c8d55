/*
 * Shows a table of privileges, each with the level it needs and whether it is unlocked. addAll
 * always puts a built header row at position 0 ahead of the data. getView styles that header as
 * gray text and returns early. For every other row it compares the user's level from UserDataCache
 * with the required level and colors the text and enable icon to match.
 */
package com.lorretra.xysdk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorretra.xysdk.api.UserDataCache;
import com.lorretra.xysdk.bean.LevelListResultBean;
import com.lorretra.xysdk.tools.ResourceUtils;

import java.util.List;

/**
 * 专享特权的Adapter
 */

public class PrivilegesInfoAdapter extends ListAdapter<LevelListResultBean.PrivilegesInfo> {

    public PrivilegesInfoAdapter(Context context) {
        super(context);
    }

    @Override
    public void addAll(List<LevelListResultBean.PrivilegesInfo> items) {
        // The header is an ordinary bean whose fields hold the column titles, so getView can only
        // tell it apart by its position 0.
        LevelListResultBean.PrivilegesInfo title = new LevelListResultBean.PrivilegesInfo();
        title.setName("专享特权");
        title.setLevel("所需等级");
        title.setEnable("是否开通");
        this.items.clear();
        this.items.add(title);
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PrivilegesInfoViewHolder vh;
        LevelListResultBean.PrivilegesInfo privilegesInfo = getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(ResourceUtils.getLayId(context,"xy_item_privileges_info"), parent, false);
            vh = new PrivilegesInfoViewHolder();
            vh.privilegeView = (TextView) convertView.findViewById(ResourceUtils.getWidgetId(context,"tv_privilege"));
            vh.levelView = (TextView) convertView.findViewById(ResourceUtils.getWidgetId(context,"tv_level"));
            vh.enableView = (TextView) convertView.findViewById(ResourceUtils.getWidgetId(context,"tv_enable"));
            vh.enableIconView = (TextView) convertView.findViewById(ResourceUtils.getWidgetId(context,"icon_enable"));

            convertView.setTag(vh);
        } else {
            vh = (PrivilegesInfoViewHolder) convertView.getTag();
        }
        // Gray is shared by the header and by locked rows.
        int grayColorID =  ResourceUtils.getColorID(context,"xy_gray");

        vh.privilegeView.setText(privilegesInfo.getName());
        // The header shows its raw text, while data rows add a prefix, e.g. "3" becomes "V 3".
        vh.levelView.setText(position == 0 ? privilegesInfo.getLevel() : "V " + privilegesInfo.getLevel());
        if (position == 0) {
            vh.enableView.setText(privilegesInfo.getEnable());
            vh.privilegeView.setTextColor(context.getResources().getColor(grayColorID));
            vh.levelView.setTextColor(context.getResources().getColor(grayColorID));
            vh.enableView.setTextColor(context.getResources().getColor(grayColorID));
            vh.enableView.setVisibility(View.VISIBLE);
            vh.enableIconView.setVisibility(View.GONE);
            // The header shows its enable text and hides the icon; data rows below do the
            // opposite, which also resets recycled views.
            return convertView;
        }
        vh.enableView.setVisibility(View.GONE);
        vh.enableIconView.setVisibility(View.VISIBLE);

        int greenColorID = ResourceUtils.getColorID(context,"xy_theme_green");
        int blackColorID = ResourceUtils.getColorID(context,"xy_black");

        int yellowResID = ResourceUtils.getDrawableId(context,"xy_enable_yellow");
        int grayResID = ResourceUtils.getDrawableId(context,"xy_enable_gray");

        // An empty cached level counts as 0, while a non-numeric value throws
        // NumberFormatException.
        int level = !TextUtils.isEmpty(UserDataCache.level) ? Integer.parseInt(UserDataCache.level) : 0;
        // With user level 3 and required "5" the row is gray and locked. A required level of "3"
        // or lower gives a green name, a black level and the yellow icon.
        if (level >= parseLevel(privilegesInfo.getLevel())) {
            vh.privilegeView.setTextColor(context.getResources().getColor(greenColorID));
            vh.levelView.setTextColor(context.getResources().getColor(blackColorID));
            vh.enableIconView.setBackgroundResource(yellowResID);
        } else {
            vh.privilegeView.setTextColor(context.getResources().getColor(grayColorID));
            vh.levelView.setTextColor(context.getResources().getColor(grayColorID));
            vh.enableIconView.setBackgroundResource(grayResID);

        }
        return convertView;
    }

    /**
     * An empty level gives -1, so any user level of 0 or more meets it. Non-numeric text throws
     * NumberFormatException.
     */
    public int parseLevel(String level) {
        if (TextUtils.isEmpty(level)) {
            return -1;
        } else {
            return Integer.parseInt(level);
        }
    }

    private static class PrivilegesInfoViewHolder {
        private TextView privilegeView;
        private TextView levelView;
        private TextView enableView;
        private TextView enableIconView;

    }
}
