/*
 * Keeps the signed-in member, the app configuration and a cache of other members for the whole
 * process through one lazily created instance. The current member and the config are read from
 * SharedPreferencesUtils on first need and written back there whenever they are set, so they
 * survive restarts. The member map and the temp object live only in memory. A member counts as
 * registered only when one is present and its customer id is non-zero.
 */
package com.valbevo.lemon.android.utils.cache;

import com.valbevo.lemon.android.mode.ConfigInfo;
import com.valbevo.lemon.android.mode.Member;
import com.valbevo.lemon.android.utils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.List;

public class MemoryCache {
    private static MemoryCache mCache = null;
	/**
	 * Keyed by the customer id as a decimal string, so id 42 is stored under "42". The map is
	 * static, so the single instance shares it.
	 */
	private static HashMap<String, Member> mMemberMap;
	private ConfigInfo configInfo;
	private Member mCurrentMember;
	private Object mTempData;//临时存储的对象
	
	private MemoryCache() {

		if (mMemberMap == null) {
			mMemberMap = new HashMap<String, Member>();
		}

        //获取上次注册用户信息
        if(mCurrentMember == null) {
            mCurrentMember = SharedPreferencesUtils.getRegisterMember();
        }
	}

	public static synchronized MemoryCache getInstance() {
		if (mCache == null) {
			mCache = new MemoryCache();
		}
		return mCache;
	}


	public synchronized void addMemberList(List<Member> mList) {
		for (Member mem : mList) {
			String mId =Integer.toString( mem.getCustomer_id());
			mMemberMap.put(mId, mem);
		}
	}

	public synchronized void replaceMember(Member mMember) {
		if (mMember != null) {
            String mId =Integer.toString( mMember.getCustomer_id());
            mMemberMap.put(mId, mMember);
		}
	}

    /**
     * When the ids match, the current registered member is returned ahead of the map. Otherwise
     * the map is searched, and an unknown id gives null.
     */
    public Member getMemberById(int memId) {

        Member mem;
        if (isRegisterUser() && memId == mCurrentMember.getCustomer_id()) {
            mem = mCurrentMember;
        } else {
            String mId =Integer.toString( memId);
            mem = mMemberMap.get(mId);
        }
        return mem;
    }

    public Member getCurrentMember() {
    	if(mCurrentMember == null) {
            mCurrentMember = SharedPreferencesUtils.getRegisterMember();
    	}
        return mCurrentMember;
    }
    public void setCurrentMember(Member mem) {
        if (mem != null) {
        	//保存上次注册用户信息
            SharedPreferencesUtils.setRegisterMember(mem);
            mCurrentMember = mem;
        }

    }

    public void resetCurrentMember() {
        //删除用户注册信息
        SharedPreferencesUtils.resetRegisterMember();
        mCurrentMember = null;
    }

    public boolean isRegisterUser() {
        // This calls getCurrentMember, so it also loads the saved member from preferences if none
        // is held yet.
        return (getCurrentMember() == null || getCurrentMember().getCustomer_id() == 0) ? false : true;

    }


    public void setConfigInfo(ConfigInfo configInfo) {
        if (configInfo != null) {
            SharedPreferencesUtils.setConfigInfo(configInfo);
            this.configInfo = configInfo;
        }
    }

	public ConfigInfo getConfigInfo() {
		if (this.configInfo == null)
			this.configInfo = SharedPreferencesUtils.getConfigInfo();
		return this.configInfo;
	}
    public int getCurrentMemberId(){
        if(isRegisterUser()) {
            return mCurrentMember.getCustomer_id();
        }else{
            return 0;
        }
    }

	public Object getmTempData() {
		return mTempData;
	}

	public void setmTempData(Object mTempData) {
		this.mTempData = mTempData;
	}

}
