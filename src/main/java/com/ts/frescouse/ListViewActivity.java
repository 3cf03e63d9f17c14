/*
 * List demo that fills a list with fifteen image addresses repeated ten times and passes it, with
 * the activity and fbitmap, to a ListViewAdapter on the list view.
 */
package com.ts.frescouse;

import android.widget.ListView;

import com.example.frescouse.R;

import java.util.ArrayList;
import java.util.List;

public class ListViewActivity extends BaseActivity {
    private ListView lv;
    @Override
    public int layout() {
        return R.layout.act_listview;
    }

    @Override
    public void initView() {
        lv = (ListView) find(R.id.listview);
        List<String> urls = new ArrayList<String>();
        // Each of the 10 passes appends the same 15 entries in order, so the list holds 150 items
        // and position p shows entry p % 15; for example, position 16 shows the second address
        // again.
        for (int i = 0; i < 10; i++) {
            urls.add("http://img1.mydrivers.com/img/20130518/b38e1a36b28c47b8bdd81d2fb1792ef8.jpg");
            urls.add("http://att.3dmgame.com/att/forum/201211/17/002332bm7dsgbbjmzgbmbu.jpg");
            urls.add("http://d.lanrentuku.com/down/png/1512/2015shengdanjie-png-tubiao/reindeer.png");
            urls.add("http://img.bizhi.sogou.com/images/2015/07/14/1230625.jpg?f=download");
            urls.add("http://img.bizhi.sogou.com/images/2015/06/17/1202975.jpg?f=download");
            urls.add("http://img.bizhi.sogou.com/images/2015/06/17/1202977.jpg?f=download");
            urls.add("http://img.bizhi.sogou.com/images/2015/05/15/1173409.jpg?f=download");
            urls.add("http://img.bizhi.sogou.com/images/2015/05/15/1173405.jpg?f=download");
            urls.add("http://img.bizhi.sogou.com/images/2015/05/15/1173406.jpg?f=download");
            urls.add("http://img.bizhi.sogou.com/images/2015/05/15/1173390.jpg?f=download");
            urls.add("http://img.bizhi.sogou.com/images/2015/05/15/1173384.jpg?f=download");
            urls.add("http://img.bizhi.sogou.com/images/2015/05/15/1173301.jpg?f=download");
            urls.add("http://img.bizhi.sogou.com/images/2015/03/12/1113220.jpg?f=download");
            urls.add("http://img.bizhi.sogou.com/images/2015/03/12/1113215.jpg?f=download");
            urls.add("http://img.bizhi.sogou.com/images/2015/03/12/1113211.jpg?f=download");

        }

        // The adapter is created once here; urls is not changed after this point.
        lv.setAdapter(new ListViewAdapter(this,urls, fbitmap));
    }
}
