package org.cyvitix.fate_tensura_addon.baobhan;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.entity.servant.BaobhanServantEntity;
import org.cyvitix.fate_tensura_addon.network.BaobhanPayloads;
import org.cyvitix.fate_tensura_addon.race.servant.baobhan.BaobhanRace;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.jetbrains.annotations.Nullable;

/**
 * Baobhan Sith's soul taint.
 * <p>
 * The taint count is kept in persistent data (for players under the persisted tag, so it survives
 * death). Each point lowers max spiritual health; at {@link #CORRUPT_AT} the soul is corrupted, which
 * takes a stage-dependent amount of health and spiritual health and denies the Fairy Knight and Round
 * Table Knight traits.
 */
public final class BaobhanSoul {

    /** Taint at which the soul is corrupted. */
    public static final int CORRUPT_AT = 10;
    /** Fraction of max spiritual health lost per taint. */
    public static final double SHP_PER_TAINT = 0.03;
    public static final double CURSE_BOOST = 1.5;

    private static final String KEY = "fate_bs_taint";

    private static final ResourceLocation TAINT = id("baobhan_taint");
    private static final ResourceLocation END_HP = id("baobhan_corrupt_hp");
    private static final ResourceLocation END_SHP = id("baobhan_corrupt_shp");

    /** Health and spiritual health taken by corruption, indexed by racial stage. */
    private static final double[] HP_DOWN = {10, 60, 100, 200, 200};
    /**
     * Both tables are indexed by stage, so a corrupted entity's stage must be 0 to 4.
     */
    private static final double[] SHP_DOWN = {40, 240, 400, 800, 800};

    private BaobhanSoul() {
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", path);
    }

    /**
     * For players, getCompound returns a new, unattached tag when the persisted tag is absent,
     * which is why writers put it back.
     */
    private static CompoundTag data(LivingEntity entity) {
        return entity instanceof Player
                ? entity.getPersistentData().getCompound(Player.PERSISTED_NBT_TAG)
                : entity.getPersistentData();
    }

    public static int taint(LivingEntity entity) {
        return data(entity).getInt(KEY);
    }

    /** Whether the soul is corrupted. */
    public static boolean corrupted(LivingEntity entity) {
        // The NPC servant keeps its own corrupted state
        if (entity instanceof BaobhanServantEntity npc) return npc.corrupted();
        // Anything not of the Baobhan race is never corrupted, whatever its taint.
        return BaobhanRace.isBaobhan(entity) && taint(entity) >= CORRUPT_AT;
    }

    /** Adds one taint, updates the modifiers, syncs and tells a player about it. */
    public static void stain(LivingEntity entity) {
        var data = data(entity);
        int now = data.getInt(KEY) + 1;
        data.putInt(KEY, now);
        // The tag is put back so a first write, made on an unattached compound, is actually
        // stored.
        if (entity instanceof Player) entity.getPersistentData().put(Player.PERSISTED_NBT_TAG, data);
        // Modifiers are updated before syncing so the new taint takes effect at once.
        tick(entity);
        sync(entity);
        if (entity instanceof Player player) {
            // The corruption notice fires only at exactly CORRUPT_AT. Later stains show no
            // message.
            if (now == CORRUPT_AT) {
                player.displayClientMessage(Component.translatable(
                                "fate_tensura_addon.baobhan.soul.corrupted")
                        .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD), false);
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.WITHER_SPAWN, SoundSource.PLAYERS, 0.6F, 1.6F);
            } else if (now < CORRUPT_AT) {
                player.displayClientMessage(Component.translatable(
                                "fate_tensura_addon.baobhan.soul.stain", now, CORRUPT_AT)
                        .withStyle(ChatFormatting.DARK_PURPLE), false);
            }
        }
    }

    /** Sends the taint to the entity itself and everyone tracking it. */
    public static void sync(LivingEntity entity) {
        // Only the server sends the taint.
        if (entity.level().isClientSide()) return;
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity,
                new BaobhanPayloads.Taint(entity.getId(), taint(entity)));
    }

    /** Stores a synced taint value. */
    public static void accept(LivingEntity entity, int taint) {
        var data = data(entity);
        data.putInt(KEY, taint);
        if (entity instanceof Player) entity.getPersistentData().put(Player.PERSISTED_NBT_TAG, data);
    }

    /**
     * Trait override: a corrupted soul is denied Fairy Knight and Round Table Knight; {@code null} means
     * no override.
     */
    @Nullable
    public static Boolean trait(LivingEntity entity, FateTrait trait) {
        if (trait != FateTrait.FAIRY_KNIGHT && trait != FateTrait.ROUND_TABLE_KNIGHT) return null;
        // This only ever denies a trait, never grants one.
        return corrupted(entity) ? Boolean.FALSE : null;
    }

    /** Applies the taint and corruption modifiers; safe to call every tick. */
    public static void tick(LivingEntity entity) {
        int stage = BaobhanRace.stage(entity);
        // A negative stage means not Baobhan: taint counts as 0 and every modifier is removed.
        // Taint is capped at 10, so at most 30 % of max spiritual health is lost.
        int taint = stage < 0 ? 0 : Math.min(CORRUPT_AT, taint(entity));
        boolean corrupt = stage >= 0 && taint >= CORRUPT_AT;

        // At 5 taint the amount is -0.15, which scales the total by 0.85.
        modifier(entity, TensuraAttributes.MAX_SPIRITUAL_HEALTH, TAINT, -SHP_PER_TAINT * taint,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        // For example, a stage 2 corruption takes 100 max health and 400 max spiritual health.
        modifier(entity, Attributes.MAX_HEALTH, END_HP, corrupt ? -HP_DOWN[stage] : 0,
                AttributeModifier.Operation.ADD_VALUE);
        modifier(entity, TensuraAttributes.MAX_SPIRITUAL_HEALTH, END_SHP, corrupt ? -SHP_DOWN[stage] : 0,
                AttributeModifier.Operation.ADD_VALUE);

        // Health is clamped because max health may have just dropped below it.
        if (entity.getHealth() > entity.getMaxHealth()) entity.setHealth(entity.getMaxHealth());
    }

    private static void modifier(LivingEntity entity, Holder<Attribute> attribute,
                                 ResourceLocation id, double amount, AttributeModifier.Operation op) {
        AttributeInstance a = entity.getAttribute(attribute);
        if (a == null) return;
        // A zero amount removes the modifier instead of keeping one that does nothing.
        if (amount == 0) {
            a.removeModifier(id);
            return;
        }
        // Only replace the modifier when its value changes
        AttributeModifier current = a.getModifier(id);
        // Transient modifiers are not saved, so tick rebuilds them from the stored taint.
        if (current == null || current.amount() != amount) {
            a.addOrUpdateTransientModifier(new AttributeModifier(id, amount, op));
        }
    }
}
