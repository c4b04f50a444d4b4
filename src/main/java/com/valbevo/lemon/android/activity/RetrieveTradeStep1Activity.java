/*
 * Collects a member's name and ID-card number, checks their lengths locally, and asks the server
 * through MemberCtr to verify the pair. The reply comes back through the ActivityListener
 * callbacks, matched by request tag. When the server sets validate to 1, step 2 opens with the
 * same name and number. A RESULT_OK arriving for Const.RETRIEVE_CODE is passed upward and this
 * screen closes, so a finished reset also ends this step.
 */
package com.valbevo.lemon.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.listener.ActivityListener;
import com.valbevo.lemon.android.service.MemberCtr;
import com.valbevo.lemon.android.utils.Const;
import com.valbevo.lemon.android.utils.CustormToast;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.IntentUtils;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.views.ClearEditText;
import com.valbevo.lemon.android.views.custorm.EidtTextWatcher;
import com.valbevo.lemon.android.webservices.ApiResponse;

/**
 * 会员找回交易密码的第一步
 */
public class RetrieveTradeStep1Activity extends BaseActivity implements
		ActivityListener, View.OnClickListener {
	/**
	 * Both fields come from the same row layout, so each one is looked up by the same child id
	 * inside a different container.
	 */
	private ClearEditText nameEt, idcardEt;
	/**
	 * Captured in checkParams and read again in onAPIDataSuccess, because the verification reply
	 * arrives later than the click.
	 */
	private String idcard , name;
	private MemberCtr memberCtr ;
	private Button nextStep;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retrieve_trade_step1_layout);
		initTitle();
		initView();
		memberCtr = new MemberCtr(this);
	}

	private void initTitle() {
		setTitle(R.string.title_retrieve_trade);
	}

	private void initView() {
		// Lookups go through the row container because both rows share the ids titleTvId, nameEtId
		// and cewlCloseIvId.
		View tempView = findViewById(R.id.nameIcId);
		tempView.setOnClickListener(this);
		((TextView) tempView.findViewById(R.id.titleTvId)).setText("姓名：");
		nameEt = (ClearEditText) tempView.findViewById(R.id.nameEtId);
		nameEt.setClearBtn(tempView.findViewById(R.id.cewlCloseIvId));
		nameEt.setHint(R.string.input_name);
		nameEt.setTextColor(GlobalUtils.getColorById(R.color.font_black));
		// The 20-character cap matches the upper bound that checkParams enforces.
		InputFilter[] nameFilters = { new InputFilter.LengthFilter(20)    };
		nameEt.setFilters(nameFilters);
		
		tempView = findViewById(R.id.idcardIcId);
		TextView idcardTitleTv = (TextView)tempView.findViewById(R.id.titleTvId);
    	idcardTitleTv.setTextColor(GlobalUtils.getColorById(R.color.font_black));
		idcardTitleTv.setText("身份证:");
    	idcardEt = (ClearEditText) tempView.findViewById(R.id.nameEtId);
    	idcardEt.setClearBtn(tempView.findViewById(R.id.cewlCloseIvId));
    	idcardEt.setHint(R.string.input_identity);
    	// 18 is the longer of the two ID lengths that checkParams accepts.
    	InputFilter[] idcardFilters = { new InputFilter.LengthFilter(18)    };
    	idcardEt.setFilters(idcardFilters);
    	idcardEt.setTextColor(GlobalUtils.getColorById(R.color.font_black));
		
		nextStep = (Button) findViewById(R.id.nextStep);
		nextStep.setOnClickListener(this);
		// Each field gets its own watcher, and each watcher holds the button and both fields.
		nameEt.addTextChangedListener(new EidtTextWatcher(nextStep, nameEt, idcardEt));
		idcardEt.addTextChangedListener(new EidtTextWatcher(nextStep, nameEt, idcardEt));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleNameTvId:
			finish();
			break;
		case R.id.nextStep:
			checkParams();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if( resultCode == RESULT_OK && requestCode == Const.RETRIEVE_CODE ) {
			setResult(RESULT_OK);
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RetrieveTradeStep1Activity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RetrieveTradeStep1Activity");
		MobclickAgent.onPause(this);
	}
	
	private void checkParams () {
		name = nameEt.getText().toString() ;
		idcard = idcardEt.getText().toString() ;
		// Only the length is checked: a 1-character name is rejected, and names of 2 to 20
		// characters pass.
		if( name.length()<2||name.length()>20 ) {
			CustormToast.showToast(	"姓名2-20个汉字");
		} else {
			// Only lengths 15 and 18 are accepted, so a 17-digit entry gets the toast. The digits
			// themselves are not checked here.
			if(idcard.length() != 15&&idcard.length() != 18) {
				CustormToast.showToast(	"请输入正确的身份证");
			}else {
				// The shared progress dialog stays up until onAPIDataSuccess dismisses it.
				dialog.show();
				memberCtr.sendRetrieveTradeStep1Request(name, idcard);
			}
		}
	}
	
	@Override
	public void onAPIDataSuccess(String requestTag) {
		if (StringUtils.isEqual(requestTag,
				"kRetrieveTradeStep1RequestTag"))  {
			// validate is read from memberCtr after the reply has been stored there; any value
			// other than 1 counts as a mismatch.
			if (memberCtr.validate==1) {
				IntentUtils.entryRetrieveTradeStep2(RetrieveTradeStep1Activity.this, name, idcard);
			}else {
				CustormToast.showToast(	"身份证和姓名验证失败");
			}
		}
		// Dismissed for every success tag, not only this request's tag.
		dialog.dismiss();
	}

	@Override
	public void onAPIDataFailure(ApiResponse result, String error,
			String requestTag) {
		if (StringUtils.isEqual(requestTag,
				"kRetrieveTradeStep1RequestTag"))  {
			// Only this screen's request tag shows its error here.
			showError(error);
		}
	}

}
