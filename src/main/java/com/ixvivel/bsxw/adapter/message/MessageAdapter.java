/*
 * Binds a caller-owned list of MessageBean items to list rows, choosing one of five row layouts
 * from each item's type string. getItemViewType maps the type to a view-type index, and getView
 * uses the same mapping to inflate a layout for a new row or reuse a recycled one through its
 * ViewHolder. getView then fills only the views that the chosen type uses. Links in text rows are
 * replaced with clickable spans, and links in the other row types are wired as click listeners;
 * both open the in-app web activity. Image rows are sized in pixels from preset fractions of the
 * screen width.
 */
package com.ixvivel.bsxw.adapter.message;

import android.app.Activity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvivel.bsxw.BSXWApplication;
import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.bean.message.MessageBean;
import com.ixvivel.bsxw.common.Constants;
import com.ixvivel.bsxw.ui.ActivityJump;
import com.ixvivel.libs.tools.ImageBigerDialog;
import com.ixvivel.libs.tools.PhoneParams;
import com.ixvivel.libs.tools.TimeUtil;
import com.ixvivel.libs.tools.Utils;
import com.ixvivel.libs.tools.ZLog;
import com.ts.frescouse.utils.FrescoUtils;

import java.util.List;

/**
 * 消息   adapter
 */
public class MessageAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private List<MessageBean> data;
	private Activity mActivity;
	private FrescoUtils fbitmap;
	/**
	 * Pixel widths for portrait, square and landscape images, computed once from the screen width;
	 * on a 1080 px screen they are 216, 356 and 432.
	 */
	private int widthVertical;
	private int widthSquare;
	private int widthHorizontal;

	public MessageAdapter(Activity activity, List<MessageBean> data, BSXWApplication app) {
		// Only the reference is kept, so the caller changes this same list and then calls setData
		// to redraw.
		this.data = data;
		fbitmap = app.fbitmap;
		mActivity = activity;
		inflater = LayoutInflater.from(activity);
		PhoneParams params = PhoneParams.getInstance(activity);
		int screenWidthPx = params.screenWidth;
		widthVertical = (int) (screenWidthPx * 1.0f * 0.200f);
		widthSquare = (int) (screenWidthPx * 1.0f * 0.330f);
		widthHorizontal = (int) (screenWidthPx * 1.0f * 0.400f);
	}
	public void setData(){
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list shows as empty, but getItem and getItemViewType still read data directly and
		// expect it non-null.
		return data == null ? 0 : data.size();
	}
	
	@Override
	public Object getItem(int position) {
		return data.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when items are inserted or
		// removed.
		return position;
	}
	
	//返回View类型的数量
	@Override
	public int getViewTypeCount() {
		// This must equal the number of distinct values getItemViewType can return (0 to 4), or
		// the list may hand getView a recycled view of the wrong layout.
		return 5;
	}
	
	@Override
	public int getItemViewType(int position) {
		String type = data.get(position).getType();
		int itemViewType4root = 0;
		if ("image-text".equals(type)) {
			itemViewType4root = 0;
		} else if ("text".equals(type)) {
			itemViewType4root = 1;
		} else if ("image".equals(type)) {
			itemViewType4root = 2;
		} else if ("friend".equals(type)) {
			itemViewType4root = 3;
		} else {
			// A null or unknown type falls here because the equals calls are made on the literals.
			itemViewType4root = 4;
		}
		
		return itemViewType4root;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Any other type shares the last view type, so it is drawn as a "message" row.
		String type = getItemViewType(position) == 4 ? "message" : data.get(position).getType();
		ViewHolder vHolder;
		// A recycled convertView comes from a row with the same view type, so its tag holds a
		// ViewHolder built for the same layout.
		if (convertView == null) {
			
			
			if ("image-text".equals(type)) {
				convertView = inflater.inflate(R.layout.adapter_message_type1_layout, null);
			} else if ("text".equals(type)) {
				convertView = inflater.inflate(R.layout.adapter_message_type2_layout, null);
			} else if ("image".equals(type)) {
				convertView = inflater.inflate(R.layout.adapter_message_type3_layout, null);
			} else if ("friend".equals(type)) {
				convertView = inflater.inflate(R.layout.adapter_message_type4_layout, null);
			} else if ("message".equals(type)) {
				convertView = inflater.inflate(R.layout.adapter_message_type5_layout, null);
			}
			// The type is passed in but not used; every id is looked up regardless.
			vHolder = new ViewHolder(convertView, type);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		
		
		
		if ("image".equals(type)) {
			if (!TextUtils.isEmpty(data.get(position).getFromLogo())) {
				fbitmap.displayRound(vHolder.sdvHeadImage, data.get(position).getFromLogo(), 10.0f);
			}
			// Size is applied only when both dimensions are present; otherwise the view keeps the
			// layout params it already had, which on a recycled row are the previous item's size.
			if (!TextUtils.isEmpty(data.get(position).getImageHeight()) && !TextUtils.isEmpty(data.get(position).getImageWidth())) {
				int imgHeight = Utils.string2int(data.get(position).getImageHeight());
				int imgWidth = Utils.string2int(data.get(position).getImageWidth());
				setImageSize(vHolder.sdvImage, imgWidth, imgHeight);
			}
			if(!TextUtils.isEmpty(data.get(position).getSendTime())){
				// sendTime is read as seconds and multiplied by 1000 to get milliseconds, e.g.
				// "1600000000" becomes 1600000000000.
				vHolder.tvSendTime.setText(TimeUtil.getDescriptionTimeFromTimestamp2(Utils.string2long(data.get(position).getSendTime())*1000L));
				vHolder.tvSendTime.setVisibility(View.VISIBLE);
			}else{
				vHolder.tvSendTime.setVisibility(View.GONE);
			}
			fbitmap.displayRound(vHolder.sdvImage, data.get(position).getImageUrl(), 14.0f);
			// A new listener is set on every bind and replaces the one from the row's previous
			// item, so the captured position always matches the item now shown.
			vHolder.sdvImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new ImageBigerDialog(mActivity, data.get(position).getImageUrl(), Constants.DIR_PROJECT + data.get(position).getImageUrl(), null);
				}
			});
		} else if ("image-text".equals(type)) {
			vHolder.tvTitle.setText("" + data.get(position).getTitle());
			vHolder.tvLinkName.setText("" + data.get(position).getLinkName());
			// time is also in seconds; only month and day are shown.
			vHolder.tvTime.setText(TimeUtil.getFormatTimeFromTimestamp(Utils.string2long(data.get(position).getTime()) * 1000, "MM-dd"));
			
			// The image height is fixed at width divided by 1.8, e.g. 540 px for a 972 px wide
			// view.
			vHolder.sdvImage.setAspectRatio(1.8f);
			fbitmap.displayDefault(vHolder.sdvImage, data.get(position).getImageUrl());
			if (TextUtils.isEmpty(data.get(position).getContent())) {
				vHolder.tvContent.setVisibility(View.GONE);
			} else {
				vHolder.tvContent.setVisibility(View.VISIBLE);
				vHolder.tvContent.setText("" + data.get(position).getContent());
			}
			if(!TextUtils.isEmpty(data.get(position).getSendTime())){
				vHolder.tvSendTime.setText(TimeUtil.getDescriptionTimeFromTimestamp2(Utils.string2long(data.get(position).getSendTime())*1000L));
				vHolder.tvSendTime.setVisibility(View.VISIBLE);
			}else{
				vHolder.tvSendTime.setVisibility(View.GONE);
			}
			
			vHolder.tvLinkName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityJump.toAppWebActivity(mActivity, data.get(position).getLink(), "");
				}
			});
		} else if ("friend".equals(type)) {
			vHolder.tvTitle.setText("" + data.get(position).getTitle());
			vHolder.tvNickName.setText("" + data.get(position).getNickname());
			vHolder.tvContent.setText("" + data.get(position).getContent());
			vHolder.tvTime.setText(TimeUtil.getFormatTimeFromTimestamp(Utils.string2long(data.get(position).getTime()) * 1000, "MM-dd"));
			
			fbitmap.displayCircle(vHolder.sdvImage, data.get(position).getImageUrl(), mActivity.getResources().getColor(R.color.color_line),
					1.0f);
			vHolder.tvLinkName.setText("" + data.get(position).getLinkName());
			if(!TextUtils.isEmpty(data.get(position).getSendTime())){
				vHolder.tvSendTime.setText(TimeUtil.getDescriptionTimeFromTimestamp2(Utils.string2long(data.get(position).getSendTime())*1000L));
				vHolder.tvSendTime.setVisibility(View.VISIBLE);
			}else{
				vHolder.tvSendTime.setVisibility(View.GONE);
			}
			vHolder.tvLinkName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityJump.toAppWebActivity(mActivity, data.get(position).getLink(), "");
				}
			});
		} else if ("message".equals(type)) {
			vHolder.tvTitle.setText("" + data.get(position).getTitle());
			// The HTML is flattened to plain text here, so its links are not clickable in this row
			// type.
			vHolder.tvContent.setText("" + Html.fromHtml(data.get(position).getContent() + ""));
			vHolder.tvTime.setText(TimeUtil.getFormatTimeFromTimestamp(Utils.string2long(data.get(position).getTime()) * 1000, "MM-dd"));
			vHolder.tvLinkName.setText("" + data.get(position).getLinkName());
			if(!TextUtils.isEmpty(data.get(position).getSendTime())){
				vHolder.tvSendTime.setText(TimeUtil.getDescriptionTimeFromTimestamp2(Utils.string2long(data.get(position).getSendTime())*1000L));
				vHolder.tvSendTime.setVisibility(View.VISIBLE);
			}else{
				vHolder.tvSendTime.setVisibility(View.GONE);
			}
			vHolder.tvLinkName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityJump.toAppWebActivity(mActivity, data.get(position).getLink(), "");
				}
			});
		} else if ("text".equals(type)) {
			String content = data.get(position).getContent() + "";
			if(!TextUtils.isEmpty(data.get(position).getSendTime())){
				vHolder.tvSendTime.setText(TimeUtil.getDescriptionTimeFromTimestamp2(Utils.string2long(data.get(position).getSendTime())*1000L));
				vHolder.tvSendTime.setVisibility(View.VISIBLE);
			}else{
				vHolder.tvSendTime.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(data.get(position).getFromLogo())) {
				fbitmap.displayRound(vHolder.sdvHeadImage, data.get(position).getFromLogo(), 10.0f);
			}
			vHolder.tvContent.setText(Html.fromHtml(content));
			// Setting a movement method makes the TextView keep its text as a Spannable, which
			// matchLink needs to find URL spans; it also lets the spans receive taps.
			vHolder.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
			matchLink(vHolder.tvContent);//处理自定义Span
		}
		return convertView;
	}
	
	public class ViewHolder{
		private TextView tvTitle,tvContent,tvTime,tvLinkName,tvNickName,tvSendTime;
		private SimpleDraweeView sdvImage,sdvHeadImage;
		public ViewHolder(View view,String type){
			// findViewById returns null for ids absent from the inflated layout, so each getView
			// branch must touch only the views its layout contains.
			tvSendTime = (TextView)view.findViewById(R.id.adapter_message_tv_send_time);
			tvTitle = (TextView)view.findViewById(R.id.adapter_message_tv_title);
			sdvImage = (SimpleDraweeView) view.findViewById(R.id.adapter_message_sdv_image);
			tvContent = (TextView) view.findViewById(R.id.adapter_message_tv_content);
			tvTime = (TextView) view.findViewById(R.id.adapter_message_tv_time);
			tvLinkName = (TextView) view.findViewById(R.id.adapter_message_tv_link_name);
			tvNickName = (TextView) view.findViewById(R.id.adapter_message_tv_nick_name);
			sdvHeadImage = (SimpleDraweeView)view.findViewById(R.id.adapter_message_sdv_head_image);
		}
	}
	
	
	/**
	 * 获取Url链接
	 * @param tv
	 */
	private void matchLink(TextView tv) {
		// Replaces every URLSpan in the text with a MyURLSpan over the same range, so tapping a
		// link opens the in-app web page rather than the default URL handler.
		CharSequence text = tv.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) tv.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			// clearSpans drops all spans, not just links, so bold or other HTML styling is lost;
			// only the link ranges are restored below.
			style.clearSpans();
			// should clear old spans
			for (URLSpan url : urls) {
				MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
				// Start and end are read from the original Spannable; the copy's text is
				// identical, so the offsets still match.
				style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			tv.setText(style);
		}
	}
	private class MyURLSpan extends ClickableSpan
	{
		/**
		 * The URL captured from the original URLSpan, passed unchanged to the web activity on tap.
		 */
		private String mUrl;

		MyURLSpan(String url)
		{
			mUrl = url;
		}

		@Override
		public void updateDrawState(TextPaint ds)
		{
			ds.setColor(0xff18307a);//设置超链接颜色
			ds.setUnderlineText(false); //设置是否有下划线
		}

		@Override
		public void onClick(View widget)
		{
			ActivityJump.toAppWebActivity(mActivity, mUrl, "");
		}
	}
	/**
	 * Sets a fixed width by orientation and scales the height to keep the image's aspect ratio.
	 */
	private void setImageSize(SimpleDraweeView ivImage, int imgWidth, int imgHeight) {
		ZLog.i("imgWidth "+imgWidth);
		ZLog.i("imgHeight "+imgHeight);
		FrameLayout.LayoutParams params1;
		if (imgHeight > imgWidth) {
			// A 300x600 image on a 1080 px screen gets 216 px width and 216 * 600 / 300 = 432 px
			// height; the float multiply keeps the fraction until the final cast.
			int imgH = (int) (widthVertical * 1.0f * imgHeight / imgWidth);
			params1 = new FrameLayout.LayoutParams(widthVertical, imgH);
		} else if (imgHeight < imgWidth) {
			// An 800x400 image on a 1080 px screen gets 432 px width and 432 * 400 / 800 = 216 px
			// height.
			int imgH = (int) (widthHorizontal * 1.0f * imgHeight / imgWidth);
			params1 = new FrameLayout.LayoutParams(widthHorizontal, imgH);
		} else {
			// Equal width and height, including both zero, give a square of widthSquare.
			params1 = new FrameLayout.LayoutParams(widthSquare, widthSquare);
		}
		// FrameLayout params are used, so the image view's parent in the layout is expected to be
		// a FrameLayout.
		ivImage.setLayoutParams(params1);
	}
}
