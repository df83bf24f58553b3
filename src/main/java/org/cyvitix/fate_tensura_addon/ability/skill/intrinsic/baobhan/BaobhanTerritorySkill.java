package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.baobhan;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.baobhan.BaobhanWorkshop;
import org.cyvitix.fate_tensura_addon.item.baobhan.FleshPieceItem;
import org.cyvitix.fate_tensura_addon.registry.baobhan.BaobhanItems;

/**
 * <b>Baobhan Territory Creation</b>.
 *
 * <ul>
 *   <li><b>Tap</b> without a workshop: hand out a workshop heart (unless one is already carried).</li>
 *   <li><b>Tap</b> with a workshop: snip a flesh piece off the living body in reach.</li>
 *   <li><b>Sneak + tap</b>: report the workshop's location and whether you're inside it.</li>
 * </ul>
 *
 * <p>Workshop state lives on {@link BaobhanWorkshop}.</p>
 */
public class BaobhanTerritorySkill extends EmiyaSkill {
    /** MP for a new workshop heart. */
    public static final double HEART_COST = 2000.0;
    /** Reach for cutting a piece off another body (blocks). */
    public static final double REACH = 4.0;
    /** Snip cooldown (seconds). */
    public static final int SNIP_COOLDOWN = 30;
    /** Same, once the art is mastered. */
    public static final int SNIP_COOLDOWN_MASTERED = 15;

    public BaobhanTerritorySkill() {
        super("baobhan_territory_creation", Skill.SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Only server-side players use this skill; any other entity does nothing. The workshop is
        // looked up by server and player UUID.
        if (!(entity instanceof ServerPlayer player)) return;
        BaobhanWorkshop.Entry owned = BaobhanWorkshop.of(player.getServer(), player.getUUID());

        // The sneak report is checked before everything else, so it never costs MP, never hands
        // out a heart and ignores the cooldown.
        if (player.isShiftKeyDown()) {
            if (owned == null) {
                player.displayClientMessage(Component.translatable("fate_tensura_addon.baobhan.workshop.none")
                        .withStyle(ChatFormatting.GRAY), false);
                return;
            }
            // The arguments are the heart's X, Y and Z, its dimension, and the persistent
            // "fate_bs_trophy_luck" int, which reads 0 when the key is absent.
            player.displayClientMessage(Component.translatable("fate_tensura_addon.baobhan.workshop.where",
                            owned.heart().getX(), owned.heart().getY(), owned.heart().getZ(),
                            owned.dimension(), player.getPersistentData().getInt("fate_bs_trophy_luck"))
                    .withStyle(ChatFormatting.LIGHT_PURPLE), false);
            boolean inside = BaobhanWorkshop.inside(player);
            player.displayClientMessage(Component.translatable(inside
                            ? "fate_tensura_addon.baobhan.workshop.inside"
                            : "fate_tensura_addon.baobhan.workshop.outside")
                    .withStyle(inside ? ChatFormatting.GREEN : ChatFormatting.YELLOW), false);
            return;
        }

        // This is the heart branch. It neither checks nor sets the cooldown and awards no mastery.
        if (owned == null) {
            // Only one heart at a time.
            if (player.getInventory().contains(new ItemStack(BaobhanItems.WORKSHOP_HEART_ITEM.get()))) {
                message(player, "fate_tensura_addon.baobhan.workshop.carried", ChatFormatting.GRAY);
                return;
            }
            // Creative (instabuild) players skip the energy check. Everyone else gets a heart only
            // when isOutOfEnergy reports false for HEART_COST.
            if (!player.getAbilities().instabuild
                    && EnergyHelper.isOutOfEnergy(player, 0.0, HEART_COST)) return;
            // When the inventory is full, placeItemBackInInventory drops the heart at the player
            // instead.
            player.getInventory().placeItemBackInInventory(
                    new ItemStack(BaobhanItems.WORKSHOP_HEART_ITEM.get()));
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0F, 0.7F);

            message(player, "fate_tensura_addon.baobhan.workshop.given", ChatFormatting.LIGHT_PURPLE);
            return;
        }
        // The cooldown gates only snipping, since every earlier branch has already returned.
        if (instance.onCoolDown(mode)) return;

        LivingEntity target = reached(player);
        if (target == null) {
            message(player, "fate_tensura_addon.baobhan.snip.nobody", ChatFormatting.GRAY);
            return;
        }
        // Only one piece per target may be carried. Refusing here leaves the cooldown and mastery
        // untouched.
        if (FleshPieceItem.carries(player, target.getUUID())) {
            message(player, "fate_tensura_addon.baobhan.snip.have", ChatFormatting.GRAY, target.getName());
            return;
        }
        // The kind is drawn uniformly from 0 to KINDS.length - 1, so KINDS must not be empty.
        snip(player, target, player.getRandom().nextInt(FleshPieceItem.KINDS.length));
        // Mastery is read before this cast's point is added, so a point that completes mastery
        // only shortens the next snip's cooldown.
        instance.setCoolDown(instance.isMastered(player) ? SNIP_COOLDOWN_MASTERED : SNIP_COOLDOWN, mode);
        instance.addMasteryPoint(player);
        instance.markDirty();
    }

    /**
     * The shared shearing: place a tagged {@link FleshPieceItem#of(LivingEntity, int)} piece into the
     * player's inventory, play the shearing sound and report it. Callers handle checks and cost.
     */
    public static void snip(ServerPlayer player, LivingEntity target, int kind) {
        // This does no checks, costs nothing and sets no cooldown. Callers own all of that.
        player.getInventory().placeItemBackInInventory(FleshPieceItem.of(target, kind));
        player.level().playSound(null, target.getX(), target.getY() + target.getBbHeight() * 0.6, target.getZ(),
                SoundEvents.SHEEP_SHEAR, SoundSource.PLAYERS, 0.8F, 1.3F);
        message(player, "fate_tensura_addon.baobhan.snip.done", ChatFormatting.LIGHT_PURPLE, target.getName());
    }

    /** Living, non-spectator body hit along the look direction within reach. */
    private static LivingEntity reached(ServerPlayer player) {
        // The ray runs REACH (4) blocks from the eye along the look direction.
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(REACH));
        // The search box is the player's box swept 4 blocks along the look and grown by 1, so
        // bodies the ray clips at the far end are still considered.
        EntityHitResult hit = ProjectileUtil
                .getEntityHitResult(player.level(), player, eye, end,
                        player.getBoundingBox().expandTowards(player.getLookAngle().scale(REACH)).inflate(1.0),
                        e -> e instanceof LivingEntity l && l.isAlive() && !l.isSpectator());
        // The cast is safe because the filter admits only LivingEntity.
        return hit == null ? null : (LivingEntity) hit.getEntity();
    }
}
