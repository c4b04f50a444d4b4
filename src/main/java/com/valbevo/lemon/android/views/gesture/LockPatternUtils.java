package com.valbevo.lemon.android.views.gesture;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valbevo.lemon.android.utils.Md5;

import java.util.List;

/**
 * 手势密码存取
 * Keeps one gesture pattern per install in the app's private preferences, as a digest of its
 * ordered cell indices (row * 3 + column).
 */
public class LockPatternUtils {
	private static final String PREFS_NAME = "lock_pattern";
	private static final String KEY_PATTERN = "pattern";

	private SharedPreferences mPreferences;

	public LockPatternUtils(Context context) {
		mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public void saveLockPattern(List<LockPatternView.Cell> pattern) {
		mPreferences.edit().putString(KEY_PATTERN, patternToHash(pattern)).commit();
	}

	/**
	 * True only for the saved cells in the saved order.
	 */
	public boolean checkPattern(List<LockPatternView.Cell> pattern) {
		String saved = mPreferences.getString(KEY_PATTERN, null);
		return !TextUtils.isEmpty(saved) && saved.equals(patternToHash(pattern));
	}

	public boolean savedPatternExists() {
		return !TextUtils.isEmpty(mPreferences.getString(KEY_PATTERN, null));
	}

	public void clearLock() {
		mPreferences.edit().remove(KEY_PATTERN).commit();
	}

	private static String patternToHash(List<LockPatternView.Cell> pattern) {
		StringBuilder sb = new StringBuilder();
		for (LockPatternView.Cell cell : pattern) {
			sb.append(cell.getRow() * 3 + cell.getColumn());
		}
		return Md5.encode(sb.toString());
	}
}
