/*
 * Shows the signed-in member's account page and routes each tapped row to a screen, a dialog or a
 * server request. onCreate builds the views from the member held in MemoryCache. Each onResume
 * asks MemberCtr for fresh user info, and its success callback rebuilds the views through
 * initView, as do a finished avatar upload and a committed trade password. Replies from MemberCtr
 * and ConfigInfoCtr come back through onAPIDataSuccess or onAPIDataFailure, told apart by a
 * request tag string. The inherited dialog is shown before some requests and dismissed at the end
 * of every success callback, and avatar images pass from the camera or album through
 * onActivityResult into the path field and then to an upload.
 */
package com.valbevo.lemon.android.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.listener.ActivityListener;
import com.valbevo.lemon.android.listener.SelectStringListener;
import com.valbevo.lemon.android.mode.BankCard;
import com.valbevo.lemon.android.mode.Member;
import com.valbevo.lemon.android.mode.Version;
import com.valbevo.lemon.android.service.ConfigInfoCtr;
import com.valbevo.lemon.android.service.MemberCtr;
import com.valbevo.lemon.android.utils.Const;
import com.valbevo.lemon.android.utils.CustormToast;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.IntentUtils;
import com.valbevo.lemon.android.utils.MemoryCache;
import com.valbevo.lemon.android.utils.SharedPreferencesUtils;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.utils.VersionDownLoadManager;
import com.valbevo.lemon.android.utils.popup.ActionSheetDialog;
import com.valbevo.lemon.android.utils.popup.ActionSheetDialog.OnSheetItemClickListener;
import com.valbevo.lemon.android.utils.popup.ActionSheetDialog.SheetItemColor;
import com.valbevo.lemon.android.utils.popup.AlertDialog;
import com.valbevo.lemon.android.utils.popup.TradePasswordDialog;
import com.valbevo.lemon.android.utils.popup.TradePasswordDialog.OnInputEnd;
import com.valbevo.lemon.android.webservices.ApiResponse;

import java.io.File;
import java.util.List;

public class UserInfoActivity extends BaseActivity implements ActivityListener,
		OnClickListener {

	/**
	 * Snapshot of the cached member taken at each initView call; onClick uses it to decide whether
	 * a bank card is bound, so it stays as fresh as the last rebuild.
	 */
	private Member member;
	private ImageView userHeadIv;
	private TextView mobileTv;
	private CheckBox pwdSwitchCb;
	private MemberCtr memberCtr;
	/**
	 * Local image file shared between picking and uploading: set when the camera starts or when an
	 * album result arrives, then read by updateImage.
	 */
	private String path;
	private ConfigInfoCtr configInfoCtr;
	private ImageView isNewIv;
	/**
	 * Password dialog handed over by the gesture-off prompt, kept so the login success callback
	 * can dismiss it after the server accepts the password.
	 */
	private Dialog gestureDialog;
	private TextView modifyGestureView;
	private TextView identificationTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_layout);
		initTitle();
		initView();
		// The controllers are built after initView, which does not use them; they exist before
		// onResume calls loadData, because onResume always follows onCreate.
		memberCtr = new MemberCtr(this);
		configInfoCtr = new ConfigInfoCtr(this);
	}

	private void initTitle() {
		setTitle(R.string.title_user_info);
	}

	private void initView() {

		// Re-read on every rebuild, so a refreshed member from the user info request replaces the
		// old snapshot.
		member = MemoryCache.getInstance().getCurrentMember();

		userHeadIv = (ImageView) findViewById(R.id.userHeadIvId);
		userHeadIv.setOnClickListener(this);
		mobileTv = (TextView) findViewById(R.id.mobileTvId);
		identificationTv = (TextView) findViewById(R.id.identificationTvId);
		identificationTv.setOnClickListener(this);

		TextView bankManagerView = (TextView) findViewById(R.id.bankManagerICId);
		bankManagerView.setText("银行卡管理");
		bankManagerView.setOnClickListener(this);

		View tempView = findViewById(R.id.modifyPwdICId);
		TextView modifyPwdView = (TextView) tempView
				.findViewById(R.id.itemNameTvId);
		modifyPwdView.setText("修改登录密码");
		tempView.setOnClickListener(this);

		tempView = findViewById(R.id.settingTradePwdICId);
		tempView.setOnClickListener(this);
		TextView settingTradePwdView = (TextView) tempView
				.findViewById(R.id.itemNameTvId);

		if (member != null) {
			ImageLoader.getInstance().displayImage(member.getAvatar(),
					userHeadIv, GlobalUtils.getHeadDisplayImageOptions());
			String mobile = member.getMobile();
			mobileTv.setText(StringUtils.formatPhoneNum(mobile));
			findViewById(R.id.userinfoRlId).setOnClickListener(this);

			// Having at least one bound bank card counts as verified identity: the row then shows
			// the formatted customer name in black, otherwise a blue "not verified" prompt.
			if (member.getBind_bank_card() != null
					&& member.getBind_bank_card().size() > 0) {
				identificationTv.setTextColor(GlobalUtils
						.getColorById(R.color.font_black));
				identificationTv.setText(StringUtils
						.formatUserName(MemoryCache.getInstance()
								.getCurrentMember().getCustomer_name()));
			} else {
				identificationTv.setTextColor(GlobalUtils
						.getColorById(R.color.font_light_blue));
				identificationTv.setText("身份信息未认证");
			}
		}

		// Registered even when member is null, so the row still reacts to taps; onClick then falls
		// through to the bind-card prompt.
		findViewById(R.id.userinfoRlId).setOnClickListener(this);

		// A flag value of 1 means a trade password exists, so the label offers to change it rather
		// than set it, and the retrieve row below is shown only in that case.
		if (MemoryCache.getInstance().getCurrentMember()
				.getIs_set_trade_password() == 1) {
			settingTradePwdView.setText("修改交易密码");
		} else {
			settingTradePwdView.setText("设置交易密码");
		}

		TextView retrieveTradePwdView = (TextView) findViewById(R.id.retrieveTradePwdICId);
		retrieveTradePwdView.setOnClickListener(this);

		if (MemoryCache.getInstance().getCurrentMember()
				.getIs_set_trade_password() == 1) {
			retrieveTradePwdView.setText("找回交易密码");
			retrieveTradePwdView.setVisibility(View.VISIBLE);
		} else {
			retrieveTradePwdView.setVisibility(View.GONE);
		}

		TextView pwdSwitchTv = (TextView) findViewById(R.id.pwdSwitchTvId);
		pwdSwitchTv.setText(R.string.title_gesture_pwd);
		pwdSwitchCb = (CheckBox) findViewById(R.id.pwdSwitchCbId);
		BaseApplication app = BaseApplication.getInstance();
		// The switch and the modify-gesture row both mirror whether a lock pattern is saved, so
		// they always agree after a rebuild.
		if (app.getLockPatternUtils().savedPatternExists()) {
			pwdSwitchCb.setChecked(true);
		}
		findViewById(R.id.pwdSwitchRlId).setOnClickListener(this);

		modifyGestureView = (TextView) findViewById(R.id.modifyGestureICId);
		modifyGestureView.setText(R.string.title_modify_gesture_pwd);
		modifyGestureView.setOnClickListener(this);
		if (app.getLockPatternUtils().savedPatternExists()) {
			modifyGestureView.setVisibility(View.VISIBLE);
		} else {
			modifyGestureView.setVisibility(View.GONE);
		}

		findViewById(R.id.logoutBtnId).setOnClickListener(this);

		tempView = findViewById(R.id.helpICId);
		TextView helpTv = (TextView) tempView.findViewById(R.id.itemNameTvId);
		helpTv.setText(R.string.help);
		tempView.setOnClickListener(this);

		findViewById(R.id.versionFlId).setOnClickListener(this);
		isNewIv = (ImageView) findViewById(R.id.isNewIvId);
		// The new-version badge shows only while the first-entry flag and the version check both
		// hold; a successful config request clears the flag and hides it.
		if (SharedPreferencesUtils.isFristVersionEntry()
				&& GlobalUtils.checkoutVersion()) {
			isNewIv.setVisibility(View.VISIBLE);
		} else {
			isNewIv.setVisibility(View.GONE);
		}

		tempView = findViewById(R.id.aboutICId);
		TextView aboutTv = (TextView) tempView.findViewById(R.id.itemNameTvId);
		aboutTv.setText(R.string.about);
		tempView.setOnClickListener(this);
		
		tempView = findViewById(R.id.inviteFriendsICId);
		TextView inviteFriendsTv = (TextView) tempView.findViewById(R.id.itemNameTvId);
		inviteFriendsTv.setText(R.string.inviteFriends);
		tempView.setOnClickListener(this);
	}

	/**
	 * Its reply arrives as kUserInfoRequestTag, which triggers a full initView rebuild.
	 */
	private void loadData() {
		memberCtr.sendUserInfoRequest();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.aboutICId:
			IntentUtils.entryAbout(this);
			break;
		case R.id.userinfoRlId:
			if (member != null && member.getBind_bank_card() != null
					&& member.getBind_bank_card().size() > 0) {
				IntentUtils.entryPersonInfo(this);
			} else {
				bindBankcard();
			}
			break;
		case R.id.userHeadIvId:
			new ActionSheetDialog(this)
					.builder()
					.setCancelable(false)
					.setCanceledOnTouchOutside(false)
					.addSheetItem("拍照", SheetItemColor.Blue,
							new OnSheetItemClickListener() {

								@Override
								public void onClick(int which) {
									// Stored for request code 20. It is "" when the camera could
									// not start, and a toast then asks for a picture.
									path = entryPhoneFromCamera();
								}
							})
					.addSheetItem("从相册选择", SheetItemColor.Blue,
							new OnSheetItemClickListener() {

								@Override
								public void onClick(int which) {
									entryPhoneFromAlbum();
								}
							}).show();
			break;
		case R.id.identificationTvId:
			bindBankcard();
			break;
		case R.id.bankManagerICId:
			IntentUtils.entryMyBankCard(this);
			break;
		case R.id.modifyPwdICId:
			IntentUtils.entryModifyPwd(this);
			break;
		case R.id.settingTradePwdICId:
			if (MemoryCache.getInstance().isRegisterUser()) {
				int isSetTradePwd = MemoryCache.getInstance()
						.getCurrentMember().getIs_set_trade_password();
				// The dialog mode comes from the flag: 0 (no trade password yet) gives mode 1, any
				// other value, e.g. 1, gives mode 2. On commit the views are rebuilt so the labels
				// match the new state.
				new TradePasswordDialog(UserInfoActivity.this,
						new OnInputEnd() {

							@Override
							public void onCommit(String pwd) {
								initView();
							}
						}, isSetTradePwd == 0 ? 1 : 2).builder().show();
			}
			break;
		case R.id.retrieveTradePwdICId:
			if (MemoryCache.getInstance().isRegisterUser()) {
				List<BankCard> bankCards = member.getBind_bank_card();
				// With a bound card the flow starts at step 1; without one it jumps to step 2 with
				// two empty strings.
				if (bankCards != null && bankCards.size() > 0) {
					IntentUtils.entryRetrieveTradeStep1(this);
				} else {
					IntentUtils.entryRetrieveTradeStep2(this, "", "");
				}
			}
			break;
		case R.id.pwdSwitchRlId:
			// Turning gestures off needs the login password; turning them on goes to the gesture
			// setup screen, whose OK result under GESTRUE_CODE checks the box in onActivityResult.
			if (pwdSwitchCb.isChecked()) {
				new AlertDialog(this)
						.builder()
						.setMsg("请输入登录密码")
						.setShowEdit()
						.setNegativeEditButton("确定",
								new SelectStringListener() {

									@Override
									public void selectStr(String str,
											Dialog gesturedialog) {
										Member member = MemoryCache
												.getInstance()
												.getCurrentMember();
										gestureDialog = gesturedialog;
										dialog.show();
										// The typed text is checked through a normal login with
										// the current mobile; only the kLoginRequestTag success
										// clears the saved pattern, so a wrong password leaves the
										// gesture lock in place.
										memberCtr.sendLoginRequest(
												member.getMobile(), str);
									}
								})
						.setNegativeButton("取消", new OnClickListener() {

							@Override
							public void onClick(View v) {
							}
						}).show();
			} else {
				IntentUtils.entryGesturePwd(this);
			}
			break;
		case R.id.modifyGestureICId:
			IntentUtils.entryModifyGesture(this);
			break;
			
		case R.id.inviteFriendsICId:
			String url = null;
			// A URL is taken only for a registered user with a non-empty invite URL; otherwise the
			// tap does nothing and no analytics event is sent.
			if (MemoryCache.getInstance().isRegisterUser()) {
				if (!StringUtils.isEmptyString(MemoryCache.getInstance()
						.getCurrentMember().getInvite_url())) {
					url = MemoryCache.getInstance().getCurrentMember().getInvite_url();
				}
			}
			if (!StringUtils.isEmptyString(url)) {
				MobclickAgent.onEvent(this, "CLICK_INVITE_FRIENDS");
				IntentUtils.entryInvateFriendsWebView(this,
						getString(R.string.inviteFriends), url);
			}
			break;

		case R.id.helpICId:
			// Nothing opens until config info has loaded with a help URL.
			if (MemoryCache.getInstance().getConfigInfo() != null
					&& !StringUtils.isEmptyString(MemoryCache.getInstance()
							.getConfigInfo().getHelp_url())) {
				IntentUtils.entryWebView(this, "帮助中心", MemoryCache
						.getInstance().getConfigInfo().getHelp_url());
			}
			break;
		case R.id.versionFlId:
			// The reply under kConfigInfoRequestTag decides between the update prompt and the
			// already-latest toast.
			dialog.show();
			configInfoCtr.sendGetConfigInfoRequest();
			break;
		case R.id.logoutBtnId:
			if (!IntentUtils.isNeedLogin(this)) {
				new AlertDialog(this).builder().setMsg("确认登出吗？")
						.setPositiveButton("确定", new OnClickListener() {

							@Override
							public void onClick(View v) {
								// The logout request is sent and the activity finishes right away
								// without waiting for its reply, which is why the
								// kLogoutRequestTag branch does nothing.
								memberCtr.sendLogoutRequest();
								GlobalUtils.logout();
								CustormToast.showToast(R.string.logout);
								setResult(RESULT_OK);
								finish();
							}
						}).setNegativeButton("取消", new OnClickListener() {

							@Override
							public void onClick(View v) {
							}
						}).show();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Shown when identity is not yet verified; the positive button opens the add-card screen, the
	 * negative one just closes the dialog.
	 */
	private void bindBankcard() {
		new AlertDialog(this).builder().setTitle("提示")
				.setMsg("您尚未认证身份信息\n请添加银行卡进行身份认证")
				.setPositiveButton("添加银行卡", new OnClickListener() {

					@Override
					public void onClick(View v) {
						IntentUtils.entryBankCardAdd(UserInfoActivity.this);
					}
				}).setNegativeButton("取消", new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				}).show();
	}

	private void entryPhoneFromAlbum() {
		// 从相册选择

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		// The chosen image comes back in onActivityResult under FLAG_CHOOSE_IMG.
		startActivityForResult(intent, Const.FLAG_CHOOSE_IMG);
	}

	// Starts the camera and returns the file path the photo will be written to, or "" on failure
	private String entryPhoneFromCamera() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// If no camera activity is found, a toast asks for a picture and "" is returned.
			try {
				File filePicScreenshot = GlobalUtils.getScreenshot();
				String localTempImageFileName = GlobalUtils.getFileName();
				// The target folder is created if missing so the camera has somewhere to write.
				if (!filePicScreenshot.exists()) {
					filePicScreenshot.mkdirs();
				}
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				File photoFile = new File(filePicScreenshot, localTempImageFileName);
				Uri photoUri = Uri.fromFile(photoFile);
				intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
				// EXTRA_OUTPUT makes the camera write the full photo to this file, so the result
				// intent carries no image and the stored path is what gets uploaded.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(intent, Const.FLAG_CHOOSE_CAMERA);
				// The path is returned before the photo exists; the file appears only if the user
				// takes the shot.
				return photoFile.getAbsolutePath();
			} catch (ActivityNotFoundException e) {
				CustormToast.showToast("请选择图片");
			}
		} else {
			CustormToast.showToast("请插入sd后，再试一下.");
		}
		return "";
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UserInfoActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UserInfoActivity");
		MobclickAgent.onResume(this);
		// Refreshing here also picks up changes made on screens opened from this page.
		loadData();
	}

	private void updateImage() {
		// An empty path, e.g. after a failed camera start, stops here with a toast and no upload.
		if (StringUtils.isEmptyString(path)) {
			CustormToast.showToast("请选择图片");
			return;
		}
		dialog.show();
		memberCtr.sendUploadAvatarRequest(path);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == Const.GESTRUE_CODE) {
			pwdSwitchCb.setChecked(true);
			modifyGestureView.setVisibility(View.VISIBLE);
		} else if (resultCode == RESULT_OK && requestCode == Const.GESTRUE_MODIFY_CODE) {
			setResult(RESULT_OK);
			finish();
		} else if (requestCode == Const.FLAG_CHOOSE_IMG && resultCode == RESULT_OK) {
			// image picked from the album
			if (data != null) {
				Uri uri = data.getData();
				// A URI with an authority is a content URI, so the file path is looked up through
				// the media DATA column; a URI without one, such as a file URI, already holds the
				// path.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					Cursor cursor = getContentResolver()
							.query(uri, new String[] { MediaStore.Images.Media.DATA },
									null, null, null);
					if (null == cursor) {
						CustormToast.showToast(R.string.prompt_no_image);
						return;
					}
					// An empty cursor or a missing DATA column means no local file can be found,
					// so the cursor is closed and the user told there is no image.
					if (!cursor.moveToFirst() || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
						cursor.close();
						CustormToast.showToast(R.string.prompt_no_image);
						return;
					}
					path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					cursor.close();
				} else {
					path = uri.getPath();
				}
				updateImage();
			}
		} else if (requestCode == Const.FLAG_CHOOSE_CAMERA && resultCode == RESULT_OK) {
			// photo taken with the camera, path was set when the camera was started
			updateImage();
		}
	}

	@Override
	public void onAPIDataSuccess(String requestTag) {
		// Successful password check: close the prompt, show gestures as off and delete the saved
		// pattern.
		if (StringUtils.isEqual(requestTag, "kLoginRequestTag")) {
			gestureDialog.dismiss();
			pwdSwitchCb.setChecked(false);
			modifyGestureView.setVisibility(View.GONE);
			BaseApplication.getInstance().getLockPatternUtils().clearLock();
		} else if (StringUtils.isEqual(requestTag,
				"kUserInfoRequestTag")) {
			// Fresh member data arrived, so every label, visibility and listener is rebuilt from
			// MemoryCache.
			initView();
		} else if (StringUtils.isEqual(requestTag,
				"kUpdateAvatarRequestTag")) {
			initView();
		} else if (StringUtils
				.isEqual(requestTag, "kLogoutRequestTag")) {
		}

		// Checked separately from the chain above so the config reply is handled on its own
		// branch.
		if (StringUtils.isEqual(requestTag, "kConfigInfoRequestTag")) {
			SharedPreferencesUtils.setFristVersionEntry();
			isNewIv.setVisibility(View.GONE);
			// The badge was hidden first, so even when a newer version is offered it does not
			// reappear on this page.
			if (configInfoCtr.isHaveNewVersion()) {
				final Version version = configInfoCtr.getVersion();
				new AlertDialog(this).builder().setTitle("新版本")
						.setMsg(version.getDescription())
						.setPositiveButton("立即更新", new OnClickListener() {
							@Override
							public void onClick(View v) {
								new VersionDownLoadManager(
										UserInfoActivity.this).downLoadApk(version.getUrl());
							}
						})
						.setNegativeButton("稍后再说", new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Postponing records the offered version number through
								// SharedPreferencesUtils.
								SharedPreferencesUtils
										.setVersionCurrentTime(version
												.getVersion());
							}
						}).show();
			} else {
				CustormToast.showToast("当前已是最新版");
			}
		}

		// Runs for every success tag, closing the dialog opened before avatar upload, version
		// check or the password login.
		dialog.dismiss();
	}

	@Override
	public void onAPIDataFailure(ApiResponse result, String error,
			String requestTag) {
		// Every failure, whatever its tag, only shows the error text; views and switch states are
		// left unchanged.
		showError(error);
	}
}
