/*
 * Static helpers shared across the app. init stores the application context, picks a cache
 * directory on external storage or in the internal cache, and builds two image-loading option
 * sets; many later methods read that context or those fields, so init has to run first. Display
 * metrics, density and screen size are computed on first request and then kept in static fields
 * for the life of the process. Several methods fill request parameters from cached member,
 * location and device data, turn objects into maps by reflection, and join or concatenate map
 * values into strings. Others query package, task and network state, build colored spannable text,
 * format money amounts, and drive logout, restart and tab refresh through broadcasts.
 */
package com.valbevo.lemon.android.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.activity.BaseApplication;
import com.valbevo.lemon.android.activity.MainBrowserActivity;
import com.valbevo.lemon.android.listener.FinanceOnLocationFinished;
import com.valbevo.lemon.android.listener.MapKeyComparator;
import com.valbevo.lemon.android.mode.ConfigInfo;
import com.valbevo.lemon.android.mode.FinanceAppCategory;
import com.valbevo.lemon.android.mode.Version;
import com.valbevo.lemon.android.utils.SpannableStringUtils.SpanText;
import com.valbevo.lemon.android.utils.SpannableStringUtils.SpanText.TextClickListener;
import com.valbevo.lemon.android.webservices.ApiRequest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Some useful helper method to interact with the application context.
 */
public final class GlobalUtils {
    private static final String TAG = "GlobalUtils";
    private static String ROOT_DIRECTORY; // root directory for all kinds of cached data
    private static String EXTERNAL_STORAGE_DIRECTORY;
    private static String CACHE_DIRECTORY; // directory for cached data
    /**
     * Default image-loading options, built once in init; null until init has run.
     */
    private static DisplayImageOptions options;
    /**
     * Options for head images: same caching and bitmap config as options, but every placeholder is
     * the same drawable.
     */
    private static DisplayImageOptions headOptions;
    /**
     * Zero means not computed yet; getDensity fills it from the cached metrics on first use.
     */
    private static float density;
    /**
     * Read by refreshTab to send its broadcast, so it must be assigned before that method is
     * called.
     */
    public static Activity activity;
    private static DisplayMetrics metrics;
    /**
     * Zero means not read yet; after the first nonzero value the cached width is returned even if
     * the display later changes.
     */
    private static int widthPixels;
    private static int heightPixels;

    // a private constructor to make clear this class cannot be instantiated
    private GlobalUtils() {
        throw new UnsupportedOperationException("Sorry, you cannot instantiate an utility class!");
    }
    private static Context applicationContext = null;
    private static boolean isAppActivity = false;
    /**
     * Must run before the getters that read applicationContext, the directories or the image
     * options. With media mounted the root is "<external storage>/Android/data/<package>/";
     * otherwise it is "<internal cache dir>/<package>/". The cache directory is the same path, and
     * it is created with mkdirs if it does not exist yet.
     */
    public static void init(Context appContext) {
        // Keeps the application context rather than the passed one, so a short-lived Activity
        // passed here is not held in the static field.
        applicationContext = appContext.getApplicationContext();
        EXTERNAL_STORAGE_DIRECTORY = Environment.getExternalStorageDirectory().toString();
        ROOT_DIRECTORY = EXTERNAL_STORAGE_DIRECTORY + "/Android/data/" + appContext.getPackageName() + "/";
        // The external path is set first and replaced only when the storage state is not
        // MEDIA_MOUNTED, which also covers read-only or removed media.
        if (!isSDCardExists()) {
            // when SD card doesn't exist
            EXTERNAL_STORAGE_DIRECTORY = appContext.getCacheDir().toString();
            ROOT_DIRECTORY = EXTERNAL_STORAGE_DIRECTORY + "/" + appContext.getPackageName() + "/";
        }
        CACHE_DIRECTORY = ROOT_DIRECTORY;
        if (!new File(CACHE_DIRECTORY).exists()) {
            new File(CACHE_DIRECTORY).mkdirs();
        }

        options = new DisplayImageOptions.Builder()
                                         .showImageOnLoading(R.drawable.loading_img)
                                         .showImageForEmptyUri(R.drawable.loading_img)
                                         .showImageOnFail(R.drawable.fail_img)
                                         .cacheInMemory(true)
                                         .cacheOnDisc(true)
                                         .bitmapConfig(android.graphics.Bitmap.Config.RGB_565)
                                         .build();
        headOptions = new DisplayImageOptions.Builder()
                                             .showImageOnLoading(R.drawable.comm_head_bg)
                                             .showImageForEmptyUri(R.drawable.comm_head_bg)
                                             .showImageOnFail(R.drawable.comm_head_bg)
                                             .cacheInMemory(true)
                                             .cacheOnDisc(true)
                                             .bitmapConfig(android.graphics.Bitmap.Config.RGB_565)
                                             .build();

    }
    /**
    *
    * @Method: isSDCardExists
    * @Description: check if SD card exists
    * @return true if exists, false otherwise
    */
    public static boolean isSDCardExists() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Get the global application context
     *
     * @return the global application context
     */
    public static Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * A null or empty secure ID is replaced by the literal "emulator", so the result is never null
     * or empty.
     */
    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null || androidId.length() <= 0) {
            androidId = "emulator";
        }
        return androidId;
    }
    
    /**
     * Falls back to "Unknown app" when init has not run, whereas the one-argument overload returns
     * null for a null context.
     */
    public static String getApplicationLabel() {
        Context context = GlobalUtils.getApplicationContext();
        return (context != null) ? getApplicationLabel(context) : "Unknown app";
    }

    public static String getApplicationLabel(Context context) {
        String appName = null;
        if (context != null) {
            ApplicationInfo appInfo = context.getApplicationInfo();
            PackageManager packageMng = context.getPackageManager();
            // The label is cast to String, so a label that is some other CharSequence type would
            // fail the cast here.
            appName = (packageMng != null) ? (String) packageMng.getApplicationLabel(appInfo) : null;
        }
        return appName;
    }

    /**
     * Starts from "unknown version", which is returned when the package manager is null, the
     * package info is null or the package lookup fails; the context comes from init, so init must
     * run first.
     */
    public static String getVersionName() {
        Context context = GlobalUtils.getApplicationContext();
        String versionName = "unknown version";
        try {
            PackageManager packageMng = context.getPackageManager();
            PackageInfo packageInfo = (packageMng != null) ? packageMng.getPackageInfo(context.getPackageName(), 0) : null;
            versionName = (packageInfo != null) ? packageInfo.versionName : versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            Log.w(TAG, ex);
        }
        return versionName;
    }

    public static int getVersionCode() {
        Context context = GlobalUtils.getApplicationContext();
        // -1 is the sentinel for no context, and the overload uses the same value when the lookup
        // fails.
        return (context != null) ? getVersionCode(context) : -1;
    }
    
    public static int getVersionCode(Context context) {
        if (context == null) {
            return -1;
        }

        int versionCode = -1;
        try {
            PackageManager packageMng = context.getPackageManager();
            PackageInfo packageInfo =
                    (packageMng != null) ? packageMng.getPackageInfo(context.getPackageName(), 0) : null;
            versionCode = (packageInfo != null) ? packageInfo.versionCode : versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            Log.w(TAG, ex);
        }
        return versionCode;
    }

    /**
     * Uses the telephony device ID; when it is null or blank, the current time in milliseconds is
     * used instead, so such devices get a different value on each call.
     */
    public static String getDeviceInfo() {
        TelephonyManager tm = (TelephonyManager) GlobalUtils.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        if (deviceId == null || deviceId.trim().length() == 0) {
            deviceId = String.valueOf(System.currentTimeMillis());
        }
        return deviceId;
    }
    public static String getDeviceType() {
        return android.os.Build.MODEL;
    }

    @SuppressLint("DefaultLocale")
    public static String getSDK() {
        // Formats as "<SDK_INT>-<RELEASE>", e.g. API level 19 with release "4.4.2" gives
        // "19-4.4.2".
        return String.format("%d-%s", Build.VERSION.SDK_INT, Build.VERSION.RELEASE);
    }

    /**
     * Starts from "lemon" and replaces it with the manifest meta-data value when one is present.
     * Any exception, including a NullPointerException when the application has no meta-data
     * bundle, keeps the default.
     */
    public static String getChanelId(){
        String CHANNELID = "lemon";
        try {
            ApplicationInfo ai = GlobalUtils.getApplicationContext().getPackageManager().getApplicationInfo(GlobalUtils.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            Object value = ai.metaData.get("UMENG_CHANNEL");
            if (value != null) {
                CHANNELID = value.toString();
            }
        } catch (Exception e) {
        }
        return CHANNELID;
    }

    public static boolean isAppActivity() {
        return isAppActivity;
    }
    public static boolean isDebuggable(Context context) {
        if (context == null) {
            return false;
        }

        ApplicationInfo appInfo = context.getApplicationInfo();
        // Tests the FLAG_DEBUGGABLE bit of the application flags; a null ApplicationInfo also
        // yields true.
        return appInfo == null || ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    /**
     * Reports whether a fixed package is installed. A missing package raises
     * NameNotFoundException, which leaves the result false, and a null package manager also gives
     * false.
     */
    public static boolean hasAmazonMarketApp(Context context) {
        if (context == null) {
            return false;
        }

        boolean hasAmazonApp = false;
        try {
            PackageManager packageMng = context.getPackageManager();
            hasAmazonApp = (packageMng != null) ? packageMng.getPackageInfo("com.amazon.venezia", 0) != null : false;
        } catch (PackageManager.NameNotFoundException ex) {
        }
        return hasAmazonApp;
    }

    /**
     * Asks the input method service to hide the soft keyboard for the window the view is attached
     * to, using its window token.
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static String getCacheDirectory() {
        return CACHE_DIRECTORY;
    }

    public static String getRootDirectory() {
        return ROOT_DIRECTORY;
    }

    /**
     * Reads the MAC address of the current Wi-Fi connection and returns it hashed through
     * Md5.encode.
     */
    public static String getMd5MacAddress() {

        WifiManager wifi = (WifiManager)GlobalUtils.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return Md5.encode(info.getMacAddress());
    }

    /**
     * 解决ScrollView嵌套ListView的冲突问题，动态设置ListView的高度控制
     *
     * @param listView
     */
    public static void setListViewHeightBasedOnChildren(ListView listView, int paddingHeight) {
        // Without an adapter there is nothing to measure, and the layout params are left
        // unchanged.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;

        }
        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // When paddingHeight is nonzero, it replaces the measured height of the first item
            // only and is then zeroed, so every later item is measured normally. E.g. three items
            // of 50 px with paddingHeight 80 give 80 + 50 + 50 = 180 before the dividers are
            // added.
            if (paddingHeight != 0) {
                totalHeight += paddingHeight;
                paddingHeight = 0;
            } else {
                if (listItem instanceof ViewGroup) {
                    // ViewGroup items get wrap-content LinearLayout params so that measure(0, 0),
                    // an unspecified spec, returns their natural size.
                    listItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                }
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows, e.g. 3 items with a 2 px divider add 4 px.
        params.height =
                totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * 计算GridView高度
     *
     * @param gridView
     * @param column   每行显示个数
     */
    public static void getGridViewHeight(GridView gridView, int column) {

        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // Starts from a fixed 40 px and adds the measured height of the first item of each row,
        // stepping through the adapter by the column count. E.g. 7 items in 3 columns measures
        // items 0, 3 and 6, which is three rows.
        int totalHeight = 40;
        for (int i = 0; i < listAdapter.getCount(); i = i + column) {
            View listItem = listAdapter.getView(i, null, gridView);
            // Null views are skipped, so their row adds no height.
            if (listItem != null) {
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
        }
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight;
        gridView.setLayoutParams(params);
    }

    /**
     * 获取 color
     *
     * @param cId
     * @return
     */
    public static int getColorById(int cId) {
        // Resolves through the context stored by init, so it fails before init has run.
        Context ctx = GlobalUtils.getApplicationContext();
        return ctx.getResources().getColor(cId);
    }
    public static int getColorByStr(String color) {
        // Delegates to Color.parseColor, which throws IllegalArgumentException for strings it
        // cannot parse.
        return Color.parseColor(color);
    }

    /**
     * Broadcasts the logout action first so receivers can react, then clears the current member,
     * suggested region, stored time and refresh token.
     */
    public static void logout() {
        GlobalUtils.getApplicationContext().sendBroadcast(new Intent(Const.INTENT_ACTION_LOGOUT));
        MemoryCache.getInstance().resetCurrentMember();
        SharedPreferencesUtils.resetSuggestRegion();
        SharedPreferencesUtils.resetCurrentTime();
        SharedPreferencesUtils.resetRefreshToken();
    }

    public static void startLocating() {
        // Passes a new FinanceOnLocationFinished callback and the argument 1 to the
        // LocationManagerV2 singleton.
        LocationManagerV2.getInstance().requestLocation(new FinanceOnLocationFinished(), 1);
    }

    public static DisplayImageOptions getDisplayImageOptions() {
        return options;
    }

    public static DisplayImageOptions getHeadDisplayImageOptions() {
        return headOptions;
    }

    /**
     * If the metrics are missing they are filled first, so the density always comes from the same
     * cached metrics as the pixel sizes.
     */
    public static float getDensity(Context context){
        if (density == 0) {
            if (metrics == null){
                getDisPlayMetrics(context);
            }
            density = metrics.density;
        }
        return density;
    }

    public static DisplayMetrics getDisPlayMetrics(Context context) {
        // Only the first call fills the metrics: from the Activity's display, or from the
        // resources of any other context. They are cached for every later call.
        if (metrics == null) {
            metrics = new DisplayMetrics();
            if (context instanceof Activity) {
                ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            } else {
                metrics.setTo(context.getResources().getDisplayMetrics());
            }
        }
        return metrics;
    }

    public static int getWidthPixels(Context context) {
        if (widthPixels == 0) {
            widthPixels = getDisPlayMetrics(context).widthPixels;
        }
        return widthPixels;
    }

    public static int getHeightPixels(Context context) {
        if (heightPixels == 0) {
            heightPixels = getDisPlayMetrics(context).heightPixels;
        }
        return heightPixels;
    }

    /**
     * Screen width minus padding converted from dp to px, divided into equal parts, truncated to
     * int. E.g. width 1080, padding 20, density 3.0 and part 2 give (1080 - 60) / 2 = 510.
     */
    public static int getWidthBySet(Context context, int padding, int part) {
        float denstiy = getDensity(context);
        return (int) ((getWidthPixels(context) - padding * denstiy) / part);
    }

    /**
     * For an Activity, the top of the decor view's visible display frame is the height taken by
     * the status bar; any other context gets a fixed 20.
     */
    public static int getStatusHeight(Context context) {
        Rect frame = new Rect();
        if (context instanceof Activity) {
            ((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            return frame.top;
        }
        return 20;
    }
    /**
     * Reports whether a fixed package is installed; the lookup exception is printed and turned
     * into false.
     */
    public static boolean confirmWeiXinInstalled() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = GlobalUtils.getApplicationContext().getPackageManager().getPackageInfo(
                                   "com.tencent.mm", 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the image loader's disc cache file for the URL only when that file exists on disk; a
     * missing file or any exception during the lookup gives null.
     */
    public static File getInCacheFile(String url) {
        try {
            File cacheFile = ImageLoader.getInstance().getDiscCache().get(url);
            if (cacheFile.exists()) {
                return cacheFile;
            }
        }catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Uses reflection to call the hidden getITelephony method on TelephonyManager and then dial on
     * the returned object. Every exception is printed and swallowed, so a failure leaves no trace
     * for the caller.
     */
    public static void phoneDialog(String mobile, Context context) {
        Method getITelephonyMethod;
        Class<TelephonyManager> c = TelephonyManager.class;
        try {
            getITelephonyMethod = c.getDeclaredMethod("getITelephony",(Class[]) null);
            // setAccessible is needed because getITelephony is not public.
            getITelephonyMethod.setAccessible(true);
            TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Object iTelephony = getITelephonyMethod.invoke(tManager, (Object[]) null);
            Method dial = iTelephony.getClass().getDeclaredMethod("dial", String.class);
            dial.invoke(iTelephony, mobile);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }


    }
    /**
     * Copies the last requested city, device ID, platform "android", SDK string, app version,
     * current member ID and last requested coordinates onto the request object. Each value is read
     * at call time.
     */
    public static void setParameter(ApiRequest dataReq) {
        dataReq.setCity_id(SharedPreferencesUtils.getLastRequestCity(0).getLocationCityId());
        dataReq.setDevice_id(GlobalUtils.getDeviceInfo());
        dataReq.setPlatform("android");
        dataReq.setPlatform_version(GlobalUtils.getSDK());
        dataReq.setApp_version(GlobalUtils.getVersionName());
        dataReq.setId_customer(MemoryCache.getInstance().getCurrentMemeberId());
        dataReq.setLatitude(SharedPreferencesUtils.getLastRequestLatitude());
        dataReq.setLongitude(SharedPreferencesUtils.getLastRequestLongitude());
    }
    /**
     * Map variant: the city goes in as a String, platform as the Integer 1, and it adds
     * device_type and channel but no coordinates. app_id is the MD5 of the member ID as text. A
     * null map is ignored.
     */
    public static void setParameter(Map<String, Object> params) {
        if (params != null) {
            params.put("access_token", MemoryCache.getInstance().getAccessToken());
            params.put("city", String.valueOf(SharedPreferencesUtils.getLastRequestCity(0).getLocationCityId()));
            params.put("device_id", GlobalUtils.getDeviceInfo());
            params.put("device_type", GlobalUtils.getDeviceType());
            params.put("platform", 1);
            params.put("platform_version", GlobalUtils.getSDK());
            params.put("app_version", GlobalUtils.getVersionName());
            params.put("channel", getChanelId());
            params.put("app_id", Md5.encode(String.valueOf(MemoryCache.getInstance().getCurrentMemeberId())));
        }
    }
    /**
     * Returns null for a null or empty map; otherwise a new TreeMap copy ordered by
     * MapKeyComparator, leaving the input unchanged.
     */
    public static Map<String, Object> sortMapByKey(Map<String, Object> map) {
        Map<String, Object> sortMap = null;
        if (!(map == null || map.isEmpty())) {
            sortMap = new TreeMap<String, Object>(new MapKeyComparator());
            sortMap.putAll(map);
        }
        return sortMap;
    }

    /**
     * Appends every value in the map's own iteration order with no separator, so a map from
     * sortMapByKey yields its values in comparator order. Values whose text is empty or "null" are
     * skipped, and nested StringMap values are written as JSON. E.g. {a=1, b=null, c=x} gives
     * "1x".
     */
    public static String loopTreeMap(Map<String, Object> map) {
        String str = "";
        if (map!=null && map.size()>0) {
            Iterator<String> it = map.keySet().iterator();
            StringBuffer sb = new StringBuffer();
            while (it.hasNext()) {
                String key = it.next();
                Object ele  = map.get(key);
                String _val = "";
                if(ele instanceof StringMap){
                    _val = mapToJson((StringMap)ele);
                }else {
                    _val =ele + "";
                }
                if (!StringUtils.isEmptyString(_val)  && !"null".equals(_val)) {
                    sb.append(_val);
                }
            }
            str = sb.toString();
        }
        return str;
    }
    /**
     * RequestParams variant: unlike the Map one it passes the city ID without converting it, adds
     * latitude and longitude, and leaves out device_type. A null params object is ignored.
     */
    public static void setParameter(RequestParams params) {
        if (params != null) {
            params.put("access_token", MemoryCache.getInstance().getAccessToken());
            params.put("city", SharedPreferencesUtils.getLastRequestCity(0).getLocationCityId());
            params.put("device_id", GlobalUtils.getDeviceInfo());
            params.put("platform", 1);
            params.put("platform_version", GlobalUtils.getSDK());
            params.put("app_version", GlobalUtils.getVersionName());
            params.put("channel", getChanelId());
            params.put("app_id", Md5.encode(String.valueOf(MemoryCache.getInstance().getCurrentMemeberId())));
            params.put("latitude", SharedPreferencesUtils.getLastRequestLatitude());
            params.put("longitude", SharedPreferencesUtils.getLastRequestLongitude());
        }
    }
    /**
     * Collects declared fields from the runtime class up through each superclass, stopping before
     * Object, so subclass fields are read first. A superclass field with the same name later
     * overwrites the subclass entry. Static fields are included too.
     */
    public static HashMap<String,String> objToHashAysnc(ApiRequest dataReq) throws IllegalArgumentException, IllegalAccessException {

        HashMap<String,String> hashMap = new HashMap<String,String>();
        Class clazz = dataReq.getClass();
        List<Class> clazzs = new ArrayList<Class>();
        do {
            clazzs.add(clazz);
            clazz = clazz.getSuperclass();
        } while (!clazz.equals(Object.class));

        for (Class iClazz : clazzs) {
            Field [] fields  = iClazz.getDeclaredFields();
            String value;
            for (Field field : fields) {
                field.setAccessible(true);
                value = String.valueOf(field.get(dataReq));
                // String.valueOf turns a null field into "null", so null fields are dropped, and
                // so is a field whose value is literally the string "null".
                if (!"null".equals(value)) {
                    hashMap.put(field.getName(), value);
                }
            }
        }
        return hashMap;
    }

    /**
     * Builds a query string such as "a=1&b=x%20y" in HashMap iteration order, URL-encoding each
     * value as UTF-8. If the encoding fails the raw value is kept, and an empty or null map gives
     * "".
     */
    public static String joinArgs(HashMap<String, String> args){
        String joinedStr = "";
        if(args!=null && args.size()!=0){
            StringBuffer joined = new StringBuffer("");
            for(String str:args.keySet()) {
                String value = args.get(str);
                try {
                    value = URLEncoder.encode(args.get(str), "utf-8");
                } catch (UnsupportedEncodingException e) {
                }
                joined.append("&").append(str).append("=").append(value);
            }
            // Every pair is prefixed with "&", so substring(1) removes only the leading one.
            joinedStr = joined.toString().substring(1);
        }

        return joinedStr;
    }

    /**
     * True only when a running process named exactly like the package has foreground importance; a
     * null process list gives false.
     */
    public static boolean isAppOnForeground() {
        ActivityManager activityManager =
                (ActivityManager) GlobalUtils.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = GlobalUtils.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 2 when the front task's top activity belongs to this package. Otherwise it scans up
     * to 100 running tasks and returns 1 if one has both its top and base activity in this
     * package, else 0.
     */
    public static int isAppRunning() {
        if (!isApplicationTop(applicationContext)) {
            ActivityManager am = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
            for (ActivityManager.RunningTaskInfo info : list) {
                if (info.topActivity.getPackageName().equals(applicationContext.getPackageName())
                        && info.baseActivity.getPackageName().equals(GlobalUtils.getApplicationContext().getPackageName())) {
                    return 1;
                }
            }
            return 0;
        }
        return 2;
    }

    public static void resumeApp() {
        try {
            // Requests the launch intent for a fixed package name; any exception while starting it
            // shows a toast instead of propagating.
            Intent intent = GlobalUtils.getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.valbevo.lemon.android");
            GlobalUtils.getApplicationContext().startActivity(intent);
        } catch (Exception e) {
            CustormToast.showToast("没有安装");
        }
    }

    /**
     * Looks only at the single most recent task; an empty task list means false.
     */
    public static boolean isApplicationTop(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares against ComponentName.getClassName, so activityName must be the fully qualified
     * class name. The front task's top activity must also belong to this package.
     */
    public static boolean isTopActivity(String activityName) {
        ActivityManager manager = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        if (!runningTaskInfos.isEmpty()) {
            // Queries the task list a second time here, while the package check below uses the
            // first result.
            ComponentName cn = manager.getRunningTasks(1).get(0).topActivity;
            if (runningTaskInfos.get(0).topActivity.getPackageName().equals(applicationContext.getPackageName())
                    && cn.getClassName().equals(activityName))
                return true;
        }
        return false;
    }
    /**
     * List order follows the HashMap's iteration order, not the order the entries were inserted.
     */
    public static List<FinanceAppCategory> mapToList(HashMap<Integer, String> data){
        List<FinanceAppCategory> categories = new ArrayList<FinanceAppCategory>();
        for (Map.Entry<Integer, String> entry : data.entrySet()) {
            categories.add(new FinanceAppCategory(entry.getValue(), entry.getKey().intValue()));
        }
        return categories;
    }
    public static List<FinanceAppCategory> getCategoryList(int id){
        List<FinanceAppCategory> categories = new ArrayList<FinanceAppCategory>();
        // Each array entry is split at its first "|" into name and value, and entries without a
        // "|" fail on item[1]. A numeric value such as "Loans|3" gives an int of 3; otherwise the
        // value text is kept and the 1-based position i + 1 is passed as the number.
        String [] arrays = applicationContext.getResources().getStringArray(id);

        for (int i = 0; i < arrays.length; i++) {
            String[] item = arrays[i].split("\\|", 2);
            if (StringUtils.isNumeric(item[1])) {
                categories.add(new FinanceAppCategory(item[0], Integer.parseInt(item[1])));
            } else {
                categories.add(new FinanceAppCategory(item[0],item[1],i+1));
            }
        }
        return categories;
    }

    /**
     * 反射获取对象属性值，存入HashMap；isSetParam为true时只保留名称包含paramContain的属性。
     * @param objReq
     * @param paramContain
     * @param isSetParam
     */
    public static HashMap<String,String> objToMap(Object objReq, String paramContain, boolean isSetParam) {

        HashMap<String,String> hashMap = new HashMap<String,String>();
        Class clazz = objReq.getClass();
        List<Class> clazzs = new ArrayList<Class>();
        do {
            clazzs.add(clazz);
            clazz = clazz.getSuperclass();
        } while (!clazz.equals(Object.class));

        for (Class iClazz : clazzs) {
            Field [] fields  = iClazz.getDeclaredFields();
            String value;
            for (Field field : fields) {
                field.setAccessible(true);
                try {
                    value = String.valueOf(field.get(objReq));
                    if (!"null".equals(value)) {
                        if (isSetParam) {
                            if (field.getName().contains(paramContain)) {
                                hashMap.put(field.getName(), value);
                            }
                        }else {
                            hashMap.put(field.getName(), value);
                        }
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
        return hashMap;
    }

    /**
     * An empty string gives an empty builder; otherwise the text gets the color resolved from the
     * resource ID and the given size.
     */
    public static SpannableStringBuilder registerSpannableString(String str1, int color1, float size1){
        SpannableStringBuilder spannableString;
        if (StringUtils.isEmptyString(str1)) {
            spannableString = new SpannableStringBuilder();
        }else {
            SpanText firstText = new SpanText(str1,getColorById(color1), size1);
            spannableString = SpannableStringUtils.makeSpannableString(firstText);
        }
        return spannableString;
    }
    public static SpannableStringBuilder registerSpannableString(String str1,String str2, int color1, int color2, float size1, float size2){
        SpannableStringBuilder spannableString;
        // If either part is empty, the result is an empty builder rather than only the non-empty
        // part.
        if (StringUtils.isEmptyString(str1) || StringUtils.isEmptyString(str2)) {
            spannableString = new SpannableStringBuilder();
        }else {
            SpanText firstText = new SpanText(str1,getColorById(color1), size1);
            SpanText secondText = new SpanText(str2, getColorById(color2), size2);
            spannableString = SpannableStringUtils.makeSpannableString(firstText, secondText);
        }
        return spannableString;
    }
    public static SpannableStringBuilder registerSpannableString(String str1,String str2,String str3, int color1, int color2, int color3){
        SpannableStringBuilder spannableString;
        if (StringUtils.isEmptyString(str1) || StringUtils.isEmptyString(str2) || StringUtils.isEmptyString(str3)) {
            spannableString = new SpannableStringBuilder();
        }else {
            // The three- and four-part overloads pass a size argument of 1 for each part and take
            // no size parameters.
            SpanText firstText = new SpanText(str1,getColorById(color1), 1);
            SpanText secondText = new SpanText(str2,getColorById(color2), 1);
            SpanText threeText = new SpanText(str3, getColorById(color3), 1);
            spannableString = SpannableStringUtils.makeSpannableString(firstText, secondText,threeText);
        }
        return spannableString;
    }

    public static SpannableStringBuilder registerSpannableString(String str1,String str2,String str3,String str4, int color1, int color2, int color3, int color4){
        SpannableStringBuilder spannableString;
        if (StringUtils.isEmptyString(str1) || StringUtils.isEmptyString(str2) || StringUtils.isEmptyString(str3) || StringUtils.isEmptyString(str4)) {
            spannableString = new SpannableStringBuilder();
        }else {
            SpanText firstText = new SpanText(str1,getColorById(color1), 1);
            SpanText secondText = new SpanText(str2,getColorById(color2), 1);
            SpanText threeText = new SpanText(str3, getColorById(color3), 1);
            SpanText fourText = new SpanText(str4, getColorById(color4), 1);
            spannableString = SpannableStringUtils.makeSpannableString(firstText, secondText,threeText, fourText);
        }
        return spannableString;
    }

    public static SpannableStringBuilder registerClickableSpannableString(List<String> strs, List<Integer> colors, List<TextClickListener> listeners){
        SpannableStringBuilder spannableString;
        // Needs three non-null, non-empty lists of equal length; any mismatch gives an empty
        // builder. Index i pairs the text with its color resource and click listener.
        if (strs == null || colors == null || listeners == null || strs.size() == 0 || colors.size() ==0||
                listeners.size()==0 || strs.size()!= colors.size() || colors.size()!=listeners.size()) {
            spannableString = new SpannableStringBuilder();
        }else {
            ArrayList<SpanText> tempList = new ArrayList<SpanText>();
            for (int i = 0; i < strs.size(); i++) {
                SpanText text = new SpanText(strs.get(i), getColorById(colors.get(i)), 1, listeners.get(i));
                tempList.add(text);
            }
            spannableString = SpannableStringUtils.makeSpannableString(tempList);
        }
        return spannableString;
    }


    /**
     * Below 10000 the amount is shown in 元; at or above it is whole 万 with the remainder
     * truncated. E.g. 8000 gives "8000元起" and 25999 gives "2万起".
     */
    public static String moneyConvert(long money) {
        return (money < 10000) ? money + "元起" : (money / 10000 + "万起");
    }

    public static String moneyConvert2(long money) {
        return (money < 10000) ? money + "元" : (money / 10000 + "万");
    }
    public static String moneyConvert2(int money) {
        return (money < 10000) ? money + "元" : (money / 10000 + "万");
    }

    /**
     * From 10000 on, the thousands and hundreds digits become two decimal places of 万, and the
     * last two digits are dropped. E.g. 123456 gives "12.34万", 120099 gives "12万" and 105000 gives
     * "10.50万".
     */
    public static String moneyConvert3(long money) {
        try {
            if (money < 10000) {
                return money + "元";
            }else {
                String moneyStr = String.valueOf(money);
                // The string has at least five digits here, so both substring bounds are valid.
                String subStr = moneyStr.substring(moneyStr.length()-4, moneyStr.length()-2);
                if ("00".equals(subStr)) {
                    return (money / 10000 + "万");
                }else {
                    return money / 10000 + "." +subStr + "万";
                }
            }
        }catch (Exception e) {
            return moneyConvert2(money);
        }

    }
    /**
     * Same rules as the long overload; the catch falls back to the whole-万 formatting of
     * moneyConvert2.
     */
    public static String moneyConvert3(int money) {

        try {
            if (money < 10000) {
                return money + "元";
            }else {
                String moneyStr = String.valueOf(money);
                String subStr = moneyStr.substring(moneyStr.length()-4, moneyStr.length()-2);
                if ("00".equals(subStr)) {
                    return (money / 10000 + "万");
                }else {
                    return money / 10000 + "." +subStr + "万";
                }
            }
        }catch (Exception e) {
            return moneyConvert2(money);
        }

    }

    /**
     * Whole units of 10000 only, with no suffix. E.g. 25000 gives "2" and 9999 gives "0".
     */
    public static String moneyDetailConvert(int money) {
        return money /10000 + "";
    }

    public static String doubleToString(double value, String repString) {
        // Uses Java's default double text, so 2.0 with "%" gives "2.0%".
        return String.valueOf(value) + repString;
    }


    /**
     * Passes the registered member's mobile number to the login screen, or an empty string
     * otherwise. It then clears the lock pattern and logs out, so the member is read before logout
     * resets it.
     */
    public static void goMobileLogin(Activity context) {
        String mobile = "";
        if (MemoryCache.getInstance().isRegisterUser()) {
            mobile = MemoryCache.getInstance().getCurrentMember().getMobile();
        }
        IntentUtils.entryLoginMobile(context, 40, mobile);
        BaseApplication.getInstance().getLockPatternUtils().clearLock();
        GlobalUtils.logout();
    }

    public static File getScreenshot(){
        // A "formats" directory on external storage; the File is only built here, nothing is
        // created on disk.
        return new File(Environment.getExternalStorageDirectory() + "/formats/");
    }

    public static  String getFileName() {
        // Millisecond timestamp plus ".JPEG", so two calls within the same millisecond return the
        // same name.
        return String.valueOf(new Date().getTime()) + ".JPEG";
    }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void copy(String content, Context context) {
        // Below Honeycomb only the legacy text ClipboardManager exists; both branches store the
        // trimmed content and then show a toast.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(content.trim());
        } else {
            android.content.ClipboardManager cmb = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(content.trim());
        }
        CustormToast.showToast("复制成功");
    }

    /**
     * True as soon as any network reported by getAllNetworkInfo is in the CONNECTED state; a
     * missing service or an empty list gives false.
     */
    public static boolean isNetworkAvailable() {
        boolean result = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) applicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            result = false;
        } else {
            NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
            if (networkInfos != null && networkInfos.length > 0) {
                for (int i = 0; i < networkInfos.length; i++) {
                    if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }
    /**
     * Mode 1 logs out first. The main activity is started in a new task before the current process
     * is killed, so the restart request has already been sent when the process ends.
     */
    public static void restartApp(Context context, int mode) {
        if (mode == 1) {
            GlobalUtils.logout();
        }
        Intent intentRedirect = new Intent(context,MainBrowserActivity.class);
        intentRedirect.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intentRedirect);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * length: the length of the key.
     */
    public static String getRandomString(int length){
        // Each character is drawn with SecureRandom from 26 lowercase letters and 10 digits; a
        // length of zero or less gives "".
        String base = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++){
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

    /**
     * 将Map转换为Json字符串
     * @param map
     * @return
     */
    public static String mapToJson(Map map) {
        // A new Gson instance is created on each call.
        Gson gson = new Gson();
        return gson.toJson(map);
    }

    public static InputStream stringToInputStream(String data) throws Exception {
        // ISO-8859-1 maps each character to a single byte; characters outside that charset are
        // encoded as '?'.
        return new ByteArrayInputStream(data.getBytes("ISO-8859-1"));
    }

    public static void refreshTab(int tabId){
        // The tab index travels in the "tabId" extra of the refresh-tab broadcast.
        Intent intent =new Intent(Const.ACTION_REFESH_TAB);
        intent.putExtra("tabId",tabId);
        GlobalUtils.activity.sendBroadcast(intent);
    }

    public static void goHome(){
        // Logs out, exits activities through MemoryCache, then refreshes tab 0, which relies on
        // the static activity field being set.
        GlobalUtils.logout();
        MemoryCache.getInstance().exitActivity();
        GlobalUtils.refreshTab(0);
    }

    /**
     * The versions are compared part by part between the dots, a missing part counting as 0, e.g.
     * local "1.9.9" is older than online "1.10.0", so an update is flagged. If either string is not
     * numeric once the dots are removed, the result is false.
     */
    public static boolean checkoutVersion(){
        boolean flag = false;
        ConfigInfo configInfo = SharedPreferencesUtils.getConfigInfo();
        if(configInfo != null && configInfo.getVersion_info() != null){
            Version version = configInfo.getVersion_info();
            String versionName = GlobalUtils.getVersionName();
            // The dot-free strings serve only the numeric check; the comparison below uses the
            // parts split at the dots.
            String currentVersion = versionName.replace(".","");
            String onlineVersion = version.getVersion().replace(".","");
            if (StringUtils.isNumeric(currentVersion) && StringUtils.isNumeric(onlineVersion)) {
                String[] currentParts = versionName.split("\\.");
                String[] onlineParts = version.getVersion().split("\\.");
                // 本地小于线上版本，提示用户: the first part that differs decides
                for (int i = 0, c = 0; c == 0 && i < Math.max(currentParts.length, onlineParts.length); i++) {
                    // The online part comes first, so a positive result means the online version
                    // is newer; a nonzero result also ends the loop.
                    c = Integer.compare(i < onlineParts.length ? Integer.parseInt(onlineParts[i]) : 0,
                            i < currentParts.length ? Integer.parseInt(currentParts[i]) : 0);
                    flag = c > 0;
                }
            }

        }
        return flag;
    }
}
