/*
 * Shows each SearchTip as one adapter_search_tips row with its word in the keyword text; list
 * handling and refresh come from CommonAdapter.
 */
package com.ixvivel.bsxw.adapter.index;

import android.content.Context;

import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.adapter.CommonAdapter;
import com.ixvivel.bsxw.bean.discovery.SearchTip;
import com.ixvivel.bsxw.utils.ViewHolder;

import java.util.List;

/**
 * 搜索提示 (hot words or search history) adapter
 */
public class SearchTipAdapter extends CommonAdapter<SearchTip> {

    public SearchTipAdapter(Context context, List<SearchTip> datas) {
        super(context, datas, R.layout.adapter_search_tips);
    }

    @Override
    public void convert(ViewHolder holder, SearchTip model, int position) {
        // A null word shows an empty row.
        holder.setText(R.id.adapter_search_tips_tv_keyword, model.getSearchTip());
    }
}
