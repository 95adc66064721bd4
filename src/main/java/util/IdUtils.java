package util;

import android.content.Context;
import android.provider.Settings;

public final class IdUtils {
    /**
     * The OAID comes from the phone maker's identifier service, read with the certificate that
     * OaidCertHolder keeps. No such service is linked in, so there is no OAID: "".
     */
    public static String getOaid() {
        return "";
    }

    public static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return "";
        }
    }
}
