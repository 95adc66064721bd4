package com.belletec.eventAnalyzer.model;

/**
 * The arguments of a cached reportCustom (custom type, operate type) or reportEvent (event name,
 * channel type) call, with the time and log id taken when it was made.
 */
public class CacheParam {
    private int customType;
    private int operateType;
    private String eventName;
    private int channelType;
    private final String customProperty;
    private final long eventTime;
    private final String logId;

    public CacheParam(int customType, int operateType, String customProperty, long eventTime, String logId) {
        this.customType = customType;
        this.operateType = operateType;
        this.customProperty = customProperty;
        this.eventTime = eventTime;
        this.logId = logId;
    }

    public CacheParam(String eventName, int channelType, String customProperty, long eventTime, String logId) {
        this.eventName = eventName;
        this.channelType = channelType;
        this.customProperty = customProperty;
        this.eventTime = eventTime;
        this.logId = logId;
    }

    public int getCustomType() {
        return customType;
    }

    public int getOperateType() {
        return operateType;
    }

    public String getEventName() {
        return eventName;
    }

    public int getChannelType() {
        return channelType;
    }

    public String getCustomProperty() {
        return customProperty;
    }

    public long getEventTime() {
        return eventTime;
    }

    public String getLogId() {
        return logId;
    }
}
