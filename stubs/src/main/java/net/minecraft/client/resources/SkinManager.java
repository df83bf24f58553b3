// Stand-in for Minecraft's SkinManager: looks up skins for profiles (no skin server here, so the default one).
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;

public class SkinManager {
    public PlayerSkin getInsecureSkin(GameProfile profile) {
        return DefaultPlayerSkin.get(profile.getId());
    }
}
