/*
 * A single shared instance runs a resend countdown on a Handler instead of a CountDownTimer.
 * sendMsg stores the target views and type, resets recLen to 60 and posts message 1 one second
 * later. Each handled message decrements recLen and, while it is above zero, reposts itself and
 * redraws the countdown; at zero it shows the finish view. Because the instance and counter are
 * shared, a new sendMsg replaces the earlier views and restarts the count.
 */
package com.valbevo.lemon.android.views.custorm;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.TextView;

import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.utils.GlobalUtils;

public class MessageCodeUtil {
	private static MessageCodeUtil codeUtil;
	private TextView codeTv;
	private Button voiceBtn;
	/**
	 * Static and overwritten with 60 by sendMsg before any tick, so the initial 10 is never shown
	 * by this class.
	 */
	private static int recLen = 10;
	private int type;

	private MessageCodeUtil() {
	}

	public static synchronized MessageCodeUtil getInstance() {
		if (codeUtil == null) {
			codeUtil = new MessageCodeUtil();
		}
		return codeUtil;
	}

	public void sendMsg(TextView codeTv, int type) {
		sendMsg(codeTv, null, type);
	}

	public void sendMsg(TextView codeTv, Button voiceBtn, int type) {
		recLen = 60;
		this.codeTv = codeTv;
		this.type = type;
		this.voiceBtn = voiceBtn;
		// Dropping any pending tick keeps one chain of messages; two chains would decrement recLen
		// twice per second.
		handler.removeMessages(1);
		Message message = handler.obtainMessage(1);
		handler.sendMessageDelayed(message, 1000); // send message
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the instance, i.e. the
	 * first caller of getInstance.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 1:
					recLen--;
					// Trace from 60: the first tick shows 59 and the last, after 60 seconds,
					// reaches 0, where setFinishView replaces the digits with the resend label.
					// While recLen is above zero, setTrickView overwrites this plain number
					// straight away.
					codeTv.setText(recLen + "");
					if (recLen > 0) {
						Message message = handler.obtainMessage(1);
						handler.sendMessageDelayed(message, 1000); // send message
						setTrickView();
					} else {
						setFinishView();
					}
					break;

			}
			super.handleMessage(msg);
		}

	};

	public void setFinishView() {
		codeTv.setText("重发");
		codeTv.setTextColor(GlobalUtils
				.getColorById(type == 1 ? R.color.white : R.color.font_blue));
		codeTv.setEnabled(true);
		if (null != voiceBtn) {
			voiceBtn.setTextColor(GlobalUtils
					.getColorById(R.color.finance_yellow));
			voiceBtn.setClickable(true);
		}
	}

	public void setTrickView() {
		codeTv.setEnabled(false);

		codeTv.setText(GlobalUtils.registerSpannableString(
				"重发(",
				String.valueOf(recLen),
				"秒)",
				type == 1 ? R.color.white : R.color.font_black,
				R.color.font_red,
				type != 1 ? R.color.font_black : R.color.white));

		if (null != voiceBtn) {
			voiceBtn.setTextColor(GlobalUtils
					.getColorById(R.color.font_light_gray));
			voiceBtn.setClickable(false);
		}

	}

}
