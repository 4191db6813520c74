/*
 * Robolectric tests that drive MainActivity end to end against a local HTTP server. The server
 * binds to WEB_URL's host and port before each test and is stopped after it. Game-to-engine calls
 * are injected through the engine's callFromGame. Results are read back from the log, filtered by
 * tag and prefix: SDK calls, native-to-game messages and the activity's own lines. Asynchronous
 * steps are awaited by polling while idling the main looper, because HTTP answers come from worker
 * threads and are posted back to the UI thread.
 */
package com.lormelio.ailequ2701;

import static android.os.Looper.getMainLooper;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.private_gamesdk_2026.SdkHemaSecureProxy;
import com.sun.net.httpserver.HttpServer;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Log tags under which the SDK calls and the engine traffic are recorded.
     */
    private static final String SDK = "SdkHemaSecureProxy", ENGINE = "EgretNativeAndroid";
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Echoes every log line to stdout, so a failing test shows the full trace.
        ShadowLog.stream = System.out;
        server = GameServer.start(getApplication().getString(R.string.WEB_URL));
    }

    @After
    public void tearDown() {
        // stop(0) frees the port immediately, so the next test's server can bind it again.
        server.stop(0);
    }

    private static MainActivity start() {
        // Launching through the package's launch intent also checks that MainActivity is the
        // declared launcher activity.
        Intent launch = getApplication().getPackageManager().getLaunchIntentForPackage("com.lormelio.ailequ2701");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 5 s. Each round idles the main looper, so work posted from
        // HTTP threads runs between checks.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        // Re-checks after the loop, so a timeout fails the test instead of passing silently.
        assertTrue(done.getAsBoolean());
    }

    private static MainActivity inGame() throws InterruptedException {
        MainActivity activity = start();
        // The engine exists only after the game URL has been fetched, so waiting for it means the
        // game has been started.
        await(() -> activity.nativeAndroid != null);
        return activity;
    }

    private static void game(MainActivity activity, String cmd, String body) {
        // The body is spliced in as raw JSON, so callers pass a JSON literal: game(a, "copy",
        // "{\"copyString\":\"abc\"}") sends {"cmd":"copy","body":{"copyString":"abc"}}.
        activity.nativeAndroid.callFromGame("jsToNative", "{\"cmd\":\"" + cmd + "\",\"body\":" + body + "}");
        shadowOf(getMainLooper()).idle();
    }

    private static List<String> logs(String tag, String prefix) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).filter(msg -> msg.startsWith(prefix)).collect(toList());
    }

    private static JSONObject toGame(String cmd) throws Exception {
        // Matches on the prefix, so a command whose name starts with cmd would also match. The
        // last such message wins.
        List<String> sent = logs(ENGINE, "nativeToJs {\"cmd\":\"" + cmd);
        // Strips "nativeToJs " and parses the rest, e.g. {"cmd":"setPowerInfo","body":"..."}.
        return new JSONObject(sent.get(sent.size() - 1).substring("nativeToJs ".length()));
    }

    private static String account(int login) {
        // login is 0-based: 0 is the first sign-in's account, 1 the next one.
        return logs(SDK, "login").get(login).substring("login accountId=".length());
    }

    @Test
    public void startSignsInAndLoadsTheGame() throws Exception {
        MainActivity activity = start();
        assertEquals("登录", ((Button) activity.findViewById(R.id.login_button)).getText().toString());
        // Only the first two SDK lines are fixed: init must come before start, and any later lines
        // are ignored.
        assertEquals(List.of("init appId=YOUR_APP_ID", "start"), logs(SDK, "").subList(0, 2));
        assertEquals(1, logs(SDK, "login").size());
        await(() -> activity.nativeAndroid != null);
    }

    @Test
    public void signInIsVerifiedAndSentToTheGame() throws Exception {
        MainActivity activity = inGame();
        game(activity, "loading_completed", "{}");
        assertEquals(View.INVISIBLE, activity.waitLayout.getVisibility());
        JSONObject body = new JSONObject(toGame("login_name").getString("body"));
        // The "sub_" prefix comes from the server's cdn_jm.php answer for the token issued at
        // sign-in.
        assertEquals("sub_" + account(0), body.getString("userID"));
        // "userToke" is the key exactly as the game message spells it.
        assertEquals(SdkHemaSecureProxy.getBridge().getSubToken(), body.getString("userToke"));
    }

    @Test
    public void loginButtonSignsInAgain() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.login_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, logs(SDK, "login").size());
        // Each "load" line marks one initialize call, so 2 means the click also started the game a
        // second time.
        await(() -> logs(ENGINE, "load").size() == 2);
    }

    @Test
    public void gameShowsUnderTheWaitLayerAndRestarts() throws Exception {
        MainActivity activity = inGame();
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup root = activity.nativeAndroid.getRootFrameLayout();
        // Expected view tree: content > engine root > [game view showing the URL, wait layer].
        // Index 1 puts the layer on top.
        assertEquals(root, content.getChildAt(0));
        assertTrue(((TextView) root.getChildAt(0)).getText().toString().endsWith("/game.html"));
        assertEquals(activity.waitLayout, root.getChildAt(1));
        assertEquals(View.VISIBLE, activity.waitLayout.getVisibility());

        game(activity, "reStartGame", "{}");
        // reStartGame should swap in a new engine root rather than reuse the old one.
        assertNotSame(root, content.getChildAt(0));
        assertEquals(activity.nativeAndroid.getRootFrameLayout(), content.getChildAt(0));
        game(activity, "removeWaitLayer", "{}");
        assertEquals(View.INVISIBLE, activity.waitLayout.getVisibility());
    }

    @Test
    public void loadingCompletedBeforeSignInSendsNothing() throws Exception {
        MainActivity activity = inGame();
        game(activity, "setRestartTime", "{\"time\":60000}");
        game(activity, "logout", "{}");
        // After a logout with a 60 s restart time, the game is started directly with no new
        // sign-in, so loading_completed has no account to send.
        activity.initialize();
        game(activity, "loading_completed", "{}");
        assertEquals(View.INVISIBLE, activity.waitLayout.getVisibility());
        // Empty: not even a native-to-game message was sent.
        assertEquals(List.of(), logs(ENGINE, "nativeToJs"));
    }

    @Test
    public void powerInfoAndNotchScreen() throws Exception {
        MainActivity activity = inGame();
        // Level 40 of scale 50 gives 40*100/50 = 80, the expected power.
        getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 50));
        // An LTE mobile network should be named 4G. With no signal strength set, netLevel stays 0.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        game(activity, "getPowerInfo", "{}");
        assertEquals("{\"power\":80,\"netName\":\"4G\",\"netLevel\":0}", toGame("setPowerInfo").getString("body"));
        game(activity, "getNotchScreen", "{}");
        assertFalse(toGame("isNotchScreen").getBoolean("body"));
    }

    @Test
    public void nativePayOrdersThroughTheSdkInFen() throws Exception {
        MainActivity activity = inGame();
        // Derives the order URL from WEB_URL by swapping cdn.php for order.php, which answers
        // {"id":"orderN"}.
        String url = activity.getString(R.string.WEB_URL).replace("cdn.php", "order.php?productId=p1");
        game(activity, "nativePay", "{\"url\":\"" + url + "\",\"productId\":\"p1\",\"productName\":\"gems\",\"price\":6,"
                + "\"serverId\":\"s1\",\"serverName\":\"one\",\"roleId\":\"r1\",\"roleName\":\"hero\"}");
        // The SDK in these tests answers every payment with code 1 "unpaid", so the failure line
        // is the expected end.
        await(() -> logs("MainActivity", "支付失败:unpaid").size() == 1);
        // The price of 6 should reach the SDK as 600, i.e. multiplied by 100, with the server's
        // order id as extInfo.
        assertTrue(logs(SDK, "createRecharge").get(0).matches(".*productPrice=600 .* roleName=hero extInfo=order\\d+"));
    }

    @Test
    public void submitExtendDataReportsRoleEventsOnly() throws Exception {
        MainActivity activity = inGame();
        // Sends dataType 1..6, with roleGender 2 only for dataType 2.
        for (int dataType = 1; dataType <= 6; dataType++) {
            game(activity, "submitExtendData", "{\"dataType\":" + dataType + ",\"roleGender\":" + (dataType == 2 ? 2 : 1) + "}");
        }
        // Trace: the first report is "create female", so dataType 2 maps to create and dataType 1
        // reports nothing. Of 3..6, three report online, levelUp and offline in that order, and
        // one reports nothing. Fields 1 and 2 of each SDK line are the event and the gender.
        assertEquals(List.of("create female", "online male", "levelUp male", "offline male"),
                logs(SDK, "onUpRole").stream().map(msg -> msg.split(" ")[1] + " " + msg.split(" ")[2]).collect(toList()));
        // Every report should have one matching "code=0" line, i.e. four in all.
        assertEquals(4, logs("MainActivity", "角色上报: code=0").size());
    }

    @Test
    public void logoutInGameShowsLoginPageThenTheNextAccountPlays() throws Exception {
        MainActivity activity = inGame();
        game(activity, "setRestartTime", "{\"time\":2000}");
        game(activity, "logout", "{}");
        assertTrue(activity.findViewById(R.id.login_button).isShown());
        // With a 2000 ms restart time, no new sign-in has started after 1900 ms. The next 100 ms
        // reaches 2000 ms and triggers it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(1, logs(SDK, "login").size());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // The login button disappears once the engine's view replaces the login page.
        await(() -> activity.findViewById(R.id.login_button) == null);
        game(activity, "loading_completed", "{}");
        // The second sign-in's account, index 1, is the one sent to the game.
        assertEquals("sub_" + account(1), new JSONObject(toGame("login_name").getString("body")).getString("userID"));
    }

    @Test
    public void openUrlStartsAChooserAndCopyFillsTheClipboard() throws Exception {
        MainActivity activity = inGame();
        game(activity, "openUrl", "{\"url\":\"https://example.com/a\"}");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser should wrap an intent whose data is the requested URL.
        assertEquals(Uri.parse("https://example.com/a"), chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getData());
        game(activity, "copy", "{\"copyString\":\"abc\"}");
        assertEquals("abc", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void failedTokenCheckToastsAndLogsOut() throws Exception {
        // Each row holds the server status, the body, and the expected toast prefix. 404 and 500
        // fail the request itself, code 1 fails the check, and an empty sub_account_id counts as a
        // failed check too.
        String[][] answers = {{"404", "", "请求错误"}, {"500", "", "结构错误"}, {"200", "{\"code\":1}", "验证失败"},
                {"200", "{\"code\":0,\"data\":{\"sub_account_id\":\"\"}}", "验证失败"}};
        for (String[] answer : answers) {
            // HttpServer routes a request to the longest matching context path, so this handler
            // overrides "/" for cdn_jm.php only.
            server.createContext("/cdn_jm.php", exchange -> GameServer.answer(exchange, Integer.parseInt(answer[0]), answer[1]));
            MainActivity activity = start();
            // Each failure should end in an SDK logout with no engine created.
            await(() -> logs(SDK, "logout").size() == 1);
            assertEquals(answer[2] + "，即将登出", ShadowToast.getTextOfLatestToast());
            assertNull(activity.nativeAndroid);
            server.removeContext("/cdn_jm.php");
            // Removing the context and clearing the log let the next row count from zero.
            ShadowLog.reset();
        }
    }

    @Test
    public void networkErrorChecksTheTokenAgainAfterThreeSeconds() throws Exception {
        // With the server down, the token check fails on the network rather than with an HTTP
        // status.
        server.stop(0);
        MainActivity activity = start();
        // getNextScheduledTaskTime is zero until a delayed task is queued, which marks the pending
        // retry.
        await(() -> shadowOf(getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
        server = GameServer.start(activity.getString(R.string.WEB_URL));
        // Advancing 3 s runs that retry, which now reaches the restarted server and lets the game
        // start.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> activity.nativeAndroid != null);
    }
}
