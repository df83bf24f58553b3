/*
 * Puts a server-side penalty on players who have learned MadEnhancementSkill: villager
 * interactions and enchanting tables are refused, right-clicking with a book-like item throws it
 * as a damaging projectile instead of using it, and chat messages become random symbols. Each
 * handler first checks its own trigger and only then calls hasMadEnhancement, which scans the
 * learned skills. Both right-click handlers share throwBook, which spends the book and then puts
 * that item type on cooldown so it cannot be thrown again for a while.
 */
package org.cyvitix.fate_tensura_addon.event;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.heracles.MadEnhancementSkill;
import org.cyvitix.fate_tensura_addon.entity.ThrownBookProjectile;

@EventBusSubscriber(modid = "fate_tensura_addon")
public final class HeraclesMadEnhancementMalusHandler {
    /**
     * Symbols that scramble picks from, each character chosen uniformly at random.
     */
    private static final String SCRAMBLE_CHARS = "!@#$%^&*?~<>/\\|=+-_";

    private HeraclesMadEnhancementMalusHandler() {
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Only server players are refused here, so the client is never cancelled by this handler.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getTarget() instanceof AbstractVillager)) return;
        if (!hasMadEnhancement(player)) return;
        event.setCanceled(true);
        // Cancelling with FAIL stops the interaction with any villager or wandering trader.
        event.setCancellationResult(InteractionResult.FAIL);
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        // The table check looks at the clicked block, while the book check looks at the held item,
        // so either one alone is enough to trigger this.
        boolean enchantingTable = event.getLevel().getBlockState(event.getPos()).getBlock() == Blocks.ENCHANTING_TABLE;
        boolean book = isBookLike(event.getItemStack());
        if (!(enchantingTable || book) || !hasMadEnhancement(player)) return;

        event.setCanceled(true);
        // When a book is held while clicking a table, the table branch wins and nothing is thrown.
        if (enchantingTable) {
            event.setCancellationResult(InteractionResult.FAIL);
        } else {
            event.setCancellationResult(InteractionResult.SUCCESS);
            // The event is cancelled on both sides, but the projectile is only spawned on the
            // server.
            if (player instanceof ServerPlayer serverPlayer) {
                throwBook(serverPlayer, event.getHand());
            }
        }
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        if (!isBookLike(event.getItemStack()) || !hasMadEnhancement(player)) return;
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (player instanceof ServerPlayer serverPlayer) {
            throwBook(serverPlayer, event.getHand());
        }
    }

    /**
     * Returns true only when a book actually left the hand; an item type still on cooldown or a
     * failed spawn leaves the stack untouched.
     */
    private static boolean throwBook(ServerPlayer player, InteractionHand hand) {
        if (player.getCooldowns().isOnCooldown(player.getItemInHand(hand).getItem())) return false;
        ItemStack bookStack = player.getItemInHand(hand);
        Item bookItem = bookStack.getItem();
        // The projectile carries a one-item copy, so shrinking the held stack later does not
        // change it.
        ItemStack thrownBook = bookStack.copyWithCount(1);
        // 75% of attack damage with a floor of 4: attack 10 gives 7.5, attack 4 gives 3, which is
        // raised to 4.
        float damage = (float) Math.max(4.0D, player.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.75D);
        ThrownBookProjectile projectile = new ThrownBookProjectile(player.level(), player, thrownBook, damage);
        Vec3 look = player.getLookAngle();
        projectile.shoot(look.x, look.y, look.z, 2.5F, 1.0F);
        // The book is consumed and the cooldown set only after the entity was really added to the
        // world.
        if (!player.level().addFreshEntity(projectile)) return false;
        // Players in creative (instabuild) keep the book.
        if (!player.getAbilities().instabuild) {
            bookStack.shrink(1);
        }
        player.swing(hand, true);
        // An 8-tick cooldown on the item type, which the check at the top of throwBook reads, so
        // each book type is thrown at most once every 8 ticks.
        player.getCooldowns().addCooldown(bookItem, 8);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.WITCH_THROW, SoundSource.PLAYERS, 1.0F, 0.6F);
        return true;
    }

    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        if (!hasMadEnhancement(event.getPlayer())) return;
        // The replacement keeps the raw message's length but none of its characters.
        event.setMessage(Component.literal(scramble(event.getRawText(), event.getPlayer().getRandom())));
    }

    private static boolean isBookLike(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // Matching on substrings of the registry path means any item id containing these words
        // counts, for example minecraft:bookshelf as well as written books.
        String path = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().toLowerCase();
        return path.contains("book")
                || path.contains("tome")
                || path.contains("manual")
                || path.contains("grimoire");
    }

    /**
     * True if any learned skill is a MadEnhancementSkill or a subclass of it; it is recomputed on
     * every event.
     */
    private static boolean hasMadEnhancement(Player player) {
        return SkillAPI.getSkillsFrom(player)
                .getLearnedSkills()
                .stream()
                .map(ManasSkillInstance::getSkill)
                .anyMatch(skill -> skill instanceof MadEnhancementSkill);
    }

    private static String scramble(String original, RandomSource random) {
        // An empty message still produces one symbol.
        int length = Math.max(1, original.length());
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(SCRAMBLE_CHARS.charAt(random.nextInt(SCRAMBLE_CHARS.length())));
        }
        return builder.toString();
    }
}
