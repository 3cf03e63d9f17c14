/*
 * Shows each reward amount as text followed by the yuan sign.
 */
package com.ixvivel.bsxw.adapter.index;

import android.content.Context;
import android.widget.TextView;

import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.adapter.CommonAdapter;
import com.ixvivel.bsxw.utils.ViewHolder;

import java.util.List;

/**
 * 视频打赏金额选择 adapter
 */
public class VideoRewardAdapter extends CommonAdapter<Float> {

    public VideoRewardAdapter(Context context, List<Float> datas) {
        super(context, datas, R.layout.adapter_video_reward_price);
    }

    @Override
    public void convert(ViewHolder holder, Float model, int position) {
        // The row layout's root view is itself the TextView, so no child lookup is needed.
        TextView view = (TextView) holder.getConvertView();
        // Float's string form keeps the decimal, so 5f shows as "5.0元".
        view.setText(model + "元");
    }
}
