package org.cyvitix.fate_tensura_addon.item.paracelsus;

import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;

import org.cyvitix.fate_tensura_addon.entity.paracelsus.ParacelsusHomunculusEntity;
import org.cyvitix.fate_tensura_addon.magus.paracelsus.SharedMind;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * A flask holding a compressed homunculus. Used on a block, it releases her beside the clicked
 * face, bound to the user; the owner can shift-use her with an empty hand to put her back. An
 * owner keeps at most {@link SharedMind#MAX} homunculi, or {@link SharedMind#MAX_MASTERED} with a
 * mastered Item Construction.
 */
public class HomunculusFlaskItem extends Item {

    public HomunculusFlaskItem(Properties properties) {
        super(properties);
    }

    /** How many homunculi the player may keep at once. */
    public static int cap(Player player) {
        boolean mastered = SkillAPI.getSkillsFrom(player).getSkill(PersonalFateSkill.PARACELSUS_ITEM_CONSTRUCTION.get())
                .map(instance -> instance.isMastered(player)).orElse(false);
        return mastered ? SharedMind.MAX_MASTERED : SharedMind.MAX;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // The release happens on the server only; the client just reports success.
        if (!(context.getLevel() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        Player player = context.getPlayer();
        if (player == null) return InteractionResult.PASS;
        // Counted across every loaded level, so homunculi left elsewhere still count.
        if (SharedMind.count(level.getServer(), player.getUUID()) >= cap(player)) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.homunculus_flask.too_many", cap(player))
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }
        ParacelsusHomunculusEntity homunculus = new ParacelsusHomunculusEntity(
                AllEntities.PARACELSUS_HOMUNCULUS.get(), level);
        // She stands in the block next to the clicked face, facing the player.
        BlockPos at = context.getClickedPos().relative(context.getClickedFace());
        homunculus.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, player.getYRot() + 180.0F, 0.0F);
        homunculus.bind(player);
        level.addFreshEntity(homunculus);
        level.sendParticles(ParticleTypes.CLOUD, homunculus.getX(), homunculus.getY(1.0), homunculus.getZ(), 30,
                0.4, 0.8, 0.4, 0.03);
        level.playSound(null, at, SoundEvents.BOTTLE_EMPTY, SoundSource.PLAYERS, 1.0F, 0.7F);
        // Creative players keep the flask.
        if (!player.getAbilities().instabuild) context.getItemInHand().shrink(1);
        return InteractionResult.CONSUME;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.fate_tensura_addon.homunculus_flask.tooltip").withStyle(ChatFormatting.GRAY));
    }
}
