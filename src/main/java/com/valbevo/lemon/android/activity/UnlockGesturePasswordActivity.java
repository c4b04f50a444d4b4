/*
 * Locks the app behind a drawn gesture pattern for the mobile number kept in MemoryCache. Each
 * finished pattern is checked by the application's LockPatternUtils, and a match runs onUnlocked,
 * which clears the app's lock flag or may open the main screen before closing. Misses of at least
 * four cells count toward a limit of five, after which the user is sent to mobile login. A wrong
 * drawing is cleared two seconds later by a posted runnable. The buttons and the back key offer
 * other ways out: forgotten gesture, switching account, or a double back press that ends the
 * process.
 */
package com.valbevo.lemon.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.IntentUtils;
import com.valbevo.lemon.android.utils.MemoryCache;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.utils.UIManager;
import com.valbevo.lemon.android.views.gesture.LockPatternView;

import java.util.List;

public class UnlockGesturePasswordActivity extends Activity implements View.OnClickListener {

    private LockPatternView mLockPatternView;

    /**
     * Counts failed attempts that used at least four cells; nothing in this class resets it, so
     * the count lasts for the activity's lifetime.
     */
    private int mFailedPatternAttemptsSinceLastTimeout = 0;
    private CountDownTimer mCountdownTimer = null;

    private Handler mHandler = new Handler();
    private TextView gesturepwd_unlock_name, gesturepwd_unlock_text;

    private Animation mShakeAnim;
    private Toast mToast;

    public static final String STARTMODE = "startMode";

    /**
     * Reuses one Toast, so a new message replaces the text of the current one instead of queueing
     * another.
     */
    private void showToast(CharSequence message) {
        if (null == mToast) {
            mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            mToast.setText(message);
        }
        mToast.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesturepassword_unlock);
        initView();
    }

    private void initView() {
        mLockPatternView = (LockPatternView) this.findViewById(R.id.gesturepwd_unlock_lockview);
        mLockPatternView.setOnPatternListener(mUnlockPatternListener);
        mLockPatternView.setTactileFeedbackEnabled(true);

        gesturepwd_unlock_name = (TextView) this.findViewById(R.id.gesturepwd_unlock_name);
        gesturepwd_unlock_text = (TextView) this.findViewById(R.id.gesturepwd_unlock_text);
        mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);

        findViewById(R.id.gesturepwd_unlock_forget).setOnClickListener(this);
        findViewById(R.id.gesturepwd_unlock_other).setOnClickListener(this);

        // Shows the cached mobile number, formatted by StringUtils.
        gesturepwd_unlock_name.setText(StringUtils.formatPhoneNum(MemoryCache.getInstance().getMobile()));
    }

    /**
     * Posted with a two-second delay after a wrong pattern. It is removed when a new pattern
     * starts or the pattern is cleared, so a pending clear cannot wipe a drawing in progress.
     */
    private Runnable mClearPatternRunnable = new Runnable() {
        public void run() {
            mLockPatternView.clearPattern();
        }
    };
    protected LockPatternView.OnPatternListener mUnlockPatternListener = new LockPatternView.OnPatternListener() {

        public void onPatternStart() {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
            patternInProgress();
        }

        public void onPatternCleared() {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
        }

        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            // A null pattern is ignored and does not count as a failure.
            if (null == pattern) {
                return;
            }
            if (BaseApplication.getInstance().getLockPatternUtils().checkPattern(pattern)) {
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                onUnlocked();
            } else {
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                // 至少连接 4 个点才计为一次失败尝试，最多 5 次
                if (pattern.size() >= 4) {
                    mFailedPatternAttemptsSinceLastTimeout++;
                    // Worked values: the first counted miss gives retry 4 and shows the shaking
                    // message. The fifth gives retry 0 and calls goMobileLogin without finishing
                    // this activity. A sixth would give -1 and show nothing.
                    int retry = 5 - mFailedPatternAttemptsSinceLastTimeout;
                    if (retry >= 0) {
                        if (retry == 0)
                            GlobalUtils.goMobileLogin(UnlockGesturePasswordActivity.this);
                        else {
                            gesturepwd_unlock_text.setText("密码错误，还可以再输入" + (retry) + "次");
                            gesturepwd_unlock_text.setTextColor(GlobalUtils.getColorById(R.color.finance_yellow));
                            gesturepwd_unlock_text.startAnimation(mShakeAnim);
                        }
                    }

                } else {
                    // Patterns under four cells show this toast and leave the counter unchanged.
                    showToast("输入长度不够，请重试");
                }
                // Both wrong branches schedule the clear after 2000 ms.
                mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
            }
        }

        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

        }

        private void patternInProgress() {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown timer if one was ever assigned.
        if (null != mCountdownTimer)
            mCountdownTimer.cancel();
    }

    private void onUnlocked() {
        Bundle bundle = getIntent().getExtras();
        BaseApplication app = BaseApplication.getInstance();
        // Bundle.getInt returns 0 for a missing key, so any non-null extras without startMode also
        // take this branch and clear the app's lock flag; with no extras the else branch runs.
        if (bundle != null && bundle.getInt(STARTMODE) == 0) {
            app.setLockScreen(false);
            finish();
        } else {
            // With isFinsh true the main activity is started before this one closes; otherwise it
            // just closes.
            if (getIntent().getBooleanExtra("isFinsh", false)) {
                IntentUtils.entryMainActivity(this);
            }
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gesturepwd_unlock_forget:
                // Forgotten gesture: go to mobile login and close this screen.
                GlobalUtils.goMobileLogin(this);
                finish();
                break;
            case R.id.gesturepwd_unlock_other:
                // Other account: log out, clear the stored gesture lock, then switch to
                // MobileActivity and close.
                GlobalUtils.logout();
                BaseApplication.getInstance().getLockPatternUtils().clearLock();
                UIManager.switcher(this, MobileActivity.class);
                finish();
                break;
        }
    }

    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // exitTime starts at 0, so the first back press always shows the toast. A second press
            // within 2000 ms kills the process. Back is always consumed, and other keys get the
            // default handling.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), getString(R.string.toast_press_again_backrun), Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Closes with RESULT_OK when the child activity reports RESULT_OK, or for request code 40
        // whatever its result.
        if (resultCode == RESULT_OK || requestCode == 40) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
