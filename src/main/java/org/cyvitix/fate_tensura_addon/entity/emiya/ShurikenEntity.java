package org.cyvitix.fate_tensura_addon.entity.emiya;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import org.cyvitix.fate_tensura_addon.registry.emiya.EmiyaItems;

/**
 * A thrown Iga shuriken. It flies as a thrown item (the renderer spins its item model), cuts the
 * first entity it meets and then drops back as an item where it stopped, unless a creative
 * player threw it.
 */
public class ShurikenEntity extends ThrowableItemProjectile {

    /** Damage of one shuriken hit. */
    public static final float DAMAGE = 6.0F;

    public ShurikenEntity(EntityType<? extends ShurikenEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected Item getDefaultItem() {
        return EmiyaItems.IGA_SHURIKEN.get();
    }

    @Override
    protected double getDefaultGravity() {
        // Lighter than a snowball's fall, so a thrown star keeps a flatter line.
        return 0.01;
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        Entity target = result.getEntity();
        target.hurt(this.damageSources().thrown(this, this.getOwner()), DAMAGE);
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (this.level() instanceof ServerLevel level) {
            level.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, this.getItem()),
                    this.getX(), this.getY(), this.getZ(), 4, 0.05, 0.05, 0.05, 0.05);
            level.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.TRIDENT_HIT,
                    SoundSource.PLAYERS, 0.5F, 1.6F);
            // The star is recovered where it stopped; a creative thrower's star just vanishes.
            boolean creative = this.getOwner() instanceof Player player && player.getAbilities().instabuild;
            if (!creative) this.spawnAtLocation(this.getItem().copy());
            this.discard();
        }
    }
}
