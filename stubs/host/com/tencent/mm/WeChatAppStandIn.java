/*
 * Stand-in for the WeChat app (package com.tencent.mm), a host program that is not rebuilt here;
 * test and start-example code only (stubs/host is compiled with the tests, not with the app,
 * because it needs Robolectric). The game talks to it through the real WeChat SDK
 * (wechat-sdk-android 6.8.0), and it answers through that SDK's own classes, as the app does.
 *
 * install() puts the app on Robolectric's simulated device: package com.tencent.mm signed with
 * the certificate the SDK checks for (read from the SDK's WXApiImplComm.WX_APP_SIGNATURE at run
 * time), the SDK's entry activity in it (MMessageActV2.MM_MSG_ENTRY_CLASS_NAME), a launcher
 * activity (this class's name) and the content provider the SDK asks (its token for the SDK and the
 * mini-program launch). The SDK's registerApp broadcasts the app id and package to WeChat, with
 * WeChat's permission; Robolectric delivers it only to receivers whose context (the game's, here)
 * holds that permission, so the app reads the registrations from the broadcasts Robolectric
 * records.
 *
 * Robolectric only records the activities an app starts: whoever plays the system (the start
 * example's GodotStandIn, the tests' GodotSdkHost) hands the intents for com.tencent.mm to
 * handle(). An auth request (SendAuth.Req) is answered at once with a SendAuth.Resp: the user
 * signed in to WeChat (signIn) agrees by default and the code comes from WeChat's server (the
 * backend stand-in, which later exchanges it in login_by_wechat); answer() makes the user cancel
 * or deny instead, and with nobody signed in the answer is ERR_AUTH_DENIED. A mini-program launch
 * (the SDK opens WeChat, then asks the provider) runs when WeChat opens, and is answered when the
 * mini program returns, here at once, with a WXLaunchMiniProgram.Resp whose extMsg is the mini
 * program's (miniProgramAnswers). Each answer is built by the SDK's MMessageActV2.send from
 * WeChat's side (package com.tencent.mm), so its checksum is the SDK's, and goes to
 * <package>.wxapi.WXEntryActivity of the app that asked. What it does is printed as
 * "[wechat] ...".
 *
 * A pay request (PayReq, at the pay entry that the app's meta-data names to the SDK) is answered
 * at once with a PayResp (COMMAND_PAY_BY_WX, the request's prepayId and extData) to
 * <package>.wxapi.WXPayEntryActivity. It is a billing stand-in: its player does not pay, the answer
 * is errCode -2 (cancelled). Only test code calls pays(server): then the player pays, and before
 * the answer WeChat Pay's server, {@code server}, learns of it (prepay id, WeChat's trade number;
 * in the tests the backend stand-in's weChatPayNotice, its v1/pay/notify). returnsThroughWeChat(false)
 * plays a player who goes back to the game by the system, not by WeChat's button: no answer is sent.
 */
package com.tencent.mm;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.UUID;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import static org.robolectric.Shadows.shadowOf;

public final class WeChatAppStandIn {
    public static final String PACKAGE = MMessageActV2.MM_ENTRY_PACKAGE_NAME;
    private static final String PROVIDER = "com.tencent.mm.sdk.comm.provider";
    /** The registration the SDK broadcasts in registerApp. */
    private static final String ACTION_REGISTER = "com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER";
    /** The extra by which the SDK's handleIntent knows an intent comes from WeChat. */
    private static final String TOKEN_KEY = "wx_token_key";
    private static final String TOKEN_VALUE = "com.tencent.mm.openapi.token";
    /** The meta-data by which the SDK finds WeChat's pay entry, and that entry (this stand-in's own name). */
    private static final String PAY_ENTRY_META = "com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME";
    private static final String PAY_ENTRY = WeChatAppStandIn.class.getName() + "$PayEntry";

    private final Application application;
    private final Function<String, String> server;
    private final Consumer<String> out;
    /** WeChat's side: a context whose package is com.tencent.mm, from which the answers are sent. */
    private final Context wechat;
    /** The tokens handed to the SDK. */
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** The mini-program launches the SDK asked for, run when WeChat opens. */
    private final Queue<String[]> launches = new ConcurrentLinkedQueue<>();
    private String user;
    private int choice = BaseResp.ErrCode.ERR_OK;
    private String miniProgramExtMsg = "";
    /** WeChat Pay's server while the player pays (test code only); null: the player cancels. */
    private BiConsumer<String, String> payServer;
    private boolean returnsThroughWeChat = true;

    private WeChatAppStandIn(Function<String, String> server, Consumer<String> out) {
        this.application = RuntimeEnvironment.getApplication();
        this.server = server;
        this.out = out;
        this.wechat = new ContextWrapper(application) {
            @Override
            public String getPackageName() {
                return PACKAGE;
            }
        };
    }

    /**
     * Installs the WeChat app on the simulated device. {@code server} plays WeChat's server: it
     * gives the code for a WeChat user (open id) who authorizes the app; {@code out} gets the lines
     * the app prints.
     */
    public static WeChatAppStandIn install(Function<String, String> server, Consumer<String> out) throws Exception {
        WeChatAppStandIn app = new WeChatAppStandIn(server, out);
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[] {new Signature((String) signature.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString(PAY_ENTRY_META, PAY_ENTRY);
        shadowOf(app.application.getPackageManager()).installPackage(info);
        shadowOf(app.application.getPackageManager()).addActivityIfNotPresent(new ComponentName(PACKAGE, MMessageActV2.MM_MSG_ENTRY_CLASS_NAME));
        shadowOf(app.application.getPackageManager()).addActivityIfNotPresent(new ComponentName(PACKAGE, PAY_ENTRY));
        ComponentName launcher = new ComponentName(PACKAGE, WeChatAppStandIn.class.getName());
        shadowOf(app.application.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.application.getPackageManager()).addIntentFilterForActivity(launcher, main);
        ShadowContentResolver.registerProviderInternal(PROVIDER, app.new Provider());
        return app;
    }

    /** The WeChat user signed in to the app (open id); null signs out. */
    public void signIn(String openId) {
        user = openId;
    }

    /** The user's choice on WeChat's authorize page: BaseResp.ErrCode.ERR_OK, ERR_USER_CANCEL or ERR_AUTH_DENIED. */
    public void answer(int errCode) {
        choice = errCode;
    }

    /** What the mini program hands back to the game when it returns (the answer's extMsg). */
    public void miniProgramAnswers(String extMsg) {
        miniProgramExtMsg = extMsg;
    }

    /**
     * Test code only: the player pays; {@code server}, WeChat Pay's server, is told each payment
     * (prepay id, WeChat's trade number) before the answer. null (the default): the player cancels.
     */
    public void pays(BiConsumer<String, String> server) {
        payServer = server;
    }

    /** Whether the player goes back to the game by WeChat's button, which sends the answer (true, the default), or by the system, which sends none. */
    public void returnsThroughWeChat(boolean answers) {
        returnsThroughWeChat = answers;
    }

    /**
     * The system starts an activity of the WeChat app with this intent; returns false for an
     * intent to another app. Opening WeChat runs the mini programs the SDK launched; a request at
     * the SDK's entry is answered at once.
     */
    public boolean handle(Intent intent) {
        if (intent.getComponent() == null || !PACKAGE.equals(intent.getComponent().getPackageName())) return false;
        if (!MMessageActV2.MM_MSG_ENTRY_CLASS_NAME.equals(intent.getComponent().getClassName()) && !PAY_ENTRY.equals(intent.getComponent().getClassName())) {
            out.accept("[wechat] opened");
            for (String[] launch; (launch = launches.poll()) != null; ) runMiniProgram(launch);
            return true;
        }
        String appPackage = intent.getStringExtra("_mmessage_appPackage");
        String appId = appId(intent.getStringExtra("_mmessage_content"));
        if (!tokens.contains(String.valueOf(intent.getStringExtra("_message_token")))) {
            out.accept("[wechat] request from " + appPackage + " without a token WeChat gave: ignored");
            return true;
        }
        Bundle extras = intent.getExtras();
        int type = extras.getInt("_wxapi_command_type");
        if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            pay(appId, appPackage, extras);
            return true;
        }
        if (type != ConstantsAPI.COMMAND_SENDAUTH) {
            out.accept("[wechat] request " + type + " from " + appPackage + ": not played");
            return true;
        }
        SendAuth.Req req = new SendAuth.Req(extras);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.transaction = req.transaction;
        resp.state = req.state;
        resp.errCode = user == null ? BaseResp.ErrCode.ERR_AUTH_DENIED : choice;
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            resp.code = server.apply(user);
            resp.authResult = true;
        }
        out.accept("[wechat] " + appId + " asks " + req.scope + " of " + (user == null ? "nobody signed in" : user)
                + ": answered errCode " + resp.errCode + (resp.code == null ? "" : ", code " + resp.code));
        send(appId, appPackage, resp, null);
        return true;
    }

    /** A pay request: the player cancels, or pays (WeChat Pay's server learns it first); the answer goes to <package>.wxapi.WXPayEntryActivity. */
    private void pay(String appId, String appPackage, Bundle extras) {
        PayReq req = new PayReq();
        req.fromBundle(extras);
        PayResp resp = new PayResp();
        resp.transaction = req.transaction;
        resp.prepayId = req.prepayId;
        resp.extData = req.extData;
        resp.errCode = payServer == null ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_OK;
        String tradeNo = "";
        if (payServer != null) {
            tradeNo = "wxpay-" + UUID.randomUUID();
            payServer.accept(req.prepayId, tradeNo);
        }
        out.accept("[wechat] " + req.appId + " asks to pay " + req.prepayId + ": "
                + (payServer == null ? "the player cancels" : "the player pays, trade " + tradeNo));
        if (!returnsThroughWeChat) {
            out.accept("[wechat] the player goes back to " + appPackage + " without WeChat's answer");
            return;
        }
        out.accept("[wechat] answered errCode " + resp.errCode);
        send(appId, appPackage, resp, appPackage + ".wxapi.WXPayEntryActivity");
    }

    /** Runs a mini program the SDK launched (appId, userName, path, type, extData); when it returns, answers. */
    private void runMiniProgram(String[] launch) {
        String appPackage = registered(launch[0]);
        out.accept("[wechat] mini program " + launch[1] + " opened at " + launch[2] + " (type " + launch[3] + ") for " + launch[0]);
        if (appPackage == null) {
            out.accept("[wechat] " + launch[0] + " never registered: no answer");
            return;
        }
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = miniProgramExtMsg;
        out.accept("[wechat] mini program " + launch[1] + " returned to " + appPackage + ": extMsg \"" + resp.extMsg + "\"");
        send(launch[0], appPackage, resp, null);
    }

    /** Sends an answer to the entry (null: <package>.wxapi.WXEntryActivity), from WeChat's side, as the SDK builds it. */
    private void send(String appId, String appPackage, BaseResp resp, String entry) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(TOKEN_KEY, TOKEN_VALUE);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = appPackage;
        args.targetClassName = entry;
        args.content = "weixin://sendresp?appid=" + appId;
        args.bundle = bundle;
        MMessageActV2.send(wechat, args);
    }

    /** The package that registered this app id with WeChat (the SDK's registerApp), or null. */
    private String registered(String appId) {
        String appPackage = null;
        for (Intent intent : shadowOf(application).getBroadcastIntents()) {
            if (ACTION_REGISTER.equals(intent.getAction()) && appId.equals(appId(intent.getStringExtra("_mmessage_content")))) {
                appPackage = intent.getStringExtra("_mmessage_appPackage");
            }
        }
        return appPackage;
    }

    /** The app id in the SDK's "weixin://...?appid=<id>" content, or null. */
    private static String appId(String content) {
        return content == null ? null : Uri.parse(content).getQueryParameter("appid");
    }

    /** The provider the SDK queries: a token for its requests, and the mini-program launch. */
    private final class Provider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            switch (String.valueOf(uri.getLastPathSegment())) {
                case "genTokenForOpenSdk": {
                    String token = UUID.randomUUID().toString();
                    tokens.add(token);
                    MatrixCursor cursor = new MatrixCursor(new String[] {"token"});
                    cursor.addRow(new Object[] {token});
                    return cursor;
                }
                case "launchWXMiniprogram":
                    // appId, userName, path, miniprogramType, extData; it runs when WeChat opens
                    launches.add(args);
                    return null;
                default:
                    return null;
            }
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
