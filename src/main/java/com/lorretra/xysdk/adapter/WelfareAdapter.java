/*
 * Shows welfare activity cards in a RecyclerView, each with a remote background image, a title and
 * a description. onCreate inflates the card layout by resource name, and onBind passes each Info
 * to WelfareViewHolder.setData. The shared ImageLoaderManager instance loads each image URL into a
 * rounded image view.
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

import com.lorretra.xysdk.bean.WelfareActivityBean;
import com.lorretra.xysdk.tools.ImageLoaderManager;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.view.RoundedImageView;

import java.util.List;

public class WelfareAdapter extends BaseRecyclerAdapter<WelfareActivityBean.Info> {

    protected Context context;
    protected LayoutInflater inflater;
    private ImageLoaderManager imageLoader;

    public WelfareAdapter(Context context) {
        super(null);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // One loader instance serves every card this adapter binds.
        imageLoader = ImageLoaderManager.getInstance(context);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    protected void onBind(RecyclerView.ViewHolder holder, int position, WelfareActivityBean.Info info, List<Object> list) {
        // Holders of another type are left unbound.
        if (holder instanceof WelfareViewHolder) {
            ((WelfareViewHolder) holder).setData(info, position, list);
        }
    }

    @Override
    protected ItemViewHolder onCreate(ViewGroup parent, int viewType) {
        // The card layout id is resolved by name, so this resource name must exist in the package.
        return new WelfareViewHolder(inflater.inflate(ResourceUtils.getLayId(context, "xy_item_events"), parent, false));
    }

    class WelfareViewHolder extends BaseRecyclerAdapter<WelfareActivityBean.Info>.ItemViewHolder {
        RoundedImageView background;
        TextView title;
        TextView description;

        public WelfareViewHolder(View itemView) {
            super(itemView);
            // Views are found once per inflated card, by name from the item view's context.
            background = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "iv_bg"));
            title = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_title"));
            description = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_description"));
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void setData(@NonNull WelfareActivityBean.Info info, int position, List<Object> list) {
            title.setText(info.getTitle());
            // The image is requested on every bind, so a recycled card gets the new activity's
            // picture.
            imageLoader.displayImage(background, info.getImageUrl());
            description.setText(info.getDescription());
            // The 3dp corner radius is reapplied on every bind, after the image load is requested.
            background.setCornerRadiusDp(3f);
        }
    }
}
