/*
 * A thrown talisman item that carries a tier. On the server, hitting a living entity other than
 * its thrower passes the thrower, the target and the tier to Talismans.stick and plays a sound.
 * Any hit then spawns particles and removes the projectile without dropping anything. A talisman
 * that never hits is removed after 100 ticks. The tier is saved with the entity so it survives
 * reloading.
 */
package org.cyvitix.fate_tensura_addon.entity.tamamo;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import org.cyvitix.fate_tensura_addon.magus.curse.Talismans;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;

/**
 * A thrown talisman that sticks to the living entity it hits.
 */
public class TalismanProjectile extends ThrowableItemProjectile {
    /**
     * Stays 0 when built through the type-only constructor until readAdditionalSaveData restores
     * it.
     */
    private int tier;

    public TalismanProjectile(EntityType<? extends TalismanProjectile> type, Level level) {
        super(type, level);
    }

    public TalismanProjectile(Level level, LivingEntity owner, int tier) {
        super(AllEntities.TALISMAN.get(), owner, level);
        this.tier = tier;
    }

    @Override
    protected Item getDefaultItem() {
        return MagusBlocks.TALISMAN.get();
    }

    @Override
    protected double getDefaultGravity() {
        return 0.01D;
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        if (level() instanceof ServerLevel level && result.getEntity() instanceof LivingEntity target
                && getOwner() instanceof LivingEntity owner && target != owner) {
            Talismans.stick(owner, target, tier);
            level.playSound(null, target.getX(), target.getY(), target.getZ(),
                    SoundEvents.BOOK_PUT, SoundSource.PLAYERS, 1.0F, 1.6F);
        }
    }

    @Override
    protected void onHit(HitResult result) {
        // super.onHit dispatches entity hits to onHitEntity, so the talisman sticks before discard
        // runs.
        super.onHit(result);
        if (level() instanceof ServerLevel level) {
            // Any hit removes the talisman without dropping an item
            level.sendParticles(ParticleTypes.ENCHANT, getX(), getY(), getZ(), 8, 0.2D, 0.2D, 0.2D, 0.2D);
            discard();
        }
    }

    @Override
    public void tick() {
        super.tick();
        // 100 ticks is 5 seconds at the standard 20 ticks per second.
        if (tickCount > 100) discard();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Tier", tier);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing "Tier" tag reads as 0.
        tier = tag.getInt("Tier");
    }
}
