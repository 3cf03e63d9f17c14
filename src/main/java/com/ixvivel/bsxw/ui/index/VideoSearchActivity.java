/*
 * Runs the video search screen: typing a keyword and pressing search, or tapping a listed tip,
 * posts a signed search request and fills the result list. Below the search box one list shows
 * either saved search history or hot keywords fetched from the server, chosen by whether the
 * "discoveryVideoSearchHistory" preference is non-empty. Both server replies and the stored
 * history go through handleJson, where the request tag (0 for search results, 1 for hot words or
 * history) picks the parser. Each successful search prepends its keyword to the history list,
 * which is written back to preferences as a JSON array.
 */
package com.ixvivel.bsxw.ui.index;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixvivel.bsxw.BaseActivity;
import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.adapter.index.SearchTipAdapter;
import com.ixvivel.bsxw.adapter.index.VideoAdapter;
import com.ixvivel.bsxw.bean.discovery.SearchTip;
import com.ixvivel.bsxw.bean.index.Video;
import com.ixvivel.libs.tools.ZLog;
import com.ixvivel.libs.views.ClearEditText;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.utils.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频检索
 */
public class VideoSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Passed as the "pro" parameter of every search this screen sends.
     */
    private static final int PRO_VIDEO = 0x01;
    private static final int PRO_ARTICLE = 0x02;

    private ImageView ivBack;
    private TextView tvCancel;
    private ClearEditText etSearch;
    private ListView lvKeyWord;
    private LinearLayout llSearchTip; // 搜索提示
    private JKYRefreshListView lvResult;

    /**
     * Backs the keyword list and holds either history entries or hot words, never both, so every
     * path that switches mode clears it first.
     */
    private List<SearchTip> searchTips = new ArrayList<SearchTip>();
    private SearchTipAdapter searchTipAdapter;

    private View footerView;
    private TextView tvHotWordHint;
    private TextView tvClearHistory;
    /**
     * Raw stored history JSON, replayed through handleJson with tag 1 when history exists.
     */
    private String historyJson = "";

    private PopupWindow tipPopWindow;

    /**
     * Handed to the result adapter once; handleJson refills this same list in place instead of
     * replacing it.
     */
    private List<Video> results = new ArrayList<Video>();
    private VideoAdapter resultAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewRes(R.layout.act_video_search_layout);
        setViews();
    }

    @Override
    protected void initVariable() {
        historyJson = spHelper.getStringData("discoveryVideoSearchHistory", "");
    }

    @Override
    protected void setTitleViews() {
        // The shared title bar is hidden because this layout has its own back and cancel views.
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    protected void setViews() {
        ivBack = (ImageView) find(R.id.act_video_search_iv_back);
        tvCancel = (TextView) find(R.id.act_video_search_tv_cancel);
        etSearch = (ClearEditText) find(R.id.act_video_search_et_search);
        lvKeyWord = (ListView) find(R.id.act_video_search_lv_keyword);
        tvHotWordHint = (TextView) find(R.id.act_video_search_tv_hotword);
        llSearchTip = (LinearLayout) find(R.id.act_video_search_ll_hint);

        initResultListView();

        searchTipAdapter = new SearchTipAdapter(this, searchTips);
        lvKeyWord.setAdapter(searchTipAdapter);
        lvKeyWord.setOnItemClickListener(this);
        // The footer reuses the tip row layout as a "clear history" button and is shown only while
        // history is listed.
        footerView = LayoutInflater.from(this).inflate(R.layout.adapter_search_tips, null);
        tvClearHistory = (TextView) footerView.findViewById(R.id.adapter_search_tips_tv_keyword);
        tvClearHistory.setText("清除搜索记录");
        tvClearHistory.setGravity(Gravity.CENTER_HORIZONTAL);
        tvClearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the preference first makes isHistoryExisted false, so the hot-word
                // reply that follows is parsed as hot words rather than as history.
                spHelper.setStringData("discoveryVideoSearchHistory", "");
                searchTips.clear();
                searchTipAdapter.notifyDataSetChanged();
                sendRequest4HotWord();
                tvHotWordHint.setText("热门搜索");
                footerView.setVisibility(View.GONE);
            }
        });
        lvKeyWord.setDivider(null);
        lvKeyWord.addFooterView(footerView);
        lvKeyWord.setFooterDividersEnabled(false);

        etSearch.addTextChangedListener(searchTextWatcher);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A search is accepted from the keyboard's search action or from a hardware search
                // key; event is null for plain IME actions, hence the guard.
                boolean isEnter = actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH);
                if (isEnter) {
                    String keyWord = etSearch.getText().toString().trim();
                    llSearchTip.setVisibility(View.GONE);
                    sendRequest4Search(keyWord, PRO_VIDEO, 30);
                }
                // Returning false for any other action leaves it to the default handling.
                return isEnter;
            }
        });

        click(ivBack);
        click(tvCancel);

        // 处理历史记录和热点搜索
        if (isHistoryExisted()) {
            // With history stored, no network call is made; the saved JSON is parsed through the
            // same tag-1 path a hot-word reply would take.
            tvHotWordHint.setText("搜索记录");
            footerView.setVisibility(View.VISIBLE);
            handleJson(historyJson, 1); // 手动触发处理历史记录数据
        } else {
            tvHotWordHint.setText("热门搜索");
            footerView.setVisibility(View.GONE);
            sendRequest4HotWord(); // 联网获取热点搜索关键词并更新界面
        }
    }

    /**
     * 初始化结果ListView
     */
    private void initResultListView() {
        lvResult = (JKYRefreshListView) find(R.id.act_video_search_lv_result);
        // Results are a one-shot list, so pull-to-refresh is switched off.
        lvResult.setPullToRefreshEnable(false);
        resultAdapter = new VideoAdapter(this, fBitmap, "-2");
        resultAdapter.setData(results);
        lvResult.setAdapter(resultAdapter);
    }

    @Override
    protected void doClickAction(int viewId) {
        // Back and cancel both simply leave the screen.
        switch (viewId) {
            case R.id.act_video_search_iv_back:
                doBackAction();
                break;
            case R.id.act_video_search_tv_cancel:
                doBackAction();
                break;
            default:
                break;
        }
    }

    /**
     * TextWatcher
     */
    TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * 添加搜索记录
     *
     * @param keyword : 关键词
     */
    public void addSearchHistory(String keyword) {
        // An empty or null keyword is never recorded.
        if (searchTips == null || TextUtils.isEmpty(keyword)) {
            return;
        }

        // Without stored history the list holds hot words, which are dropped so they are not saved
        // as history.
        if (!isHistoryExisted()) {
            searchTips.clear();
        }

        // A keyword already present returns early and keeps its position; for example, with tips
        // ["a", "b"], searching "a" leaves the order unchanged, while searching "c" gives ["c",
        // "a", "b"].
        for (int i = 0; i < searchTips.size(); i++) {
            if (searchTips.get(i).getSearchTip().equals(keyword)) {
                return;
            }
        }
        searchTips.add(0, new SearchTip(keyword));
        // The whole list is serialized and saved, so the preference always mirrors searchTips
        // after an add.
        String jsonString = JSON.toJSONString(searchTips);
        ZLog.d("添加记录：" + jsonString);
        spHelper.setStringData("discoveryVideoSearchHistory", jsonString);
        if (searchTipAdapter != null) {
            searchTipAdapter.notifyDataSetChanged();
        }
        tvHotWordHint.setText("搜索记录");
        footerView.setVisibility(View.VISIBLE);
    }

    /**
     * 发起搜索请求
     */
    private void sendRequest4Search(String keyword, int pro, int limit) {
        // A blank keyword only shows a toast; nothing is recorded or sent.
        if (TextUtils.isEmpty(keyword)) {
            showToast("请输入搜索内容");
        } else {
            showLoading();
            // History is updated before the request, so a keyword is saved even if the search
            // later fails.
            addSearchHistory(keyword);

            llSearchTip.setVisibility(View.GONE);
            lvResult.setVisibility(View.VISIBLE);

            // Slot 0 of isRequesting stops a second search request from being sent while one is
            // flagged as running.
            if (!isRequesting[0]) {
                isRequesting[0] = true;
                RequestParams params = new RequestParams();
                params.put("kw", keyword);
                params.put("pro", pro + "");
                params.put("limit", limit + "");
                // Parameters are signed after kw, pro and limit are set, so every value sent is
                // covered by the signature.
                params = OkHttpUtils.customSignRequestParamsBSXW(params); // 调用带签名请求参数的方法
                ZLog.e("SEARCH PARAMS : " + params);
                // The tag 0 routes the reply to the search-result case of handleJson.
                OkHttpUtils.postCustomFixedParams(app.urls.getVideoSearch(), params, 0, this);
            }
        }
    }

    /**
     * 发起热词搜索请求
     */
    private void sendRequest4HotWord() {
        // Slot 1 of isRequesting guards the hot-word request the same way slot 0 guards searches.
        if (!isRequesting[1]) {
            isRequesting[1] = true;
            RequestParams params = new RequestParams();
            params = OkHttpUtils.customSignRequestParamsBSXW(params);
            OkHttpUtils.postCustomFixedParams(app.urls.getVideoSearchHotWord(), params, 1, this);
        }
    }

    @Override
    protected void handleJson(String json, int which) {
        super.handleJson(json, which);
        switch (which) {
            case 0: // 搜索结果
                ZLog.jsonE("RESULT JSON " + json);
                try {
                    JSONObject jo = JSONObject.parseObject(json);
                    // The results are cleared before the "list" field is parsed, so if parsing
                    // throws, the catch block's refresh shows an empty list.
                    results.clear();
                    results.addAll(JSONArray.parseArray(jo.getString("list"), Video.class));
                    resultAdapter.notifyDataSetChanged();
                    // Jumps back to the top so a new result set is not shown from an old scroll
                    // position.
                    lvResult.setSelection(0);
                    if (results.size() <= 0) {
                        showToast("搜索无结果，请重新输入");
                    }
                } catch (Exception e) {
                    resultAdapter.notifyDataSetChanged();
                    showToast("搜索无结果，请重试");
                }

                break;
            case 1: // 热词搜索和历史记录数据处理
                // The same tag serves both sources; the current preference, not the caller,
                // decides which format is expected.
                if (isHistoryExisted()) { // 历史记录
                    try {
                        // History is stored as a JSON array of SearchTip objects, as written by
                        // addSearchHistory.
                        searchTips.addAll(JSONArray.parseArray(json, SearchTip.class));
                        searchTipAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Unparseable history is wiped through the footer's click handler, which
                        // also clears the list and loads hot words instead.
                        tvClearHistory.performClick();
                        ZLog.e("历史记录数据有误，执行清楚历史记录数据");
                    }

                } else { // 热词搜索
                    try {
                        // Hot words arrive as an object whose "list" array holds plain strings,
                        // each wrapped in a SearchTip.
                        org.json.JSONObject data = new org.json.JSONObject(json);
                        org.json.JSONArray array = data.getJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            SearchTip searchTip = new SearchTip(array.getString(i));
                            searchTips.add(searchTip);
                        }
                        searchTipAdapter.notifyDataSetChanged();
                    } catch (org.json.JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 是否存在历史记录
     *
     * @return : 存在返回true, 反之
     */
    private boolean isHistoryExisted() {
        // History counts as present only when the stored string is non-empty, so an empty array
        // string "[]" still counts as history.
        return !TextUtils.isEmpty(spHelper.getStringData("discoveryVideoSearchHistory", ""));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions map directly onto searchTips because the only other row in the list is the
        // footer, which is added after the items.
        etSearch.setText(searchTips.get(position).getSearchTip());
        // Moves the cursor to the end of the inserted keyword.
        etSearch.setSelection(searchTips.get(position).getSearchTip().length());
        String keyWord = etSearch.getText().toString().trim();
        llSearchTip.setVisibility(View.GONE);
        sendRequest4Search(keyWord, PRO_VIDEO, 30);
    }
}
