/*
 * Shared base for the game activity. It fetches the game URL from WEB_URL, starts the engine on
 * it, and lays a dark-grey wait layer over the engine's view. onCreate prepares the fields and
 * then hands off to the subclass through initTanWan. Subclasses supply the login page (initButton)
 * and the handling of UI messages that arrive through waitHandler. Setting isLogout turns the next
 * enterGame into a return to the login page instead of a game start.
 */
package com.lormelio.ailequ2701;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.sh.HttpManage;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends Activity {

    protected final String TAG = getClass().getSimpleName();

    protected Activity activity;
    protected EgretNativeAndroid nativeAndroid;
    protected Button btn_login;
    //游戏加载完成前盖在游戏上的等待层
    protected FrameLayout waitLayout;
    protected Handler waitHandler;
    protected String qudao;
    protected boolean isLogout = false;

    private String gameUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        qudao = getString(R.string.qudao);
        waitLayout = new FrameLayout(this);
        waitLayout.setBackgroundColor(Color.DKGRAY);
        // Bound to the main looper, so checkUIMsg always runs on the UI thread, whichever thread
        // sent the message.
        waitHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                checkUIMsg(msg);
            }
        };
        // Called last, so the subclass's setup can already use activity, qudao, waitLayout and
        // waitHandler.
        initTanWan();
    }

    protected abstract void initButton();

    protected abstract void initTanWan();

    protected abstract void checkUIMsg(Message msg);

    /**
     * 从 WEB_URL 取游戏地址，然后启动游戏
     */
    protected void getGameUrl() {
        HttpManage.sendRequest(getString(R.string.WEB_URL).trim(), this, new HttpManage.HttpCallbackListener() {
            @Override
            public void onFinish(String response) throws JSONException {
                gameUrl = new JSONObject(response).getString("url");
                initialize();
            }

            @Override
            public void onError(Exception e) {
                Log.i(TAG, "getGameUrl failed: " + e);
            }
        });
    }

    protected void initialize() {
        // Each call builds a new engine object and does not exit the previous one here.
        nativeAndroid = new EgretNativeAndroid(this);
        // Interfaces are registered before initialize, so they already exist when the game is
        // loaded from gameUrl.
        setExternalInterfaces();
        nativeAndroid.initialize(gameUrl);
        onUpdateCompleted();
    }

    protected void setExternalInterfaces() {
    }

    protected void onUpdateCompleted() {
        enterGame();
    }

    /**
     * 显示游戏和等待层；退出登录时离开游戏，回到登录页
     */
    protected void enterGame() {
        // After a logout the flag is cleared, so only this one call leads back to the login page.
        // The engine exits and the login layout and its button are rebuilt.
        if (isLogout) {
            isLogout = false;
            nativeAndroid.exitGame();
            setContentView(R.layout.activity_main_yuanshen);
            initButton();
            return;
        }
        TextView tip = new TextView(this);
        tip.setText("加载中");
        tip.setTextColor(Color.WHITE);
        tip.setGravity(Gravity.CENTER);
        // Clearing first keeps a single tip when enterGame runs again on the same wait layer.
        waitLayout.removeAllViews();
        waitLayout.addView(tip);
        // A view can have only one parent, so the layer is detached from an earlier engine root
        // before addView, which would otherwise throw.
        if (waitLayout.getParent() != null) {
            ((ViewGroup) waitLayout.getParent()).removeView(waitLayout);
        }
        waitLayout.setVisibility(View.VISIBLE);
        FrameLayout root = nativeAndroid.getRootFrameLayout();
        // Added after the engine's own views, so in the FrameLayout it is drawn on top and covers
        // the game.
        root.addView(waitLayout);
        setContentView(root);
        Log.i(TAG, "enterGame " + gameUrl);
    }
}
