/*
 * Handles use of the Bird Projector on the server: it checks that the user is an Aozaki magus on
 * the Illegitimate path at stage 4 or higher, finds the living entity they look at within REACH,
 * and caps live projectors allied to them at MAX. When every check passes it launches a new
 * BirdProjectorEntity at that target and spends one item, and each refusal shows a grey action-bar
 * message through say.
 */
package org.cyvitix.fate_tensura_addon.item.aozaki;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.entity.aozaki.BirdProjectorEntity;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.magus.aozaki.AozakiPath;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.cyvitix.fate_tensura_addon.race.magus.aozaki.AozakiRace;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

/**
 * Bird Projector — launches a seeker at the looked-at mob. Illegitimate path,
 * Stage 4+.
 */
public class BirdProjectorItem extends TrinketItem {

    /**
     * Range in blocks for the look target, so a mob 33 blocks away counts as no target.
     */
    public static final double REACH = 32.0;
    public static final int MAX = 2; // per caster

    public BirdProjectorItem(Item.Properties properties) {
        super(properties.stacksTo(4));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // On the client this returns success without acting, so everything below runs only on the
        // server.
        if (!(level instanceof ServerLevel server) || !(player instanceof ServerPlayer sp)) {
            return InteractionResultHolder.success(stack);
        }
        // Fails for a race other than Aozaki, for any other path, or for a stage below 4, so a
        // stage-3 Illegitimate magus gets not_yours.
        if (!(MagusRace.of(player) instanceof AozakiRace race)
                || race.path() != AozakiPath.ILLEGITIMATE || race.stage() < 4) {
            say(player, "not_yours");
            return InteractionResultHolder.fail(stack);
        }
        LivingEntity prey = MagecraftHelper.lookTarget(player, REACH);
        if (prey == null) {
            say(player, "no_target");
            return InteractionResultHolder.fail(stack);
        }
        // Counts living projectors in this level that are allied to the player, so with two
        // already out a third use is refused.
        long out = server.getEntities(AllEntities.BIRD_PROJECTOR.get(), b -> b.isAlive()).stream()
                .filter(b -> b.isAlliedTo(player)).count();
        if (out >= MAX) {
            say(player, "too_many");
            return InteractionResultHolder.fail(stack);
        }
        BirdProjectorEntity bird = AllEntities.BIRD_PROJECTOR.get().create(server);
        if (bird == null) return InteractionResultHolder.fail(stack);
        // The launch runs before the entity joins the world, so it is added with its caster and
        // prey already set.
        bird.launch(sp, prey);
        server.addFreshEntity(bird);
        server.playSound(null, player.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1.0F, 0.7F);
        server.playSound(null, player.blockPosition(), SoundEvents.PHANTOM_FLAP, SoundSource.PLAYERS, 0.8F, 1.3F);
        // Creative-mode players keep the item, and anyone else spends one from a stack of up to
        // four.
        if (!player.getAbilities().instabuild) stack.shrink(1);
        return InteractionResultHolder.consume(stack);
    }

    /**
     * Shows the key under fate_tensura_addon.bird_projector as a grey action-bar message.
     */
    private static void say(Player player, String key) {
        player.displayClientMessage(Component.translatable(
                "fate_tensura_addon.bird_projector." + key).withStyle(ChatFormatting.GRAY), true);
    }
}
