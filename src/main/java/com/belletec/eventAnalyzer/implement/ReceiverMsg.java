package com.belletec.eventAnalyzer.implement;

import android.content.Context;

import network.NetworkType;

/**
 * Answers the run-time state that goes with each event.
 */
public class ReceiverMsg {
    private final Context context;

    public ReceiverMsg(Context context) {
        this.context = context;
    }

    public String getNetworkType() {
        return NetworkType.getNetworkType(context);
    }
}
