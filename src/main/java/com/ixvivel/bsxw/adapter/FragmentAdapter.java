/*
 * Maps each navigation entry to the fragment for its tab, with the entry's link choosing the
 * fragment type, and gives each tab a tag built from its name and index.
 */
package com.ixvivel.bsxw.adapter;

import android.support.v4.app.Fragment;

import com.ixvivel.bsxw.bean.Navigator;
import com.ixvivel.bsxw.tabfragment.MessageFragment;
import com.ixvivel.bsxw.tabfragment.VideoParentFragment;
import com.ixvivel.bsxw.ui.WebFragment;
import com.ixvivel.bsxw.view.fragmentnavigaor.FragmentNavigatorAdapter;

import java.util.List;

public class FragmentAdapter implements FragmentNavigatorAdapter {

    private List<Navigator> data;

    public FragmentAdapter(List<Navigator> data) {
        this.data = data;
    }

    @Override
    public Fragment onCreateFragment(int position) {
        // A link of "msg" gives a MessageFragment and "discovery" gives a VideoParentFragment; any
        // other link is loaded as a web page in a WebFragment.
        Navigator navigator = data.get(position);
        return "msg".equals(navigator.getLink()) ? new MessageFragment(navigator.getName()) : "discovery".equals(navigator.getLink()) ? new VideoParentFragment(navigator.getName())
                : WebFragment.newInstance(navigator.getLink(), navigator.getName());
    }

    @Override
    public String getTag(int position) {
        // Appending the index keeps tags distinct when two entries share a name; for example
        // "Home" at index 2 gives "Home2".
        return data.get(position).getName() + position;
    }

    @Override
    public int getCount() {
        return data.size();
    }
}
