// Stand-in for Minecraft's AbstractClientPlayer: a player as the client sees it, with its skin.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    public final ClientLevel clientLevel;

    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, BlockPos.ZERO, 0.0F, profile);
        this.clientLevel = level;
    }

    /** The skin from the player's tab-list entry, or the default one for its id when it has none. */
    public PlayerSkin getSkin() {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        PlayerInfo info = connection == null ? null : connection.getPlayerInfo(getUUID());
        return info == null ? DefaultPlayerSkin.get(getUUID()) : info.getSkin();
    }

    // ---- members the add-on's mixins target ----

    /** How much the view widens: more when flying, and with the movement speed against the walking speed. */
    public float getFieldOfViewModifier() {
        float modifier = getAbilities().flying ? 1.1F : 1.0F;
        float speed = (float) getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED);
        return modifier * (speed / getAbilities().getWalkingSpeed() + 1.0F) / 2.0F;
    }
}
