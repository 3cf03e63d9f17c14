/*
 * Grid demo that fills a list with image addresses and hands it, together with fbitmap, to a
 * GridViewAdapter bound to the grid view.
 */
package com.ts.frescouse;

import android.widget.GridView;

import com.example.frescouse.R;

import java.util.ArrayList;
import java.util.List;

public class GridViewActivity extends BaseActivity {
   private GridView gv;
    @Override
    public int layout() {
        return R.layout.act_gridview;
    }

    @Override
    public void initView() {
        gv = (GridView) find(R.id.gridview);
        List<String> urls = new ArrayList<String> ();
        // Each of the 100 passes appends the same three addresses, giving 300 items in which
        // position p repeats address p % 3.
        for (int i = 0;i < 100;i++){
            urls.add("http://img1.mydrivers.com/img/20130518/b38e1a36b28c47b8bdd81d2fb1792ef8.jpg");
            urls.add("http://att.3dmgame.com/att/forum/201211/17/002332bm7dsgbbjmzgbmbu.jpg");
            urls.add("http://d.lanrentuku.com/down/png/1512/2015shengdanjie-png-tubiao/reindeer.png");
        }
        gv.setAdapter(new GridViewAdapter(this,urls, fbitmap));
    }
}
