// Stand-in for Minecraft's ClientLevel: the level as the client holds it; its particles go to the client's particle engine.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    @Override
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity entity : liveEntities()) {
            if (entity instanceof AbstractClientPlayer player) players.add(player);
        }
        return players;
    }

    /** Starts the particle through the client's particle engine (nothing happens for a type with no provider). */
    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        Minecraft.getInstance().particleEngine.createParticle(particle, this, x, y, z, dx, dy, dz);
    }

    /** As above; force (draw even when far or with particles turned down) changes nothing here. */
    public void addParticle(ParticleOptions particle, boolean force, double x, double y, double z, double dx,
                            double dy, double dz) {
        addParticle(particle, x, y, z, dx, dy, dz);
    }

    @Override
    public void addAlwaysVisibleParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy,
                                         double dz) {
        addParticle(particle, x, y, z, dx, dy, dz);
    }

    // ---- members the add-on's mixins target ----

    /** The sky's colour around pos: the day sky's blue, dimmed as the sun goes down. */
    public net.minecraft.world.phys.Vec3 getSkyColor(net.minecraft.world.phys.Vec3 pos, float partialTick) {
        float sun = net.minecraft.util.Mth.cos(dimensionType().timeOfDay(getDayTime()) * ((float) Math.PI * 2.0F));
        float light = net.minecraft.util.Mth.clamp(sun * 2.0F + 0.5F, 0.0F, 1.0F);
        return new net.minecraft.world.phys.Vec3(0.47 * light, 0.65 * light, 1.0 * light);
    }
}
