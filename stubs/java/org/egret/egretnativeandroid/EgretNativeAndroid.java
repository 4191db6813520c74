// Stand-in for the game engine's player, written from this project's calls alone; not the engine.
// It runs no game: its view names the game's URL, and callFromGame() sends what the game's script would.
package org.egret.egretnativeandroid;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.HashMap;
import java.util.Map;

public class EgretNativeAndroid implements INativePlayer {

    private static final String TAG = "EgretNativeAndroid";

    private final Map<String, INativeInterface> interfaces = new HashMap<>();
    private final FrameLayout root;
    private final TextView game;

    public EgretNativeAndroid(Context context) {
        root = new FrameLayout(context);
        game = new TextView(context);
        game.setBackgroundColor(Color.BLACK);
        game.setTextColor(Color.GREEN);
        root.addView(game);
    }

    public boolean initialize(String gameUrl) {
        // This only logs the URL and shows it as text, whereas Egret's native player loads and
        // runs the game from that URL.
        Log.i(TAG, "load " + gameUrl);
        game.setText(gameUrl);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return root;
    }

    public void setExternalInterface(String name, INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    /** native -> game */
    public void callExternalInterface(String name, String message) {
        // This only logs, whereas Egret's player delivers the message to the game's script.
        Log.i(TAG, name + " " + message);
    }

    /** game -> native, as the game's script calls a registered interface */
    public void callFromGame(String name, String message) {
        INativeInterface nativeInterface = interfaces.get(name);
        if (nativeInterface != null) {
            nativeInterface.callback(message);
        }
    }

    public void exitGame() {
        Log.i(TAG, "exitGame");
        interfaces.clear();
        root.removeAllViews();
    }
}
