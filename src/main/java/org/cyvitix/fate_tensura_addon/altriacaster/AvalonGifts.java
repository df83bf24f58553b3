package org.cyvitix.fate_tensura_addon.altriacaster;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity;
import org.cyvitix.fate_tensura_addon.race.servant.ServantRace;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;

/**
 * Timed gifts of Avalon.
 *
 * <p>Each gift is a set of attribute modifiers and lingering effects. A servant gets the gift
 * named after it: a servant race reads its race package name, a servant entity its class name.
 * Anyone else gets a gift by trait, or the general gift of Avalon.</p>
 */
public final class AvalonGifts {
    /** Length of a gift in seconds. */
    public static final int SECONDS = 900;
    /** Persistent data key holding the current gift id, or empty when none is active. */
    public static final String GIFT = "fate_avalon_gift";
    /** Persistent data key for the game time at which the current gift ends. */
    public static final String UNTIL = "fate_avalon_gift_until";

    private AvalonGifts() {}

    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath(
        "fate_tensura_addon", "round_of_avalon_gift");

    // entities given a gift or joining a level with one, ticked by the sweep until it ends
    private static final Map<LivingEntity, Boolean> GIFTED = new WeakHashMap<>();

    private record Mod(Holder<Attribute> attribute, double amount, AttributeModifier.Operation op) {}

    /** One gift's full blessing: the modifiers and the extra lingering effects. */
    public record Gift(String id, List<Mod> mods, List<Holder<MobEffect>> effects) {}

    private static final AttributeModifier.Operation ADD = AttributeModifier.Operation.ADD_VALUE;
    private static final AttributeModifier.Operation MULT = AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL;

    /**
     * Insertion order is kept, so ids() lists the servant gifts first and then the trait gifts.
     */
    private static final Map<String, Gift> GIFTS = new LinkedHashMap<>();

    static {
        // per-servant gifts
        gift("altria", attack(0.20), mpRegen(1.0));
        gift("arjuna", attack(0.15), boost(TensuraAttributes.FLAME_BOOST, 0.4));
        gift("babbage", armour(8), steady(0.4), apRegen(0.5));
        gift("baobhan", attack(0.25), boost(TensuraAttributes.DARKNESS_BOOST, 0.3));
        gift("barghest", attack(0.25), health(0.15));
        gift("caligula", attack(0.30), speed(0.10));
        gift("chacha", boost(TensuraAttributes.FLAME_BOOST, 0.4), health(0.10));
        gift("consortyu", speed(0.15), dodge(15));
        gift("cuchulainn", health(0.20), MobEffects.REGENERATION);
        gift("daikokuten", luck(3), mpRegen(0.5));
        gift("emiya", attack(0.15), haste(0.15));
        gift("emiyaassassin", speed(0.20), haste(0.20));
        gift("enkidu", attack(0.15), boost(TensuraAttributes.EARTH_BOOST, 0.3));
        gift("gawain", attack(0.20), boost(TensuraAttributes.LIGHT_BOOST, 0.3));
        gift("gilgamesh", attack(0.20), cheap(0.15));
        gift("hassan", speed(0.10), dodge(20));
        gift("heracles", health(0.30), armour(6));
        gift("hundredface", haste(0.10), cheap(0.10), dodge(15));
        gift("ibaraki", attack(0.25), steady(0.3));
        gift("karna", armour(10), boost(TensuraAttributes.FLAME_BOOST, 0.2));
        gift("leonidas", armour(10), steady(0.5));
        gift("medb", attack(0.10), mpRegen(1.0));
        gift("medusa", speed(0.15), dodge(10));
        gift("melusine", attack(0.15), speed(0.20));
        gift("mori", attack(0.30), steady(0.2));
        gift("mozart", boost(TensuraAttributes.SOUND_BOOST, 0.5), cheap(0.10));
        gift("nero", attack(0.15), health(0.15));
        gift("nobukatsu", luck(5), dodge(10));
        gift("nobunaga", attack(0.15), boost(TensuraAttributes.FLAME_BOOST, 0.3));
        gift("okita", speed(0.25), haste(0.15));
        gift("paracelsus", cheap(0.10), boost(TensuraAttributes.FLAME_BOOST, 0.15), boost(TensuraAttributes.WATER_BOOST, 0.15),
             boost(TensuraAttributes.WIND_BOOST, 0.15), boost(TensuraAttributes.EARTH_BOOST, 0.15), boost(TensuraAttributes.LIGHT_BOOST, 0.15));
        gift("roland", attack(0.25), armour(4));
        gift("ryouma", speed(0.15), dodge(10));
        gift("serenity", attack(0.15), dodge(15));
        gift("takeda", speed(0.15), armour(6));
        gift("tamamo", cheap(0.20), mpRegen(0.75));
        gift("tristan", health(0.10), boost(TensuraAttributes.WIND_BOOST, 0.3), MobEffects.REGENERATION);
        gift("ushiwakamaru", speed(0.25), dodge(15));
        gift("vangogh", cheap(0.10), boost(TensuraAttributes.ILLUSION_BOOST, 0.4));
        gift("vladiii", attack(0.20), health(0.15));
        // trait keys for entities without a servant gift, and the general fallback
        gift("dragon", attack(0.15), health(0.10));
        gift("divine", health(0.10), mpRegen(0.5));
        gift("fae", cheap(0.10), dodge(15));
        gift("knight", attack(0.10), armour(6));
        gift("magus", cheap(0.15), mpRegen(0.5));
        gift("beast", attack(0.10), speed(0.15));
        gift("human", attack(0.10), health(0.15));
        gift("avalon", attack(0.10), health(0.10));
    }

    /**
     * Fractions scale the final value; attack(0.20) multiplies attack damage by 1.2.
     */
    private static Mod attack(double f) { return new Mod(Attributes.ATTACK_DAMAGE, f, MULT); }
    private static Mod speed(double f) { return new Mod(Attributes.MOVEMENT_SPEED, f, MULT); }
    private static Mod haste(double f) { return new Mod(Attributes.ATTACK_SPEED, f, MULT); }
    private static Mod health(double f) { return new Mod(Attributes.MAX_HEALTH, f, MULT); }
    /**
     * Flat amounts added to the base value, as with armour(8), which adds 8 armor.
     */
    private static Mod armour(double v) { return new Mod(Attributes.ARMOR, v, ADD); }
    private static Mod steady(double v) { return new Mod(Attributes.KNOCKBACK_RESISTANCE, v, ADD); }
    private static Mod luck(double v) { return new Mod(Attributes.LUCK, v, ADD); }
    private static Mod mpRegen(double v) { return new Mod(TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER, v, ADD); }
    private static Mod apRegen(double v) { return new Mod(TensuraAttributes.AURA_REGENERATION_MULTIPLIER, v, ADD); }
    /**
     * Stored as a negative factor: cheap(0.15) gives -0.15 under ADD_MULTIPLIED_TOTAL, so magic
     * cost is multiplied by 0.85.
     */
    private static Mod cheap(double f) { return new Mod(TensuraAttributes.MAGIC_COST_MULTIPLIER, -f, MULT); }
    private static Mod boost(Holder<Attribute> element, double v) { return new Mod(element, v, ADD); }
    /**
     * One dodge value raises melee and projectile dodge chance together, which adds two modifiers.
     */
    private static Mod[] dodge(double v) { return new Mod[]{
        new Mod(TensuraAttributes.AUTO_MELEE_DODGE_CHANCE, v, ADD),
        new Mod(TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE, v, ADD)};
    }

    /**
     * Parts may be a Mod, a Mod[] or a Holder. Any Holder is assumed to hold a MobEffect, and
     * parts of other types are ignored.
     */
    @SuppressWarnings("unchecked")
    private static void gift(String id, Object... parts) {
        List<Mod> mods = new ArrayList<>();
        List<Holder<MobEffect>> effects = new ArrayList<>();
        for (Object p : parts) {
            if (p instanceof Mod m) mods.add(m);
            else if (p instanceof Mod[] ms) mods.addAll(List.of(ms));
            else if (p instanceof Holder<?> h) effects.add((Holder<MobEffect>) h);
        }
        // A repeated id replaces the earlier gift.
        GIFTS.put(id, new Gift(id, mods, effects));
    }

    /** A servant's gift key, from its own name: the race if it ascended, the entity otherwise. */
    private static String servant(LivingEntity e) {
        ManasRace race = RaceAPI.getRaceFrom(e).getRace().map(ManasRaceInstance::getRace).orElse(null);
        if (race instanceof ServantRace) {
            // The last package segment is the key; a race in a package ending ".altria" gives
            // "altria". A package with no dot yields its whole name.
            String p = race.getClass().getPackageName();
            return p.substring(p.lastIndexOf('.') + 1);
        }
        if (e instanceof ServantEntity) {
            // For example, "CuServantEntity" becomes "cu", which the switch maps to the table key
            // "cuchulainn".
            String n = e.getClass().getSimpleName().replace("ServantEntity", "").toLowerCase(Locale.ROOT);
            return switch (n) { case "cu" -> "cuchulainn"; case "vlad" -> "vladiii"; default -> n; };
        }
        return null;
    }

    /** The gift for an entity: its servant's own, else one by trait, else the general one. */
    public static Gift of(LivingEntity e) {
        String s = servant(e);
        // A servant whose name has no gift entry falls through to the trait gifts.
        if (s != null && GIFTS.containsKey(s)) return GIFTS.get(s);
        // fallback by traits, first match wins
        if (FateTraits.has(e, FateTrait.DRAGON)) return GIFTS.get("dragon");
        if (FateTraits.has(e, FateTrait.DIVINE)) return GIFTS.get("divine");
        if (FateTraits.has(e, FateTrait.FAE)) return GIFTS.get("fae");
        if (FateTraits.has(e, FateTrait.KNIGHT)) return GIFTS.get("knight");
        if (FateTraits.has(e, FateTrait.MAGUS)) return GIFTS.get("magus");
        if (FateTraits.has(e, FateTrait.BEAST)) return GIFTS.get("beast");
        if (FateTraits.has(e, FateTrait.HUMAN)) return GIFTS.get("human");
        return GIFTS.get("avalon");
    }

    public static void give(LivingEntity e, long now) {
        Gift gift = of(e);
        // Clears first because apply skips ids that already exist. Without this, an old gift's
        // amount on a shared attribute would stay in place of the new one.
        clear(e);
        e.getPersistentData().putString(GIFT, gift.id());
        // 900 s × 20 ticks = 18000 ticks. The 20L keeps the product in long arithmetic.
        e.getPersistentData().putLong(UNTIL, now + SECONDS * 20L);
        apply(e, gift);
        // The weak map lets entities that are no longer referenced drop out without a sweep.
        GIFTED.put(e, true);
        // Okita's gift cures her weak constitution and coughing
        if (gift.id().equals("okita")) {
            e.removeEffect(AllEffects.WEAK_CONSTITUTION);
            e.removeEffect(AllEffects.COUGHING);
        }
        // Nero's gift clears confusion
        if (gift.id().equals("nero")) e.removeEffect(MobEffects.CONFUSION);
        if (e instanceof ServerPlayer p) {
            p.sendSystemMessage(Component.translatable("fate_tensura_addon.gift.received",
                Component.translatable("fate_tensura_addon.gift." + gift.id()),
                Component.translatable("fate_tensura_addon.gift." + gift.id() + ".desc"))
                .withStyle(ChatFormatting.GOLD));
        }
    }

    /** Whether the entity's gift has not yet expired. */
    public static boolean knighted(LivingEntity e) {
        // A missing key reads as 0, so an entity that never had a gift counts as not knighted.
        return e != null && e.getPersistentData().getLong(UNTIL) > e.level().getGameTime();
    }

    /** Whether this entity now carries the given gift. */
    public static boolean has(LivingEntity e, String gift) {
        return knighted(e) && gift.equals(e.getPersistentData().getString(GIFT));
    }

    private static void apply(LivingEntity e, Gift gift) {
        // several modifiers on one attribute get numbered ids
        Map<Holder<Attribute>, Integer> seen = new HashMap<>();
        for (Mod m : gift.mods()) {
            AttributeInstance a = e.getAttribute(m.attribute());
            if (a == null) continue;
            int n = seen.merge(m.attribute(), 1, Integer::sum);
            // The first modifier on an attribute uses the bare id and the second uses
            // "round_of_avalon_gift_2". Different attributes can share an id because each
            // attribute instance keeps its own modifiers.
            ResourceLocation id = n == 1 ? ID : ID.withSuffix("_" + n);
            // Skipping an id that is already present lets tick call apply repeatedly without
            // stacking. Transient modifiers are not saved, so the next tick after a reload adds
            // them back.
            if (a.getModifier(id) == null) a.addTransientModifier(new AttributeModifier(id, m.amount(), m.op()));
        }
        // short effects, refreshed once fewer than 30 ticks remain
        for (Holder<MobEffect> effect : gift.effects()) {
            // Effects last 60 ticks and are renewed once fewer than 30 remain, so they stay on
            // without being re-added every tick.
            if (e.hasEffect(effect) && e.getEffect(effect).getDuration() >= 30) continue;
            // Ambient, with particles hidden but the icon shown.
            e.addEffect(new MobEffectInstance(effect, 60, 0, true, false, true));
        }
    }

    private static void clear(LivingEntity e) {
        for (Holder<Attribute> attribute : List.of(
            Attributes.ATTACK_DAMAGE, Attributes.MOVEMENT_SPEED, Attributes.ATTACK_SPEED,
            Attributes.MAX_HEALTH, Attributes.ARMOR, Attributes.KNOCKBACK_RESISTANCE, Attributes.LUCK,
            TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER, TensuraAttributes.AURA_REGENERATION_MULTIPLIER,
            TensuraAttributes.MAGIC_COST_MULTIPLIER, TensuraAttributes.AUTO_MELEE_DODGE_CHANCE,
            TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE, TensuraAttributes.FLAME_BOOST,
            TensuraAttributes.WATER_BOOST, TensuraAttributes.WIND_BOOST, TensuraAttributes.EARTH_BOOST,
            TensuraAttributes.LIGHT_BOOST, TensuraAttributes.DARKNESS_BOOST,
            TensuraAttributes.SOUND_BOOST, TensuraAttributes.ILLUSION_BOOST)) {
            AttributeInstance a = e.getAttribute(attribute);
            if (a == null) continue;
            // Removes only the ids numbered 1 to 6 that apply can create, so no gift may put more
            // than six modifiers on one attribute. Every attribute any gift uses must also be in
            // this list, or its modifier would outlive the gift.
            for (int n = 1; n <= 6; n++) a.removeModifier(n == 1 ? ID : ID.withSuffix("_" + n));
        }
        // Losing a max health bonus leaves current health above the new maximum, so it is capped
        // here.
        if (e.getHealth() > e.getMaxHealth()) e.setHealth(e.getMaxHealth());
    }

    /**
     * Reapplies a live gift or clears an expired one; the Vlad gift also ticks its sight
     * for players.
     */
    public static void tick(LivingEntity e, long now) {
        String id = e.getPersistentData().getString(GIFT);
        // A missing key reads as an empty string, so entities that never had a gift return at
        // once.
        if (id.isEmpty()) return;
        if (e.getPersistentData().getLong(UNTIL) <= now) {
            clear(e);
            e.getPersistentData().remove(GIFT);
            e.getPersistentData().remove(UNTIL);
            if (e instanceof ServerPlayer p) p.displayClientMessage(Component.translatable("fate_tensura_addon.gift.faded").withStyle(ChatFormatting.GRAY), true);
            return;
        }
        // An id not in the table applies nothing, but it still expires through the check above.
        Gift gift = GIFTS.get(id);
        if (gift != null) apply(e, gift);
        if ("vladiii".equals(id) && e instanceof ServerPlayer p) VladSight.tick(p);
    }

    /** Ticks gifted non-player entities and drops removed or no longer gifted ones. */
    public static void sweep(long now) {
        GIFTED.keySet().removeIf(e -> {
            if (e.isRemoved()) return true;
            // Players are not ticked here. Ticking before the check lets a gift that expires this
            // tick drop its entry in the same pass.
            if (!(e instanceof ServerPlayer)) tick(e, now);
            return e.getPersistentData().getString(GIFT).isEmpty();
        });
    }

    /**
     * Ticks an entity that joins a level with a gift again: one loaded back with its chunk or
     * arriving from another dimension is a new instance that still carries it.
     */
    public static void joined(LivingEntity e) {
        if (!e.getPersistentData().getString(GIFT).isEmpty()) GIFTED.put(e, true);
    }

    /** Ends a gift early, clearing its blessing. */
    public static void end(LivingEntity e) {
        clear(e);
        e.getPersistentData().remove(GIFT);
        e.getPersistentData().remove(UNTIL);
    }

    /**
     * A live view of the gift table's keys.
     */
    public static Set<String> ids() { return GIFTS.keySet(); }
}
