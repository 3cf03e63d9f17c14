/*
 * Home screen that sets up a navigation drawer whose toggle drives a DrawerArrowDrawable, fills
 * the drawer with twelve entries, and loads one sample image into the main drawee with a listener
 * that logs its size and quality. Entries 0 to 3 change the arrow's animation, progress and
 * colour, entries 4 to 10 each start a demo activity, and entry 11 clears caches through fbitmap.
 * The toggle's state is synced in initView, in onPostCreate and after arrow changes, so the
 * indicator matches the drawer.
 */
package com.ts.frescouse;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.example.frescouse.R;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.image.QualityInfo;
import com.ts.frescouse.view.ldrawer.ActionBarDrawerToggle;
import com.ts.frescouse.view.ldrawer.DrawerArrowDrawable;

@SuppressLint("ResourceAsColor")
public class MainActivity extends BaseActivity {
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerArrowDrawable drawerArrow;
    private boolean drawerArrowColor;
    @Override
    public int layout() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        mDrawerLayout = (DrawerLayout) find(R.id.drawer_layout);
        mDrawerList = (ListView) find(R.id.navdrawer);

// 设置drawer开关
        drawerArrow = new DrawerArrowDrawable(this){
            @Override
            public boolean isLayoutRtl() {
                return false;
            }
        };
        mDrawerToggle = new ActionBarDrawerToggle(this, /* 主窗体 */
                mDrawerLayout, /*  drawer layout */
                drawerArrow, /* 这里用于显示打开和关闭drawer的indicator的Drawable对象 */
                R.string.drawer_open, /* 开启drawer的描述*/
                R.string.drawer_close /* 关闭drawer的描述*/
        ) {

            /** 当drawer完全关闭时调用*/
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu(); // 创建新调用 onPrepareOptionsMenu()
            }

            /** 当drawer完全打开时调用*/
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu(); // 创建新调用 onPrepareOptionsMenu()
            }
        };
        // setDrawerListener makes the drawer layout report open, close and slide events to the
        // toggle; syncState then aligns the indicator with the drawer's current state.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

// 填充list内容
        String[] values = new String[]{
                "停止动画(返回图标)",
                "停止动画(Home图标)",
                "开启动画",
                "改变图标颜色",
                "xml配置属性(上面的4个就不要管了)",
                "代码配置属性(普通)",
                "加载进度",
                "Gif",
                "JPEG渐进式加载",
                "listview",
                "gridview",
                "清除缓存"
        };
        // Positions in values are the case numbers of the click switch below, so adding or
        // reordering entries means changing that switch to match; cases 0 to 11 cover one entry
        // each.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_list_item_1, android.R.id.text1, values);
        mDrawerList.setAdapter(adapter);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position){
                    case 0:
                        // With animation off, the arrow is pinned: progress 1.0 for the back-arrow
                        // look here, and 0.0 for the home icon in case 1, matching the entry
                        // labels.
                        mDrawerToggle.setAnimateEnabled(false);
                        drawerArrow.setProgress(1.0f);
                        break;
                    case 1:
                        mDrawerToggle.setAnimateEnabled(false);
                        drawerArrow.setProgress(0.0f);
                        break;
                    case 2:
                        // Turning animation back on and calling syncState lets the toggle drive
                        // the arrow from the drawer state again.
                        mDrawerToggle.setAnimateEnabled(true);
                        mDrawerToggle.syncState();
                        break;
                    case 3:
                        // drawerArrowColor flips on each press, so the arrow alternates between
                        // two colour resources; it starts false, so the first press picks the
                        // second colour.
                        if (drawerArrowColor) {
                            drawerArrowColor = false;
                            drawerArrow.setColor(R.color.ldrawer_color);
                        } else {
                            drawerArrowColor = true;
                            drawerArrow.setColor(R.color.drawer_arrow_second_color);
                        }
                        mDrawerToggle.syncState();
                        break;
                    case 4:
                        startActivity(new Intent(MainActivity.this,XmlConfigActivity.class));
                        break;
                    case 5:
                        startActivity(new Intent(MainActivity.this,CodeConfigActivity.class));
                        break;
                    case 6:
                        startActivity(new Intent(MainActivity.this,LoadListenerActivity.class));
                        break;
                    case 7:
                        startActivity(new Intent(MainActivity.this,GifActivity.class));
                        break;
                    case 8:
                        startActivity(new Intent(MainActivity.this,JPEGProgressiveActivity.class));
                        break;
                    case 9:
                        startActivity(new Intent(MainActivity.this,ListViewActivity.class));
                        break;
                    case 10:
                        startActivity(new Intent(MainActivity.this,GridViewActivity.class));
                        break;
                    case 11:
                        // The toast is shown as soon as clearAllCaches returns.
                        fbitmap.clearAllCaches();
                        Toast.makeText(MainActivity.this, "清除缓存成功", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
        SimpleDraweeView draweeView = (SimpleDraweeView) find(R.id.my_image_view);
        // This uses the long display overload with explicit loading, error and retry drawables and
        // a listener; the trailing null and false are passed through as is.
        fbitmap.display(draweeView, "http://att.3dmgame.com/att/forum/201211/17/002332bm7dsgbbjmzgbmbu.jpg", R.drawable.loading, R.drawable.error, R.drawable.retry, new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(
                    String id,
                    @Nullable ImageInfo imageInfo,
                    @Nullable Animatable anim) {
                // imageInfo can be null, in which case nothing is logged; otherwise the size and
                // the quality flags are logged.
                if (imageInfo == null) {
                    return;
                }
                QualityInfo qualityInfo = imageInfo.getQualityInfo();
                Log.d("test", String.format("加载完成  尺寸 %d x %d 质量 %d, good enough: %s, full quality: %s",
                        imageInfo.getWidth(),
                        imageInfo.getHeight(),
                        qualityInfo.getQuality(),
                        qualityInfo.isOfGoodEnoughQuality(),
                        qualityInfo.isOfFullQuality()));
            }
            @Override
            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                Log.d("test", "Intermediate image received");
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                Log.e("test", String.format("Error loading %s", id));
            }
        }, null, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {     // ActionItem  图标点击
        int itemId = item.getItemId();
        // Every menu item reports itself handled, not only home; the home item closes the drawer
        // if it is open and opens it otherwise.
        if (itemId==android.R.id.home) {
            if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
                mDrawerLayout.closeDrawer(mDrawerList); // 关闭drawer
            } else {
                mDrawerLayout.openDrawer(mDrawerList);  // 打开drawer
            }
        }
        return true;
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This syncs again after onCreate and state restoring have finished, so the indicator
        // matches a drawer that was restored open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards configuration changes to the toggle as well as to the activity.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
}
