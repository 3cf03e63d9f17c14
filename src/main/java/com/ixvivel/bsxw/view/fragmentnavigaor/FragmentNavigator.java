package com.ixvivel.bsxw.view.fragmentnavigaor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Shows one tab fragment at a time in a container. A tab's fragment is added the first time it is
 * shown and then only shown and hidden (so each tab keeps its state, and gets onHiddenChanged).
 */
public class FragmentNavigator {
    private static final String EXTRA_CURRENT_POSITION = "extra_current_position";

    private final FragmentManager mFragmentManager;
    private final FragmentNavigatorAdapter mAdapter;
    private final int mContainerViewId;
    /**
     * -1 means no tab shown yet.
     */
    private int mCurrentPosition = -1;
    private int mDefaultPosition;

    public FragmentNavigator(FragmentManager fragmentManager, FragmentNavigatorAdapter adapter, int containerViewId) {
        this.mFragmentManager = fragmentManager;
        this.mAdapter = adapter;
        this.mContainerViewId = containerViewId;
    }

    /** The tab shown first when there is no saved state. */
    public void setDefaultPosition(int defaultPosition) {
        this.mDefaultPosition = defaultPosition;
    }

    /** Restores the tab that was shown (call from the activity's onCreate). */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A missing key falls back to the default tab.
            mCurrentPosition = savedInstanceState.getInt(EXTRA_CURRENT_POSITION, mDefaultPosition);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        // Saves -1 when nothing was shown, so showFragment() then shows the default.
        outState.putInt(EXTRA_CURRENT_POSITION, mCurrentPosition);
    }

    /** Shows the tab of the restored state, or the default tab. */
    public void showFragment() {
        showFragment(mCurrentPosition >= 0 ? mCurrentPosition : mDefaultPosition);
    }

    public void showFragment(int position) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            String tag = mAdapter.getTag(i);
            // Finding fragments by tag reuses the ones the FragmentManager restored after
            // recreation instead of adding duplicates.
            Fragment fragment = mFragmentManager.findFragmentByTag(tag);
            if (i == position) {
                if (fragment == null) {
                    transaction.add(mContainerViewId, mAdapter.onCreateFragment(i), tag);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null && !fragment.isHidden()) {
                transaction.hide(fragment);
            }
        }
        // Allowed after onSaveInstanceState, where the tab change may be lost.
        transaction.commitAllowingStateLoss();
        // Runs the transaction now, so getCurrentFragment finds a newly added fragment right away.
        mFragmentManager.executePendingTransactions();
        mCurrentPosition = position;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public Fragment getCurrentFragment() {
        return getFragment(mCurrentPosition);
    }

    public Fragment getFragment(int position) {
        // Out-of-range positions, including -1, give null.
        if (position < 0 || position >= mAdapter.getCount()) {
            return null;
        }
        return mFragmentManager.findFragmentByTag(mAdapter.getTag(position));
    }
}
