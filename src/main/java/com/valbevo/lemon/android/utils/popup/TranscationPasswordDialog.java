/*
 * Runs a full-screen payment dialog where the user either types a six-digit trade password on an
 * on-screen keypad or, when paying by card, enters an SMS verification code. The constructor only
 * stores its arguments and reads the member balance, so builder() must run before show() or any
 * setter, because builder() creates the Dialog and looks up the views. For type 0 it uses a
 * password-only layout; any other type gets a combined layout with a card panel, a
 * balance/password panel and a pay-method chooser. Keypad presses pass through onClick to
 * addOne/deleteOne, which keep pwd and count in step and send the password to the OnInputEnd
 * listener once six digits are in. Panels are switched by toggling visibility and sliding them
 * with screen-width translate animations.
 */
package com.valbevo.lemon.android.utils.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.mode.BankCard;
import com.valbevo.lemon.android.utils.CustormToast;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.MemoryCache;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.utils.UIManager;
import com.valbevo.lemon.android.views.PasswordView;

public class TranscationPasswordDialog implements View.OnClickListener, DialogInterface.OnDismissListener {
	
	/**
	 * Balance text read once in the constructor and shown as-is in the balance rows; it is not
	 * re-read later.
	 */
	private String balance;
	/**
	 * Digits typed so far; addOne, deleteOne and resetValue keep its length equal to count, which
	 * never exceeds six.
	 */
	private String pwd = "";
	private int count;
	/**
	 * initViewType0 sets 1 and initViewType1 sets 2, and choosePayMethod overwrites it;
	 * cancelChoosePayMethod reads it to decide which panel to bring back.
	 */
	private int payMethod;//1第三方支付   2余额
	/**
	 * Chooses the layout in builder() and the branch in showChoosePayMethod; 0 means the
	 * password-only layout.
	 */
	private int type = 0;
	
	/**
	 * Duration in milliseconds of every panel slide animation.
	 */
	int animTime = 200;
	
	/**
	 * onCommit receives the six-digit password, onGetVerifyCode receives the code button so the
	 * caller can drive it, onConfirmPayment receives the typed code, and onDismiss fires whenever
	 * the dialog closes.
	 */
	public interface OnInputEnd {
		void onCommit(String pwd);
		void onGetVerifyCode(TextView txtCode);
		void onConfirmPayment(String verifyCode);
		void onDismiss();
	}

	private Context context;
	private Dialog dialog;

	private TextView pmbAction;
	private View tpdPayMethod;
	private View tpdKeyboard;
	private PasswordView pmbPasswordView;
	private TextView tpdMoney;
	private View tpdTopView;//余额
	private View cpmPayMethod1;//银行卡
	private View cpmPayMethod2;//余额
	private View bdRoot;
	private TextView bdMoney;
	private View bdPayMethod;
	private TextView pmcPhoneCode;
	private EditText verifyCodeEt;
	private View bdPayChooseMethod;
	private OnInputEnd listener;
	/**
	 * Set by the caller through setEnoughMoney and read only when checkEnoughMoney runs from
	 * setPayMethodType, so it must be set before that call.
	 */
	private boolean isEnoughMoney;

	private TextView pmiName;
	private ImageView pmiBankIcon;
	private TextView notSufficientTv;
	
	public TranscationPasswordDialog(Context context, OnInputEnd listener, int type) {
		this.context = context;
		this.listener = listener;
		this.type = type;
		balance = MemoryCache.getInstance().getCurrentMember().getCustomer_money();
	}

	public TranscationPasswordDialog builder() {
		if(type == 0) {
			return initViewType0();
		} else {
			return initViewType1();
		}
	}

	/**
	 * Builds the combined layout and starts on the balance panel (payMethod 2) with the chooser
	 * hidden; bank name, card tail and mobile come from MemoryCache, while limits and logo come
	 * from the first bound card.
	 */
	private TranscationPasswordDialog initViewType1() {
		View view = LayoutInflater.from(context).inflate(R.layout.buy_dialog, null);

		dialog = new Dialog(context, R.style.alertDialogStyle);
		dialog.setOnDismissListener(this);
		dialog.setContentView(view);
		Window win = dialog.getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		// Pans the window rather than resizing it when the system keyboard opens for the
		// verification-code field.
		win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		win.setAttributes(lp);

		initKeyBoard(view);
		bdRoot = view.findViewById(R.id.pmcRoot);
		view.findViewById(R.id.pmcClose).setOnClickListener(this);
		bdMoney = (TextView) view.findViewById(R.id.pmcMoney);
		bdPayMethod = view.findViewById(R.id.pmcPayMethod);
		bdPayMethod.setOnClickListener(this);
		pmcPhoneCode = (TextView) view.findViewById(R.id.pmcPhoneCode);
		pmcPhoneCode.setOnClickListener(this);
		verifyCodeEt = (EditText) view.findViewById(R.id.pmcVerifyCodeEtId);
		view.findViewById(R.id.pmcPay).setOnClickListener(this);
		
		TextView titleBankCardTv = (TextView) bdRoot.findViewById(R.id.bankCardTvId);
		titleBankCardTv.setText("请输入验证码(尾号"+StringUtils.formatBankCardEnd(MemoryCache.getInstance().getMobile())+")");
		TextView contentBankCardTv = (TextView) bdRoot.findViewById(R.id.pmiName);
		contentBankCardTv.setText(MemoryCache.getInstance().getBankName()+"(尾号"+StringUtils.formatBankCardEnd(MemoryCache.getInstance().getBankCard())+")");
		TextView limitMoneyTv = (TextView) bdRoot.findViewById(R.id.limitMoneyTvId);
		// get(0) requires the current member to have at least one bound card; an empty list throws
		// IndexOutOfBoundsException.
		BankCard bankCard = MemoryCache.getInstance().getCurrentMember().getBind_bank_card().get(0);
		limitMoneyTv.setText("单笔限额:"+bankCard.getSingle_limit()+" 当日限额:"+ bankCard.getDay_limit());
		ImageView bankIconPay = (ImageView) bdRoot.findViewById(R.id.pmiBankIcon);
		ImageLoader.getInstance().displayImage(bankCard.getLogo(), bankIconPay, GlobalUtils.getDisplayImageOptions());
		
		view.findViewById(R.id.pmbClose).setOnClickListener(this);
		/** 密码输入dialog */
		pmbPasswordView = (PasswordView) view.findViewById(R.id.pmbPasswordView);
		pmbAction = (TextView) view.findViewById(R.id.pmbAction);
		tpdMoney = (TextView) view.findViewById(R.id.pmbMoney);
		tpdPayMethod = view.findViewById(R.id.pmbPayMethod);
		tpdPayMethod.setOnClickListener(this);
		tpdTopView = view.findViewById(R.id.tpdTopView);
		((TextView) tpdTopView.findViewById(R.id.pmiName)).setText("余额(剩余：￥"+balance+")");
		view.findViewById(R.id.tpdTopView).findViewById(R.id.limitMoneyTvId).setVisibility(View.GONE);
		((ImageView)tpdPayMethod.findViewById(R.id.pmiBankIcon)).setImageResource(R.drawable.pic_yue_1);
		
		/** 选择支付方式 */
		cpmPayMethod1 = view.findViewById(R.id.cpmPayMethod1);
		cpmPayMethod2 = view.findViewById(R.id.cpmPayMethod2);
		cpmPayMethod1.setOnClickListener(this);
		cpmPayMethod2.setOnClickListener(this);

		((ImageView)cpmPayMethod2.findViewById(R.id.pmiBankIcon)).setImageResource(R.drawable.pic_yue_1);
		((TextView)cpmPayMethod2.findViewById(R.id.pmiName)).setText("余额(剩余：￥"+balance+")");
		
		// Kept as fields so checkEnoughMoney can later grey out or restore the balance option in
		// the chooser.
		pmiBankIcon = ((ImageView)cpmPayMethod2.findViewById(R.id.pmiBankIcon));
		pmiBankIcon.setImageResource(R.drawable.pic_yue_1);
		pmiName = ((TextView)cpmPayMethod2.findViewById(R.id.pmiName));
		pmiName.setText("余额(剩余：￥"+balance+")");
		notSufficientTv = ((TextView)cpmPayMethod2.findViewById(R.id.limitMoneyTvId));
		
		ImageView bankIcon = (ImageView) cpmPayMethod1.findViewById(R.id.pmiBankIcon);
		ImageLoader.getInstance().displayImage(bankCard.getLogo(), bankIcon, GlobalUtils.getDisplayImageOptions());
		TextView selectBankCardTv = (TextView) cpmPayMethod1.findViewById(R.id.pmiName);
		selectBankCardTv.setText(MemoryCache.getInstance().getBankName()+" (尾号"+StringUtils.formatBankCardEnd(MemoryCache.getInstance().getBankCard())+")");
		TextView selectMoneyTv = (TextView) cpmPayMethod1.findViewById(R.id.limitMoneyTvId);
		selectMoneyTv.setText("单笔限额:"+bankCard.getSingle_limit()+" 当日限额:"+ bankCard.getDay_limit());
		
		view.findViewById(R.id.cpmCancel).setOnClickListener(this);
		
		bdPayChooseMethod = view.findViewById(R.id.bdPayChooseMethod);
		// The chooser starts hidden and is brought in only by showChoosePayMethod.
		bdPayChooseMethod.setVisibility(View.GONE);
		
		tpdKeyboard = view.findViewById(R.id.tpdKeyboard);
		payMethod = 2;
		return this;
	}

	/**
	 * Password-only layout with the pay-method row hidden and payMethod 1; the card panel, chooser
	 * and balance-row fields stay null here, so only keypad entry is wired up.
	 */
	private TranscationPasswordDialog initViewType0() {
		View view = LayoutInflater.from(context).inflate(R.layout.transcation_password_dialog, null);

		dialog = new Dialog(context, R.style.alertDialogStyle);
		dialog.setOnDismissListener(this);
		dialog.setContentView(view);
		Window win = dialog.getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		win.setAttributes(lp);

		view.findViewById(R.id.pmbClose).setOnClickListener(this);
		/** 密码输入dialog */
		initKeyBoard(view);
		pmbPasswordView = (PasswordView) view.findViewById(R.id.pmbPasswordView);
		pmbAction = (TextView) view.findViewById(R.id.pmbAction);
		tpdMoney = (TextView) view.findViewById(R.id.pmbMoney);
		tpdPayMethod = view.findViewById(R.id.pmbPayMethod);
		tpdPayMethod.setVisibility(View.GONE);
		tpdKeyboard = view.findViewById(R.id.tpdKeyboard);
		tpdTopView = view.findViewById(R.id.tpdTopView);
		payMethod = 1;
		return this;
	}

	/**
	 * Routes the ten digit keys and the delete key to onClick.
	 */
	private void initKeyBoard(View view) {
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
	}
	
	/**
	 * Needs builder() first, because the Dialog is created there.
	 */
	public void show() {
		dialog.show();
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	/**
	 * Does nothing if builder() has not run or the dialog is already closed.
	 */
	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 删除
	 */
	private void deleteOne() {
		// The guard keeps count from going negative; substring(0, count) drops the last digit,
		// e.g. pwd "123", count 3 becomes count 2, pwd "12".
		if (count > 0) {
			count--;
			pmbPasswordView.setCount(count);
			pwd = pwd.substring(0, count);
		}
	}

	/**
	 * 添加密码
	 */
	private void addOne(String key) {
		// Once six digits are entered, further presses are ignored until deleteOne or resetValue.
		// Example: with five digits typed, the sixth press makes count 6, checkPwd returns true
		// and onCommit gets the six-character string; a seventh press changes nothing. pwd is not
		// cleared after committing; the caller uses resetValue to start over.
		if (count < 6) {
			count++;
			pmbPasswordView.setCount(count);
			// 拼接密码
			pwd = pwd + key;

			checkPwd();

			if (checkPwd() && listener != null) {
				listener.onCommit(pwd);
			}
		}
	}

	/**
	 * 验证密码是否是六位
	 */
	private boolean checkPwd() {
		// True once the sixth digit has been added.
		if (count >= 6) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Shows the pay-method row and switches panels: 2 shows the balance row and keypad, any other
	 * value shows the card panel and asks the listener for a verification code straight away. It
	 * then refreshes the balance option with checkEnoughMoney. It does nothing when tpdPayMethod
	 * is null, i.e. before builder().
	 */
	public TranscationPasswordDialog setPayMethodType(int payMethod) {
		if(tpdPayMethod != null) {
			tpdPayMethod.setVisibility(View.VISIBLE);//支付方式可见性
			tpdPayMethod.setOnClickListener(this);
			this.payMethod = payMethod;
			if(payMethod == 2) {//支付方式为余额
				tpdKeyboard.setVisibility(View.VISIBLE);//键盘可见
				tpdTopView.setVisibility(View.VISIBLE);//余额可见
				bdPayChooseMethod.setVisibility(View.GONE);//支付方式选择界面不可见
				bdRoot.setVisibility(View.GONE);//第三方支付根布局不可见
			} else {//第三方支付
				tpdKeyboard.setVisibility(View.GONE);
				tpdTopView.setVisibility(View.GONE);
				bdPayChooseMethod.setVisibility(View.GONE);
				bdRoot.setVisibility(View.VISIBLE);
				if(listener != null) {
					listener.onGetVerifyCode(pmcPhoneCode);
				}
			}
			checkEnoughMoney();
		}
		return this;
	}

	/**
	 * Pads the amount to two decimals: "12" becomes "12.00", "12.5" becomes "12.50", "12." becomes
	 * "12.00", while "12.345" is left as-is. amount must be non-null. Each amount label that
	 * exists gets the ￥-prefixed text with a 1.6 size factor.
	 */
	public TranscationPasswordDialog setMoney(String amount) {
		int pIndex = amount.indexOf(".");
		if(pIndex < 0) {
			amount = amount + ".00";
		} else if(pIndex == amount.length() - 2) {
			amount = amount + "0";
		} else if(pIndex == amount.length() - 1) {
			amount = amount + "00";
		}
		if(tpdMoney != null) {
			tpdMoney.setText(GlobalUtils.registerSpannableString("￥"+amount, R.color.font_black, 1.6f));
		}
		if(bdMoney != null) {
			bdMoney.setText(GlobalUtils.registerSpannableString("￥"+amount, R.color.font_black, 1.6f));
		}
		return this;
	}
	
	/**
	 * Only stores the flag; it takes effect the next time setPayMethodType runs checkEnoughMoney.
	 */
	public TranscationPasswordDialog setEnoughMoney(boolean isEnoughMoney) {
		this.isEnoughMoney = isEnoughMoney;
		return  this;
	}

	public TranscationPasswordDialog setAction(String action) {
		if(pmbAction != null) {
			pmbAction.setText(action);
		}
		return this;
	}
	
	/**
	 * When the balance is short, the balance option is greyed out and its click listener removed,
	 * so tapping it does nothing; otherwise its look and listener are restored and the notice
	 * cleared.
	 */
	private void checkEnoughMoney() {
		if(isEnoughMoney) {
			pmiName.setTextColor(GlobalUtils.getColorById(R.color.font_black));
			pmiBankIcon.setImageResource(R.drawable.pic_yue_1);
			cpmPayMethod2.setOnClickListener(this);
			notSufficientTv.setText("");
		} else {
			pmiName.setTextColor(GlobalUtils.getColorById(R.color.font_light_gray));
			pmiBankIcon.setImageResource(R.drawable.pic_yue_2);
			cpmPayMethod2.setOnClickListener(null);
			notSufficientTv.setText("余额不足");
		}
	}

	@Override
	public void onClick(View v) {
		// Both close buttons dismiss, which in turn reaches listener.onDismiss through onDismiss.
		switch (v.getId()) {
		case R.id.pmbClose:
		case R.id.pmcClose:
			dismiss();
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
		case R.id.pmbPayMethod:
		case R.id.pmcPayMethod:
			showChoosePayMethod();
			break;
		case R.id.cpmCancel:
			cancelChoosePayMethod();
			break;
		case R.id.cpmPayMethod1:
			choosePayMethod(1);
			break;
		case R.id.cpmPayMethod2:
			// Choosing the balance requires a trade password; otherwise a toast shows and a
			// TradePasswordDialog of type 1 opens with an empty callback, leaving the chooser on
			// screen.
			if(MemoryCache.getInstance().isSetTradePwd()) {
				choosePayMethod(2);
			} else {
				CustormToast.showToast("请先设置交易密码");
				new TradePasswordDialog(context, new TradePasswordDialog.OnInputEnd() {
					
					@Override
					public void onCommit(String pwd) {
						
					}
				}, 1).builder().show();
			}
			break;
		case R.id.pmcPay:
			// Forwards the code only when the field is not empty.
			if(checkVerifyCode() && listener != null) {
				listener.onConfirmPayment(verifyCodeEt.getText().toString());
			}
			break;
		case R.id.pmcPhoneCode:
			if(listener != null) {
				listener.onGetVerifyCode(pmcPhoneCode);
			}
			break;
		default:
			break;
		}

	}
	/**
	 * Shows a toast and returns false for a missing or empty code.
	 */
	private boolean checkVerifyCode() {
		Editable et = verifyCodeEt.getText();
		// 检查输入框是否为空
		if (et == null || StringUtils.isEmptyString(et.toString())) {
			CustormToast.showToast(R.string.input_newPhoneCode);
			return false;
		}
		return true;
	}
	/**
	 * The chooser slides out to the left while the chosen panel slides in from the right; the
	 * balance choice also shows the keypad.
	 */
	private void choosePayMethod(int index) {
		payMethod = index;
		TranslateAnimation tamToLeft = new TranslateAnimation(0, -UIManager.getScreenWidth(context), 0, 0);
		tamToLeft.setDuration(animTime);

		TranslateAnimation tamFromRight = new TranslateAnimation(UIManager.getScreenWidth(context), 0, 0, 0);
		tamFromRight.setDuration(animTime);

		hideChoose(tamToLeft);
		if(payMethod == 2) {
			showBalance(tamFromRight);
			showKeyboard();
		} else {
			showCard(tamFromRight);
		}
	}

	/**
	 * Slides in the reverse direction and restores the panel for the current payMethod without
	 * changing it.
	 */
	private void cancelChoosePayMethod() {
		TranslateAnimation tamFromLeft = new TranslateAnimation(-UIManager.getScreenWidth(context), 0, 0, 0);
		tamFromLeft.setDuration(animTime);

		TranslateAnimation tamToRight = new TranslateAnimation(0, UIManager.getScreenWidth(context), 0, 0);
		tamToRight.setDuration(animTime);

		hideChoose(tamToRight);
		if(payMethod == 2) {
			showBalance(tamFromLeft);
			showKeyboard();
		} else {
			showCard(tamFromLeft);
		}
	}

	/**
	 * Hides the system soft keyboard first, using the verification-code field's window token. For
	 * non-zero types, every payment panel slides out left and the chooser slides in from the
	 * right.
	 */
	private void showChoosePayMethod() {

		//收起键盘
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(verifyCodeEt.getApplicationWindowToken(), 0);
		}

		TranslateAnimation tamToLeft = new TranslateAnimation(0, -UIManager.getScreenWidth(context), 0, 0);
		tamToLeft.setDuration(animTime);

		TranslateAnimation tamFromRight = new TranslateAnimation(UIManager.getScreenWidth(context), 0, 0, 0);
		tamFromRight.setDuration(animTime);
		if(type == 0) {
			bdPayChooseMethod.setVisibility(View.VISIBLE);
			bdPayChooseMethod.startAnimation(tamFromRight);
			tpdTopView.startAnimation(tamToLeft);
			tpdTopView.setVisibility(View.GONE);
			tpdKeyboard.setVisibility(View.GONE);
		} else {
			hideBalance(tamToLeft);
			hideKeyboard();
			hideCard(tamToLeft);
			showChoose(tamFromRight);
		}
	}

	private void showBalance(Animation tam) {
		tpdTopView.setVisibility(View.VISIBLE);
		tpdTopView.startAnimation(tam);
	}
	private void hideBalance(Animation tam) {
		tpdTopView.setVisibility(View.GONE);
		tpdTopView.startAnimation(tam);
	}
	
	/**
	 * Each time the card panel is shown, the listener is asked for a verification code again.
	 */
	private void showCard(Animation tam) {
		if(listener != null)
			listener.onGetVerifyCode(pmcPhoneCode);
		bdRoot.startAnimation(tam);
		bdRoot.setVisibility(View.VISIBLE);
	}
	private void hideCard(Animation tam) {
		bdRoot.startAnimation(tam);
		bdRoot.setVisibility(View.GONE);
	}
	
	private void showChoose(Animation tam) {
		bdPayChooseMethod.setVisibility(View.VISIBLE);
		bdPayChooseMethod.startAnimation(tam);
	}
	private void hideChoose(Animation tam) {
		bdPayChooseMethod.startAnimation(tam);
		bdPayChooseMethod.setVisibility(View.GONE);
	}
	
	private void showKeyboard() {
		tpdKeyboard.setVisibility(View.VISIBLE);
	}
	private void hideKeyboard() {
		tpdKeyboard.setVisibility(View.GONE);
	}

	/**
	 * Fires for every dismissal, including the close buttons and dismiss().
	 */
	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		if (listener != null) {
			listener.onDismiss();
		}
	}
	
	/**
	 * Clears the typed password and the dot display so the user can retry; it acts only once
	 * builder() has found the password view.
	 */
	public void resetValue() {
		if (pmbPasswordView != null) {
			pmbPasswordView.setCount(0);
			pwd = "";
			count = 0;
		}
	}
	
	/**
	 * Empties the verification-code field; does nothing when that field does not exist.
	 */
	public void clearVerifyCodeEt() {
		if(verifyCodeEt != null) {
			verifyCodeEt.setText("");
		}
	}
}
