// Stand-in for the game SDK (sign-in and billing service), written from this project's calls alone; not the SDK.
package com.private_gamesdk_2026.core.hema.protect;

public class SdkHemaSecureBridge_RoleData {

    public enum Gender { male, female }

    public enum Event { create, online, levelUp, offline }

    public String roleId, roleName, roleLevel, serverId, serverName, fightingCapacity, roleVip, profession, partyName,
            reincarnation, balance;
    public Gender gender;
    public Event uploadType;
}
