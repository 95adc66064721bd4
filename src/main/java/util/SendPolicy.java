package util;

import com.belletec.eventAnalyzer.data.ConfigSettings;

public final class SendPolicy {
    /**
     * Send type 2 keeps every report in the database for the periodic upload.
     */
    public static boolean isDbOnly() {
        return ConfigSettings.getSendType() == 2;
    }
}
