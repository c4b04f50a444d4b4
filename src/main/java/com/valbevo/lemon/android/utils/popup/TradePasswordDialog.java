/*
 * A full-screen dialog with its own number pad collects six-digit trade passwords, either to set
 * one (type 1) or to change one (any other type, handled as type 2). Taps feed addOne and
 * deleteOne, which fill pwd. Each full entry runs checkPwd, which uses checkoutCount as a step
 * counter to decide whether to verify, store or compare the entry. The confirm button and the
 * old-password check send requests through MemberCtr. The results come back to onAPIDataSuccess
 * and onAPIDataFailure through the ActivityListener callbacks, which move the steps on or reset
 * them. builder() must run before show(), because the views and memberCtr are only created there.
 */
package com.valbevo.lemon.android.utils.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.listener.ActivityListener;
import com.valbevo.lemon.android.mode.BankCard;
import com.valbevo.lemon.android.service.MemberCtr;
import com.valbevo.lemon.android.utils.CustormToast;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.views.PasswordView;
import com.valbevo.lemon.android.views.dialog.LoadingDialog;
import com.valbevo.lemon.android.webservices.ApiResponse;

public class TradePasswordDialog implements android.view.View.OnClickListener, ActivityListener {
	
	private MemberCtr memberCtr;
	
	public Dialog loadingDialog;
	
    /**
     * Step counter read by checkPwd; every changeView call adds one to it. Type 1 uses 1 for the
     * first entry and 2 for the repeat. Type 2 uses 1 for the old password, 2 for the new one and
     * 3 for the repeat.
     */
    private int checkoutCount;
	
	private String newPwd;
	
	private String oldPwd;
	
	private TextView descTv;
	
	private Button confirmBtn;
	
	private Dialog dialog;
	
	private PasswordView passwordView;
	
	/**
	 * Number of digits in the current entry, from 0 to 6; kept equal to pwd.length().
	 */
	private int count;
	
	private String pwd = "";
	
    private Context context;
    
    /**
     * Mode of the dialog: 1 sets a password. Any other value shows the change title and starts at
     * the old-password step, but checkPwd and onClick only act for 1 and 2.
     */
    private int type;
    
    /**
     * When not null, confirming in type 1 sends the retrieve request with this card's data instead
     * of the plain setting request.
     */
    private BankCard bankCard;
	
	private OnInputEnd listener;
	
    public interface OnInputEnd {
        public void onCommit(String pwd);
    }
    
    public TradePasswordDialog(Context context, OnInputEnd listener, int type) {
    	this.context = context;
        this.listener = listener;
        this.type = type;
        initDialog();
    }
    
    public TradePasswordDialog(Context context, OnInputEnd listener, int type, BankCard bankCard) {
    	this.context = context;
    	this.listener = listener;
    	this.type = type;
    	this.bankCard = bankCard;
    	initDialog();
    }
    
    /**
     * Called from both constructors, so the loading dialog exists before any request callback can
     * dismiss it; cancelling it only dismisses it.
     */
    public void initDialog() {
    	loadingDialog = LoadingDialog.createLoadingDialog(context);
    	loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
    }

    /**
     * Inflates and wires the layout and puts the first step on screen. It returns this, so a call
     * can be chained into show().
     */
    public TradePasswordDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.trade_password_dialog, null);

        dialog = new Dialog(context, R.style.alertDialogStyle);
        dialog.setContentView(view);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        
        view.findViewById(R.id.backIvId).setOnClickListener(this);
        
        TextView titleName = (TextView) view.findViewById(R.id.titleNameTvId);
        titleName.setText(type==1 ? "设置交易密码" : "修改交易密码");
        
        descTv = (TextView) view.findViewById(R.id.descTvId);
        
        confirmBtn = (Button) view.findViewById(R.id.confirmBtnId);
        confirmBtn.setOnClickListener(this);
        
        view.findViewById(R.id.kvDelete).setOnClickListener(this);
        view.findViewById(R.id.kvOne).setOnClickListener(this);
        view.findViewById(R.id.kvTwo).setOnClickListener(this);
        view.findViewById(R.id.kvThree).setOnClickListener(this);
        view.findViewById(R.id.kvFour).setOnClickListener(this);
        view.findViewById(R.id.kvFive).setOnClickListener(this);
        view.findViewById(R.id.kvSix).setOnClickListener(this);
        view.findViewById(R.id.kvSeven).setOnClickListener(this);
        view.findViewById(R.id.kvEight).setOnClickListener(this);
        view.findViewById(R.id.kvNine).setOnClickListener(this);
        view.findViewById(R.id.kvZero).setOnClickListener(this);
        
        passwordView = (PasswordView) view.findViewById(R.id.tpdPasswordView);
        
        // checkoutCount starts at 0, so this first changeView call sets it to 1 for either mode.
        changeView(type==1 ? 1 : 3);
        
        // Created after the views exist, because its callbacks update them.
        memberCtr = new MemberCtr(this);
        
        return this;
    }
    
    /**
     * 弹出对话框
     */
    public void show() {
        dialog.show();
    }
    
    
    /**
     * 删除一位
     */
    private void deleteOne() {
        if (count > 0) {
            count--;
            passwordView.setCount(count);
            // Cutting pwd to the new count drops the last digit, for example "1234" at count 3
            // becomes "123".
            pwd = pwd.substring(0, count);
            
            // Disables confirm after any deletion; the button is enabled again only when six
            // digits are entered and match.
            if (count < 6) {
            	setButtonAble(false);
            }
        }
    }

    /**
     * 添加一位
     */
    private void addOne(String key) {
        // Input stops at six digits, so extra taps are ignored until a digit is deleted.
        if(count < 6) {
            count++;
            passwordView.setCount(count);
            pwd = pwd + key;
            checkPwd();
        }
    }
    
    
    /**
     * 验证密码
     */
    private void checkPwd() {
    	// Nothing happens until six digits are entered, and nothing happens at all if no listener
    	// was given.
    	if (count >= 6 && listener != null) {
    		if (type == 1) {
    			if (checkoutCount == 1) {
    				newPwd = pwd;
        			changeView(2);
        		} else if (checkoutCount == 2) {
        			if (StringUtils.isEmptyString(newPwd) || !newPwd.equals(pwd)) {
        				CustormToast.showToast("两次密码输入不一致，请重新输入");
        				this.checkoutCount = 0;
        				changeView(1);
        			} else {
        				setButtonAble(true);
        			}
        		}
    		} else if (type == 2) {
    			if (checkoutCount == 1) {
    				// pwd is kept after this call, so onAPIDataSuccess can copy it into oldPwd
    				// when the check passes.
    				memberCtr.sendValidateTradePwdRequest(pwd);
    			} else if (checkoutCount == 2) {
    				newPwd = pwd;
        			changeView(2);
    			} else if (checkoutCount == 3) {
    				if (StringUtils.isEmptyString(newPwd) || !newPwd.equals(pwd)) {
        				CustormToast.showToast("两次密码输入不一致，请重新输入");
        				// Going to 1 and then through changeView(1) to 2 returns to the
        				// new-password step without asking for the old password again.
        				this.checkoutCount = 1;
        				changeView(1);
        			}
    				setButtonAble(true);
    			}
    		}
    	}
    }
    

    /**
     * Every call clears the entry and adds one to checkoutCount. Callers that want a given step
     * set checkoutCount to one less first.
     */
    public void changeView(int changeType) {
    	checkoutCount += 1;
    	if (changeType == 1) {
    		descTv.setText("为了您的交易安全，请设置您的交易密码");
    		confirmBtn.setVisibility(View.GONE);
    	} else if (changeType == 2) {
    		descTv.setText("请再次输入交易密码");
    		confirmBtn.setVisibility(View.VISIBLE);
    		setButtonAble(false);
    	} else if (changeType == 3) {
    		descTv.setText("请输入原交易密码验证身份");
    		confirmBtn.setVisibility(View.GONE);
    	}
    	
    	resetValue();
    }
    
    private void resetValue() {
    	passwordView.setCount(0);
        pwd = "";
        count = 0;
    }
    
    
    /**
     * 设置按钮是否可点击
     */
    public void setButtonAble(boolean isAble) {
        // Sets both the look and the clickability, so a disabled button ignores taps as well as
        // looking grey.
        confirmBtn.setBackgroundResource(isAble ? R.drawable.finance_yellow : R.drawable.finance_gray);
        confirmBtn.setClickable(isAble);
        confirmBtn.setTextColor(isAble ? GlobalUtils.getColorById(R.color.font_black) : GlobalUtils.getColorById(R.color.white));
    }
    

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirmBtnId:
			if (type == 1) {//设置交易密码(找回交易密码)
				// A non-null card means the dialog was opened to retrieve a forgotten password
				// rather than set a new one.
				if (bankCard != null) {
					memberCtr.sendRetrieveTradeStep2Request(bankCard.getCustomer_name(), bankCard.getBank_card(), bankCard.getVerifyCode(), newPwd);
				} else {
					memberCtr.sendSettingTradePwdRequest(newPwd);
				}
			} else if (type == 2) {//修改交易密码
				// oldPwd is only filled in after the old-password check succeeds.
				memberCtr.sendUpdateTradePwdRequest(oldPwd, newPwd);
			}
			break;
		case R.id.kvOne:
			addOne("1");
			break;
		case R.id.kvTwo:
			addOne("2");
			break;
		case R.id.kvThree:
			addOne("3");
			break;
		case R.id.kvFour:
			addOne("4");
			break;
		case R.id.kvFive:
			addOne("5");
			break;
		case R.id.kvSix:
			addOne("6");
			break;
		case R.id.kvSeven:
			addOne("7");
			break;
		case R.id.kvEight:
			addOne("8");
			break;
		case R.id.kvNine:
			addOne("9");
			break;
		case R.id.kvZero:
			addOne("0");
			break;
		case R.id.kvDelete:
			deleteOne();
			break;
		case R.id.backIvId:
			dialog.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onAPIDataSuccess(String requestTag) {
		if (StringUtils.isEqual(requestTag, MemberCtr.kSettingTradePwdRequestTag)) {
			CustormToast.showToast("交易密码设置成功");
			dialog.dismiss();
			// pwd still holds the matching repeat entry here, because no changeView runs after the
			// match.
			listener.onCommit(pwd);
		} else if (StringUtils.isEqual(requestTag, MemberCtr.kValidateTradePwdRequestTag)) {
			// On success the verified entry becomes oldPwd. changeView(1) then moves checkoutCount
			// from 1 to 2, the new-password step.
			if (memberCtr.validate == 1) {
				oldPwd = pwd;
				changeView(1);
			} else {
				CustormToast.showToast("交易密码有误，请重新输入");
			}
		} else if (StringUtils.isEqual(requestTag, MemberCtr.kUpdateTradePwdRequestTag)) {
			CustormToast.showToast("交易密码修改成功");
			dialog.dismiss();
			listener.onCommit(pwd);
		} else if (StringUtils.isEqual(requestTag, MemberCtr.kRetrieveTradeStep2RequestTag)) {
			CustormToast.showToast("找回交易密码操作成功");
			dialog.dismiss();
			listener.onCommit(pwd);
		}
		
		loadingDialog.dismiss();
	}

	@Override
	public void onAPIDataFailure(ApiResponse result, String error, String requestTag) {
		if (StringUtils.isEqual(requestTag, MemberCtr.kValidateTradePwdRequestTag)) {
			if (!StringUtils.isEmptyString(error)) {
				CustormToast.showToast(error);
			} else {
				CustormToast.showToast("请求失败，请重试!");
			}
			
			loadingDialog.dismiss();
			
			// A response status of 40043 closes the whole dialog, not just the loading view.
			if (result != null && result.getStatus() == 40043) {
				dialog.dismiss();
			}
			
			// Going to 0 and then through changeView(3) to 1 restarts at the old-password step
			// with an empty entry.
			this.checkoutCount = 0;
			changeView(3);
		} else if (StringUtils.isEqual(requestTag, MemberCtr.kSettingTradePwdRequestTag) || 
			StringUtils.isEqual(requestTag, MemberCtr.kRetrieveTradeStep2RequestTag) || 
			StringUtils.isEqual(requestTag, MemberCtr.kUpdateTradePwdRequestTag)) {
			if (!StringUtils.isEmptyString(error)) {
				CustormToast.showToast(error);
			} else {
				CustormToast.showToast("请求失败，请重试!");
			}
			// On these failures the step and entry stay as they were, so the user can tap confirm
			// again.
			loadingDialog.dismiss();
		}
	}
}
