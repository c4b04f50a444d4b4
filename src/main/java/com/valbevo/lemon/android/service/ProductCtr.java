/*
 * Sends the product-related API calls (recommendations, paged product list, product detail, bank
 * card check, buy, payment apply and confirm, order state query, reservation and order close) and
 * receives every reply in onSuccess or onFailure. Each request carries a tag constant. onSuccess
 * branches on that tag and reads the typed response into a field: home, products, product, order
 * or bankCard. After storing the value it calls the activity listener with the same tag, and the
 * screen then reads the stored value through the getters. Paging state for the product list lives
 * in currentPage and hasMore: sendGetProductRequest sets the page, and onSuccess reads it back
 * when the reply arrives.
 */
package com.valbevo.lemon.android.service;

import com.valbevo.lemon.android.listener.ActivityListener;
import com.valbevo.lemon.android.listener.ApiRequestListener;
import com.valbevo.lemon.android.mode.BankCard;
import com.valbevo.lemon.android.mode.ConfirmPayment;
import com.valbevo.lemon.android.mode.HomeMode;
import com.valbevo.lemon.android.mode.Order;
import com.valbevo.lemon.android.mode.Product;
import com.valbevo.lemon.android.utils.MemoryCache;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.utils.net.ConnectionUtil;
import com.valbevo.lemon.android.webservices.ApiRequest;
import com.valbevo.lemon.android.webservices.ApiResponse;
import com.valbevo.lemon.android.webservices.ApplyBuyRequest;
import com.valbevo.lemon.android.webservices.ApplyBuyResponse;
import com.valbevo.lemon.android.webservices.ApplyPaymentRequest;
import com.valbevo.lemon.android.webservices.CheckBankCardRequest;
import com.valbevo.lemon.android.webservices.CheckBankCardResponse;
import com.valbevo.lemon.android.webservices.CloseOrderRequest;
import com.valbevo.lemon.android.webservices.ConfirmPaymentRequest;
import com.valbevo.lemon.android.webservices.ProductDetailRequest;
import com.valbevo.lemon.android.webservices.ProductDetailResponse;
import com.valbevo.lemon.android.webservices.ProductsRequest;
import com.valbevo.lemon.android.webservices.ProductsResponse;
import com.valbevo.lemon.android.webservices.QueryStateRequest;
import com.valbevo.lemon.android.webservices.QueryStateResponse;
import com.valbevo.lemon.android.webservices.RecommendProductRequest;
import com.valbevo.lemon.android.webservices.RecommendProductResponse;
import com.valbevo.lemon.android.webservices.ResevationRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ProductCtr implements ApiRequestListener {

	public static final String kProductRequestTag = "kProductRequestTag";
	public static final String kProductDetailRequestTag = "kProductDetailRequestTag";
	public static final String kApplyBuyRequestTag = "kApplyBuyRequestTag";
	public static final String kConfirmPaymentRequestTag = "kConfirmPaymentRequestTag";
	public static final String kQueryStateRequestTag = "kQueryStateRequestTag";
	public static final String kResevationRequestTag = "kResevationRequestTag";
	public static final String kCheckBankCardRequestTag = "kCheckBankCardRequestTag";
	public static final String kRecommendProductRequestTag = "kRecommendProductRequestTag";
	public static final String kCloseOrderRequestTag = "kCloseOrderRequestTag";
	public static final String kApplyPaymentRequestTag = "kApplyPaymentRequestTag";
	public static final String kFinanceAppProductShareRequestTag = "kFinanceAppProductShareRequestTag";

	private ActivityListener ctxListener;
	/**
	 * Set from the last product-list reply: true when that page held at least 20 items.
	 */
	private boolean hasMore = true;
	/**
	 * Page of the last product-list request. onSuccess reads this field, not anything in the
	 * reply, to choose between replacing and appending, so it has to match the request whose reply
	 * is arriving.
	 */
	private int currentPage = 1;

	private List<Product> products;
	private HomeMode home;
	private Order order;
	private Product product;
	private BankCard bankCard;
	private ConfirmPayment confirmPayment;

	/**
	 * Sends no parameters. The reply is stored in home.
	 */
	public void sendGetRecommendRequest() {
		RecommendProductRequest recommendProductRequest = new RecommendProductRequest();
		recommendProductRequest.setRequestTag(kRecommendProductRequestTag);
		ConnectionUtil.getInstance().requestUrl(recommendProductRequest, this, null, true);
	}

	/**
	 * currentPage is set before sending so that onSuccess can tell a first page from a later one.
	 * No page size is sent, but onSuccess treats 20 items as a full page. The last argument is
	 * true only for page 1.
	 */
	public void sendGetProductRequest(int page) {
		ProductsRequest productsRequest = new ProductsRequest();
		currentPage = page;
		TreeMap<String, Object> postParams = new TreeMap<String, Object>();
		postParams.put("page", page);
		productsRequest.setRequestTag(kProductRequestTag);
		ConnectionUtil.getInstance().requestUrl(productsRequest, this, postParams, page == 1 ? true : false);
	}

	public void sendGetProductDetailRequest(int id) {
		ProductDetailRequest productDetailRequest = new ProductDetailRequest();
		TreeMap<String, Object> postParams = new TreeMap<String, Object>();
		postParams.put("id", id);
		productDetailRequest.setRequestTag(kProductDetailRequestTag);
		ConnectionUtil.getInstance().requestUrl(productDetailRequest, this, postParams, true);
	}

	public void sendCheckBankCardRequest(String bankCardNum) {
		CheckBankCardRequest checkBankCardRequest = new CheckBankCardRequest();
		TreeMap<String, Object> postParams = new TreeMap<String, Object>();
		// customerId comes from MemoryCache's current member, as it does in the buy, payment and
		// query calls.
		postParams.put("customerId", MemoryCache.getInstance().getCurrentMemeberId());
		postParams.put("bankCardNum", bankCardNum);
		checkBankCardRequest.setRequestTag(kCheckBankCardRequestTag);
		ConnectionUtil.getInstance().requestUrl(checkBankCardRequest, this, postParams);
	}

	/**
	 * A couponId of -1 means no coupon, so the key is left out. The amount is passed on as the
	 * caller's string, and source is always 2.
	 */
	public void sendApplyBuyRequest(int productId, String dealMoney, int couponId) {
		ApplyBuyRequest applyBuyRequest = new ApplyBuyRequest();
		TreeMap<String, Object> postParams = new TreeMap<String, Object>();
		postParams.put("customerId", MemoryCache.getInstance().getCurrentMemeberId());
		postParams.put("productId", productId);
		if (couponId != -1) {
			postParams.put("couponId", couponId);
		}
		postParams.put("amount", dealMoney);
		postParams.put("source", 2);
		applyBuyRequest.setRequestTag(kApplyBuyRequestTag);
		ConnectionUtil.getInstance().requestUrl(applyBuyRequest, this, postParams);
	}

	public void sendApplyPaymentRequest(String orderSn, String bankCardNum) {
		ApplyPaymentRequest applyPaymentRequest = new ApplyPaymentRequest();
		TreeMap<String, Object> postParams = new TreeMap<String, Object>();
		postParams.put("customerId", MemoryCache.getInstance().getCurrentMemeberId());
		postParams.put("orderSn", orderSn);
		postParams.put("bankCardNum", bankCardNum);
		applyPaymentRequest.setRequestTag(kApplyPaymentRequestTag);
		ConnectionUtil.getInstance().requestUrl(applyPaymentRequest, this, postParams);
	}

	public void sendConfirmPaymentRequest(String orderSn, String bankCardNum, int payId, String tradePassword, String code) {
		ConfirmPaymentRequest confirmPaymentRequest = new ConfirmPaymentRequest();
		TreeMap<String, Object> postParams = new TreeMap<String, Object>();
		postParams.put("customerId", MemoryCache.getInstance().getCurrentMemeberId());
		postParams.put("orderSn", orderSn);
		// The backend expects 2 for client pay id 1, otherwise 1
		postParams.put("payId", payId == 1 ? 2 : 1);
		// Only payId 2 sends the trade password. Any other value, 1 or otherwise, sends the card
		// number and verify code instead. Example: payId 2 goes out as payId 1 with tradePassword.
		if (payId == 2)
			postParams.put("tradePassword", tradePassword);
		else {
			postParams.put("bankCardNum", bankCardNum);
			postParams.put("verifyCode", code);
		}
		confirmPaymentRequest.setRequestTag(kConfirmPaymentRequestTag);
		ConnectionUtil.getInstance().requestUrl(confirmPaymentRequest, this, postParams);
	}

	public void sendQueryStateRequest(String orderSn) {
		QueryStateRequest queryStateRequest = new QueryStateRequest();
		TreeMap<String, Object> postParams = new TreeMap<String, Object>();
		postParams.put("customerId", MemoryCache.getInstance().getCurrentMemeberId());
		postParams.put("orderSn", orderSn);
		queryStateRequest.setRequestTag(kQueryStateRequestTag);
		ConnectionUtil.getInstance().requestUrl(queryStateRequest, this, postParams);
	}

	public void sendReservationRequest(String productId) {
		ResevationRequest resevationRequest = new ResevationRequest();
		TreeMap<String, Object> postParams = new TreeMap<String, Object>();
		// This call uses snake_case keys, unlike the others. customer_id falls back to 0 when
		// MemoryCache says the user is not registered.
		postParams.put("product_id", productId);
		postParams.put("customer_id", MemoryCache.getInstance().isRegisterUser() ? MemoryCache.getInstance().getCurrentMemeberId() : 0);
		resevationRequest.setRequestTag(kResevationRequestTag);
		ConnectionUtil.getInstance().requestUrl(resevationRequest, this, postParams);
	}

	public void sendCloseOrderRequest(String orderSn) {
		CloseOrderRequest closeOrderRequest = new CloseOrderRequest();
		TreeMap<String, Object> postParams = new TreeMap<String, Object>();
		// Uses the same fallback to 0 for an unregistered user, here under the camelCase key.
		postParams.put("customerId", MemoryCache.getInstance().isRegisterUser() ? MemoryCache.getInstance().getCurrentMemeberId() : 0);
		postParams.put("orderSn", orderSn);
		closeOrderRequest.setRequestTag(kCloseOrderRequestTag);
		ConnectionUtil.getInstance().requestUrl(closeOrderRequest, this, postParams);
	}

	public ProductCtr(ActivityListener ctxListener) {
		this.ctxListener = ctxListener;
	}

	@Override
	public void onSuccess(ApiResponse result, ApiRequest request, String content) {
		// In each branch a null result is reported as failure with an empty error and returns
		// before the success call. This branch and the query-state and bank-card branches cast
		// without a type check, so they need a response of the matching class.
		if (StringUtils.isEqual(request.getRequestTag(), kRecommendProductRequestTag)) {
			RecommendProductResponse recommendProductResponse = (RecommendProductResponse) result;
			if (recommendProductResponse.getResult() == null) {
				ctxListener.onAPIDataFailure(result, "", request.getRequestTag());
				return;
			}

			// home is written only here, so getHome returns the last recommendation set received.
			home = recommendProductResponse.getResult();

		} else if (StringUtils.isEqual(request.getRequestTag(), kProductRequestTag)) {
			// A reply of another class skips all updates and still reaches the success call at the
			// end.
			if (result instanceof ProductsResponse) {
				ProductsResponse productsResponse = (ProductsResponse) result;
				List<Product> pageProducts = productsResponse.getResult();
				// An empty first page is reported as failure, not success, after the empty or null
				// list is stored. hasMore keeps its previous value.
				if (currentPage == 1 && (pageProducts == null || pageProducts.size() == 0)) {
					products = pageProducts;
					ctxListener.onAPIDataFailure(result, "", request.getRequestTag());
					return;
				}
				// Example: 20 items sets hasMore true, and 19 items sets it false.
				if (pageProducts != null && pageProducts.size() >= 20) {
					hasMore = true;
				} else {
					hasMore = false;
				}

				// Page 1 replaces the list. Later pages append only items not already present by
				// equals, creating the list on the first item if needed.
				if (currentPage == 1) {
					products = pageProducts;
				} else if (pageProducts != null) {
					for (Product pageProduct : pageProducts) {
						if (products == null)
							products = new ArrayList<Product>();
						if (!products.contains(pageProduct)) {
							products.add(pageProduct);
						}
					}
				}
			}
		} else if (StringUtils.isEqual(request.getRequestTag(), kProductDetailRequestTag)) {
			if (result instanceof ProductDetailResponse) {
				ProductDetailResponse productDetailResponse = (ProductDetailResponse) result;
				// product is overwritten before the null check, so a null reply also clears the
				// previously held detail.
				product = productDetailResponse.getResult();
				if (product == null) {
					ctxListener.onAPIDataFailure(result, "", request.getRequestTag());
					return;
				}
			}
		} else if (StringUtils.isEqual(request.getRequestTag(), kApplyBuyRequestTag)) {
			if (result instanceof ApplyBuyResponse) {
				ApplyBuyResponse applyBuyResponse = (ApplyBuyResponse) result;
				// Buy and query-state share the order field, so getOrder returns whichever of
				// those replies came last.
				order = applyBuyResponse.getResult();
				if (order == null) {
					ctxListener.onAPIDataFailure(result, "", request.getRequestTag());
					return;
				}
			}
		} else if (StringUtils.isEqual(request.getRequestTag(), kQueryStateRequestTag)) {
			QueryStateResponse queryStateResponse = (QueryStateResponse) result;
			order = queryStateResponse.getResult();
			if (order == null) {
				ctxListener.onAPIDataFailure(result, "", request.getRequestTag());
				return;
			}
		} else if (StringUtils.isEqual(request.getRequestTag(), kConfirmPaymentRequestTag)) {
			// Nothing is read from the confirmation; success is reported directly
		} else if (StringUtils.isEqual(request.getRequestTag(), kCheckBankCardRequestTag)) {
			CheckBankCardResponse checkBankCardResponse = (CheckBankCardResponse) result;
			bankCard = checkBankCardResponse.getResult();
			if (bankCard == null) {
				ctxListener.onAPIDataFailure(result, "", request.getRequestTag());
				return;
			}
		}
		// Every branch that did not return reaches this call. That includes tags with no branch
		// here, such as reservation, close order and apply payment, which store nothing.
		ctxListener.onAPIDataSuccess(request.getRequestTag());
	}

	@Override
	public void onFailure(ApiResponse result, ApiRequest request, String error) {
		// Failures pass through unchanged, along with the request tag.
		ctxListener.onAPIDataFailure(result, error, request.getRequestTag());
	}

	/**
	 * Returns the held list itself, so changes a caller makes to it carry into later page appends.
	 */
	public List<Product> getProducts() {
		return products;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public HomeMode getHome() {
		return home;
	}

	public Order getOrder() {
		return order;
	}

	public Product getProduct() {
		return product;
	}

	public BankCard getBankCard() {
		return bankCard;
	}

	/**
	 * Lets a caller replace the card held from the last bank card check.
	 */
	public void setBankCard(BankCard bankCard) {
		this.bankCard = bankCard;
	}

}
