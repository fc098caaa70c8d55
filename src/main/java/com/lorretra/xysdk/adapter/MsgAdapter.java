/*
 * Lists messages and keeps track of which ones have been read. The adapter loads the read message
 * ids from the "hasReadMsg" string set in the "XY_SDK_MSG" preferences. getView shows a red dot on
 * each unread row. Tapping a message body adds its id to the set, saves the set, redraws the list
 * and then follows the link: "app:" links open the market app detail page and "http" links open a
 * web view.
 */
package com.lorretra.xysdk.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.bean.MsgInfoBean;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.util.NavigationUtils;
import com.lorretra.xysdk.util.PreferenceHelper;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 消息数据的Adapter
 */

public class MsgAdapter extends ListAdapter<MsgInfoBean.Info> {


    /**
     * Serves as the default when no stored set exists; the loaded set then replaces it.
     */
    private Set<String> readMsgIds = new LinkedHashSet<>();

    public MsgAdapter(Context context) {
        super(context);
        initAllHasReadValues();
    }

    /**
     * 读取本地存储，缓存哪些消息已读
     */
    private void initAllHasReadValues() {
        // Reads from SdkState.activity rather than from the adapter's context.
        readMsgIds = PreferenceHelper.getStringSet(SdkState.activity, "XY_SDK_MSG", "hasReadMsg", readMsgIds);
    }



    private void onClickBody(String url, String id) {
        //是否是已读
        if (!readMsgIds.contains(id)) {
            // A message is marked read before its link is checked, so a message with an empty or
            // unsupported link still loses its red dot.
            readMsgIds.add(id);
            PreferenceHelper.setStringSet(SdkState.activity, "XY_SDK_MSG", "hasReadMsg", readMsgIds);
            // Redraws the list so the red dot of the tapped row disappears.
            notifyDataSetChanged();
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Links take the form "app:id-name": "app:123-Game" gives appId "123" and name "Game",
        // while "app:123" falls back to "官方". Schemes other than "app:" and "http" do nothing.
        if (url.startsWith("app:")) {
            //处理应用内容
            if (!SdkState.isApkInstalled(context, "com.lorretra.market")) {//判断是否存在应用商店，有就跳转
                return;
            }

            List<String> infoList = Arrays.asList(url.substring(4).split("-"));
            if (infoList.isEmpty()) {
                return;
            }

            String appId = infoList.get(0);
            String appName;
            if (infoList.size() > 1) {
                appName = infoList.get(1);
            } else {
                appName = "官方";
            }

            NavigationUtils.startMarketAppDetails(SdkState.activity, appId, appName, "sdkmsg", "1");
        } else if (url.startsWith("http")) {
            //处理网页
            NavigationUtils.startDefWebView(SdkState.activity, url);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MsgInfoBean.Info entity = getItem(position);
        MsgViewHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(ResourceUtils.getLayId(context,"xy_item_msg"), parent, false);
            vh = new MsgViewHolder();
            vh.redPointView = convertView.findViewById(ResourceUtils.getWidgetId(context,"icon_red_point"));
            vh.titleView = (TextView) convertView.findViewById(ResourceUtils.getWidgetId(context,"tv_title"));
            vh.timeView = (TextView) convertView.findViewById(ResourceUtils.getWidgetId(context,"tv_time"));
            vh.bodyView = (TextView) convertView.findViewById(ResourceUtils.getWidgetId(context,"tv_body"));
            // The holder is stored as the view's tag so that recycled views skip the id lookups.
            convertView.setTag(vh);
        } else {
            vh = (MsgViewHolder) convertView.getTag();
        }

        // INVISIBLE keeps the dot's space in the layout, so titles stay aligned whether or not a
        // dot shows.
        vh.redPointView.setVisibility(isShowRedPoint(entity.getId()) ? View.VISIBLE : View.INVISIBLE);
        vh.titleView.setText(entity.getTitle());

        vh.timeView.setText(entity.getDate());
        vh.bodyView.setText(entity.getBody());
        // setFlags replaces the paint's whole flag set with underline alone.
        vh.bodyView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线

        // A new listener is attached on each bind so that it captures this row's entity, not the
        // entity of the row the view previously showed.
        vh.bodyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickBody(entity.getLinkurl(), entity.getId());
            }
        });

        return convertView;
    }


    /**
     * @param msgId 消息列表的id
     * @return 是否是未读
     */
    boolean isShowRedPoint(String msgId) {
        // A message counts as unread whenever its id is not in the read set.
        return !readMsgIds.contains(msgId);
    }


    private static class MsgViewHolder {
        private View redPointView;
        private TextView titleView;
        private TextView timeView;
        private TextView bodyView;
    }
}
