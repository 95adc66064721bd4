package com.belletec.eventAnalyzer.callBack;

/**
 * Receives the SDK's notifications (name and JSON message) on the main thread.
 */
public interface FunnySdkListener {
    void Post(String name, String message);

    void Post(String name);
}
