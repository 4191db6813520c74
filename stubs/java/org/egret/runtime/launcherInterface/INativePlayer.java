// Stand-in for the game engine's player interface, written from this project's calls alone; not the engine.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }
}
