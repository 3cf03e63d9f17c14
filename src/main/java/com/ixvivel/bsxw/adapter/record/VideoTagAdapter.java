/*
 * Marks at most one tag at a time, by index; setSelectPosition redraws every row so the old
 * selection loses its look.
 */
package com.ixvivel.bsxw.adapter.record;

import android.content.Context;
import android.widget.TextView;

import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.adapter.CommonAdapter;
import com.ixvivel.bsxw.utils.ViewHolder;

import java.util.List;

/**
 * 视频标签 adapter: one cell per tag, the selected tag drawn with the selected background.
 */
public class VideoTagAdapter extends CommonAdapter<String> {
    /**
     * -1 means nothing chosen; any index outside the list likewise marks no cell.
     */
    private int selectPosition = -1;

    public VideoTagAdapter(Context context, List<String> datas) {
        super(context, datas, R.layout.adapter_video_tag);
    }

    public void setSelectPosition(int position) {
        this.selectPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public void convert(ViewHolder holder, String model, int position) {
        TextView tvTag = holder.getView(R.id.tv_tag);
        tvTag.setText(model);
        boolean selected = position == selectPosition;
        // Both the selected state and the explicit background are set, so a recycled row never
        // keeps the previous row's look.
        tvTag.setSelected(selected);
        tvTag.setBackgroundResource(selected ? R.drawable.bg_video_tag_selected : R.drawable.bg_video_tag);
    }
}
