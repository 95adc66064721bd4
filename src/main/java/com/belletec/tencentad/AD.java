/*
 * Wraps the Tencent GDT reward-video SDK for a Unity game: initWithActivity, or InitSDK with
 * Unity's current activity, starts the SDK with bounded retries, Load fetches an ad per placement
 * id, ShowAd plays it, and results reach callers through IADListener. Each id maps to an ADRecord
 * holding the ad, its listener and the reward flag; the map and the record's ad reference decide
 * which callbacks still count. initWithActivity must run first, since it creates the map and sets
 * the activity.
 */
package com.belletec.tencentad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class AD {
    public static final String TAG = "tencent_ad";
    private static final int MAX_INIT_RETRY_COUNT = 5;
    private static final long INIT_RETRY_DELAY_MS = 1000;
    private static final int MAX_LOAD_RETRY_COUNT = 5;
    private static final long LOAD_RETRY_DELAY_MS = 1000;

    Activity activity;
    RewardVideoAD curRewardVideoAd;
    HashMap<String, ADRecord> map;
    /**
     * Main-looper handlers, so retries run on the main thread; init retries can be cancelled
     * without dropping pending load retries.
     */
    private final Handler initRetryHandler = new Handler(Looper.getMainLooper());
    private final Handler loadRetryHandler = new Handler(Looper.getMainLooper());
    private int initRetryCount;
    private IADListener initListener;

    public void InitSDK(String posId) {
        Activity activity = UnityPlayer.currentActivity;
        initWithActivity(activity, posId, null);
    }

    public void initWithActivity(Activity activity, String posId, IADListener listener) {
        this.map = new HashMap<>();
        this.activity = activity;
        this.initListener = listener;
        // Drops start retries from an earlier init and restarts the count, so each init allows one
        // start plus up to five retries.
        initRetryHandler.removeCallbacksAndMessages(null);
        initRetryCount = 0;
        GDTAdSdk.initWithoutStart(activity, posId);
        startAdSdk();
    }

    private void startAdSdk() {
        GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
            @Override
            public void onStartSuccess() {
                Log.i(TAG, "gdt init succeed");
                if (initListener != null) initListener.onSuccess();
            }

            @Override
            public void onStartFailed(Exception e) {
                Log.e(TAG, "gdt init failed: " + e);
                // Failures at counts 0 to 4 schedule a retry; the failure at count 5 reports
                // onFailed, so the listener gets one outcome.
                if (initRetryCount >= MAX_INIT_RETRY_COUNT) {
                    Log.e(TAG, "gdt init retries exhausted");
                    if (initListener != null) initListener.onFailed(String.valueOf(e));
                    return;
                }
                initRetryCount++;
                Log.i(TAG, "retry gdt init in 1s, attempt " + initRetryCount + "/" + MAX_INIT_RETRY_COUNT);
                initRetryHandler.postDelayed(() -> startAdSdk(), INIT_RETRY_DELAY_MS);
            }
        });
    }

    /**
     * Replacing the record for upId makes callbacks and pending retries of any earlier load of
     * that placement be ignored.
     */
    public void Load(String upId, IADListener listener) {
        ADRecord adRecord = new ADRecord();
        map.put(upId, adRecord);
        adRecord.SetListener(listener);
        loadRewardVideoAd(upId, listener, adRecord, 0);
    }

    private void loadRewardVideoAd(String upId, IADListener listener, ADRecord adRecord, int retryCount) {
        // Drops a scheduled retry whose record a newer Load has replaced.
        if (map.get(upId) != adRecord) {
            return;
        }

        // The listener is built before the RewardVideoAD exists, so it reads the instance from a
        // one-element array filled after construction; isLoaded is a mutable flag shared the same
        // way.
        final RewardVideoAD[] adHolder = new RewardVideoAD[1];
        final boolean[] isLoaded = new boolean[1];
        RewardVideoAD rewardVideoAd = new RewardVideoAD(activity, upId, new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                // Ignores a load result for an ad the record no longer refers to.
                if (!isCurrentLoad(upId, adRecord, adHolder[0])) {
                    return;
                }
                isLoaded[0] = true;
                Log.i(TAG, "onADLoad: ");
                listener.onSuccess();
            }

            @Override
            public void onVideoCached() {
                Log.i(TAG, "onVideoCached: ");
            }

            @Override
            public void onADShow() {
                Log.i(TAG, "onADShow: ");
            }

            @Override
            public void onADExpose() {
                Log.i(TAG, "onADExpose: ");
            }

            @Override
            public void onReward(Map<String, Object> map) {
                Log.i(TAG, "onReward: ");
                adRecord.SetHasReward(true);
            }

            @Override
            public void onADClick() {
                Log.i(TAG, "onADClick: ");
            }

            @Override
            public void onVideoComplete() {
                Log.i(TAG, "onVideoComplete: ");
            }

            @Override
            public void onADClose() {
                Log.i(TAG, "onADClose: ");
                // With the ad cleared, a later ShowAd here reports failure until Load runs again.
                adRecord.SetRewardVideoAd(null);
                boolean hasReward = adRecord.GetHasReward();
                listener.onClose(hasReward);
                curRewardVideoAd = null;
            }

            @Override
            public void onError(AdError adError) {
                String message = "code: " + adError.getErrorCode() + " msg: " + adError.getErrorMsg();
                // Errors before onADLoad take the retry path; later errors go straight to the
                // listener.
                if (!isLoaded[0]) {
                    retryLoadOrNotifyFailure(upId, listener, adRecord, adHolder[0], retryCount, message);
                    return;
                }
                Log.i(TAG, "onError: " + message);
                adRecord.SetRewardVideoAd(null);
                listener.onFailed(message);
                curRewardVideoAd = null;
            }
        });
        adHolder[0] = rewardVideoAd;
        adRecord.SetRewardVideoAd(rewardVideoAd);
        rewardVideoAd.loadAD();
    }

    /**
     * True only while upId still maps to this record and the record still holds this exact ad
     * instance.
     */
    private boolean isCurrentLoad(String upId, ADRecord adRecord, RewardVideoAD rewardVideoAd) {
        return map.get(upId) == adRecord && adRecord.GetRewardVideoAd() == rewardVideoAd;
    }

    private void retryLoadOrNotifyFailure(String upId, IADListener listener, ADRecord adRecord, RewardVideoAD rewardVideoAd, int retryCount, String message) {
        if (!isCurrentLoad(upId, adRecord, rewardVideoAd)) {
            return;
        }
        Log.i(TAG, "onError: " + message);
        // Retry counts run 0 to 5, so one Load makes at most six attempts before onFailed.
        if (retryCount >= MAX_LOAD_RETRY_COUNT) {
            adRecord.SetRewardVideoAd(null);
            listener.onFailed(message);
            return;
        }
        int nextRetryCount = retryCount + 1;
        Log.i(TAG, "retry ad load in 1s, attempt " + nextRetryCount + "/" + MAX_LOAD_RETRY_COUNT);
        loadRetryHandler.postDelayed(() -> loadRewardVideoAd(upId, listener, adRecord, nextRetryCount), LOAD_RETRY_DELAY_MS);
    }

    /**
     * An unknown upId is ignored silently; other problems go to the record's listener, and
     * curRewardVideoAd is set even when the ad is missing or invalid.
     */
    public void ShowAd(String upId) {
        ADRecord adRecord = map.get(upId);
        if (adRecord == null) {
            return;
        }
        RewardVideoAD rewardVideoAd = adRecord.GetRewardVideoAd();
        curRewardVideoAd = rewardVideoAd;
        IADListener listener = adRecord.GetListener();
        if (rewardVideoAd == null) {
            listener.onFailed("rewardVideoAd == null");
            return;
        }
        if (!rewardVideoAd.isValid()) {
            listener.onFailed("rewardVideoAd.isValid() == false");
            return;
        }
        rewardVideoAd.showAD();
    }

    /**
     * Only logs and drops curRewardVideoAd; no SDK call is made.
     */
    public void CloseAd() {
        if (curRewardVideoAd == null) {
            return;
        }
        Log.e(TAG, "主动关闭广告");
        curRewardVideoAd = null;
    }
}
