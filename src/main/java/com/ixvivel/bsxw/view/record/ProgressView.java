package com.ixvivel.bsxw.view.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixvivel.bsxw.R;
import com.yixia.weibo.sdk.model.MediaObject;

import java.util.List;

/**
 * The record screen's progress bar: each recorded part of the MediaObject as a length of the bar
 * (the whole width is the maximum duration), parts split by a thin gap, a part marked for removal in
 * the delete colour. Call invalidate() to follow a part being recorded.
 */
public class ProgressView extends View {
    private final Paint progressPaint = new Paint();
    private final Paint splitPaint = new Paint();
    private final Paint removePaint = new Paint();
    private final int splitWidth;
    private MediaObject mMediaObject;
    private int mMaxDuration;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressPaint.setColor(getResources().getColor(R.color.color_record_progress));
        splitPaint.setColor(getResources().getColor(R.color.camera_progress_split));
        removePaint.setColor(getResources().getColor(R.color.camera_progress_delete));
        // The gap is 1.5 dp and at least 1 px. Density 2 gives 3 px, and density 0.5 gives 1 px.
        splitWidth = Math.max(1, (int) (getResources().getDisplayMetrics().density * 1.5f));
    }

    public void setData(MediaObject mediaObject) {
        this.mMediaObject = mediaObject;
        invalidate();
    }

    /** The duration (ms) the whole width stands for. */
    public void setMaxDuration(int maxDuration) {
        // Does not invalidate. Takes effect at the next draw.
        this.mMaxDuration = maxDuration;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // No data, or a maximum of 0 or less, draws nothing. This also avoids dividing by zero.
        if (mMediaObject == null || mMaxDuration <= 0) {
            return;
        }
        List<MediaObject.MediaPart> parts = mMediaObject.getMediaParts();
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int duration = 0;
        float left = 0;
        for (MediaObject.MediaPart part : parts) {
            duration += part.getDuration();
            // Float math avoids int overflow and rounding. Width 1000, max 10000 ms and 2500 ms
            // recorded give 250. The result is clamped to the width.
            float right = Math.min(width, (float) duration * width / mMaxDuration);
            canvas.drawRect(left, 0, right, height, part.remove ? removePaint : progressPaint);
            // Parts beyond the maximum duration are not drawn.
            if (right >= width) {
                break;
            }
            // the gap after a finished part
            if (part.endTime > 0) {
                // The gap is drawn inside the part's right end, so the next part's start does not
                // move.
                canvas.drawRect(right - splitWidth, 0, right, height, splitPaint);
            }
            left = right;
        }
    }
}
