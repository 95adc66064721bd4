/*
 * Stand-in for the Aliyun number-auth SDK's entry (com.mobile.auth.gatewayauth, shipped as AARs
 * that no Maven registry serves), with only the members the phone module calls, written from how
 * it calls them. One helper per process; getInstance gives it the latest token listener. Every
 * answer is posted to the main thread as a JSON result with a "code": checkEnvAvailable answers
 * 600024 when the SDK info is set and a SIM is in (CarrierGateway), else 600008 / 600007;
 * accelerateLoginPage answers the SIM's carrier; getLoginToken shows the auth page (a dialog over
 * the activity: masked number, privacy check box, login button, switch text) and answers 600001.
 * Its login button gives the click 700002 and, with the box ticked, a token that CarrierGateway
 * issued for the SIM's number (600000, or 600011 when none was issued); without the tick it gives
 * the click 700006 and nothing more. The box gives 700003, the switch text 700001, the back key
 * 700000 (a token failure; the page stays when the app controls the cancel). quitLoginPage closes
 * the page.
 */
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberAuthHelper {
    private static PhoneNumberAuthHelper instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private TokenResultListener tokenListener;
    private UIClickListener clickListener;
    private AuthUIConfig uiConfig = new AuthUIConfig.Builder().create();
    private String sdkInfo = "";
    private boolean userControlsCancel;
    private Dialog authPage;
    private CheckBox privacyBox;

    private PhoneNumberAuthHelper() {
    }

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) instance = new PhoneNumberAuthHelper();
        instance.tokenListener = listener;
        return instance;
    }

    public void setAuthSDKInfo(String info) {
        sdkInfo = info == null ? "" : info;
    }

    public void setUIClickListener(UIClickListener listener) {
        clickListener = listener;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        uiConfig = config;
    }

    /** The app, not the SDK, closes the page after a cancel. */
    public void userControlAuthPageCancel() {
        userControlsCancel = true;
    }

    public void closeAuthPageReturnBack(boolean close) {
    }

    public void setAuthPageUseDayLight(boolean dayLight) {
    }

    public void expandAuthPageCheckedScope(boolean expand) {
    }

    public void keepAllPageHideNavigationBar() {
    }

    public void keepAuthPageLandscapeFullSreen(boolean keep) {
    }

    public void checkEnvAvailable(int type) {
        if (sdkInfo.isEmpty()) {
            failed("600008", "auth SDK info is not set");
        } else if (CarrierGateway.simNumber() == null) {
            failed("600007", "no SIM card");
        } else {
            succeeded(result("600024", "terminal supports auth"));
        }
    }

    public void accelerateLoginPage(int timeoutMillis, PreLoginResultListener listener) {
        String number = CarrierGateway.simNumber();
        String carrier = CarrierGateway.carrier();
        main.post(() -> {
            if (number == null) listener.onTokenFailed(carrier, "no SIM card");
            else listener.onTokenSuccess(carrier);
        });
    }

    public void getLoginToken(Context context, int timeoutMillis) {
        String number = CarrierGateway.simNumber();
        if (number == null || !(context instanceof Activity)) {
            failed("600002", number == null ? "no SIM card" : "auth page needs an activity");
            return;
        }
        main.post(() -> showAuthPage((Activity) context, number));
    }

    /** Whether the auth page's privacy box is ticked. */
    public boolean isPrivacyBoxTicked() {
        return privacyBox != null && privacyBox.isChecked();
    }

    public void quitLoginPage() {
        main.post(() -> {
            if (authPage != null) authPage.dismiss();
            authPage = null;
            privacyBox = null;
        });
    }

    private void showAuthPage(Activity activity, String number) {
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView numberView = new TextView(activity);
        numberView.setText(number.length() > 7 ? number.substring(0, 3) + "****" + number.substring(number.length() - 4) : number);
        privacyBox = new CheckBox(activity);
        privacyBox.setTag("privacy");
        privacyBox.setChecked((Boolean) uiConfig.get("PrivacyState", false));
        privacyBox.setOnClickListener(v -> click(activity, "700003"));
        Button login = new Button(activity);
        login.setTag("login");
        login.setText("Login");
        login.setOnClickListener(v -> {
            if (!isPrivacyBoxTicked()) {
                click(activity, "700006");
                return;
            }
            click(activity, "700002");
            String token = CarrierGateway.issueToken();
            if (token == null) {
                failed("600011", "the gateway issued no token");
                return;
            }
            JSONObject answer = result("600000", "got the token");
            put(answer, "token", token);
            succeeded(answer);
        });
        TextView switchText = new TextView(activity);
        switchText.setTag("switch");
        switchText.setText((String) uiConfig.get("SwitchAccText", ""));
        switchText.setOnClickListener(v -> click(activity, "700001"));
        page.addView(numberView);
        page.addView(privacyBox);
        page.addView(login);
        page.addView(switchText);
        authPage = new Dialog(activity);
        authPage.setContentView(page);
        authPage.setCancelable(!userControlsCancel);
        authPage.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode != android.view.KeyEvent.KEYCODE_BACK || event.getAction() != android.view.KeyEvent.ACTION_UP) return false;
            failed("700000", "user cancelled");
            if (!userControlsCancel) quitLoginPage();
            return true;
        });
        authPage.show();
        succeeded(result("600001", "auth page shown"));
    }

    private void click(Context context, String code) {
        JSONObject details = new JSONObject();
        put(details, "isChecked", isPrivacyBoxTicked());
        if (clickListener != null) clickListener.onClick(code, context, details.toString());
    }

    private void succeeded(JSONObject result) {
        TokenResultListener listener = tokenListener;
        main.post(() -> listener.onTokenSuccess(result.toString()));
    }

    private void failed(String code, String message) {
        TokenResultListener listener = tokenListener;
        main.post(() -> listener.onTokenFailed(result(code, message).toString()));
    }

    private static JSONObject result(String code, String message) {
        JSONObject result = new JSONObject();
        put(result, "code", code);
        put(result, "msg", message);
        return result;
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
