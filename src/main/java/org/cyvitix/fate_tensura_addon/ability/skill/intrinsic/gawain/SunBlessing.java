package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.gawain;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.race.TensuraRace;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley;
import org.cyvitix.fate_tensura_addon.network.GawainPayloads;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;

/**
 * The sun's blessing behind Gawain's skills. Numeral of the Saint is active during the sun windows of the day
 * ({@link #sunWindow}) or while Nightless is on; Nightless makes its user shine and burns undead within
 * {@link #UNDEAD_RADIUS}, unless night has been forced in the dimension ({@link #forceNight}).
 */
public final class SunBlessing {
    private SunBlessing() {
    }

    public static final double SKY_RADIUS = 96.0;
    /** Radius of the shining sun's punishment of the undead. */
    public static final double UNDEAD_RADIUS = 24.0;
    /** Fraction of maximum magicule drained per blessing tick while shining. */
    public static final double NIGHTLESS_DRAIN = 0.002;

    /**
     * One id keys the bonus on all five stats, so addOrUpdate replaces the previous value each
     * tick instead of stacking.
     */
    private static final ResourceLocation NUMERAL_ID = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
            "numeral_of_the_saint");
    /** The Belt of Bertilak's flat armor / toughness bonus modifiers. */
    private static final ResourceLocation BELT_ID = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
            "belt_of_bertilak");
    private static final List<Holder<Attribute>> NUMERAL_STATS = List.of(
            Attributes.ATTACK_DAMAGE,
            Attributes.ATTACK_SPEED,
            Attributes.MOVEMENT_SPEED,
            Attributes.MAX_HEALTH,
            TensuraAttributes.MAX_SPIRITUAL_HEALTH);

    /**
     * Whether the sun window is open in this dimension: it has a sky-lit day/night cycle and the day time is
     * within 3000–6000 or 9000–12000.
     */
    public static boolean sunWindow(Level level) {
        // Dimensions with no skylight or a fixed time never open the window.
        if (!level.dimensionType().hasSkyLight() || level.dimensionType().hasFixedTime()) return false;
        // Day time keeps growing across days, so it is folded into one cycle, for example 27500
        // becomes 3500, which is inside the window.
        long t = Math.floorMod(level.getDayTime(), 24000L);
        return (t >= 3000 && t < 6000) || (t >= 9000 && t < 12000);
    }

    /** Day time until which night is forced, per dimension. */
    private static final Map<ResourceKey<Level>, Long> FORCED_NIGHT_UNTIL = new HashMap<>();

    /**
     * Forces night in {@code level}'s dimension until the start of the next day cycle. Shining players there
     * are put out too.
     */
    public static void forceNight(ServerLevel level) {
        // Rounds up to the next multiple of 24000: 30000 gives 48000, and exactly 24000 gives
        // 48000. A later call overwrites the earlier entry for that dimension.
        FORCED_NIGHT_UNTIL.put(level.dimension(), (Math.floorDiv(level.getDayTime(), 24000L) + 1) * 24000L);
        for (Player player : level.players()) {
            ManasSkillInstance nightless = skill(player, PersonalFateSkill.NIGHTLESS.get());
            if (nightless != null && nightless.isToggled()) putOut(level, player, nightless);
        }
    }

    /** Whether the forced night is still in effect in this dimension. */
    public static boolean nightForced(Level level) {
        Long until = FORCED_NIGHT_UNTIL.get(level.dimension());
        // No entry means night is not forced. An entry lapses by itself once day time reaches it,
        // though the entry stays in the map.
        return until != null && level.getDayTime() < until;
    }

    private static ManasSkillInstance skill(LivingEntity entity, ManasSkill skill) {
        // Null when the entity has not learned the skill.
        return SkillAPI.getSkillsFrom(entity).getSkill(skill).orElse(null);
    }

    /** Whether the entity is currently a shining sun (Nightless on, and no forced night counteracting it). */
    public static boolean shining(LivingEntity entity) {
        ManasSkillInstance nightless = skill(entity, PersonalFateSkill.NIGHTLESS.get());
        return nightless != null && nightless.isToggled() && !nightForced(entity.level());
    }

    /** Whether Numeral of the Saint is currently blessing this entity (sun window or a shining Nightless). */
    public static boolean numeral(LivingEntity entity) {
        // Learning the skill is enough; Numeral has no toggle check.
        return skill(entity, PersonalFateSkill.NUMERAL_OF_THE_SAINT.get()) != null
                && (sunWindow(entity.level()) || shining(entity));
    }

    /**
     * Blessing upkeep: keeps Nightless running (draining magicule, igniting nearby undead, awarding mastery),
     * reconciles Numeral of the Saint's transient stat modifiers and applies the Belt of Bertilak's armor.
     *
     * @param stat returns the per-stat value of the given attribute; Numeral of the Saint adds twice it
     */
    public static void tick(LivingEntity entity, Function<Holder<Attribute>, Double> stat) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        ManasSkillInstance nightless = skill(entity, PersonalFateSkill.NIGHTLESS.get());
        if (nightless != null && nightless.isToggled()) {
            // Forced night switches Nightless off outright instead of pausing it, so the user must
            // toggle it on again.
            if (nightForced(level)) {
                putOut(level, entity, nightless);
            } else {
                // The cost scales with max magicule, for example 10000 max gives 20 per call.
                double cost = EnergyHelper.getMaxMagicule(entity) * NIGHTLESS_DRAIN;
                if (EnergyHelper.isOutOfEnergy(entity, 0, cost)) {
                    // Running dry turns Nightless off without the forced-night message.
                    nightless.setToggled(false); // the sun simmers out
                    nightless.markDirty();
                    sync(level, entity, false);
                } else {
                    shine(level, entity, nightless);
                }
            }
        }
        // Numeral of the Saint — twice the given per-stat value, as transient modifiers
        boolean numeral = numeral(entity);
        // health ratio before the bonus, kept when max health grows
        float healthShare = entity.getHealth() / Math.max(1, entity.getMaxHealth());
        // whether the bonus was already installed, read straight off the attribute
        boolean wasOn = entity.getAttribute(Attributes.MAX_HEALTH) != null
                && entity.getAttribute(Attributes.MAX_HEALTH).getModifier(NUMERAL_ID) != null;
        for (var holder : NUMERAL_STATS) {
            AttributeInstance instance = entity.getAttribute(holder);
            if (instance == null) continue;
            // A non-positive per-stat value strips the modifier, the same as the blessing being
            // off.
            double bonus = numeral ? stat.apply(holder) * 2 : 0;
            if (bonus > 0) {
                instance.addOrUpdateTransientModifier(new AttributeModifier(NUMERAL_ID, bonus, AttributeModifier.Operation.ADD_VALUE));
            } else {
                instance.removeModifier(NUMERAL_ID);
            }
        }
        // Rescales health only on the call where the bonus appears, so the ratio holds. For
        // example, 15/20 with max rising to 30 gives 22.5.
        if (numeral && !wasOn && entity.getAttribute(Attributes.MAX_HEALTH) != null
                && entity.getAttribute(Attributes.MAX_HEALTH).getModifier(NUMERAL_ID) != null) {
            entity.setHealth(healthShare * entity.getMaxHealth());
            level.sendParticles(ParticleTypes.END_ROD, entity.getX(), entity.getY(0.6), entity.getZ(),
                    30, 0.4, 0.7, 0.4, 0.08);
            if (entity instanceof Player player) {
                player.displayClientMessage(Component.translatable(
                        "fate_tensura_addon.skill.numeral_of_the_saint.on")
                        .withStyle(ChatFormatting.GOLD), true);
            }
        }
        // slow mastery trickle for holding the numerals up
        if (numeral && entity.tickCount % 1200 < 20) {
            ManasSkillInstance numeralSkill = skill(entity, PersonalFateSkill.NUMERAL_OF_THE_SAINT.get());
            if (numeralSkill != null) {
                numeralSkill.addMasteryPoint(entity);
                numeralSkill.markDirty();
            }
        }
        // Belt of Bertilak — flat armor / toughness scaling with mastery, active whenever learned
        ManasSkillInstance belt = skill(entity, PersonalFateSkill.BELT_OF_BERTILAK.get());
        // A zero amount strips the modifier, so an unlearned belt leaves no armor behind.
        modifier(entity, Attributes.ARMOR,           belt == null ? 0 : BeltOfBertilakSkill.armor(belt));
        modifier(entity, Attributes.ARMOR_TOUGHNESS, belt == null ? 0 : BeltOfBertilakSkill.toughness(belt));
    }

    /** Returns the amount of the race's default modifier on {@code holder}, or 0 if there is none. */
    public static double raceStat(LivingEntity entity, Holder<Attribute> holder) {
        AttributeInstance instance = entity.getAttribute(holder);
        AttributeModifier recorded = instance == null ? null : instance.getModifier(TensuraRace.DEFAULT_RACE_ID);
        // Returns 0 when the attribute is absent or the race recorded no default modifier on it.
        return recorded == null ? 0.0 : recorded.amount();
    }

    /** Installs / strips a transient flat modifier on an attribute keyed by {@code BELT_ID}. */
    private static void modifier(LivingEntity entity, Holder<Attribute> holder, double amount) {
        AttributeInstance attribute = entity.getAttribute(holder);
        if (attribute == null) return;
        if (amount > 0) {
            attribute.addOrUpdateTransientModifier(new AttributeModifier(BELT_ID, amount, AttributeModifier.Operation.ADD_VALUE));
        } else {
            attribute.removeModifier(BELT_ID);
        }
    }

    private static void putOut(ServerLevel level, LivingEntity entity, ManasSkillInstance nightless) {
        nightless.setToggled(false);
        nightless.markDirty();
        sync(level, entity, false);
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.skill.nightless.forced_night").withStyle(ChatFormatting.DARK_AQUA), true);
        }
    }

    /** The shining effect: sync, particles, burning nearby undead and mastery. */
    private static void shine(ServerLevel level, LivingEntity entity, ManasSkillInstance nightless) {
        // The same window rule applies to the shining state, re-sent once per 40-tick cycle for
        // players who come into range.
        if (entity.tickCount % 40 < 20) sync(level, entity, true); // periodic re-broadcast
        level.sendParticles(ParticleTypes.END_ROD, entity.getX(), entity.getY() + 2.6, entity.getZ(),
                4, 0.3, 0.1, 0.3, 0.01);
        // burn the non-friendly undead within the field
        for (LivingEntity foe : level.getEntitiesOfClass(LivingEntity.class,
                entity.getBoundingBox().inflate(UNDEAD_RADIUS),
                e -> e != entity && e.isAlive() && !e.fireImmune() && e.distanceToSqr(entity) <= UNDEAD_RADIUS * UNDEAD_RADIUS
                        && FateTraits.has(e, FateTrait.UNDEAD)
                        && !ArquebusVolley.isFriendly(entity, e))) {
            foe.igniteForSeconds(8);
        }
        // mastery for shining the sun
        if (entity.tickCount % 1200 < 20) {
            nightless.addMasteryPoint(entity);
            nightless.markDirty();
        }
    }

    /** Sends the shining-state packet to players within 128 blocks of {@code entity}. */
    public static void sync(ServerLevel level, LivingEntity entity, boolean on) {
        // A null excluded player means the shiner also receives the packet.
        PacketDistributor.sendToPlayersNear(level, null, entity.getX(), entity.getY(), entity.getZ(), 128,
                new GawainPayloads.Nightless(entity.getId(), on));
    }

}
