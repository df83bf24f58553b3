/*
 * Lets a qualifying player release a crystal damselfly. On the server, the maker gate and a limit
 * of four per owner UUID are checked. A new entity is then tagged with the player's UUID, placed
 * just above their eyes and added to the level. The tooltip turns one translated string into
 * several grey lines.
 */
package org.cyvitix.fate_tensura_addon.item.aozaki;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.entity.aozaki.CrystalDamselflyEntity;
import org.cyvitix.fate_tensura_addon.magus.aozaki.AozakiPath;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.cyvitix.fate_tensura_addon.race.magus.aozaki.AozakiRace;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

/**
 * Crystal Damselfly — spawns a damselfly owned by the user above their head.
 * Up to 4 alive per owner.
 */
public class CrystalDamselflyItem extends Item {

    public CrystalDamselflyItem(Item.Properties properties) {
        super(properties);
    }

    /** The maker's gate — Illegitimate path, Stage 3+. */
    public static boolean maker(Player player) {
        // Fails for any other race, for the other path, or below stage 3, so a stage-3
        // Illegitimate Aozaki passes and a stage-2 one does not.
        return MagusRace.of(player) instanceof AozakiRace race
                && race.path() == AozakiPath.ILLEGITIMATE && race.stage() >= 3;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Client calls return success without acting, and the spawn happens only on the server.
        if (!(level instanceof ServerLevel server)) return InteractionResultHolder.success(stack);
        if (!maker(player)) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.damselfly.not_maker")
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }
        // The limit 4 is written twice, in this check and as the message argument, so both must
        // change together.
        if (CrystalDamselflyEntity.countOf(server, player.getUUID()) >= 4) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.damselfly.too_many",
                    4).withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }
        CrystalDamselflyEntity fly = AllEntities.CRYSTAL_DAMSELFLY.get().create(server);
        if (fly == null) return InteractionResultHolder.fail(stack);
        // The owner is set before the entity joins the level, and countOf is queried with this
        // same UUID.
        fly.setOwner(player.getUUID());
        // The damselfly is placed at the player's X and Z, 0.3 blocks above eye height, facing the
        // player's yaw with level pitch.
        fly.moveTo(player.getX(), player.getEyeY() + 0.3, player.getZ(), player.getYRot(), 0);
        server.addFreshEntity(fly);
        level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.PLAYERS, 1.0F, 1.5F);
        // Creative-mode players keep the item.
        if (!player.getAbilities().instabuild) stack.shrink(1);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The translated text is resolved to a plain string and split on newlines, so each line of
        // the translation becomes its own grey tooltip line.
        for (String line : Component.translatable("item.fate_tensura_addon.crystal_damselfly.tooltip")
                .getString().split("\n")) {
            tooltip.add(Component.literal(line).withStyle(ChatFormatting.GRAY));
        }
    }
}
