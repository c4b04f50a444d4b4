/*
 * Sends the account, asset and funds requests of a screen and keeps their latest results for the
 * screen to read back through getters. Each send method builds a TreeMap of parameters, tags the
 * request and passes it to ConnectionUtil with this object as listener. onSuccess then routes the
 * response by that tag, stores or merges the result into a field and tells the ActivityListener
 * through onAPIDataSuccess or onAPIDataFailure. The three paged lists (assets, transaction
 * records, balance details) share currentPage and hasMore, which each paged send sets before the
 * reply arrives, so a reply is judged by the page of the most recent paged send.
 */
package com.valbevo.lemon.android.service;

import com.valbevo.lemon.android.listener.ActivityListener;
import com.valbevo.lemon.android.listener.ApiRequestListener;
import com.valbevo.lemon.android.mode.AccountWithdraw;
import com.valbevo.lemon.android.mode.Asset;
import com.valbevo.lemon.android.mode.BalanceDetail;
import com.valbevo.lemon.android.mode.BalanceDetailItem;
import com.valbevo.lemon.android.mode.BalanceList;
import com.valbevo.lemon.android.mode.Member;
import com.valbevo.lemon.android.mode.Order;
import com.valbevo.lemon.android.mode.PurchasedAssetDetail;
import com.valbevo.lemon.android.mode.TranscationDetailItem;
import com.valbevo.lemon.android.utils.MemoryCache;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.utils.net.ConnectionUtil;
import com.valbevo.lemon.android.webservices.AccountWithdrawRequest;
import com.valbevo.lemon.android.webservices.AccountWithdrawResponse;
import com.valbevo.lemon.android.webservices.ApiRequest;
import com.valbevo.lemon.android.webservices.ApiResponse;
import com.valbevo.lemon.android.webservices.BalanceDetailItemRequest;
import com.valbevo.lemon.android.webservices.BalanceDetailItemResponse;
import com.valbevo.lemon.android.webservices.BalanceDetailRequest;
import com.valbevo.lemon.android.webservices.BalanceDetailResponse;
import com.valbevo.lemon.android.webservices.ModifyPhoneConfirmRequest;
import com.valbevo.lemon.android.webservices.ModifyPhoneConfirmResponse;
import com.valbevo.lemon.android.webservices.ModifyPhoneRequest;
import com.valbevo.lemon.android.webservices.ModifyPhoneResponse;
import com.valbevo.lemon.android.webservices.MyAssetsRequest;
import com.valbevo.lemon.android.webservices.MyAssetsResponse;
import com.valbevo.lemon.android.webservices.PurchasedAssetDetailRequest;
import com.valbevo.lemon.android.webservices.PurchasedAssetDetailResponse;
import com.valbevo.lemon.android.webservices.TranscationDetailRequest;
import com.valbevo.lemon.android.webservices.TranscationDetailResponse;
import com.valbevo.lemon.android.webservices.TranscationRecordRequest;
import com.valbevo.lemon.android.webservices.TranscationRecordResponse;
import com.valbevo.lemon.android.webservices.UserInfoResponse;
import com.valbevo.lemon.android.webservices.WithdrawStateRequest;
import com.valbevo.lemon.android.webservices.WithdrawStateResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

public class AssetsCtr implements ApiRequestListener {

	/**
	 * Tags travel with each request and come back on the callback, where onSuccess compares them
	 * to pick a branch; the two asset tags are the serviceTag values that sendPostMyAssets replies
	 * are matched against.
	 */
	public static final String kMyDueAssetsRequestTag = "kMyDueAssetsRequestTag";
	public static final String kMyInVoteAssetsRequestTag = "kMyInVoteAssetsRequestTag";
	public static final String kTranscationRecordRequestTag = "kTranscationRecordRequestTag";
	public static final String kPersonInfoRequestTag = "kPersonInfoRequestTag";
	public static final String kModifyPhoneConfirmRequestTag = "kModifyPhoneConfirmRequestTag";
	public static final String kModifyPhoneRequestTag = "kModifyPhoneRequestTag";
	public static final String kPurchasedAssetDetailRequestTag = "kPurchasedAssetDetailRequestTag";
	public static final String kTranscationDetailRequestTag = "kTranscationDetailRequestTag";
	public static final String kBalanceDetailRequestTag = "kBalanceDetailRequestTag";
	public static final String kBalanceDetailItemRequestTag = "kBalanceDetailItemRequestTag";
	public static final String kAccountWithdrawRequestTag = "kAccountWithdrawRequestTag";
	public static final String kWithdrawStateRequestTag = "kWithdrawStateRequestTag";

	/**
	 * Page of the last paged request sent; onSuccess reads it to choose between replacing and
	 * appending a list, so it is set before requestUrl is called.
	 */
	private int currentPage = 1;
	/**
	 * Whether the last paged reply was full (20 items or more), telling the screen another page
	 * may exist; left unchanged when page 1 comes back empty.
	 */
	private boolean hasMore = true;

	/**
	 * Each field below holds the latest result of its request and stays null until a matching
	 * reply arrives; the getters return the stored object itself.
	 */
	private List<Asset> assets;
	private PurchasedAssetDetail purchasedAssetDetail;
	private Map<String, List<Order>> transcationRecords;
	private Member member;
	private String confirm;
	private String modifyResult;
	private TranscationDetailItem transcationDetailItem;
	private BalanceList balanceDetails;
	private BalanceDetailItem balanceDetailItem;
	private AccountWithdraw accountWithdraw;

	/**
	 * Gets one notice per reply, success or failure, tagged with the request's tag.
	 */
	private ActivityListener ctxListener;

	public AssetsCtr(ActivityListener ctxListener) {
		super();
		this.ctxListener = ctxListener;
	}
	
	public boolean isHasMore() {
		return hasMore;
	}
	
	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * 我的资产
	 * @param page    页
	 * @param pageSize  每页条数
	 * @param type
	 * @param serviceTag
	 */
	public void sendPostMyAssets(int page, int pageSize, int type,
			String serviceTag) {

		MyAssetsRequest myAssetsRequest = new MyAssetsRequest();

		Member member = MemoryCache.getInstance().getCurrentMember();
		Map<String, Object> param = new TreeMap<String, Object>();
		// With no logged-in member the request still goes out, with customerId 0.
		param.put("customerId", member == null ? 0 : member.getCustomer_id());
		param.put("page", page);
		param.put("pageSize", pageSize);
		param.put("type", type);

		// serviceTag should be one of the two asset tags; with any other tag onSuccess stores
		// nothing and only reports success.
		myAssetsRequest.setRequestTag(serviceTag);
		// Set before sending so the reply is treated as this page.
		currentPage = page;

		ConnectionUtil.getInstance().requestUrl(myAssetsRequest, this, param);
	}

	public List<Asset> getAssets() {
		return assets;
	}
	/**
	 *  保利详情
	 * @param orderid
	 */
	public void sendPostPurchasedAssetDetail(String orderid) {
		PurchasedAssetDetailRequest request = new PurchasedAssetDetailRequest();
		request.setRequestTag(kPurchasedAssetDetailRequestTag);
		Map<String, Object> param = new TreeMap<String, Object>();
		param.put("orderId", orderid);
		ConnectionUtil.getInstance().requestUrl(request, this, param);
	}
	
	public PurchasedAssetDetail getPurchasedAssetDetail() {
		return purchasedAssetDetail;
	}
	
	public void sendPostTranscationRecord(int page,int pageSize) {
		
		// Paged like sendPostMyAssets but always under kTranscationRecordRequestTag; the pageSize
		// sent does not change the 20-item fullness check in onSuccess.
		TranscationRecordRequest recordRequest = new TranscationRecordRequest();
		
		Member member = MemoryCache.getInstance().getCurrentMember();
		Map<String, Object> param = new TreeMap<String, Object>();
		param.put("customerId", member == null ? 0 : member.getCustomer_id());
		param.put("page", page);
		param.put("pageSize", pageSize);
		
		recordRequest.setRequestTag(kTranscationRecordRequestTag);
		currentPage = page;
		
		ConnectionUtil.getInstance().requestUrl(recordRequest, this, param);
		
	}
	
	public Map<String, List<Order>> getTranscationRecords() {
		return transcationRecords;
	}
	
	public Member getMember() {
		return member;
	}
	
	public void sendPostModifyPhoneConfirm(String idcard, String pwd) {
		// Sends the ID card number and password; the reply's string result is kept for
		// getConfirmResult.
		ModifyPhoneConfirmRequest request = new ModifyPhoneConfirmRequest();
		Member member = MemoryCache.getInstance().getCurrentMember();
		Map<String, Object> param = new TreeMap<String, Object>();
		param.put("customerId", member == null ? 0 : member.getCustomer_id());
		param.put("password", pwd);
		param.put("idCardNum", idcard);
		
		request.setRequestTag(kModifyPhoneConfirmRequestTag);
		ConnectionUtil.getInstance().requestUrl(request, this, param);
		
	}
	
	public String getConfirmResult() {
		return confirm;
	}
	
	public void sendPostModifyPhone(String newMobile, String verifyCode) {
		// Sends the new mobile number with its verify code; the reply's string result is kept for
		// getModifyResult.
		ModifyPhoneRequest request = new ModifyPhoneRequest();
		Member member = MemoryCache.getInstance().getCurrentMember();
		Map<String, Object> param = new TreeMap<String, Object>();
		param.put("customerId", member == null ? 0 : member.getCustomer_id());
		param.put("newMobile", newMobile);
		param.put("verifyCode", verifyCode);
		
		request.setRequestTag(kModifyPhoneRequestTag);
		ConnectionUtil.getInstance().requestUrl(request, this, param);
		
	}
	public String getModifyResult() {
		return modifyResult;
	}
	
	public void sendPostTranscationDetail(long id) {
		// Looks up one transaction by its action id; no customerId is sent.
		TranscationDetailRequest request = new TranscationDetailRequest();
		request.setRequestTag(kTranscationDetailRequestTag);
		Map<String, Object> param = new TreeMap<String, Object>();
		param.put("actionId", id);
		
		ConnectionUtil.getInstance().requestUrl(request, this, param);
	}

    public TranscationDetailItem getTranscationDetailItem() {
        return transcationDetailItem;
    }
	
	/**
	 * 资金明细
	 * @param page
	 * @param pageSize
	 * @param type
	 */
	public void sendPostBalanceDetail(int page,int pageSize,String type) {
		// The tag here is fixed, so every balance reply goes to the balance branch; type is sent
		// as a string.
		BalanceDetailRequest request = new BalanceDetailRequest();
		request.setRequestTag(kBalanceDetailRequestTag);
		Map<String, Object> param = new TreeMap<String, Object>();
		Member member = MemoryCache.getInstance().getCurrentMember();
		param.put("customerId", member == null ? 0: member.getCustomer_id());
		param.put("page", page);
		param.put("pageSize", pageSize);
		param.put("type", type);
		currentPage = page;
		ConnectionUtil.getInstance().requestUrl(request, this, param);
	}
	
	public BalanceList getBalanceDetails() {
		return balanceDetails;
	}
	
	/**
	 * 资金明细详情
	 * @param id
	 */
	public void sendPostBalanceDetailItem(int id) {
		// Fetches one balance entry by id; the reply overwrites balanceDetailItem, null included.
		BalanceDetailItemRequest request = new BalanceDetailItemRequest();
		request.setRequestTag(kBalanceDetailItemRequestTag);
		Map<String, Object> param = new TreeMap<String, Object>();
		Member member = MemoryCache.getInstance().getCurrentMember();
		param.put("customerId", member == null ? 0 : member.getCustomer_id());
		param.put("id", id);
		ConnectionUtil.getInstance().requestUrl(request, this, param);
	}

	public BalanceDetailItem getBalanceDetailItem() {
		return balanceDetailItem;
	}
	
	
	/**
	 * 账户提现
	 * @param bankCardNum  银行卡号
	 * @param money  提现金额
	 * @param tradePassword  交易密码
	 */
	public void sendPostAccountWithdraw(String bankCardNum,String money,String tradePassword) {
		// money is sent as the caller's string without parsing; a reply with a null result is
		// reported as a failure in onSuccess.
		AccountWithdrawRequest request = new AccountWithdrawRequest();
		request.setRequestTag(kAccountWithdrawRequestTag);
		Map<String, Object> param = new TreeMap<String, Object>();
		Member member = MemoryCache.getInstance().getCurrentMember();
		param.put("customerId", member == null ? 0: member.getCustomer_id());
		param.put("bankCardNum", bankCardNum);
		param.put("money", money);
		param.put("tradePassword", tradePassword);
		ConnectionUtil.getInstance().requestUrl(request, this, param);
	}
	
	/**
	 * 请求的资产提现状态
	 */
	public void sendWithdrawStateRequest(int withdrawId) {
		// customerId here comes from getCurrentMemeberId rather than from the member lookup the
		// other send methods use.
		WithdrawStateRequest request = new WithdrawStateRequest();
		Map<String, Object> param = new TreeMap<String, Object>();
		param.put("customerId", MemoryCache.getInstance().getCurrentMemeberId());
		param.put("withdrawId", withdrawId);
		request.setRequestTag(kWithdrawStateRequestTag);
		ConnectionUtil.getInstance().requestUrl(request, this, param);
	}
	
	/**
	 * Holds whichever of the withdraw reply or the withdraw-state reply arrived last, since both
	 * write this field.
	 */
	public AccountWithdraw getAccountWithdraw() {
		return accountWithdraw;
	}
	
	@Override
	public void onSuccess(ApiResponse result, ApiRequest request, String content) {

		// A result of an unexpected type falls through to the success notice without storing
		// anything.
		if (StringUtils.isEqual(request.getRequestTag(), kMyDueAssetsRequestTag) || StringUtils.isEqual(request.getRequestTag(), kMyInVoteAssetsRequestTag)) {
			if (result instanceof MyAssetsResponse) {
				MyAssetsResponse rsp = (MyAssetsResponse) result;
				List<Asset> array = rsp.getResult();

				// An empty first page is stored as is (null or empty) and reported at once,
				// leaving hasMore as it was.
				if (currentPage == 1 && (array == null || array.size() == 0)) {
					this.assets = array;
					ctxListener.onAPIDataSuccess(request.getRequestTag());
					return;
				}
				// Fullness is judged against 20 whatever pageSize was sent: page 2 with 20 items
				// sets hasMore true, with 7 items false, and a null array false.
				int pageSize = 20;
				if (array == null || array != null && array.size() < pageSize) {
					hasMore = false;
				} else {
					hasMore = true;
				}
				// Page 1 replaces the list; later pages append only items not already contained by
				// equals, so a repeated page adds nothing.
				if (currentPage == 1) {
					this.assets = array;
				} else if (array != null) {
					for (Asset asset : array) {
						if (this.assets == null) {
							this.assets = new ArrayList<Asset>();
						}
						if (!this.assets.contains(asset)) {
							this.assets.add(asset);
						}
					}
				}
			}
		} else if (StringUtils.isEqual(request.getRequestTag(), kPurchasedAssetDetailRequestTag)) {
			if (result instanceof PurchasedAssetDetailResponse) {
				PurchasedAssetDetailResponse rsp = (PurchasedAssetDetailResponse) result;
				// Single-object replies like this one simply overwrite their field, null included,
				// and then report success.
				purchasedAssetDetail = rsp.getResult();
			}
		} else if (StringUtils.isEqual(request.getRequestTag(), kTranscationRecordRequestTag)) {
			if(result instanceof TranscationRecordResponse) {
				TranscationRecordResponse rsp = (TranscationRecordResponse) result;
				Map<String, List<Order>> records = rsp.getResult();
				
				// An empty first page is stored as is and reported at once, leaving hasMore
				// unchanged.
				if (currentPage == 1 && (records == null || records.size() == 0)) {
					this.transcationRecords = records;
					ctxListener.onAPIDataSuccess(request.getRequestTag());
					return;
				}
				
				// a full page holds 20 orders across all date groups
				if (records == null) {
					hasMore = false;
				} else {
					// Counts orders across every group: groups of 12 and 8 give 20 and hasMore
					// true, 12 and 7 give 19 and false; a null group counts as 0.
					int count = 0;
					Iterator<Entry<String, List<Order>>> iterator = records.entrySet().iterator();
					Entry<String, List<Order>> item;
					List<Order> orders;
					while (iterator.hasNext()) {
						item = iterator.next();
						orders = item.getValue();
						count = count + (orders == null ? 0 : orders.size());
					}
					hasMore = count >= 20;
				}
				
				// Page 1 replaces the map; later pages merge group by group into the stored map.
				if (currentPage == 1) {
					this.transcationRecords = records;
				} else if (records != null) {
					if (this.transcationRecords == null) {
						this.transcationRecords = new HashMap<String, List<Order>>();
	                }
					Set<String> setsRecords = this.transcationRecords.keySet();
					Set<String> setsTmp = records.keySet();
					Iterator<String> iterator = setsTmp.iterator();
					while (iterator.hasNext()) {
						String key = iterator.next();
						// A new key takes the reply's list object; an existing key gets only the
						// orders it lacks, appended to the stored list.
						if (!setsRecords.contains(key)) {
							this.transcationRecords.put(key,records.get(key));
						} else {
							List<Order> orders = records.get(key);
							Iterator<Order> iterator2 = orders.iterator();
							while (iterator2.hasNext()) {
								Order order = iterator2.next();
								if (!this.transcationRecords.get(key).contains(order)) {
									this.transcationRecords.get(key).add(order);
									}
							}
						}
					}
				}
			}
		} else if (StringUtils.isEqual(request.getRequestTag(), kPersonInfoRequestTag)) {
			if(result instanceof UserInfoResponse){
				UserInfoResponse rsp = (UserInfoResponse) result;
				member = rsp.getResult();
			}
		} else if (StringUtils.isEqual(request.getRequestTag(), kModifyPhoneConfirmRequestTag)) {
			if(result instanceof ModifyPhoneConfirmResponse) {
				ModifyPhoneConfirmResponse rsp = (ModifyPhoneConfirmResponse) result;
				confirm = rsp.getResult();
			}
		} else if (StringUtils.isEqual(request.getRequestTag(), kModifyPhoneRequestTag)) {
			if(result instanceof ModifyPhoneResponse) {
				ModifyPhoneResponse rsp = (ModifyPhoneResponse) result;
				modifyResult = rsp.getResult();
			}
		} else if (StringUtils.isEqual(request.getRequestTag(), kTranscationDetailRequestTag)) {
			if(result instanceof TranscationDetailResponse) {
				TranscationDetailResponse rsp = (TranscationDetailResponse) result;
				transcationDetailItem = rsp.getResult();
			}
		} else if (StringUtils.isEqual(request.getRequestTag(), kBalanceDetailRequestTag)) {
			if(result instanceof BalanceDetailResponse) {
				 
				BalanceDetailResponse rsp = (BalanceDetailResponse) result;
				BalanceList balanceList = rsp.getResult();
				
				// An empty first page, whether the BalanceList or its account_list is null or
				// empty, is stored and reported at once.
				if (currentPage == 1 && (balanceList == null || balanceList.getAccount_list() == null || balanceList.getAccount_list().size() == 0)) {
					this.balanceDetails = balanceList;
					ctxListener.onAPIDataSuccess(request.getRequestTag());
					return;
				}
				
				// hasMore is true only when account_list holds at least 20 entries.
				if (balanceList != null && balanceList.getAccount_list() != null && balanceList.getAccount_list().size() >= 20) {
					hasMore = true;
				} else {
					hasMore = false;
				}
				
				// Page 1 replaces the whole BalanceList; later pages append only account_list
				// entries, creating the BalanceList and its list on first use, and leave the
				// stored BalanceList's other fields as they were.
				if (currentPage == 1) {
					this.balanceDetails = balanceList;
				} else if (balanceList != null && balanceList.getAccount_list() != null) {
					List<BalanceDetail> details = balanceList.getAccount_list();

                    Iterator<BalanceDetail> iterator = details.iterator();
                    while (iterator.hasNext()) {
                        BalanceDetail detail = iterator.next();
                        if (this.balanceDetails == null) {
                            this.balanceDetails = new BalanceList();
                        }

                        if (this.balanceDetails.getAccount_list() == null) {
                            this.balanceDetails.setAccount_list(new ArrayList<BalanceDetail>());
                        }
                        if (!this.balanceDetails.getAccount_list().contains(detail)) {
                            this.balanceDetails.getAccount_list().add(detail);
                        }
                    }
				}
			}
		} else if (StringUtils.isEqual(request.getRequestTag(), kBalanceDetailItemRequestTag)) {
			if(result instanceof BalanceDetailItemResponse) {
				BalanceDetailItemResponse rsp = (BalanceDetailItemResponse) result;
				balanceDetailItem = rsp.getResult();
			}
		} else if (StringUtils.isEqual(request.getRequestTag(), kAccountWithdrawRequestTag)) {
			if(result instanceof AccountWithdrawResponse) {
				AccountWithdrawResponse rsp = (AccountWithdrawResponse) result;
				accountWithdraw = rsp.getResult();
				// A reply without a result is reported as a failure with a retry message, and the
				// success notice below is skipped.
				if(accountWithdraw == null){
					ctxListener.onAPIDataFailure(result, "提现失败，请重试!",kAccountWithdrawRequestTag);
					return;
				}
			}
		} else if (StringUtils.isEqual(request.getRequestTag(), kWithdrawStateRequestTag)) {
			if(result instanceof WithdrawStateResponse) {
				WithdrawStateResponse rsp = (WithdrawStateResponse) result;
				// A missing state result fails with an empty message and keeps the previous
				// accountWithdraw.
				if(rsp.getResult() == null){
					ctxListener.onAPIDataFailure(result, "",kWithdrawStateRequestTag);
					return;
				}
				accountWithdraw = rsp.getResult();
			}
		}
		// Reached by every branch that did not return early, including unmatched tags and results
		// of an unexpected type.
		ctxListener.onAPIDataSuccess(request.getRequestTag());
	}

	@Override
	public void onFailure(ApiResponse result, ApiRequest request, String error) {
		// Failures are passed through unchanged; no stored field is touched.
		ctxListener.onAPIDataFailure(result, error, request.getRequestTag());
	}

}
