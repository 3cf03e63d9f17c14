/*
 * Abstract base fragment that builds a shared page shell: a title bar, a content container, and
 * hint, network-error and upload-status views that are inflated only when first needed. It also
 * receives the results of its own network requests. onAttach stores the activity before
 * onCreateView runs. onCreateView inflates the shell, calls initVariable, wires the title views,
 * calls setTitleViews, and registers a receiver that shows or hides the upload-status strip from
 * app.videoUploadStatusText. Results arrive at onSuccess or handleNetErr, which close the loading
 * dialog, clear the isRequesting slot for the request id and pass the result to overridable
 * handlers. onDestroy unregisters the receiver, cancels requests tagged with this instance and
 * dismisses the dialog.
 */
package com.ixvivel.bsxw;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixvivel.bsxw.ui.ActivityJump;
import com.ixvivel.bsxw.view.YBZProgressDialog;
import com.ixvivel.libs.tools.SPHelper;
import com.ixvivel.libs.tools.ToastUtil;
import com.ixvivel.libs.tools.ZLog;
import com.ixvivel.libs.views.supertoast.SuperToast;
import com.ixvivel.okhttputils.bean.JsonBase;
import com.ixvivel.okhttputils.callback.CallBackListener;
import com.ixvivel.okhttputils.request.BaseRequest;
import com.ixvivel.okhttputils.utils.OkHttpUtils;
import com.ts.frescouse.utils.FrescoUtils;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Call;
import okhttp3.Response;

public abstract class BaseFragment extends Fragment implements CallBackListener, View.OnClickListener {
    protected Activity mActivity;
    protected LayoutInflater mInflater;
    protected View fragmentView;
    protected BSXWApplication app;
    protected FrescoUtils fBitmap;
    protected int return_count = 20;
    private YBZProgressDialog loadingDialog;
    protected ViewGroup titleLayout;
    protected TextView titleText;
    protected ImageView titleIvLeft;
    protected ImageView titleIvRight;
    protected TextView titleTvRight;
    protected View viewBase;
    protected ViewGroup vgCurContent;
    protected ViewGroup vgContentLayout;
    protected ViewStub vsSuspendLayout;
    protected ViewStub vsHintLayout;
    protected ViewStub vsNetErrorLayout;

    protected ViewGroup vgHintLayout;
    protected TextView tvHint;

    protected ViewGroup vgNetErrorLayout;
    protected TextView tvNetErrorText;
    protected TextView tvNetErrorBtn;

    protected ViewGroup vgSuspendLayout;
    protected TextView tvSuspendInfo;

    /**
     * One busy flag per request id, cleared when a result arrives. The array has 10 slots, so
     * request ids must stay within 0 to 9 or onSuccess and handleNetErr throw
     * ArrayIndexOutOfBoundsException.
     */
    protected boolean[] isRequesting = new boolean[10];

    protected ViewStub vsLoadingLayout;

    protected SPHelper spHelper = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The shell is inflated without attaching it to container; the fragment manager attaches
        // the returned view itself.
        fragmentView = inflater.inflate(R.layout.act_base_layout, null);
        // These references are cleared so that when the view is rebuilt, the init methods inflate
        // the stubs of the new shell instead of reusing views from an earlier one.
        vgSuspendLayout = vgHintLayout = vgNetErrorLayout = null;
        tvSuspendInfo = tvHint = tvNetErrorText = tvNetErrorBtn = null;
        viewBase = fragmentView.findViewById(R.id.base_layout);
        spHelper = SPHelper.make(mActivity);
        app = (BSXWApplication) mActivity.getApplication();
        fBitmap = app.fbitmap;
        // initVariable runs before initViews, so the title and content fields are not yet set for
        // the new shell when subclasses initialise their variables.
        initVariable();
        initViews();
        setTitleViews();
        // The action string must match exactly what the upload code broadcasts. The receiver stays
        // registered on the host activity until onDestroy.
        getActivity().registerReceiver(receiverSuspendChanged, new IntentFilter("com.ixvivel.bsxwupload_video_status_changed"));
        // This check repeats the receiver's logic so the strip reflects an upload that was already
        // in progress when the view was created.
        if (!TextUtils.isEmpty(app.videoUploadStatusText)) {
            initSuspendView();
            vgSuspendLayout.setVisibility(View.VISIBLE);
            tvSuspendInfo.setText(app.videoUploadStatusText);
        } else {
            if (vgSuspendLayout != null)
                vgSuspendLayout.setVisibility(View.GONE);
        }
        return fragmentView;
    }

    /**
     * The broadcast only works as a signal: the receiver ignores the intent's contents and reads
     * the current status text from the application.
     */
    private BroadcastReceiver receiverSuspendChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!TextUtils.isEmpty(app.videoUploadStatusText)) {
                initSuspendView();
                vgSuspendLayout.setVisibility(View.VISIBLE);
                tvSuspendInfo.setText(app.videoUploadStatusText);
            } else {
                if (vgSuspendLayout != null)
                    vgSuspendLayout.setVisibility(View.GONE);
            }
        }
    };

    protected abstract void initVariable();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    private void initViews() {
        titleLayout = (ViewGroup) fragmentView.findViewById(R.id.base_title_layout);
        titleText = titleLayout.findViewById(R.id.title_tv_text);
        titleIvLeft = titleLayout.findViewById(R.id.title_iv_left);
        titleTvRight = titleLayout.findViewById(R.id.title_tv_right);
        titleIvRight = titleLayout.findViewById(R.id.title_iv_right);

        // 内容布局
        vgContentLayout = (ViewGroup) fragmentView.findViewById(R.id.base_data);
        // 页面状态布局
        vsHintLayout = (ViewStub) fragmentView.findViewById(R.id.base_hint);
        // 网络错误布局
        vsNetErrorLayout = (ViewStub) fragmentView.findViewById(R.id.base_net_error);
        // 上传状态悬浮布局
        vsSuspendLayout = (ViewStub) fragmentView.findViewById(R.id.base_suspend_line);


        titleLayout.findViewById(R.id.title_layout_left).setOnClickListener(this);
        titleLayout.findViewById(R.id.title_layout_right).setOnClickListener(this);
        titleLayout.findViewById(R.id.title_layout_text).setOnClickListener(this);
        titleIvLeft.setOnClickListener(this);
        titleTvRight.setOnClickListener(this);
        titleIvRight.setOnClickListener(this);
        mInflater = LayoutInflater.from(mActivity);
    }

    /**
     * The return type is inferred from the caller's assignment, and the search is limited to this
     * fragment's view tree.
     */
    protected <T extends View> T find(@IdRes int id) {
        return fragmentView.findViewById(id);
    }

    /**
     * Clicks registered here go through onClick, which passes the view id on to doClickAction.
     */
    protected void click(@IdRes int id) {
        fragmentView.findViewById(id).setOnClickListener(this);
    }

    protected void click(View v) {
        v.setOnClickListener(this);
    }

    protected abstract void setTitleViews();

    /**
     * Any earlier content is removed first, so only one content layout is present at a time. The
     * layout's root must be a ViewGroup, or the cast throws ClassCastException.
     */
    protected void setContentViewRes(int layoutResID) {
        vgContentLayout.removeAllViews();
        vgCurContent = (ViewGroup) mInflater.inflate(layoutResID, null);
        vgContentLayout.addView(vgCurContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected abstract void setViews();

    /**
     * A ViewStub can be inflated only once, because inflating removes it from its parent. The null
     * check makes repeated calls harmless.
     */
    protected void initSuspendView() {
        if (vgSuspendLayout == null) {
            vgSuspendLayout = (ViewGroup) vsSuspendLayout.inflate();
            tvSuspendInfo = (TextView) vgSuspendLayout.findViewById(R.id.page_tv_suspend_text);

            tvSuspendInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSuspendClicked();
                }
            });
        }
    }

    /**
     * By default this opens the upload management screen; subclasses override it to react
     * differently.
     */
    protected void onSuspendClicked() {
        ActivityJump.toMVUploadManage(getActivity(), null);
    }

    protected void initHintView() {
        if (vgHintLayout == null) {
            vgHintLayout = (ViewGroup) vsHintLayout.inflate();
            tvHint = (TextView) vgHintLayout.findViewById(R.id.page_tv_hint);
            // A tap on the hint reaches doClickAction with the page_tv_hint id, for example so a
            // subclass can reload.
            tvHint.setOnClickListener(this);
        }
    }

    /*******
     * 网络错误布局初始化
     *********/
    protected void initNetErrorView() {
        if (vgNetErrorLayout == null) {
            vgNetErrorLayout = (ViewGroup) vsNetErrorLayout.inflate();
            tvNetErrorText = (TextView) vgNetErrorLayout.findViewById(R.id.view_neterror_tv_text);
            tvNetErrorBtn = (TextView) vgNetErrorLayout.findViewById(R.id.view_neterror_tv_btn);
            // The retry button's id reaches doClickAction, where a subclass can hide this view and
            // request the data again.
            tvNetErrorBtn.setOnClickListener(this);
        }
    }

    /**
     * 页面已结束或已分离时，不再回调网络结果
     */
    @Override
    public boolean disableListener() {
        // mActivity is set only in onAttach, so results that arrive before the fragment is
        // attached are also suppressed.
        return mActivity == null || mActivity.isFinishing() || isDetached();
    }

    /**
     * 访问网络前的回调
     *
     * @param request 当前请求
     * @param id      判断当前请求
     */
    @Override
    public void onBefore(BaseRequest request, int id) {

    }

    /**
     * 请求完成的回调，推荐在这里关闭进度条
     *
     * @param t        成功时为请求成功的json，失败时为失败信息
     * @param id       判断当前请求
     */
    @Override
    public void onAfter(String t, Call call, Response response, Exception e, int id) {

    }

    @Override
    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed, int id) {

    }

    @Override
    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed, int id) {

    }

    /**
     * 网络请求失败时回调
     *
     * @param response 网络请求的返回类，查找错误可考虑ErrorCode
     * @param id       判断当前请求
     */
    @Override
    public void handleNetErr(Call call, Response response, Exception e, String src, boolean isFirstPage, int id) {
        // The dialog is dismissed and the busy flag cleared before handleNetError runs, so an
        // overriding subclass sees the request as finished.
        dismissLoading();
        isRequesting[id] = false;
        ZLog.e("http", "网络加载错误");
        ZLog.e("http", src);
        handleNetError(response, id);
    }

    /**
     * A null response means no HTTP response came back at all; a non-null one means the server did
     * answer.
     */
    protected void handleNetError(Response response, int id) {
        if (response == null) {
            ToastUtil.showToastLong(mActivity, "加载失败，请设置网络");
        } else {
            ToastUtil.showToastLong(mActivity, "网络加载较慢");
        }
    }

    protected void showNetErrorView() {
        // The error layout is inflated first so it exists before it is made visible; the content
        // is hidden while it shows.
        initNetErrorView();
        if (vgContentLayout != null)
            vgContentLayout.setVisibility(View.GONE);
        if (vgNetErrorLayout != null)
            vgNetErrorLayout.setVisibility(View.VISIBLE);
    }

    protected void hideNetErrorView() {
        if (vgContentLayout != null)
            vgContentLayout.setVisibility(View.VISIBLE);
        if (vgNetErrorLayout != null)
            vgNetErrorLayout.setVisibility(View.GONE);
    }

    @Override
    public void onSuccess(String src, String path, boolean isFirstPage, int id) {
        dismissLoading();
        isRequesting[id] = false;
        ZLog.i("http", path);
        ZLog.jsonI("http", src);
        JsonBase jsonBase;
        try {
            jsonBase = JSONObject.parseObject(src, JsonBase.class);
        } catch (JSONException je) {
            handleBaseJsonException();
            return;
        }
        if (jsonBase == null) {
            handleBaseJsonException();
        } else {
            // The body is dispatched on its code. For example, code 200 passes data to handleJson,
            // and 400 passes msg to handleResult400. Codes 5000 and 5001 show msg in the hint view
            // and hide the content. Any other code shows msg in a short toast.
            switch (jsonBase.getCode()) {
                case 200:
                    handleJson(jsonBase.getData(), id);
                    break;
                case 400:
                    handleResult400(jsonBase.getMsg(), id);
                    break;
                case 5000:
                    // The content stays hidden until a later 200 response reaches handleJson,
                    // which restores it.
                    initHintView();
                    tvHint.setVisibility(View.VISIBLE);
                    tvHint.setText(jsonBase.getMsg());
                    vgContentLayout.setVisibility(View.GONE);
                    break;
                case 5001:
                    initHintView();
                    tvHint.setVisibility(View.VISIBLE);
                    tvHint.setText(jsonBase.getMsg());
                    vgContentLayout.setVisibility(View.GONE);
                    break;
                default:
                    showToast(jsonBase.getMsg());
                    break;
            }
        }
    }

    protected void handleBaseJsonException() {
        showToastIcon("网络错误，请稍后重试");
    }

    protected void handleResult400(String tag, int id) {
        // The toast uses the application context, so it can still show if the activity is closing.
        ToastUtil.showToastLong(app, tag);
    }

    /**
     * Subclasses that override this should call super, so that a hint left by an earlier 5000 or
     * 5001 response is hidden and the content is shown again.
     */
    protected void handleJson(String json, int id) {
        vgContentLayout.setVisibility(View.VISIBLE);
        if (tvHint != null && tvHint.getVisibility() == View.VISIBLE)
            tvHint.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Taps on a title container are translated into the id of the button inside it, so a
        // subclass handles a single id per title button. On the right, the text id is used while
        // the text button is visible; otherwise the image id is used.
        if (v.getId() == R.id.title_layout_left) {
            doClickAction(R.id.title_iv_left);
        } else if (v.getId() == R.id.title_layout_right) {
            if (titleTvRight.getVisibility() == View.VISIBLE) {
                doClickAction(R.id.title_tv_right);
            } else {
                doClickAction(R.id.title_iv_right);
            }
        } else {
            doClickAction(v.getId());
        }
    }

    /**
     * 在子类中重写，执行点击事件
     */
    protected void doClickAction(int id) {

    }

    protected void doBackAction() {
    }

    protected void showToast(String msg) {
        ToastUtil.showToastShort(app, msg);
    }

    protected void showToast(int msg) {
        ToastUtil.showToastShort(app, msg);
    }

    protected void showToastIcon(String msg) {
        ToastUtil.showToastIconShort(app, msg, SuperToast.IconPosition.TOP, R.drawable.toast_icon_dark_info);
    }

    /**
     * One dialog is created lazily and reused for every request. It is not shown while the
     * activity is finishing, to avoid showing a window for a closing activity.
     */
    protected void showLoading() {
        if (mActivity != null) {
            if (loadingDialog == null) {
                loadingDialog = new YBZProgressDialog(mActivity);
            }
            if (!mActivity.isFinishing()) {
                loadingDialog.show();
            }
        }
    }

    protected void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The page name is the runtime subclass's simple name, so each subclass is counted as its own
     * page. The start here pairs with the end in onPause.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName()); // 统计页面
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName()); // 统计页面
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not currently registered; the catch absorbs
        // that and any other failure so the cleanup below still runs.
        try {
            getActivity().unregisterReceiver(receiverSuspendChanged);
        } catch (Exception e) {
        }
        // Requests sent with this fragment as their tag are cancelled, so their callbacks do not
        // reach a destroyed page.
        OkHttpUtils.getInstance().cancelTag(this);
        dismissLoading();
    }
}
