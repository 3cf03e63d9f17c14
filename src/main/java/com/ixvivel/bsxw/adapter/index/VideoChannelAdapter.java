/*
 * Shows each video channel as a cover image and a name. Tapping a cell opens the video list for
 * that channel, passing the whole channel object.
 */
package com.ixvivel.bsxw.adapter.index;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.adapter.CommonAdapter;
import com.ixvivel.bsxw.bean.index.VideoChannel;
import com.ixvivel.bsxw.ui.ActivityJump;
import com.ixvivel.bsxw.utils.ViewHolder;
import com.ts.frescouse.utils.FrescoUtils;

public class VideoChannelAdapter extends CommonAdapter<VideoChannel> {

    private FrescoUtils fBitmap;

    public VideoChannelAdapter(Context context, FrescoUtils fBitmap) {
        // The list starts empty and is filled later through the CommonAdapter base.
        super(context, null, R.layout.adapter_video_channel);
        this.fBitmap = fBitmap;
    }

    @Override
    public void convert(ViewHolder holder, final VideoChannel model, int position) {
        fBitmap.displayDefault((SimpleDraweeView) holder.getView(R.id.adapter_video_channel_image), model.getImg_url());
        holder.setText(R.id.adapter_video_channel_title, model.getName());
        holder.click(R.id.adapter_video_channel_touchview, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mContext is cast to Activity, so this adapter has to be built with an Activity
                // context.
                ActivityJump.toVideoList((Activity) mContext, model);
            }
        });
    }
}
