package org.cyvitix.fate_tensura_addon.ability.skill.unique.mori;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.item.mori.LimiterArmorItem;
import org.cyvitix.fate_tensura_addon.registry.mori.MoriItems;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.territory.DeadLands;
import org.cyvitix.fate_tensura_addon.territory.EnemyTerritory;

/**
 * Type-A Spirit Limiter Device: a toggled skill that equips a full set of limiter armour (see
 * {@link #set()}). While active it removes instant regeneration, heals a share of max health on its
 * own, drains the land for any healing received, and {@linkplain #guts} saves the wearer from death.
 */
public class SpiritLimiterSkill extends EmiyaSkill {
    /** Extra amount drained from the land when Guts triggers. */
    public static final int GUTS_STRAIN = 300;
    /** Survive at a quarter Health. */
    public static final float GUTS_HEALTH = 0.25F;

    /**
     * Order must match set(): onPressed pairs SLOTS[i] with the i-th piece.
     */
    private static final EquipmentSlot[] SLOTS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST,
            EquipmentSlot.LEGS, EquipmentSlot.FEET};
    /**
     * Rewritten on every tick while the skill is toggled on and the full set is worn; active()
     * reads it.
     */
    private static final String BLOCKED = "fate_limiter_blocked";
    /** Healing received per entity while active, drained from the land on the next {@link #tick}. */
    private static final Map<UUID, Float> HEALED = new ConcurrentHashMap<>();

    public SpiritLimiterSkill() {
        super("type_a_spirit_limiter_device", Skill.SkillType.UNIQUE);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    /**
     * Null when the entity does not have the skill.
     */
    public static ManasSkillInstance of(LivingEntity entity) {
        return SkillAPI.getSkillsFrom(entity).getSkill(NoblePhantasmFateSkill.TYPE_A_SPIRIT_LIMITER.get()).orElse(null);
    }

    /** Skill toggled on and the full set worn. */
    public static boolean worn(LivingEntity entity) {
        ManasSkillInstance instance = of(entity);
        return instance != null && instance.isToggled() && LimiterArmorItem.fullSet(entity);
    }

    /** Worn and not blocked by enemy territory or dead land. */
    public static boolean active(LivingEntity entity) {
        ManasSkillInstance instance = of(entity);
        // worn() returning true guarantees the instance is non-null, so the tag read cannot hit a
        // null.
        return worn(entity) && !instance.getOrCreateTag().getBoolean(BLOCKED);
    }

    /** A fresh set of the four limiter pieces, in {@link #SLOTS} order. */
    private static List<ItemStack> set() {
        return List.of(new ItemStack(MoriItems.LIMITER_HELMET.get()),
                new ItemStack(MoriItems.LIMITER_CHESTPLATE.get()),
                new ItemStack(MoriItems.LIMITER_LEGGINGS.get()),
                new ItemStack(MoriItems.LIMITER_BOOTS.get()));
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Client-side presses do nothing; toggling and equipping happen only on the server.
        if (!(entity.level() instanceof ServerLevel level)) return;
        if (instance.isToggled()) {
            instance.setToggled(false);
            instance.markDirty();
            strip(entity);
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    SoundEvents.PISTON_CONTRACT, SoundSource.PLAYERS, 1, 0.6F);
            return;
        }
        // Any occupied armour slot refuses activation, so no worn item is ever overwritten by a
        // limiter piece.
        for (EquipmentSlot slot : SLOTS) {
            if (!entity.getItemBySlot(slot).isEmpty()) {
                message(entity, "fate_tensura_addon.skill.type_a_spirit_limiter_device.armour", ChatFormatting.RED);
                return;
            }
        }
        List<ItemStack> pieces = set();
        for (int i = 0; i < SLOTS.length; i++) entity.setItemSlot(SLOTS[i], pieces.get(i));
        instance.setToggled(true);
        // Mastery is granted on switching on, not on switching off.
        instance.addMasteryPoint(entity);
        instance.markDirty();
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.PISTON_EXTEND, SoundSource.PLAYERS, 1, 0.5F);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.ARMOR_EQUIP_NETHERITE.value(), SoundSource.PLAYERS, 1, 0.7F);
        message(entity, "fate_tensura_addon.skill.type_a_spirit_limiter_device.on", ChatFormatting.WHITE);
    }

    /** Removes limiter pieces from the armour slots, the cursor, the inventory and the offhand. */
    public static void strip(LivingEntity entity) {
        for (EquipmentSlot slot : SLOTS) {
            if (entity.getItemBySlot(slot).getItem() instanceof LimiterArmorItem)
                entity.setItemSlot(slot, ItemStack.EMPTY);
        }
        if (entity instanceof Player player) {
            // Clears a piece held on the cursor in an open menu, which the inventory loops below
            // do not reach.
            if (player.containerMenu.getCarried().getItem() instanceof LimiterArmorItem)
                player.containerMenu.setCarried(ItemStack.EMPTY);
            // Armour slots are handled above; these lists cover the main inventory and offhand.
            for (var slots : List.of(player.getInventory().items, player.getInventory().offhand)) {
                for (int i = 0; i < slots.size(); i++)
                    if (slots.get(i).getItem() instanceof LimiterArmorItem)
                        slots.set(i, ItemStack.EMPTY);
            }
        }
    }

    /** Per-tick upkeep. Off: stray pieces are removed. On: an incomplete set switches the skill off;
     *  otherwise instant regeneration is removed and, unless blocked, the land is drained for the
     *  healing received and a mastery point is granted every 600 ticks. */
    public static void tick(LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        ManasSkillInstance instance = of(entity);
        if (instance == null || !instance.isToggled()) {
            // without the skill on, worn limiter pieces are removed
            if (instance == null || hasStray(entity)) strip(entity);
            return;
        }
        // Taking off any piece ends the effect on the next tick.
        if (!LimiterArmorItem.fullSet(entity)) {
            // incomplete set: switch off and remove the remaining pieces
            instance.setToggled(false);
            instance.markDirty();
            strip(entity);
            return;
        }
        boolean blocked = EnemyTerritory.in(entity) || DeadLands.dead(level, entity.blockPosition());
        // Stored each tick so active() reflects the current position.
        instance.getOrCreateTag().putBoolean(BLOCKED, blocked);
        // instant regeneration is not allowed while the set is on
        entity.removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.INSTANT_REGENERATION));
        if (blocked) return;        // blocked: no drain and no mastery

        // remove() clears the tally; a total under 1, such as 0.6, is dropped rather than carried
        // over. While blocked the entry stays and is drained on the next unblocked tick.
        Float healed = HEALED.remove(entity.getUUID());
        if (healed != null && healed >= 1) drain(level, entity, healed);

        // Counts the entity's own tickCount, so a point is missed if the 600th tick falls while
        // blocked.
        if (entity.tickCount % 600 == 0) {
            instance.addMasteryPoint(entity);
            instance.markDirty();
        }
    }

    private static boolean hasStray(LivingEntity entity) {
        for (EquipmentSlot slot : SLOTS)
            if (entity.getItemBySlot(slot).getItem() instanceof LimiterArmorItem) return true;
        return false;
    }

    /** Share of max health healed every {@value #HEAL_EVERY} ticks: {@value #HEAL_SHARE}. */
    public static final float HEAL_SHARE = 0.025F;
    public static final int HEAL_EVERY = 5;

    /** Heals {@link #HEAL_SHARE} of max health every {@link #HEAL_EVERY} ticks while {@linkplain #active active}. */
    public static void regenerate(LivingEntity entity) {
        // With 40 max health this heals 40 × 0.025 = 1 every 5 ticks, 20 per 100 ticks, stopping
        // at full health.
        if (entity.tickCount % HEAL_EVERY != 0 || !active(entity) || entity.getHealth() >= entity.getMaxHealth()) return;
        if (SkillUtils.shouldCancelHealing(entity)) return;
        entity.heal(entity.getMaxHealth() * HEAL_SHARE);
    }

    /** Records healing received while active; {@link #tick} drains the land for it. */
    public static void healed(LivingEntity entity, float amount) {
        // Amounts add up across calls until the next unblocked tick drains them.
        if (amount > 0 && active(entity)) HEALED.merge(entity.getUUID(), amount, Float::sum);
    }

    /** Drains {@code amount} from the land of the entity's chunk; plays a sound and shows a message when the drain reports true. */
    private static void drain(ServerLevel level, LivingEntity entity, float amount) {
        // Rounded up, so 2.1 healing drains 3.
        if (DeadLands.get(level).drain(level, new ChunkPos(entity.blockPosition()), (int) Math.ceil(amount))) {
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    SoundEvents.SOUL_ESCAPE.value(), SoundSource.PLAYERS, 2, 0.5F);
            message(entity, "fate_tensura_addon.dead_land.killed", ChatFormatting.DARK_GRAY);
        }
    }

    /** Cancels death when {@link #guts} saves the entity. */
    public boolean onDeath(ManasSkillInstance instance, LivingEntity entity, DamageSource source) {
        // Returning false cancels the death; false from guts lets it proceed.
        return !guts(entity);
    }

    public static boolean guts(LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level) || !active(entity)) return false;
        ManasSkillInstance instance = of(entity);
        long now = level.getGameTime();
        // at most one Guts per game tick; further calls in the same tick still report the save
        if (instance.getOrCreateTag().getLong("fate_limiter_saved") == now) return true;
        instance.getOrCreateTag().putLong("fate_limiter_saved", now);
        // With 40 max health the entity is left at 10.
        entity.setHealth(entity.getMaxHealth() * GUTS_HEALTH);
        // Twenty ticks of invulnerability after the save.
        entity.invulnerableTime = 20;
        // With 40 max health this drains 10 + 300 = 310 from the chunk.
        drain(level, entity, entity.getMaxHealth() * GUTS_HEALTH + GUTS_STRAIN);
        instance.markDirty();
        level.sendParticles(AllParticles.ASH_MOTE.get(), entity.getX(), entity.getY(0.5), entity.getZ(),
                40, 0.6, 0.8, 0.6, 0.05);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1.2F, 0.5F);
        message(entity, "fate_tensura_addon.skill.type_a_spirit_limiter_device.guts", ChatFormatting.WHITE);
        return true;
    }
}
