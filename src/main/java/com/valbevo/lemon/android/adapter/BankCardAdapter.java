/*
 * Lists bank cards, one row each, with the bank logo, bank name, formatted card number, formatted
 * holder name and one line with the single and daily limits. The logo is loaded asynchronously by
 * Universal Image Loader using the shared display options from GlobalUtils. The list can be
 * replaced through setList, which triggers no refresh, and rows reuse their views through a
 * tag-held ViewHolder.
 */
package com.valbevo.lemon.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.mode.BankCard;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.StringUtils;

import java.util.List;

public class BankCardAdapter extends BaseAdapter{
	
	private List<BankCard> bankcards;
	private final Context context;
	
	public BankCardAdapter(Context context, List<BankCard> bankcards) {
		this.bankcards = bankcards;
		this.context = context;
	}
	
	public void setList(List<BankCard> list) {
		this.bankcards = list ;
	}

	@Override
	public int getCount() {
		return bankcards == null ? 0 : bankcards.size();
	}

	@Override
	public BankCard getItem(int position) {
		// Unlike getCount, this has no null guard, so it relies on being called only for positions
		// below getCount.
		return bankcards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// On first use the row layout is inflated against the parent without attaching it, and the
		// five child views are cached. Recycled rows read the cached holder back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.bank_card_list_item,parent,false);
			
			viewHolder.bankIconIv = (ImageView) convertView.findViewById(R.id.bankIconIvId);
			viewHolder.bankNameTv = (TextView) convertView.findViewById(R.id.bankNameTvId);
			viewHolder.bankCardTv = (TextView) convertView.findViewById(R.id.bankCardTvId);
			viewHolder.customerNameTv = (TextView) convertView.findViewById(R.id.customerNameTvId);
			viewHolder.placeTv = (TextView) convertView.findViewById(R.id.placeTvId);
			
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		BankCard bankCard = bankcards.get(position);
		
		// displayImage runs on every bind, so a recycled row's ImageView is pointed at the current
		// card's logo URL and not the one it showed before.
		ImageLoader.getInstance().displayImage(bankCard.getLogo(), viewHolder.bankIconIv, GlobalUtils.getDisplayImageOptions());
		viewHolder.bankNameTv.setText(bankCard.getBank_name());
		// The raw card number and customer name pass through StringUtils formatters before
		// display, not as stored on the BankCard.
		viewHolder.bankCardTv.setText(StringUtils.formatBankCardWithSpace(bankCard.getBank_card()));
		viewHolder.customerNameTv.setText(StringUtils.formatUserName(bankCard.getCustomer_name()));
		// Both limits are joined into one line exactly as the BankCard returns them, with no
		// number formatting.
		viewHolder.placeTv.setText("单笔限额:"+bankCard.getSingle_limit() +" | 当日限额:"+bankCard.getDay_limit());

		return convertView;

	}

	public class ViewHolder {
		ImageView bankIconIv;
		TextView bankNameTv;
		TextView bankCardTv;
		TextView customerNameTv;
		TextView placeTv;
	}
	

}
