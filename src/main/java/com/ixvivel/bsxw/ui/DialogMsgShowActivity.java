/*
 * Shows a message as a dialog-sized activity and uses the "type", "msg" and "link" extras to
 * decide which buttons appear and what OK does. onCreate sizes the window and sets up the text and
 * buttons. onClick finishes the activity on any click. When a link is present, an OK click first
 * opens that link in the in-app web page and lowers the unread-message count held in the
 * application object.
 */
package com.ixvivel.bsxw.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvivel.bsxw.BSXWApplication;
import com.ixvivel.bsxw.R;
import com.ixvivel.libs.tools.AnimUtil;
import com.ixvivel.libs.tools.NotifyUtil;
import com.ixvivel.libs.tools.PhoneParams;
import com.ixvivel.libs.tools.SPHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * 消息展示页
 */
public class DialogMsgShowActivity extends Activity implements View.OnClickListener {
	private BSXWApplication app;
	private String type;
	private String msg;
	private String link;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_prompt_layout);
		app = (BSXWApplication) getApplicationContext();
		Window window = this.getWindow();
		WindowManager.LayoutParams wml = window.getAttributes();
		wml.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The width is four-fifths of the screen width, so 1080 px gives 864 px; the height wraps
		// the content.
		wml.width = (int) (PhoneParams.getInstance(this).screenWidth * 4 / 5f);
		TextView tvMsg = (TextView) findViewById(R.id.dialog_prompt_tv_msg);
		TextView btnOK = (TextView) findViewById(R.id.dialog_prompt_btn_ok);
		TextView btnCancel = (TextView) findViewById(R.id.dialog_prompt_btn_cancel);
		btnOK.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		type = getIntent().getStringExtra("type");
		msg = getIntent().getStringExtra("msg");
		link = getIntent().getStringExtra("link");
		tvMsg.setText(Html.fromHtml(msg));
		// Only "image-text" and "text" change the buttons, and any other type keeps the layout's
		// labels. With no link only OK remains; with a link, OK reads "查看" and cancel reads "确定".
		if ("image-text".equals(type) || "text".equals(type)) {
			if (TextUtils.isEmpty(link)) {
				btnCancel.setVisibility(View.GONE);
			} else {
				btnOK.setText("查看");
				btnCancel.setText("确定");
			}
		}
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_prompt_btn_ok:
			if (!TextUtils.isEmpty(link)) {
				ActivityJump.toAppWebActivity(this, link, null);
				// The count drops only while it is above zero, so 3 becomes 2. The new value is
				// saved under "message_news_number", notifications are cleared, and a broadcast
				// with the message-news action is sent.
				if (app.messageNews > 0) {
					app.messageNews --;
					SPHelper.make(this).setIntData("message_news_number", app.messageNews);
					NotifyUtil.getInstance(this).clear();
					sendBroadcast(new Intent("intent_action_message_news_xiaohuatuo"));
				}
			} 
			break;
		default:
			break;
		}
		// Every click ends here, including cancel and an OK without a link.
		this.finish();
		AnimUtil.alphaInAndOut(this);
	}
}
