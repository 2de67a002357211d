package com.evbenia.mod.client;

import com.evbenia.mod.rpg.PlayerRpgData;

/** The client's copy of the local player's RPG data; the sync handler replaces it. */
public final class ClientRpgState {
    private ClientRpgState() {}

    /**
     * The sync and logout replace this reference, so read it fresh instead of keeping it.
     */
    public static PlayerRpgData DATA = new PlayerRpgData();
}
