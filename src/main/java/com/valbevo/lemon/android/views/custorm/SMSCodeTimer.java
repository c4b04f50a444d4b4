/*
 * Counts down on a TextView for resending a code. onTick disables it and writes the seconds left,
 * and onFinish re-enables it with the resend label. If a voice button is supplied, it is greyed
 * and unclickable while counting and turns yellow and clickable at the end. type 1 chooses a white
 * palette for the text, and any other value chooses dark and blue. The caller starts the count
 * with start() and may stop it with cancel().
 */
package com.valbevo.lemon.android.views.custorm;

import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.TextView;

import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.utils.GlobalUtils;

public class SMSCodeTimer extends CountDownTimer {

    private TextView codeTv;
    private Button voiceBtn;
    /**
     * Only compared with 1; every other value takes the dark palette.
     */
    private int type;

    /**
     * voiceBtn stays null with this constructor, and the voice steps are skipped.
     */
    public SMSCodeTimer(long millisInFuture, long countDownInterval,
                        TextView messageCode, int type) {
        super(millisInFuture, countDownInterval);
        this.codeTv = messageCode;
        this.type = type;
    }

    public SMSCodeTimer(long millisInFuture, long countDownInterval,
                        TextView messageCode, int type, Button voiceBtn) {
        super(millisInFuture, countDownInterval);
        this.codeTv = messageCode;
        this.type = type;
        this.voiceBtn = voiceBtn;
    }

    @Override
    public void onFinish() {
        setFinishView();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // CountDownTimer calls this every countDownInterval with the time left until finish.
        setTrickView(millisUntilFinished);
    }

    public void setFinishView() {
        codeTv.setText("重发");
        codeTv.setTextColor(GlobalUtils
                .getColorById(type == 1 ? R.color.white : R.color.font_blue));
        // Enabling the view lets it be tapped again to request a new code.
        codeTv.setEnabled(true);
        if (null != voiceBtn) {
            voiceBtn.setTextColor(GlobalUtils
                    .getColorById(R.color.finance_yellow));
            voiceBtn.setClickable(true);
        }
    }

    /**
     * Integer division truncates, so 59,900 ms left shows 59.
     */
    public void setTrickView(long millisUntilFinished) {
        codeTv.setEnabled(false);
        codeTv.setText(GlobalUtils.registerSpannableString(
                "重发(",
                String.valueOf(millisUntilFinished / 1000),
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
