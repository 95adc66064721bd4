package com.belletec.eventAnalyzer.callBack;

public interface SDKInitCallback {
    void onFinish(boolean isSuccess, String message);
}
