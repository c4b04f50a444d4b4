/*
 * Shows a full-screen dialog in one of two layouts chosen by the constructor's type: 0 gives a
 * commit-confirm layout with a message and up to two description lines, and any other value gives
 * a purchase-complete layout with an amount, dates and a share/invite prompt. builder() must run
 * first, because it inflates the layout and binds the view fields that the setters write to.
 * Callers then chain setters and finally call show(), which applies the stored settings in
 * setLayout before displaying. Each setter writes to a view bound by only one of the layouts.
 * Clicks in the purchase layout's prompt come back to this object's onClick.
 */
package com.valbevo.lemon.android.utils.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.utils.Const;
import com.valbevo.lemon.android.utils.IntentUtils;
import com.valbevo.lemon.android.utils.MemoryCache;
import com.valbevo.lemon.android.utils.StringUtils;

import java.util.List;

public class CommitConfirmDialog implements OnClickListener{
	private Context context;
	private Dialog dialog;
	private Button btn_pos;
	private boolean showPosBtn = false;
	private TextView msgTv;
	private TextView descriptionTv1, descriptionTv2;
	private View ccdDescriptionLi2;
	private TextView moneyTv;
	private TextView startDateTv;
	private TextView expireDateTv;
	private TextView titleTv;
	private List<String> descriptions;
	/**
	 * Selects the layout in builder(): 0 means commit-confirm, and any other value means
	 * purchase-complete.
	 */
	private int type = 0;
	private View rppRoot, bcdRed;
	
	/**
	 * 
	 * @param type 为0时使用提交确认布局，否则使用购买完成布局
	 */
	public CommitConfirmDialog(Context context, int type) {
		this.context = context ;
		this.type = type;
	}

	/**
	 * Each call creates a new Dialog and rebinds every view field, replacing the previous
	 * references.
	 */
	public CommitConfirmDialog builder() {
		if(this.type == 0){
			return initViewType0();
		}else {
			return initViewType1();
		}
	}
	
	/**
	 * 购买完成布局
	 * @return
	 */
	private CommitConfirmDialog initViewType1() {
		// 获取Dialog布局  
		   View view = LayoutInflater.from(context).inflate(R.layout.buy_confirm_dialog, null);
	  
		   // 定义Dialog布局和参数  
		   dialog = new Dialog(context, R.style.alertDialogStyle);
	       dialog.setContentView(view);  
	  
	        Window win = dialog.getWindow();  
	        // Clearing the decor padding and setting both dimensions to MATCH_PARENT makes the
	        // dialog fill the screen; the attributes only take effect once they are written back
	        // with setAttributes.
	        win.getDecorView().setPadding(0, 0, 0, 0);  
	        android.view.WindowManager.LayoutParams lp = win.getAttributes();  
	        lp.width = WindowManager.LayoutParams.MATCH_PARENT;  
	        lp.height = WindowManager.LayoutParams.MATCH_PARENT;  
	        win.setAttributes(lp);  
	        
			//隐藏返回按钮
			((View) view.findViewById(R.id.backIvId)).setVisibility(View.GONE);

			// 设置顶部标题名称
			titleTv = (TextView) view.findViewById(R.id.titleNameTvId);
			btn_pos = (Button) view.findViewById(R.id.ccdOK);	
			moneyTv = (TextView)view.findViewById(R.id.bcdMoney);
			startDateTv = (TextView)view.findViewById(R.id.startDateTvId);
			expireDateTv = (TextView)view.findViewById(R.id.expireDateTvId);
			
			// The invite, close and confirm buttons of the share prompt all dispatch to onClick
			// below.
			view.findViewById(R.id.rppInvateFriends).setOnClickListener(this);
			view.findViewById(R.id.rppClose).setOnClickListener(this);
			view.findViewById(R.id.rppYes).setOnClickListener(this);
			
			this.rppRoot = view.findViewById(R.id.rppRoot);
			// Giving the overlay root a listener makes it consume taps, so they don't reach the
			// views beneath it; onClick has no case for its id, so those taps do nothing.
			rppRoot.setOnClickListener(this);
			
	        return this;  
	}
	
	private CommitConfirmDialog initViewType0() {  
	  
	// 获取Dialog布局  
	   View view = LayoutInflater.from(context).inflate(R.layout.commit_confirm_dialog, null);  
  
        // 定义Dialog布局和参数  
	   dialog = new Dialog(context, R.style.alertDialogStyle);  
       dialog.setContentView(view);  
  
        Window win = dialog.getWindow();  
        win.getDecorView().setPadding(0, 0, 0, 0);  
        android.view.WindowManager.LayoutParams lp = win.getAttributes();  
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;  
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;  
        win.setAttributes(lp);  
        
		//隐藏返回按钮
		((View) view.findViewById(R.id.backIvId)).setVisibility(View.GONE);

		btn_pos = (Button) view.findViewById(R.id.ccdOK);
		
		// 设置顶部标题名称
		titleTv = (TextView) view.findViewById(R.id.titleNameTvId);

		// These four views exist only in the commit-confirm layout, so the message and description
		// setters and setLayout's description step depend on type 0.
		msgTv = (TextView) view.findViewById(R.id.ccdMsgTv);
		descriptionTv1 = (TextView) view.findViewById(R.id.ccdDescriptionTv1);
		descriptionTv2 = (TextView) view.findViewById(R.id.ccdDescriptionTv2);
		ccdDescriptionLi2 = view.findViewById(R.id.ccdDescriptionLi2);
		
        return this;
	}
  
	public CommitConfirmDialog setMsg(int id)
	{
		msgTv.setText(id);
		return this;
	}
	
	public CommitConfirmDialog setMoney(String money)
	{
		// Wraps the amount in the fixed phrase, so setMoney("500") displays "成功购买500元".
		moneyTv.setText("成功购买"+money+"元");
		return this;
	}
	
	public CommitConfirmDialog setTopTitle(int id){
		titleTv.setText(id);
		return this;
	}
	
	/**
	 * Writes the first description line at once; a list of two or more set through the other
	 * overload replaces this text when show() runs.
	 */
	public CommitConfirmDialog setDescription(String content){
		descriptionTv1.setText(content);
		return this;
	}
	
	public CommitConfirmDialog setDescription(List<String> descriptionList){
		// Only the reference is stored; its text is applied later in setLayout, so the list just
		// has to be set before show().
		this.descriptions = descriptionList;
		return this;
	}
	
	public CommitConfirmDialog setStartDate(String date){
		startDateTv.setText(date);
		return this;
	}
	
	public CommitConfirmDialog setExpireDate(String date){
		expireDateTv.setText(date);
		return this;
	}
	
	/**
	 * 此方法须在上面的设置方法之后调用
	 */
	public void show() {  
			// setLayout must run before the dialog appears so that the stored button flag and
			// descriptions are already applied.
			setLayout();  
			dialog.show();  
    }  
	
	  
	/** 
     * 根据设置显示确认按钮和两条描述
     */  
	private void setLayout() {
		if (showPosBtn) {
			btn_pos.setVisibility(View.VISIBLE);
		}
		// Only a list with at least two entries is used: it reveals the second row and fills both
		// lines from indexes 0 and 1, ignoring later entries. A null, empty or one-entry list
		// leaves the views unchanged.
		if(descriptions != null && descriptions.size() > 1){
			ccdDescriptionLi2.setVisibility(View.VISIBLE);
			//设置内容
			descriptionTv1.setText(descriptions.get(0));
			descriptionTv2.setText(descriptions.get(1));
		}
		
	}

	/**
	 * Needs builder() to have run and a non-null listener; the caller's callback runs first and
	 * the dialog is dismissed after it returns.
	 */
	public CommitConfirmDialog setPositiveButtonListener(final OnClickListener listener) {
		btn_pos.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rppClose:
			// Closing hides only the overlay; the dialog itself stays open.
			this.rppRoot.setVisibility(View.GONE);
			break;
		case R.id.rppYes://去分享
			// Hides the overlay, records the share-click analytics event, then opens the share
			// sheet tagged with the investment completion key.
			this.rppRoot.setVisibility(View.GONE);
			MobclickAgent.onEvent(context, Const.INVESTMENT_CLICK_SHARE);
			new ShareDailog(context, Const.INVESTMENT_SHARE_COMPLETE).builder().show();
			break;
		case R.id.rppInvateFriends://邀请好友
			// Stays null unless the cached user is registered and has a non-empty invite URL, in
			// which case the tap does nothing at all.
			String invite_url = null;
			if(MemoryCache.getInstance().isRegisterUser()
					&&!StringUtils.isEmptyString((MemoryCache.getInstance().getCurrentMember().getInvite_url()))){
				invite_url = MemoryCache.getInstance().getCurrentMember().getInvite_url();
			}
			if(!StringUtils.isEmptyString(invite_url)){
				MobclickAgent.onEvent(context, Const.CLICK_INVITE_FRIENDS);
				IntentUtils.entryInvateFriendsWebView(context, context.getString(R.string.inviteFriends), invite_url);
			}
			break;
		default:
			break;
		}
		
	}
}
