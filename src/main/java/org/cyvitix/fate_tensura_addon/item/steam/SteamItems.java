package org.cyvitix.fate_tensura_addon.item.steam;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

/**
 * Shared touches of Babbage's steam machinery.
 */
public final class SteamItems {

    private SteamItems() {
    }

    /**
     * A puff of steam around {@code at}: {@code count} cloud particles spread over its body and a
     * soft hiss. Sent from the server, so every nearby client sees it; on the client it does nothing.
     */
    public static void puff(Entity at, int count) {
        if (!(at.level() instanceof ServerLevel level)) return;
        // The cloud is spread across the entity's own box, so a tall robot puffs from its whole body.
        level.sendParticles(ParticleTypes.CLOUD, at.getX(), at.getY(0.5), at.getZ(), count,
                at.getBbWidth() * 0.5, at.getBbHeight() * 0.4, at.getBbWidth() * 0.5, 0.02);
        level.playSound(null, at.getX(), at.getY(), at.getZ(), SoundEvents.FIRE_EXTINGUISH,
                SoundSource.PLAYERS, 0.4F, 1.6F);
    }
}
