/*
 * Toggles a summoned armour set. Pressing the key while off puts four CurruidArmorItem pieces into
 * empty armour slots and adds attack and max-health modifiers; pressing again removes them. Each
 * call of the static tick charges UPKEEP magicule, reapplies the modifiers, and turns the set off
 * when the set is broken or magicule runs short. When the skill is off or not learned, tick calls
 * strip for leftovers. strip is the shared removal path used by off and tick: it removes the
 * modifiers, clamps health and deletes armour pieces. Gae Bolg items are taken away whenever the
 * set goes on or ticks while on.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.cuchulainn;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.item.cuchulainn.CurruidArmorItem;
import org.cyvitix.fate_tensura_addon.item.cuchulainn.GaeBolgItem;
import org.cyvitix.fate_tensura_addon.registry.cuchulainn.CuItems;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.joml.Vector3f;

public class CurruidCoinchennSkill extends EmiyaSkill {

    /**
     * Activation cost, checked once per press; creative-mode players skip the check.
     */
    public static final double COST = 20000.0D;

    /**
     * Deducted on every tick call while toggled: with 10,000 magicule the set lasts 20 calls, and
     * the 21st finds 0 below 500 and switches off.
     */
    public static final double UPKEEP = 500.0D;
    public static final double HEALTH = 400.0D;

    /**
     * The order matches the pieces list in onPressed, so index i puts helmet, chestplate, leggings
     * and boots into head, chest, legs and feet.
     */
    private static final EquipmentSlot[] SLOTS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    /**
     * Fixed modifier ids let addOrUpdateTransientModifier replace rather than stack on repeated
     * apply calls, and let strip remove them by id.
     */
    private static final ResourceLocation ATTACK = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "curruid_attack");
    private static final ResourceLocation MIGHT = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "curruid_might");
    private static final ResourceLocation LIFE = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "curruid_health");

    private static final Vector3f RED = new Vector3f(0.7F, 0.05F, 0.1F);

    public CurruidCoinchennSkill() {
        super("curruid_coinchenn", SkillType.UNIQUE);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    /**
     * Returns null when the entity has not learned this skill.
     */
    public static ManasSkillInstance of(LivingEntity entity) {
        return SkillAPI.getSkillsFrom(entity).getSkill(NoblePhantasmFateSkill.CURRUID_COINCHENN.get()).orElse(null);
    }

    /**
     * True only when the instance exists, is toggled on, and CurruidArmorItem.fullSet reports the
     * set worn.
     */
    public static boolean worn(LivingEntity entity) {
        ManasSkillInstance instance = of(entity);
        return instance != null && instance.isToggled() && CurruidArmorItem.fullSet(entity);
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity.level() instanceof ServerLevel level)) return;

        // A press while on acts as the off switch and skips every activation check.
        if (instance.isToggled()) {
            off(instance, entity);
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    SoundEvents.SKELETON_HURT, SoundSource.PLAYERS, 1.0F, 0.5F);
            return;
        }

        // Any occupied armour slot aborts activation, so equipping never overwrites existing
        // armour.
        for (EquipmentSlot slot : SLOTS)
            if (!entity.getItemBySlot(slot).isEmpty()) {
                message(entity, "fate_tensura_addon.skill.curruid_coinchenn.armour",
                        ChatFormatting.RED);
                return;
            }

        // Creative players skip the energy check entirely; others are stopped when EnergyHelper
        // reports they cannot pay COST.
        if (!(entity instanceof Player p && p.getAbilities().instabuild)
                && EnergyHelper.isOutOfEnergy(entity, 0.0D, COST))
            return;

        List<ItemStack> pieces = List.of(
                new ItemStack(CuItems.CURRUID_HELMET.get()),
                new ItemStack(CuItems.CURRUID_CHESTPLATE.get()),
                new ItemStack(CuItems.CURRUID_LEGGINGS.get()),
                new ItemStack(CuItems.CURRUID_BOOTS.get()));
        for (int i = 0; i < SLOTS.length; i++) entity.setItemSlot(SLOTS[i], pieces.get(i));
        instance.setToggled(true);
        instance.addMasteryPoint(entity);
        instance.markDirty();
        apply(entity);
        // Any Gae Bolg the entity holds is removed as the armour goes on.
        dropSpear(entity);

        level.sendParticles(
                new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), RED, 1.6F),
                entity.getX(), entity.getY(0.5), entity.getZ(),
                60, 0.6, 1.0, 0.6, 0.06);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.RAVAGER_ROAR, SoundSource.PLAYERS, 1.2F, 0.6F);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.SKELETON_STEP, SoundSource.PLAYERS, 1.5F, 0.4F);
        message(entity, "fate_tensura_addon.skill.curruid_coinchenn.on",
                ChatFormatting.DARK_RED);
    }

    private static void off(ManasSkillInstance instance, LivingEntity entity) {
        instance.setToggled(false);
        instance.markDirty();
        strip(entity);
    }

    /**
     * With base attack 5 and no other modifiers, attack becomes (5 + 1) * 1.25 = 7.5; max health
     * gains a flat 400.
     */
    private static void apply(LivingEntity entity) {
        modifier(entity, Attributes.ATTACK_DAMAGE, ATTACK, 1.0D, AttributeModifier.Operation.ADD_VALUE);
        modifier(entity, Attributes.ATTACK_DAMAGE, MIGHT, 0.25D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        modifier(entity, Attributes.MAX_HEALTH, LIFE, HEALTH, AttributeModifier.Operation.ADD_VALUE);
    }

    private static void modifier(LivingEntity entity, Holder<Attribute> attribute, ResourceLocation id,
                                 double amount, AttributeModifier.Operation op) {
        AttributeInstance instance = entity.getAttribute(attribute);
        // Entities without the attribute are skipped silently instead of failing.
        if (instance == null) return;
        instance.addOrUpdateTransientModifier(new AttributeModifier(id, amount, op));
    }

    public static void strip(LivingEntity entity) {
        for (var pair : List.of(Map.entry(Attributes.ATTACK_DAMAGE, ATTACK),
                Map.entry(Attributes.ATTACK_DAMAGE, MIGHT),
                Map.entry(Attributes.MAX_HEALTH, LIFE))) {
            AttributeInstance instance = entity.getAttribute(pair.getKey());
            if (instance != null) instance.removeModifier(pair.getValue());
        }
        // Removing the health bonus lowers max health, so current health is clamped to the new
        // maximum.
        if (entity.getHealth() > entity.getMaxHealth()) entity.setHealth(entity.getMaxHealth());
        // Pieces are deleted, not returned, from the armour slots and, for players, from the
        // cursor, main inventory and offhand, so none remain in those places after turning off.
        for (EquipmentSlot slot : SLOTS)
            if (entity.getItemBySlot(slot).getItem() instanceof CurruidArmorItem)
                entity.setItemSlot(slot, ItemStack.EMPTY);
        if (entity instanceof Player player) {
            if (player.containerMenu.getCarried().getItem() instanceof CurruidArmorItem)
                player.containerMenu.setCarried(ItemStack.EMPTY);
            for (NonNullList<ItemStack> slots : List.of(player.getInventory().items, player.getInventory().offhand))
                for (int i = 0; i < slots.size(); i++)
                    if (slots.get(i).getItem() instanceof CurruidArmorItem)
                        slots.set(i, ItemStack.EMPTY);
        }
    }

    public static void tick(LivingEntity entity) {
        ManasSkillInstance instance = of(entity);
        if (instance != null && instance.isToggled()) {
            // A missing or removed piece breaks the set and turns the skill off before any upkeep
            // is taken.
            if (!CurruidArmorItem.fullSet(entity)) {
                off(instance, entity);
                return;
            }
            // Creative players pay no upkeep; for others a missing existence store also forces the
            // set off.
            if (!(entity instanceof Player player && player.getAbilities().instabuild)) {
                IExistence existence = TensuraStorages.getExistenceFrom(entity);
                if (existence == null
                        || existence.getMagicule() < UPKEEP) {
                    off(instance, entity);
                    message(entity, "fate_tensura_addon.skill.curruid_coinchenn.spent",
                            ChatFormatting.GRAY);
                    return;
                }
                existence.setMagicule(existence.getMagicule() - UPKEEP);
                existence.markDirty();
            }
            // Reapplying on each call restores the modifiers if they were removed, and rerunning
            // dropSpear keeps Gae Bolg away while the set is on.
            apply(entity);
            dropSpear(entity);
            // Mastery is granted when tickCount is a multiple of 600, so once per 600 ticks if
            // tick runs every tick.
            if (entity.tickCount % 600 == 0) {
                instance.addMasteryPoint(entity);
                instance.markDirty();
            }
        } else if (instance == null || stray(entity)) {
            // When off, strip runs only if the instance is gone or stray finds leftovers, which
            // avoids a full inventory scan on every call.
            strip(entity);
        }
    }

    /**
     * Players lose Gae Bolg from the cursor, main inventory and offhand; other entities lose it
     * only from their two hand slots.
     */
    private static void dropSpear(LivingEntity entity) {
        if (entity instanceof Player player) {
            if (player.containerMenu.getCarried().getItem() instanceof GaeBolgItem)
                player.containerMenu.setCarried(ItemStack.EMPTY);
            for (NonNullList<ItemStack> slots : List.of(player.getInventory().items, player.getInventory().offhand))
                for (int i = 0; i < slots.size(); i++)
                    if (slots.get(i).getItem() instanceof GaeBolgItem)
                        slots.set(i, ItemStack.EMPTY);
        } else for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND})
            if (entity.getItemBySlot(slot).getItem() instanceof GaeBolgItem)
                entity.setItemSlot(slot, ItemStack.EMPTY);
    }

    /**
     * Detects leftovers of an earlier activation: any Curruid piece in an armour slot, or the LIFE
     * health modifier still present.
     */
    private static boolean stray(LivingEntity entity) {
        for (EquipmentSlot slot : SLOTS)
            if (entity.getItemBySlot(slot).getItem() instanceof CurruidArmorItem) return true;
        AttributeInstance instance = entity.getAttribute(Attributes.MAX_HEALTH);
        return instance != null && instance.getModifier(LIFE) != null;
    }
}
