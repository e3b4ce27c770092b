/*
 * Defines four string keys: player id, player level, a value named ts, and player sign.
 */
package com.valtelin.sdk.constants3;

public class PlayerKeys {

    public static final String PLAYER_ID = "playerId";
    public static final String PLAYER_LEVEL = "playerLevel";
    public static final String TS = "ts";
    public static final String PLAYER_SIGN = "playerSign";

}
