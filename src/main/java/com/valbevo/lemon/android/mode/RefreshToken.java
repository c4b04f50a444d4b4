/*
 * Bundles a pending API request with its listener, parameter map and cache flag into one object.
 * The constructor stores all four as given, and the setters let each be swapped later.
 */
package com.valbevo.lemon.android.mode;

import com.valbevo.lemon.android.listener.ApiRequestListener;
import com.valbevo.lemon.android.webservices.ApiRequest;

import java.util.TreeMap;

public class RefreshToken extends Bean {
	private ApiRequest apiRequest;
	private ApiRequestListener apiRequestListener;
	/**
	 * Raw TreeMap, so keys and values are untyped and iterate in the map's sorted key order.
	 */
	private TreeMap treeMap;
	private boolean cacheEnabled;
	
	public RefreshToken(ApiRequest apiRequest,ApiRequestListener apiRequestListener,TreeMap treeMap,boolean cacheEnabled){
		// Runs the Bean constructor, which sets classType to RefreshToken.
		super();
		this.apiRequest = apiRequest;
		this.apiRequestListener = apiRequestListener;
		this.treeMap = treeMap;
		this.cacheEnabled = cacheEnabled;
	}


	public ApiRequest getApiRequest() {
		return apiRequest;
	}

	public void setApiRequest(ApiRequest apiRequest) {
		this.apiRequest = apiRequest;
	}

	public ApiRequestListener getApiRequestListener() {
		return apiRequestListener;
	}

	public void setApiRequestListener(ApiRequestListener apiRequestListener) {
		this.apiRequestListener = apiRequestListener;
	}

	public TreeMap getTreeMap() {
		return treeMap;
	}

	public void setTreeMap(TreeMap treeMap) {
		this.treeMap = treeMap;
	}

	public boolean isCacheEnabled() {
		return cacheEnabled;
	}

	public void setCacheEnabled(boolean cacheEnabled) {
		this.cacheEnabled = cacheEnabled;
	}
}
