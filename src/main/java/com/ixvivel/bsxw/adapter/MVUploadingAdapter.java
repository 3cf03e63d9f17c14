/*
 * Lists queued, running, paused, failed and finished video uploads, each with its cover, title,
 * progress bar and one action button. Each row's button starts, pauses, retries or opens the
 * upload depending on the bean's status code. Start and pause requests go to UpLoadVideoService as
 * intents with the bean attached, and the new status is saved through UploadDBHelper first.
 * Progress arrives through update, keyed by file path. The adapter and its callers share the bean
 * list, so rows removed here also disappear from the caller's list.
 */
package com.ixvivel.bsxw.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.bean.record.UploadManagerBean;
import com.ixvivel.bsxw.service.UpLoadVideoService;
import com.ixvivel.bsxw.ui.ActivityJump;
import com.ixvivel.bsxw.utils.oss.db.UploadDBHelper;
import com.ixvivel.libs.tools.DialogUtil;
import com.ixvivel.libs.tools.NetworkUtil;
import com.ixvivel.libs.tools.ToastUtil;
import com.ts.frescouse.utils.FrescoUtils;

import java.io.File;
import java.util.List;

public class MVUploadingAdapter extends BaseAdapter{

    private Activity activity;
    private List<UploadManagerBean> data;
    private LayoutInflater inflater;
    private FrescoUtils fresco;
    /**
     * Starts true, so the first start or resume off Wi-Fi asks about mobile data. Once the user
     * agrees, it stays false for the life of this adapter, and later taps skip the prompt.
     */
    private boolean isWifiUpload = true;

    public MVUploadingAdapter(Activity activity, List<UploadManagerBean> data, FrescoUtils fresco) {
        this.activity = activity;
        this.data = data;
        this.fresco = fresco;
        inflater = LayoutInflater.from(activity);
    }

    public void setDatas(List<UploadManagerBean> data) {
        // Replaces the list reference instead of copying it, so later changes the caller makes to
        // that list show up after the next refresh.
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final UploadManagerBean bean = data.get(position);

        ViewHolder vHolder;
        // Rows are recycled, and the ViewHolder stored in the tag saves repeating the findViewById
        // lookups on each bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_mv_upload_layout, null);
            vHolder = new ViewHolder(convertView);
            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }

        fresco.display(vHolder.ivImg, bean.getImgUrl());
        vHolder.tvTitle.setText(bean.getTitle());
        // Each of statuses 0 to 4 sets the button label, its top icon and the status text, so a
        // recycled row keeps nothing from its earlier bean. Any other status code leaves those
        // views as they were.
        vHolder.pbUploadBar.setProgress(bean.getPercent());

        switch (bean.getUploadStatus()) {
            case 0://等待上传
                vHolder.tvUploadBtn.setText("开始上传");
                Drawable drawable0 = activity.getResources().getDrawable(R.drawable.ic_uplaod_video_continue);
                // A compound drawable has no size until setBounds is called, so its minimum size
                // is used here; without it the icon would not show.
                drawable0.setBounds(0, 0, drawable0.getMinimumWidth(), drawable0.getMinimumHeight());
                vHolder.tvUploadBtn.setCompoundDrawables(null, drawable0, null, null);

                vHolder.tvUploadStatus.setText("等待上传");
                break;
            case 1://正在上传(开始上传)
                vHolder.tvUploadBtn.setText("暂停");
                Drawable drawable1 = activity.getResources().getDrawable(R.drawable.ic_uplaod_video_pause);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                vHolder.tvUploadBtn.setCompoundDrawables(null, drawable1, null, null);

                // The label shows the current percent, for example "(42%)" when getPercent returns
                // 42.
                vHolder.tvUploadStatus.setText("正在上传 (" + bean.getPercent() + "%)");

                //进度条颜色
                setProColor(vHolder.pbUploadBar, true);
                break;
            case 2://暂停上传
                vHolder.tvUploadBtn.setText("继续上传");
                Drawable drawable2 = activity.getResources().getDrawable(R.drawable.ic_uplaod_video_continue);
                drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                vHolder.tvUploadBtn.setCompoundDrawables(null, drawable2, null, null);

                // A paused upload shows the same in-progress text as an active one; the yellow bar
                // and the resume label are what set it apart.
                vHolder.tvUploadStatus.setText("正在上传 (" + bean.getPercent() + "%)");

                //进度条颜色
                setProColor(vHolder.pbUploadBar, false);
                break;
            case 3://上传失败
                vHolder.tvUploadBtn.setText("重新上传");
                Drawable drawable3 = activity.getResources().getDrawable(R.drawable.ic_uplaod_video_continue);
                drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
                vHolder.tvUploadBtn.setCompoundDrawables(null, drawable3, null, null);

                vHolder.tvUploadStatus.setText("上传失败");

                //进度条颜色
                setProColor(vHolder.pbUploadBar, false);
                break;
            case 4://上传完成
                vHolder.tvUploadBtn.setText("查看");
                Drawable drawable4 = activity.getResources().getDrawable(R.drawable.ic_uplaod_video_open);
                drawable4.setBounds(0, 0, drawable4.getMinimumWidth(), drawable4.getMinimumHeight());
                vHolder.tvUploadBtn.setCompoundDrawables(null, drawable4, null, null);
                vHolder.tvUploadStatus.setText("上传完成 (100%)");

                //进度条颜色
                setProColor(vHolder.pbUploadBar, true);
                break;
        }


        // The listener is rebuilt on each bind, so a recycled row always acts on the bean and
        // index it currently shows.
        final int location=position;
        vHolder.tvUploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 4 means the upload is done, so the button opens the details page, and
                // does nothing if no details URL is set.
                if (bean.getUploadStatus() == 4) {//上传完成---查看
                    if (!TextUtils.isEmpty(bean.getDetailsUrl())) {
                        ActivityJump.toAppWebActivity(activity, bean.getDetailsUrl(), bean.getTitle());
                    }
                } else {
                    // The data prompt appears only when Wi-Fi is off, the user has not yet agreed
                    // to use mobile data, and the upload is not already running. Pausing a running
                    // upload never prompts.
                    if (!NetworkUtil.isWifiConnected(activity) && isWifiUpload && bean.getUploadStatus() != 1) {
                            DialogUtil.showDialog(activity, "你确定要使用流量上传吗？", "确定", "取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (v.getId() == R.id.dialog_prompt_btn_ok) {

                                        // Clearing the flag before acting stops the prompt from
                                        // coming back on later taps.
                                        isWifiUpload = false;
                                        DialogUtil.cancelDialog();
                                        File file=new File(bean.getFliePath());
                                        // The local video may have been deleted since it was
                                        // queued; then the task is dropped from the database and
                                        // the list rather than sent to the service.
                                        if (!file.exists()){
                                            //文件不存在
                                            UploadDBHelper.getInstance(activity.getApplicationContext()).deleteUploadTask(bean);
                                            // Removing by the index captured at bind time relies
                                            // on the list not having changed since this row was
                                            // drawn.
                                            data.remove(location);
                                            notifyDataSetChanged();
                                            ToastUtil.showToastShort(activity,"该视频已给删除");
                                        }else {
                                            //文件存在
                                            Intent intent = new Intent(activity.getApplicationContext(), UpLoadVideoService.class);
                                            // Toggles the upload: a running upload (1) is sent a
                                            // pause request and marked paused (2); any other
                                            // status is sent a start request and marked running
                                            // (1).
                                            if (bean.getUploadStatus() == 1) {
                                                intent.setAction("action_pause");
                                                bean.setUploadStatus(2);
                                            } else {
                                                intent.setAction("action_start");
                                                bean.setUploadStatus(1);
                                            }
                                            // The new status is saved before the service starts,
                                            // so the database already holds it when the service
                                            // reads the bean from the intent.
                                            UploadDBHelper.getInstance(activity.getApplicationContext()).updateUploadTask(bean);
                                            intent.putExtra("UploadManagerBean", bean);
                                            activity.startService(intent);
                                            notifyDataSetChanged();
                                        }

                                    }
                                }
                            });
                    } else {
                        // The same flow as after confirming the dialog, used on Wi-Fi, after
                        // mobile data was allowed, or when pausing.
                        File file=new File(bean.getFliePath());
                        if (!file.exists()){
                            //文件不存在
                            UploadDBHelper.getInstance(activity.getApplicationContext()).deleteUploadTask(bean);
                            data.remove(location);
                            notifyDataSetChanged();
                            ToastUtil.showToastShort(activity,"该视频已给删除");
                        }else {
                            //文件存在
                            Intent intent = new Intent(activity.getApplicationContext(), UpLoadVideoService.class);
                            if (bean.getUploadStatus() == 1) {
                                intent.setAction("action_pause");
                                bean.setUploadStatus(2);
                            } else {
                                intent.setAction("action_start");
                                bean.setUploadStatus(1);
                            }
                            UploadDBHelper.getInstance(activity.getApplicationContext()).updateUploadTask(bean);
                            intent.putExtra("UploadManagerBean", bean);
                            activity.startService(intent);
                            notifyDataSetChanged();
                        }
                    }
                }

            }
        });

        return convertView;
    }

    //进度条颜色---绿色或黄色
    public void setProColor(ProgressBar progressBar, boolean isCompact) {
        Drawable pldrawable;

        if (isCompact) {

            pldrawable = activity.getResources().getDrawable(R.drawable.upload_progressbar_green);

        } else {

            pldrawable = activity.getResources().getDrawable(R.drawable.upload_progressbar_yellow);

        }

        progressBar.setProgressDrawable(pldrawable);

    }

    //更新进度有的话
    public void update(String flie, int precent) {
        // Finds the first row whose file path equals the given one, sets its percent and redraws
        // the list. A path with no match changes nothing, and the value is stored without range
        // checks.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getFliePath().equals(flie)) {
                data.get(i).setPercent(precent);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated.
     */
    public class ViewHolder {
        private SimpleDraweeView ivImg;//封面
        private TextView tvTitle;//标题
        private TextView tvUploadBtn;//上传按钮
        private TextView tvUploadStatus;//上传状态
        private ProgressBar pbUploadBar;//上传进度条

        public ViewHolder(View view) {
            this.ivImg = (SimpleDraweeView) view.findViewById(R.id.adapter_mv_upload_iv_img);
            this.tvTitle = (TextView) view.findViewById(R.id.adapter_mv_upload_tv_title);
            this.tvUploadBtn = (TextView) view.findViewById(R.id.adapter_mv_upload_tv_start);
            this.tvUploadStatus = (TextView) view.findViewById(R.id.adapter_mv_upload_tv_state);
            this.pbUploadBar = (ProgressBar) view.findViewById(R.id.adapter_mv_upload_progressbar);
        }
    }
}
