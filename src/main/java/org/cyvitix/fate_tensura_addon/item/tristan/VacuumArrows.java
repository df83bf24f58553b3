package org.cyvitix.fate_tensura_addon.item.tristan;

import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.barghest.FairyKnightSkill;
import org.cyvitix.fate_tensura_addon.baobhan.BaobhanSoul;
import org.cyvitix.fate_tensura_addon.magus.rune.RuneCasting;
import org.cyvitix.fate_tensura_addon.network.TristanPayloads;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;

/**
 * Shots at a living target are queued and resolved by tick once their travel time has passed.
 * Shots at a block only send the shot packet and play the sound.
 */
public final class VacuumArrows {
    public static final ResourceKey<DamageType> DAMAGE =
            ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "failnaught_sound"));

    public static final int INTERVAL = 4;
    public static final double RANGE = 64.0;
    public static final double SPEED = 5.0;
    public static final double COST = 50.0;
    public static final float BASE_DAMAGE = 10.0f;
    public static final float STRENGTH_SHARE = 0.5f;
    /** Cosine of the ten-degree auto-aim cone. */
    private static final double AIM = Math.cos(Math.toRadians(10.0));

    /** Chance for a fetch arrow to inflict Curse (doubled for a corrupted owner), and how long the curse lasts. */
    public static final float CURSE_CHANCE = 0.08f;
    public static final int CURSE_TICKS = 200;

    /**
     * age is a one-element array so this otherwise immutable record can count ticks in place.
     */
    private record Arrow(ServerLevel level, LivingEntity owner, LivingEntity target,
                         float damage, int ticks, int[] age, boolean fetch) {
    }

    /**
     * Server-side and static: every level's pending arrows share this list, in order of loosing.
     */
    private static final List<Arrow> ARROWS = new ArrayList<>();

    /** Minimum ticks between two shot sounds of the same archer. */
    private static final int SOUND_GAP = 8;
    /** A longer gap than this starts a fresh, randomly chosen phrase. */
    private static final int PHRASE_PAUSE = 30;

    /** Phrases for normal shots. Values are semitones from the base pitch; codes of 50 and above play the alternate shot
     * sound, offset by 100. */
    private static final int[][] PHRASES = {
        {   0,   3, 105,   7,   5, 103,   0,  98 },
        {   7,  10, 107,   5,   3, 105,   2, 100 },
        {   0, 102,   3, 107,   5,   3, 102,   0 },
        {  -5,   0, 103,   5, 107,  10,   7, 105 },
    };

    /** Off-key phrases for fetch shots, played with a random pitch jitter. Same encoding as {@link #PHRASES}. */
    private static final int[][] DISCORD = {
        {   0,   6, 101,  11,   5, 106,   1,  99 },
        {   0,   1, 107,  -6,   6, 100,  11, 105 },
        {   3, 109,   4,  98,   6, 105,  -1, 106 },
    };

    private static final class Tune {
        // Far enough in the past that "now - last" cannot overflow.
        long last = Long.MIN_VALUE / 2;
        int phrase;
        int note;
    }

    /** Weak keys, so entities that are gone no longer hold on to their tune. */
    private static final Map<LivingEntity, Tune> TUNES = new WeakHashMap<>();

    /** Fraction of the target's armour and toughness that still counts against these arrows. */
    public static final float ARMOUR_KEPT = 0.7f;

    private VacuumArrows() {
    }

    public static void loose(LivingEntity owner) {
        loose(owner, false);
    }

    /**
     * Loose one arrow at whatever the owner is aiming at, or at the block it looks at. {@code fetch} arrows play the
     * discordant tune and may curse the target when they land.
     */
    public static void loose(LivingEntity owner, boolean fetch) {
        if (!(owner.level() instanceof ServerLevel level)) return;
        // Creative players skip the energy check. Anyone else is refused when EnergyHelper reports
        // them out of energy for COST.
        if (!(owner instanceof Player player) || !player.isCreative()) {
            if (EnergyHelper.isOutOfEnergy(owner, 0, COST)) return;
        }

        Vec3 eye = owner.getEyePosition();
        LivingEntity target = aim(owner, level);
        float damage = damage(owner);

        Vec3 end;
        int ticks;
        if (target != null) {
            // Aims at 55% of the target's height, slightly above its middle.
            end = target.position().add(0, target.getBbHeight() * 0.55, 0);
            // Travel time at SPEED blocks per tick, e.g. 23 blocks / 5 = 4.6, rounded up to 5
            // ticks. A point-blank shot still takes 1 tick.
            ticks = Math.max(1, (int) Math.ceil(eye.distanceTo(end) / SPEED));
            ARROWS.add(new Arrow(level, owner, target, damage, ticks, new int[]{0}, fetch));
        } else {
            Vec3 look = owner.getLookAngle();
            BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(look.scale(RANGE)),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
            end = hit.getLocation();
            ticks = Math.max(1, (int) Math.ceil(eye.distanceTo(end) / SPEED));
        }

        // The last field marks a fetch shot with 3.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(owner, new TristanPayloads.Shot(
                owner.getId(), target == null ? -1 : target.getId(), end.toVector3f(), ticks,
                level.random.nextInt(), fetch ? 3 : 0),
                new CustomPacketPayload[0]);

        play(level, owner, fetch);
    }

    /** Play the next note of the owner's current phrase, at most once every {@link #SOUND_GAP} ticks. */
    private static void play(ServerLevel level, LivingEntity owner, boolean fetch) {
        int[][] phrases = fetch ? DISCORD : PHRASES;
        long now = level.getGameTime();
        Tune tune = TUNES.computeIfAbsent(owner, o -> new Tune());
        // The gap only applies while time runs forward. If the game time is behind the last note,
        // the sound plays anyway.
        if (now - tune.last < SOUND_GAP && now >= tune.last) return;

        // Within PHRASE_PAUSE ticks of the last note the phrase carries on. After a longer pause a
        // random phrase starts from its first note.
        if (now - tune.last <= PHRASE_PAUSE && now >= tune.last) {
            // A phrase is only replaced by a different one once it has been played through.
            if (tune.phrase >= phrases.length || tune.note >= phrases[tune.phrase].length) {
                // Adding 1 to length-1 steps modulo the length always lands on another index. With
                // 4 phrases at index 2 this gives 3, 0 or 1. nextInt needs at least two phrases.
                tune.phrase = (tune.phrase + 1 + level.random.nextInt(phrases.length - 1)) % phrases.length;
                tune.note = 0;
            }
        } else {
            tune.phrase = level.random.nextInt(phrases.length);
            tune.note = 0;
        }
        tune.last = now;

        int code = phrases[tune.phrase][tune.note++];
        boolean alt = code >= 50;
        // E.g. 105 plays the alternate sound at +5 semitones, and 98 plays it at -2.
        int semitones = alt ? code - 100 : code;
        // Equal-tempered pitch 2^(s/12), e.g. +5 gives about 1.335 and +12 gives 2.0. Fetch shots
        // add up to ±0.35 semitone of jitter.
        float pitch = (float) Math.pow(2.0, (semitones + (fetch ? (level.random.nextFloat() - 0.5f) * 0.7f : 0.0f)) / 12.0);

        level.playSound(null, owner.getX(), owner.getEyeY(), owner.getZ(),
                (alt ? AllSounds.FAILNAUGHT_SHOT_ALT : AllSounds.FAILNAUGHT_SHOT).get(),
                SoundSource.PLAYERS, 0.9f, pitch);
    }

    public static float damage(LivingEntity owner) {
        AttributeInstance attack = owner.getAttribute(Attributes.ATTACK_DAMAGE);
        // E.g. attack damage 8 gives 10 + 0.5 × 8 = 14. An owner without the attribute deals the
        // base 10.
        return BASE_DAMAGE + STRENGTH_SHARE * (attack == null ? 0 : (float) attack.getValue());
    }

    /**
     * Vanilla's armour reduction for {@code amount}, with only {@link #ARMOUR_KEPT} of the target's armour and
     * toughness counted.
     */
    public static float throughArmour(LivingEntity target, DamageSource source, float amount) {
        // E.g. armour 20 and toughness 8 count as 14 and 5.6.
        return CombatRules.getDamageAfterAbsorb(target, amount, source,
                ARMOUR_KEPT * target.getArmorValue(),
                ARMOUR_KEPT * (float) target.getAttributeValue(Attributes.ARMOR_TOUGHNESS));
    }

    public static DamageSource source(ServerLevel level, LivingEntity owner) {
        // Throws if the damage type is missing from the registry.
        return new DamageSource(level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(DAMAGE), owner);
    }

    /**
     * A mob with a living target in range aims at that target; otherwise the visible entity closest to the line of
     * sight within the ten-degree cone is chosen.
     */
    public static LivingEntity aim(LivingEntity owner, ServerLevel level) {
        return aim(owner, level, RANGE);
    }

    public static LivingEntity aim(LivingEntity owner, ServerLevel level, double range) {
        // A mob's own target wins even outside the aim cone, and its line of sight is not checked.
        if (owner instanceof Mob mob && mob.getTarget() != null && mob.getTarget().isAlive() && mob.distanceTo(mob.getTarget()) <= range) {
            return mob.getTarget();
        }

        Vec3 eye = owner.getEyePosition();
        Vec3 look = owner.getLookAngle();
        LivingEntity best = null;
        // Starting at the cone's cosine means only entities strictly inside ten degrees can be
        // picked.
        double bestCos = AIM;

        // The box from eye to full range, widened by 20% of range, holds the cone. At 64 blocks
        // the cone's half-width is about 11.3, within the 12.8 margin.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(eye, eye.add(look.scale(range))).inflate(range * 0.2),
                e -> e != owner && e.isAlive() && !e.isSpectator()
                        && !RuneCasting.isFriend(owner, e) && !FairyKnightSkill.sworn(owner, e))) {
            Vec3 to = e.position().add(0, e.getBbHeight() * 0.5, 0).subtract(eye);
            double d = to.length();
            // Entities beyond range, or at the eye itself, are skipped; the second bound keeps the
            // division below from nearing zero.
            if (d > range || d < 0.001) continue;
            double cos = to.dot(look) / d;
            if (cos > bestCos && owner.hasLineOfSight(e)) {
                bestCos = cos;
                best = e;
            }
        }
        return best;
    }

    public static void tick(MinecraftServer server) {
        Iterator<Arrow> it = ARROWS.iterator();
        while (it.hasNext()) {
            Arrow a = it.next();
            // An arrow lands on the tick its age reaches its travel time.
            if (++a.age[0] < a.ticks) continue;
            // Removed before the checks, so a hit that is skipped is dropped, not retried.
            it.remove();

            LivingEntity target = a.target;
            // The owner may be up to 8 blocks past RANGE (72 in all) when the arrow lands.
            if (!target.isAlive() || target.level() != a.level || !a.owner.isAlive() || a.owner.distanceTo(target) > RANGE + 8) continue;
            // Sworn allies are spared.
            if (FairyKnightSkill.sworn(a.owner, target)) continue;

            // Clearing the hurt cooldown lets arrows landing on consecutive ticks each deal
            // damage.
            target.invulnerableTime = 0;
            DamageSource source = source(a.level, a.owner);
            target.hurt(source, throughArmour(target, source, a.damage));

            // Fetch arrows may curse a surviving target; the chance doubles for a corrupted owner.
            if (a.fetch && target.isAlive() && a.level.random.nextFloat() < CURSE_CHANCE * (BaobhanSoul.corrupted(a.owner) ? 2.0f : 1.0f)) {
                target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.CURSE), CURSE_TICKS, 0), a.owner);
            }

            a.level.playSound(null, target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ(),
                    SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.35f, 1.7f);
        }
    }

    /**
     * Pending arrows are dropped without dealing damage.
     */
    public static void clear() {
        ARROWS.clear();
    }
}
