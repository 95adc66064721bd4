package com.belletec.eventAnalyzer.data;

/**
 * Back-off after failed uploads: each run of failures raises the retry weight, each success lowers
 * it. While it is above 0, reports are not sent at once and the periodic upload waits longer.
 */
public final class SendConfigSettings {
    private static final int MAX_RETRY_WEIGHT = 5;
    private static int retryWeight = 0;

    public static synchronized boolean isNormalReport() {
        return retryWeight == 0;
    }

    /**
     * Seconds between periodic uploads: the report interval, times one more than the retry weight.
     */
    public static synchronized int getWorkDelayTime() {
        return Math.max(1, ConfigSettings.getReportInterval() / 1000) * (retryWeight + 1);
    }

    public static synchronized void incrementRetryWeight() {
        retryWeight = Math.min(MAX_RETRY_WEIGHT, retryWeight + 1);
    }

    public static synchronized void decrementRetryWeight() {
        retryWeight = Math.max(0, retryWeight - 1);
    }
}
