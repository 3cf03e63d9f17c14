package com.ts.frescouse.view.ldrawer;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Ties a DrawerLayout to the action bar's home button: the home indicator is the given
 * DrawerArrowDrawable, and the drawer's slide drives its progress (burger when closed, back arrow
 * when open). With animation turned off the indicator keeps whatever progress it was given.
 */
public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final DrawerArrowDrawable drawerImage;
    private final int openDrawerContentDescRes;
    private final int closeDrawerContentDescRes;
    /**
     * Animation is on by default.
     */
    private boolean animateEnabled = true;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, DrawerArrowDrawable drawerImage,
                                 int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.drawerImage = drawerImage;
        this.openDrawerContentDescRes = openDrawerContentDescRes;
        this.closeDrawerContentDescRes = closeDrawerContentDescRes;
        // The constructor does not read the drawer's state; call syncState() once the drawer is
        // restored.
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            // setHomeAsUpIndicator takes a Drawable only from API 18. Below that, the default up
            // indicator shows.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                actionBar.setHomeAsUpIndicator(drawerImage);
            }
        }
    }

    /** Turns the indicator's animation on or off. */
    public void setAnimateEnabled(boolean enabled) {
        this.animateEnabled = enabled;
    }

    /** Sets the indicator to the drawer's present state (when animating) and its description. */
    public void syncState() {
        // Only the drawer on the start side is considered.
        boolean open = drawerLayout.isDrawerOpen(GravityCompat.START);
        if (animateEnabled) {
            // With animation off, the progress is left alone, but the description below is still
            // updated.
            drawerImage.setProgress(open ? 1f : 0f);
        }
        // The description names what a tap on home will do: close when open, open when closed.
        setContentDescription(open ? closeDrawerContentDescRes : openDrawerContentDescRes);
    }

    /**
     * Call this from the Activity's onConfigurationChanged so the indicator matches the drawer
     * again.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        syncState();
    }

    /**
     * Drawer events arrive only while this object is the DrawerLayout's listener.
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        if (animateEnabled) {
            // slideOffset runs from 0 (closed) to 1 (open) and maps straight to progress;
            // setProgress clamps it.
            drawerImage.setProgress(slideOffset);
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        if (animateEnabled) {
            drawerImage.setProgress(1f);
        }
        setContentDescription(closeDrawerContentDescRes);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        if (animateEnabled) {
            drawerImage.setProgress(0f);
        }
        setContentDescription(openDrawerContentDescRes);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    private void setContentDescription(int descRes) {
        ActionBar actionBar = activity.getActionBar();
        // setHomeActionContentDescription exists only from API 18. Below that, the description is
        // not set.
        if (actionBar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            actionBar.setHomeActionContentDescription(descRes);
        }
    }
}
