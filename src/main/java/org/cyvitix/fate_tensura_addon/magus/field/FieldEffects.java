/*
 * Carries out the per-type behaviour of bounded fields on the server. Every entry point receives
 * the field, usually the living entities the caller counts as intruders, and an optional owner,
 * then dispatches on the field's type. ward applies passive effects, fire runs a one-shot sweep,
 * and linger continues the gas, mud and whirlpool fields after fire has set their lingering time.
 * cage keeps a roster of summoned guards in the field, tagged so orphanGuard can recognise strays,
 * while dismiss and dry undo guards and mired ground when a field ends. Field power scales
 * durations, damage, distances and guard counts throughout.
 */
package org.cyvitix.fate_tensura_addon.magus.field;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.block.TensuraBlocks;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.entity.HumanEntityTypes;
import io.github.manasmods.tensura.registry.entity.MonsterEntityTypes;

import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;
import net.tslat.smartbrainlib.util.BrainUtils;

import org.cyvitix.fate_tensura_addon.network.BoundedFieldPayloads;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * What each bounded field <em>does</em>: a ward effect applied to intruders,
 * one-shot fire effects, a lingering sweep, an elemental payload, a warp, or a
 * guard construct.
 */
final class FieldEffects {

    /**
     * Static helpers only; no instance is ever made.
     */
    private FieldEffects() {
    }

    /**
     * With an owner, the damage is attributed to the owner as both the direct and the causing
     * entity through Tensura's indirect source. Without one, an ownerless source of the same type
     * is used, so kills and aggro are then credited to no one.
     */
    private static DamageSource source(ServerLevel level, ResourceKey<DamageType> type, @Nullable Player owner) {
        return owner != null
                ? TensuraDamageTypes.getIndirectEntityDamageSource(level, type, owner, owner)
                : TensuraDamageTypes.getDamageSource(level, type);
    }

    /**
     * The bottom centre of the field's centre block, that is x+0.5, y, z+0.5. Push directions,
     * blast origins and particles are measured from here.
     */
    private static Vec3 centre(BoundedField f) {
        return Vec3.atBottomCenterOf(f.center);
    }

    /** An effect duration, in ticks, scaled by the field's channelled potency. */
    private static int ticks(BoundedField f, int base) {
        // The multiplier is 0.6 + 0.4 × power, so power 1 returns base unchanged. For base 200,
        // power 1.5 gives 200 × 1.2 = 240 and power 0 gives 120. The cast truncates toward zero.
        return (int) (base * (0.6 + 0.4 * f.power));
    }

    // -----------------------------------------------------------------------
    // passive wards
    // -----------------------------------------------------------------------

    static void ward(ServerLevel level, BoundedField field, List<LivingEntity> intruders, @Nullable Player owner) {
        // Each case reads only the intruders it is given, except One Million Eyes, which runs its
        // own entity query.
        switch (field.type) {
            // Detect foes — the owner is told who entered; the superior alarm also marks them.
            case ALARM, SUPERIOR_ALARM -> {
                // Glowing is reapplied before the inside check, so intruders that were already
                // announced keep their 600-tick mark refreshed on every call.
                for (LivingEntity e : intruders) {
                    if (field.type == FieldType.SUPERIOR_ALARM) {
                        // Marked where they stand.
                        e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 600, 0, false, false, true));
                    }
                    // This method only reads field.inside. Membership suppresses the bell and the
                    // chat message, but not the glow above.
                    if (field.inside.contains(e.getUUID())) {
                        continue; // already announced — quiet until they leave and return
                    }
                    // A null player means the bell is heard by everyone near the centre, the owner
                    // included.
                    level.playSound(null, field.center, SoundEvents.BELL_BLOCK, SoundSource.BLOCKS, 1.4F, 1.2F);
                    // An owner that is null or not a server player gets no private ping or
                    // message. The public bell still rings.
                    if (owner instanceof ServerPlayer sp) {
                        sp.playNotifySound(SoundEvents.BELL_RESONATE, SoundSource.PLAYERS, 0.8F, 1.6F);
                        // Passing false sends this to chat rather than the action bar, so each
                        // arrival is kept in the log with its name and the centre's coordinates.
                        sp.displayClientMessage(Component.translatable("fate_tensura_addon.field.alarm",
                                e.getDisplayName(), field.center.getX(), field.center.getY(), field.center.getZ())
                                .withStyle(ChatFormatting.YELLOW), false);
                    }
                }
            }
            // Perception Alteration — unprovoked mobs are turned away from the
            // centre and lose any target that is not an intruder.
            case PERCEPTION_ALTERATION -> {
                for (LivingEntity e : intruders) {
                    if (e instanceof Mob mob && !BoundedFields.provoked(mob, field, owner)) {
                        // A provoked mob is left alone; the rest are stopped
                        // and shoved off the centre.
                        Vec3 out = e.position().subtract(centre(field)).multiply(1, 0, 1);
                        // A mob standing almost exactly on the centre has no direction to
                        // normalise. It is sent toward +x instead, so it is still moved.
                        if (out.lengthSqr() < 1.0E-4) out = new Vec3(1, 0, 0);
                        // Adds 0.35 per tick to the existing velocity rather than replacing it.
                        // hurtMarked on the next line makes the changed motion get sent to
                        // clients.
                        e.setDeltaMovement(e.getDeltaMovement().add(out.normalize().scale(0.35)));
                        e.hurtMarked = true;
                        // Navigation is halted, so the mob does not walk straight back along its
                        // current path.
                        mob.getNavigation().stop();
                        LivingEntity aim = mob.getTarget();
                        // A target that is itself an intruder is kept. Only targets outside that
                        // set, such as the owner or allies, are dropped.
                        if (aim != null && !BoundedFields.intruder(field, aim, owner)) {
                            mob.setTarget(null);
                        }
                        // Brain-driven mobs keep their attack target in brain memory, which
                        // setTarget alone does not clear. Both are reset here.
                        BrainUtils.clearMemory(mob, net.minecraft.world.entity.ai.memory.MemoryModuleType.ATTACK_TARGET);
                    }
                }
            }
            // An anti-field — weakens the magic of those inside it.
            case ANTI_SORCERY -> {
                for (LivingEntity e : intruders) {
                    // The 30-tick duration is short, so the interference fades soon after an
                    // entity stops being passed in as an intruder.
                    e.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_INTERFERENCE),
                            30, 0, false, true, true));
                }
            }
            // Anti-X — only those of the one kind are touched.
            case ANTI_X -> {
                // With a null bane no one matches, and the field does nothing.
                FieldType.Bane bane = field.bane();
                for (LivingEntity e : intruders) {
                    if (bane != null && bane.matches(e)) {
                        // Power above 1.1 raises every effect by one level. At power 1.2, Weakness
                        // gets amplifier 2 and the other three get 1. At power 1.0, Weakness gets
                        // 1 and the rest get 0.
                        int amp = field.power > 1.1 ? 2 : 1;
                        e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 30, amp, false, true, true));
                        e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, amp - 1, false, true, true));
                        e.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 30, amp - 1, false, true, true));
                        e.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.FRAGILITY),
                                30, amp - 1, false, true, true));
                    }
                }
            }
            // Fae world — skills, magic and sound quieted.
            case FAE_DOMAIN -> {
                for (LivingEntity e : intruders) {
                    // All three effects hide their particles but show their icons, and all last 30
                    // ticks like the other wards.
                    e.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.ANTI_SKILL), 30, 0, false, false, true));
                    e.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.ANTI_MAGIC), 30, 0, false, false, true));
                    e.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.SILENCE), 30, 0, false, false, true));
                }
            }
            // One Million Eyes — the one ward that does not punish. It shows
            // the owner everyone standing inside; Presence Concealment only
            // hides from it at level III and above.
            case ONE_MILLION_EYES -> {
                // Nothing is computed or sent unless the owner is a server player.
                if (owner instanceof ServerPlayer sp) {
                    var hidden = TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT);
                    // The search box grows vertically by at least 4 blocks even for small radii.
                    // field.contains then trims it to the field's true shape. The owner and dead
                    // entities are excluded.
                    List<LivingEntity> seen = level.getEntitiesOfClass(LivingEntity.class,
                            new net.minecraft.world.phys.AABB(field.center)
                                    .inflate(field.radius, Math.max(4, field.radius), field.radius),
                            e -> e != owner && e.isAlive() && field.contains(e.position())
                                    && (!e.hasEffect(hidden) || e.getEffect(hidden).getAmplifier() < 2));
                    // Only network entity ids are sent. The payload goes out on every call, even
                    // when the list is empty.
                    net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(sp,
                            new org.cyvitix.fate_tensura_addon.network.OneMillionEyesPayload(
                                    seen.stream().mapToInt(net.minecraft.world.entity.Entity::getId).toArray()));
                }
            }
            default -> { /* the other ward fields draw no effect */ }
        }
    }

    // -----------------------------------------------------------------------
    // one-shot fire — the sudden field sweeps
    // -----------------------------------------------------------------------

    static void fire(ServerLevel level, BoundedField field, List<LivingEntity> intruders, @Nullable Player owner) {
        // The visual pulse is sent before the switch, so every type, even ones with no fire
        // behaviour, shows it.
        Vec3 c = centre(field);
        BoundedFieldPayloads.pulse(level, c, field.radius, field.colour());
        double p = field.power;
        switch (field.type) {
            // A field of heavy gravity — crush the foe flat.
            case GRAVITY -> {
                level.playSound(null, field.center, SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 1.2F, 0.5F);
                for (LivingEntity e : intruders) {
                    // Burden at amplifier 2 and Slowness at amplifier 3 share a duration of
                    // ticks(field, 200), which is 200 ticks at power 1.
                    e.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.BURDEN),
                            ticks(field, 200), 2, false, true, true));
                    e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks(field, 200), 3, false, true, true));
                    // Horizontal speed is cut to 20% and vertical speed is replaced with a fixed
                    // downward 1.6, slamming the target to the ground. Damage is 4 + 8p, so 12 at
                    // power 1.
                    e.setDeltaMovement(e.getDeltaMovement().multiply(0.2, 0, 0.2).add(0, -1.6, 0));
                    e.hurtMarked = true;
                    e.hurt(source(level, TensuraDamageTypes.GRAVITY_PRESS, owner), (float) (4 + 8 * p));
                }
            }
            // Poison gas fills the field — the rest of it is its lingering cloud.
            case POISON_GAS -> {
                level.playSound(null, field.center, SoundEvents.BREWING_STAND_BREW, SoundSource.BLOCKS, 1.4F, 0.5F);
                // The lingering time is set first and linger is then called at once, so the first
                // dose of gas lands on the same call as the sweep.
                field.lingering = ticks(field, 200);
                linger(level, field, intruders, owner);
            }
            // Bog — the ground turns to <em>quicksand</em> (the Tensura blocks),
            // and over the field a marsh lingers.
            case MUD -> {
                level.playSound(null, field.center, SoundEvents.MUD_PLACE, SoundSource.BLOCKS, 1.6F, 0.6F);
                // The ground is mired before the first linger call, so the opening pull already
                // acts on the loosened blocks. The bog lingers for ticks(field, 400).
                liquidize(level, field);
                field.lingering = ticks(field, 400);
                linger(level, field, intruders, owner);
            }
            // Explosion — an engine-built blast keeps its proper crater and
            // damage model, detonated at the field's middle.
            case EXPLOSION -> {
                // The MagicExplosion path needs an owner to attach the skill and attribute the
                // blast. Its damage is dealt by the spawned entity, not by looping over intruders.
                if (owner != null) {
                    // The explosion skill is looked up from the bounded-field skill map by type,
                    // and a default instance of it is attached to the blast.
                    var skill = org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills.BOUNDED_FIELDS
                                    .get(FieldType.EXPLOSION).get();
                    var blast = new io.github.manasmods.tensura.entity.magic.field.MagicExplosion(level, owner);
                    // Primary damage is 20 + 30p and secondary damage half of that. At power 1
                    // that is 50 and 25. The blast size is 1.5 × radius, so 6 for a radius-4
                    // field.
                    float dmg = (float) (20 + 30 * p);
                    blast.setDamage(dmg);
                    blast.setSecondaryDamage(dmg * 0.5F);
                    blast.setSkill(owner, skill.createDefaultInstance(), skill, 0);
                    blast.setSize((float) (field.radius * 1.5));
                    blast.setLimitedGriefing(true);
                    // The blast is spawned slightly above the floor of the centre block.
                    blast.setPos(c.add(0, 0.2, 0));
                    level.addFreshEntity(blast);
                } else {
                    // Without an owner, the blast is simulated with particles, sound and direct
                    // damage.
                    level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, c.x, c.y + 0.5, c.z, 1, 0, 0, 0, 0);
                    level.sendParticles(ParticleTypes.FLAME, c.x, c.y + 0.5, c.z, 60, field.radius * 0.4, 0.6, field.radius * 0.4, 0.15);
                    level.playSound(null, field.center, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 2.0F, 0.8F);
                    for (LivingEntity e : intruders) {
                        Vec3 away = e.position().subtract(c);
                        // Falloff drops with distance over twice the radius but never below 0.4.
                        // For radius 4, a target 4 blocks out gets 1 − 0.5 = 0.5, and anything
                        // past 4.8 blocks gets 0.4. At power 1, base damage 30 becomes 15 and 12.
                        double falloff = 1.0 - Math.min(0.6, away.length() / (field.radius * 2.0));
                        e.hurt(owner != null ? level.damageSources().explosion(owner, owner) : level.damageSources().explosion(null, null), (float) ((12 + 18 * p) * falloff));
                        // The knockback is added, not set: 1.2 outward plus 0.5 upward. For a
                        // target at the exact centre, the normalised direction is zero, so it only
                        // rises.
                        e.setDeltaMovement(e.getDeltaMovement().add(away.normalize().scale(1.2).add(0, 0.5, 0)));
                        e.hurtMarked = true;
                    }
                }
            }
            // Elemental — the field's element raised as its storm.
            case ELEMENTAL -> elemental(level, field, intruders, owner);
            // Warp — intruders are sent to the linked field.
            case WARP -> {
                // The link is resolved across the whole server, so the partner field may lie
                // elsewhere. If the partner is missing, the method returns early and no one is
                // moved.
                BoundedField other = BoundedFields.byId(level.getServer(), field.link);
                if (other == null) return;
                for (LivingEntity e : intruders) send(level, e, other);
            }
            // Random warp — each intruder is thrown to a random spot nearby.
            case RANDOM_WARP -> {
                for (LivingEntity e : intruders) {
                    // The landing distance runs from 16 up to 32 + 24p blocks, so 16–56 at power
                    // 1. A new spot is drawn for each intruder, and an intruder with no valid spot
                    // stays put.
                    BlockPos to = randomLanding(level, field.center, 16, (int) (32 + 24 * p));
                    if (to != null) teleport(level, e, Vec3.atBottomCenterOf(to));
                }
            }
            // Current grave — a lingering whirlpool that drags swimmers down.
            case CURRENT_GRAVE -> {
                level.playSound(null, field.center, SoundEvents.BUBBLE_COLUMN_WHIRLPOOL_INSIDE, SoundSource.BLOCKS, 1.6F, 0.6F);
                field.lingering = ticks(field, 240);
                linger(level, field, intruders, owner);
            }
            // Hypnosis — the foes lose their targets and are made slow.
            case HYPNOSIS -> {
                level.playSound(null, field.center, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 1.6F, 0.5F);
                for (LivingEntity e : intruders) {
                    // Hypnosis and Slowness IV share a duration of ticks(field, 160), which is 160
                    // ticks at power 1.
                    e.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.HYPNOSIS), ticks(field, 160), 0, false, true, true));
                    e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks(field, 160), 3, false, true, true));
                    if (e instanceof Mob mob) {
                        // The target, path and brain attack memory are all cleared, so vanilla and
                        // brain-driven mobs alike forget their foe.
                        mob.setTarget(null);
                        mob.getNavigation().stop();
                        BrainUtils.clearMemory(mob, net.minecraft.world.entity.ai.memory.MemoryModuleType.ATTACK_TARGET);
                    }
                    level.sendParticles(ParticleTypes.WITCH, e.getX(), e.getY(1.1), e.getZ(), 10, 0.3, 0.2, 0.3, 0.02);
                }
            }
            default -> { /* ward and evocation fields draw nothing here */ }
        }
    }

    private static void elemental(ServerLevel level, BoundedField field, List<LivingEntity> intruders, @Nullable Player owner) {
        // A field with no element set behaves as fire.
        FieldType.Element element = field.element == null ? FieldType.Element.FIRE : field.element;
        double p = field.power;
        Vec3 c = centre(field);
        switch (element) {
            case FIRE -> {
                level.sendParticles(ParticleTypes.FLAME, c.x, c.y + 0.3, c.z, 120, field.radius * 0.5, 0.4, field.radius * 0.5, 0.08);
                level.playSound(null, field.center, SoundEvents.FIRECHARGE_USE, SoundSource.BLOCKS, 1.6F, 0.7F);
                for (LivingEntity e : intruders) {
                    // Burn time is 6 + 4p seconds and damage 6 + 10p. At power 1 that is 10
                    // seconds and 16 damage.
                    e.igniteForSeconds((float) (6 + 4 * p));
                    e.hurt(source(level, TensuraDamageTypes.FIRE_ELEMENTAL, owner), (float) (6 + 10 * p));
                }
            }
            case ICE -> {
                level.sendParticles(ParticleTypes.SNOWFLAKE, c.x, c.y + 0.5, c.z, 120, field.radius * 0.5, 0.8, field.radius * 0.5, 0.05);
                level.playSound(null, field.center, SoundEvents.GLASS_BREAK, SoundSource.BLOCKS, 1.4F, 0.6F);
                for (LivingEntity e : intruders) {
                    // Frost lasts ticks(field, 60) at level I. Chill lasts ticks(field, 200) at
                    // amplifier 2. Damage is 5 + 8p.
                    e.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.FROST), ticks(field, 60), 0, false, true, true));
                    e.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.CHILL), ticks(field, 200), 2, false, true, true));
                    e.hurt(source(level, TensuraDamageTypes.ICE_ELEMENTAL, owner), (float) (5 + 8 * p));
                }
            }
            case LIGHTNING -> {
                // Visual-only bolts; the damage comes from the field itself.
                for (LivingEntity e : intruders) {
                    // create can return null, in which case the bolt is skipped but the paralysis
                    // and damage below still apply.
                    var bolt = EntityType.LIGHTNING_BOLT.create(level);
                    if (bolt != null) {
                        bolt.moveTo(e.position());
                        bolt.setVisualOnly(true);
                        level.addFreshEntity(bolt);
                    }
                    // Paralysis is brief at ticks(field, 40), and damage is 8 + 12p, so 20 at
                    // power 1.
                    e.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS), ticks(field, 40), 0, false, true, true));
                    e.hurt(source(level, TensuraDamageTypes.LIGHTNING_ELEMENTAL, owner), (float) (8 + 12 * p));
                }
            }
            case WIND -> {
                level.sendParticles(ParticleTypes.GUST_EMITTER_SMALL, c.x, c.y + 0.5, c.z, 3, field.radius * 0.3, 0.3, field.radius * 0.3, 0);
                level.playSound(null, field.center, SoundEvents.WIND_CHARGE_BURST.value(), SoundSource.BLOCKS, 1.6F, 0.7F);
                for (LivingEntity e : intruders) {
                    Vec3 away = e.position().subtract(c).multiply(1, 0, 1);
                    // A tiny +x offset stands in for a zero vector, so an entity at the centre is
                    // still launched.
                    if (away.lengthSqr() < 1.0E-4) away = new Vec3(0.01, 0, 0);
                    // Velocity is replaced, not added: 0.8 + 0.6p outward and 1.0 + 0.5p upward.
                    // At power 1 that is 1.4 out and 1.5 up.
                    e.setDeltaMovement(away.normalize().scale(0.8 + 0.6 * p).add(0, 1.0 + 0.5 * p, 0));
                    e.hurtMarked = true;
                    e.hurt(source(level, TensuraDamageTypes.WIND_ELEMENTAL, owner), (float) (3 + 6 * p));
                }
            }
            case EARTH -> {
                level.sendParticles(new net.minecraft.core.particles.BlockParticleOption(
                                ParticleTypes.BLOCK, net.minecraft.world.level.block.Blocks.STONE.defaultBlockState()),
                        c.x, c.y + 0.3, c.z, 120, field.radius * 0.5, 0.3, field.radius * 0.5, 0.2);
                level.playSound(null, field.center, SoundEvents.DRIPSTONE_BLOCK_BREAK, SoundSource.BLOCKS, 1.6F, 0.6F);
                for (LivingEntity e : intruders) {
                    // Earth Lock lasts ticks(field, 100). Damage is 6 + 10p.
                    e.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.EARTH_LOCK), ticks(field, 100), 0, false, true, true));
                    e.hurt(source(level, TensuraDamageTypes.EARTH_ELEMENTAL, owner), (float) (6 + 10 * p));
                }
            }
        }
    }

    // -----------------------------------------------------------------------
    // warps
    // -----------------------------------------------------------------------

    private static void teleport(ServerLevel level, LivingEntity e, Vec3 to) {
        // Effects play at the departure point before the move and at the arrival point after it.
        level.sendParticles(ParticleTypes.PORTAL, e.getX(), e.getY(0.5), e.getZ(), 30, 0.3, 0.6, 0.3, 0.4);
        level.playSound(null, e.getX(), e.getY(), e.getZ(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 0.9F);
        e.teleportTo(to.x, to.y, to.z);
        // Fall distance is reset, so any height carried from the old spot does no damage on
        // landing.
        e.resetFallDistance();
        // Every warp through here is recorded, including those from the WARP and RANDOM_WARP
        // sweeps. travel checks this with warpedRecently before sending anyone again.
        BoundedFields.markWarped(e, level);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, to.x, to.y + 0.8, to.z, 30, 0.3, 0.6, 0.3, 0.1);
        level.playSound(null, to.x, to.y, to.z, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.1F);
    }

    private static void send(ServerLevel level, LivingEntity e, BoundedField to) {
        // The arrival point lies on a circle around the partner's centre. Its radius is min(1.2,
        // radius/2), so 1.0 for a radius-2 field and 1.2 from radius 3 up. It sits 0.05 above the
        // block floor.
        double a = level.random.nextDouble() * Math.PI * 2.0;
        double r = Math.min(1.2, to.radius * 0.5);
        teleport(level, e, Vec3.atBottomCenterOf(to.center).add(Math.cos(a) * r, 0.05, Math.sin(a) * r));
    }

    /**
     * This is the voluntary side of a warp field. Players who are not intruders, as
     * BoundedFields.intruder judges with the owner, travel by sneaking inside it.
     */
    static void travel(ServerLevel level, BoundedField field, @Nullable Player owner) {
        BoundedField other = BoundedFields.byId(level.getServer(), field.link);
        if (other == null) return;
        // The search box reaches only 2 blocks above and below the centre block. field.contains
        // then checks each player's exact position.
        net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(field.center).inflate(field.radius, 2, field.radius);
        for (Player p : level.getEntitiesOfClass(Player.class, box,
                pl -> pl.isShiftKeyDown() && field.contains(pl.position()) && !BoundedFields.intruder(field, pl, owner))) {
            // A player who has just been warped is skipped, so arriving in a linked field while
            // still sneaking does not bounce them straight back.
            if (BoundedFields.warpedRecently(p, level)) continue;
            // Each trip costs 50 charge, clamped at zero.
            field.charge = Math.max(0, field.charge - 50);
            send(level, p, other);
        }
    }

    @Nullable
    private static BlockPos randomLanding(ServerLevel level, BlockPos from, int min, int max) {
        // Makes up to 16 attempts on a ring between min and max blocks from the centre. The int
        // casts truncate each offset toward zero.
        for (int i = 0; i < 16; i++) {
            double a = level.random.nextDouble() * Math.PI * 2.0;
            double d = min + level.random.nextDouble() * (max - min);
            int x = from.getX() + (int) (Math.cos(a) * d);
            int z = from.getZ() + (int) (Math.sin(a) * d);
            // Positions in unloaded chunks are rejected rather than loaded.
            if (!level.hasChunkAt(new BlockPos(x, from.getY(), z))) continue;
            // The heightmap gives the first free position above the highest motion-blocking block,
            // ignoring leaves. The lookup starts at y 0 only because the heightmap ignores it.
            BlockPos top = level.getHeightmapPos(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
            // The block below must hold no fluid, and there must be two air blocks for a standing
            // body.
            if (level.getFluidState(top.below()).isEmpty() && level.getBlockState(top).isAir() && level.getBlockState(top.above()).isAir()) {
                return top;
            }
        }
        // All 16 attempts failed; the caller then leaves the entity where it is.
        return null;
    }

    // -----------------------------------------------------------------------
    // guard constructs
    // -----------------------------------------------------------------------

    /** The guard kinds each cage draws from. */
    private static List<Supplier<? extends EntityType<?>>> guardians(FieldType type) {
        // The order in the spirit lists matters, because cage picks from them by field.variant.
        // Any type without its own case, UNDEAD_CAGE included, gets the skeleton and zombie list.
        return switch (type) {
            case SPIRIT_CAGE -> List.of(
                    MonsterEntityTypes.SALAMANDER::get, MonsterEntityTypes.AQUA_FROG::get,
                    MonsterEntityTypes.FEATHERED_SERPENT::get, MonsterEntityTypes.BEAST_GNOME::get,
                    MonsterEntityTypes.WINGED_CAT::get);
            case SUPERIOR_SPIRIT_CAGE -> List.of(
                    MonsterEntityTypes.IFRIT::get, MonsterEntityTypes.UNDINE::get,
                    MonsterEntityTypes.SYLPHIDE::get, MonsterEntityTypes.WAR_GNOME::get,
                    MonsterEntityTypes.AKASH::get);
            case INSECT_CAGE -> List.of(
                    MonsterEntityTypes.GIANT_ANT::get, MonsterEntityTypes.ARMY_WASP::get,
                    MonsterEntityTypes.KNIGHT_SPIDER::get, MonsterEntityTypes.BLACK_SPIDER::get);
            // Undead field — skeletons and zombies, Tensura bestiary.
            default -> List.of(HumanEntityTypes.SKELETON::get, HumanEntityTypes.ZOMBIE::get);
        };
    }

    /**
     * An insect cage answers to bloodline: a Matou raises their own <em>fighting</em>
     * bug kinds for their stage. If none are available it keeps the ordinary swarm.
     */
    private static List<Supplier<? extends EntityType<?>>> matouGuardians(Player owner) {
        int stage = org.cyvitix.fate_tensura_addon.race.magus.MagusRace.stageOf(owner);
        // Stage 4 and up maps to tier 3, stage 3 to tier 2, and anything lower to tier 1.
        int tier = stage >= 4 ? 3 : stage >= 3 ? 2 : 1;
        List<Supplier<? extends EntityType<?>>> out = new java.util.ArrayList<>();
        for (org.cyvitix.fate_tensura_addon.magus.matou.BugKind kind
                : org.cyvitix.fate_tensura_addon.magus.matou.BugKind.ofTier(tier)) {
            // Only bug kinds that are available, able to fight and have a parent are offered.
            if (kind.available() && kind.fighter() && kind.parent() != null) {
                out.add(kind::entityType);
            }
        }
        // The fallback also keeps the list non-empty, which cage's nextInt and floorMod need.
        return out.isEmpty() ? guardians(FieldType.INSECT_CAGE) : out;
    }

    static void cage(ServerLevel level, BoundedField field, List<LivingEntity> intruders, @Nullable Player owner) {
        // If the centre chunk's entities are not loaded, getEntity would return null for guards
        // that still exist. The cleanup below would then drop them from the roster, so the whole
        // pass is skipped instead.
        if (!level.areEntitiesLoaded(ChunkPos.asLong(field.center))) return;
        // Keep the living guards; the dead and missing are dropped from the field.
        List<Mob> alive = new java.util.ArrayList<>();
        field.guards.removeIf(id -> {
            var ent = level.getEntity(id);
            // The && short-circuits, so only living Mobs reach alive.add. Because that call
            // returns true, the negation keeps those entries and removes all others.
            return !(ent instanceof Mob mob && mob.isAlive() && alive.add(mob));
        });
        // Spirit cages hold a single beast, picked by the field's variant.
        boolean spirit = field.type == FieldType.SPIRIT_CAGE || field.type == FieldType.SUPERIOR_SPIRIT_CAGE;
        // A spirit cage holds 1 guard. An undead cage holds 10 above power 1.1 and 7 otherwise.
        // Insect cages and the rest hold 3 or 2.
        int count = spirit ? 1
                : field.type == FieldType.UNDEAD_CAGE ? (field.power > 1.1 ? 10 : 7)
                : (field.power > 1.1 ? 3 : 2);
        // Undead cages raise two guards per pulse; the others one.
        int perPulse = field.type == FieldType.UNDEAD_CAGE ? 2 : 1;
        // A Matou's own insect cage raises the family's bugs.
        List<Supplier<? extends EntityType<?>>> choices =
                field.type == FieldType.INSECT_CAGE && owner != null
                        && org.cyvitix.fate_tensura_addon.race.magus.MagusRace.familyOf(owner)
                                == org.cyvitix.fate_tensura_addon.magus.MagusFamily.MATOU
                ? matouGuardians(owner)
                : guardians(field.type);
        // Guards are raised only while intruders are present and the cap is not met. An undead
        // cage at power 1 with 6 guards alive adds at most one this call, reaching its cap of 7.
        for (int n = 0; n < perPulse && !intruders.isEmpty() && alive.size() < count; n++) {
            // Spirit cages always take the same beast; undead and insect cages mix freely.
            EntityType<?> type = spirit
                    ? choices.get(Math.floorMod(field.variant, choices.size())).get()
                    : choices.get(level.random.nextInt(choices.size())).get();
            // A type that fails to create or is not a Mob still uses up one of this call's
            // attempts.
            if (!(type.create(level) instanceof Mob guard)) continue;
            double a = level.random.nextDouble() * Math.PI * 2.0;
            // Guards appear at a random point within 60% of the radius around the centre.
            double r = level.random.nextDouble() * field.radius * 0.6;
            Vec3 at = Vec3.atBottomCenterOf(field.center).add(Math.cos(a) * r, 0, Math.sin(a) * r);
            guard.moveTo(at.x, at.y, at.z, level.random.nextFloat() * 360, 0);
            // Persistence keeps guards from despawning while the field owns them.
            guard.setPersistenceRequired();
            // The field's id under GUARD_TAG lets orphanGuard later find the owning field from the
            // entity alone.
            guard.getPersistentData().putUUID(GUARD_TAG, field.id);
            level.addFreshEntity(guard);
            field.guards.add(guard.getUUID());
            // Adding the new guard to alive gives it a target in the loop below on the same call
            // it is summoned.
            alive.add(guard);
            BoundedFieldPayloads.pulse(level, at, 1.2F, field.colour());
            level.sendParticles(ParticleTypes.SOUL, at.x, at.y + 0.5, at.z, 16, 0.3, 0.5, 0.3, 0.02);
            level.playSound(null, at.x, at.y, at.z, SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.HOSTILE, 0.9F, 1.2F);
        }
        // Guards that strayed outside are pulled back to the centre, and each
        // hunts the nearest intruder.
        Vec3 c = Vec3.atBottomCenterOf(field.center);
        for (Mob guard : alive) {
            // A guard outside the field is moved to the centre's bottom point.
            if (!field.contains(guard.position())) guard.teleportTo(c.x, c.y, c.z);
            LivingEntity aim = intruders.stream()
                    .min(java.util.Comparator.comparingDouble(guard::distanceToSqr))
                    .orElse(null);
            // Keep a current target only while it is a living intruder;
            // otherwise take the nearest one, or stand down.
            LivingEntity current = guard.getTarget();
            // A target the field no longer counts as an intruder is dropped. A current target that
            // is still an intruder is kept unless it has died and an intruder is available to take
            // its place.
            if (current != null && !BoundedFields.intruder(field, current, owner)) current = null;
            if (aim != null && (current == null || !current.isAlive())) current = aim;
            guard.setTarget(current);
            if (current != null) {
                // Both the vanilla target and the brain memory are set or cleared, so brain-driven
                // guards follow the same choice.
                BrainUtils.setTargetOfEntity(guard, current);
            } else {
                BrainUtils.clearMemory(guard, net.minecraft.world.entity.ai.memory.MemoryModuleType.ATTACK_TARGET);
            }
        }
    }

    /**
     * The persistent-data key that holds the owning field's UUID on every guard.
     */
    private static final String GUARD_TAG = "fate_field_guard";

    /** Unmake a field's constructs as the field breaks. */
    static void dismiss(ServerLevel level, BoundedField field) {
        // Only guards that can be found right now are discarded. The roster is cleared anyway, so
        // any guard left unloaded drops out of field.guards, and orphanGuard then reports it when
        // it is next checked.
        for (UUID id : field.guards) {
            if (level.getEntity(id) instanceof Mob guard) {
                level.sendParticles(ParticleTypes.SOUL, guard.getX(), guard.getY(0.5), guard.getZ(), 12, 0.3, 0.5, 0.3, 0.02);
                guard.discard();
            }
        }
        field.guards.clear();
    }

    /** Whether {@code e} is a guard whose field is gone, uncharged, or no longer claims it. */
    public static boolean orphanGuard(ServerLevel level, net.minecraft.world.entity.Entity e) {
        // Untagged entities are never orphans.
        if (!isGuard(e)) return false;
        BoundedField field = BoundedFields.byId(level.getServer(), e.getPersistentData().getUUID(GUARD_TAG));
        // This is true when the field cannot be found, is out of charge, or no longer lists this
        // entity, for instance after dismiss cleared its roster.
        return field == null || !field.charged() || !field.guards.contains(e.getUUID());
    }

    static boolean isGuard(net.minecraft.world.entity.Entity e) {
        // The presence of the tag alone marks a guard, whatever the state of its field.
        return e.getPersistentData().hasUUID(GUARD_TAG);
    }

    // -----------------------------------------------------------------------
    // mire
    // -----------------------------------------------------------------------

    /** Turn a bowl of the field's ground to mire on raising Mud; restored when the field falls. */
    private static void liquidize(ServerLevel level, BoundedField field) {
        var loose = TensuraBlocks.LOOSE_DIRT.get().defaultBlockState();
        var looseGravel = TensuraBlocks.LOOSE_GRAVEL.get().defaultBlockState();
        var quickmud = io.github.manasmods.tensura.registry.block.TensuraBlocks.QUICKMUD.get().defaultBlockState();
        // The disc covers every column where dx² + dz² ≤ r². For r = 2 that is 13 columns, so up
        // to 39 blocks across the three layers.
        final int r = field.radius;
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                if (dx * dx + dz * dz > r * r) continue;
                // Only the three layers directly beneath the centre block are changed.
                for (int dy = -1; dy >= -3; dy--) {
                    var pos = field.center.offset(dx, dy, dz);
                    var state = level.getBlockState(pos);
                    net.minecraft.world.level.block.state.BlockState into = null;
                    if (state.is(net.minecraft.world.level.block.Blocks.MUD)) {
                        into = quickmud;        // already mud — it is quicksand now
                    } else if (state.is(net.minecraft.world.level.block.Blocks.GRAVEL)) {
                        into = looseGravel;
                    } else if (state.is(net.minecraft.world.level.block.Blocks.DIRT)
                            || state.is(net.minecraft.world.level.block.Blocks.GRASS_BLOCK)
                            || state.is(net.minecraft.world.level.block.Blocks.DIRT_PATH)
                            || state.is(net.minecraft.world.level.block.Blocks.COARSE_DIRT)
                            || state.is(net.minecraft.world.level.block.Blocks.FARMLAND)
                            || state.is(net.minecraft.world.level.block.Blocks.MYCELIUM)
                            || state.is(net.minecraft.world.level.block.Blocks.PODZOL)
                            || state.is(net.minecraft.world.level.block.Blocks.ROOTED_DIRT)) {
                        into = loose;
                    }
                    // Unmatched blocks and blocks that belong to a workshop shell are left alone.
                    if (into == null || org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopShells.ownerOf(level, pos) != null) continue;
                    // putIfAbsent keeps the first state recorded at each spot. A repeat raise
                    // therefore never stores an already mired block as the ground to restore.
                    field.mired.putIfAbsent(pos.immutable(), state);
                    // Flag 3 updates neighbours and sends the change to clients.
                    level.setBlock(pos, into, 3);
                }
            }
        }
    }

    /** Restore the ground — but only where it is still mire. */
    static void dry(ServerLevel level, BoundedField field) {
        for (var e : field.mired.entrySet()) {
            var now = level.getBlockState(e.getKey());
            // A spot is restored only while it still holds one of the three mire blocks. Ground
            // that was dug out or replaced since stays as it is.
            if (now.is(TensuraBlocks.LOOSE_DIRT.get())
                    || now.is(TensuraBlocks.LOOSE_GRAVEL.get())
                    || now.is(io.github.manasmods.tensura.registry.block.TensuraBlocks.QUICKMUD.get())) {
                level.setBlock(e.getKey(), e.getValue(), 3);
            }
        }
        // The record is emptied even for spots that were not restored, so a later dry does nothing
        // to them.
        field.mired.clear();
    }

    // -----------------------------------------------------------------------
    // lingering
    // -----------------------------------------------------------------------

    static void linger(ServerLevel level, BoundedField field, List<LivingEntity> intruders, @Nullable Player owner) {
        Vec3 c = centre(field);
        // Types other than these three draw nothing here.
        if (field.type == FieldType.POISON_GAS) {
            // Drifting gas — poison and weakness to those caught in it.
            level.sendParticles(new net.minecraft.core.particles.DustParticleOptions(
                    new Vector3f(0.45F, 0.8F, 0.3F), 2.4F), c.x, c.y + 1.0, c.z, 30, field.radius * 0.45, 0.9, field.radius * 0.45, 0);
            for (LivingEntity e : intruders) {
                // Poison gets amplifier round(1 + power): 2, which is Poison III, at power 1, and
                // 1 at power 0.4. Each call also deals 0.5 + power damage.
                e.addEffect(new MobEffectInstance(MobEffects.POISON, 60, (int) Math.round(1 + field.power), false, true, true));
                e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, 0, false, true, true));
                e.hurt(source(level, TensuraDamageTypes.FATAL_POISON, owner), (float) (0.5 + field.power));
            }
        } else if (field.type == FieldType.CURRENT_GRAVE) {
            // A maelstrom held in one place: swimmers are dragged down and
            // lose their air fast.
            level.sendParticles(ParticleTypes.BUBBLE_COLUMN_UP, c.x, c.y - 1.0, c.z, 30, field.radius * 0.4, 0.5, field.radius * 0.4, 0);
            for (LivingEntity e : intruders) {
                // Only entities in water are affected.
                if (!e.isInWater()) continue; // the domain is water; dry ground is unmoved
                // Horizontal speed is cut to 40% and vertical speed is set to −(0.35 + 0.15p), so
                // −0.5 at power 1.
                e.setDeltaMovement(e.getDeltaMovement().multiply(0.4, 0, 0.4).add(0, -0.35 - 0.15 * field.power, 0));
                e.hurtMarked = true;
                // Air drops by 40 + 30p per call, so 70 at power 1, but never below −19. Once air
                // reaches zero or less, each call deals 2 + 2p damage.
                e.setAirSupply(Math.max(-19, e.getAirSupply() - (int) (40 + 30 * field.power)));
                if (e.getAirSupply() <= 0) e.hurt(source(level, TensuraDamageTypes.SUFFOCATE, owner), (float) (2 + 2 * field.power));
                e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 2, false, true, true));
            }
        } else if (field.type == FieldType.MUD) {
            // The standing bog itself: heavy slowness, a downward pull, and
            // suffocation for those sunk into the ground.
            level.sendParticles(new net.minecraft.core.particles.BlockParticleOption(
                    ParticleTypes.BLOCK, net.minecraft.world.level.block.Blocks.MUD.defaultBlockState()),
                    c.x, c.y + 0.1, c.z, 25, field.radius * 0.45, 0.05, field.radius * 0.45, 0);
            for (LivingEntity e : intruders) {
                // Slowness V and Movement Interference both last 30 ticks, so the hold ends
                // shortly after an entity stops being passed in.
                e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 4, false, true, true));
                e.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.MOVEMENT_INTERFERENCE),
                        30, 0, false, true, true));
                // Damp sideways motion and pull downward: the bog holds.
                var v = e.getDeltaMovement();
                // min keeps vertical speed at −0.08 or lower, so even a jumping entity is pulled
                // back down. Horizontal speed is cut to 20%.
                e.setDeltaMovement(v.x * 0.2, Math.min(v.y, -0.08), v.z * 0.2);
                e.hurtMarked = true;
                // Only entities whose head is inside a solid block take the 1 + power suffocation
                // damage.
                if (e.isInWall()) e.hurt(source(level, TensuraDamageTypes.SUFFOCATE, owner), (float) (1 + field.power));
            }
        }
    }

}
