package com.ts.frescouse;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ts.frescouse.utils.FrescoUtils;

/**
 * Base of the Fresco demo screens: an Activity (with the theme's action bar) that shows layout(),
 * then lets the screen find its views in initView(). Views passed to click() report to onClick.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
    /** The app's shared image loader. */
    protected FrescoUtils fbitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application must be a FrescoAPP, or this cast throws. fbitmap is set before initView
        // so screens can use it there.
        fbitmap = ((FrescoAPP) getApplication()).fbitmap;
        setContentView(layout());
        // This runs after setContentView, so find() can reach the layout's views.
        initView();
    }

    /** The screen's layout. */
    public abstract int layout();

    /** Finds and sets up the screen's views, once the layout is shown. */
    public abstract void initView();

    public View find(int id) {
        return findViewById(id);
    }

    public void click(int id) {
        // For an id that is not in the layout, find returns null and this throws.
        find(id).setOnClickListener(this);
    }

    public void click(View view) {
        view.setOnClickListener(this);
    }

    /**
     * This does nothing by default; screens override it to handle their clicks.
     */
    @Override
    public void onClick(View v) {
    }
}
