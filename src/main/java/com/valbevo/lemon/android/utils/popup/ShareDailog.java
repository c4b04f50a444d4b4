/*
 * Shows a bottom-sheet dialog with two share targets. Tapping either builds a share payload from
 * the current member's share info, falling back to the configured share info and then to built-in
 * defaults. The payload is tagged with this dialog's share key and a target type, the sheet is
 * dismissed, and the payload is handed to IntentUtils.entryWeixinShare. builder() must be called
 * before show().
 */
package com.valbevo.lemon.android.utils.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.mode.FinanceAppShare;
import com.valbevo.lemon.android.mode.Member;
import com.valbevo.lemon.android.mode.ShareInfo;
import com.valbevo.lemon.android.utils.IntentUtils;
import com.valbevo.lemon.android.utils.MemoryCache;

public class ShareDailog implements View.OnClickListener {
	private Context context;
	private Dialog dialog;
	private String shareKey;

	public ShareDailog(Context context, String shareKey) {
		this.context = context;
		this.shareKey = shareKey;
	}

	public ShareDailog builder() {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(
				R.layout.share_dialog, null);

		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);

		// 调整dialog背景大小
		Window dialogWindow = dialog.getWindow();
		// Bottom gravity, zero offsets and full width make the dialog sit along the bottom edge
		// like a sheet.
		dialogWindow.setGravity(Gravity.BOTTOM);
		LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		lp.width = LayoutParams.MATCH_PARENT;
		
		dialogWindow.setAttributes(lp);

		view.findViewById(R.id.shareToFriends).setOnClickListener(this);
		view.findViewById(R.id.shareToCycle).setOnClickListener(this);
		return this;
	}

	public void show() {
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		Member member = MemoryCache.getInstance().getCurrentMember();
		ShareInfo shareInfo = null;
		// The member's own share info takes priority; without a member or member share info, the
		// one from cached config is used.
		if(member != null && member.getShare_info() != null){
			shareInfo = member.getShare_info();
		}else {
			shareInfo = MemoryCache.getInstance().getConfigInfo().getShareInfo();
		}
		
		FinanceAppShare financeAppShare= new FinanceAppShare();
		// The built-in defaults set no image, while a real ShareInfo also supplies the image URL.
		if(shareInfo == null){
			financeAppShare.setShareContent("示例应用");
			financeAppShare.setShareTitle("示例应用");
			financeAppShare.setHtml_url("http://share.example/");
		}else {
			financeAppShare.setShareContent(shareInfo.getDescribe());
			financeAppShare.setShareTitle(shareInfo.getTitle());
			financeAppShare.setHtml_url(shareInfo.getShare_url());
			financeAppShare.setShareImg(shareInfo.getImg_url());
		}
		financeAppShare.setShareKey(this.shareKey);
		// shareToCycle sets type 1 and shareToFriends sets type 2; any other id leaves whatever
		// type FinanceAppShare starts with.
		switch (v.getId()) {
		case R.id.shareToCycle://朋友圈
			financeAppShare.setType(1);
			break;
		case R.id.shareToFriends://微信好友
			financeAppShare.setType(2);
			break;

		default:
			break;
		}
		// The sheet closes before the share screen is launched.
		dialog.dismiss();
		IntentUtils.entryWeixinShare(context,financeAppShare);
	}
}
