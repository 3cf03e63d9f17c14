/*
 * Binds video items to grid or list cells: a cover, a title, play and share counts, and a tag with
 * the duration. Each of those three text labels is hidden when its value is empty. Tapping a cell
 * opens a web page for ads and the video detail screen for any other item. The type given to the
 * constructor, when not null, replaces each item's class id in that call.
 */
package com.ixvivel.bsxw.adapter.index;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.adapter.CommonAdapter;
import com.ixvivel.bsxw.bean.index.Video;
import com.ixvivel.bsxw.ui.ActivityJump;
import com.ixvivel.bsxw.utils.ViewHolder;
import com.ts.frescouse.utils.FrescoUtils;

import java.text.DecimalFormat;
import java.util.Locale;

public class VideoAdapter extends CommonAdapter<Video> {

    private FrescoUtils fBitmap;
    private String type;

    public VideoAdapter(Context context, FrescoUtils fBitmap, String type) {
        // No list is given here; items are expected to be supplied to the CommonAdapter base
        // later.
        super(context, null, R.layout.adapter_video);
        this.fBitmap = fBitmap;
        this.type = type;
    }

    @Override
    public void convert(ViewHolder holder, final Video model, int position) {
        // INVISIBLE rather than GONE keeps the label's space, so cells with and without counts
        // keep the same layout.
        if (TextUtils.isEmpty(model.getRead_num())) {
            holder.getView(R.id.adapter_video_play_num).setVisibility(View.INVISIBLE);
        } else {
            holder.getView(R.id.adapter_video_play_num).setVisibility(View.VISIBLE);
            holder.setText(R.id.adapter_video_play_num, model.getRead_num());
        }
        if (TextUtils.isEmpty(model.getShare_num())) {
            holder.getView(R.id.adapter_video_share_num).setVisibility(View.INVISIBLE);
        } else {
            holder.getView(R.id.adapter_video_share_num).setVisibility(View.VISIBLE);
            holder.setText(R.id.adapter_video_share_num, model.getShare_num());
        }
        if(TextUtils.isEmpty(model.getTag())){
            holder.getView(R.id.adapter_video_channel_and_time).setVisibility(View.INVISIBLE);
        }else {
            holder.getView(R.id.adapter_video_channel_and_time).setVisibility(View.VISIBLE);
            // Joins the tag and the formatted duration with a slash, for example a tag "News" with
            // 125 seconds gives "News/02′05″".
            holder.setText(R.id.adapter_video_channel_and_time, String.format("%s/%s", model.getTag(), secToTimeFormat(model.getVideo_duration())));
        }
        fBitmap.displayDefault((SimpleDraweeView) holder.getView(R.id.adapter_video_image), model.getVideo_cover());
        holder.setText(R.id.adapter_video_title, model.getTitle());
        holder.click(R.id.adapter_video_touchview, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Items of type "ad" go straight to their web URL; mContext must be an Activity,
                // or the cast fails here and in the detail call below.
                if ("ad".equals(model.getType())) {
                    ActivityJump.toAppWebActivity((Activity) mContext, model.getWeb_url(), null);
                } else {
                    // A null type passes each item's own class id, and a non-null type passes that
                    // same type for every item.
                    ActivityJump.toVideoDetail((Activity) mContext, model.getId(), model.getTitle(),
                            type == null ? model.getClass_id() : type,
                            model.getVideo_url(), model.getVideo_cover(),
                            model.getWeb_url(), model.getVideo_duration(),
                            model.getTag(),
                            model.getResolution());
                }

            }
        });
    }

    /**
     * Splits seconds into minutes and seconds, each padded to two digits. For example 125 gives
     * "02′05″", and 3725 gives "62′05″" because minutes are not folded into hours. Zero or
     * negative input gives "00′00″".
     */
    private String secToTimeFormat(int time) {
        String timeStr = "00′00″";
        if (time > 0) {
            int min = time / 60;
            int sec = time % 60;

            DecimalFormat decimalFormat = new DecimalFormat("00");
            timeStr = String.format(Locale.getDefault(), "%s′%s″", decimalFormat.format(min), decimalFormat.format(sec));
        }

        return timeStr;
    }
}
