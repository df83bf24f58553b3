package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altriacaster;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.race.servant.altriacaster.AltriaCasterRace;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * The <b>Protection of the Lake</b>: a passive chance to dodge melee and projectile attacks, plus an activated
 * window of immunity to harmful effects that also cleanses the bearer on use. Under Avalon the bearer is
 * always immune.
 */
public class ProtectionOfTheLakeSkill extends EmiyaSkill {
    /** Energy cost per use. */
    public static final double COST = 3000.0;
    /**
     * Written as an additive modifier onto both auto-dodge chance attributes. A mastered carrier
     * uses DODGE_MASTERED.
     */
    public static final double DODGE = 15.0;
    public static final double DODGE_MASTERED = 25.0;
    /**
     * Passed straight to setCoolDown after each activation.
     */
    public static final int COOLDOWN = 90;

    /**
     * Persistent-data key holding the game time at which the immunity window ends.
     */
    private static final String UNTIL = "fate_lake_immune_until";
    /**
     * Fixed modifier ids, so set replaces or removes its own modifiers and never stacks copies.
     */
    private static final ResourceLocation MELEE = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "lake_dodge_melee");
    private static final ResourceLocation PROJECTILE = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "lake_dodge_projectile");

    public ProtectionOfTheLakeSkill() { this("protection_of_the_lake"); }

    protected ProtectionOfTheLakeSkill(String id) { super(id, Skill.SkillType.INTRINSIC); }

    /** The held Protection of the Lake instance, looked up across its C rank and Avalon Le Fae as well, if any. */
    public static Optional<ManasSkillInstance> held(LivingEntity entity) {
        SkillStorage skills = SkillAPI.getSkillsFrom(entity);
        // Lookup order: full rank, then C rank, then Avalon Le Fae. The first one found is the one
        // returned.
        Optional<ManasSkillInstance> lake = skills.getSkill(PersonalFateSkill.PROTECTION_OF_THE_LAKE.get());
        if (lake.isEmpty()) lake = skills.getSkill(PersonalFateSkill.PROTECTION_OF_THE_LAKE_C.get());
        return lake.isPresent() ? lake : skills.getSkill(PersonalFateSkill.AVALON_LE_FAE.get());
    }

    /** The dodge chance this skill grants at a given mastery state: 15 / 25 percent. */
    public double dodge(boolean mastered) { return mastered ? DODGE_MASTERED : DODGE; }

    public int seconds(boolean mastered) { return mastered ? SECONDS_MASTERED : SECONDS; }
    public static final int SECONDS = 20;         // immunity window in seconds; mastered, see SECONDS_MASTERED
    public static final int SECONDS_MASTERED = 30;

    /** Energy the activation demands. */
    public double cost() { return COST; }

    /** Cannot be toggled. */
    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) { return false; }

    /**
     * Activate the immunity window: every harmful effect currently on the bearer is cleansed
     * (removed, not merely blocked), and for the next {@link #SECONDS} seconds ({@link #SECONDS_MASTERED}
     * once mastered) no harmful effect can take hold. Under Avalon the bearer is only told it is always
     * active; on cooldown, or without the energy for the cost, nothing happens.
     */
    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity instanceof ServerPlayer player)) return;
        // Under Avalon the press only reports; no cooldown, energy or mastery is touched.
        if (AltriaCasterRace.avalon(player)) {
            message(player, "fate_tensura_addon.skill.protection_of_the_lake.always", ChatFormatting.AQUA);
            return;
        }
        if (instance.onCoolDown(mode)) return;
        // Creative-mode players skip the energy check.
        if (!player.getAbilities().instabuild && EnergyHelper.isOutOfEnergy(player, 0.0, cost())) return;

        int seconds = seconds(instance.isMastered(player));
        // Seconds become ticks in long arithmetic: 20 seconds from game time 1000 ends at 1400.
        player.getPersistentData().putLong(UNTIL, player.level().getGameTime() + seconds * 20L);
        cleanse(player);
        instance.setCoolDown(cooldown(), mode);
        instance.addMasteryPoint(player);
        instance.markDirty();
        message(player, "fate_tensura_addon.skill.protection_of_the_lake.on", ChatFormatting.AQUA, seconds);
    }

    public int cooldown() { return COOLDOWN; }

    /** Remove every harmful effect the bearer carries (on activation, and every tick under Avalon). */
    public static void cleanse(LivingEntity entity) {
        // Effects are collected first so the active-effect map is not changed while it is being
        // iterated.
        List<Holder<MobEffect>> harmful = new ArrayList<>();
        for (MobEffectInstance effect : entity.getActiveEffects()) {
            if (effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) harmful.add(effect.getEffect());
        }
        harmful.forEach(entity::removeEffect);
    }

    /**
     * Whether the bearer is under Avalon or currently inside the immunity window.
     */
    public static boolean immune(LivingEntity entity) {
        // Strictly greater: the window is over on the tick equal to the stamp. A missing stamp
        // reads 0 and grants nothing.
        return AltriaCasterRace.avalon(entity)
                || entity.getPersistentData().getLong(UNTIL) > entity.level().getGameTime();
    }

    /**
     * The immunity proper: while the bearer is immune, no harmful effect may be added.
     */
    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity entity, Entity source,
                                 Changeable<MobEffectInstance> effect) {
        MobEffectInstance incoming = effect.get();
        // Returning true lets the effect through. Only harmful effects are blocked, and only while
        // immune.
        return incoming == null
                || incoming.getEffect().value().getCategory() != MobEffectCategory.HARMFUL
                || !immune(entity);
    }

    /**
     * Passive upkeep: write the held carrier's dodge chance onto the melee and projectile dodge attributes
     * (zero removes the modifiers), and cleanse harmful effects while the bearer is under Avalon.
     */
    public static void tick(ServerPlayer player) {
        // the first held carrier drives the slots; a carrier that is not this skill grants no dodge
        Optional<ManasSkillInstance> held = held(player);
        // An Avalon Le Fae carrier is not this class and yields zero dodge.
        double dodge = held.map(i -> i.getSkill() instanceof ProtectionOfTheLakeSkill lake
                ? lake.dodge(i.isMastered(player)) : 0.0).orElse(0.0);
        set(player, TensuraAttributes.AUTO_MELEE_DODGE_CHANCE, MELEE, dodge);
        set(player, TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE, PROJECTILE, dodge);

        // Cleansing each tick needs both a held carrier and Avalon.
        if (held.isPresent() && AltriaCasterRace.avalon(player)) {
            cleanse(player);
        }
    }

    /** Write one transient additive modifier, replacing it only when the chance actually changed; zero removes it. */
    private static void set(LivingEntity entity, Holder<Attribute> attribute,
                            ResourceLocation id, double amount) {
        AttributeInstance attr = entity.getAttribute(attribute);
        if (attr == null) return;
        AttributeModifier old = attr.getModifier(id);
        // Negative amounts count as zero and also remove the modifier.
        if (amount <= 0) {
            if (old != null) attr.removeModifier(id);
        } else if (old == null || old.amount() != amount) {
            attr.addOrUpdateTransientModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /** Whether the bearer carries any Protection of the Lake carrier (see {@link #held}). */
    public static boolean has(LivingEntity entity) {
        return held(entity).isPresent();
    }
}
