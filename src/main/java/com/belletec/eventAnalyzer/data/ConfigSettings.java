package com.belletec.eventAnalyzer.data;

/**
 * Settings the game makes at run time. SDK status: 1 collects and sends, 2 collects and keeps the
 * reports without sending them, 3 stops collecting. Send type: 1 sends at once through the memory
 * queue, 2 stores each report in the database for the periodic upload.
 */
public final class ConfigSettings {
    private static volatile int sdkStatus = 1;
    private static volatile int sendType = 1;
    private static volatile int reportInterval = 10000;
    private static volatile int reportSizeLimit = 20;

    public static boolean canCollect() {
        return sdkStatus != 3;
    }

    public static boolean canSend() {
        return sdkStatus == 1;
    }

    public static boolean canToDB() {
        return sdkStatus == 2;
    }

    public static void setSdkStatus(int status) {
        sdkStatus = status;
    }

    public static int getSendType() {
        return sendType;
    }

    public static void setSendType(int type) {
        sendType = type;
    }

    /**
     * Milliseconds between two uploads of stored reports.
     */
    public static int getReportInterval() {
        return reportInterval;
    }

    public static void setReportInterval(int interval) {
        reportInterval = interval;
    }

    /**
     * Most stored reports sent in one request.
     */
    public static int getReportSizeLimit() {
        return reportSizeLimit;
    }

    public static void setReportSizeLimit(int limit) {
        reportSizeLimit = limit;
    }
}
