/*
 * Shows the invite-friends web page on top of WebViewActivity by replacing its WebViewClient. When
 * a page finishes loading, the client dismisses the loading dialog and uses the page title when
 * the activity has none. It opens a share dialog for URLs carrying the share key and loads every
 * other URL in the same WebView. onPause and onResume report the page to analytics.
 */
package com.valbevo.lemon.android.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.utils.Const;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.utils.popup.ShareDailog;

/**
 * 邀请好友
 */
public class InvateFriendsWebViewActivity extends WebViewActivity {

          @Override protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
          }

          @Override protected void initView() {
                    // The parent's initView must run first so that webView exists before its
                    // client is replaced.
                    super.initView();

                    webView.setWebViewClient(new WebViewClient() {
                              @Override public void onPageFinished(WebView view, String url) {
                                        super.onPageFinished(view, url);
                                        dialog.dismiss();
                                        // The page's own title is used only when the activity's
                                        // title is empty.
                                        if (StringUtils.isEmptyString(title) && !StringUtils.isEmptyString(webView.getTitle())) {
                                                  TextView textView = (TextView) findViewById(R.id.titleNameTvId);
                                                  textView.setText(webView.getTitle());
                                        }
                              }

                              @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                        // A URL containing the share key opens the share dialog
                                        // and is never loaded.
                                        if (url.indexOf(Const.SHARE_RECOGNITION_KEY) >= 0) {

                                                  MobclickAgent.onEvent(InvateFriendsWebViewActivity.this, "MINE_CLICK_SHARE");
                                                  new ShareDailog(InvateFriendsWebViewActivity.this, "MINE_SHARE_COMPLETE").builder().show();
                                        } else {
                                                  view.loadUrl(url);
                                        }
                                        // Returning true for every URL means this client handles
                                        // each navigation itself, which is why other URLs are
                                        // loaded explicitly above.
                                        return true;
                              }
                    });
          }

          @Override protected void onPause() {
                    super.onPause();
                    MobclickAgent.onPageEnd("InvateFriendsWebViewActivity");
                    MobclickAgent.onPause(this);
          }

          @Override protected void onResume() {
                    super.onResume();
                    MobclickAgent.onPageStart("InvateFriendsWebViewActivity");
                    MobclickAgent.onResume(this);
          }
}
