// Stand-in for Minecraft's PlayerInfo: a tab-list entry (profile and skin) for a player the client knows of.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;

public class PlayerInfo {
    private final GameProfile profile;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile getProfile() {
        return profile;
    }

    /** No skin server here: the player's default skin. */
    public PlayerSkin getSkin() {
        return DefaultPlayerSkin.get(profile.getId());
    }
}
