/*
 * Shows an update prompt for the VersionBean passed in the "version" extra and, on confirm, hands
 * the download to UpdateService. The activity itself is passed to DialogUtil.showDialog as the
 * click listener, so the prompt's button ids arrive in onClick. onDestroy cancels the dialog
 * before the activity goes away.
 */
package com.ixvivel.bsxw.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.bean.VersionBean;
import com.ixvivel.bsxw.service.UpdateService;
import com.ixvivel.libs.tools.DialogUtil;
import com.ixvivel.libs.tools.SDCardHelper;
import com.ixvivel.libs.tools.SPHelper;
import com.ixvivel.libs.tools.ToastUtil;

public class UpdateDialogActivity extends Activity implements View.OnClickListener {
	private VersionBean version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		version = (VersionBean) getIntent().getSerializableExtra("version");
		if (version == null) {
			ToastUtil.showToastShort(this, "升级信息获取失败，请稍后重试");
			finish();
		} else {
			String msg = version.getMsg();
			msg = msg.replaceAll("\r", "");
			// Constraint 1 passes no second button, so the user can only choose to update, and it
			// resets "lastUpdateTime" to 0. Any other value also offers "稍后再说".
			if (version.getConstraint() == 1) {
				DialogUtil.showDialog(this, "升级提示", msg, "立即更新", null, this, false, true);
				SPHelper.make(this).setLongData("lastUpdateTime", 0L);
			} else {
				DialogUtil.showDialog(this, "升级提示", msg, "立即更新", "稍后再说", this, false, true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_prompt_btn_cancel:
			DialogUtil.cancelDialog();
			finish();
			break;
		case R.id.dialog_prompt_btn_ok:
			// Without an SD card only a toast is shown and the activity stays open, so the prompt
			// remains on screen.
			if (SDCardHelper.isSDCardAvailable()) {
				Bundle parameters = new Bundle();
				// 请求地址
				parameters.putString("requestUrl", version.getDownload_url());
				// 存储路径
				parameters.putString("savePath", Environment.getExternalStorageDirectory().toString() + "/jky" + "/");
				// 保存文件名称
				parameters.putString("saveName", version.getApk_name());
				// 文件大小
				parameters.putInt("apkSize", version.getSize());
				Intent updateServiceIntent = new Intent(getApplicationContext(), UpdateService.class);
				updateServiceIntent.putExtras(parameters);
				startService(updateServiceIntent);
				// The save path is the external storage root plus "/jky/", and this screen closes
				// once the service has been started.
				finish();
			} else {
				ToastUtil.showToastShort(this, "升级失败，内存卡不可用");
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		DialogUtil.cancelDialog();
		super.onDestroy();
	}
}
