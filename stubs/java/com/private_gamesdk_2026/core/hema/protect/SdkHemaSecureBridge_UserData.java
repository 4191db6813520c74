// Stand-in for the game SDK (sign-in and billing service), written from this project's calls alone; not the SDK.
package com.private_gamesdk_2026.core.hema.protect;

public class SdkHemaSecureBridge_UserData {
    public String accountId;
}
