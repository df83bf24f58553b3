package org.cyvitix.fate_tensura_addon.ability.magecraft.alchemy;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.entity.magus.WireFamiliarEntity;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.magus.WireBinds;
import org.cyvitix.fate_tensura_addon.network.MagecraftFxPayloads;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.jetbrains.annotations.Nullable;

/**
 * Metallic Wire, an Alchemy magecraft with five modes.
 *
 *  <ul>
 *    <li>ATTACK  — a sweeping lash of wire that hits everything in the arc
 *        in front of the caster.</li>
 *    <li>EAGLE   — summons a wire eagle familiar; one at a time, two once
 *        mastered.</li>
 *    <li>BIND    — marks a target, then ties it to a second entity or to the
 *        block in view.</li>
 *    <li>WEAPON  — weaves a temporary weapon whose material depends on mastery;
 *        sneaking cycles the shape instead.</li>
 *    <li>MOBILITY — a grapple wire toward the block in view; casting again
 *        releases an active line.</li>
 *  </ul>
 */
public class MetallicWireSkill extends Magecraft {
    /**
     * Mode ids double as indexes into MODE_IDS and as the slot for cooldown and energy calls.
     * MODES must equal the number of modes, since every cycle and lookup wraps by it.
     */
    public static final int ATTACK = 0;
    public static final int EAGLE = 1;
    public static final int BIND = 2;
    public static final int WEAPON = 3;
    public static final int MOBILITY = 4;
    public static final int MODES = 5;

    /** Reach of the grapple wire's block ray. */
    public static final double GRAPPLE_RANGE = 24;

    /** Mode ids for the five modes. */
    private static final String[] MODE_IDS = {"metallic_wire.attack", "metallic_wire.eagle", "metallic_wire.bind",
            "metallic_wire.weapon", "metallic_wire.mobility"};

    /** Reach of the lashing sweep. */
    public static final double WHIP_RANGE = 9;
    /** Full width of the sweep arc in degrees, centred on the gaze. */
    public static final double SWEEP_DEGREES = 120;
    /**
     * Eagle lifetime in ticks: 3600 at 20 ticks a second is three minutes.
     */
    public static final int EAGLE_TICKS = 3600;
    /** Wire weapons dissolve after this (5 minutes). */
    public static final int WEAPON_TICKS = 6000;

    /** Shapes the weapon can take, and the order sneaking cycles them in. */
    public static final String[] SHAPES = {"long_sword", "short_sword", "great_sword", "katana", "spear", "scythe", "axe"};
    /** Material tiers, ordered; index by {@link #weaponTier}. Higher mastery,
     *  better metal. */
    private static final String[] TIERS = {"iron", "low_magisteel", "high_magisteel", "pure_magisteel"};
    /** Magicule cost per tier. */
    private static final double[] WEAPON_COST = {300, 600, 1200, 2400};

    /** Custom data key for the wire weapon's expiry (server game time). */
    public static final String WIRE_WEAPON_KEY = "fate_wire_weapon_expire";

    /**
     * Both keys live in the skill instance's tag, so a pending mark and the chosen shape carry
     * over between casts of that instance.
     */
    private static final String BIND_MARK = "fate_wire_bind_mark";
    private static final String SHAPE_KEY = "fate_wire_shape";

    @Override
    public org.cyvitix.fate_tensura_addon.magus.MagecraftCategory category() {
        return org.cyvitix.fate_tensura_addon.magus.MagecraftCategory.MAGECRAFT;
    }

    @Override
    public org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier magicTier(int mode) {
        // Conjuring an armament is lesser work; the rest are medium.
        return mode == WEAPON
                ? org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier.LESSER
                : org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier.MEDIUM;
    }

    @Override public MagecraftField field() { return MagecraftField.ALCHEMY; }
    @Override protected int rankModes() { return MODES; }
    @Override public int getModes(ManasSkillInstance instance) { return MODES; }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int current, boolean reverse) {
        // Stepping back adds MODES - 1 instead of subtracting one, so the result never goes
        // negative: 0 reversed gives 4.
        return reverse ? (current + MODES - 1) % MODES : (current + 1) % MODES;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // floorMod maps any int, negative ones included, to a valid index: -1 gives the mobility
        // id.
        return MODE_IDS[Math.floorMod(mode, MODES)];
    }

    @Override
    public double baseMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        // The default arm covers ATTACK and any out-of-range mode, matching cast, which whips for
        // those too.
        return switch (mode) {
            case EAGLE -> 800;
            case BIND -> 250;
            // Priced at the tier the caster can weave right now. TIERS and WEAPON_COST must stay
            // the same length, and weaponTier must never return past their last index.
            case WEAPON -> WEAPON_COST[weaponTier(instance, entity)];
            case MOBILITY -> 60;
            default -> 120;
        };
    }

    private static double masteryFraction(ManasSkillInstance instance) {
        // Clamped to 0..1. The divisor is kept at least 1 so a zero max cannot divide by zero.
        return Math.max(0, Math.min(1, instance.getMastery() / Math.max(1, instance.getMaxMastery())));
    }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity entity, int mode) {
        if (!(entity.level() instanceof ServerLevel sl)) return;
        switch (mode) {
            case EAGLE -> eagle(instance, entity, sl);
            case BIND -> bind(instance, entity, sl);
            case WEAPON -> weapon(instance, entity, sl);
            case MOBILITY -> grapple(instance, entity, sl);
            default -> whip(instance, entity, sl);
        }
    }

    private void whip(ManasSkillInstance instance, LivingEntity entity, ServerLevel sl) {
        // Energy is checked before the cooldown is set, so a cast that can't be paid starts no
        // cooldown.
        if (EnergyHelper.isOutOfEnergy(entity, instance, ATTACK)) return;
        instance.setCoolDown(1, ATTACK);
        Vec3 look = entity.getLookAngle();
        // Only the horizontal heading aims the arc. Pitch is sent to the effect separately.
        Vec3 flat = new Vec3(look.x, 0, look.z).normalize();
        Vec3 eye = entity.getEyePosition().subtract(0, 0.35, 0); // the wire leaves the hand, not the eye
        MagecraftFxPayloads.sendNear(sl, eye, new MagecraftFxPayloads.Whip(
                eye, flat, (float) look.y, (float) WHIP_RANGE, (float) SWEEP_DEGREES));
        sl.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1f, 1.3f);

        // At half mastery this is 8 + 3 = 11, times potency.
        float damage = (float) ((8 + 6 * masteryFraction(instance)) * potency(entity));
        boolean struck = false;
        // The box query is only a coarse pre-filter. Allies and every wire familiar are never hit.
        for (LivingEntity other : sl.getEntitiesOfClass(LivingEntity.class,
                entity.getBoundingBox().inflate(WHIP_RANGE),
                e -> e != entity && e.isAlive() && !entity.isAlliedTo(e) && !(e instanceof WireFamiliarEntity))) {
            // Only what's in the sweep line takes it: inside the arc, on the body.
            Vec3 to = other.position().add(0, other.getBbHeight() * 0.5, 0).subtract(eye);
            Vec3 horizontal = new Vec3(to.x, 0, to.z);
            // Half the target's width is added to the reach, so a large body whose centre sits
            // just past 9 blocks is still caught.
            if (to.length() > WHIP_RANGE + other.getBbWidth() * 0.5) continue;
            if (Math.abs(to.y) > 3) continue; // only lashes in its own plane
            // A target straight above or below the hand has no horizontal direction to measure, so
            // the arc test is skipped and it is hit.
            if (horizontal.lengthSqr() > 1.0E-4) {
                // The dot product is clamped because rounding can push it just past ±1, where acos
                // yields NaN.
                double angle = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1,
                        horizontal.normalize().dot(flat)))));
                // Half of 120 degrees: up to 60 on either side of the gaze.
                if (angle > SWEEP_DEGREES * 0.5) continue;
            }
            other.hurt(MagecraftHelper.source(instance, entity, entity,
                    TensuraDamageTypes.STEEL_THREAD, 0), damage);
            sl.sendParticles(ParticleTypes.SWEEP_ATTACK, other.getX(), other.getY(0.6), other.getZ(),
                    1, 0, 0, 0, 0);
            struck = true;
        }
        // Mastery grows only when the lash lands on something.
        if (struck) {
            sl.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    SoundEvents.CHAIN_HIT, SoundSource.PLAYERS, 1f, 1.3f);
            instance.addMasteryPoint(entity);
        }
    }

    private void eagle(ManasSkillInstance instance, LivingEntity entity, ServerLevel sl) {
        if (EnergyHelper.isOutOfEnergy(entity, instance, EAGLE)) return;
        instance.setCoolDown(5, EAGLE);
        // One eagle until mastered, two after; the oldest ones unravel to make room.
        List<WireFamiliarEntity> existing = WireFamiliarEntity.owned(
                sl, entity, AllEntities.WIRE_EAGLE.get());
        int cap = instance.isMastered(entity) ? 2 : 1;
        // Unravels size - cap + 1 entries so that, with the new summon, cap remain. One existing
        // eagle with cap 1 unravels index 0; with none existing, nothing is unravelled.
        for (int i = 0; i <= existing.size() - cap; i++) existing.get(i).unravel();

        // At full mastery this is 6 + 4 = 10, times potency.
        float bite = (float) ((6 + 4 * masteryFraction(instance)) * potency(entity));
        WireFamiliarEntity.summon(sl, AllEntities.WIRE_EAGLE.get(), entity, EAGLE_TICKS, bite, 0,
                existing.size(), instance);
        sl.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.PHANTOM_FLAP, SoundSource.PLAYERS, 1f, 1.4f);
        instance.addMasteryPoint(entity);
    }

    private void bind(ManasSkillInstance instance, LivingEntity entity, ServerLevel sl) {
        // A stored mark counts only while that entity is still found in this level and alive.
        // Otherwise the cast starts over at stage one and overwrites it.
        CompoundTag tag = instance.getOrCreateTag();
        // Stage one: mark whatever the gaze rests on.
        LivingEntity mark = tag.hasUUID(BIND_MARK)
                && sl.getEntity(tag.getUUID(BIND_MARK)) instanceof LivingEntity l && l.isAlive()
                ? l : null;
        LivingEntity gazed = MagecraftHelper.lookTarget(entity, 16.0);
        // Marking is free: no energy is checked or spent until the second end is chosen.
        if (mark == null) {
            if (gazed == null) {
                MagecraftHelper.actionBar(entity, Component.translatable(
                        "fate_tensura_addon.magecraft.wire.bind.no_target").withStyle(ChatFormatting.RED));
                return;
            }
            tag.putUUID(BIND_MARK, gazed.getUUID());
            instance.markDirty();
            sl.sendParticles(WireFamiliarEntity.WIRE_DUST, gazed.getX(), gazed.getY(0.5), gazed.getZ(),
                    12, 0.3, 0.4, 0.3, 0.02);
            MagecraftHelper.actionBar(entity, Component.translatable(
                    "fate_tensura_addon.magecraft.wire.bind.marked", gazed.getDisplayName())
                    .withStyle(ChatFormatting.AQUA));
            return;
        }
        // Stage two: the second end — the gazed entity if any, else the gazed block.
        UUID otherEnd = null;
        BlockPos point = null;
        // Gazing at the marked entity itself falls through to the block in view as the anchor.
        if (gazed != null && gazed != mark) otherEnd = gazed.getUUID();
        else {
            var block = MagecraftHelper.lookBlock(entity, 16.0);
            if (block != null) point = block.getBlockPos();
        }
        if (otherEnd == null && point == null) {
            MagecraftHelper.actionBar(entity, Component.translatable(
                    "fate_tensura_addon.magecraft.wire.bind.no_anchor").withStyle(ChatFormatting.RED));
            return;
        }
        if (EnergyHelper.isOutOfEnergy(entity, instance, BIND)) return; // mark kept, caster can retry
        tag.remove(BIND_MARK);
        instance.markDirty();
        // Converted to ticks for tie: 10 s is 200 ticks, and 20 s once mastered is 400.
        int seconds = instance.isMastered(entity) ? 20 : 10;
        WireBinds.tie(sl, entity.getUUID(), mark.getUUID(), otherEnd, point, seconds * 20);
        sl.playSound(null, mark.getX(), mark.getY(), mark.getZ(),
                SoundEvents.CHAIN_PLACE, SoundSource.PLAYERS, 1f, 1.2f);
        instance.addMasteryPoint(entity);
    }

    /** Grapple wire. A cast with a line out releases it; otherwise a wire is
     *  shot to the block in the gaze. A gaze that finds no block is reported
     *  and costs nothing. */
    private void grapple(ManasSkillInstance instance, LivingEntity entity, ServerLevel sl) {
        // Releasing comes first and costs nothing, so one cast never both releases a line and
        // shoots a new one.
        if (WireBinds.release(entity)) return; // an active line is released instead
        var ray = MagecraftHelper.lookBlock(entity, GRAPPLE_RANGE);
        if (ray == null) {
            MagecraftHelper.actionBar(entity, Component.translatable(
                    "fate_tensura_addon.magecraft.wire.grapple.nothing").withStyle(ChatFormatting.RED));
            return;
        }
        if (EnergyHelper.isOutOfEnergy(entity, instance, MOBILITY)) return;
        // This mode sets no cooldown.
        WireBinds.grapple(sl, entity, ray.getBlockPos());
        sl.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.FISHING_BOBBER_THROW, SoundSource.PLAYERS, 1f, 0.8f);
        sl.playSound(null, ray.getBlockPos(), SoundEvents.CHAIN_PLACE,
                SoundSource.PLAYERS, 1f, 1.4f);
        instance.addMasteryPoint(entity);
    }

    /**
     * Tier index for a weapon woven by {@code entity}: pure magisteel once
     * mastered, otherwise chosen by the mastery fraction.
     */
    public static int weaponTier(ManasSkillInstance instance, LivingEntity entity) {
        if (instance.isMastered(entity)) return 3;
        double mastery = masteryFraction(instance);
        // Below 0.25 is iron, below 0.6 is low magisteel, and anything higher is high magisteel. A
        // fraction of 0.3 gives tier 1, which costs 600.
        return mastery < 0.25 ? 0 : mastery < 0.6 ? 1 : 2;
    }

    /** Weaves a weapon. Sneaking cycles the shape instead; a plain cast puts
     *  the weapon in an empty main hand, otherwise into a player's inventory,
     *  and drops it when neither is possible. */
    private void weapon(ManasSkillInstance instance, LivingEntity entity, ServerLevel sl) {
        CompoundTag tag = instance.getOrCreateTag();
        // floorMod keeps a stored shape valid even if SHAPES shrinks or the value is negative. An
        // absent key reads as 0, the long sword.
        int shape = Math.floorMod(tag.getInt(SHAPE_KEY), SHAPES.length);
        // Cycling the shape is free and starts no cooldown.
        if (entity.isShiftKeyDown()) {
            int next = (shape + 1) % SHAPES.length;
            tag.putInt(SHAPE_KEY, next);
            instance.markDirty();
            MagecraftHelper.actionBar(entity, Component.translatable(
                    "fate_tensura_addon.magecraft.wire.shape",
                    Component.translatable("fate_tensura_addon.magecraft.wire.shape." + SHAPES[next]))
                    .withStyle(ChatFormatting.AQUA));
            return;
        }
        int tier = weaponTier(instance, entity);
        Item item = weaponItem(SHAPES[shape], tier);
        // An unresolved item returns before any magicule is spent.
        if (item == null) return;
        ItemStack weapon = weave(instance, entity, sl, item);
        if (weapon.isEmpty()) return; // out of magicule
        // The cooldown is set only once a weapon has actually been paid for.
        instance.setCoolDown(3, WEAPON);
        // A non-player whose main hand is full, or a player whose inventory refuses the stack,
        // gets the weapon dropped at its feet.
        if (entity.getMainHandItem().isEmpty()) entity.setItemInHand(InteractionHand.MAIN_HAND, weapon);
        else if (!(entity instanceof Player p && p.getInventory().add(weapon)))
            entity.spawnAtLocation(weapon);
    }

    /**
     * Conjure {@code item} as a self-unravelling wire weapon: pays the weapon
     * magicule, stamps the expiry, names it. Returns the empty stack when
     * casting fails. Charges no cooldown.
     */
    public ItemStack weave(ManasSkillInstance instance, LivingEntity entity, ServerLevel sl, Item item) {
        if (EnergyHelper.isOutOfEnergy(entity, instance, WEAPON)) return ItemStack.EMPTY;
        ItemStack weapon = new ItemStack(item);
        CompoundTag data = new CompoundTag();
        // Expiry is absolute server game time: a weapon woven at tick 1000 stores 7000.
        data.putLong(WIRE_WEAPON_KEY, sl.getGameTime() + WEAPON_TICKS);
        weapon.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
        // The hover name is read before CUSTOM_NAME is set, so it is still the item's own name.
        // Italic is turned off because custom names otherwise render italic.
        weapon.set(DataComponents.CUSTOM_NAME, Component.translatable(
                "fate_tensura_addon.magecraft.wire_weapon", weapon.getHoverName())
                .withStyle(s -> s.withItalic(false).withColor(ChatFormatting.AQUA)));
        sl.sendParticles(WireFamiliarEntity.WIRE_DUST, entity.getX(), entity.getY(0.6), entity.getZ(),
                30, 0.4, 0.4, 0.4, 0.05);
        sl.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.ARMOR_EQUIP_CHAIN.value(), SoundSource.PLAYERS, 1f, 1.2f);
        instance.addMasteryPoint(entity);
        return weapon;
    }

    /**
     * The highest-damage item any shape yields at the entity's current tier,
     * or null if none exists. Spends nothing.
     */
    public @Nullable Item bestWeave(ManasSkillInstance instance, LivingEntity entity) {
        int tier = weaponTier(instance, entity);
        Item best = null;
        // Starting below zero lets an item with no attack bonus still be chosen. On equal damage
        // the earlier shape in SHAPES wins, since only a strictly higher value replaces it.
        double bestDamage = -1;
        for (String shape : SHAPES) {
            Item item = weaponItem(shape, tier);
            if (item == null) continue;
            double damage = attackOf(new ItemStack(item));
            if (damage > bestDamage) {
                bestDamage = damage;
                best = item;
            }
        }
        return best;
    }

    /** Total mainhand attack damage an item is built with — the comparable
     *  "max damage" across shapes. Armor and empty stacks count as zero. */
    public static double attackOf(ItemStack stack) {
        if (stack.isEmpty() || stack.getItem() instanceof net.minecraft.world.item.ArmorItem) return 0;
        double total = 0;
        for (var modifier : stack.getAttributeModifiers().modifiers()) {
            // Only flat additions to attack damage in the main hand are summed. Multiplying
            // modifiers and the wielder's base attack are left out, so this ranks items rather
            // than giving final hit damage.
            if (!modifier.slot().test(EquipmentSlot.MAINHAND)) continue;
            if (!modifier.attribute().equals(Attributes.ATTACK_DAMAGE)) continue;
            if (modifier.modifier().operation() != AttributeModifier.Operation.ADD_VALUE) continue;
            total += modifier.modifier().amount();
        }
        return total;
    }

    /** Resolve the armament item for a shape at a tier, or null. At the iron
     *  tier the axe is the vanilla iron axe. */
    private static Item weaponItem(String shape, int tier) {
        // Ids take the form tensura:<tier>_<shape>, e.g. tensura:low_magisteel_katana. The tier
        // must be 0 to 3 to index TIERS.
        String id = shape.equals("axe") && tier == 0
                ? "minecraft:iron_axe"
                : "tensura:" + TIERS[tier] + "_" + shape;
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        // The item registry returns air for an unknown id, which is turned into null here.
        return item == Items.AIR ? null : item;
    }

    /** Expiry game-time baked onto a wire weapon, or -1 if the stack is not
     *  one. */
    public static long wireWeaponExpiry(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return -1;
        // Reads from a copy, leaving the stack's component untouched.
        CompoundTag tag = data.copyTag();
        // -1 cannot be a real expiry, because game time is never negative and WEAPON_TICKS is
        // added to it.
        return tag.contains(WIRE_WEAPON_KEY) ? tag.getLong(WIRE_WEAPON_KEY) : -1;
    }
}
