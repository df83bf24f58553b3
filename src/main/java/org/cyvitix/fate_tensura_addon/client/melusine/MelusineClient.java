package org.cyvitix.fate_tensura_addon.client.melusine;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.melusine.MelusineDragon;
import org.cyvitix.fate_tensura_addon.network.MelusinePayloads;

/**
 * Client end of the Melusine form sync: stores the form the server sent on the client copy of the
 * entity, where the dragon-form layer and the Albion renderer read it.
 */
public final class MelusineClient {

    private MelusineClient() {}

    /**
     * Dropped when there is no client level, or when the id does not resolve to a loaded living
     * entity; the server sends the form again when the entity is next tracked.
     */
    public static void form(MelusinePayloads.Form payload) {
        var level = Minecraft.getInstance().level;
        if (level != null && level.getEntity(payload.entity()) instanceof LivingEntity entity) {
            MelusineDragon.accept(entity, payload.form());
        }
    }
}
