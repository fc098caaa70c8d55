/*
 * Lists VIP tier cards in a RecyclerView and marks each tier against the user level passed to the
 * constructor. Each VIP_INFO supplies resource names for its colours, banner, title and
 * description. VipViewHolder.setData resolves these through ResourceUtils at bind time. The tier's
 * level range drives both the tag text and the status label. The level has no setter, so showing a
 * different level means building a new adapter.
 */
package com.lorretra.xysdk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorretra.xysdk.constant.VIP_INFO;
import com.lorretra.xysdk.tools.ImageLoaderManager;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.ui.view.RoundedRelativeLayout;
import com.lorretra.xysdk.view.CornerScaleRelativeLayout;

import java.util.List;

public class VipAdapter extends BaseRecyclerAdapter<VIP_INFO> {

    protected Context context;
    protected LayoutInflater inflater;
    /**
     * The user's VIP level, compared with each tier's start and end levels.
     */
    private int level=0;

    public VipAdapter(Context context,int viplevel) {
        super(null);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.level=viplevel;
        ImageLoaderManager.getInstance(context);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    protected void onBind(RecyclerView.ViewHolder holder, int position, VIP_INFO data, List<Object> list) {
        // Only VipViewHolder rows are bound.
        if (holder instanceof VipViewHolder) {
            ((VipViewHolder) holder).setData(data, position, list);
        }
    }

    @Override
    protected ItemViewHolder onCreate(ViewGroup parent, int viewType) {
        // The row layout is found by resource name, so this name must exist in the package.
        return new VipViewHolder(inflater.inflate(ResourceUtils.getLayId(context, "xy_item_vip"), parent, false));
    }

    class VipViewHolder extends BaseRecyclerAdapter<VIP_INFO>.ItemViewHolder {
        RoundedRelativeLayout container;
        TextView tagText, description, title;

        TextView vipDescription,currentVip,vipLevel;
        CornerScaleRelativeLayout tagContainer;

        public VipViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "rl_bg"));
            tagContainer= itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "rl_tag"));
            tagText = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_tag"));
            description = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_description"));
            title = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_title"));
            vipDescription= itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_vip_description"));
            currentVip= itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_current_vip"));
            vipLevel= itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_vip_level"));
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void setData(@NonNull VIP_INFO data, int position, List<Object> list) {
            // One colour, resolved from the tier's text-colour name, is applied through
            // setTxtColor.
            setTxtColor(container.getContext().getResources().getColor(ResourceUtils.getColorId(container.getContext(),data.getTextColorID())));
            // A single-level tier reads "VIP 3"; a range reads "VIP 1-3".
            if (data.getStartLevel()==data.getEndLevel()){
                tagText.setText("VIP "+data.getStartLevel());
            }else {
                tagText.setText("VIP "+data.getStartLevel()+"-"+data.getEndLevel());
            }
            // The range is inclusive at both ends. For tier 3-5, level 4 shows "当前等级" (current
            // level), level 6 shows "已超越" (surpassed) and level 2 shows "未达成" (not reached).
            if (level>=data.getStartLevel()&&level<=data.getEndLevel()){
                description.setText("当前等级");
            }else if (level>data.getEndLevel()){
                description.setText("已超越");
            }else {
                description.setText("未达成");
            }

            // Banner, title, description and tag colour all come from resource names in the tier,
            // and each name is looked up at every bind.
            container.setBackground(  container.getContext().getResources().getDrawable(ResourceUtils.getDrawableId(container.getContext(),data.getBannerID())));
            title.setText( title.getResources().getString(ResourceUtils.getStringID(title.getContext(),data.getTitleID())));
            vipDescription.setText(  title.getResources().getString(ResourceUtils.getStringID(title.getContext(),data.getDescriptionID())));
            tagContainer.setBg(container.getResources().getColor(ResourceUtils.getColorId(container.getContext(),data.getBgColorID())));
        }

        /**
         * Sets the same colour on title, VIP description, current-VIP and level text; tagText and
         * description keep their layout colours.
         */
        public void setTxtColor(int color){
            title.setTextColor(color);
            vipDescription.setTextColor(color);
            currentVip.setTextColor(color);
            vipLevel.setTextColor(color);
        }


    }
}
