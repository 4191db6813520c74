// Stand-in for the game SDK (sign-in and billing service), written from this project's calls alone; not the SDK.
package com.private_gamesdk_2026.core.hema.protect;

public interface SdkHemaSecureBridge_Callback {
    void onProtocolEnd(boolean isAgree);

    void onInitFinished(int code, String msg);

    void onLoginFinished(int code, String msg, SdkHemaSecureBridge_UserData userData);

    void onFlowComplete();

    void onPayFinished(int code, String msg, SdkHemaSecureBridge_PayOrder order);

    void onUpRoleFinished(int code, String msg);

    void onLogoutFinished(int code, String msg);

    void onExitFinished(int code, String msg);
}
