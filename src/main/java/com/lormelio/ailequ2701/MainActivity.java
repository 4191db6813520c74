/*
 * Hosts the game runtime and connects a game SDK (SdkHemaSecureProxy) for login, token checking,
 * payment, role reporting and logout, then bridges these to the game's script through "jsToNative"
 * and "nativeToJs". The base class calls initTanWan, which inits the SDK, registers callbacks and
 * starts it. A successful init triggers login, which stores the accountId. Flow completion fetches
 * the sub token and checks it against the server, which swaps userID for sub_account_id and loads
 * the game URL. The game later sends "loading_completed" to receive userID and token. Logout
 * clears both and logs in again after reStartTime.
 */
package com.lormelio.ailequ2701;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.HttpManage;
import cn.sh.NotchScreenUtil;
import cn.sh.Utils;

import com.private_gamesdk_2026.SdkHemaSecureProxy;
import com.private_gamesdk_2026.core.hema.protect.SdkHemaSecureBridge_Callback;
import com.private_gamesdk_2026.core.hema.protect.SdkHemaSecureBridge_Init;
import com.private_gamesdk_2026.core.hema.protect.SdkHemaSecureBridge_PayOrder;
import com.private_gamesdk_2026.core.hema.protect.SdkHemaSecureBridge_RoleData;
import com.private_gamesdk_2026.core.hema.protect.SdkHemaSecureBridge_UserData;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    private  Bundle savedInstanceState;

    /** 平台应用 appId */
    private static final String APP_ID = "YOUR_APP_ID";
    /** 平台应用 appKey */
    private static final String APP_KEY = "YOUR_APP_KEY";

    //自定义加载页控件
    public TextView txt_version, txt_tip;
    public ImageView iv_bar;
    public EditText txt_name;
    public Button login_button;

    /**
     * Set in onCreate; the bridge handlers pass it to Utils and NotchScreenUtil.
     */
    public static Context context;

    /**
     * Delay in milliseconds before logging in again after logout. It starts at 500, and the game
     * can overwrite it with "setRestartTime".
     */
    private int reStartTime = 500;
    /**
     * Empty means no verified user: "loading_completed" then sends nothing. It first holds the SDK
     * accountId, then the server's sub_account_id, and is reset to empty on logout.
     */
    private String userID = "";
    /**
     * Sub token from the SDK bridge. It goes into the verify URL and to the game in the login_name
     * reply.
     */
    private String userToke;
    private String useName;
    private Boolean closeGame = false;
    private Boolean initCompleted = false;
    private Boolean canClickLogin = false;

    private int userIDxxx =0;

    /**
     * Same action as the login button listener, so login can start from either entry point.
     */
    public void onClickLogin(android.view.View view) {
        SdkHemaSecureProxy.login();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //自定义加载页面
        setContentView(R.layout.activity_main_yuanshen);
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        context = MainActivity.this;
        // Wires the login button only after the layout exists, since findViewById needs it.
        initButton();

    }

    @Override
    protected void initButton() {
        // Assigns the inherited btn_login field, not the login_button field declared in this
        // class.
        btn_login = findViewById(R.id.login_button);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkHemaSecureProxy.login();
            }
        });
    }
    @Override
    protected void initTanWan() {

        // Base-class hook that starts the SDK sequence; every later login step comes from the
        // callbacks registered there.
        initFaXingSDK();

    }

    @Override
    protected void getGameUrl() {
        super.getGameUrl();

    }
    @Override
    protected void initialize() {
        super.initialize();
    }
    @Override
    protected void onUpdateCompleted() {
        // Flag is set before the base class runs its own completion handling.
        this.initCompleted = true;
        super.onUpdateCompleted();
    }

    @Override
    protected void checkUIMsg(Message msg) {
    }

    @Override
    protected void setExternalInterfaces() {
        super.setExternalInterfaces();
        // Each message is JSON with "cmd" and, for some commands, a "body" object. Unknown
        // commands fall through the switch with no effect. A missing field throws JSONException,
        // which is caught below, so that command is dropped with only a log line.
        nativeAndroid.setExternalInterface("jsToNative",new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                try {
                    final JSONObject jsonObject = new JSONObject(message);
                    String cmd = jsonObject.getString("cmd");
                    JSONObject data=new JSONObject();
                    JSONObject body=new JSONObject();
                    Log.i("setExternalInterfaces", jsonObject.toString());
                    switch (cmd) {
                        case "getPowerInfo": {
                            String netName = Utils.getNetWorkName(context);
                            body.put("power", Utils.getPowerInfo(context, activity));
                            body.put("netName", netName);
                            body.put("netLevel", Utils.netLevel);
                            data.put("cmd", "setPowerInfo");
                            // The body is sent as a JSON string, not a nested object, so the game
                            // must parse it a second time.
                            data.put("body", body.toString());
                            nativeAndroid.callExternalInterface("nativeToJs", data.toString());
                            break;
                        }
                        case "getNotchScreen": {
                            boolean isCheckScreen = NotchScreenUtil.checkNotchScreen(context);
                            data.put("cmd", "isNotchScreen");
                            // Unlike setPowerInfo, this reply's body is a plain boolean.
                            data.put("body", isCheckScreen);
                            nativeAndroid.callExternalInterface("nativeToJs", data.toString());
                            break;
                        }
                        case "nativePay": {
                            final JSONObject body1 = jsonObject.getJSONObject("body");
                            String httpUrl = body1.getString("url");
                            // Pays in two steps: the given URL is requested first, and its JSON
                            // "id" becomes the order's extInfo. If the request fails, onError does
                            // nothing, so no order is created and the game gets no reply.
                            HttpManage.sendRequest(httpUrl, activity, new HttpManage.HttpCallbackListener() {
                                @Override
                                public void onFinish(String response) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        String extInfo = jsonObject.getString("id");
                                        pay(body1,extInfo);
                                    } catch (JSONException e) {
                                        Log.i(TAG, " onState message failed to analyze");
                                    }
                                }
                                @Override
                                public void onError(Exception e) {}
                            });
                            break;
                        }
                        case "submitExtendData": {
                            JSONObject body1 = jsonObject.getJSONObject("body");
                            submitExtendData(body1);
                            break;
                        }
                        case "logout": {
                            SdkHemaSecureProxy.logout();
                            break;
                        }
                        case "showAgreement": {
                            Log.e("showAgreement", "showAgreement");
                            break;
                        }
                        case "removeWaitLayer": {
                            // Hides the wait overlay and cancels every pending waitHandler message
                            // and callback.
                            waitLayout.removeAllViews();
                            waitLayout.setVisibility(View.INVISIBLE);
                            waitHandler.removeCallbacksAndMessages(null);
                            break;
                        }
                        case "loading_completed": {
                            waitLayout.removeAllViews();
                            waitLayout.setVisibility(View.INVISIBLE);
                            waitHandler.removeCallbacksAndMessages(null);

                            // Before a verified login, userID is still empty, so the game gets no
                            // login_name reply here.
                            if ("".equals(userID)) return;

                            // For example, userID "123" with token "t" gives body
                            // {"userID":"123","userToke":"t"}, sent as cmd "login_name".
                            body.put("userID", String.valueOf(userID));
                            Log.i("userID", String.valueOf(userID));
                            body.put("userToke", userToke);
                            data.put("cmd", "login_name");
                            data.put("body", body.toString());
                            nativeAndroid.callExternalInterface("nativeToJs", data.toString());
                            break;
                        }
                        case "closeGame": {
                            // finish closes the activity, then System.exit ends the whole process.
                            activity.finish();
                            System.exit(0);
                            break;
                        }
                        case "openUrl": {
                            final JSONObject body1 = jsonObject.getJSONObject("body");
                            final String url = body1.getString("url");
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            // The chooser asks the user to pick an app even when a default browser
                            // is set.
                            startActivity(Intent.createChooser(intent, "Browse with"));
                            break;
                        }
                        case "delete": {
                            break;
                        }
                        case "copy": {
                            final JSONObject body1 = jsonObject.getJSONObject("body");
                            final String clipboardText = body1.getString("copyString");
                            Utils.copyStr(clipboardText, context);
                            break;
                        }
                        case "reStartApp": {
                            break;
                        }
                        case "reStartGame": {
                            // Tears down the running game, then reruns the base initialize to load
                            // it again.
                            nativeAndroid.exitGame();
                            initialize();
                            break;
                        }
                        case "setRestartTime": {
                            final JSONObject body1 = jsonObject.getJSONObject("body");
                            // The value is in milliseconds and takes effect on the next logout.
                            reStartTime = body1.getInt("time");
                            break;
                        }
                    }
                } catch (JSONException e) {
                    Log.i(TAG, " onState message failed to analyze");
                }
            }
        });
    }

    /**
     * 初始化 SDK、注册回调并启动
     */
    private void initFaXingSDK() {
        // 1. 初始化 SDK
        SdkHemaSecureProxy.init(activity, APP_ID, APP_KEY);

        // 2. 注册回调
        SdkHemaSecureProxy.setCallback(new SdkHemaSecureBridge_Callback() {

            // 2.1 隐私协议
            @Override
            public void onProtocolEnd(boolean isAgree) {
                Log.i(TAG, "隐私协议: " + (isAgree ? "同意" : "拒绝"));
            }

            // 2.2 SDK初始化完成回调
            @Override
            public void onInitFinished(int code, String msg) {
                Log.i(TAG, "初始化: code=" + code + " msg=" + msg);
                // Only code 0 starts login automatically; any other code is only logged and leaves
                // the user logged out.
                if (code == 0) {
                    // 初始化成功，主动调用 login()
                    SdkHemaSecureProxy.login();
                }
            }

            // 2.3 登录结果
            @Override
            public void onLoginFinished(int code, String msg,
                                        SdkHemaSecureBridge_UserData userData) {
                if (code == 0 && userData != null) {
                    Log.i(TAG, "登陆成功 accountId=" + userData.accountId);
                    // This id is provisional; after the server check, verifyToken overwrites it
                    // with sub_account_id.
                    userID = userData.accountId;
                } else {
                    Log.i(TAG, "登陆失败:" + msg);
                }
            }

            // 2.4 登录后完整流程结束
            @Override
            public void onFlowComplete() {
                // The token is read only after the full SDK flow ends. If the bridge is missing,
                // getSubToken returns "", and verifyToken still sends the request with an empty
                // token.
                userToke = getSubToken();
                verifyToken();
                Log.i(TAG, "SDK完整流程结束");
            }

            // 2.5 支付结果
            @Override
            public void onPayFinished(int code, String msg,
                                      SdkHemaSecureBridge_PayOrder order) {
                // Code 0 means paid, 2 means cancelled, anything else failed. Every branch only
                // logs; the game is not notified.
                if (code == 0) {
                    Log.i(TAG, "支付成功，订单号=" + (order != null ? order.orderNo : ""));
                } else if (code == 2) {
                    Log.i(TAG, "支付取消");
                } else {
                    Log.i(TAG, "支付失败:" + msg);
                }
            }

            // 2.6 角色上报结果
            @Override
            public void onUpRoleFinished(int code, String msg) {
                Log.i(TAG, "角色上报: code=" + code + " msg=" + msg);
            }

            // 2.7 退出登录
            @Override
            public void onLogoutFinished(int code, String msg) {
                Log.i(TAG, "已退出登录");
                // Clears the identity so a later "loading_completed" cannot hand the old account
                // to the game.
                userID = "";
                userToke = "";
                // A null nativeAndroid means the game runtime was never created, so only a delayed
                // login is needed. Otherwise the game is reset through enterGame, and after the
                // delay the URL is fetched again before login. new Handler() binds to the calling
                // thread's Looper, so this callback must run on a thread that has one.
                if (nativeAndroid == null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 切换账号需要重新登录
                            SdkHemaSecureProxy.login();
                        }
                    }, reStartTime);
                } else {
                    isLogout = true;
                    enterGame();

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            isLogout = true;
                            getGameUrl();
                            // 切换账号需要重新登录
                            SdkHemaSecureProxy.login();
                        }
                    }, reStartTime);
                }
            }

            // 2.8 退出应用
            @Override
            public void onExitFinished(int code, String msg) {
                Log.i(TAG, "退出应用");
            }
        });

        // 3. 启动 SDK
        SdkHemaSecureProxy.start();
    }

    /**
     * 取 sub_token，失败时返回空串
     */
    private String getSubToken() {
        try {
            // Any exception from the bridge is turned into an empty token instead of being passed
            // to the caller.
            SdkHemaSecureBridge_Init bridge = SdkHemaSecureProxy.getBridge();
            return bridge != null ? bridge.getSubToken() : "";
        } catch (Exception e) {
            Log.i(TAG, "getSubToken failed: " + e.toString());
            return "";
        }
    }

    /**
     * 服务器令牌校验（cdn_jm.php）
     */
    private void verifyToken() {
        String verifyUrl = getString(R.string.WEB_URL).trim().replace("cdn.php", "cdn_jm.php")
                + "?token=" + userToke + "&channel=" + qudao;

        HttpManage.sendRequest(verifyUrl, activity, new HttpManage.HttpCallbackListener() {
            @Override
            public void onFinish(String res) throws JSONException {
                // The literal bodies "404" and "500" mark request errors. Any other body is parsed
                // as JSON, and a non-JSON body throws out of onFinish.
                switch (res) {
                    case "404":
                        loginFail("请求错误，即将登出");
                        break;
                    case "500":
                        loginFail("结构错误，即将登出");
                        break;
                    default:
                        JSONObject jsonObject = new JSONObject(res);
                        // Login counts as verified only when code is 0 and data.sub_account_id is
                        // non-empty. Then getGameUrl starts loading the game; every other result
                        // logs out.
                        if (jsonObject.getInt("code") == 0) {
                            // ======== 登陆成功，使用 sub_account_id 作为 userID ========
                            JSONObject data = jsonObject.getJSONObject("data");
                            String subAccountId = data.optString("sub_account_id", "");
                            if (!TextUtils.isEmpty(subAccountId)) {
                                userID = subAccountId;
                                Log.i(TAG, "登陆成功 userID=" + userID);
                                getGameUrl();
                            } else {
                                loginFail("验证失败，即将登出");
                            }
                        } else {
                            loginFail("验证失败，即将登出");
                        }
                        break;
                }
            }

            @Override
            public void onError(Exception e) {
                // 网络错误，重试
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        verifyToken();
                    }
                }, 3000);
            }
        });
    }

    /**
     * The logout fires onLogoutFinished, which clears the user and starts a fresh login after
     * reStartTime.
     */
    private void loginFail(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        SdkHemaSecureProxy.logout();
    }

    /**
     * 支付请求
     */
    private void pay(JSONObject jsonObject, String extInfo) throws JSONException {
        // A missing field is caught and logged, so no order reaches the SDK; the declared
        // JSONException never leaves this method.
        try {
            SdkHemaSecureBridge_PayOrder order = new SdkHemaSecureBridge_PayOrder();
            order.productId = jsonObject.getString("productId");
            order.productName = jsonObject.getString("productName");
            // productPrice 单位为分
            order.productPrice = String.valueOf(jsonObject.getInt("price") * 100);
            order.serverId = jsonObject.getString("serverId");
            order.serverName = jsonObject.getString("serverName");
            order.roleId = jsonObject.getString("roleId");
            order.roleName = jsonObject.getString("roleName");
            order.extInfo = extInfo; // 服务器返回的 id
            SdkHemaSecureProxy.createRecharge(order);
        } catch (JSONException e) {
            Log.i(TAG, e.toString());
        }
    }

    /**
     * 角色上报。只传关键事件：创建角色(2) / 上线(3) / 升级(4) / 下线(5)
     */
    private void submitExtendData(JSONObject jsonObject) throws JSONException {
        try {
            int dataType = jsonObject.getInt("dataType");

            // Only these four event types are forwarded; for example, dataType 1 is ignored
            // without any log.
            if (dataType == 2 || dataType == 3 || dataType == 4 || dataType == 5) {
                SdkHemaSecureBridge_RoleData roleData = new SdkHemaSecureBridge_RoleData();
                // The game's keys differ from the SDK fields (roleID, serverID, power, Vip,
                // guildName, turn_level, moneyNum). A missing or "null" value falls back to the
                // given default.
                roleData.roleId = getStringDefault(jsonObject, "roleID", "");
                roleData.roleName = getStringDefault(jsonObject, "roleName", "");
                roleData.roleLevel = getStringDefault(jsonObject, "roleLevel", "0");
                roleData.serverId = getStringDefault(jsonObject, "serverID", "0");
                roleData.serverName = getStringDefault(jsonObject, "serverName", "");
                roleData.fightingCapacity = getStringDefault(jsonObject, "power", "0");
                roleData.roleVip = getStringDefault(jsonObject, "Vip", "0");
                roleData.profession = getStringDefault(jsonObject, "profession", "无");
                roleData.partyName = getStringDefault(jsonObject, "guildName", "");

                // 性别映射: 2=female，其余为 male
                int genderInt = jsonObject.optInt("roleGender", 1);
                // A missing roleGender defaults to 1, so it maps to male; only 2 gives female, and
                // 0 or 3 also give male.
                roleData.gender = (genderInt == 2)
                        ? SdkHemaSecureBridge_RoleData.Gender.female
                        : SdkHemaSecureBridge_RoleData.Gender.male;

                roleData.reincarnation = getStringDefault(jsonObject, "turn_level", "0");
                roleData.balance = getStringDefault(jsonObject, "moneyNum", "0");

                // 上报类型映射
                if (dataType == 2) {
                    roleData.uploadType = SdkHemaSecureBridge_RoleData.Event.create;
                } else if (dataType == 3) {
                    roleData.uploadType = SdkHemaSecureBridge_RoleData.Event.online;
                } else if (dataType == 4) {
                    roleData.uploadType = SdkHemaSecureBridge_RoleData.Event.levelUp;
                } else {
                    // The outer check limits dataType to 2 through 5, so this branch only ever
                    // handles 5 (offline).
                    roleData.uploadType = SdkHemaSecureBridge_RoleData.Event.offline;
                }

                SdkHemaSecureProxy.onUpRole(roleData);
            }
        } catch (JSONException e) {
            Log.i(TAG, e.toString());
        }
    }

    /**
     * 安全取 String 字段：为空或为 "null" 时返回默认值
     */
    private String getStringDefault(JSONObject json, String key, String defaultVal) {
        // optString turns non-strings into text, so a number 35 becomes "35". A JSON null comes
        // back as the text "null", which is why that text is also replaced by the default below.
        String value = json.optString(key, defaultVal);
        if (TextUtils.isEmpty(value) || "null".equals(value)) {
            return defaultVal;
        }
        return value;
    }

}
