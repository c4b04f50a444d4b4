/*
 * Runs single location fixes through one shared LocationClient and retries when a fix comes back
 * without coordinates. requestLocation queues a listener and starts the client unless a request is
 * already pending. The SDK calls back into MyLocationListenner, which hands the result to
 * handleLocation. handleLocation stops the client, advances a static retry counter and Timer, then
 * notifies and clears every queued listener. The counter and timer are static and are also touched
 * by getInstance and closeTask, so a successful fix anywhere resets the retry cycle.
 */
package com.valbevo.lemon.android.utils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.valbevo.lemon.android.listener.FinanceOnLocationFinished;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LocationManagerV2 {
    /**
     * Counts consecutive failed fixes, starting at 1. At 1 a failure starts the retry timer, and
     * at 5 a failure stops it.
     */
    private static int count = 1;
    private static Timer timer = null;
    private static TimerTask timerTask;
    private static LocationManagerV2 sInstance = null;

    /**
     * 是否正在请求定位
     */
    private boolean mIsRequesting = false;
    /**
     * 每次定位结束时都要告知这些监听者
     */
    private final ArrayList<OnLocateFinishedListener> mListeners = new ArrayList<OnLocateFinishedListener>();
    public MyLocationListenner myListener = new MyLocationListenner();
    private LocationClient mLocClient;

    public static synchronized LocationManagerV2 getInstance() {
        if (sInstance == null) {
            sInstance = new LocationManagerV2();
        }
        // Recreated here because closeTask and the fifth failure cancel the timer and set it to null.
        if (timer == null) {
            timer = new Timer();
        }

        return sInstance;
    }

    private LocationManagerV2() {
        mLocClient = new LocationClient(GlobalUtils.getApplicationContext());
        // 注册监听函数
        mLocClient.registerLocationListener(myListener);
    }

    /**
     * 开始定位
     *
     * @param l 接收定位结束通知的侦听器
     */
    public synchronized void requestLocation(OnLocateFinishedListener l, int count) {
        if (l != null && !mListeners.contains(l)) {
            mListeners.add(l);
        }
        // Only one fix runs at a time; while one is pending, the new listener is just queued and
        // the pending request will notify it.
        if (!mIsRequesting && mLocClient != null) {
            mLocClient.start();
            mIsRequesting = true;

            // The first and second attempts use option set 1 and later retries use option set 2;
            // for example, a timer retry made with count 3 calls setLocationOption(2).
            if (count <= 2) {
                setLocationOption(1);
            } else {
                setLocationOption(2);
            }
            mLocClient.requestLocation();
        }
    }

    private synchronized void handleLocation(BDLocation bdLocation) {
        mIsRequesting = false;
        mLocClient.stop();

        // Coordinates equal to Double.MIN_VALUE count as no fix, the same as a null location.
        if (bdLocation != null && bdLocation.getLatitude() != Double.MIN_VALUE && bdLocation.getLongitude() != Double.MIN_VALUE) {
            closeTask();
        } else {
            // Trace of failures: at count 1 a task is scheduled to run now and then every 5000 ms,
            // and count becomes 2; at counts 2 to 4 the count only increments; at count 5 the
            // timer is cancelled, count goes back to 1, and the method returns without notifying
            // or clearing listeners.
            if (count >= 5 || count == 1) {
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        requestLocation(new FinanceOnLocationFinished(), count);
                    }
                };

                if (count == 5) {
                    timer.cancel();
                    timer = null;
                    count = 1;
                    return;
                } else {
                    timer.schedule(timerTask, 0, 5000);
                }
            }
            count++;
        }

        // 发送通知
        for (OnLocateFinishedListener l : mListeners) {
            l.onLocateFinished(bdLocation);
        }

        // 清空所有旧侦听器
        mListeners.clear();
    }

    /**
     * 设置定位参数
     *
     * @param type 1 或 2，决定定位优先级
     */
    private void setLocationOption(int type) {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setServiceName("com.baidu.location.service_v2.9");
        option.setPoiExtraInfo(true);
        option.setAddrType("all");
        option.setScanSpan(3000);
        if (type == 1) {
            option.setPriority(2);
        } else {
            option.setPriority(1);
        }
        option.setPoiNumber(10);
        option.disableCache(false);
        mLocClient.setLocOption(option);
    }

    public void closeTask() {
        // 重置计数
        count = 1;

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask = null;
        }
    }

    public boolean isRequesting() {
        return mIsRequesting;
    }

    /**
     * 定位结束回调
     */
    public interface OnLocateFinishedListener {
        /**
         * @param location 定位返回的数据。<br /> 如果定位失败，location可能为<code>null</code>。
         */
        public void onLocateFinished(BDLocation location);
    }

    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Any exception thrown while handling a result is swallowed and ends the retry cycle
            // through closeTask.
            try {
                handleLocation(location);
            } catch (Exception ex) {
                // 关闭计时器
                closeTask();
            }
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {
            try {
                handleLocation(poiLocation);
            } catch (Exception ex) {
                // 关闭计时器
                closeTask();
            }
        }
    }
}
