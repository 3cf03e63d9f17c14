package com.ixvivel.bsxw.view.fragmentnavigaor;

import android.support.v4.app.Fragment;

/**
 * The tabs a FragmentNavigator shows: how many, the fragment of each and the tag it is kept under.
 */
public interface FragmentNavigatorAdapter {

    Fragment onCreateFragment(int position);

    /**
     * Must be unique and stable per position, because fragments are found again by this tag.
     */
    String getTag(int position);

    int getCount();
}
