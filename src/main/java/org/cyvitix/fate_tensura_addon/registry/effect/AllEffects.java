/*
 * Declares the mob effects of the fate_tensura_addon namespace and queues each one on a single
 * DeferredRegister under a fixed registry name. Every constant is a DeferredHolder whose supplier
 * builds the effect only when the registry event runs, so no effect object exists while the class
 * loads. A holder resolves only after MOB_EFFECTS has been registered on the mod event bus. Many
 * entries share a few effect classes and differ by category, an int argument, a boolean, or a
 * chain of attribute modifiers that the game adds while the effect is active and removes when it
 * ends. The private nero helper builds modifier ids for the Nero group, and two of those entries
 * override fillEffectCures so that nothing in the cure set can remove them.
 */
package org.cyvitix.fate_tensura_addon.registry.effect;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.common.EffectCure;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.cyvitix.fate_tensura_addon.effect.BleedEffect;
import org.cyvitix.fate_tensura_addon.effect.BoundEffect;
import org.cyvitix.fate_tensura_addon.effect.DazzledEffect;
import org.cyvitix.fate_tensura_addon.effect.DownedEffect;
import org.cyvitix.fate_tensura_addon.effect.EncoreEffect;
import org.cyvitix.fate_tensura_addon.effect.IbarakiEffect;
import org.cyvitix.fate_tensura_addon.effect.LakeLightEffect;
import org.cyvitix.fate_tensura_addon.effect.MonstrousStrengthEffect;
import org.cyvitix.fate_tensura_addon.effect.NeroEffect;
import org.cyvitix.fate_tensura_addon.effect.OlifantEffect;
import org.cyvitix.fate_tensura_addon.effect.OoeBurnEffect;
import org.cyvitix.fate_tensura_addon.effect.OverloadEffect;
import org.cyvitix.fate_tensura_addon.effect.RedshiftEffect;
import org.cyvitix.fate_tensura_addon.effect.RequiemEffect;
import org.cyvitix.fate_tensura_addon.effect.RolandEffect;
import org.cyvitix.fate_tensura_addon.effect.SerenityEffect;
import org.cyvitix.fate_tensura_addon.effect.SeveredCircuitsEffect;
import org.cyvitix.fate_tensura_addon.effect.SteadfastEffect;
import org.cyvitix.fate_tensura_addon.effect.SwallowEffect;
import org.cyvitix.fate_tensura_addon.effect.TimeAlterEffect;
import org.cyvitix.fate_tensura_addon.effect.TimeMetabolismEffect;
import org.cyvitix.fate_tensura_addon.effect.TreasureCurseEffect;

/**
 * Holds only static constants plus one helper. Field initializers run top to bottom when the class
 * is first loaded, but they only create holders. The lambdas run later, during registration, so
 * declaration order affects when holders exist, not when effects are built. Entries that chain
 * addAttributeModifier cast the result back to the subclass because that method returns plain
 * MobEffect. The cast succeeds because the chained object was created as that subclass, and it
 * lets the holder keep its declared subclass type for callers.
 */
public class AllEffects {
    
    /**
     * Every holder below is added to this register under the fate_tensura_addon namespace, so
     * "bleed" becomes fate_tensura_addon:bleed. The register must be passed to the mod event bus
     * before the registry event fires, or none of these entries is created. Reading a holder's
     * value before its entry is bound fails. Each name may be used once; a second register call
     * with the same name throws when the class loads.
     */
    public static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister
            .create(Registries.MOB_EFFECT, "fate_tensura_addon");

    /**
     * BleedEffect::new works as the supplier only because BleedEffect has a no-argument
     * constructor, so every setting of this effect lives in that class rather than here. Because
     * the holder's second type argument is BleedEffect, BLEED.get() returns that subclass without
     * a cast.
     */
    public static final DeferredHolder<MobEffect, BleedEffect> BLEED = MOB_EFFECTS
            .register("bleed", BleedEffect::new);

    /**
     * DeferredHolder is itself a Holder<MobEffect>, so ENCORE can be passed straight to a new
     * MobEffectInstance or to hasEffect. Its key is the name given here joined to the register's
     * namespace: fate_tensura_addon:encore.
     */
    public static final DeferredHolder<MobEffect, EncoreEffect> ENCORE = MOB_EFFECTS
            .register("encore", EncoreEffect::new);

    // Treasure Curses
    public static final DeferredHolder<MobEffect, TreasureCurseEffect> HARPE_WOUND = MOB_EFFECTS
            .register("harpe_wound", () -> new TreasureCurseEffect(0x6A0A14));

    /**
     * Uses the same class as HARPE_WOUND, and the two entries differ only in the int passed to the
     * constructor, so a change to TreasureCurseEffect alters both. They are still separate
     * registry entries, so one entity can carry both at once, each with its own duration and
     * amplifier.
     */
    public static final DeferredHolder<MobEffect, TreasureCurseEffect> MISFORTUNE = MOB_EFFECTS
            .register("misfortune", () -> new TreasureCurseEffect(0x2A1A3A));

    /**
     * First of many IbarakiEffect entries, each built from a category and an int. An entry with no
     * modifier chain, like this one, gets no attribute change from this file; whatever it does
     * comes from the class itself or from code that looks for the effect. Where a chain is added,
     * as in ONI_FERVOR just below, Minecraft scales each modifier's amount by the amplifier plus
     * one. That 0.25 therefore becomes 0.5 at amplifier 1, and attack damage of 8 rises to 12
     * instead of 10.
     */
    public static final DeferredHolder<MobEffect, IbarakiEffect> OOE_RIOT = MOB_EFFECTS
            .register("ooe_riot", () -> new IbarakiEffect(MobEffectCategory.BENEFICIAL, 0xE2401A));

    // +25% attack damage
    public static final DeferredHolder<MobEffect, IbarakiEffect> ONI_FERVOR = MOB_EFFECTS
            .register("oni_fervor", () -> (IbarakiEffect) new IbarakiEffect(MobEffectCategory.BENEFICIAL, 0xFF8A2A)
                    .addAttributeModifier(Attributes.ATTACK_DAMAGE, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "oni_fervor"), 0.25, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    /**
     * Second shared class, which also takes a category and an int. AMATERASU, WEDDING_LUCK,
     * FOX_FORTUNE and SAINT_DENIS add no modifiers, while SHADOW_BOUND and WEDDING_PRESENCE chain
     * theirs and cast back to RolandEffect. In SHADOW_BOUND, -1.0 under ADD_MULTIPLIED_TOTAL
     * multiplies each final value by zero. A movement speed of 0.1 therefore drops to 0 no matter
     * what flat or base-multiplied modifiers add first.
     */
    public static final DeferredHolder<MobEffect, RolandEffect> AMATERASU = MOB_EFFECTS
            .register("amaterasu", () -> new RolandEffect(MobEffectCategory.BENEFICIAL, 0xFFD27A));

    // Removes all movement speed, jump strength and flying speed
    public static final DeferredHolder<MobEffect, RolandEffect> SHADOW_BOUND = MOB_EFFECTS
            .register("shadow_bound", () -> (RolandEffect) new RolandEffect(MobEffectCategory.HARMFUL, 0x1A0A12)
                    .addAttributeModifier(Attributes.MOVEMENT_SPEED, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "shadow_bound_speed"), -1.0D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
                    .addAttributeModifier(Attributes.JUMP_STRENGTH, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "shadow_bound_jump"), -1.0D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
                    .addAttributeModifier(Attributes.FLYING_SPEED, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "shadow_bound_fly"), -1.0D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    // Wedding Effects
    public static final DeferredHolder<MobEffect, RolandEffect> WEDDING_LUCK = MOB_EFFECTS
            .register("wedding_luck", () -> new RolandEffect(MobEffectCategory.BENEFICIAL, 0xF6D46A));

    // Grants Presence Sense with an 8-block radius
    public static final DeferredHolder<MobEffect, RolandEffect> WEDDING_PRESENCE = MOB_EFFECTS
            .register("wedding_presence", () -> (RolandEffect) new RolandEffect(MobEffectCategory.BENEFICIAL, 0xC8A0F0)
                    .addAttributeModifier(TensuraAttributes.PRESENCE_SENSE, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "wedding_presence"), 1.0D, AttributeModifier.Operation.ADD_VALUE)
                    .addAttributeModifier(TensuraAttributes.PRESENCE_SENSE_RADIUS, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "wedding_presence_radius"), 8.0D, AttributeModifier.Operation.ADD_VALUE));

    /**
     * Like WEDDING_LUCK, this entry adds no modifiers. WEDDING_PRESENCE just above uses ADD_VALUE,
     * which adds flat amounts before any multiplier. With amplifier scaling, it raises the sense
     * radius by 8 at amplifier 0 and by 16 at amplifier 1, and sets presence sense up by 1 or 2 in
     * the same way.
     */
    public static final DeferredHolder<MobEffect, RolandEffect> FOX_FORTUNE = MOB_EFFECTS
            .register("fox_fortune", () -> new RolandEffect(MobEffectCategory.BENEFICIAL, 0xF2A23A));

    /**
     * Built by its own class through a no-argument constructor; its category and behaviour are
     * fixed in OlifantEffect, not here.
     */
    public static final DeferredHolder<MobEffect, OlifantEffect> OLIFANT = MOB_EFFECTS
            .register("olifant", OlifantEffect::new);

    /**
     * Same class and category as AMATERASU with no modifiers, so the two differ here only by the
     * int argument and the registry name. Anything that needs to tell them apart has to compare
     * holders, not classes.
     */
    public static final DeferredHolder<MobEffect, RolandEffect> SAINT_DENIS = MOB_EFFECTS
            .register("saint_denis", () -> new RolandEffect(MobEffectCategory.BENEFICIAL, 0xF4E6A8));

    // Time alteration effects
    public static final DeferredHolder<MobEffect, TimeAlterEffect> TIME_ACCEL = MOB_EFFECTS
            .register("time_accel", () -> new TimeAlterEffect(true));

    /**
     * Built from the same class as TIME_ACCEL, with the boolean set to false instead of true. The
     * two are distinct registry entries, so an entity can hold both at the same time, and code
     * that reacts to one does not automatically see the other.
     */
    public static final DeferredHolder<MobEffect, TimeAlterEffect> TIME_STAGNATE = MOB_EFFECTS
            .register("time_stagnate", () -> new TimeAlterEffect(false));

    /**
     * A third TimeAlterEffect, built by a static factory rather than the constructor, so its
     * settings are whatever dilated() chooses. As a supplier, dilated must take no arguments and
     * return TimeAlterEffect or a subtype.
     */
    public static final DeferredHolder<MobEffect, TimeAlterEffect> TIME_DILATED = MOB_EFFECTS
            .register("time_dilated", TimeAlterEffect::dilated);

    /**
     * Own class with a no-argument constructor; every setting of this effect lives in
     * TimeMetabolismEffect.
     */
    public static final DeferredHolder<MobEffect, TimeMetabolismEffect> TIME_METABOLISM = MOB_EFFECTS
            .register("time_metabolism", TimeMetabolismEffect::new);

    /**
     * Registered under the name severed_circuits, with all behaviour in its own class and nothing
     * configured on this line.
     */
    public static final DeferredHolder<MobEffect, SeveredCircuitsEffect> SEVERED_CIRCUITS = MOB_EFFECTS
            .register("severed_circuits", SeveredCircuitsEffect::new);

    /**
     * Both modifiers use -1.0 under ADD_MULTIPLIED_TOTAL, which is applied after flat and
     * base-multiplied modifiers, so armor of 20 becomes 20 × (1 − 1.0) = 0. At amplifier 1 the
     * amount scales to -2.0, giving a factor of -1. The result is then held at the attribute's
     * lower bound of 0, so higher levels change nothing further. The two ids sit on different
     * attributes, so they do not replace each other.
     */
    public static final DeferredHolder<MobEffect, RolandEffect> SHATTERED = MOB_EFFECTS
            .register("shattered", () -> (RolandEffect) new RolandEffect(MobEffectCategory.HARMFUL, 0x9A9AB0)
                    .addAttributeModifier(Attributes.ARMOR, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "shattered_armor"), -1.0D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
                    .addAttributeModifier(Attributes.ARMOR_TOUGHNESS, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "shattered_toughness"), -1.0D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    /**
     * Own class with a no-argument constructor; OoeBurnEffect sets everything about this effect.
     */
    public static final DeferredHolder<MobEffect, OoeBurnEffect> OOE_BURN = MOB_EFFECTS
            .register("ooe_burn", OoeBurnEffect::new);

    /**
     * SerenityEffect takes a category and an int, and its four entries here are harmful,
     * beneficial, beneficial and neutral. A change to that class therefore reaches effects of
     * every category at once.
     */
    public static final DeferredHolder<MobEffect, SerenityEffect> POISON_WEAKNESS = MOB_EFFECTS
            .register("poison_weakness", () -> new SerenityEffect(MobEffectCategory.HARMFUL, 0xD8D8E0));

    /**
     * BENEFICIAL is what getCategory reports, and it makes isBeneficial return true. Vanilla code
     * that splits good from bad effects puts PALE_DEATH on the good side even though it shares a
     * class with POISON_WEAKNESS.
     */
    public static final DeferredHolder<MobEffect, SerenityEffect> PALE_DEATH = MOB_EFFECTS
            .register("pale_death", () -> new SerenityEffect(MobEffectCategory.BENEFICIAL, 0x7A5AA8));

    /**
     * Set up the same way as PALE_DEATH apart from the int argument and the registry name.
     */
    public static final DeferredHolder<MobEffect, SerenityEffect> RUNE_SMOKE = MOB_EFFECTS
            .register("rune_smoke", () -> new SerenityEffect(MobEffectCategory.BENEFICIAL, 0x9AA4B8));

    /**
     * isBeneficial returns true only for BENEFICIAL, so a check on it treats BOXED the same as a
     * harmful effect, even though getCategory reports NEUTRAL.
     */
    public static final DeferredHolder<MobEffect, SerenityEffect> BOXED = MOB_EFFECTS
            .register("boxed", () -> new SerenityEffect(MobEffectCategory.NEUTRAL, 0x3A4A8A)); //Appears as neutral effect

    // MAGICULE PHYSICS
    public static final DeferredHolder<MobEffect, OverloadEffect> OVERLOAD = MOB_EFFECTS
            .register("magic_physics_overload", OverloadEffect::new);

    /**
     * REDSHIFT and OVERLOAD above are each built from their own class. OVERLOAD is registered as
     * magic_physics_overload, not overload, so a lookup by name must use that full string.
     */
    public static final DeferredHolder<MobEffect, RedshiftEffect> REDSHIFT = MOB_EFFECTS
            .register("redshift", RedshiftEffect::new);

    /**
     * BOUND, like each entry after it down to STEADFAST except MONSTROUS_STRENGTH, is built by its
     * own class through a no-argument constructor, so its category and behaviour are set in that
     * class.
     */
    public static final DeferredHolder<MobEffect, BoundEffect> BOUND = MOB_EFFECTS
            .register("bound", BoundEffect::new);

    /**
     * DownedEffect defines all of this effect; this line only ties it to the name downed.
     */
    public static final DeferredHolder<MobEffect, DownedEffect> DOWNED = MOB_EFFECTS
            .register("downed", DownedEffect::new);

    /**
     * The supplier runs once per registration, and the single instance it returns is the one
     * DAZZLED.get() hands back from then on.
     */
    public static final DeferredHolder<MobEffect, DazzledEffect> DAZZLED = MOB_EFFECTS
            .register("dazzled", DazzledEffect::new);

    /**
     * The key fate_tensura_addon:requiem is what saved effect data refers to. Renaming the string
     * means effects stored under the old name no longer map to this entry.
     */
    public static final DeferredHolder<MobEffect, RequiemEffect> REQUIEM = MOB_EFFECTS
            .register("requiem", RequiemEffect::new);

    /**
     * Because the holder is typed to SwallowEffect, callers reach that class's own methods through
     * SWALLOW.get() without a cast.
     */
    public static final DeferredHolder<MobEffect, SwallowEffect> SWALLOW = MOB_EFFECTS
            .register("swallow", SwallowEffect::new);

    /**
     * Built with no arguments by its own class; nothing in this file adds modifiers or a category
     * to it.
     */
    public static final DeferredHolder<MobEffect, LakeLightEffect> LAKE_LIGHT = MOB_EFFECTS
            .register("lake_light", LakeLightEffect::new);

    /**
     * Same pattern as the entries above it: a no-argument constructor reference, with all
     * configuration inside SteadfastEffect.
     */
    public static final DeferredHolder<MobEffect, SteadfastEffect> STEADFAST = MOB_EFFECTS
            .register("steadfast", SteadfastEffect::new);

    /**
     * Shares its class with LAMIA_FORM below. This entry passes false and LAMIA_FORM passes true.
     * As separate registry entries, the two can be applied, checked and removed independently even
     * though one class serves both.
     */
    public static final DeferredHolder<MobEffect, MonstrousStrengthEffect> MONSTROUS_STRENGTH = MOB_EFFECTS
            .register("monstrous_strength", () -> new MonstrousStrengthEffect(false));

    // NERO - EFFECTS.
    // Flower of Earth
    public static final DeferredHolder<MobEffect, NeroEffect> FLOWER_OF_EARTH = MOB_EFFECTS
            .register("flower_of_earth", () -> new NeroEffect(0xFFB0C8));

    // Builds a modifier id prefixed with "nero_"
    private static net.minecraft.resources.ResourceLocation nero(String name) {
        // Joins the prefix to the given name, so nero("love_armor") yields
        // fate_tensura_addon:nero_love_armor. fromNamespaceAndPath rejects invalid characters such
        // as uppercase letters or spaces, and since every call sits inside a supplier, a bad name
        // fails at registration, not at class load. The seven GOLDEN_THEATER names are all
        // distinct; theater_health adds 0.3 under ADD_MULTIPLIED_TOTAL, turning max health 20 into
        // 26 at amplifier 0.
        return net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "nero_" + name);
    }

    // Love to the People: +12 Armor and +6 Toughness while active
    public static final DeferredHolder<MobEffect, NeroEffect> LOVE_TO_THE_PEOPLE = MOB_EFFECTS
            .register("love_to_the_people", () -> (NeroEffect) new NeroEffect(0xE84060)
                    .addAttributeModifier(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR,
                            nero("love_armor"), 12.0D, AttributeModifier.Operation.ADD_VALUE)
                    .addAttributeModifier(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR_TOUGHNESS,
                            nero("love_toughness"), 6.0D, AttributeModifier.Operation.ADD_VALUE));

    // Number of the Beast
    public static final DeferredHolder<MobEffect, NeroEffect> NUMBER_OF_THE_BEAST = MOB_EFFECTS
            .register("number_of_the_beast", () -> new NeroEffect(0x8A0A1E));

    // Aurea Poculum Effect
    public static final DeferredHolder<MobEffect, NeroEffect> AUREA_POCULUM = MOB_EFFECTS
            .register("aurea_poculum", () -> (NeroEffect) new NeroEffect(MobEffectCategory.NEUTRAL, 0xD4A017)
                    .addAttributeModifier(io.github.manasmods.tensura.registry.attribute.TensuraAttributes.MAX_MAGICULE,
                            nero("poculum_magicule"), 0.5D,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
                    .addAttributeModifier(io.github.manasmods.tensura.registry.attribute.TensuraAttributes.MAX_AURA,
                            nero("poculum_aura"), 0.5D,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    // Golden Theater
    public static final DeferredHolder<MobEffect, NeroEffect> GOLDEN_THEATER = MOB_EFFECTS
            .register("golden_theater", () -> (NeroEffect) new NeroEffect(0xF0C040)
                    // +50% attack damage
                    .addAttributeModifier(Attributes.ATTACK_DAMAGE,
                            nero("theater_attack"), 0.5D,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
                    // +25% attack speed
                    .addAttributeModifier(Attributes.ATTACK_SPEED,
                            nero("theater_attack_speed"), 0.25D,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
                    // +50% armor / toughness
                    .addAttributeModifier(Attributes.ARMOR,
                            nero("theater_armor"), 0.5D,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
                    .addAttributeModifier(Attributes.ARMOR_TOUGHNESS,
                            nero("theater_toughness"), 0.5D,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
                    // +25% movement speed
                    .addAttributeModifier(Attributes.MOVEMENT_SPEED,
                            nero("theater_speed"), 0.25D,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
                    // +30% max health
                    .addAttributeModifier(Attributes.MAX_HEALTH,
                            nero("theater_health"), 0.3D,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
                    // +0.5 knockback resistance
                    .addAttributeModifier(Attributes.KNOCKBACK_RESISTANCE,
                            nero("theater_knockback"), 0.5D,
                            AttributeModifier.Operation.ADD_VALUE));

    // Lamia Form
    public static final DeferredHolder<MobEffect, MonstrousStrengthEffect> LAMIA_FORM = MOB_EFFECTS
            .register("lamia_form", () -> new MonstrousStrengthEffect(true));

    // Yellow House: 30% dodge chance (melee & projectile)
    public static final DeferredHolder<MobEffect, NeroEffect> YELLOW_HOUSE = MOB_EFFECTS
            .register("yellow_house", () -> (NeroEffect) new NeroEffect(0xF2C12E)
                    .addAttributeModifier(TensuraAttributes.AUTO_MELEE_DODGE_CHANCE,
                            nero("yellow_house_melee_dodge"), 30.0D, AttributeModifier.Operation.ADD_VALUE)
                    .addAttributeModifier(TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE,
                            nero("yellow_house_projectile_dodge"), 30.0D, AttributeModifier.Operation.ADD_VALUE));

    // Evil God of the Flower: cannot be cured. Grants:
    // - 0.5 attack damage, 0.1 attack speed, 0.01 movement speed
    // - +200 max HP, +400 spiritual HP
    // - +200000 magicule, +200000 aura
    public static final DeferredHolder<MobEffect, NeroEffect> EVIL_GOD_OF_THE_FLOWER = MOB_EFFECTS
            .register("evil_god_of_the_flower", () -> (NeroEffect) new NeroEffect(0xF2B61C) {
                // Overriding with an empty body skips NeoForge's default, which fills in cures
                // such as milk. The set stays empty, so removal by any EffectCure finds nothing to
                // match. The anonymous subclass still extends NeroEffect, so the cast after the
                // modifier chain holds. All seven modifiers use ADD_VALUE and scale with the
                // amplifier: max health 20 becomes 220 at amplifier 0 and 420 at amplifier 1.
                @Override
                public void fillEffectCures(Set<EffectCure> cures,
                                             MobEffectInstance instance) {
                    // No cures
                }
            }
                .addAttributeModifier(Attributes.ATTACK_DAMAGE,
                        nero("evil_god_attack"), 0.5D,
                        AttributeModifier.Operation.ADD_VALUE)
                .addAttributeModifier(Attributes.ATTACK_SPEED,
                        nero("evil_god_attack_speed"), 0.1D,
                        AttributeModifier.Operation.ADD_VALUE)
                .addAttributeModifier(Attributes.MOVEMENT_SPEED,
                        nero("evil_god_speed"), 0.01D,
                        AttributeModifier.Operation.ADD_VALUE)
                .addAttributeModifier(Attributes.MAX_HEALTH,
                        nero("evil_god_health"), 200.0D,
                        AttributeModifier.Operation.ADD_VALUE)
                .addAttributeModifier(TensuraAttributes.MAX_SPIRITUAL_HEALTH,
                        nero("evil_god_spiritual"), 400.0D,
                        AttributeModifier.Operation.ADD_VALUE)
                .addAttributeModifier(TensuraAttributes.MAX_MAGICULE,
                        nero("evil_god_magicule"), 200000.0D,
                        AttributeModifier.Operation.ADD_VALUE)
                .addAttributeModifier(TensuraAttributes.MAX_AURA,
                        nero("evil_god_aura"), 200000.0D,
                        AttributeModifier.Operation.ADD_VALUE)
            );

    // Lamplight of the Soul: cannot be cured
    public static final DeferredHolder<MobEffect, NeroEffect> LAMPLIGHT_OF_THE_SOUL = MOB_EFFECTS
            .register("lamplight_of_the_soul", () -> new NeroEffect(MobEffectCategory.NEUTRAL, 0x9FD8FF) {
                // Same empty override as EVIL_GOD_OF_THE_FLOWER, so no cure source can remove it.
                // With no modifier chain, the anonymous NeroEffect subclass is returned directly
                // and needs no cast. It uses the two-argument constructor with NEUTRAL, so
                // isBeneficial reports false.
                @Override
                public void fillEffectCures(Set<EffectCure> cures,
                                             MobEffectInstance instance) {
                    // No cures
                }
            });

    // Role ability effects
    // Spartan Pride
    public static final DeferredHolder<MobEffect, IbarakiEffect> SPARTAN_PRIDE = MOB_EFFECTS
            .register("spartan_pride", () -> (IbarakiEffect) new IbarakiEffect(MobEffectCategory.BENEFICIAL, 0xC8282E)
                    .addAttributeModifier(Attributes.ATTACK_DAMAGE, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "effect.spartan_pride"), 1.0D, AttributeModifier.Operation.ADD_VALUE));

    // Defiance
    public static final DeferredHolder<MobEffect, IbarakiEffect> DEFIANCE = MOB_EFFECTS
            .register("defiance", () -> (IbarakiEffect) new IbarakiEffect(MobEffectCategory.BENEFICIAL, 0xE0A030)
                    .addAttributeModifier(Attributes.ATTACK_DAMAGE, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "effect.defiance_attack"), 4.0D, AttributeModifier.Operation.ADD_VALUE)
                    .addAttributeModifier(Attributes.ARMOR, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "effect.defiance_armor"), 4.0D, AttributeModifier.Operation.ADD_VALUE));
    // Tiger of Kai
    public static final DeferredHolder<MobEffect, IbarakiEffect> TIGER_OF_KAI = MOB_EFFECTS
            .register("tiger_of_kai", () -> (IbarakiEffect) new IbarakiEffect(MobEffectCategory.BENEFICIAL, 0xE0A020)
                    .addAttributeModifier(Attributes.ATTACK_DAMAGE, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "charisma"), 35.0D, AttributeModifier.Operation.ADD_VALUE));
    
    // At the Well
    public static final DeferredHolder<MobEffect, IbarakiEffect> AT_THE_WELL = MOB_EFFECTS
            .register("at_the_well", () -> new IbarakiEffect(MobEffectCategory.BENEFICIAL, 0x3A8FE0));

    // Daredevil
    public static final DeferredHolder<MobEffect, IbarakiEffect> DAREDEVIL = MOB_EFFECTS
            .register("daredevil", () -> new IbarakiEffect(MobEffectCategory.BENEFICIAL, 0x8A0A14));

    // Soothed
    public static final DeferredHolder<MobEffect, IbarakiEffect> SOOTHED = MOB_EFFECTS
            .register("soothed", () -> new IbarakiEffect(MobEffectCategory.BENEFICIAL, 0xF0D27A));
    // Acceleration
    public static final DeferredHolder<MobEffect, IbarakiEffect> ACCELERATION = MOB_EFFECTS
            .register("acceleration", () -> (IbarakiEffect) new IbarakiEffect(MobEffectCategory.BENEFICIAL, 0x7AD0F0)
                    .addAttributeModifier(Attributes.MOVEMENT_SPEED,
                            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "acceleration_speed"),
                            0.25D, AttributeModifier.Operation.ADD_MULTIPLIED_BASE)
                    .addAttributeModifier(Attributes.ATTACK_SPEED,
                            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "acceleration_attack"),
                            0.25D, AttributeModifier.Operation.ADD_MULTIPLIED_BASE)
                    .addAttributeModifier(TensuraAttributes.CHANT_SPEED,
                            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "acceleration_chant"),
                            0.3D, AttributeModifier.Operation.ADD_VALUE));

    // Broken Spirit
    public static final DeferredHolder<MobEffect, IbarakiEffect> BROKEN_SPIRIT = MOB_EFFECTS
            .register("broken_spirit", () -> new IbarakiEffect(MobEffectCategory.HARMFUL, 0x5A3A6E));

    // Barghest Madness
    public static final DeferredHolder<MobEffect, IbarakiEffect> BARGHEST_MADNESS = MOB_EFFECTS
            .register("barghest_madness", () -> new IbarakiEffect(MobEffectCategory.HARMFUL, 0x6A0A0A));

    // Survival of the Fittest
    public static final DeferredHolder<MobEffect, IbarakiEffect> SURVIVAL_OF_THE_FITTEST = MOB_EFFECTS
            .register("survival_of_the_fittest", () -> new IbarakiEffect(MobEffectCategory.BENEFICIAL, 0x2A1A1A));

    // Guardian of the Bride
    public static final DeferredHolder<MobEffect, IbarakiEffect> GUARDIAN_OF_THE_BRIDE = MOB_EFFECTS
            .register("guardian_of_the_bride", () -> (IbarakiEffect) new IbarakiEffect(MobEffectCategory.BENEFICIAL, 0xF6E6EE)
                    .addAttributeModifier(Attributes.ARMOR, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "effect.bride_armor"), 20, AttributeModifier.Operation.ADD_VALUE)
                    .addAttributeModifier(Attributes.ARMOR_TOUGHNESS, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "effect.bride_toughness"), 12, AttributeModifier.Operation.ADD_VALUE));
    // Unspooled
    public static final DeferredHolder<MobEffect, IbarakiEffect> UNSPOOLED = MOB_EFFECTS
            .register("unspooled", () -> new IbarakiEffect(MobEffectCategory.HARMFUL, 0xE0507A));

    // Grimalkin's Grace
    public static final DeferredHolder<MobEffect, IbarakiEffect> GRIMALKIN_GRACE = MOB_EFFECTS
            .register("grimalkin_grace", () -> (IbarakiEffect) new IbarakiEffect(MobEffectCategory.BENEFICIAL, 0xE0508F)
                    .addAttributeModifier(TensuraAttributes.AUTO_MELEE_DODGE_CHANCE, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "grimalkin_melee_dodge"), 35.0D, AttributeModifier.Operation.ADD_VALUE)
                    .addAttributeModifier(TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "grimalkin_projectile_dodge"), 35.0D, AttributeModifier.Operation.ADD_VALUE));
    // Successor's Shadow
    public static final DeferredHolder<MobEffect, IbarakiEffect> SUCCESSORS_SHADOW = MOB_EFFECTS
            .register("successors_shadow", () -> new IbarakiEffect(MobEffectCategory.HARMFUL, 0xB0205F));
    // Unblessed
    public static final DeferredHolder<MobEffect, IbarakiEffect> UNBLESSED = MOB_EFFECTS
            .register("unblessed", () -> new IbarakiEffect(MobEffectCategory.HARMFUL, 0x6E6A7E));

    // Banner of Kai
    public static final DeferredHolder<MobEffect, IbarakiEffect> BANNER_OF_KAI = MOB_EFFECTS
            .register("banner_of_kai", () -> new IbarakiEffect(MobEffectCategory.BENEFICIAL, 0xC81E1E));

    // Weak Constitution
    public static final DeferredHolder<MobEffect, IbarakiEffect> WEAK_CONSTITUTION = MOB_EFFECTS
            .register("weak_constitution", () -> new IbarakiEffect(MobEffectCategory.HARMFUL, 0x8A1020));
    
    // Coat of Oaths
    public static final DeferredHolder<MobEffect, IbarakiEffect> COAT_OF_OATHS = MOB_EFFECTS
            .register("coat_of_oaths", () -> new IbarakiEffect(MobEffectCategory.BENEFICIAL, 0x7FD0D0));

    // Coughing: -70% movement speed
    public static final DeferredHolder<MobEffect, IbarakiEffect> COUGHING = MOB_EFFECTS
            .register("coughing", () -> (IbarakiEffect) new IbarakiEffect(MobEffectCategory.HARMFUL, 0xB01828)
                    .addAttributeModifier(Attributes.MOVEMENT_SPEED,
                            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "effect.coughing_speed"),
                            -0.7D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    // Blue Manjusaka
    public static final DeferredHolder<MobEffect, IbarakiEffect> MANJUSAKA = MOB_EFFECTS
            .register("manjusaka", () -> (IbarakiEffect) new IbarakiEffect(MobEffectCategory.BENEFICIAL, 0xD0141E)
                    .addAttributeModifier(Attributes.ATTACK_DAMAGE, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "effect.manjusaka_attack"), 0.4D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
                    .addAttributeModifier(Attributes.ATTACK_SPEED, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "effect.manjusaka_attack_speed"), 0.2D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
                    .addAttributeModifier(Attributes.MOVEMENT_SPEED, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "effect.manjusaka_speed"), 0.2D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
                    .addAttributeModifier(Attributes.ARMOR, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "effect.manjusaka_armor"), 8.0D, AttributeModifier.Operation.ADD_VALUE)
                    .addAttributeModifier(Attributes.ARMOR_TOUGHNESS, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "effect.manjusaka_toughness"), 4.0D, AttributeModifier.Operation.ADD_VALUE));

    // Sacrifice
    public static final DeferredHolder<MobEffect, IbarakiEffect> SACRIFICE = MOB_EFFECTS
            .register("sacrifice", () -> new IbarakiEffect(MobEffectCategory.BENEFICIAL, 0xE04050));
    // Demon King's Sacrifice
    public static final DeferredHolder<MobEffect, IbarakiEffect> DEMON_KINGS_SACRIFICE = MOB_EFFECTS
            .register("demon_kings_sacrifice", () -> new IbarakiEffect(MobEffectCategory.BENEFICIAL, 0xFF6020));
    // Morale
    public static final DeferredHolder<MobEffect, IbarakiEffect> MORALE = MOB_EFFECTS
            .register("morale", () -> new IbarakiEffect(MobEffectCategory.BENEFICIAL, 0xF0D060));
    // Ill Fortune
    public static final DeferredHolder<MobEffect, IbarakiEffect> ILL_FORTUNE = MOB_EFFECTS
            .register("ill_fortune", () -> new IbarakiEffect(MobEffectCategory.HARMFUL, 0x7A2E14));
    // Servitude
    public static final DeferredHolder<MobEffect, IbarakiEffect> SERVITUDE = MOB_EFFECTS
            .register("servitude", () -> (IbarakiEffect) new IbarakiEffect(MobEffectCategory.BENEFICIAL, 0xF2B8C6)
                    .addAttributeModifier(Attributes.MAX_HEALTH, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "servitude_health"), 0.3, AttributeModifier.Operation.ADD_MULTIPLIED_BASE)
                    .addAttributeModifier(TensuraAttributes.MAX_SPIRITUAL_HEALTH, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "servitude_spirit"), 0.3, AttributeModifier.Operation.ADD_MULTIPLIED_BASE)
                    .addAttributeModifier(Attributes.ATTACK_DAMAGE, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "servitude_attack"), 0.25, AttributeModifier.Operation.ADD_MULTIPLIED_BASE)
                    .addAttributeModifier(Attributes.ATTACK_SPEED, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "servitude_attack_speed"), 0.1, AttributeModifier.Operation.ADD_MULTIPLIED_BASE)
                    .addAttributeModifier(Attributes.MOVEMENT_SPEED, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "servitude_speed"), 0.1, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
    // Sentient Blessing
    public static final DeferredHolder<MobEffect, IbarakiEffect> SENTIENT_BLESSING = MOB_EFFECTS
            .register("sentient_blessing", () -> (IbarakiEffect) new IbarakiEffect(MobEffectCategory.BENEFICIAL, 0xF6D04D)
                    .addAttributeModifier(Attributes.MAX_HEALTH, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "sentient_blessing_health"), 0.3, AttributeModifier.Operation.ADD_MULTIPLIED_BASE)
                    .addAttributeModifier(TensuraAttributes.MAX_SPIRITUAL_HEALTH, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "sentient_blessing_spirit"), 0.3, AttributeModifier.Operation.ADD_MULTIPLIED_BASE)
                    .addAttributeModifier(Attributes.ATTACK_DAMAGE, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "sentient_blessing_attack"), 0.25, AttributeModifier.Operation.ADD_MULTIPLIED_BASE)
                    .addAttributeModifier(Attributes.ATTACK_SPEED, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "sentient_blessing_attack_speed"), 0.1, AttributeModifier.Operation.ADD_MULTIPLIED_BASE)
                    .addAttributeModifier(Attributes.MOVEMENT_SPEED, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "sentient_blessing_speed"), 0.1, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
    // Onsen Warmth
    public static final DeferredHolder<MobEffect, IbarakiEffect> ONSEN_WARMTH = MOB_EFFECTS
            .register("onsen_warmth", () -> (IbarakiEffect) new IbarakiEffect(MobEffectCategory.BENEFICIAL, 0xF08A6A)
                    .addAttributeModifier(Attributes.MAX_HEALTH, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "onsen_health"), 0.10, AttributeModifier.Operation.ADD_MULTIPLIED_BASE)
                    .addAttributeModifier(TensuraAttributes.MAX_SPIRITUAL_HEALTH, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "onsen_spirit"), 0.10, AttributeModifier.Operation.ADD_MULTIPLIED_BASE)
                    .addAttributeModifier(Attributes.MOVEMENT_SPEED, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "onsen_speed"), 0.05, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
    // Daikoku's Fortune
    public static final DeferredHolder<MobEffect, IbarakiEffect> DAIKOKU_FORTUNE = MOB_EFFECTS
            .register("daikoku_fortune", () -> (IbarakiEffect) new IbarakiEffect(MobEffectCategory.BENEFICIAL, 0xe8b830)
                    .addAttributeModifier(Attributes.LUCK, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "daikoku_fortune_luck"), 2, AttributeModifier.Operation.ADD_VALUE)
                    .addAttributeModifier(Attributes.ATTACK_DAMAGE, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "daikoku_fortune_attack"), 0.05, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
    // Sun-Scorched
    public static final DeferredHolder<MobEffect, IbarakiEffect> SUN_SCORCHED = MOB_EFFECTS
            .register("sun_scorched", () -> new IbarakiEffect(MobEffectCategory.HARMFUL, 0xFF6A1E));

    // Molten Armor
    public static final DeferredHolder<MobEffect, IbarakiEffect> MOLTEN_ARMOR = MOB_EFFECTS
            .register("molten_armor", () -> new IbarakiEffect(MobEffectCategory.HARMFUL, 0xC2451A));

    // Fate's Protection
    public static final DeferredHolder<MobEffect, IbarakiEffect> FATES_PROTECTION = MOB_EFFECTS
            .register("fates_protection", () -> (IbarakiEffect) new IbarakiEffect(MobEffectCategory.BENEFICIAL, 0xF0C860)
                    .addAttributeModifier(Attributes.ARMOR, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "fates_protection_armor"), 0.5, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
                    .addAttributeModifier(Attributes.ATTACK_DAMAGE, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "fates_protection_attack"), 0.3, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    // Thirty Birds
    public static final DeferredHolder<MobEffect, IbarakiEffect> THIRTY_BIRDS = MOB_EFFECTS
            .register("thirty_birds", () -> (IbarakiEffect) new IbarakiEffect(MobEffectCategory.BENEFICIAL, 0x50E0C8)
                    .addAttributeModifier(Attributes.ATTACK_DAMAGE, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "thirty_birds_attack"), 0.3, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    // Thirty Birds Guts
    public static final DeferredHolder<MobEffect, IbarakiEffect> THIRTY_BIRDS_GUTS = MOB_EFFECTS
            .register("thirty_birds_guts", () -> new IbarakiEffect(MobEffectCategory.BENEFICIAL, 0x3AB0A0));
    // Thirty Birds Focus
    public static final DeferredHolder<MobEffect, IbarakiEffect> THIRTY_BIRDS_FOCUS = MOB_EFFECTS
            .register("thirty_birds_focus", () -> new IbarakiEffect(MobEffectCategory.BENEFICIAL, 0x80F0E0));
    // Evening Bell
    public static final DeferredHolder<MobEffect, IbarakiEffect> EVENING_BELL = MOB_EFFECTS
            .register("evening_bell", () -> (IbarakiEffect) new IbarakiEffect(MobEffectCategory.BENEFICIAL, 0x60D0F0)
                    .addAttributeModifier(Attributes.ATTACK_DAMAGE, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "evening_bell_attack"), 0.25, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    // Death Knell
    public static final DeferredHolder<MobEffect, IbarakiEffect> DEATH_KNELL = MOB_EFFECTS
            .register("death_knell", () -> new IbarakiEffect(MobEffectCategory.HARMFUL, 0x3A6A80));
    // Organised
    public static final DeferredHolder<MobEffect, IbarakiEffect> ORGANISED = MOB_EFFECTS
            .register("organised", () -> new IbarakiEffect(MobEffectCategory.HARMFUL, 0x50407A));
    // Thirst for Death
    public static final DeferredHolder<MobEffect, IbarakiEffect> THIRST_FOR_DEATH = MOB_EFFECTS
            .register("thirst_for_death", () -> new IbarakiEffect(MobEffectCategory.HARMFUL, 0x8A1020));
    // Zaqqum's Dread
    public static final DeferredHolder<MobEffect, IbarakiEffect> ZAQQUM_DREAD = MOB_EFFECTS
            .register("zaqqum_dread", () -> (IbarakiEffect) new IbarakiEffect(MobEffectCategory.HARMFUL, 0x3A5A2A)
                    .addAttributeModifier(Attributes.ARMOR, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "zaqqum_dread_armor"), -0.30, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    // Desire Bared
    public static final DeferredHolder<MobEffect, IbarakiEffect> DESIRE_BARED = MOB_EFFECTS
            .register("desire_bared", () -> (IbarakiEffect) new IbarakiEffect(MobEffectCategory.HARMFUL, 0x3FC8E8)
                    .addAttributeModifier(Attributes.ARMOR, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "desire_bared_armor"), -0.25, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
                    .addAttributeModifier(Attributes.ARMOR_TOUGHNESS, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "desire_bared_toughness"), -0.25, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
}
