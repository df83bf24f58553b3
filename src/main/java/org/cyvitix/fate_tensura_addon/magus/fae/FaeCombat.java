/*
 * Runs a fae's combat abilities against its current target on each call, picking a branch by the
 * fae's kind. Every call first counts down all slots of the fae's cooldown array, so a slot set to
 * N reopens N calls later. An ability fires only when its slot is zero, its range or health
 * condition holds and pay reports enough energy; it then resets that slot. pay comes last in each
 * condition, so energy is only checked for an ability that is otherwise ready. isAlly, enemies and
 * allies sort nearby entities by owner, clan and targeting, and shrugs is a separate damage check
 * for the woodwose.
 */
package org.cyvitix.fate_tensura_addon.magus.fae;

import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;

/**
 * Per-tick combat abilities of each fae kind. Every ability is gated by its cooldown slot,
 * range or situation, and its energy cost.
 */
public final class FaeCombat {
    private FaeCombat() {}

    public static void tick(FaeEntity fae, ServerLevel level, LivingEntity target) {
        int[] cd = fae.combatCooldowns();
        // Counting down happens before any check and stops at zero, so a slot set to 400 becomes
        // usable again on the 400th later call.
        for (int i = 0; i < cd.length; i++) if (cd[i] > 0) cd[i]--;
        // Measured once per call to the target passed in, so a later teleport in the same call
        // does not change it.
        double dist = fae.distanceTo(target);

        // A kind without a case here gets no abilities, but its cooldowns still count down above.
        switch (fae.kind()) {
            case CORAL -> {
                // Transfiguration on the target, and a wind gust.
                if (cd[0] == 0 && dist < 16 && fae.hasLineOfSight(target) && pay(fae, 20_000)) {
                    // The cooldown is set as soon as the ability is paid for, so a failed mind
                    // roll still costs the full 400-call wait.
                    cd[0] = 400;
                    if (FaeGifts.mindLands(fae, target, 60)) {
                        FaeGifts.transfigure(level, target);
                    }
                }
                if (cd[1] == 0 && dist < 12 && pay(fae, 3_000)) {
                    cd[1] = 80;
                    // Deals 7 damage and throws the target away from the fae at horizontal speed
                    // 1.2.
                    gust(fae, level, target, 7.0f, 1.2);
                    level.sendParticles(ParticleTypes.CHERRY_LEAVES, target.getX(), target.getY(0.5),
                            target.getZ(), 30, 0.6, 0.6, 0.6, 0.05);
                }
            }
            case ONPHAM -> {
                // Close-range slam that slows and lifts nearby enemies.
                if (cd[0] == 0 && dist < 4 && pay(fae, 4_000)) {
                    cd[0] = 100;
                    // Hits every enemy within 3.5 blocks of the fae's box, not just the target,
                    // which is also hit when it is that close.
                    for (LivingEntity e : enemies(fae, level, 3.5)) {
                        e.hurt(fae.damageSources().mobAttack(fae), 12);
                        e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 2));
                        // Adds to the current velocity rather than replacing it, so an enemy
                        // already rising goes higher.
                        e.setDeltaMovement(e.getDeltaMovement().add(0, 0.45, 0));
                    }
                    level.sendParticles(ParticleTypes.LAVA, fae.getX(), fae.getY(), fae.getZ(), 12, 1.5, 0.2, 1.5, 0);
                    sound(level, fae, SoundEvents.ANVIL_LAND, 0.8f);
                }
                // No range or ally check: this fires every 400 calls whenever energy allows, even
                // with nobody nearby to buff.
                if (cd[1] == 0 && pay(fae, 8_000)) {
                    // Strengthen nearby allies and itself.
                    cd[1] = 400;
                    for (LivingEntity e : allies(fae, level, 12)) {
                        e.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 200, 0));
                        e.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 200, 0));
                    }
                    // allies() leaves out the fae itself, so its own buff is applied here, and it
                    // gets only resistance, not strength.
                    fae.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 200, 0));
                    sound(level, fae, SoundEvents.ANVIL_USE, 1.2f);
                }
            }
            case BOGGART -> {
                // Terrifying roar: weakens, slows and blinds enemies whose mind it reaches.
                if (cd[0] == 0 && dist < 8 && pay(fae, 8_000)) {
                    cd[0] = 240;
                    for (LivingEntity e : enemies(fae, level, 8)) {
                        // Each enemy rolls separately, and those it misses are left untouched.
                        if (!FaeGifts.mindLands(fae, e, 60)) {
                            continue;
                        }
                        e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 140, 1));
                        e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 140, 1));
                        e.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 140, 0));
                    }
                    sound(level, fae, SoundEvents.RAVAGER_ROAR, 0.8f);
                }
                // Fights harder while no ally is near.
                if (fae.tickCount % 20 == 0) {
                    // Any ally within 16 blocks counts, whether owner, co-owned entity or
                    // clanmate.
                    boolean lordNear = !allies(fae, level, 16).isEmpty();
                    if (!lordNear) {
                        fae.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 40, 1, true, false));
                        fae.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 40, 0, true, false));
                    }
                }
            }
            case HABETROT -> {
                // Binds the target, then heals and blesses allies.
                if (cd[0] == 0 && dist < 14 && pay(fae, 6_000)) {
                    cd[0] = 140;
                    target.addEffect(new MobEffectInstance(AllEffects.BOUND, 60, 0));
                    level.sendParticles(ParticleTypes.END_ROD, target.getX(), target.getY(0.5), target.getZ(),
                            20, 0.4, 0.6, 0.4, 0.02);
                    sound(level, fae, SoundEvents.CROSSBOW_LOADING_END.value(), 1.4f);
                }
                if (cd[1] == 0 && pay(fae, 6_000)) {
                    cd[1] = 220;
                    for (LivingEntity e : allies(fae, level, 10)) {
                        // Heals 15% of each ally's own maximum, so an ally with 40 max health gets
                        // 6 back.
                        e.heal(e.getMaxHealth() * 0.15f);
                        e.addEffect(new MobEffectInstance(MobEffects.LUCK, 400, 1));
                    }
                    // The fae is not in its own allies list, so it heals separately.
                    fae.heal(fae.getMaxHealth() * 0.15f);
                }
            }
            case MAD -> {
                // A beam towards the target that hits every enemy along its path.
                if (cd[0] == 0 && dist < 12 && pay(fae, 30_000)) {
                    cd[0] = 120;
                    Vec3 from = fae.getEyePosition();
                    // The direction is normalized, so step k lands k blocks along the line and the
                    // 12 steps reach 12 blocks, matching the range gate.
                    Vec3 dir = target.getEyePosition().subtract(from).normalize();
                    // The sample boxes are 2 blocks wide and spaced 1 block apart, so they
                    // overlap; the set makes each entity take the hit once.
                    Set<LivingEntity> hit = new HashSet<>();
                    for (int k = 1; k <= 12; k++) {
                        Vec3 at = from.add(dir.scale(k));
                        level.sendParticles(ParticleTypes.END_ROD, at.x, at.y, at.z, 2, 0.1, 0.1, 0.1, 0);
                        hit.addAll(level.getEntitiesOfClass(LivingEntity.class,
                                new AABB(at, at).inflate(1.0), e -> e != fae && !isAlly(fae, e)));
                    }
                    for (LivingEntity e : hit) {
                        e.hurt(fae.damageSources().mobAttack(fae), 18);
                    }
                    sound(level, fae, SoundEvents.TRIDENT_RIPTIDE_3.value(), 1.3f);
                }
                // Heavy resistance and regeneration when badly hurt.
                if (cd[1] == 0 && fae.getHealth() < fae.getMaxHealth() * 0.35f && pay(fae, 100_000)) {
                    cd[1] = 1200;
                    fae.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 120, 3));
                    fae.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 160, 2));
                    level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, fae.getX(), fae.getY(1.0),
                            fae.getZ(), 40, 0.6, 1.0, 0.6, 0.3);
                    sound(level, fae, SoundEvents.BEACON_POWER_SELECT, 0.8f);
                }
            }
            case AURORA -> {
                // Maddens enemies whose mind it reaches.
                if (cd[0] == 0 && pay(fae, 50_000)) {
                    cd[0] = 360;
                    for (LivingEntity e : enemies(fae, level, 16)) {
                        if (FaeGifts.mindLands(fae, e, 65)) {
                            FaeGifts.madden(level, e);
                        }
                    }
                    sound(level, fae, SoundEvents.ALLAY_ITEM_GIVEN, 0.6f);
                }
                // Heals itself and its allies once any of them is below 60% health.
                if (cd[1] == 0 && (fae.getHealth() < fae.getMaxHealth() * 0.6f
                        || allies(fae, level, 16).stream().anyMatch(e -> e.getHealth() < e.getMaxHealth() * 0.6f))
                        && pay(fae, 80_000)) {
                    cd[1] = 400;
                    for (LivingEntity e : allies(fae, level, 16)) {
                        e.heal(e.getMaxHealth() * 0.3f);
                        e.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 300, 2));
                    }
                    fae.heal(fae.getMaxHealth() * 0.3f);
                    level.sendParticles(ParticleTypes.HEART, fae.getX(), fae.getY(1.2), fae.getZ(),
                            8, 1.0, 0.5, 1.0, 0);
                }
                // Last-resort curse while below 40% health: kills the target outright,
                // or takes half the maximum health of a player.
                if (cd[2] == 0 && dist < 24 && fae.getHealth() < fae.getMaxHealth() * 0.4f
                        && pay(fae, 300_000)) {
                    cd[2] = 1800;
                    // The cooldown is already spent before this roll, so a miss still waits the
                    // full 1800 calls.
                    if (FaeGifts.curseLands(fae, target, 25)) {
                        level.sendParticles(ParticleTypes.SOUL, target.getX(), target.getY(0.5),
                                target.getZ(), 30, 0.4, 0.6, 0.4, 0.05);
                        if (target instanceof Player) {
                            // Players lose half their maximum health as magic damage instead of
                            // dying outright; any other target is killed.
                            target.hurt(fae.damageSources().magic(), target.getMaxHealth() * 0.5f);
                        } else {
                            target.kill();
                        }
                    }
                }
            }
            case WOODWOSE -> {
                // A sweep that damages, slows and shoves nearby enemies away.
                if (cd[0] == 0 && dist < 8 && pay(fae, 20_000)) {
                    cd[0] = 160;
                    for (LivingEntity e : enemies(fae, level, 8)) {
                        e.hurt(fae.damageSources().mobAttack(fae), 8);
                        e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1));
                        // The push points from the fae to the enemy; an enemy at the fae's exact
                        // position gets no horizontal push, since normalize returns a zero vector
                        // for near-zero length.
                        Vec3 push = e.position().subtract(fae.position()).normalize().scale(1.5);
                        // Replaces the enemy's velocity with a fixed upward 0.5 plus the outward
                        // shove.
                        e.setDeltaMovement(push.x, 0.5, push.z);
                    }
                    level.sendParticles(ParticleTypes.SWEEP_ATTACK, fae.getX(), fae.getY(1.0),
                            fae.getZ(), 10, 2.0, 0.5, 2.0, 0);
                    sound(level, fae, SoundEvents.RAVAGER_ROAR, 0.6f);
                }
                // Self-heal only while below half health; allies get nothing from it.
                if (cd[1] == 0 && fae.getHealth() < fae.getMaxHealth() * 0.5f && pay(fae, 40_000)) {
                    cd[1] = 600;
                    fae.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200, 2));
                    level.sendParticles(ParticleTypes.HAPPY_VILLAGER, fae.getX(), fae.getY(1.0), fae.getZ(),
                            20, 0.8, 1.0, 0.8, 0);
                }
            }
            case MURYAN -> {
                // Starts a field; while the cooldown is above 100 it pulses every second.
                if (cd[0] == 0 && pay(fae, 60_000)) {
                    // Only starts the field; the pulse check below runs in the same call, and 300
                    // passes it, so the first pulse is immediate.
                    cd[0] = 300;
                }
                // Pulses at cooldown values 300, 280, ..., 120: ten pulses over 180 calls, then
                // 100 quiet calls before the field can be recast.
                if (cd[0] > 100 && cd[0] % 20 == 0) {
                    for (LivingEntity e : enemies(fae, level, 10)) {
                        // Suppresses skills and magic of enemies in the field.
                        e.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.ANTI_SKILL),
                                30, 0, false, false, true));
                        e.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.ANTI_MAGIC),
                                30, 0, false, false, true));
                        e.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.SILENCE),
                                30, 0, false, false, true));
                    }
                    level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, fae.getX(), fae.getY(0.5),
                            fae.getZ(), 40, 5.0, 1.5, 5.0, 0);
                }
                // Weakens and slows the target if its mind is reached.
                if (cd[1] == 0 && dist < 12 && pay(fae, 15_000)) {
                    cd[1] = 240;
                    if (FaeGifts.mindLands(fae, target, 55)) {
                        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 160, 2));
                        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 160, 1));
                        level.sendParticles(ParticleTypes.WITCH, target.getX(), target.getY(0.5),
                                target.getZ(), 20, 0.4, 0.5, 0.4, 0.02);
                    }
                }
            }
            case CNOC_NA_RIABH -> {
                // A blast around the target.
                if (cd[0] == 0 && dist < 14 && pay(fae, 40_000)) {
                    cd[0] = 140;
                    // The blast is centred on the target's box, grown by 3, not on the fae, and
                    // hits any non-ally there whether it is hostile or not.
                    for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                            target.getBoundingBox().inflate(3), e -> e != fae && !isAlly(fae, e))) {
                        e.hurt(fae.damageSources().mobAttack(fae), 16);
                        e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 2));
                    }
                    level.sendParticles(ParticleTypes.EXPLOSION, target.getX(), target.getY(), target.getZ(),
                            3, 1.0, 0.2, 1.0, 0);
                    level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, target.getX(), target.getY(), target.getZ(), 15, 1.5, 0.3, 1.5, 0.01);
                    sound(level, target, SoundEvents.GENERIC_EXPLODE.value(), 0.7f);
                }
                // No range gate, so this fires on cooldown whenever energy allows.
                if (cd[1] == 0 && pay(fae, 60_000)) {
                    // Makes hostile fae drop their target, binds other enemies, strengthens allies.
                    cd[1] = 400;
                    for (LivingEntity e : enemies(fae, level, 12)) {
                        if (e instanceof FaeEntity other) {
                            // enemies() only returns the target and mobs aimed at this fae or its
                            // owner, so a fae found here was attacking; it loses its target
                            // without any roll.
                            other.setTarget(null);
                        } else if (FaeGifts.mindLands(fae, e, 50)) {
                            e.addEffect(new MobEffectInstance(AllEffects.BOUND, 40, 0));
                        }
                    }
                    for (LivingEntity e : allies(fae, level, 16)) {
                        e.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 200, 0));
                    }
                    sound(level, fae, SoundEvents.EVOKER_PREPARE_ATTACK, 0.7f);
                }
            }
            case LORD_SPRIGGAN -> {
                if (cd[0] == 0 && dist < 10 && pay(fae, 20_000)) {
                    cd[0] = 160;
                    // A unit vector from the fae to the target; the fae lands 1.5 blocks back
                    // along it on its own side, at the target's height. With the target 3 blocks
                    // east on level ground it lands 1.5 blocks west of the target.
                    Vec3 to = target.position().subtract(fae.position()).normalize();
                    fae.teleportTo(target.getX() - to.x * 1.5, target.getY(), target.getZ() - to.z * 1.5);
                    // Only the target takes this 22 damage, after the fae has already moved next
                    // to it.
                    target.hurt(fae.damageSources().mobAttack(fae), 22);
                    level.sendParticles(ParticleTypes.SWEEP_ATTACK, target.getX(), target.getY(0.6),
                            target.getZ(), 3, 0.4, 0.2, 0.4, 0);
                    sound(level, fae, SoundEvents.PLAYER_ATTACK_SWEEP, 0.7f);
                }
                if (cd[1] == 0 && dist < 16 && pay(fae, 40_000)) {
                    cd[1] = 220;
                    for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                            target.getBoundingBox().inflate(2.5), e -> e != fae && !isAlly(fae, e))) {
                        e.hurt(fae.damageSources().mobAttack(fae), 16);
                        // Keeps each entity's horizontal velocity but sets vertical speed to 0.9,
                        // launching it upward.
                        e.setDeltaMovement(e.getDeltaMovement().x, 0.9, e.getDeltaMovement().z);
                    }
                    level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                                    Blocks.STONE.defaultBlockState()), target.getX(), target.getY(),
                            target.getZ(), 60, 1.2, 0.6, 1.2, 0.2);
                    sound(level, target, SoundEvents.DRIPSTONE_BLOCK_BREAK, 0.6f);
                }
                // Below half health it trades speed for Resistance III; both last 160 calls, and
                // the slot reopens after 900.
                if (cd[2] == 0 && fae.getHealth() < fae.getMaxHealth() * 0.5f && pay(fae, 60_000)) {
                    cd[2] = 900;
                    fae.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 160, 2));
                    fae.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 160, 0));
                    sound(level, fae, SoundEvents.STONE_PLACE, 0.5f);
                }
            }
        }
    }

    /** False when the fae is out of energy for the given cost. */
    private static boolean pay(FaeEntity fae, double cost) {
        return !EnergyHelper.isOutOfEnergy(fae, 0, cost);
    }

    /** Whether a woodwose ignores this hit: a human-tool hit that doesn't bypass invulnerability. */
    public static boolean shrugs(FaeEntity fae, DamageSource source) {
        // The kind is tested first, so the bypass and human-tool checks only run for a woodwose.
        return fae.kind() == FaeKind.WOODWOSE && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                && FaeGifts.humanTool(source);
    }

    private static void gust(FaeEntity fae, ServerLevel level, LivingEntity target, float damage, double push) {
        // The fae is both the direct and the causing entity of this magic damage.
        target.hurt(fae.damageSources().indirectMagic(fae, fae), damage);
        Vec3 dir = target.position().subtract(fae.position()).normalize().scale(push);
        // Replaces the target's velocity: with push 1.2 and the target due east, it becomes (1.2,
        // 0.35, 0).
        target.setDeltaMovement(dir.x, 0.35, dir.z);
        sound(level, fae, SoundEvents.BREEZE_WIND_CHARGE_BURST.value(), 1.2f);
    }

    private static void sound(ServerLevel level, LivingEntity at, SoundEvent sound, float pitch) {
        // A null player means every nearby player hears it, at volume 1.2 in the hostile category.
        level.playSound(null, at.blockPosition(), sound, SoundSource.HOSTILE, 1.2f, pitch);
    }

    /** With an owner: the owner and anything owned by the same owner. Without one: an
     *  unowned fae of the same clan that isn't targeting this one. */
    static boolean isAlly(FaeEntity fae, LivingEntity e) {
        // Counting the fae as its own ally keeps it out of every filter that uses !isAlly;
        // allies() drops it separately with e != fae.
        if (e == fae) return true;
        LivingEntity owner = fae.getOwner();
        if (owner != null) {
            // For an owned fae, its allies are the owner and any tameable entity with the same
            // owner UUID, such as the owner's other pets.
            return e == owner || (e instanceof OwnableEntity o && owner.getUUID().equals(o.getOwnerUUID()));
        }
        // An unowned fae treats only unowned fae of its own clan as allies. A clanmate that
        // targets this fae stops being an ally, even though this fae may still count as that
        // clanmate's ally.
        return e instanceof FaeEntity other && other.getOwnerUUID() == null
                && other.getTarget() != fae && other.kind().clan() == fae.kind().clan();
    }

    private static List<LivingEntity> enemies(FaeEntity fae, ServerLevel level, double r) {
        // The current target, and mobs targeting this fae or its owner.
        LivingEntity target = fae.getTarget();
        LivingEntity owner = fae.getOwner();
        return level.getEntitiesOfClass(LivingEntity.class, fae.getBoundingBox().inflate(r),
                e -> e.isAlive() && !isAlly(fae, e) && (e == target || (e instanceof Mob m
                        && (m.getTarget() == fae || (owner != null && m.getTarget() == owner)))));
    }

    private static List<LivingEntity> allies(FaeEntity fae, ServerLevel level, double r) {
        // Excludes the fae itself and anything dead, so healing and buffs only reach living
        // allies.
        return level.getEntitiesOfClass(LivingEntity.class, fae.getBoundingBox().inflate(r),
                e -> e != fae && e.isAlive() && isAlly(fae, e));
    }
}
