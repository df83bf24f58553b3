/*
 * A thrown runestone that, on the server, reads a spell from its item stack, builds a mode-0
 * caster from its living thrower, and releases the spell. The spell is released at the living
 * entity it hit, or at the stone's own position; the stone then disappears. It also disappears
 * after 200 ticks of flight.
 */
package org.cyvitix.fate_tensura_addon.magus.rune;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.registry.cuchulainn.CuItems;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

/**
 * A thrown runestone. It releases its spell where it hits and expires after 200 ticks.
 */
public class RunestoneProjectile extends ThrowableItemProjectile {

    public RunestoneProjectile(EntityType<? extends RunestoneProjectile> type, Level level) {
        super(type, level);
    }

    public RunestoneProjectile(Level level, LivingEntity owner, ItemStack stone) {
        super(AllEntities.RUNESTONE.get(), owner, level);
        setItem(stone);
    }

    @Override
    protected Item getDefaultItem() {
        return CuItems.RUNESTONE.get();
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        // On the client only the base hit handling runs.
        if (!(level() instanceof ServerLevel level)) return;

        RuneSpell spell = RunestoneItem.spell(getItem());
        if (spell != null && getOwner() instanceof LivingEntity thrower) {
            RuneCasting.Caster c = new RuneCasting.Caster(thrower, RuneMagecraftSkill.instanceOf(thrower), 0);
            // The thrower never counts as the target, so hitting oneself, a block or a non-living
            // entity releases the spell at the stone's position.
            LivingEntity hit = result instanceof EntityHitResult eh && eh.getEntity() instanceof LivingEntity living
                    && living != thrower ? living : null;
            Vec3 at = hit != null ? hit.position() : position();
            RuneCasting.release(level, c, spell, at, hit);
        }
        // The stone is discarded on every server hit, even without a spell or a living thrower.
        discard();
    }

    @Override
    public void tick() {
        super.tick();
        // 200 ticks is ten seconds at the normal tick rate.
        if (tickCount > 200) discard();
    }
}
