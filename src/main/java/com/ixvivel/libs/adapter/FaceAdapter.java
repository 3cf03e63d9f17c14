/*
 * Supplies the cells of one page of an emoji grid: up to 20 faces from EmojiUtil.faceid, starting
 * at currentPage * 20, plus a delete cell. getCount sizes the page, and getView reuses cells
 * through a ViewHolder tag and sets either the delete drawable or a face resource. Page 5 is
 * treated as the final, shorter page.
 */
package com.ixvivel.libs.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvivel.R;
import com.ixvivel.libs.tools.EmojiUtil;
import com.ixvivel.libs.tools.ZLog;

public class FaceAdapter extends BaseAdapter {
    /**
     * Zero-based page index that shifts every face lookup by 20 per page.
     */
    private int currentPage = 0; //当前表情页
    private LayoutInflater inflater;

    public FaceAdapter(Context context, int currentPage) {
        inflater = LayoutInflater.from(context);
        this.currentPage = currentPage;
    }

    @Override
    public int getCount() {
        // Pages hold 20 faces plus one delete cell, but page 5 shows only the remainder; for
        // example, 110 faces gives 110 % 20 + 1 = 11 cells.
        return currentPage == 5 ? EmojiUtil.faceid.length % 20 + 1 : 20 + 1;
    }

    @Override
    public Object getItem(int position) {
        return EmojiUtil.faceCollection[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        ImageView faceIV;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_emoji, null);
            viewHolder.faceIV = (ImageView) convertView
                    .findViewById(R.id.adapter_face_emoji);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (position == 20) { //删除按钮
            viewHolder.faceIV.setImageResource(R.drawable.face_del);
        } else {
            if(currentPage==5){
                // On the last page the delete cell comes right after the remaining faces, for
                // example at index 10 when 10 faces remain.
                if(position==EmojiUtil.faceid.length%20){
                    viewHolder.faceIV.setImageResource(R.drawable.face_del);
                }else{
                    int pos = currentPage * 20 + position;
                    ZLog.i("pos = "+(pos));
                    viewHolder.faceIV.setImageResource(EmojiUtil.faceid[pos]);
                }

            }else{
                // Example: page 2, position 3 reads faceid[43].
                int pos = currentPage * 20 + position;
                viewHolder.faceIV.setImageResource(EmojiUtil.faceid[pos]);
            }

        }
        return convertView;
    }
}
