// Stand-in for the game SDK (sign-in and billing service), written from this project's calls alone; not the SDK.
// Sign-in always succeeds with a new account; every payment answers unpaid.
package com.private_gamesdk_2026;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.private_gamesdk_2026.core.hema.protect.SdkHemaSecureBridge_Callback;
import com.private_gamesdk_2026.core.hema.protect.SdkHemaSecureBridge_Init;
import com.private_gamesdk_2026.core.hema.protect.SdkHemaSecureBridge_PayOrder;
import com.private_gamesdk_2026.core.hema.protect.SdkHemaSecureBridge_RoleData;
import com.private_gamesdk_2026.core.hema.protect.SdkHemaSecureBridge_UserData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SdkHemaSecureProxy {

    private static final String TAG = "SdkHemaSecureProxy";
    /** token -> account, for the game server's token check */
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();
    private static final SdkHemaSecureBridge_Init bridge = new SdkHemaSecureBridge_Init();
    private static SdkHemaSecureBridge_Callback callback;
    private static int accounts = 1000;

    public static void init(Activity activity, String appId, String appKey) {
        Log.i(TAG, "init appId=" + appId);
    }

    public static void setCallback(SdkHemaSecureBridge_Callback sdkCallback) {
        callback = sdkCallback;
    }

    public static void start() {
        Log.i(TAG, "start");
        post(() -> {
            callback.onProtocolEnd(true);
            callback.onInitFinished(0, "ok");
        });
    }

    public static void login() {
        final SdkHemaSecureBridge_UserData user = new SdkHemaSecureBridge_UserData();
        user.accountId = String.valueOf(++accounts);
        bridge.subToken = UUID.randomUUID().toString();
        tokens.put(bridge.subToken, user.accountId);
        Log.i(TAG, "login accountId=" + user.accountId);
        post(() -> {
            callback.onLoginFinished(0, "ok", user);
            callback.onFlowComplete();
        });
    }

    public static void logout() {
        Log.i(TAG, "logout");
        bridge.subToken = "";
        post(() -> callback.onLogoutFinished(0, "ok"));
    }

    public static SdkHemaSecureBridge_Init getBridge() {
        return bridge;
    }

    /** the account that issued this token, or null */
    public static String accountOf(String token) {
        return token == null ? null : tokens.get(token);
    }

    public static void createRecharge(final SdkHemaSecureBridge_PayOrder order) {
        Log.i(TAG, "createRecharge productId=" + order.productId + " productName=" + order.productName
                + " productPrice=" + order.productPrice + " serverId=" + order.serverId + " serverName=" + order.serverName
                + " roleId=" + order.roleId + " roleName=" + order.roleName + " extInfo=" + order.extInfo);
        post(() -> callback.onPayFinished(1, "unpaid", order));
    }

    public static void onUpRole(SdkHemaSecureBridge_RoleData role) {
        Log.i(TAG, "onUpRole " + role.uploadType + " " + role.gender + " roleId=" + role.roleId + " roleName=" + role.roleName
                + " roleLevel=" + role.roleLevel + " serverId=" + role.serverId + " serverName=" + role.serverName
                + " fightingCapacity=" + role.fightingCapacity + " roleVip=" + role.roleVip + " profession=" + role.profession
                + " partyName=" + role.partyName + " reincarnation=" + role.reincarnation + " balance=" + role.balance);
        post(() -> callback.onUpRoleFinished(0, "ok"));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
