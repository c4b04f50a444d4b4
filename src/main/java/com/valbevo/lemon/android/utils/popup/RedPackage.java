/*
 * Shows a wrap-content popup near the bottom of the screen holding a red-envelope view; tapping it
 * logs an optional analytics event and opens the share sheet. The constructor inflates and wires
 * everything, so show() can be called right after construction. The two keys passed in decide
 * which click event is logged and which key the share dialog carries.
 */
package com.valbevo.lemon.android.utils.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.umeng.analytics.MobclickAgent;
import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.utils.StringUtils;

public class RedPackage implements View.OnClickListener{
	private View rpvRed;
	
	private PopupWindow pop;
	
	private Context context;
	
	private View popview;
	
	private String clickShareKey;
	private String completeShareKey;
	
	public RedPackage(Context context , String clickShareKey, String completeShareKey){
		this.context = context;
		this.clickShareKey = clickShareKey;
		this.completeShareKey = completeShareKey;
		 // 获取弹窗布局  
		this.popview = LayoutInflater.from(context).inflate(R.layout.red_package_view, null);  
  
        // 定义弹窗布局和参数  
        this.pop = new PopupWindow(this.popview,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        this.pop.setOutsideTouchable(true);
		this.rpvRed = this.popview.findViewById(R.id.rpvRed);
		this.rpvRed.setOnClickListener(this);
	}
	public void show(){
		// Anchored to the bottom with a y offset of 20 pixels, the popup sits just above the
		// bottom edge.
		this.pop.showAtLocation(this.popview, Gravity.BOTTOM, 0, 20);
		
	}
	public void dismiss(){
		if(this.pop != null && this.pop.isShowing()){
			this.pop.dismiss();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rpvRed:
			//分享
			showShare();
			break;

		default:
			break;
		}
	}
	
	//分享页面弹窗
	private void showShare() {
		// A null or empty click key skips only the analytics event; the share sheet still opens.
		if (!StringUtils.isEmptyString(this.clickShareKey)){
			MobclickAgent.onEvent(context, this.clickShareKey);
		}
		// Each tap builds a new share dialog, and this popup stays on screen.
		new ShareDailog(context, this.completeShareKey).builder().show();
	}
}
