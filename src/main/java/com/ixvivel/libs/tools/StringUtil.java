/*
 * Static text helpers: full-width to half-width conversion, punctuation normalising, a space test
 * and a badge counter string. It also has builders that return styled Spannable copies of a
 * string, and empty-input checks that show a toast. Each span builder wraps the given text in a
 * new SpannableString or SpannableStringBuilder and sets spans over caller-supplied ranges, which
 * must lie within the text. The EditText checks use the field's hint as the toast message and
 * delegate to isEmpty(Context, String, String).
 */
package com.ixvivel.libs.tools;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class StringUtil {
	/**
	 * Maps the ideographic space (12288) to an ASCII space, and the full-width forms 65281 to
	 * 65374 to ASCII 33 to 126 by subtracting 65248, e.g. 'Ａ' (65313) becomes 'A' (65); null gives
	 * an empty string.
	 */
	public static String ToDBC(String input) {
		if (input != null) {
			char c[] = input.toCharArray();
			for (int i = 0; i < c.length; i++) {
				if (c[i] == 12288) {
					c[i] = (char) 32;
					continue;
				}
				if (c[i] > 65280 && c[i] < 65375)
					c[i] = (char) (c[i] - 65248);
			}
			return new String(c);
		}
		return "";
	}

	/**
	 * Turns full-width 【】 and ！ into their ASCII forms, removes 『 and 』, then trims; a null str
	 * throws NullPointerException.
	 */
	public static String StringFilter(String str) throws PatternSyntaxException {
		// 替换【】为[]
		str = str.replaceAll("【", "[").replaceAll("】", "]")
				// 替换！为!
				.replaceAll("！", "!");
		String regEx = "[『』]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}
	public static boolean isExistSpaceInString(String str) {
		// Only the ASCII space counts; tabs and the full-width space do not.
		char[] charArr = str.toCharArray();
		for (int i = 0; i < charArr.length; i++) {
			if (charArr[i] == ' ')
				return true;
		}
		return false;
	}
	/**
	 * 改变一个字符串中部分字体的颜色
	 * 
	 * @return
	 */
	public static SpannableStringBuilder getString(String item, int mstart,
			int mend, int color) {
		SpannableStringBuilder style = new SpannableStringBuilder(item);
		// SPAN_EXCLUSIVE_INCLUSIVE lets text later inserted at mend take the colour, but not text
		// inserted at mstart.
		style.setSpan(new ForegroundColorSpan(color), mstart, mend,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return style;
	}
	public static void controlColor(TextView tx, String c, int size, int color) {
		SpannableStringBuilder style= new SpannableStringBuilder(c);
	     // Colours the first size characters; size must not exceed the length of c.
	     style.setSpan(new ForegroundColorSpan(color), 0, size,Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
	     tx.setText(style);
	}
	/**
	 * 改变一个字符串中部分加入其背景色嫁色，字体颜色
	 * 
	 * @return
	 */
	public static SpannableStringBuilder getStringbg(String item, int mstart,
			int mend, int Ftextcolor, int bgcolor) {
		SpannableStringBuilder style = new SpannableStringBuilder(item);
		// The background span extends over text later inserted at mend, while the foreground span
		// uses EXCLUSIVE_EXCLUSIVE and does not.
		style.setSpan(new BackgroundColorSpan(bgcolor), mstart, mend,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		style.setSpan(new ForegroundColorSpan(Ftextcolor), mstart, mend,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return style;
	}

	// 横向缩放字符串中的部分文字
	public static SpannableStringBuilder getString(String item, int mstart,
			int mend, float msize) {
		SpannableStringBuilder style = new SpannableStringBuilder(item);
		// msize is a horizontal scale factor: 1.0 leaves the width unchanged and 0.5 halves it.
		style.setSpan(new ScaleXSpan(msize), mstart, mend,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return style;
	}
	/**
	 * 设置下划线文本
	 * @param cont 文本
	 * @param fromstart 开始位置
	 * @param toend 结束位置
	 * @param clikcListener 点击事件
	 * @return
	 */
	public static SpannableString getStringUnderLine(String cont,int fromstart,int toend,ClickableSpan clikcListener){
		SpannableString msp = new SpannableString(cont);
		msp.setSpan(new UnderlineSpan(), fromstart, toend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The ClickableSpan reacts to taps only if the TextView showing this text has a movement
		// method such as LinkMovementMethod.
		msp.setSpan(clikcListener, fromstart, toend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return msp;
	}
	
	public static String getLessTenNum(int supplement) {
		// 1 to 9 give the digit, 10 and above give "9+", and zero or negative values give an empty
		// string.
		if (supplement > 0) {
			if (supplement < 10) {
				return supplement + "";
			} else {
				return "9+";
			}
		} else
			return "";
	}
	
	/**
	 * 获取前景色不同的字符串
	 * @param str
	 * @param mstart
	 * @param mend
	 * @param color1
	 * @param mstart1
	 * @param mend1
	 * @param color2
	 * @return
	 */
	public static SpannableString getStringForegroundColor(String str,int mstart,int mend,int color1,int mstart1,int mend1,int color2) {
		SpannableString msp = new SpannableString(str);
		msp.setSpan(
				new ForegroundColorSpan(color1), mstart,
				mend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(
				new ForegroundColorSpan(color2), mstart1, mend1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return msp;
	}
	public static SpannableString getStringBold(String str, int startBold, int endBold){
		SpannableString style = new SpannableString(str);
		// INCLUSIVE_EXCLUSIVE: text inserted at startBold becomes bold, text inserted at endBold
		// does not.
		style.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), startBold, endBold,Spanned.SPAN_INCLUSIVE_EXCLUSIVE); 
		return style;
	}
	
	public static SpannableString getStringForegroundColorUnderline(String str,int mstart,int mend,int color) {
		SpannableString msp = new SpannableString(str);
		msp.setSpan(
				new ForegroundColorSpan(color), mstart,
				mend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new UnderlineSpan(), mstart, mend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return msp;
	}
	/**
	 * 判断文本是否为空，为空时提示
	 * @param context (Activity,fragment)
	 * @param text 判断的字符串
	 * @param tips 空时的提示档
	 * @return 
	 * true 空
	 * false 有值
	 */
	public static boolean isEmpty(Context context,String text,String tips){
		// TextUtils.isEmpty treats null and "" as empty; text made only of spaces counts as
		// content here.
		if(TextUtils.isEmpty(text)){
			ToastUtil.showToastShort(context, tips);
			return true;
		} else {
			return false;			
		}
	}
	/**
	 * 判断EditText是否为空
	 * @return
	 */
	public static boolean isEmpty(EditText editText) {
		String text = editText.getText().toString();
		String tips = editText.getHint().toString();
		return isEmpty(editText.getContext(), text, tips);
	}
	/**
	 * 判断EditText是否为空，Trim 掉首尾控制符
	 * @param editText
	 * @return
	 */
	public static boolean isEmptyTrim(EditText editText){
		// trim() strips characters up to U+0020, so input of only spaces counts as empty here but
		// not in isEmpty(EditText).
		String text = editText.getText().toString().trim();
		String tips = editText.getHint().toString();
		return isEmpty(editText.getContext(), text, tips);
	}
}
