package util;

import android.os.Build;

public final class SimulatorDetector {
    public static boolean isSimulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || "goldfish".equals(Build.HARDWARE)
                || "ranchu".equals(Build.HARDWARE);
    }
}
