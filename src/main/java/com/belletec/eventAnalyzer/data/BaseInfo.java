package com.belletec.eventAnalyzer.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Device, app and identity details that go with every report.
 */
public class BaseInfo {
    public String deviceId = "";
    public String channel = "";
    public String sdkType = "";
    public String sdkVersion = "";
    public String deviceModel = "";
    public String manufacturer = "";
    public int screenWidth;
    public int screenHeight;
    public String os = "";
    public String osPlatform = "";
    public String osVersion = "";
    public String carrier = "";
    public String systemLanguage = "";
    public double zoneOffset;
    public long ramCapacity;
    public long diskCapacity;
    public String deviceName = "";
    public String cpuModel = "";
    public int cpuCoreCount;
    public long cpuFrequency;
    public String appVersion = "";
    public boolean isSimulator;
    public final Map<String, Object> mCustomPresetProperties = new HashMap<>();
    private String userId = "";
    private String accountId = "";

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
