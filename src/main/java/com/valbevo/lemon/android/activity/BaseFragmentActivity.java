package com.valbevo.lemon.android.activity;

/**
 * Base for the screens that host support fragments. BaseActivity is already a support
 * FragmentActivity with the loading dialog, the MemoryCache registration and the background lock,
 * so this name only points at it.
 */
public class BaseFragmentActivity extends BaseActivity {
}
