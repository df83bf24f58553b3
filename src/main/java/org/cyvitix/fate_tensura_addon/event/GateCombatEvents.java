/*
 * Server-side NeoForge event handlers give the treasure weapons and shields their combat effects.
 * A landed melee blow flows from onHit through weapon() into strike(), which switches on the
 * weapon kind. Cleave raises the CLEAVING thread-local so its own splash hits do not re-enter
 * strike. State is kept in three places: the attacker's persistent data holds the Erosion link and
 * the autodefensor switch, mob effects carry the Harpe wound, and the static BARRIERS map holds
 * Lho Aias barriers. raiseBarrier fills that map and onServerTick enforces and expires its
 * entries.
 */
package org.cyvitix.fate_tensura_addon.event;

import io.github.manasmods.tensura.registry.particle.TensuraParticleTypes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;
import net.neoforged.neoforge.event.entity.living.LivingUseTotemEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.enkidu.AgeOfBabylonSkill;
import org.cyvitix.fate_tensura_addon.entity.gilgamesh.AutodefensorEntity;
import org.cyvitix.fate_tensura_addon.item.gilgamesh.RelicDurability;
import org.cyvitix.fate_tensura_addon.item.gilgamesh.TreasureShieldItem;
import org.cyvitix.fate_tensura_addon.item.gilgamesh.TreasureWeaponItem;
import org.cyvitix.fate_tensura_addon.network.GoldDomePayload;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.cyvitix.fate_tensura_addon.trait.FateLuck;
import org.joml.Vector3f;

/**
 * Combat hooks for the Treasure Weapons and Treasure Shields: on-hit weapon effects,
 * the Harpe wound, the Erosion link, Mirror reflection, shield retorts, the Lho Aias
 * barrier and the autodefensor discs.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class GateCombatEvents {
    /**
     * Durations are in game ticks at 20 per second, so the Harpe wound lasts 10 seconds.
     */
    public static final int HARPE_TICKS = 200;
    /**
     * 6000 ticks gives the Erosion link and its glow a lifespan of five minutes.
     */
    public static final int LINK_TICKS = 6000;
    /**
     * Serves both as the barrier's expiry offset and as the dome duration sent to clients, so both
     * last the same 10 seconds.
     */
    public static final int BARRIER_TICKS = 200;
    /**
     * Dainsleif's Misfortune lasts 30 seconds.
     */
    public static final int MISFORTUNE_TICKS = 600;
    /**
     * A percentage: strike compares it with nextDouble() * 100, so 5.0 is a 5-in-100 roll before
     * any luck adjustment.
     */
    public static final double DEATH_CHANCE = 5.0;
    /**
     * Measured as straight-line distance from the barrier center; entity queries use a box one
     * block wider and then filter by this radius.
     */
    public static final double BARRIER_RADIUS = 4.0;
    /**
     * Persistent-data key on the attacker that holds the linked target's UUID; LINK_UNTIL holds
     * the game time at which the link lapses.
     */
    public static final String LINK = "fate_erosion_link";
    public static final String LINK_UNTIL = "fate_erosion_until";

    /**
     * Holds only static handlers and helpers, so it is never instantiated.
     */
    private GateCombatEvents() {}

    /**
     * Only the main hand counts. A broken relic yields null, the same as a non-treasure item, so
     * every caller treats null as "no weapon effect".
     */
    private static TreasureWeaponItem.Kind weapon(LivingEntity attacker) {
        ItemStack held = attacker.getMainHandItem();
        return held.getItem() instanceof TreasureWeaponItem w && !RelicDurability.broken(held) ? w.kind() : null;
    }

    /**
     * Max health of 300 or more, or being the Wither or Ender Dragon, exempts a target from
     * Dainsleif's outright kill.
     */
    private static boolean great(LivingEntity e) {
        return e.getMaxHealth() >= 300.0F || e.getType() == EntityType.WITHER || e.getType() == EntityType.ENDER_DRAGON;
    }

    /**
     * Runs after damage has been applied, so target health already reflects this blow when strike
     * checks thresholds such as Dainsleif's 30%.
     */
    @SubscribeEvent
    public static void onHit(LivingDamageEvent.Post event) {
        DamageSource src = event.getSource();
        if (src.getDirectEntity() instanceof LivingEntity attacker) {
            // The direct and causing entity must be the same living attacker, which limits this
            // path to hands-on blows. Damage with a projectile or no direct entity never reaches
            // strike from here. Client-side levels are skipped.
            if (src.getEntity() != attacker || !(attacker.level() instanceof ServerLevel level)) return;
            LivingEntity target = event.getEntity();
            TreasureWeaponItem.Kind kind = weapon(attacker);
            // The CLEAVING check stops the Greatsword's splash damage from striking again, which
            // would cleave recursively. Self-inflicted hits are ignored.
            if (kind == null || target == attacker || CLEAVING.get()) return;
            // getNewDamage is the amount actually applied. A 10-damage blow heals a Scythe wielder
            // 2 and gives each cleave victim 4.
            strike(kind, level, attacker, target, event.getNewDamage(), true);
        }
    }

    /** Cleave's own blows do not cleave again. */
    private static final ThreadLocal<Boolean> CLEAVING = ThreadLocal.withInitial(() -> false);

    /** Fraction of a Scythe-tapped foe's magicule taken per blow. */
    public static final double SCYTHE_DRAIN = 0.01;
    /**
     * Caps the drain per blow. At 1%, a foe with 500,000 magicule would lose 5,000, but the cap
     * takes 2,000 instead; a foe with 50,000 loses 500.
     */
    public static final double SCYTHE_DRAIN_CAP = 2000.0;
    /**
     * Fraction of the dealt damage returned to the wielder as healing.
     */
    public static final double SCYTHE_HEAL = 0.2;
    /**
     * Added to every side of the target's bounding box, not measured as a radius from its center.
     */
    public static final double CLEAVE_RADIUS = 2.5;
    /**
     * Each other foe in range takes this share of the dealt damage.
     */
    public static final double CLEAVE_SHARE = 0.4;
    public static final int SUL_SAGANA_FIRE = 6;          // seconds of fire
    public static final float DRILL_ARMOR_SHARE = 0.5F;   // share of foe armor added
    /**
     * Damage multiplier applied in onIncoming when a Lance wielder is sprinting.
     */
    public static final float LANCE_CHARGE = 1.5F;

    /** The weapon's strike once it has landed — shared by blows and arrows. */
    public static void strike(TreasureWeaponItem.Kind kind, ServerLevel level, LivingEntity attacker, LivingEntity target, float dealt, boolean melee) {
        // Kinds without a case, such as DRILL_LANCE, LANCE and INVISIBLE, do nothing here. Their
        // effects live in onIncoming and onUnseenBlow instead.
        switch (kind) {
            case HARPE -> // the wound blocks healing and totems while it lasts
                    target.addEffect(new MobEffectInstance(AllEffects.HARPE_WOUND, HARPE_TICKS, 0), attacker);

            case EROSION -> { // falling-strike link — melee only, from midair.
                // The attacker must have some accumulated fall distance and not be on the ground,
                // so a blow on flat ground never links. With melee false this case never links.
                if (melee && attacker.fallDistance > 0.0F && !attacker.onGround()) {
                    link(level, attacker, target);
                }
            }

            case DAINSLEIF -> { // bleed and misfortune, plus a chance to kill outright
                target.addEffect(new MobEffectInstance(AllEffects.BLEED, 100, 0), attacker);
                target.addEffect(new MobEffectInstance(AllEffects.MISFORTUNE, MISFORTUNE_TICKS, 0), attacker);
                // Under 30% health, a luck-adjusted chance to slay; great foes are spared.
                if (!great(target) && target.isAlive() && target.getHealth() < target.getMaxHealth() * 0.30F) {
                    // The base chance is first adjusted by the attacker's luck and then by the
                    // target's luck against it. The result is still a percentage.
                    double chance = FateLuck.applyAgainst(target, FateLuck.applyForSelf(attacker, DEATH_CHANCE));
                    if (attacker.getRandom().nextDouble() * 100.0 < chance) {
                        level.sendParticles(ParticleTypes.SOUL, target.getX(), target.getY(1.0), target.getZ(),
                                20, 0.3, 0.5, 0.3, 0.02);
                        level.playSound(null, target.blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.PLAYERS, 0.5F, 1.8F);
                        // Float.MAX_VALUE magic damage, credited to the attacker, is meant to
                        // exceed any remaining health. It is dealt only after the sound and
                        // particles.
                        target.hurt(level.damageSources().indirectMagic(attacker, attacker), Float.MAX_VALUE);
                    }
                }
            }

            case VAJRA -> { // lightning chains to up to two more foes near the target.
                // Counts foes in a box 5 blocks wider than the target. The post-increment test
                // lets the first two through and breaks on the third, so at most two take the
                // chain in query order.
                int chained = 0;
                for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, target.getBoundingBox().inflate(5.0),
                        e -> e != target && AgeOfBabylonSkill.foe(attacker, e))) {
                    if (chained++ >= 2) break;
                    spark(level, target.getBoundingBox().getCenter(), e.getBoundingBox().getCenter());
                    // A flat 5 damage, not scaled by the blow. The lightning source has no direct
                    // entity, so these hits do not re-enter onHit.
                    e.hurt(level.damageSources().lightningBolt(), 5.0F);
                }
                // The thunder plays only when at least one foe was chained.
                if (chained > 0) {
                    level.playSound(null, target.blockPosition(), SoundEvents.TRIDENT_THUNDER.value(),
                            SoundSource.PLAYERS, 0.4F, 1.8F);
                }
            }

            case SUL_SAGANA -> burn(target); // sets the target on fire

            case SCYTHE -> // drains magicule and heals the wielder
                    drain(level, attacker, target, dealt);

            case GREATSWORD -> // the sweep hits the other foes around the target
                    cleave(level, attacker, target, dealt);

            case LARGE_HAMMER -> { // crushes — Slowness II
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1), attacker);
            }
            case ICE -> {
                // Pushes frozen ticks 80 past the freeze threshold so the target counts as fully
                // frozen for a while. Math.max keeps any deeper existing freeze.
                target.setTicksFrozen(Math.max(target.getTicksFrozen(), target.getTicksRequiredToFreeze() + 80));
                // Amplifier 0 means Slowness I, for 3 seconds, on top of the freeze.
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 0), attacker);
            }
            // The same 5-second Bleed that Dainsleif applies, without Dainsleif's other effects.
            case THREE_EDGED -> target.addEffect(new MobEffectInstance(AllEffects.BLEED, 100, 0), attacker);
            default -> { }
        }
    }

    /** Draws a jittered line of lightning sparks between two points. */
    public static void spark(ServerLevel level, Vec3 from, Vec3 to) {
        ParticleOptions lightning = TensuraParticleTypes.LIGHTNING_SPARK.get();
        Vec3 d = to.subtract(from);
        // About three points per block, never fewer than 3 segments. A 5-block gap gives 15
        // segments and, with both endpoints, 16 particles.
        int n = (int) Math.max(3.0, d.length() * 3.0);
        for (int i = 0; i <= n; i++) {
            // Each point sits on the straight line and is jittered up to 0.15 along each axis,
            // which gives the bolt a crooked look.
            Vec3 p = from.add(d.scale(i / (double) n))
                    .add((level.random.nextDouble() - 0.5) * 0.3,
                            (level.random.nextDouble() - 0.5) * 0.3,
                            (level.random.nextDouble() - 0.5) * 0.3);
            level.sendParticles(lightning, p.x, p.y, p.z, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /** A lightning flash at a point, with six bolts stitched down from above it. */
    public static void strike(ServerLevel level, Vec3 at) {
        ParticleOptions core = TensuraParticleTypes.LIGHTNING_EFFECT.get();
        ParticleOptions arc = TensuraParticleTypes.LIGHTNING_SPARK.get();
        // A few central flash particles, then 40 wider-spread sparks, both half a block above the
        // point.
        level.sendParticles(core, at.x, at.y + 0.5, at.z, 3, 0.6, 0.6, 0.6, 0.0);
        level.sendParticles(arc, at.x, at.y + 0.5, at.z, 40, 1.5, 1.0, 1.5, 0.2);
        // Each bolt starts 12 blocks up at a random angle on a 0.8-block circle and ends 0.3 above
        // the point.
        for (int k = 0; k < 6; k++) {
            double a = level.random.nextDouble() * Math.PI * 2.0;
            spark(level, at.add(Math.cos(a) * 0.8, 12.0, Math.sin(a) * 0.8), at.add(0.0, 0.3, 0.0));
        }
    }

    // ---- The Harpe wound --------------------------------------------------

    /** A Harpe-wounded entity cannot heal. */
    @SubscribeEvent
    public static void onHeal(LivingHealEvent event) {
        // This cancels every heal, including the Scythe's own heal when the wielder carries a
        // Harpe wound, because heal() fires this event.
        if (event.getEntity().hasEffect(AllEffects.HARPE_WOUND)) {
            event.setCanceled(true);
        }
    }

    /** Nor can it be saved by a totem. */
    @SubscribeEvent
    public static void onTotem(LivingUseTotemEvent event) {
        // With the totem cancelled, a wounded entity dies normally; this pairs with Dainsleif's
        // lethal blow and any other killing damage.
        if (event.getEntity().hasEffect(AllEffects.HARPE_WOUND)) {
            event.setCanceled(true);
        }
    }

    // ---- The Scythe blows, the Greatsword sweeps --------------------------

    /** Scythe's harvest: a slice of the target's magicule flows to the attacker,
     *  who also heals a fifth of the damage dealt. */
    private static void drain(ServerLevel level, LivingEntity attacker, LivingEntity target, float dealt) {
        // If either side lacks an existence storage, the magicule transfer is skipped, but the
        // heal and particles below still happen.
        IExistence from = TensuraStorages.getExistenceFrom(target);
        IExistence to = TensuraStorages.getExistenceFrom(attacker);
        if (from != null && to != null) {
            // Magicule of zero or less gives a take of zero or less, and the guard below skips the
            // transfer.
            double take = Math.min(SCYTHE_DRAIN_CAP, from.getMagicule() * SCYTHE_DRAIN);
            if (take > 0.0) {
                // The target always loses the full take, and the attacker's storage is flagged
                // changed right after its own update.
                from.setMagicule(from.getMagicule() - take);
                from.markDirty();
                // The attacker's gain is clamped at its max magicule. With 100 room left and a
                // take of 500, it gains 100 while the target still loses 500.
                to.setMagicule(Math.min(EnergyHelper.getMaxMagicule(attacker), to.getMagicule() + take));
                to.markDirty();
            }
        }
        // The heal runs whether or not magicule moved.
        attacker.heal((float) (dealt * SCYTHE_HEAL));
        level.sendParticles(ParticleTypes.ENCHANT, target.getX(), target.getY(0.5), target.getZ(),
                10, 0.3, 0.5, 0.3, 0.4);
    }

    /** Greatsword's cleave: two fifths of the blow to every other foe near the target. */
    private static void cleave(ServerLevel level, LivingEntity attacker, LivingEntity target, float dealt) {
        // Players get a player-attack source so the splash counts as their attack; other living
        // attackers get a mob-attack source.
        var source = attacker instanceof Player p
                ? level.damageSources().playerAttack(p)
                : level.damageSources().mobAttack(attacker);
        // The flag is set before any splash hurt fires the damage event and cleared in finally. If
        // an exception escaped without clearing it, every later blow on this thread would skip
        // strike.
        CLEAVING.set(true);
        try {
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    target.getBoundingBox().inflate(CLEAVE_RADIUS),
                    e -> e != target && AgeOfBabylonSkill.foe(attacker, e))) {
                // Each foe within CLEAVE_RADIUS of the target's box takes a 0.4 share. A 10-damage
                // blow deals 4 to each, independent of how many are hit.
                e.hurt(source, (float) (dealt * CLEAVE_SHARE));
            }
        } finally {
            CLEAVING.set(false);
        }
        level.sendParticles(ParticleTypes.SWEEP_ATTACK, target.getX(), target.getY(0.5), target.getZ(),
                1, 0.0, 0.0, 0.0, 0.0);
    }



    /** Sul-sagana's fire. */
    public static void burn(LivingEntity target) {
        // Six seconds of burning, applied on every Sul-sagana hit.
        target.igniteForSeconds(SUL_SAGANA_FIRE);
    }

    private static void link(ServerLevel level, LivingEntity attacker, LivingEntity target) {
        // Overwrites any earlier link, so an attacker is linked to at most one target at a time.
        attacker.getPersistentData().putUUID(LINK, target.getUUID());
        // The expiry is absolute game time. linkedTo and onPlayerTick compare against it; the
        // entries are never removed, just ignored once stale.
        attacker.getPersistentData().putLong(LINK_UNTIL, level.getGameTime() + LINK_TICKS);
        // the linked target glows for the length of the link
        target.addEffect(new MobEffectInstance(MobEffects.GLOWING, LINK_TICKS, 0, false, false, true), attacker);
        level.sendParticles(ParticleTypes.ENCHANT, target.getX(), target.getY(1.0), target.getZ(), 30, 0.4, 0.5, 0.4, 0.5);
        level.playSound(null, target.blockPosition(), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 1.0F, 0.6F);
        if (attacker instanceof Player p) {
            // Sent to the action bar (overlay flag true) rather than chat.
            p.displayClientMessage(
                    Component.translatable("fate_tensura_addon.gate_treasure.linked", target.getDisplayName())
                            .withStyle(ChatFormatting.GOLD), true);
        }
    }

    /** Whether the watcher's Erosion link points at the target and has not expired. */
    public static boolean linkedTo(LivingEntity watcher, LivingEntity target) {
        var data = watcher.getPersistentData();
        // The UUID must match and the expiry must still be in the future by the watcher's level
        // clock.
        return data.hasUUID(LINK) && data.getUUID(LINK).equals(target.getUUID())
                && data.getLong(LINK_UNTIL) > watcher.level().getGameTime();
    }

    // ---- Shields at work --------------------------------------------------

    /** Mirror's reflection and the Utu promise, at the projectile's arrival. */
    @SubscribeEvent
    public static void onImpact(ProjectileImpactEvent event) {
        Projectile projectile = event.getProjectile();
        // Client-side impacts are ignored, so reflection and lightning happen only on the server.
        if (!(projectile.level() instanceof ServerLevel level)) return;

        // A player guarding with the Mirror sends the projectile back.
        if (event.getRayTraceResult() instanceof EntityHitResult hit
                && hit.getEntity() instanceof Player shielded
                && mirror(shielded, projectile)) {
            // The projectile is turned around before the event is cancelled, so it keeps flying
            // with its new owner and velocity instead of hitting.
            reflect(shielded, projectile);
            level.playSound(null, shielded.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE,
                    SoundSource.PLAYERS, 1.2F, 1.4F);
            level.sendParticles(ParticleTypes.END_ROD, projectile.getX(), projectile.getY(), projectile.getZ(),
                    10, 0.2, 0.2, 0.2, 0.05);
            // Returning here means a reflected Utu arrow would not also call lightning.
            event.setCanceled(true);
            return;
        }

        // Utu promise: a marked arrow calls lightning where it lands.
        if (projectile instanceof AbstractArrow arrow
                && arrow.getPersistentData().getBoolean("fate_utu_duranki")) {
            // The mark is cleared first, so each arrow calls lightning at most once even if it
            // registers another impact.
            arrow.getPersistentData().remove("fate_utu_duranki");
            Vec3 at = event.getRayTraceResult().getLocation();
            // A visual-only bolt does no fire or damage of its own. The damage below is applied
            // separately, and the bolt spawns even without a living owner.
            LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
            if (bolt != null) {
                bolt.moveTo(at);
                bolt.setVisualOnly(true);
                level.addFreshEntity(bolt);
            }
            // Damage needs a living shooter to decide who is a foe. The area is a 6-block cube
            // around the landing point, and each foe takes a flat 12.
            if (arrow.getOwner() instanceof LivingEntity shooter) {
                for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                        new AABB(at, at).inflate(3.0), e -> AgeOfBabylonSkill.foe(shooter, e))) {
                    e.hurt(level.damageSources().lightningBolt(), 12.0F);
                }
            }
        }
    }

    /** The projectile flies back: re-owned and sent along the bearer's gaze. */
    private static void reflect(Player shielded, Projectile projectile) {
        // Keeps the projectile's speed but never below 1.2. A projectile moving at 0.5 is sent
        // back at 1.2.
        double speed = Math.max(1.2, projectile.getDeltaMovement().length());
        // The new heading is the bearer's look direction, not a bounce off the surface.
        Vec3 dir = shielded.getLookAngle();
        Vec3 v = dir.scale(speed);
        projectile.setOwner(shielded);
        // Spawning 1.6 blocks in front of the eyes keeps the projectile from immediately hitting
        // the bearer again.
        projectile.setPos(shielded.getEyePosition().add(dir.scale(1.6)));
        projectile.setDeltaMovement(v);
        double h = v.horizontalDistance();
        // Yaw and pitch are derived from the new velocity in degrees so the projectile faces its
        // flight path.
        projectile.setYRot((float) (Math.atan2(v.x, v.z) * 180.0 / Math.PI));
        projectile.setXRot((float) (Math.atan2(v.y, h) * 180.0 / Math.PI));
        // The previous-tick rotations are matched so clients do not interpolate from the old
        // facing.
        projectile.yRotO = projectile.getYRot();
        projectile.xRotO = projectile.getXRot();
        // Both flags mark the motion change so the new velocity is pushed to clients.
        projectile.hasImpulse = true;
        projectile.hurtMarked = true;
    }

    /** Whether the player's Mirror reflects this projectile. */
    private static boolean mirror(Player player, Projectile projectile) {
        // Mundane projectiles (arrows and vanilla ones) are not reflected.
        return player.isBlocking()
                && player.getUseItem().getItem() instanceof TreasureShieldItem s
                && s.kind() == TreasureShieldItem.Kind.MIRROR && !RelicDurability.broken(player.getUseItem())
                && !(projectile instanceof AbstractArrow
                || "minecraft".equals(BuiltInRegistries.ENTITY_TYPE
                        .getKey(projectile.getType()).getNamespace()))
                && front(player, projectile.position());
    }

    /** Is the point in front of the entity, horizontally? */
    private static boolean front(LivingEntity entity, Vec3 from) {
        // The vector runs from the entity to the point, and only its horizontal part is used.
        Vec3 to = from.subtract(entity.position());
        // A point almost straight above or below, under 0.01 blocks horizontally, has no usable
        // direction and counts as not in front.
        if (to.horizontalDistanceSqr() <= 1.0E-4) return false;
        // A positive dot of the two flattened unit vectors means the point is within 90 degrees of
        // the horizontal view: a 180-degree front arc.
        return entity.getViewVector(1.0F).multiply(1.0, 0.0, 1.0).normalize()
                .dot(to.multiply(1.0, 0.0, 1.0).normalize()) > 0.0;
    }

    /** A blow from the invisible weapon goes through a shield. */
    @SubscribeEvent
    public static void onUnseenBlow(LivingShieldBlockEvent event) {
        // Acts only on blows a shield would stop, dealt hands-on by a living attacker that is also
        // the causing entity.
        if (!event.getBlocked() || !(event.getDamageSource().getDirectEntity() instanceof LivingEntity attacker)
                || event.getDamageSource().getEntity() != attacker) return;
        // weapon() returns null for a broken relic, so a broken invisible weapon is blocked as
        // usual.
        if (weapon(attacker) != TreasureWeaponItem.Kind.INVISIBLE) return;
        // Clearing the block lets the full blow through as if no shield were raised.
        event.setBlocked(false);
    }

    /** Before the blow lands: the weapon's bane bonus, Drill-Lance armor piercing,
     *  the Lance's sprinting charge and the God Shield's front guard. */
    @SubscribeEvent
    public static void onIncoming(LivingIncomingDamageEvent event) {
        LivingEntity entity = event.getEntity();
        // The bane bonus needs an unbroken treasure weapon with a bane other than NONE whose bane
        // applies to this target.
        if (event.getSource().getDirectEntity() instanceof LivingEntity a
                && event.getSource().getEntity() == a && a.getMainHandItem().getItem() instanceof TreasureWeaponItem w
                && !RelicDurability.broken(a.getMainHandItem()) && w.bane() != TreasureWeaponItem.Bane.NONE
                && TreasureWeaponItem.bane(w.bane(), entity)) {
            // Applied first, so later additions stack on it. A 10-damage bane hit becomes 15.
            event.setAmount(event.getAmount() * 1.5F);
        }
        // The Drill-Lance adds a share of the target's armor to the blow.
        TreasureWeaponItem.Kind held = event.getSource().getDirectEntity() instanceof LivingEntity a2
                && event.getSource().getEntity() == a2 ? weapon(a2) : null;
        if (held == TreasureWeaponItem.Kind.DRILL_LANCE) {
            // A flat addition of half the target's armor. With 20 armor a 10-damage hit becomes
            // 20; with a bane, 15 + 10 = 25.
            event.setAmount(event.getAmount() + entity.getArmorValue() * DRILL_ARMOR_SHARE);
        }
        if (held == TreasureWeaponItem.Kind.LANCE
                && event.getSource().getEntity() instanceof LivingEntity attacker && attacker.isSprinting()) {
            event.setAmount(event.getAmount() * LANCE_CHARGE);
        }

        // God Shield in its guard nullifies rather than reduces.
        if (entity.isBlocking() && entity.getUseItem().getItem() instanceof TreasureShieldItem s
                && s.kind() == TreasureShieldItem.Kind.GOD && !RelicDurability.broken(entity.getUseItem())) {
            // Damage with no source position, such as falling or starvation, is never cancelled by
            // the God Shield. Damage is cancelled only when its source lies in the front arc.
            Vec3 from = event.getSource().getSourcePosition();
            if (from != null && front(entity, from)) {
                event.setCanceled(true);
                entity.level().playSound(null, entity.blockPosition(), SoundEvents.SHIELD_BLOCK,
                        SoundSource.PLAYERS, 1.0F, 0.6F);
            }
        }
    }

    /** A blocked blow triggers the shield's retort on the attacker. */
    @SubscribeEvent
    public static void onBlock(LivingShieldBlockEvent event) {
        // The retort triggers for any blocked attack whose causing entity is living, including
        // shooters of projectiles, but never for self-inflicted damage.
        LivingEntity bearer = event.getEntity();
        if (!event.getBlocked() || !(bearer.getUseItem().getItem() instanceof TreasureShieldItem s)
                || !(event.getDamageSource().getEntity() instanceof LivingEntity attacker) || attacker == bearer) return;
        // A broken shield still blocks as a normal shield but gives no retort.
        if (RelicDurability.broken(bearer.getUseItem())) return;
        switch (s.kind()) {
            case THORNS -> {
                // Returns 40% of the blocked damage but at least 2. Blocking 10 returns 4, and
                // blocking 3 still returns 2.
                attacker.hurt(bearer.damageSources().thorns(bearer),
                        Math.max(2.0F, event.getBlockedDamage() * 0.4F));
            }
            // Five seconds of burning on the attacker.
            case FLAME -> attacker.igniteForSeconds(5.0F);
            case FROST -> {
                // Amplifier 2 means Slowness III for 3 seconds. Math.max keeps any longer freeze
                // already present.
                attacker.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 2), bearer);
                attacker.setTicksFrozen(Math.max(attacker.getTicksFrozen(), 140));
            }
            case BASTION -> // knocks the attacker away from the bearer
                attacker.knockback(1.2, bearer.getX() - attacker.getX(), bearer.getZ() - attacker.getZ());
            default -> { }
        }
    }

    // ---- Lho Aias ---------------------------------------------------------

    /** An active barrier: its dimension, its center and the game time it ends. */
    private record Barrier(ResourceKey<Level> dimension, Vec3 center, long until) {}
    /**
     * Keyed by player UUID, so each player has at most one barrier and raising another replaces
     * it. The map lives only in memory on the server.
     */
    private static final Map<UUID, Barrier> BARRIERS = new HashMap<>();

    /** Raises a barrier at the player's feet and shows its dome to the dimension. */
    public static void raiseBarrier(Player player) {
        // Barriers are recorded only on the server side.
        if (!(player.level() instanceof ServerLevel level)) return;
        Vec3 c = player.position();
        // The center is fixed where the player stood, so the barrier does not follow them.
        BARRIERS.put(player.getUUID(), new Barrier(level.dimension(), c, level.getGameTime() + BARRIER_TICKS));
        // Every player in the dimension receives the owner's entity id, center, radius and
        // duration to draw the dome.
        PacketDistributor.sendToPlayersInDimension(level,
                new GoldDomePayload(player.getId(), c.x, c.y, c.z, (float) BARRIER_RADIUS, BARRIER_TICKS),
                new CustomPacketPayload[0]);
        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0F, 1.6F);
        level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.2F, 0.7F);
    }

    /** Each tick: active barriers destroy projectiles inside them that are not the owner's
     *  or an ally's, and push out enemies and mobs targeting the owner; expired ones are dropped. */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Skips the iteration on ticks with no barriers.
        if (BARRIERS.isEmpty()) return;
        // An explicit iterator lets entries be removed during the loop.
        var it = BARRIERS.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            Barrier b = e.getValue();
            ServerLevel level = event.getServer().getLevel(b.dimension());
            // The owner is null when offline. The barrier then destroys every projectile inside
            // and pushes only monsters.
            var owner = event.getServer().getPlayerList().getPlayer(e.getKey());
            // Entries for unloaded dimensions or past their end time are dropped. The barrier
            // stays active through the tick equal to until.
            if (level == null || level.getGameTime() > b.until()) { it.remove(); continue; }
            Vec3 c = b.center();
            // A box one block larger than the radius, refined by exact distance in the filters.
            AABB box = new AABB(c, c).inflate(BARRIER_RADIUS + 1.0);
            // A projectile is destroyed when it is inside the radius and fired neither by the
            // owner nor by an ally of the owner.
            for (var pr : level.getEntitiesOfClass(Projectile.class, box,
                    p -> p.position().distanceTo(c) < BARRIER_RADIUS
                            && (owner == null || (p.getOwner() != owner
                            && !(p.getOwner() instanceof LivingEntity o && AgeOfBabylonSkill.ally(owner, o)))))) {
                level.sendParticles(
                        new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(),
                                new Vector3f(1.0F, 0.85F, 0.3F), 0.6F),
                        pr.getX(), pr.getY(), pr.getZ(), 6, 0.1, 0.1, 0.1, 0.02);
                level.playSound(null, pr.getX(), pr.getY(), pr.getZ(), SoundEvents.AMETHYST_BLOCK_HIT,
                        SoundSource.PLAYERS, 0.8F, 1.6F);
                pr.discard();
            }
            // Targets monsters, and with an online owner, any mob currently targeting that owner.
            for (LivingEntity m : level.getEntitiesOfClass(LivingEntity.class, box,
                    m -> m.position().distanceTo(c) < BARRIER_RADIUS
                            && (m instanceof Enemy || (owner != null && m instanceof Mob mob
                            && mob.getTarget() == owner)))) {
                // The push is horizontal and outward. An entity exactly at the center has no
                // direction, so it is pushed along +x.
                Vec3 out = m.position().subtract(c).multiply(1.0, 0.0, 1.0);
                if (out.lengthSqr() < 1.0E-4) out = new Vec3(1, 0, 0);
                // Speed 0.8 outward plus a 0.2 lift each tick while the mob remains inside.
                m.setDeltaMovement(out.normalize().scale(0.8).add(0.0, 0.2, 0.0));
                m.hurtMarked = true;
            }
        }
    }

    // ---- Autodefensors ----------------------------------------------------

    private static final int AUTODEFENSOR_COUNT = 4;
    /**
     * Persistent-data key for the player's on/off switch; carrying the autodefensors block is also
     * required.
     */
    public static final String AUTODEFENSORS = "fate_autodefensors";

    /** Autodefensors are active when switched on and carried. */
    public static boolean autodefensorsOn(Player player) {
        return player.getPersistentData().getBoolean(AUTODEFENSORS)
                && GateTreasureEvents.carries(player, MagusBlocks.AUTODEFENSORS.get());
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (!(player.level() instanceof ServerLevel level)) return;
        // Runs every 10 ticks per player, server side only.
        if (player.tickCount % 10 != 0) return;
        // Top the player's discs nearby back up to the full count.
        if (autodefensorsOn(player)) {
            // Counts only this player's discs within 8 blocks; discs farther away are not counted.
            List<AutodefensorEntity> mine =
                    level.getEntitiesOfClass(AutodefensorEntity.class,
                            player.getBoundingBox().inflate(8.0), d -> player.getUUID().equals(d.ownerId()));
            // New discs take slot numbers starting at the current count. With 2 nearby, slots 2
            // and 3 are spawned.
            for (int i = mine.size(); i < AUTODEFENSOR_COUNT; i++) {
                var disc = AllEntities.AUTODEFENSOR.get().create(level);
                // If the entity type fails to create an instance, topping up stops for this pass.
                if (disc == null) break;
                disc.setup(player, i);
                level.addFreshEntity(disc);
            }
        }
        // Since this point is reached only on multiples of 10, this narrows the link status to
        // every 20 ticks.
        if (player.tickCount % 20 != 0) return;
        // The status shows only while an Erosion weapon is in the main hand and the link has not
        // expired.
        if (player.getMainHandItem().getItem() instanceof TreasureWeaponItem w
                && w.kind() == TreasureWeaponItem.Kind.EROSION
                && player.getPersistentData().hasUUID(LINK)
                && player.getPersistentData().getLong(LINK_UNTIL) > level.getGameTime()) {
            // The lookup searches only the player's current level, so a target in another
            // dimension shows no status.
            Entity linked = level.getEntity(player.getPersistentData().getUUID(LINK));
            if (linked instanceof LivingEntity le && le.isAlive()) {
                // Health, max health and distance are truncated to whole numbers in the action-bar
                // text.
                player.displayClientMessage(
                        Component.translatable("fate_tensura_addon.gate_treasure.link_status",
                                        le.getDisplayName(), (int) le.getHealth(), (int) le.getMaxHealth(),
                                        (int) le.distanceTo(player))
                                .withStyle(ChatFormatting.GOLD),
                        true);
            }
        }
    }
}
