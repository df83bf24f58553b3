// Stand-in for Minecraft's ClientLevel: the level as the client holds it (what the server sent of it); its particles go to the client's particle engine.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.Vec3;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, DimensionType dimensionType) {
        super(dimension, dimensionType, true);
    }

    /** The recipes the client's connection was sent. */
    @Override
    public RecipeManager getRecipeManager() {
        return Minecraft.getInstance().getConnection().getRecipeManager();
    }

    /** The entities to draw this frame: all the client level holds. */
    public Iterable<Entity> entitiesForRendering() {
        return liveEntities();
    }

    /**
     * The sky's colour at a place: the stand-in's biomes have no colours of their own, so every
     * biome has the plains sky (0x78A7FF), dimmed from full by day to black at night by the time of day.
     */
    public Vec3 getSkyColor(Vec3 pos, float partialTick) {
        float timeOfDay = dimensionType().timeOfDay(getDayTime());
        float brightness = Mth.clamp(Mth.cos(timeOfDay * ((float) Math.PI * 2.0F)) * 2.0F + 0.5F, 0.0F, 1.0F);
        return new Vec3(0x78 / 255.0 * brightness, 0xA7 / 255.0 * brightness, 0xFF / 255.0 * brightness);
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
}
