package com.ixvivel.bsxw;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixvivel.bsxw.ui.ActivityJump;
import com.ixvivel.bsxw.view.YBZProgressDialog;
import com.ixvivel.libs.tools.AnimUtil;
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

/**
 * Activity基类：BaseFragmentActivity的框架，另有视频上传状态的悬浮条（同BaseFragment）
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener, CallBackListener {
    protected BSXWApplication app;// 引入application
    protected FrescoUtils fBitmap;// fresco加载图片
    private YBZProgressDialog loadingDialog;
    protected LayoutInflater mInflater;// mInflater对象
    protected View viewBase;// 根布局view
    protected ViewGroup titleLayout;// title
    protected TextView titleText;// title
    protected ImageView titleIvLeft;// title左边的图片
    protected ImageView titleIvRight;// title右边的图片
    protected TextView titleTvRight;// title右边的文字
    protected ViewGroup vgContentLayout;// 数据内容节点
    protected ViewStub vsHintLayout;// 页面提示节点
    protected ViewGroup vgHintLayout;// 页面提示总的ViewGroup
    protected TextView tvHint;// 页面提示
    protected ViewStub vsLoadingLayout;
    protected ViewStub vsNetErrorLayout;// 网络错误界面
    protected ViewGroup vgNetErrorLayout;// 网络错误总的ViewGroup
    protected TextView tvNetErrorText;// 文字
    protected TextView tvNetErrorBtn;// 文字按钮
    protected ViewStub vsSuspendLayout;// 上传状态悬浮节点
    protected ViewGroup vgSuspendLayout;// 上传状态悬浮总的ViewGroup
    protected TextView tvSuspendInfo;// 上传状态文字
    /**
     * Indexed by the request's "which" value, so that value must lie between 0 and 9 or the
     * callbacks below throw ArrayIndexOutOfBoundsException.
     */
    protected boolean[] isRequesting = new boolean[10];// 是否正在加载，防止取消后再次调用，还没返回就被刷新
    protected SPHelper spHelper = null;
    protected ViewGroup vgCurContent;// 当前子Activity的id=base_data的根布局

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base frame must be set before any findViewById below; subclasses add their own
        // layout through setContentViewRes, not setContentView.
        setContentView(R.layout.act_base_layout);

        // registerReceiver
        registerReceiver(receiverFinish, new IntentFilter("intent_action_finish_all"));

        viewBase = findViewById(R.id.base_layout);
        spHelper = SPHelper.make(this);
        app = (BSXWApplication) getApplication();
        fBitmap = app.fbitmap;
        // Order matters: initVariable runs before the title views exist, and setTitleViews runs
        // after initViews, so it can use titleText and the title icons.
        initVariable();
        initViews();
        setTitleViews();
        // Registered on this activity and unregistered in onDestroy; a subclass that has no use for
        // the bar may unregister it first, so the unregister there tolerates that.
        registerReceiver(receiverSuspendChanged, new IntentFilter("com.ixvivel.bsxwupload_video_status_changed"));
        showSuspendStatus();
    }

    /**
     * Fires on the upload status broadcast and reads the status text from the application, not
     * from the intent.
     */
    protected BroadcastReceiver receiverSuspendChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showSuspendStatus();
        }
    };

    /**
     * A non-empty upload status text inflates the suspend bar on first use and shows it, an empty
     * one hides it only if it was ever inflated.
     */
    private void showSuspendStatus() {
        if (!TextUtils.isEmpty(app.videoUploadStatusText)) {
            initSuspendView();
            vgSuspendLayout.setVisibility(View.VISIBLE);
            tvSuspendInfo.setText(app.videoUploadStatusText);
        } else {
            if (vgSuspendLayout != null)
                vgSuspendLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        titleLayout = (ViewGroup) findViewById(R.id.base_title_layout);
        titleText = (TextView) titleLayout.findViewById(R.id.title_tv_text);
        titleIvLeft = (ImageView) titleLayout.findViewById(R.id.title_iv_left);
        titleTvRight = (TextView) titleLayout.findViewById(R.id.title_tv_right);
        titleIvRight = (ImageView) titleLayout.findViewById(R.id.title_iv_right);

        vgContentLayout = (ViewGroup) findViewById(R.id.base_data);
        vsHintLayout = (ViewStub) findViewById(R.id.base_hint);
        vsNetErrorLayout = (ViewStub) findViewById(R.id.base_net_error);
        vsSuspendLayout = (ViewStub) findViewById(R.id.base_suspend_line);

        // The whole left and right areas are clickable as well as the icons; onClick maps area
        // clicks to the matching icon id so subclasses handle only one id.
        titleLayout.findViewById(R.id.title_layout_left).setOnClickListener(this);
        titleLayout.findViewById(R.id.title_layout_right).setOnClickListener(this);
        titleLayout.findViewById(R.id.title_layout_text).setOnClickListener(this);
        titleIvLeft.setOnClickListener(this);
        titleTvRight.setOnClickListener(this);
        titleIvRight.setOnClickListener(this);

        mInflater = LayoutInflater.from(this);
    }

    /**
     * 初始化变量（意味着在setTitleViews()方法前执行，在该方法中子类可初始化自己的一些必要值）
     */
    protected abstract void initVariable();

    /**
     * 设置标题栏
     */
    protected abstract void setTitleViews();

    /**
     * 设置数据
     */
    protected abstract void setViews();

    /**
     * 设置View
     *
     * @param layoutRes
     */
    protected void setContentViewRes(int layoutRes) {
        // Only one child layout is kept: any earlier content is dropped, and vgCurContent always
        // points at the newest one.
        vgContentLayout.removeAllViews();
        // Inflated with no parent, so the root's own layout params are ignored and replaced by the
        // MATCH_PARENT params added next.
        vgCurContent = (ViewGroup) mInflater.inflate(layoutRes, null);
        vgContentLayout.addView(vgCurContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * 复杂布局设置
     *
     * @param ll 外部xml处理完的
     */
    protected void setContentViewRes(View ll) {
        vgContentLayout.removeAllViews();
        // The view passed in must be a ViewGroup, or this cast throws ClassCastException.
        vgCurContent = (ViewGroup) ll;
        vgContentLayout.addView(vgCurContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * 初始化提示页
     */
    protected void initHintView() {
        // A ViewStub can be inflated only once, so later calls reuse the cached views instead of
        // inflating again.
        if (vgHintLayout == null) {// 说明必定没有初始化
            vgHintLayout = (ViewGroup) vsHintLayout.inflate();
            tvHint = (TextView) vgHintLayout.findViewById(R.id.page_tv_hint);
            tvHint.setOnClickListener(this);
        }
    }

    /**
     * A ViewStub can be inflated only once; the null check keeps later calls from inflating it
     * again.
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

    protected void onSuspendClicked() {
        ActivityJump.toMVUploadManage(this, null);
    }

    protected void initNetErrorView() {
        if (vgNetErrorLayout == null) {// 说明必定没有初始化
            vgNetErrorLayout = (ViewGroup) vsNetErrorLayout.inflate();
            tvNetErrorText = (TextView) vgNetErrorLayout.findViewById(R.id.view_neterror_tv_text);   // 文字
            tvNetErrorBtn = (TextView) vgNetErrorLayout.findViewById(R.id.view_neterror_tv_btn);      // 文字按钮
            tvNetErrorBtn.setOnClickListener(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        dispatchTouchEventAction(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 子类可重写此方法，从而对dispatchTouchEvent逻辑进行修改
     *
     * @param ev
     */
    protected void dispatchTouchEventAction(MotionEvent ev) {
        // Only the first touch of a gesture is checked, so the keyboard is hidden at most once per
        // tap.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
    }

    protected boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns true only when an EditText has focus and the touch lands outside its on-screen
        // bounds; touches on the field itself keep the keyboard open.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    protected void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 页面已结束时，不再回调网络结果
     */
    @Override
    public boolean disableListener() {
        return isFinishing();
    }

    /**
     * 网络请求相关处理
     */
    @Override
    public void onBefore(BaseRequest baseRequest, int which) {

    }

    @Override
    public void onAfter(String tag, Call call, Response response, Exception ex, int which) {

    }

    @Override
    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed, int which) {

    }

    @Override
    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed, int which) {

    }

    @Override
    public void handleNetErr(Call call, Response response, Exception e, String id, boolean isFromCache, int which) {
        dismissLoading();
        // Clears the busy flag for this request slot on failure too, so the same request can be
        // sent again.
        isRequesting[which] = false;
        ZLog.e("http", "网络加载错误");
        ZLog.e("http", id);
        handleNetError(response, which);
    }

    protected void handleNetError(Response response, int which) {
        // A null response means the server never answered, so the user is told to check the
        // network; a non-null one means there was a reply but it failed.
        if (response == null) {
            ToastUtil.showToastLong(this, "加载失败，请设置网络");
        } else {
            ToastUtil.showToastLong(this, "网络加载较慢");
        }
    }

    /**
     * 显示异常界面
     */
    protected void showNetErrorView() {
        initNetErrorView();
        if (vgContentLayout != null) {
            vgContentLayout.setVisibility(View.GONE);
        }
        if (vgNetErrorLayout != null) {
            vgNetErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void hideNetErrorView() {
        if (vgContentLayout != null) {
            vgContentLayout.setVisibility(View.VISIBLE);
        }
        if (vgNetErrorLayout != null) {
            vgNetErrorLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccess(String json, String id, boolean fromCache, int which) {
        dismissLoading();
        // Cleared before parsing, so the slot is free even when the body turns out to be bad JSON.
        isRequesting[which] = false;
        ZLog.i("http", id);
        ZLog.jsonI("http", json);
        JsonBase jsonBase;
        try {
            jsonBase = JSONObject.parseObject(json, JsonBase.class);
        } catch (JSONException e) {
            handleBaseJsonException();
            return;
        }

        // fastjson can return null here, for example on an empty body, so null is handled the same
        // way as a parse failure.
        if (jsonBase == null) {
            handleBaseJsonException();
        } else {
            switch (jsonBase.getCode()) {
                case 200:
                    handleJson(jsonBase.getData(), which);
                    break;
                case 400:
                    handleResult400(jsonBase.getMsg(), which);
                    break;
                // Codes 5000 and 5001 swap the content for the hint view showing the server's
                // message; handleJson brings the content back on the next 200.
                case 5000:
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

    /**
     * Uses the application context so the toast still shows if this activity is closing.
     */
    protected void handleResult400(String responseInfo, int which) {
        ToastUtil.showToastLong(app, responseInfo);
    }

    protected void handleJson(String json, int which) {
        vgContentLayout.setVisibility(View.VISIBLE);
        if (tvHint != null && tvHint.getVisibility() == View.VISIBLE) {
            tvHint.setVisibility(View.GONE);
        }
    }

    /**
     * 设置点击事件
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_layout_left) {
            doClickAction(R.id.title_iv_left);
        } else if (v.getId() == R.id.title_layout_right) {
            // Whichever of the right-side text or icon is visible decides the id sent to
            // doClickAction.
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
     * 子类可重写该方法处理点击
     *
     * @param viewId
     */
    protected void doClickAction(int viewId) {
        if (viewId == R.id.title_iv_left) {
            finish();
            AnimUtil.pushRightInAndOut(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按了返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBackAction();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new YBZProgressDialog(this);
        }
        // Showing a dialog on a finishing activity can throw a window-token error, so the dialog
        // is only shown while the activity is still alive.
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    protected void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    protected void doBackAction() {
        finish();
        AnimUtil.pushRightInAndOut(this);
    }

    protected void showToast(String msg) {
        ToastUtil.showToastShort(getApplicationContext(), msg);
    }

    protected void showToast(int resid) {
        ToastUtil.showToastShort(getApplicationContext(), resid);
    }

    protected void showToastIcon(String msg) {
        ToastUtil.showToastIconShort(getApplicationContext(), msg, SuperToast.IconPosition.TOP,R.drawable.toast_icon_dark_info);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    private BroadcastReceiver receiverFinish = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onReceiveFinish(intent);
        }
    };

    protected void onReceiveFinish(Intent intent) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Swallows IllegalArgumentException and similar errors in case the receiver is no longer
        // registered.
        try {
            unregisterReceiver(receiverFinish);
        } catch (Exception e) {

        }
        try {
            unregisterReceiver(receiverSuspendChanged);
        } catch (Exception e) {

        }

        // Cancels requests tagged with this activity, so no callbacks arrive after it is
        // destroyed.
        OkHttpUtils.getInstance().cancelTag(this);
        dismissLoading();
    }

    /**
     * 将右边的图片隐藏，显示右边的字
     */
    protected void showTitleTvRight(String text) {
        // INVISIBLE, not GONE, keeps the icon's space so the title layout doesn't shift.
        titleIvRight.setVisibility(View.INVISIBLE);
        titleTvRight.setVisibility(View.VISIBLE);
        titleTvRight.setText(text);
    }

    // 得到控件实例
    protected <T extends View> T find(@IdRes int id) {
        // Unchecked cast: the caller's expected type must match the real view type, or the failure
        // shows up as a ClassCastException where the result is used.
        return (T) findViewById(id);
    }

    // 添加点击事件,id方式
    protected void click(@IdRes int id) {
        findViewById(id).setOnClickListener(this);
    }

    // 添加点击事件,view方式
    protected void click(View v) {
        v.setOnClickListener(this);
    }
}
