/*
 * Lets the user write feedback text, optionally attach one image from the camera or the album, and
 * submit both through MemberCtr. Typing drives afterTextChanged, which updates the
 * remaining-character counter and switches the submit button between its active and inactive look.
 * The photo icon opens an action sheet whose choice starts another activity, and onActivityResult
 * turns the returned image into path before showImage previews it. Submitting shows the inherited
 * dialog and sends the text with path. The two ActivityListener callbacks end the flow: a success
 * for the feedback tag closes the screen, a failure shows the error, and both dismiss the dialog.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.listener.ActivityListener;
import com.valbevo.lemon.android.service.MemberCtr;
import com.valbevo.lemon.android.utils.BitmapUtils;
import com.valbevo.lemon.android.utils.Const;
import com.valbevo.lemon.android.utils.CustormToast;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.utils.popup.ActionSheetDialog;
import com.valbevo.lemon.android.utils.popup.ActionSheetDialog.OnSheetItemClickListener;
import com.valbevo.lemon.android.utils.popup.ActionSheetDialog.SheetItemColor;
import com.valbevo.lemon.android.webservices.ApiResponse;

import java.io.File;

/**
 * 反馈信息Activity
 */
public class FeedbackActivity extends BaseActivity implements
		ActivityListener, OnClickListener, TextWatcher {

	private EditText feedbackEt;
	private TextView remainingTv;
	private ImageView feedIv, deleteIv;

	private Button feedbackBtn;

	private MemberCtr memberCtr;

	/**
	 * Image file sent with the feedback. It starts null, is set from the album or camera result,
	 * and the delete icon resets it to an empty string.
	 */
	private String path;

	/**
	 * The camera's target file. It becomes path only when the photo comes back.
	 */
	private String cameraPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);
		MobclickAgent.onEvent(this, "ENTRY_FEED_BACK");
		initTitle();
		initView();

		// The controller receives this activity, whose onAPIDataSuccess and onAPIDataFailure
		// callbacks handle the request's outcome.
		memberCtr = new MemberCtr(this);
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		setTitle(R.string.title_feedback);
	}

	/**
	 * 初始化基本控件
	 */
	private void initView() {
		feedbackEt = (EditText) findViewById(R.id.feedbackEtId);
		remainingTv = (TextView) findViewById(R.id.codeTvId);
		// The counter starts at 140, the same limit afterTextChanged subtracts from.
		remainingTv.setText(GlobalUtils.registerSpannableString("您还可以输入", "140", "字",
				R.color.font_light_gray, R.color.font_blue,
				R.color.font_light_gray));
		feedbackEt.setTextColor(getResources().getColor(R.color.font_black));
		// This activity is its own TextWatcher, so each edit refreshes the counter and the submit
		// button state.
		feedbackEt.addTextChangedListener(this);

		feedIv = (ImageView) findViewById(R.id.photoIvId);
		feedIv.setOnClickListener(this);
		deleteIv = (ImageView) findViewById(R.id.deleteIvId);
		deleteIv.setOnClickListener(this);

		feedbackBtn = (Button) findViewById(R.id.feedbackBtnId);
		feedbackBtn.setOnClickListener(this);
	}

	/**
	 * 检测参数
	 */
	private void checkParams() {
		String feedbackStr = feedbackEt.getText().toString();
		// Empty text only shows a toast, so no request is sent and the dialog is not shown.
		if (StringUtils.isEmptyString(feedbackStr)) {
			CustormToast.showToast("请输入反馈内容");
		} else {
			// The dialog is shown before the request, and both API callbacks dismiss it.
			dialog.show();
			// path may still be null or empty here, meaning no image was chosen.
			memberCtr.sendFeedbackRequest(feedbackStr, path);
		}
	}

	/**
	 * 展示反馈图片
	 */
	private void showImage() {
		if (!StringUtils.isEmptyString(path)) {
			deleteIv.setVisibility(View.VISIBLE);
			feedIv.setImageBitmap(BitmapUtils.getSmallBitmap(path));
		} else {
			// An empty path hides only the delete icon and leaves the current preview image
			// unchanged.
			deleteIv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleLeftTvId:
			finish();
			break;
		case R.id.photoIvId:
			// The sheet cannot be cancelled by touching outside, so the user must pick camera or
			// album. Either choice returns through onActivityResult.
			new ActionSheetDialog(this).builder().setCancelable(false)
					.setCanceledOnTouchOutside(false)
					.addSheetItem("拍照", SheetItemColor.Blue, new OnSheetItemClickListener() {

				@Override
				public void onClick(int which) {
					// cameraPath takes the target file's path as soon as the camera is started; path
					// takes it when the photo comes back. It becomes an empty string when storage is
					// not mounted or no camera activity exists.
					cameraPath = entryPhoneFromCamera();
				}

			}).addSheetItem("从相册选择", SheetItemColor.Blue,
					new OnSheetItemClickListener() {
						
						@Override
						public void onClick(int which) {
							entryPhoneFromAlbum();
						}
					}).show();
			break;
		case R.id.deleteIvId:
			// Clearing path drops the image from the next submit, and the placeholder drawable is
			// restored.
			path = "";
			feedIv.setImageResource(R.drawable.photo);
			deleteIv.setVisibility(View.GONE);
			break;
		case R.id.feedbackBtnId:
			checkParams();
			break;
		}
	}

	/**
	 * 相册获取图片
	 */
	private void entryPhoneFromAlbum() {
		// The picked image comes back under FLAG_CHOOSE_IMG and is resolved to a file path in
		// onActivityResult.
		Intent intent = new Intent();
		/* 开启Pictures画面Type设定为image */
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		// 代表请求码，同时也是获取返回结果的标识
		startActivityForResult(intent, Const.FLAG_CHOOSE_IMG);
	}

	/**
	 * 拍照获取图片
	 */
	private String entryPhoneFromCamera() {
		// The camera writes its photo to a file on external storage, so nothing is started unless
		// that storage is mounted.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				File filePicScreenshot = GlobalUtils.getScreenshot();
				String localTempImageFileName = GlobalUtils.getFileName();

				if (!filePicScreenshot.exists()) {
					// The directory must exist before the camera app can write the target file
					// into it.
					filePicScreenshot.mkdirs();
				}
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				File imageFile = new File(filePicScreenshot, localTempImageFileName);
				Uri imageUri = Uri.fromFile(imageFile);
				intent.putExtra("orientation", 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				// FLAG_CHOOSE_CAMERA marks the camera capture in onActivityResult.
				startActivityForResult(intent, Const.FLAG_CHOOSE_CAMERA);
				
				// This is the same file passed as EXTRA_OUTPUT, so the result handler shows the
				// photo from cameraPath without reading the returned intent.
				return imageFile.getAbsolutePath();
			} catch (ActivityNotFoundException e) {
				// With no camera activity available, only a toast is shown and execution falls
				// through to the empty return.
				CustormToast.showToast("请选择图片");
			}
		} else {
			CustormToast.showToast("请插入sd后，再试一下.");
		}
		
		// Both failure paths return an empty string, so cameraPath never holds a file that was not
		// requested.
		return "";
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Page-end and pause calls pair with the page-start and resume calls in onResume.
		MobclickAgent.onPageEnd("FeedbackActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FeedbackActivity");
		MobclickAgent.onResume(this);
	}

	/**
	 * 数据请求成功处理
	 *
	 */
	@Override
	public void onAPIDataSuccess(String requestTag) {
		// Only the feedback tag closes the screen, but the dialog is dismissed for any tag.
		if (StringUtils.isEqual(requestTag, "kFeedbackRequestTag")) {
			CustormToast.showToast("谢谢您的宝贵意见。");
			MobclickAgent.onEvent(this, "COMMIT_FEED_BACK_SUCCESS");
			finish();
		}

		dialog.dismiss();
	}

	/**
	 * 数据请求失败处理
	 *
	 */
	@Override
	public void onAPIDataFailure(ApiResponse result, String error,
                                 String requestTag) {
		if (StringUtils.isEqual(requestTag, "kFeedbackRequestTag")) {
			showError(error);
		}

		dialog.dismiss();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The counter shows 140 minus the text length. For example, 10 typed characters show 130,
		// and the button turns yellow and clickable. Empty text restores 140 and a gray,
		// unclickable button.
		if (!StringUtils.isEmptyString(s.toString())) {
			remainingTv.setText(GlobalUtils.registerSpannableString("您还可以输入",
					String.valueOf(140 - s.toString().length()), "字",
					R.color.font_light_gray, R.color.font_blue,
					R.color.font_light_gray));
			feedbackBtn.setBackgroundResource(R.drawable.finance_yellow);
			feedbackBtn.setTextColor(GlobalUtils
					.getColorById(R.color.font_black));
			feedbackBtn.setClickable(true);
		} else {
			remainingTv.setText(GlobalUtils.registerSpannableString("您还可以输入",
					"140", "字", R.color.font_light_gray, R.color.font_blue,
					R.color.font_light_gray));
			feedbackBtn.setBackgroundResource(R.drawable.finance_gray);
			feedbackBtn.setTextColor(GlobalUtils.getColorById(R.color.white));
			feedbackBtn.setClickable(false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results fail the RESULT_OK check and leave path unchanged.
		if (requestCode == Const.FLAG_CHOOSE_IMG
				&& resultCode == Activity.RESULT_OK) {
			if (data != null) {
				Uri uri = data.getData();
				// A URI with an authority is looked up through the content resolver for its
				// MediaStore DATA column. A URI without one is read directly as a file path.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					// 查询选择图片
					Cursor cursor = getContentResolver().query(
							uri,
							new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					// 返回 没找到选择图片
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
					path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					cursor.close();
				} else {
					path = uri.getPath();
				}
				showImage();
			}
		} else if (requestCode == Const.FLAG_CHOOSE_CAMERA
				&& resultCode == Activity.RESULT_OK) {
			// The camera wrote to the file stored in cameraPath when it was launched.
			path = cameraPath;
			// Previews the camera photo and shows the delete icon, because path is now non-empty.
			showImage();
		}
	}
}
