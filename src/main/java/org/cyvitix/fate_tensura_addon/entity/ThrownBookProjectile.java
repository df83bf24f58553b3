/*
 * Thrown item projectile that, when its item's registry path contains bookshelf, turns its first
 * server-side hit with a living thrower into a spray of SHARDS ordinary book projectiles, then
 * removes itself.
 */
package org.cyvitix.fate_tensura_addon.entity;

import io.github.manasmods.tensura.entity.projectile.ThrownItemProjectile;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A thrown book. A thrown bookshelf additionally shatters on impact and
 * scatters SHARDS ordinary books around the hit point, each dealing 40% of
 * the shelf's damage.
 */
public class ThrownBookProjectile extends ThrownItemProjectile {
    /** Books to unleash on impact. */
    private static final int SHARDS = 5;

    /**
     * Kept so each shard can receive 40% of it; a 10-damage shelf yields five 4-damage books.
     */
    private final float damage;
    /**
     * Set before spawning so a later onHit cannot burst again.
     */
    private boolean burst;

    public ThrownBookProjectile(Level level, LivingEntity thrower, ItemStack book, float damage) {
        super(level, thrower, book, true, damage);
        this.damage = damage;
    }

    private boolean shelf() {
        return BuiltInRegistries.ITEM
                .getKey(this.getSourceItem().getItem()).getPath().contains("bookshelf");
    }

    @Override
    protected void onHit(HitResult result) {
        // The parent hit handling runs first, on every hit, shelf or not.
        super.onHit(result);
        if (!this.burst && this.shelf() && this.level() instanceof ServerLevel level
                && this.getOwner() instanceof LivingEntity owner) {
            this.burst = true;
            Vec3 at = result.getLocation();
            // Spawn the books slightly back along the flight path, away from the surface hit.
            Vec3 back = this.getDeltaMovement().normalize().scale(-0.3D);
            for (int i = 0; i < SHARDS; i++) {
                // Shards are plain ThrownItemProjectile instances, so they never burst themselves.
                ThrownItemProjectile book = new ThrownItemProjectile(level, owner,
                        new ItemStack(Items.BOOK),
                        true, this.damage * 0.4F);
                book.setPos(at.x + back.x, at.y + back.y + 0.2D, at.z + back.z);
                double a = this.random.nextDouble() * Math.PI * 2.0D;
                // Each shard flies toward a random horizontal angle biased back along the incoming
                // path, with an upward component of 0.4 to 1.0, at speed 0.9 with 6 spread.
                book.shoot(Math.cos(a) + back.x * 2.0D, 0.4D + this.random.nextDouble() * 0.6D,
                        Math.sin(a) + back.z * 2.0D, 0.9F, 6.0F);
                level.addFreshEntity(book);
            }
            level.playSound(null, at.x, at.y, at.z, SoundEvents.WOOD_BREAK,
                    SoundSource.PLAYERS, 1.2F, 0.8F);
            level.playSound(null, at.x, at.y, at.z, SoundEvents.BOOK_PAGE_TURN,
                    SoundSource.PLAYERS, 1.5F, 0.7F);
            // Removing the shelf ends its flight after the burst.
            this.discard();
        }
    }
}
