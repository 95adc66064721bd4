package com.belletec.eventAnalyzer.tools;

import app.util.AppLog;

/**
 * Error log for the Godot bridge; it writes through the SDK's own log.
 */
public final class FunnyLog {
    public static void funnyError(String message) {
        AppLog.error(message);
    }
}
