/*
 * Stand-in for the Alipay SDK's EnvUtils (com.alipay.sdk:alipaysdk-android is not served by any
 * registry): the environment, online or sandbox, that PayTask pays in; see PayTask.
 */
package com.alipay.sdk.app;

public final class EnvUtils {
    public enum EnvEnum { ONLINE, SANDBOX }

    private static volatile EnvEnum env = EnvEnum.ONLINE;

    private EnvUtils() {
    }

    public static void setEnv(EnvEnum value) {
        env = value;
    }

    static EnvEnum env() {
        return env;
    }
}
