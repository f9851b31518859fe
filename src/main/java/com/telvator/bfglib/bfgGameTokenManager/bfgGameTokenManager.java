package com.telvator.bfglib.bfgGameTokenManager;

import com.telvator.bfglib.bfgSettings;

/**
 * The game's id at the publisher's game service, from the settings.
 */
public class bfgGameTokenManager {
    public static String getGameServiceId() {
        // The empty string is passed as the default for a missing id.
        return bfgSettings.getString("game_service_id", "");
    }
}
