/*
 * Shows the signed-in member's profile (avatar, phone, name and id number) and lets the user
 * replace the avatar from the camera or the gallery. onCreate shows the cached avatar and requests
 * fresh user info through MemberCtr; on success setData fills the text from MemoryCache. Tapping
 * the avatar row opens an action sheet, both choices end in onActivityResult, and the shared path
 * field carries the chosen file to updateImage. The upload runs under a progress dialog, and on
 * success the avatar URL is redisplayed from MemoryCache.
 */
package com.valbevo.lemon.android.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.listener.ActivityListener;
import com.valbevo.lemon.android.mode.Member;
import com.valbevo.lemon.android.service.MemberCtr;
import com.valbevo.lemon.android.utils.Const;
import com.valbevo.lemon.android.utils.CustormToast;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.MemoryCache;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.utils.popup.ActionSheetDialog;
import com.valbevo.lemon.android.views.CircleImageView;
import com.valbevo.lemon.android.webservices.ApiResponse;

import java.io.File;

/**
 * @ClassName: PersonInfoActivity
 * @Description: 个人信息
 */
public class PersonInfoActivity extends BaseActivity implements View.OnClickListener, ActivityListener {
	private CircleImageView userIcon;
	private TextView phoneNum;
	private TextView name;
	private TextView idcard;

	private MemberCtr memberCtr;
	/**
	 * Local file path of the image to upload; the camera branch sets it before launching, the
	 * gallery branch sets it from the result.
	 */
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_info_main);
		memberCtr = new MemberCtr(this);
		setTitle(R.string.title_personinfo);
		initView();
		loadData();
	}

	private void loadData() {
		memberCtr.sendUserInfoRequest();
	}

	private void initView() {
		userIcon = (CircleImageView) findViewById(R.id.userIcon);
		// MemoryCache must already hold a current member here, since its avatar is read without a
		// null check.
		ImageLoader.getInstance().displayImage(MemoryCache.getInstance().getCurrentMember().getAvatar(), userIcon, GlobalUtils.getHeadDisplayImageOptions());
		findViewById(R.id.modifyUserIcon).setOnClickListener(this);
		phoneNum = (TextView) findViewById(R.id.phoneNum);
		name = (TextView) findViewById(R.id.name);
		idcard = (TextView) findViewById(R.id.idcard);
	}

	private void setData() {
		// Text is filled only for a registered user; otherwise the fields keep their layout text.
		if (MemoryCache.getInstance().isRegisterUser()) {
			Member member = MemoryCache.getInstance().getCurrentMember();
			phoneNum.setText(StringUtils.formatPhoneNum(member.getMobile()));
			name.setText(StringUtils.formatUserName(member.getCustomer_name()));
			idcard.setText(StringUtils.formatIdCardNum(member.getIdcard_num()));
		}
	}

	@Override
	public void onClick(View v) {
		// Only the avatar-change view uses this listener, so the view id is not checked. The sheet
		// cannot be closed by back press or an outside touch.
		new ActionSheetDialog(this).builder().setCancelable(false).setCanceledOnTouchOutside(false).addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				// The path is kept before the camera returns, because the camera writes to this
				// file and request 20 comes back without data. An empty string is kept when
				// storage is missing or no camera app handles the intent, and the user is then
				// asked for a picture.
				path = entryPhoneFromCamera();
			}
		}).addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				entryPhoneFromAlbum();
			}
		}).show();
	}

	private void entryPhoneFromAlbum() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");// 设置选择的数据类型

		startActivityForResult(intent, Const.FLAG_CHOOSE_IMG);
	}

	/**
	 * Passing a file URI as EXTRA_OUTPUT makes the camera write the full image to that file
	 * instead of returning it in the result intent. The directory is created when missing, and the
	 * file name comes from GlobalUtils.
	 */
	private String entryPhoneFromCamera() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				File filePicScreenshot = GlobalUtils.getScreenshot();
				String localTempImageFileName = GlobalUtils.getFileName();
				if (!filePicScreenshot.exists()) {
					filePicScreenshot.mkdirs();
				}

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File photoFile = new File(filePicScreenshot, localTempImageFileName);
				Uri photoUri = Uri.fromFile(photoFile);

				intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

				startActivityForResult(intent, Const.FLAG_CHOOSE_CAMERA);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A gallery URI with an authority is resolved through the content resolver to its DATA
		// column; one without an authority is used as a plain path.
		if (requestCode == Const.FLAG_CHOOSE_IMG && resultCode == Activity.RESULT_OK) {
			if (null != data) {
				Uri uri = data.getData();
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					// 查询选择的图片
					Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
					// 返回 没找到选择的图片
					if (null == cursor) {
						CustormToast.showToast(R.string.prompt_no_image);
						return;
					}
					// 光标移动至开头 获取图片路径
					if (!cursor.moveToFirst() || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
						cursor.close();
						CustormToast.showToast(R.string.prompt_no_image);
						return;
					}
					path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					cursor.close();
				} else {
					path = uri.getPath();
				}

				updateImage();
			}
		} else if (requestCode == Const.FLAG_CHOOSE_CAMERA && resultCode == Activity.RESULT_OK) {
			updateImage();
		}
	}

	private void updateImage() {
		// An empty path, as left by a failed camera launch, gives a toast and no upload.
		if (StringUtils.isEmptyString(path)) {
			CustormToast.showToast("请选择图片");
		} else {
			// The progress dialog shown here is dismissed when the avatar upload succeeds or fails.
			dialog.show();
			memberCtr.sendUploadAvatarRequest(path);
		}
	}

	@Override
	public void onAPIDataSuccess(String requestTag) {
		if (StringUtils.isEqual(requestTag, "kUserInfoRequestTag")) {
			setData();
		} else if (StringUtils.isEqual(requestTag, "kUpdateAvatarRequestTag")) {
			ImageLoader.getInstance().displayImage(MemoryCache.getInstance().getCurrentMember().getAvatar(), userIcon, GlobalUtils.getHeadDisplayImageOptions());
			dialog.dismiss();
		} else {
			// Any other tag is treated as an error.
			CustormToast.showToast("请求异常，请重试!");
		}
	}

	@Override
	public void onAPIDataFailure(ApiResponse result, String showMessage, String requestTag) {
		// User info and avatar upload failures are reported here; showError also closes the
		// upload's progress dialog.
		if (StringUtils.isEqual(requestTag, "kUserInfoRequestTag") || StringUtils.isEqual(requestTag, "kUpdateAvatarRequestTag")) {
			showError(showMessage);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The page name must match the one passed to onPageStart in onResume.
		MobclickAgent.onPageEnd("PersonInfoActivity"); // 统计页面
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PersonInfoActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}
}
