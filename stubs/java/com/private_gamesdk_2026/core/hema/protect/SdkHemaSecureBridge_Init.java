// Stand-in for the game SDK (sign-in and billing service), written from this project's calls alone; not the SDK.
package com.private_gamesdk_2026.core.hema.protect;

public class SdkHemaSecureBridge_Init {

    /** the signed-in account's token, "" when signed out */
    public String subToken = "";

    public String getSubToken() {
        return subToken;
    }
}
