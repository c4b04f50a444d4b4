/*
 * Drives a two-pass pattern recorder: the LockPatternView reports each finished drawing through
 * mPatternListener to onPatternDrawn, which uses mChosenPattern as its only state to tell a first
 * drawing from a confirming one. Errors go through showWrong, which posts mClearPatternRunnable on
 * the view, and starting or clearing a drawing cancels that pending clear. onPatternDrawn,
 * showWrong and onPatternSaved are protected, so a subclass can put its own step in front or
 * change the ending.
 */
package com.valbevo.lemon.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.utils.Const;
import com.valbevo.lemon.android.utils.CustormToast;
import com.valbevo.lemon.android.views.gesture.LockPatternView;

import java.util.List;

/**
 * Records a new gesture pattern: draw at least 4 cells, draw the same again to confirm, then it is
 * saved and the screen closes with RESULT_OK. A different second drawing starts over.
 */
public class CreateGesturePasswordActivity extends Activity implements View.OnClickListener {

	/**
	 * Protected, like mHeaderText, so a subclass can clear the grid and change the prompt.
	 */
	protected LockPatternView mLockPatternView;

	protected TextView mHeaderText;

	private View mResetBtn;

	private Animation mShakeAnim;

	/**
	 * The first drawing, kept until the second one confirms it; null while recording.
	 */
	private List<LockPatternView.Cell> mChosenPattern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesturepassword_create);
		((TextView) findViewById(R.id.titleNameTvId)).setText(R.string.title_gesture_pwd);
		findViewById(R.id.backIvId).setOnClickListener(this);
		mResetBtn = findViewById(R.id.reset_btn);
		mResetBtn.setOnClickListener(this);
		mHeaderText = (TextView) findViewById(R.id.gesturepwd_create_text);
		// Loaded once and replayed on the header by each showWrong call.
		mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
		mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview);
		// mPatternListener is set by a field initializer, so it already exists when onCreate runs.
		mLockPatternView.setOnPatternListener(mPatternListener);
		mLockPatternView.setTactileFeedbackEnabled(true);
	}

	private Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			mLockPatternView.clearPattern();
		}
	};

	private LockPatternView.OnPatternListener mPatternListener = new LockPatternView.OnPatternListener() {

		public void onPatternStart() {
			// Drops a clear still pending from an earlier error, so it cannot wipe this new
			// drawing when its 2 s run out.
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		}

		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			onPatternDrawn(pattern);
		}
	};

	protected void onPatternDrawn(List<LockPatternView.Cell> pattern) {
		if (mChosenPattern == null) {
			// A 3-cell first drawing is refused and mChosenPattern stays null, so the next drawing
			// counts as a first drawing again.
			if (pattern.size() < 4) {
				showWrong(getString(R.string.lockpattern_recording_incorrect_too_short));
				return;
			}
			mChosenPattern = pattern;
			mLockPatternView.clearPattern();
			mHeaderText.setText(R.string.lockpattern_need_to_confirm);
			mResetBtn.setVisibility(View.VISIBLE);
		} else if (mChosenPattern.equals(pattern)) {
			// Saved before onPatternSaved, so the result goes out only after the pattern is
			// stored.
			BaseApplication.getInstance().getLockPatternUtils().saveLockPattern(pattern);
			MobclickAgent.onEvent(this, Const.SET_GESTURE_SUCCESS);
			CustormToast.showToast(R.string.lockpattern_pattern_confirmed_header);
			onPatternSaved();
		} else {
			// Back to the first drawing; the wrong one stays red until it is cleared.
			mChosenPattern = null;
			mResetBtn.setVisibility(View.GONE);
			showWrong(getString(R.string.lockpattern_need_to_unlock_wrong));
		}
	}

	protected void onPatternSaved() {
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Draws the pattern in red, shakes the prompt, and clears the grid after 2 s.
	 */
	protected void showWrong(String text) {
		mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
		mHeaderText.setText(text);
		mHeaderText.startAnimation(mShakeAnim);
		mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
	}

	private void startOver() {
		mChosenPattern = null;
		mResetBtn.setVisibility(View.GONE);
		mLockPatternView.clearPattern();
		mHeaderText.setText(R.string.lockpattern_recording_intro_header);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reset_btn:
			startOver();
			break;
		case R.id.backIvId:
			finish();
			break;
		default:
			break;
		}
	}
}
