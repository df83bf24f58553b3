/*
 * Runs a four-mode skill: onPressed works only on the server, refuses when the chosen mode is on
 * cooldown or Durandal is not wielded, then calls perform, and sets cooldown and mastery only if
 * perform succeeds. perform checks the magicule cost, shrinks maximum EP, runs the mode's effect,
 * and plays shared particles, sounds and a message. Mary sanctuaries live in the static
 * SANCTUARIES list. perform adds to it, sheltered prunes expired entries and answers protection
 * queries, and show draws particles and resends each sanctuary to clients.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.roland;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.enkidu.AgeOfBabylonSkill;
import org.cyvitix.fate_tensura_addon.event.BrokenSpace;
import org.cyvitix.fate_tensura_addon.item.DurandalItem;
import org.cyvitix.fate_tensura_addon.network.RolandPayloads;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;

/**
 * <b>Secret of Durandal</b> — Roland's Unique Skill, usable only while wielding Durandal.
 * Four modes, each with a {@link #COOLDOWN}-second cooldown: Peter breaks barriers and
 * shatters foes nearby; Basil fully heals allies and cleanses harmful effects; Saint Denis
 * grants the caster its effect; Mary raises a sanctuary that shelters the owner and allies.
 *
 * <p>Each use costs a {@value #COST_FRACTION} fraction of maximum magicule and multiplies
 * maximum EP by {@value #EP_FRACTION}.</p>
 */
public class SecretOfDurandalSkill extends Skill {
    /**
     * Mode numbers double as indexes into KEYS, and MODES is the modulus for cycling, so a new
     * mode needs a constant, a KEYS entry and a larger MODES together.
     */
    public static final int PETER = 0, BASIL = 1, DENIS = 2, MARY = 3, MODES = 4;
    /**
     * Order must match the mode constants; the entries build both the mode id and the per-mode
     * miracle message key.
     */
    private static final String[] KEYS = {"peter", "basil", "denis", "mary"};
    /** cost as a fraction of maximum magicule; maximum EP is multiplied by EP_FRACTION per use */
    public static final double COST_FRACTION = 0.05, EP_FRACTION = 0.97;
    /**
     * RADIUS inflates the caster's bounding box, so Peter and Basil reach a box, while
     * SANCTUARY_RADIUS is a true distance from the sanctuary centre.
     */
    public static final double RADIUS = 16.0, SANCTUARY_RADIUS = 8.0;
    /**
     * The second-based values are multiplied by 20 before becoming effect or sanctuary durations
     * in ticks; COOLDOWN is passed unchanged to setCoolDown.
     */
    public static final int COOLDOWN = 300, SHATTER_SECONDS = 30, DENIS_SECONDS = 60;
    public static final int SANCTUARY_SECONDS = 15;
    private static final Set<String> BARRIERS = Set.of("magic_shield", "aura_shield", "ranged_barrier",
            "boss_barrier", "holy_field", "anti_magic_area");

    /**
     * until is an absolute game-time tick; the entry counts as expired once the game time reaches
     * it.
     */
    public record Sanctuary(int id, ResourceKey<Level> dimension, Vec3 centre, UUID owner, long until) {}

    /**
     * Gives each sanctuary a distinct id for client packets; it is never reset.
     */
    private static int nextId = 1;
    /**
     * Mutable shared state: entries are appended in perform and removed only when sheltered runs,
     * so show may still see expired ones.
     */
    public static final List<Sanctuary> SANCTUARIES = new ArrayList<>();

    public SecretOfDurandalSkill() {
        super(SkillType.UNIQUE);
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return MODES;
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // Wraps both ways, for example forward from 3 gives 0 and reverse from 0 gives (0+3)%4 =
        // 3.
        return reverse ? (mode + MODES - 1) % MODES : (mode + 1) % MODES;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // floorMod keeps negative modes in range, so -1 maps to KEYS[3].
        return "secret_of_durandal." + KEYS[Math.floorMod(mode, MODES)];
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return cost(entity);
    }

    /** The magicule cost of one use, against this bearer's own full capacity. */
    public static double cost(LivingEntity entity) {
        // Scales with the bearer, for example 200000 maximum magicule costs 10000 per use.
        return EnergyHelper.getMaxMagicule(entity) * COST_FRACTION;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Cooldown is tracked per mode, so one mode cooling down does not block the others.
        if (!(entity.level() instanceof ServerLevel sL) || instance.onCoolDown(mode)) return;
        // the sword is the skill: without it in hand, there is no miracle
        if (!DurandalItem.wields(entity)) {
            if (entity instanceof Player pl)
                pl.displayClientMessage(Component.translatable("fate_tensura_addon.skill.secret_of_durandal.no_sword")
                        .withStyle(ChatFormatting.GOLD), true);
            return;
        }
        // A failed energy check returns before the cooldown is set, so the player can retry at
        // once.
        if (!perform(entity, sL, mode)) return;
        instance.setCoolDown(COOLDOWN, mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }

    /** The miracle itself. False if the bearer lacks the energy for it. */
    public static boolean perform(LivingEntity entity, ServerLevel sL, int mode) {
        // The energy check runs before the EP cut, so a refused use costs nothing; each success
        // compounds the cut, for example 1000 EP becomes 970, then 940.9.
        if (EnergyHelper.isOutOfEnergy(entity, 0, cost(entity))) return false;
        EnergyHelper.multiplyMaxEP(entity, EP_FRACTION); // the edge wears
        switch (mode) {
            case PETER -> peter(entity, sL);
            case BASIL -> basil(entity, sL);
            // 60 seconds becomes 1200 ticks; only the caster receives Saint Denis.
            case DENIS -> entity.addEffect(new MobEffectInstance(AllEffects.SAINT_DENIS, DENIS_SECONDS * 20, 0, false, true, true));
            // Any mode other than the first three falls through to the sanctuary branch.
            default -> {
                // Centred on the caster's position at cast time; it does not follow them, and it
                // ends 300 ticks after now.
                Sanctuary s = new Sanctuary(nextId++, sL.dimension(), entity.position(),
                        entity.getUUID(), sL.getGameTime() + (long) SANCTUARY_SECONDS * 20);
                SANCTUARIES.add(s);
                // Sent immediately so clients see the field before show's next 40-tick resync.
                sync(sL, s);
            }
        }
        sL.sendParticles(ParticleTypes.END_ROD, entity.getX(), entity.getY(1.0), entity.getZ(), 80, 1.0, 1.5, 1.0, 0.1);
        sL.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1.5F, 1.2F);
        sL.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.BELL_RESONATE, SoundSource.PLAYERS, 1.5F, 1.0F);
        if (entity instanceof Player pl)
            pl.displayClientMessage(Component.translatable("fate_tensura_addon.skill.secret_of_durandal.miracle."
                    + KEYS[mode]).withStyle(ChatFormatting.YELLOW), true);
        return true;
    }

    /** Peter — break nearby barriers, strip foes' protective effects and shatter them. */
    private static void peter(LivingEntity entity, ServerLevel sL) {
        // Tensura barriers are entities: destroy those in range
        for (var e : sL.getEntities(entity, entity.getBoundingBox().inflate(RADIUS))) {
            var key = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType());
            // Only tensura-namespace entity types whose path is in BARRIERS are destroyed; other
            // entities in range are skipped.
            if (!"tensura".equals(key.getNamespace()) || !BARRIERS.contains(key.getPath())) continue;
            sL.sendParticles(ParticleTypes.EXPLOSION, e.getX(), e.getY(0.5), e.getZ(), 1, 0, 0, 0, 0);
            // Shard spread is half the barrier's width, but never below 1.0.
            shards(sL, e.getX(), e.getY(0.5), e.getZ(), 40, Math.max(1.0, e.getBbWidth() / 2.0f));
            e.discard();
        }
        for (LivingEntity foe : sL.getEntitiesOfClass(LivingEntity.class, entity.getBoundingBox().inflate(RADIUS),
                e -> AgeOfBabylonSkill.foe(entity, e))) {
            // remove beneficial effects that look like barriers, shields or resistances
            for (var effect : List.copyOf(foe.getActiveEffects())) {
                // A missing registry key gives an empty path, which matches none of the substring
                // tests below.
                var path = BuiltInRegistries.MOB_EFFECT.getKey(effect.getEffect().value()) == null ? ""
                        : BuiltInRegistries.MOB_EFFECT.getKey(effect.getEffect().value()).getPath();
                // Matching is by substring of the registry path and only among beneficial effects,
                // so a harmful effect named like a shield stays.
                if (effect.getEffect().value().getCategory() == MobEffectCategory.BENEFICIAL
                        && (path.contains("barrier") || path.contains("shield")
                        || path.contains("resistance") || path.contains("absorption")
                        || path.contains("invinc")))
                    foe.removeEffect(effect.getEffect());
            }
            // forceAddEffect is used, and the caster is passed as the effect's source.
            foe.forceAddEffect(new MobEffectInstance(AllEffects.SHATTERED, SHATTER_SECONDS * 20, 0, false, true, true), entity);
            shards(sL, foe.getX(), foe.getY(0.6), foe.getZ(), 16, 0.5);
        }
        shards(sL, entity.getX(), entity.getY(1.2), entity.getZ(), 120, 3.0);
        // Cracks space over three times the skill radius, 48 blocks.
        BrokenSpace.crack(sL, entity.getX(), entity.getY(), entity.getZ(), RADIUS * 3);
    }

    /** Basil — fully heal every ally, remove harmful effects and put out fire. */
    private static void basil(LivingEntity entity, ServerLevel sL) {
        // The caster is included explicitly, so Basil heals them even if ally() does not count
        // them.
        for (LivingEntity ally : sL.getEntitiesOfClass(LivingEntity.class, entity.getBoundingBox().inflate(RADIUS),
                e -> e == entity || AgeOfBabylonSkill.ally(entity, e))) {
            ally.setHealth(ally.getMaxHealth());
            // Iterates a copy because removeEffect changes the active-effect map.
            for (var effect : List.copyOf(ally.getActiveEffects()))
                if (effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL)
                    ally.removeEffect(effect.getEffect());
            // Fire is cleared after healing, so burning cannot immediately undo the restored
            // health.
            ally.clearFire();
            sL.sendParticles(ParticleTypes.HEART, ally.getX(), ally.getY(1.0), ally.getZ(), 6, 0.4, 0.4, 0.4, 0.02);
        }
    }

    /** Is {@code target} inside a sanctuary, as its owner or an ally of the owner? */
    public static boolean sheltered(LivingEntity target) {
        if (!(target.level() instanceof ServerLevel sL)) return false;
        long now = sL.getGameTime();
        // Prunes expired sanctuaries in every dimension, not just this one.
        SANCTUARIES.removeIf(s -> s.until() <= now);
        for (Sanctuary s : SANCTUARIES) {
            if (s.dimension() != sL.dimension()) continue;
            // A spherical check of 8 blocks from the fixed centre, including height.
            if (target.position().distanceTo(s.centre()) > SANCTUARY_RADIUS) continue;
            if (target.getUUID().equals(s.owner())) return true;
            // The owner is looked up in the target's level; if it is not found there, only the
            // owner's own UUID check above can shelter anyone.
            if (sL.getEntity(s.owner()) instanceof LivingEntity owner && AgeOfBabylonSkill.ally(owner, target))
                return true;
        }
        return false;
    }

    private static void shards(ServerLevel sL, double x, double y, double z, int count, double spread) {
        BrokenSpace.shards(sL, x, y, z, count, spread);
    }

    /**
     * Emits particles for every listed sanctuary in this dimension, expired or not, since this
     * method does not prune.
     */
    public static void show(ServerLevel sL) {
        for (Sanctuary s : SANCTUARIES) {
            if (s.dimension() != sL.dimension()) continue;
            // light drifting above the field
            sL.sendParticles(ParticleTypes.END_ROD, s.centre().x, s.centre().y + 6.4, s.centre().z,
                    4, SANCTUARY_RADIUS * 0.4, 0.5, SANCTUARY_RADIUS * 0.4, 0);
            // Resyncs every 40 game ticks with the remaining time, keeping client timers aligned.
            if (sL.getGameTime() % 40 == 0) sync(sL, s);
        }
    }

    private static void sync(ServerLevel sL, Sanctuary s) {
        // Clamped at zero for already expired entries; for example until 1300 at tick 1100 sends
        // 200.
        int ticks = (int) Math.max(0, s.until() - sL.getGameTime());
        PacketDistributor.sendToPlayersInDimension(sL,
                new RolandPayloads.Sanctuary(s.id(), s.centre().x, s.centre().y, s.centre().z,
                        (float) SANCTUARY_RADIUS, ticks));
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/unique/secret_of_durandal.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.secret_of_durandal");
    }

    public MutableComponent getColoredName() {
        return getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.secret_of_durandal.description");
    }

    /**
     * Zero, so acquiring the skill costs no magicule.
     */
    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    /**
     * Zero for every mode.
     */
    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0;
    }
}
