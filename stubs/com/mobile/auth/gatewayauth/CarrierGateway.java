/*
 * Part of the stand-in for the Aliyun number-auth SDK (not served by any registry), not of its
 * API: what the real SDK gets from the device and the carrier. The device's SIM (its phone number
 * and carrier, none until one is inserted) and the gateway that issues a one-time token for that
 * number. In the tests the gateway is the backend stand-in (BackendStandIn.issueOneTapToken),
 * which later exchanges the token for the number's account.
 */
package com.mobile.auth.gatewayauth;

import java.util.function.Function;

public final class CarrierGateway {
    private static volatile String simNumber;
    private static volatile String carrier = "";
    private static volatile Function<String, String> issuer;

    private CarrierGateway() {
    }

    /** Puts a SIM with this number and carrier in the device; a null number takes it out. */
    public static void insertSim(String number, String carrier) {
        simNumber = number;
        CarrierGateway.carrier = carrier == null ? "" : carrier;
    }

    /** The gateway that issues a token for a phone number. */
    public static void setIssuer(Function<String, String> tokenIssuer) {
        issuer = tokenIssuer;
    }

    static String simNumber() {
        return simNumber;
    }

    static String carrier() {
        return carrier;
    }

    /** A token for the SIM's number, or null when there is no SIM or no gateway. */
    static String issueToken() {
        Function<String, String> gateway = issuer;
        String number = simNumber;
        return gateway == null || number == null ? null : gateway.apply(number);
    }
}
