package util;

/**
 * Keeps the certificate for the OAID service: the name of an asset holding it, or its text.
 */
public final class OaidCertHolder {
    private static String certAssetName;
    private static String certInfo;

    public static void init() {
        certAssetName = "";
        certInfo = "";
    }

    public static void setCertAssetName(String assetName) {
        certAssetName = assetName;
    }

    public static void setCertInfo(String info) {
        certInfo = info;
    }
}
