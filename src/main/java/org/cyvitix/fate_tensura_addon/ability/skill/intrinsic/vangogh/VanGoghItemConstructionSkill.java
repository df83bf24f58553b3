package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vangogh;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.art.Artwork;
import org.cyvitix.fate_tensura_addon.item.BlankCanvasItem;
import org.cyvitix.fate_tensura_addon.network.VanGoghArtPayloads;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * Item Construction (Art): pressing the skill grinds the held dyes or flowers into Paint,
 * stored in this skill ({@link #paint}). Paint is spent to turn a blank canvas in hand into
 * an artwork, either a pixel drawing or one of the presets.
 */
public class VanGoghItemConstructionSkill extends VanGoghSkill {

    /** Paint gained from a dye. */
    public static final int DYE_PAINT = 4;
    /** Paint gained from a flower with Existence Outside the Domain. */
    public static final int FLOWER_PAINT = 10;

    /** Tag key of the paint stored in the skill. */
    private static final String PAINT = "Paint";

    public VanGoghItemConstructionSkill() {
        super("item_construction_art", Skill.SkillType.INTRINSIC);
    }

    /**
     * A missing tag reads as 0 paint.
     */
    public static int paint(ManasSkillInstance instance) {
        return instance.getOrCreateTag().getInt(PAINT);
    }

    private static void setPaint(ManasSkillInstance instance, int amount) {
        // Stored paint is clamped so it never drops below 0.
        instance.getOrCreateTag().putInt(PAINT, Math.max(0, amount));
        instance.markDirty();
    }

    /** Grinds the whole held stack of paint material into stored paint; the off hand is preferred. */
    @Override
    protected void activate(ManasSkillInstance instance, LivingEntity entity, ServerLevel level, int mode) {
        // The off hand is used only when it holds paint material. Otherwise the main hand is
        // checked, even if it is empty.
        InteractionHand hand = paintValue(entity, entity.getOffhandItem()) > 0
                ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        ItemStack stack = entity.getItemInHand(hand);
        int each = paintValue(entity, stack);
        if (each <= 0) {
            message(entity, "fate_tensura_addon.skill.item_construction_art.nothing", ChatFormatting.GRAY,
                    paint(instance));
            return;
        }
        // The whole stack is ground at once. For example, 16 dyes give 16 × 4 = 64 paint, and 16
        // flowers with Existence Outside the Domain give 160.
        int gained = each * stack.getCount();
        // Emptying the stack is what consumes every item that was just counted into gained.
        stack.setCount(0);
        setPaint(instance, paint(instance) + gained);

        level.sendParticles(ParticleTypes.WITCH, entity.getX(), entity.getY() + 1.0,
                entity.getZ(), 20, 0.4, 0.4, 0.4, 0.1);
        level.playSound(null, entity.blockPosition(), SoundEvents.BREWING_STAND_BREW,
                SoundSource.PLAYERS, 0.8f, 1.2f);
        message(entity, "fate_tensura_addon.skill.item_construction_art.ground", ChatFormatting.GOLD,
                gained, paint(instance));
    }

    /**
     * Paint yielded by one item of {@code stack}, 0 if it isn't a paint material. Flowers
     * yield more when the entity has Existence Outside the Domain.
     */
    private static int paintValue(LivingEntity entity, ItemStack stack) {
        if (stack.getItem() instanceof DyeItem) return DYE_PAINT;
        if (stack.is(ItemTags.FLOWERS)) {
            // Only the flower path depends on the entity's skills. Dyes always yield DYE_PAINT.
            boolean domain = SkillAPI.getSkillsFrom(entity)
                    .getSkill(PersonalFateSkill.EXISTENCE_OUTSIDE_THE_DOMAIN.get()).isPresent();
            return domain ? FLOWER_PAINT : DYE_PAINT;
        }
        return 0;
    }

    /**
     * Paints the artwork described by {@code payload} onto the blank canvas in the
     * player's hand, as a pixel drawing or a preset. Mastery halves the paint cost.
     */
    public static void paintArtwork(ServerPlayer player, VanGoghArtPayloads.PaintArtwork payload) {
        Optional<ManasSkillInstance> maybe = SkillAPI.getSkillsFrom(player)
                .getSkill(PersonalFateSkill.ITEM_CONSTRUCTION_ART.get());
        if (maybe.isEmpty()) return;

        // A canvas in the main hand wins over one in the off hand. If neither hand holds a canvas,
        // the packet is ignored.
        InteractionHand hand =
                player.getMainHandItem().getItem() instanceof BlankCanvasItem ? InteractionHand.MAIN_HAND
                : player.getOffhandItem().getItem() instanceof BlankCanvasItem
                        ? InteractionHand.OFF_HAND : null;
        if (hand == null) return;
        // The canvas size decides the pixel side length and also feeds the cost.
        int size = ((BlankCanvasItem) player.getItemInHand(hand).getItem()).size;
        int side = Artwork.side(size);

        // Validate before spending — a corrupt packet costs nothing.
        String preset = payload.preset().isEmpty() ? null : payload.preset();
        if (preset != null && !Artwork.PRESETS.contains(preset)) return;
        // When a preset is given, any pixels in the payload are ignored.
        byte[] pixels = preset != null ? null : payload.pixels();
        if (pixels != null) {
            // Pixels must fill exactly side × side cells, and each byte must index the palette.
            // Bytes are signed, so values of 128 and above arrive negative and are rejected.
            if (pixels.length != side * side) return;
            for (byte index : pixels) {
                if (index < 0 || index >= Artwork.PALETTE.length) return;
            }
        }

        int cost = Artwork.cost(size, preset, pixels);
        // Mastery halves the cost with integer division, never going below 1. For example, 7
        // becomes 3, and 1 stays 1.
        if (maybe.get().isMastered(player)) cost = Math.max(1, cost / 2);
        if (paint(maybe.get()) < cost) {
            message(player, "fate_tensura_addon.skill.item_construction_art.no_paint", ChatFormatting.RED,
                    cost, paint(maybe.get()));
            return;
        }
        // Paint and the canvas are spent only after every check has passed, so a rejected request
        // consumes nothing.
        setPaint(maybe.get(), paint(maybe.get()) - cost);
        player.getItemInHand(hand).shrink(1);

        ItemStack art = new ItemStack(Fate_tensura_addon.ARTWORK.get());
        // The title is stored without leading or trailing whitespace. It is saved with the
        // painter's profile name and UUID.
        Artwork.write(art, size, preset, pixels, payload.title().strip(),
                player.getGameProfile().getName(), player.getUUID());
        // If the inventory has no room, the artwork is dropped at the player instead of being
        // lost.
        if (!player.addItem(art)) {
            player.drop(art, false);
        }
        player.serverLevel().playSound(null, player.blockPosition(),
                SoundEvents.VILLAGER_WORK_CARTOGRAPHER, SoundSource.PLAYERS, 1.0f, 1.0f);
        // Each finished artwork earns one mastery point.
        maybe.get().addMasteryPoint(player);
        maybe.get().markDirty();
    }
}
