/*
 * Shows a full-screen popup of purchase-agreement notes taken from the cached config, where each
 * 《…》 title becomes a blue clickable span that opens the matching agreement page in a web view.
 * build() inflates the layout, fills the title-to-URL map from config, and adds one item view per
 * content line. setProduct supplies the product whose id is appended to the links, and it must be
 * called before any title is tapped. OK dismisses the popup and then calls the registered
 * OnOkClick, while cancel only dismisses.
 */
package com.valbevo.lemon.android.utils.popup;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.mode.Dictionary;
import com.valbevo.lemon.android.mode.Member;
import com.valbevo.lemon.android.mode.Product;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.IntentUtils;
import com.valbevo.lemon.android.utils.MemoryCache;
import com.valbevo.lemon.android.utils.SpannableStringUtils.SpanText.TextClickListener;
import com.valbevo.lemon.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查看协议弹窗
 */
public class ReadAgreementPop implements OnClickListener{
	private Context context;
	
	private PopupWindow pop;
	
	private View popview;
	
	private LinearLayout rapContainer;
	
	private OnOkClick listener;
	
	private Product product;
	
	/**
	 * Maps an agreement name to its base URL, with a later duplicate name overwriting an earlier
	 * one. Lookups use the title with its 《》 marks, so a config name resolves only if it includes
	 * them.
	 */
	private Map<String,String> dictionary = new HashMap<String,String>();
	
	private TextView rapUserName,rapProductName;
	
	public ReadAgreementPop(Context context){
		this.context = context;
	}
	
	public ReadAgreementPop build(){
		this.popview = LayoutInflater.from(context).inflate(R.layout.read_agreement_pop, null);
		this.pop = new PopupWindow(this.popview, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.pop.setOutsideTouchable(true);
		this.rapContainer = (LinearLayout)this.popview.findViewById(R.id.rapContainer);
		this.popview.findViewById(R.id.rapOk).setOnClickListener(this);
		this.popview.findViewById(R.id.rapCancle).setOnClickListener(this);
		this.rapUserName = (TextView) this.popview.findViewById(R.id.rapUserName);
		this.rapProductName = (TextView) this.popview.findViewById(R.id.rapProductName);
		
		initMap();
		initContent();
		
		return this;
	}
	
	/**
	 * 协议名称与链接的对应关系
	 */
	private void initMap(){
		List<Dictionary> mapList = MemoryCache.getInstance().getConfigInfo()
				.getBuy_alert().getDictionary();
		if(mapList != null){
			for(Dictionary dic:mapList){
				dictionary.put(dic.getName(), dic.getUrl());
			}
		}
	}
	
	private void initContent(){
		// Greets the current member by customer name, so a cached member must exist before
		// build().
		this.rapUserName.setText("尊敬的"+MemoryCache.getInstance().getCurrentMember().getCustomer_name()+"：");
		List<String> content = MemoryCache.getInstance().getConfigInfo().getBuy_alert().getContent();
		if(content != null){
			for(int i=0;i<content.size();i++){
				View rapi = LayoutInflater.from(context).inflate(R.layout.read_agreement_pop_item, null);
				TextView tv = (TextView)rapi.findViewById(R.id.rapiText);
				
				String text = content.get(i);
				// Every 、 becomes a comma, but only when the first 、 is past index 0; for example
				// "《A》、《B》" becomes "《A》,《B》".
				if(text.indexOf("、")>0){
					text = text.replaceAll("、", ",");
				}
				
				int bookIndex = text.indexOf("《");
				
				// 存放文本内容
				List<String> cusStringList = new ArrayList<String>();
				// 存放颜色
				List<Integer> colorList = new ArrayList<Integer>();
				// 存放点击事件
				List<TextClickListener> listenerList = new ArrayList<TextClickListener>();
				// Lines without 《 are shown as plain text; all other lines are split into spans,
				// and LinkMovementMethod is what lets those spans receive taps.
				if(bookIndex >= 0){
					cutString(text,cusStringList,colorList,listenerList);
					tv.setText(GlobalUtils.registerClickableSpannableString(
							cusStringList, colorList,listenerList));
					tv.setMovementMethod(LinkMovementMethod.getInstance()); // 开始响应点击事件
				}else {
					tv.setText(text);
				}
				rapContainer.addView(rapi);
			}
		}
	}
	
	/**
	 * 截取字符
	 * @param converContent
	 * @param cusStringList
	 * @param colorList
	 * @param listenerList
	 */
	private void cutString(final String converContent,List<String> cusStringList,List<Integer> colorList,List<TextClickListener> listenerList){
		// Recursively splits text into segments, appending to three parallel lists that stay the
		// same length: one text, one color and one listener (or null) per segment. For example,
		// "请阅读《A》和《B》" yields "请阅读", "《A》", "和", "《B》" in gray, blue, gray, blue. Empty text adds
		// nothing.
		if (!StringUtils.isEmptyString(converContent)) {
			// A 《 that no 》 follows is plain text, like a note without marks.
			if (converContent.indexOf("《") < 0 || converContent.indexOf("》", converContent.indexOf("《")) < 0) {
				cusStringList.add(converContent);
				colorList.add(R.color.font_dark_gray);
				listenerList.add(null);
			} else if (converContent.indexOf("《") == 0) {
				int startIndex = converContent.indexOf("《");
				int endIndex = converContent.indexOf("》", startIndex);
				// The end index + 1 keeps both brackets, so the clickable text and the map key
				// look like "《A》".
				final String name = converContent.substring(startIndex, endIndex + 1);
				cusStringList.add(name);
				colorList.add(R.color.font_blue);
				listenerList.add(new TextClickListener() {
					
					@Override
					public void onTextClick() {
						Member member = MemoryCache.getInstance().getCurrentMember();
						// A name the config has no page for opens nothing.
						if (dictionary.get(name) == null) {
							return;
						}
						StringBuffer sb = new StringBuffer(dictionary.get(name));
						// The URL is assembled at tap time as base + "?token=" + access token +
						// "&product_id=" + product id, so it reads whatever product setProduct
						// last stored.
						sb.append("?token=").append(member.getAccess_token()).append("&product_id=").append(product.getId());
						IntentUtils.entryWebView(context, name, sb.toString());
					}
				});
				// Recursion stops when 》 is the last character; otherwise the rest of the text is
				// parsed the same way.
				if (endIndex < converContent.length() - 1) {
					cutString(converContent.substring(endIndex + 1),cusStringList,colorList,listenerList);
				}
			} else {
				int startIndex = converContent.indexOf("《");
				final int endIndex = converContent.indexOf("》", startIndex);
				// The text before 《 becomes a gray segment with no listener.
				cusStringList.add(converContent.substring(0,startIndex));
				colorList.add(R.color.font_dark_gray);
				listenerList.add(null);
				
				final String name = converContent.substring(startIndex, endIndex + 1);
				cusStringList.add(name);
				colorList.add(R.color.font_blue);
				listenerList.add(new TextClickListener() {
					
					@Override
					public void onTextClick() {
						Member member = MemoryCache.getInstance().getCurrentMember();
						if (dictionary.get(name) == null) {
							return;
						}
						StringBuffer sb = new StringBuffer(dictionary.get(name));
						sb.append("?token=").append(member.getAccess_token()).append("&product_id=").append(product.getId());
						IntentUtils.entryWebView(context, name, sb.toString());
					}
				});
				if (endIndex < converContent.length() - 1) {
					cutString(converContent.substring(endIndex + 1),cusStringList,colorList,listenerList);
				}
			}
		}
	}
	
	public ReadAgreementPop setProduct(Product product){
		this.product = product;
		// For a product named X, this shows "在购买《X》前请您确定：".
		this.rapProductName.setText("在购买《"+product.getName()+"》前请您确定：");
		return this;
	}
	
	public void show(){
		this.pop.showAtLocation(popview, Gravity.CENTER, 0, 0);
	}
	public void dismiss(){
		// Does nothing if the popup is not showing, so repeated calls are harmless.
		if(this.pop != null && this.pop.isShowing()){
			this.pop.dismiss();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rapCancle://取消
			dismiss();
			break;
		case R.id.rapOk://ok
			// The popup is dismissed before the callback, so the listener runs with the popup
			// already gone.
			dismiss();
			if(this.listener != null){
				this.listener.onOkClick();
			}
			break;
		}
	}
	
	public void setOnOkClickListener(OnOkClick listener){
		this.listener = listener;
	}
	
	public interface OnOkClick{
		public void onOkClick();
	}
}
