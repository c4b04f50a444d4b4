/*
 * Wraps one SharedPreferences file, named by PREFS_NAME and opened from the application context,
 * for the whole app. Two string methods and two int methods do all the reading and writing. Every
 * other method builds a key and calls them, storing doubles as decimal strings and objects such as
 * Member, ConfigInfo and FinanceAppRegion as Gson JSON. Absent keys read as an empty string or 0,
 * and a write is skipped when the stored value already matches. MemoryCache uses the member and
 * config pairs as its backing store.
 */
package com.valbevo.lemon.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.valbevo.lemon.android.mode.ConfigInfo;
import com.valbevo.lemon.android.mode.FinanceAppRegion;
import com.valbevo.lemon.android.mode.Member;

import java.util.UUID;

public class SharedPreferencesUtils {
    public static final String PREFS_NAME = "cn.ydf.android";

    private static final String kLoginMobileString = "kLoginMobileString";
    private static final String kDeviceIdString = "kDeviceIdString";
    private static final String kRefreshToken = "kRefreshToken";
    private static final String kCurrentTimeString = "kCurrentTimeString";
    private static final String kLastRequestLatitude = "kLastRequestLatitude";
    private static final String kLastRequestLongitude = "kLastRequestLongitude";
    private static final String kSuggestedRegionInfoString = "kSuggestedRegionInfoString";
    private static final String kSuggestedLocationRegionInfoString = "kSuggestedLocationRegionInfoString";
    private static final String kRegistrationID = "kRegistrationID";
    private static final String kRegisterMemberJson = "kRegisterMemberJson";
    private static final String kFirstEntryString = "kFirstEntryString";
    private static final String kNoticeId = "kNoticeId";//系统通知
    private static final String kMmdAppConfigInfoJson = "kMmdAppConfigInfoJson";
    private static final String kFristVersion = "kFristVersion";

    /**
     * 清除指定key的值
     */
    private static void resetValueByKey(String key) {
        Context ctx = GlobalUtils.getApplicationContext();

        if (!StringUtils.isEmptyString(key) && null != ctx) {
            SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // commit writes before returning, so a read made right after sees the key as absent.
            editor.remove(key).commit();
        }

    }

    /**
     * 获取string类型的值
     */
    public static String getStringValueByKey(String key) {
        // Returns null only when the key is empty or no context is available; an absent key gives
        // an empty string.
        String strValue = null;
        Context ctx = GlobalUtils.getApplicationContext();

        if (!StringUtils.isEmptyString(key) && null != ctx) {
            SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            strValue = settings.getString(key, "");
        }

        return strValue;
    }

    /**
     * 设置string类型的值
     */
    public static void setStringValueForKey(String key, String value) {

        Context ctx = GlobalUtils.getApplicationContext();

        if (!StringUtils.isEmptyString(key) && null != ctx) {
            String oldValue = getStringValueByKey(key);
            // Writes only when the stored string differs, so saving the same value twice costs one
            // read and no write. The value must be non-null at this point because compareTo is
            // called with it.
            if (null == oldValue || (oldValue.compareTo(value) != 0)) {

                SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(key, value);
                editor.commit();
            }
        }
    }

    /**
     * 获取int类型的值
     */
    public static int getIntegerValueByKey(String key) {
        int value = 0;
        Context ctx = GlobalUtils.getApplicationContext();

        if (!StringUtils.isEmptyString(key) && null != ctx) {
            SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // An absent key reads as 0, so callers cannot tell a stored 0 from a missing entry.
            value = settings.getInt(key, 0);
        }

        return value;
    }

    /**
     * 设置int类型的值
     */
    public static void setIntegerValueForKey(String key, int value) {
        Context ctx = GlobalUtils.getApplicationContext();

        // There is no key check here, but an empty key reads as 0, so only a non-zero value for it
        // reaches the editor.
        if (null != ctx) {
            int oldValue = getIntegerValueByKey(key);
            if (oldValue != value) {
                SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt(key, value);
                editor.commit();
            }
        }
    }

    public static void setPwdString(String pwd) {
        // The key is the current member's mobile number. With nobody signed in that is an empty
        // string, so this setter does nothing and getPwdString returns null.
        setStringValueForKey(MemoryCache.getInstance().getMobile(), pwd);
    }

    public static String getPwdString() {
        return getStringValueByKey(MemoryCache.getInstance().getMobile());
    }

    /**
     * 保存登录手机号
     */
    public static void setLoginMobileString(String loginMobileString) {
        setStringValueForKey(kLoginMobileString, loginMobileString);
    }

    /**
     * 获取登录手机号
     */
    public static String getLoginMobileString() {
        return getStringValueByKey(kLoginMobileString);
    }

    /**
     * 保存设备ID
     */
    public static void setDeviceId(String did) {
        setStringValueForKey(kDeviceIdString, did);
    }

    /**
     * 获取设备ID
     */
    public static String getDeviceId() {
        String did = getStringValueByKey(kDeviceIdString);
        // Falls back first to GlobalUtils.getMd5MacAddress and then to a random UUID, and saves
        // the result so later calls return the same id.
        if (StringUtils.isEmptyString(did)) {

            did = GlobalUtils.getMd5MacAddress();
            if (StringUtils.isEmptyString(did))
                did = UUID.randomUUID().toString();

            SharedPreferencesUtils.setDeviceId(did);
        }
        return did;
    }


    //保存refresToken
    public static void setRefreshToken(String refreshToken) {
        setStringValueForKey(kRefreshToken, refreshToken);
    }

    //获取refresh_token
    public static String getRefreshToken() {
        return getStringValueByKey(kRefreshToken);
    }

    //清空refresh_token
    public static void resetRefreshToken() {
        // Removing the key makes later reads return an empty string.
        resetValueByKey(kRefreshToken);
    }


    //记录服务器当前时间
    public static void setCurrentTime(String time) {
        // The server time is stored exactly as the caller's string, without parsing.
        setStringValueForKey(kCurrentTimeString, time);
    }

    //获取服务器当前时间
    public static String getCurrentTime() {
        return getStringValueByKey(kCurrentTimeString);
    }

    //清空服务器当前时间
    public static void resetCurrentTime() {
        resetValueByKey(kCurrentTimeString);
    }

    /**
     * 获得上次查看位置的纬度
     */
    public static double getLastRequestLatitude() {

        String latString = getStringValueByKey(kLastRequestLatitude);
        // An empty value means never saved and reads as 0; a stored value must be a number, as
        // written by setLastRequestLatitude, or parseDouble throws.
        if (StringUtils.isEmptyString(latString)) {
            return 0;
        } else {
            return Double.parseDouble(latString);
        }
    }

    /**
     * 保存上次查看位置的纬度
     */
    public static void setLastRequestLatitude(double latitude) {

        // String.valueOf keeps the full double, so a round trip through getLastRequestLatitude
        // returns the same value.
        String latString = String.valueOf(latitude);

        setStringValueForKey(kLastRequestLatitude, latString);
    }

    /**
     * 获得上次查看位置的经度
     */
    public static double getLastRequestLongitude() {
        String longString = getStringValueByKey(kLastRequestLongitude);
        if (StringUtils.isEmptyString(longString)) {
            return 0;
        } else {
            return Double.parseDouble(longString);
        }
    }

    /**
     * Process-only copy of the last located city id; it is not persisted and is 0 again after a
     * restart.
     */
    private static int locationCityId = 0;

    /**
     * 保存推荐的城市  -  定位
     */
    public static void setLastRequestCity(FinanceAppRegion mmdAppRegion) {
        if (null != mmdAppRegion) {
            locationCityId = mmdAppRegion.getLocationCityId();
            Gson gson = new Gson();
            String strJson = gson.toJson(mmdAppRegion);
            setStringValueForKey(kSuggestedLocationRegionInfoString, strJson);
        }

    }

    /**
     * 获取推荐的城市
     */
    public static FinanceAppRegion getLastRequestCity(int city) {
        FinanceAppRegion mmdAppRegion;

        // With city 0 and a remembered id, this returns a fresh region carrying only that id,
        // without reading prefs. Otherwise it parses the stored JSON, or returns an empty region
        // if none was saved. For example, getLastRequestCity(0) called after setLastRequestCity in
        // the same run skips Gson.
        if (city == 0 && locationCityId != 0) {
            mmdAppRegion = new FinanceAppRegion();
            mmdAppRegion.setLocationCityId(locationCityId);
        } else {
            String strJson = getStringValueByKey(kSuggestedLocationRegionInfoString);
            if (!StringUtils.isEmptyString(strJson)) {
                Gson gson = new Gson();
                mmdAppRegion = gson.fromJson(strJson, FinanceAppRegion.class);
            } else {
                mmdAppRegion = new FinanceAppRegion();
            }
        }
        return mmdAppRegion;
    }

    /**
     * 保存上次查看位置的经度
     */
    public static void setLastRequestLongitude(double longitude) {

        String longString = String.valueOf(longitude);

        setStringValueForKey(kLastRequestLongitude, longString);
    }

    /**
     * 设置注册id
     */
    public static void setRegistrationID(String registrationID) {
        setStringValueForKey(kRegistrationID, registrationID);
    }

    /**
     * 获得注册ID
     */
    public static String getRegistrationID() {
        return getStringValueByKey(kRegistrationID);
    }

    public static void resetRegisterMember() {
        resetValueByKey(kRegisterMemberJson);
    }

    public static void resetSuggestRegion() {
        resetValueByKey(kSuggestedRegionInfoString);
    }


    /**
     * 是否第一次进入应用
     */
    public static boolean isFristEntry() {
        // The key embeds the version name, so each new version reads 0 and counts as a first entry
        // again until setFristEntry stores 1.
        int isFirstEntry = SharedPreferencesUtils.getIntegerValueByKey(GlobalUtils.getVersionName() + "_frist");
        if (isFirstEntry == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 设置第一次进入应用
     */
    public static void setFristEntry() {
        SharedPreferencesUtils.setIntegerValueForKey(GlobalUtils.getVersionName() + "_frist", 1);
    }


    /**
     * 设置当前版本已进入过
     */
    public static void setFristVersionEntry() {
        // The separate _red suffix tracks this flag apart from the first-entry flag of the same
        // version.
        SharedPreferencesUtils.setIntegerValueForKey(GlobalUtils.getVersionName() + "_red", 1);
    }

    /**
     * 是否第一次进入当前版本
     */
    public static boolean isFristVersionEntry() {
        int isFirstEntry = SharedPreferencesUtils.getIntegerValueByKey(GlobalUtils.getVersionName() + "_red");
        if (isFirstEntry == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 记录系统通知id
     */
    public static void setNoticeId(int noticeId) {
        setIntegerValueForKey(kNoticeId, noticeId);
    }

    /**
     * 获取系统通知id
     */
    public static int getNoticeId() {
        return getIntegerValueByKey(kNoticeId);
    }


    public static Member getRegisterMember() {
        String memString = SharedPreferencesUtils.getStringValueByKey(kRegisterMemberJson);
        Member member = null;
        // No stored JSON means no signed-in member; otherwise Gson maps the saved fields back into
        // a Member.
        if (StringUtils.isEmptyString(memString)) {

            return member;
        } else {
            Gson gson = new Gson();
            member = gson.fromJson(memString, Member.class);

            return member;
        }
    }

    public static void setRegisterMember(Member member) {
        // A null member is ignored, so clearing the stored member needs resetRegisterMember.
        if (null != member) {
            Gson gson = new Gson();
            String memString = gson.toJson(member);
            setStringValueForKey(kRegisterMemberJson, memString);
        }
    }

    public static ConfigInfo getConfigInfo() {
        String configInfoJson = SharedPreferencesUtils.getStringValueByKey(kMmdAppConfigInfoJson);
        ConfigInfo configInfo = null;
        if (StringUtils.isEmptyString(configInfoJson)) {

            return configInfo;
        } else {
            Gson gson = new Gson();
            configInfo = gson.fromJson(configInfoJson, ConfigInfo.class);

            return configInfo;
        }
    }

    public static void setConfigInfo(ConfigInfo configInfo) {
        if (null != configInfo) {
            // Stored the same way as the member: one JSON string under its own key.
            setStringValueForKey(kMmdAppConfigInfoJson, new Gson().toJson(configInfo));
        }
    }

    /**
     * 记录当前版本的时间（秒）
     */
    public static void setVersionCurrentTime(String versionName) {
        // The key is the version name itself, kept in the same file as the other keys; the value
        // is whole seconds since the epoch, as an int.
        setIntegerValueForKey(versionName, (int) (System.currentTimeMillis() / 1000));
    }

    /**
     * 未记录过或距上次记录已满300天时返回true
     */
    public static boolean isUpdateVersion(String versionName) {
        int saveCurrentTime = getIntegerValueByKey(versionName);
        int currentTime = (int) (System.currentTimeMillis() / 1000);
        // The limit works out to 3600 * 24 * 30 * 10 = 25,920,000 seconds. For example, a saved
        // 1,000,000 with now at 26,920,000 gives exactly the limit and returns true, and a missing
        // entry reads as 0 and also returns true.
        if (saveCurrentTime == 0 || (currentTime - saveCurrentTime >= 3600 * 24 * 30 * 10)) {
            return true;
        }
        return false;
    }

}
