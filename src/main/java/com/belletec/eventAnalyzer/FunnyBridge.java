/*
 * Collects analytics events and user or device property changes, enriches them with device and
 * session data, and hands them to a SendMessageWorker for upload over the channel's registered
 * credentials. initialize registers credentials and starts doInitBase, whose device-id callback
 * builds the database, BaseInfo, worker, network listener and lifecycle hooks, and then sets
 * isInit. Any reportEvent or reportCustom call made before isInit is stored in mCacheMethodMap and
 * replayed once setup finishes. Most state lives in the shared singleton from getInstance(), and
 * several settings are static so they can be applied before initialization.
 */
package com.belletec.eventAnalyzer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.belletec.eventAnalyzer.callBack.FunnySdkListener;
import com.belletec.eventAnalyzer.callBack.SDKInitCallback;
import com.belletec.eventAnalyzer.data.BaseInfo;
import com.belletec.eventAnalyzer.data.ConfigSettings;
import com.belletec.eventAnalyzer.data.IngestSignature;
import com.belletec.eventAnalyzer.db.DBProcessor;
import com.belletec.sdk.base.ntp.NTPClient.CalibratedTimeWithNTP;
import com.belletec.sdk.base.ntp.NTPClient.ICalibratedTime;
import com.belletec.eventAnalyzer.implement.IModuleInit;
import com.belletec.eventAnalyzer.implement.LifecycleCallbacks;
import com.belletec.eventAnalyzer.implement.ReceiverMsg;
import com.belletec.eventAnalyzer.model.CacheMethod;
import com.belletec.eventAnalyzer.model.CacheParam;
import com.belletec.eventAnalyzer.tools.Constants.ReportChannel;

import sender.SendMessageWorker;

import app.lifecycle.AppForeground;

import util.StringEncoder;
import util.TimeZoneUtils;
import util.IdUtils;
import util.DeviceUtils;
import util.SimulatorDetector;
import app.util.ActivityUtils;
import app.util.AppLog;
import app.util.JsonMapper;
import util.OaidCertHolder;
import app.util.NetworkListener;
import app.util.Pair;
import app.util.PrefsStore;
import app.util.StringUtils;
import network.NetworkType;
import crashreport.CrashReporter;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton facade; callers reach it through getInstance(), so every field below is process-wide
 * state.
 */
public class FunnyBridge {
    private static String TAG = "FunnyBridge";
    /**
     * Created eagerly when the class loads, before the static block below runs.
     */
    public static FunnyBridge mFunnyBridge = new FunnyBridge();
    static {
        OaidCertHolder.init();
    }
    /**
     * Channel type to ingest credentials; the same map object is handed to SendMessageWorker, so
     * later register calls reach the worker without rebuilding it.
     */
    private final ConcurrentHashMap<Integer, IngestSignature> hashMap = new ConcurrentHashMap<>();
    private static String mChannel = "";
    private static FunnySdkListener sFunnySdkListener;
    private boolean isInit = false;
    private Context mContext = null;
    private String mUserId = "";
    private String mAccountId = "";
    private String mDeviceId = "";
    private LifecycleCallbacks mLifecycleCallbacks = null;
    private ReceiverMsg mReceiverMsg = null;
    private NetworkListener mNetworkListenerHelper = new NetworkListener();
    private SendMessageWorker mSendMessageWorker = null;
    /**
     * Merged by setPresetData and read by getClientVersion; static so it can be filled before
     * initialization.
     */
    private static Map<String, Object> mCustomPresetProperties = new HashMap<>();
    private static BaseInfo mBaseInfo = new BaseInfo();
    /**
     * Reports made before init, keyed by their generated log id; a HashMap, so replay order does
     * not follow insertion order.
     */
    private final HashMap<String, CacheMethod> mCacheMethodMap = new HashMap<>();
    private static ICalibratedTime mCalibratedTime = null;
    /**
     * Holds "INIT" until doInitBase reads the real type; after that it is kept current by the
     * network listener callback.
     */
    private String mNetworkType = "INIT";
    private static String mSdkType = "Android";
    private static String mSdkVersion = "0.9.28";

    /**
     * Empty or null input is ignored, so the default "Android" stays; the value only reaches
     * BaseInfo when baseInfoInit runs.
     */
    public static void setPresetSdkType(String sdkType) {
        AppLog.debug(TAG + "=>setPresetSdkType - sdkType:" + sdkType);
        if (StringUtils.isEmptyString(sdkType)) {
            return;
        }
        mSdkType = sdkType;
    }

    /**
     * A start reason can only be read when the stored context is an Activity; any other context,
     * or an exception, yields "".
     */
    private String getStartReason(){
        String start_reason = "";
        try {
            Context context = mContext;
            if (context instanceof Activity){
                start_reason = ActivityUtils.getStartReason((Activity)context);
            }
        } catch (Exception e) {
            AppLog.warn("getStartReason=>获取预置属性 #start_reason 出错 error：" + e.getMessage());
        }
        return start_reason;
    }

    /**
     * Returns the encoded bytes of the OAID, or "" when no OAID is available or encoding throws,
     * so the #oaid property is always a string.
     */
    private String getOaid(){
        String oaid = IdUtils.getOaid();
        if (StringUtils.isEmptyString(oaid)){
            return "";
        }
        try {
            byte[] aaid = oaid.getBytes();
            String encryptOaid = StringEncoder.encode(aaid);
            return encryptOaid;
        } catch (Exception e) {
            AppLog.warn("getOaid=>获取 oaid 出错 error：" + e.getMessage());
        }
        return "";
    }

    /**
     * Same flow as getOaid, applied to the Android id from mContext.
     */
    private String getAndroidId(){
        String androidId = IdUtils.getAndroidId(mContext);
        if (StringUtils.isEmptyString(androidId)){
            return "";
        }
        try {
            byte[] aaid = androidId.getBytes();
            String encryptOaid = StringEncoder.encode(aaid);
            return encryptOaid;
        } catch (Exception e) {
            AppLog.warn("getAndroidId=>获取 androidId 出错 error：" + e.getMessage());
        }
        return "";
    }

    /**
     * A failing put is only logged, and the event is still reported with whatever properties were
     * set before the failure.
     */
    private void reportDeviceLogin(){
        JSONObject propertiesJson = new JSONObject();
        try {
            propertiesJson.put("#start_reason", getStartReason());
            propertiesJson.put("#oaid", getOaid());
            propertiesJson.put("#android_id", getAndroidId());
        } catch (Exception e) {
            AppLog.warn("reportDeviceLogin=>设置预置属性 #start_reason 出错 error：" + e.getMessage());
        }
        reportEvent("#device_login", propertiesJson.toString());
    }
    /**
     * Sends a device mutation (customType 2) with operate "set" (operateType 1) that carries only
     * #client_version.
     */
    private void reportDeviceMutation(String cVersion){
        JSONObject propertiesJson = new JSONObject();
        try {
            propertiesJson.put("#client_version", cVersion);
        } catch (Exception e) {
            AppLog.warn("reportDeviceMutation=>设置预置属性 #client_version 出错 error：" + e.getMessage());
        }
        reportCustom(2, 1, propertiesJson.toString());
    }
    /**
     * Returns the preset #client_version only when it was stored as a String; a number or a
     * missing key gives "".
     */
    private String getClientVersion(){
        try {
            if (mCustomPresetProperties != null && mCustomPresetProperties.containsKey("#client_version")) {
                Object vObject = mCustomPresetProperties.get("#client_version");
                if (vObject instanceof String){
                    return (String) vObject;
                }
            }
        } catch (Exception e) {
            AppLog.debug(TAG + "=>getClientVersion - error:" + e.getMessage());
        }
        return "";
    }
    /**
     * Runs right after isInit is set, or on a repeat init: a #device_login event, then a device
     * "setOnce" with no custom properties, then a device "set" of the client version when one was
     * preset.
     */
    private void reportInitPresetEvent(){
        reportDeviceLogin();
        reportCustom(2, 3, null);
        String CVersion = getClientVersion();
        if (!StringUtils.isEmptyString(CVersion)) {
            reportDeviceMutation(CVersion);
        }
    }

    public static FunnyBridge getInstance() {
        return mFunnyBridge;
    }

    /**
     * Loads the class named below by reflection and runs it as an IModuleInit; when the class is
     * absent or fails, the exception is only logged at debug level and startup carries on.
     */
    public void initModule(Activity act) {
        final String className = "com.belletec.event.analyzer.debug.InitTask";
        IModuleInit initTask;
        try {
            initTask = (IModuleInit) Class.forName(className).newInstance();
            initTask.init(act);
        } catch (Exception e) {
            AppLog.debug(e.toString());
        }

    }

    /**
     * Does nothing unless a listener was registered; the callback runs on the main looper and
     * always uses the "funnydb.init.complete" topic, with the code and message packed into a JSON
     * string.
     */
    private static void postMsgToUnity(final int code, final String message) {
        if (sFunnySdkListener == null) {
            return;
        }
        final JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("message", message);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        sFunnySdkListener.Post("funnydb.init.complete", json.toString());
                    }
                });

        } catch (JSONException e) {
            AppLog.error(e.toString());
        }
    }

    /**
     * Registration is skipped silently when either key is empty; a second call for the same
     * channel type replaces the earlier signature.
     */
    private void register(int channelType, String accessKeyId, String accessKeySecret, String endPoint) {
        if (TextUtils.isEmpty(accessKeyId) || TextUtils.isEmpty(accessKeySecret)) {
            return;
        }
        IngestSignature ingestSignature = new IngestSignature(accessKeyId, accessKeySecret, endPoint);
        hashMap.put(channelType, ingestSignature);
        AppLog.debug("register success");
    }

    /**
     * Replays each cached call through the 5-argument report methods with its original event time
     * and log id, so events keep their capture timestamp and are not given a new id; the cache is
     * cleared only if the whole loop completes.
     */
    private void reportCacheEvents() {
        if (mCacheMethodMap.size() == 0) {
            return;
        }
        try {
            for (Map.Entry<String, CacheMethod> eventEntry : mCacheMethodMap.entrySet()) {
                CacheMethod cacheMethod = eventEntry.getValue();
                if (AppLog.isDebug()) {
                    AppLog.debug("send cache events: " + cacheMethod.toString());
                }
                String methodName = cacheMethod.method;
                CacheParam cacheParam = cacheMethod.cacheParam;
                // Dispatches on the method name stored by saveMutationToCache or saveEventToCache;
                // any other name is only logged.
                switch (methodName) {
                    case "reportCustom": {
                        reportCustom(cacheParam.getCustomType(), cacheParam.getOperateType(), cacheParam.getCustomProperty(), cacheParam.getEventTime(), cacheParam.getLogId());
                    } break;
                    case "reportEvent": {
                        reportEvent(cacheParam.getEventName(), cacheParam.getCustomProperty(), cacheParam.getChannelType(), cacheParam.getEventTime(), cacheParam.getLogId());
                    } break;
                    default:
                        AppLog.warn("reportCacheEvents=>请检查是否变更或者增加了函数名！并做相应调整");
                        break;
                }
            }
            mCacheMethodMap.clear();
        } catch (Exception e) {
            AppLog.warn("reportCacheEvents=>error：" + e.getMessage());
        }
    }

    /**
     * Unregistering first keeps repeated calls from adding the same callbacks twice.
     */
    private void registerLifecycle() {
        if (mContext == null) {
            return;
        }
        try {
            Application application = (Application) mContext.getApplicationContext();
            if (application == null) {
                AppLog.error("registerLifecycle application is null");
                return;
            }
            if (mLifecycleCallbacks == null) {
                mLifecycleCallbacks = new LifecycleCallbacks(this);
            }
            application.unregisterActivityLifecycleCallbacks(mLifecycleCallbacks);
            application.registerActivityLifecycleCallbacks(mLifecycleCallbacks);
        } catch (Exception e) {
            AppLog.error("registerLifecycle error: " + e.getMessage());
        }
    }

    /**
     * The cutoff is the calibrated now minus a fixed 1296000000 ms; for now = 2,000,000,000,000 it
     * passes 1,998,704,000,000 to updateDBData.
     */
    private void updateDBDataWithSQL() {
        long current = getCalibratedTime().get(SystemClock.elapsedRealtime()).getTime();
        double twoMonth = (double) current - 1296000000;
        DBProcessor.getInstance().updateDBData(twoMonth);
    }

    /**
     * Copies identity fields and probes device details into the shared BaseInfo; an exception
     * partway through is logged and leaves the later fields unset.
     */
    private void baseInfoInit() {
        if (mBaseInfo == null) {
            return;
        }
        try {
            mBaseInfo.deviceId = mDeviceId;
            mBaseInfo.setUserId(mUserId);
            mBaseInfo.setAccountId(mAccountId);
            mBaseInfo.channel = mChannel;
            mBaseInfo.sdkType = mSdkType;
            mBaseInfo.sdkVersion = mSdkVersion;
            mBaseInfo.deviceModel = android.os.Build.MODEL;
            mBaseInfo.manufacturer = android.os.Build.MANUFACTURER;
            Pair screenSize = DeviceUtils.getScreenSize(mContext);
            int orientation = mContext.getResources().getConfiguration().orientation;
            boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
            // Screen size is mapped by orientation: with a pair of (1080, 2400), portrait gives
            // width 1080 and height 2400, while landscape gives width 2400 and height 1080.
            mBaseInfo.screenHeight = (Integer) (isPortrait ? screenSize.getSecond() : screenSize.getFirst());
            mBaseInfo.screenWidth = (Integer) (isPortrait ? screenSize.getFirst() : screenSize.getSecond());

            // Produces text such as "Android OS 13 API-33 (ID/INCREMENTAL)" from the Build fields.
            StringBuilder osStringBuilder = new StringBuilder("Android OS ");
            String os =
                    osStringBuilder.append(android.os.Build.VERSION.RELEASE)
                            .append(" API-")
                            .append(android.os.Build.VERSION.SDK_INT)
                            .append(" (")
                            .append(Build.ID)
                            .append("/")
                            .append(android.os.Build.VERSION.INCREMENTAL)
                            .append(")")
                            .toString();

            mBaseInfo.os = os;
            mBaseInfo.osPlatform = "Android";
            mBaseInfo.osVersion = "" + android.os.Build.VERSION.RELEASE;

            mBaseInfo.carrier = DeviceUtils.getCarrier(mContext);
            mBaseInfo.systemLanguage = Locale.getDefault().getLanguage();
            mBaseInfo.zoneOffset = TimeZoneUtils.getZoneOffset();
            mBaseInfo.ramCapacity = DeviceUtils.getRamCapacity(mContext);
            mBaseInfo.diskCapacity = DeviceUtils.getDiskCapacity();
            mBaseInfo.deviceName = DeviceUtils.getDeviceName(mContext);
            mBaseInfo.cpuModel = DeviceUtils.getCpuModel();
            mBaseInfo.cpuCoreCount = DeviceUtils.getCpuCoreCount();
            mBaseInfo.cpuFrequency = DeviceUtils.getCpuFrequency();
            mBaseInfo.appVersion = DeviceUtils.getAppVersion(mContext);
            mBaseInfo.isSimulator = SimulatorDetector.isSimulator();
        } catch (Exception e) {
            AppLog.error("getBaseInfo. error " + e.getMessage());
        }
    }

    /**
     * Everything happens in the device-id callback, so initialization finishes asynchronously
     * after initialize() has already returned.
     */
    private void doInitBase(final long createTime, final int channelType, final SDKInitCallback callback) {

        DeviceUtils.loadDeviceId(mContext, new DeviceUtils.DeviceUtilsCallback() {
            @Override
            public void onFinish(String deviceId) {
                // The loaded id overwrites any value that setDeviceId placed in mDeviceId.
                mDeviceId = deviceId;
                // A repeat call after setup only reports success and sends the preset events
                // again; the one-time setup below is skipped.
                if (isInit) {
                    if (callback != null) {
                        callback.onFinish(true, "init sdk success");
                    }
                    reportInitPresetEvent();
                    postMsgToUnity(0, "success");
                    return;
                }
                DBProcessor.getInstance().init(mContext);
                updateDBDataWithSQL();
                baseInfoInit();
                // The worker gets the calibrated clock and the shared signature map; it is created
                // once and kept for later inits.
                if (mSendMessageWorker == null) {
                    mSendMessageWorker = new SendMessageWorker(getCalibratedTime(), hashMap);
                }
                mReceiverMsg = new ReceiverMsg(mContext);
                mNetworkType = NetworkType.getNetworkType(mContext);
                mNetworkListenerHelper.register(mContext, new NetworkListener.StatusCallback() {
                    @Override
                    public void onStatusChanged(String netWorkStatus) {
                        mNetworkType = netWorkStatus;
                    }
                });
                registerLifecycle();
                AppLog.debug("doInitBase success");
                // Must be set before the preset events and the cache replay, because with isInit
                // false those calls would be cached again instead of sent.
                isInit = true;
                reportInitPresetEvent();
                AppForeground.setLaunchTime(createTime);
                CrashReporter.getInstance().start(mContext, createTime);
                reportCacheEvents();
                // Only the project channel notifies the Unity listener here; the callback is
                // notified for every channel.
                if (channelType == ReportChannel.CHANNEL_TYPE_PRJ.value) {
                    postMsgToUnity(0, "success");
                }
                if (callback != null) {
                    callback.onFinish(true, "init sdk success");
                }

            }
        });
    }

    /**
     * Level 2 when debugging, 1 otherwise, the same mapping as enableDebug(boolean).
     */
    public static void debuggable(boolean isDebug) {
        AppLog.setLevel(isDebug ? 2 : 1);
    }

    public static void registerNotification(FunnySdkListener sdkListener) {
        FunnyBridge.sFunnySdkListener = sdkListener;
    }

    public long getCurTimeInMills() {
        return getCalibratedTime().get(SystemClock.elapsedRealtime()).getTime();
    }

    /**
     * Replaces any existing calibrated clock with a new NTP-backed one that uses the listed
     * servers.
     */
    public static void initNtpServer() {
        String[] servers = {"ntp.aliyun.com", "time.android.com", "cn.pool.ntp.org"};
        mCalibratedTime = new CalibratedTimeWithNTP(servers);
    }

    /**
     * Creates the clock lazily on first use; get(elapsedRealtime) then returns the calibrated
     * current Date.
     */
    public ICalibratedTime getCalibratedTime() {
        if (mCalibratedTime == null) {
            initNtpServer();
        }
        return mCalibratedTime;
    }

    /**
     * Before init or when ConfigSettings forbids sending, the call is a no-op; otherwise it asks
     * the worker to send what it has queued.
     */
    public void flush() {
        if (!isInit) {
            return;
        }
        if (!ConfigSettings.canSend()) {
            return;
        }
        if (AppLog.isDebug()) {
            AppLog.debug("flush");
        }
        mSendMessageWorker.flush();
    }

    /**
     * Captures the calibrated time and a fresh log id now, so a replay after init keeps this
     * moment as the event time.
     */
    private void saveMutationToCache(int customType, int operateType, String customStr) {
        try {
            Date curData = getCalibratedTime().get(SystemClock.elapsedRealtime());
            String logId = DeviceUtils.generateLogId();
            CacheParam cacheParam =
                    new CacheParam(customType, operateType, customStr, curData.getTime(), logId);
            CacheMethod cacheMethod = new CacheMethod("reportCustom", cacheParam);
            mCacheMethodMap.put(logId, cacheMethod);
            AppLog.debug("saveMutationToCache=>mCacheMethodMap:" + mCacheMethodMap.toString());
        } catch (Exception e) {
            AppLog.debug("saveMutationToCache=>exception:" + e.getMessage());
        }
    }

    /**
     * Same as saveMutationToCache, but records a "reportEvent" entry with the event name and
     * channel type.
     */
    private void saveEventToCache(String eventName, int channelType, String customProperty) {
        try {
            String logId = DeviceUtils.generateLogId();
            Date curData = getCalibratedTime().get(SystemClock.elapsedRealtime());
            CacheParam cacheParam =
                    new CacheParam(eventName, channelType, customProperty, curData.getTime(), logId);
            CacheMethod cacheMethod = new CacheMethod("reportEvent", cacheParam);
            mCacheMethodMap.put(logId, cacheMethod);
            AppLog.debug("saveEventToCache=>mCacheMethodMap:" + mCacheMethodMap.toString());
        } catch (Exception e) {
            AppLog.debug("saveEventToCache=>exception:" + e.getMessage());
        }
    }

    /**
     * 自动上报预置事件
     *
     * @param customType 1=>user 2 => device.
     */
    private void autoReportCustom(int customType) {
        // Sends an empty "set" mutation so that only the preset identity fields go out; before
        // init this is cached like any other report, and exceptions are dropped.
        try {
            JSONObject propertiesJson = new JSONObject();
            getInstance().reportCustom(customType, 1, propertiesJson.toString());
        } catch (Exception e) {
        }
    }

    public void enableDebug() {
        AppLog.error("enableDebug");
        AppLog.setLevel(2);
    }

    public void reportEvent(String eventName, String customProperty) {
        reportEvent(eventName, customProperty, ReportChannel.CHANNEL_TYPE_PRJ.value);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Throws IllegalStateException until init completes; the context argument is not used.
     */
    public String getDeviceId(Context context) {
        if (isInit) {
            return mDeviceId;
        }
        throw new IllegalStateException("请在初始化后调用");
    }

    /**
     * Unlike getDeviceId, never throws and may return "" before the device id is loaded.
     */
    public String getCurrentDeviceId() {
        return mDeviceId;
    }

    /**
     * Updates the static field that baseInfoInit copies and the live BaseInfo, so it takes effect
     * both before and after init.
     */
    public static void setChannel(String channel) {
        if (AppLog.isDebug()) {
            AppLog.debug("setChannel: " + channel);
        }
        FunnyBridge.mChannel = channel;
        mBaseInfo.channel = channel;
    }

    public void setAccountId(String accountId) {
        mAccountId = accountId;
        mBaseInfo.setAccountId(accountId);
    }

    /**
     * Only works before init. An id already stored under "device_id" wins over the argument;
     * otherwise the argument is stored and a device mutation is queued.
     */
    public void setDeviceId(Context context, String deviceId) {
        if (AppLog.isDebug()) {
            AppLog.debug("setDeviceId: " + deviceId);
        }
        if (isInit) {
            if (AppLog.isDebug()) {
                AppLog.warn("调用失败，请在初始化前进行调用");
            }
            return;
        }
        PrefsStore prefsStore = new PrefsStore(context);
        String curDeviceId = prefsStore.getString("device_id", null);
        if (!TextUtils.isEmpty(curDeviceId)) {
            if (AppLog.isDebug()) {
                AppLog.warn("Not many updates，set deviceId failed，cur deviceID: " + curDeviceId);
            }
            mDeviceId = curDeviceId;
        } else {
            mDeviceId = deviceId;
            prefsStore.putString("device_id", deviceId);
            mBaseInfo.deviceId = mDeviceId;
            autoReportCustom(2);
        }

    }

    public void setOAIDCerAssetName(String assetName){
        OaidCertHolder.setCertAssetName(assetName);
    }

    public void setOAIDCerInfo(String certInfo){
        OaidCertHolder.setCertInfo(certInfo);
    }

    /**
     * Values below 1000 are ignored and values above 60000 are clamped: 500 leaves the setting
     * unchanged, while 90000 stores 60000.
     */
    public void setReportInterval(int interval) {
        if (AppLog.isDebug()) {
            AppLog.debug(TAG + "->setReportInterval: " + interval);
        }
        if (interval < 1000) {
            if (AppLog.isDebug()) {
                AppLog.warn("reportInterval can't < 1000");
            }
            return;
        }
        if (interval > 60000) {
            if (AppLog.isDebug()) {
                AppLog.warn("reportInterval can't > 60000, use 60000");
            }

            interval = 60000;
        }
        ConfigSettings.setReportInterval(interval);
    }

    /**
     * Accepts 1 to 50; 0 is ignored and 80 is stored as 50.
     */
    public void setReportLimit(int limit) {
        if (AppLog.isDebug()) {
            AppLog.debug(TAG + "->setReportLimit: " + limit);
        }
        if (limit < 1) {
            if (AppLog.isDebug()) {
                AppLog.warn("reportSizeLimit can't < 1");
            }
            return;
        }
        if (limit > 50) {
            if (AppLog.isDebug()) {
                AppLog.warn("reportSizeLimit can't > 50, use 50");
            }
            limit = 50;
        }
        ConfigSettings.setReportSizeLimit(limit);
    }

    /**
     * Only 1, 2 or 3 are stored; any other value is logged and dropped.
     */
    public void setSDKStatus(int status) {
        if (AppLog.isDebug()) {
            AppLog.debug(TAG + "->setSDKStatus: " + status);
        }
        if (status != 1 && status != 2 && status != 3) {
            if (AppLog.isDebug()) {
                AppLog.warn("status illegal");
            }
        } else {
            ConfigSettings.setSdkStatus(status);
        }
    }

    /**
     * Only 1 or 2 are stored; any other value is logged and dropped.
     */
    public void setSDKSendType(int sendType) {
        if (AppLog.isDebug()) {
            AppLog.debug(TAG + "->setSDKSendType: " + sendType);
        }
        if (sendType != 1 && sendType != 2) {
            if (AppLog.isDebug()) {
                AppLog.warn("sendType illegal");
            }
        } else {
            ConfigSettings.setSendType(sendType);
        }
    }

    /**
     * Returns null before init, so callers must wait for the init callback.
     */
    public BaseInfo getBaseInfo() {
        if (!isInit) {
            return null;
        }
        if (mBaseInfo == null) {
            baseInfoInit();
        }
        return mBaseInfo;
    }

    /**
     * Updates BaseInfo before sending the user mutation, so the new id is the #identify value; an
     * empty or "unknown" id causes reportCustom to send nothing.
     */
    public void setUserId(String userId) {
        if (AppLog.isDebug()) {
            AppLog.debug("setUserId: " + userId);
        }
        mUserId = userId;
        mBaseInfo.setUserId(userId);
        autoReportCustom(1);
    }

    /**
     * For install, crash and device-login events, the user and account ids are removed from the
     * payload even though the preset step may have added them.
     */
    private void removeJsonUserIdData(String eventName, JSONObject reportJson) {
        try {
            if ("#app_install".equals(eventName)
                    || "#app_crash".equals(eventName)
                    || "#device_login".equals(eventName)) {
                if (reportJson.has("#user_id")) {
                    reportJson.remove("#user_id");
                }
                if (reportJson.has("#account_id")) {
                    reportJson.remove("#account_id");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Parses a JSON object string and merges it into both the static map and BaseInfo's map; later
     * keys overwrite earlier ones, and empty input or an empty map is ignored.
     */
    public static void setPresetData(String properties) {
        AppLog.debug(TAG + "=>setPresetData - properties:" + properties);
        if (StringUtils.isEmptyString(properties)) {
            return;
        }
        Map<String, Object> propertiesMap = JsonMapper.jsonToMap(properties);
        if (propertiesMap.isEmpty()) {
            return;
        }
        mCustomPresetProperties.putAll(propertiesMap);
        mBaseInfo.mCustomPresetProperties.putAll(mCustomPresetProperties);
    }

    public static void setSdkVersion(String sdkVersion) {
        AppLog.debug(TAG + "=>setSdkVersion - sdkVersion:" + sdkVersion);
        if (StringUtils.isEmptyString(sdkVersion)) {
            return;
        }
        mSdkVersion = sdkVersion;
    }

    /**
     * Passes 0 and "" so the 5-argument form stamps the current calibrated time and generates a
     * new log id.
     */
    public void reportCustom(int customType, int operateType, String customStr) {
        if (!isInit) {
            saveMutationToCache(customType, operateType, customStr);
            return;
        }
        if (!ConfigSettings.canCollect()) {
            return;
        }
        if (AppLog.isDebug()) {
            AppLog.debug("reportCustom customType: " + customType + " customStr: " + customStr + " operateType:" + operateType);
        }
        reportCustom(customType, operateType, customStr, 0L, "");
    }

    /**
     * Builds {"type": "UserMutation" or "DeviceMutation", "data": {...}} and sends it on the
     * project channel. A customType other than 1 or 2 sends nothing, and a customStr that is not
     * valid JSON throws, so the error is logged and nothing is sent.
     */
    public void reportCustom(int customType, int operateType, String customStr, long eventTime, String logId) {
        if (!isInit) {
            saveMutationToCache(customType, operateType, customStr);
            return;
        }
        if (!ConfigSettings.canCollect()) {
            return;
        }
        if (AppLog.isDebug()) {
            AppLog.debug("reportCustom customType: " + customType + " customStr: " + customStr + " operateType:" + operateType);
        }
        try {
            JSONObject resultJson = new JSONObject();
            // Operate types 1, 2 and 3 map to set, add and setOnce; any other value leaves out the
            // #operate key.
            switch (operateType) {
                case 1:
                    resultJson.put("#operate", "set");
                    break;
                case 2:
                    resultJson.put("#operate", "add");
                    break;
                case 3:
                    resultJson.put("#operate", "setOnce");
                    break;
                default:
                    break;
            }
            JSONObject propertiesJson;
            if (TextUtils.isEmpty(customStr)) {
                propertiesJson = new JSONObject();
            } else {
                propertiesJson = new JSONObject(customStr);
            }
            Date curData = getCalibratedTime().get(SystemClock.elapsedRealtime());
            // A non-positive eventTime means a live call, so the current time is used; a positive
            // one comes from a cache replay.
            resultJson.put("#time", eventTime <= 0 ? curData.getTime() : eventTime);
            resultJson.put("#log_id", StringUtils.isEmptyString(logId) ? DeviceUtils.generateLogId() : logId);
            ActivityUtils.appendPresetProperties(resultJson, mBaseInfo);

            JSONObject jsonObject = new JSONObject();
            switch (customType) {
                case 1: {
                    if ("unknown".equals(mBaseInfo.getUserId()) || "".equals(mBaseInfo.getUserId())) {
                        return;
                    }
                    resultJson.put("#identify", mBaseInfo.getUserId());
                    jsonObject.put("type", "UserMutation");
                }
                break;
                case 2: {
                    if ("unknown".equals(mBaseInfo.deviceId) || "".equals(mBaseInfo.deviceId)) {
                        return;
                    }
                    // Hardware properties are sent only with setOnce.
                    if (operateType == 3) {
                        propertiesJson.put("#ram_capacity", mBaseInfo.ramCapacity);
                        propertiesJson.put("#disk_capacity", mBaseInfo.diskCapacity);
                        propertiesJson.put("#cpu_model", mBaseInfo.cpuModel);
                        propertiesJson.put("#cpu_core_count", mBaseInfo.cpuCoreCount);
                        propertiesJson.put("#cpu_frequency", mBaseInfo.cpuFrequency);
                        propertiesJson.put("#screen_width", mBaseInfo.screenWidth);
                        propertiesJson.put("#screen_height", mBaseInfo.screenHeight);
                    }
                    propertiesJson.put("#device_id", mBaseInfo.deviceId);
                    propertiesJson.put("#device_model", mBaseInfo.deviceModel);
                    propertiesJson.put("#device_name", mBaseInfo.deviceName);
                    propertiesJson.put("#manufacturer", mBaseInfo.manufacturer);
                    propertiesJson.put("#simulator", mBaseInfo.isSimulator);
                    ActivityUtils.appendPresetProperties(propertiesJson, mBaseInfo);
                    resultJson.put("#identify", mBaseInfo.deviceId);
                    jsonObject.put("type", "DeviceMutation");
                }
                break;
                default:
                    return;
            }
            resultJson.put("properties", propertiesJson);
            jsonObject.put("data", resultJson);
            mSendMessageWorker.reportEvent(jsonObject, ReportChannel.CHANNEL_TYPE_PRJ.value);

        } catch (Exception e) {
            AppLog.error("reportCustom error: " + e.getMessage());
        }
    }

    /**
     * Defaults the time and log id the same way as the 4-argument reportCustom overload.
     */
    public void reportEvent(String eventName, String customProperty, int channelType) {
        if (!isInit) {
            saveEventToCache(eventName, channelType, customProperty);
            return;
        }
        if (!ConfigSettings.canCollect()) {
            return;
        }
        if (AppLog.isDebug()) {
            AppLog.debug("reportEvent eventName: " + eventName + "\ncustomProperty: " + customProperty);
        }
        reportEvent(eventName, customProperty, channelType, 0L, "");
    }

    /**
     * Builds the event body: base keys first, then the caller's keys, then the BaseInfo-driven
     * appends, and wraps it as {"type": "Event", "data": ...} for the given channel.
     */
    public void reportEvent(String eventName, String customProperty, int channelType, long eventTime, String logId) {
        if (!isInit) {
            saveEventToCache(eventName, channelType, customProperty);
            return;
        }
        if (!ConfigSettings.canCollect()) {
            return;
        }
        if (AppLog.isDebug()) {
            AppLog.debug("reportEvent eventName: " + eventName + "\ncustomProperty: " + customProperty);
        }
        try {
            JSONObject jsonObject = new JSONObject();
            Date curData = getCalibratedTime().get(SystemClock.elapsedRealtime());
            jsonObject.put("#time", eventTime <= 0 ? curData.getTime() : eventTime);
            jsonObject.put("#log_id", StringUtils.isEmptyString(logId) ? DeviceUtils.generateLogId() : logId);
            jsonObject.put("#simulator", mBaseInfo.isSimulator);
            jsonObject.put("#event", eventName);

            try {
                //用户传递的variableProperty
                if (!TextUtils.isEmpty(customProperty)) {
                    JSONObject variableProperty = new JSONObject(customProperty);
                    Iterator<String> iterator = variableProperty.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        jsonObject.put(key, variableProperty.get(key));
                    }
                }
            } catch (JSONException e) {
                AppLog.error("reportEvent customProperty error: " + e.getMessage());
            }
            if (mBaseInfo != null) {
                ActivityUtils.appendPresetProperties(jsonObject, mBaseInfo);
                ActivityUtils.appendRuntimeProperties(jsonObject, mBaseInfo, mReceiverMsg, mContext);
                ActivityUtils.appendChannelProperties(eventName, jsonObject, mBaseInfo, mChannel);
                ActivityUtils.appendBaseInfo(jsonObject, mBaseInfo);
                ActivityUtils.appendEventProperties(eventName, jsonObject, mBaseInfo);
                removeJsonUserIdData(eventName, jsonObject);
            }
            JSONObject resultJson = new JSONObject();
            resultJson.put("type", "Event");
            resultJson.put("data", jsonObject);
            mSendMessageWorker.reportEvent(resultJson, channelType);
        } catch (Exception e) {
            AppLog.error("reportEvent error: " + e.getMessage());
        }

    }

    public void enableDebug(boolean isDebug) {
        AppLog.setLevel(isDebug ? 2 : 1);
    }

    /**
     * Same as the full overload, but with no callback.
     */
    public int initialize(Context context, String accessKeyId, String accessKeySecret, String endPoint, long createTime) {
        return initialize(context, accessKeyId, accessKeySecret, endPoint, createTime, null);
    }

    /**
     * Returns 1 once setup has been started, not when it finishes, so completion is signalled only
     * through the callback or the Unity listener. Returns -1 if an exception is thrown before that
     * point.
     */
    public int initialize(Context context, String accessKeyId, String accessKeySecret, String endPoint, long createTime, SDKInitCallback callback) {
        mContext = context;
        // The default endpoint is applied only when both keys are present and endPoint is exactly
        // ""; a null endPoint is passed on unchanged.
        if (!TextUtils.isEmpty(accessKeyId) && !TextUtils.isEmpty(accessKeySecret) && "".equals(endPoint)) {
            endPoint = "https://ingest.sg.eventhub.example";
        }
        try {
            int channelType = ReportChannel.CHANNEL_TYPE_PRJ.value;
            register(channelType, accessKeyId, accessKeySecret, endPoint);
            // On a repeat call, the signature above has already been replaced and success is
            // reported at once, without running doInitBase.
            if (isInit) {
                if (callback != null) {
                    callback.onFinish(true, "init sdk success");
                }
                postMsgToUnity(0, "success");
                return 1;
            }
            doInitBase(createTime, channelType, callback);
        } catch (Exception e) {
            AppLog.error("initialize error: " + e.getMessage());
            if (callback != null) {
                callback.onFinish(false, e.getMessage());
            }
            postMsgToUnity(-1, e.getMessage());
            return -1;
        }
        return 1;
    }

    /**
     * Only registers credentials for the channel type given by times; it does not run doInitBase,
     * so isInit is left unchanged.
     */
    public int initialize(Context context, HashMap<String, String> profile, int times) {
        mContext = context;
        // A missing key gives null, which register treats as empty and skips, and the method still
        // returns 1.
        String accessKeyId = profile.get("accessKeyId");
        String accessKeySecret = profile.get("accessKeySecret");
        String endPoint = profile.get("endPoint");
        if ("".equals(endPoint)) {
            endPoint = "https://ingest.sg.eventhub.example";
        }
        try {
            register(times, accessKeyId, accessKeySecret, endPoint);
        } catch (Exception e) {
            AppLog.error("initialize error: " + e.getMessage());
            return -1;
        }
        return 1;
    }
}
