/*
 * Shows a full-screen popup with two title lines and a scrollable message, all set once in the
 * constructor. The message is passed through StringUtils.toDBC before display. The snpKnow button
 * dismisses the popup, and dismiss() closes it only while it is showing.
 */
package com.valbevo.lemon.android.utils.popup;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.utils.StringUtils;

public class SystemNotificationPop implements OnClickListener{
	private PopupWindow pop;
	
	private View snpKnow;
	
	private View popview;
	
	public SystemNotificationPop(Context context, String title1, String title2, String msg){
		this.popview = LayoutInflater.from(context).inflate(R.layout.system_notification_pop, null);
		this.pop = new PopupWindow(this.popview, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.pop.setOutsideTouchable(true);
		
		initView(title1, title2, msg);
	}
	
	private void initView(String title1, String title2, String msg){
		this.snpKnow = this.popview.findViewById(R.id.snpKnow);
		this.snpKnow.setOnClickListener(this);
		TextView titleTv1 = (TextView) this.popview.findViewById(R.id.snpTitle1);
		TextView titleTv2 = (TextView) this.popview.findViewById(R.id.snpTitle2);
		TextView msgTv = (TextView) this.popview.findViewById(R.id.snpMsg);
		// ScrollingMovementMethod lets a long message scroll inside its TextView instead of being
		// cut off.
		msgTv.setMovementMethod(new ScrollingMovementMethod());
		titleTv1.setText(title1);
		titleTv2.setText(title2);
		msgTv.setText(StringUtils.toDBC(msg));
	}
	
	public void show(){
		this.pop.showAtLocation(this.popview, Gravity.CENTER, 0, 0);
	}
	public void dismiss(){
		if(this.pop != null && this.pop.isShowing()){
			this.pop.dismiss();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.snpKnow:
			// Calls pop.dismiss() directly, without the isShowing check that dismiss() performs.
			this.pop.dismiss();
			break;

		default:
			break;
		}

	}
}
