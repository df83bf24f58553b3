/*
 * Runs the Daikokuten race's server-side events. The handlers keep a halving scale modifier in
 * step with the race, run once-a-second upkeep on players and advance Paradise and burrow rooms
 * each server tick. They also record who offends a burrow, handle servitude offers and rice-ball
 * feeding, return a Daikokuten to his shrine on respawn, and tell a joining player which servants
 * serve which masters. Burrow and servitude state lives in the called classes; this class keeps
 * only the modifier id. Paradise is closed when the server stops.
 */
package org.cyvitix.fate_tensura_addon.event;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.daikokuten.MeritoriousServiceSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.daikokuten.PropagationSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.daikokuten.SentientBenefitSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.daikokuten.ServitudeSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.daikokuten.Virtue;
import org.cyvitix.fate_tensura_addon.entity.daikokuten.DaikokuMouseEntity;
import org.cyvitix.fate_tensura_addon.item.daikokuten.RiceBallItem;
import org.cyvitix.fate_tensura_addon.network.DaikokutenPayloads;
import org.cyvitix.fate_tensura_addon.race.servant.chacha.ChachaRace;
import org.cyvitix.fate_tensura_addon.race.servant.daikokuten.DaikokutenRace;
import org.cyvitix.fate_tensura_addon.race.servant.ibaraki.IbarakiRace;
import org.cyvitix.fate_tensura_addon.territory.burrow.BurrowFolk;
import org.cyvitix.fate_tensura_addon.territory.burrow.BurrowRooms;
import org.cyvitix.fate_tensura_addon.territory.burrow.BurrowSecretBlock;
import org.cyvitix.fate_tensura_addon.territory.burrow.Burrows;
import org.cyvitix.fate_tensura_addon.territory.burrow.Paradise;

/**
 * Daikokuten's size, burrow and servitude events.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class DaikokutenEvents {
    public static final double HEIGHT = 0.9;
    /**
     * Every Daikokuten scale modifier uses this single id, so setHeight can find, replace and
     * remove it without touching modifiers added by other races.
     */
    private static final ResourceLocation HEIGHT_ID = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
            "daikokuten_height");

    private DaikokutenEvents() {
    }

    /** Initialises Meritorious Service. */
    public static void init() {
        MeritoriousServiceSkill.init();
    }

    /** Applies the Daikokuten scale modifier when small, removes it otherwise. */
    public static void setHeight(final LivingEntity entity, final boolean small) {
        // Entities without a scale attribute are left unchanged.
        final AttributeInstance scale = entity.getAttribute(Attributes.SCALE);
        if (scale == null) {
            return;
        }
        // When not small, removal does nothing if the modifier is absent. When small, the modifier
        // is rewritten only if it is missing or its amount is more than 1.0E-6 away from -0.5, so
        // repeated calls leave a correct modifier alone. With ADD_MULTIPLIED_BASE, a base scale of
        // 1.0 becomes 1.0 + 1.0 × -0.5 = 0.5.
        if (!small) {
            scale.removeModifier(HEIGHT_ID);
        } else if (scale.getModifier(HEIGHT_ID) == null
                || Math.abs(scale.getModifier(HEIGHT_ID).amount() - -0.5) > 1.0E-6) {
            // Any old modifier with this id is removed before the new one is added, so the
            // attribute never holds two modifiers under the same id.
            scale.removeModifier(HEIGHT_ID);
            scale.addPermanentModifier(new AttributeModifier(
                    HEIGHT_ID, -0.5, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(final PlayerTickEvent.Post event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        // Sentient Benefit runs every tick.
        if (event.getEntity() instanceof final ServerPlayer holderTick) {
            // Sentient Benefit runs on every server tick, ahead of the once-a-second gate below.
            SentientBenefitSkill.tick(holderTick);
        }
        // The rest runs once a second, on ticks where tickCount mod 20 is 13: ticks 13, 33, 53 and
        // so on.
        if (event.getEntity().tickCount % 20 != 13) {
            return;
        }
        // The race is checked on every pass, so a player who is no longer Daikokuten loses the
        // modifier within a second.
        setHeight(event.getEntity(), DaikokutenRace.isDaikokuten(event.getEntity()));
        // Daikokuten see in the dark.
        if (DaikokutenRace.isDaikokuten(event.getEntity())) {
            // The effect lasts 400 ticks and is renewed every 20, so it never runs out while the
            // race holds. It is ambient, shows no particles and shows no icon.
            event.getEntity().addEffect(new MobEffectInstance(
                    MobEffects.NIGHT_VISION, 400, 0, true, false, false));
        }
        if (event.getEntity() instanceof final ServerPlayer player) {
            PropagationSkill.tick(player);
            ServitudeSkill.tick(player);
            // Because 600 is a multiple of 20, this only matches on ticks the outer gate already
            // allows: 13, 613, 1213 and so on, which is once every thirty seconds.
            if (player.tickCount % 600 == 13) {
                Virtue.shelter(player);
            }
        }
    }

    /* Race sizes are re-applied after respawn and dimension change. */
    @SubscribeEvent
    public static void onRespawnSize(final PlayerEvent.PlayerRespawnEvent event) {
        // Respawning creates a new player entity, so the race scales are applied again here.
        sizes(event.getEntity());
    }

    @SubscribeEvent
    public static void onDimensionSize(final PlayerEvent.PlayerChangedDimensionEvent event) {
        sizes(event.getEntity());
    }

    private static void sizes(final Player player) {
        if (player.level().isClientSide()) {
            return;
        }
        // Each race's setHeight removes its own modifier when the race does not match, so at most
        // the matching race's scale remains.
        setHeight(player, DaikokutenRace.isDaikokuten(player));
        ChachaEvents.setHeight(player, ChachaRace.isChacha(player));
        IbarakiEvents.setHeight(player, IbarakiRace.isIbaraki(player));
    }


    /** Marks an attacker as offending every burrow owner the victim belongs to,
     *  unless the attacker is burrow folk or allied with the victim. */
    @SubscribeEvent
    public static void onHurt(final LivingDamageEvent.Post event) {
        final LivingEntity victim = event.getEntity();
        // Client-side damage, sources that are not living, and self-inflicted damage are ignored.
        if (victim.level().isClientSide() || !(event.getSource().getEntity() instanceof final LivingEntity attacker)
                || attacker == victim) {
            return;
        }
        // Owners come from three places: a mouse's owner, the victim itself if it owns a burrow,
        // and the masters of any burrow the victim serves.
        final List<UUID> owners = new ArrayList<>();
        if (victim instanceof final DaikokuMouseEntity mouse && mouse.getOwnerUUID() != null) {
            owners.add(mouse.getOwnerUUID());
        }
        if (victim instanceof final ServerPlayer player
                && Burrows.of(player.getServer(), player.getUUID()) != null) {
            owners.add(player.getUUID());
        }
        owners.addAll(BurrowFolk.servantsOf(victim));
        for (final UUID owner : owners) {
            // An attacker is recorded as offending an owner only if it is not folk of that owner's
            // burrow and neither side counts the other as allied.
            if (!BurrowSecretBlock.folk(attacker, owner) && !attacker.isAlliedTo(victim)
                    && !victim.isAlliedTo(attacker)) {
                BurrowFolk.offended(owner, attacker.getUUID());
            }
        }
    }

    @SubscribeEvent
    public static void onServerTick(final ServerTickEvent.Post event) {
        Paradise.tick(event.getServer());
        BurrowRooms.tick(event.getServer());
    }

    @SubscribeEvent
    public static void onServerStopping(final ServerStoppingEvent event) {
        // Paradise keeps the lights it put out only in memory, so open runs end while the levels
        // can still take them back.
        Paradise.closeAll();
    }

    /**
     * Shift-clicking a player with an empty hand offers servitude; right-clicking a
     * creature that isn't an enemy with a rice ball feeds it.
     */
    @SubscribeEvent
    public static void onInteract(final PlayerInteractEvent.EntityInteract event) {
        final Player player = event.getEntity();
        if (player.level().isClientSide()) {
            return;
        }
        // A player target only ever leads to a servitude offer, so a rice ball used on a player
        // does nothing.
        if (event.getTarget() instanceof final Player servant) {
            // Cancelling with SUCCESS stops any further handling of the click once the offer has
            // been accepted.
            if (player.isShiftKeyDown() && player.getItemInHand(event.getHand()).isEmpty()
                    && ServitudeSkill.accept(player, servant)) {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
            }
            return;
        }
        final ItemStack stack = player.getItemInHand(event.getHand());
        // Feeding needs a rice ball in the hand used and a living target that is not an Enemy. The
        // click is consumed only when feed reports success.
        if (stack.getItem() instanceof final RiceBallItem ball
                && event.getTarget() instanceof final LivingEntity target
                && !(target instanceof Enemy)) {
            if (ball.feed(stack, target, player)) {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
            }
        }
    }

    /** Daikokuten respawns at his burrow's shrine while it stands. */
    @SubscribeEvent
    public static void onRespawn(final PlayerEvent.PlayerRespawnEvent event) {
        // Respawns after leaving the End are skipped, as are players who are not Daikokuten.
        if (event.isEndConquered() || !(event.getEntity() instanceof final ServerPlayer player)
                || !DaikokutenRace.isDaikokuten(player)) {
            return;
        }
        final Burrows.Burrow burrow = Burrows.of(player.getServer(), player.getUUID());
        if (burrow == null) {
            return;
        }
        // The burrow stores its dimension as text. A level that cannot be found, or a lost shrine,
        // leaves the normal respawn point in place.
        final ServerLevel level = player.getServer()
                .getLevel(ResourceKey.create(Registries.DIMENSION,
                        ResourceLocation.parse(burrow.dimension)));
        if (level == null || Burrows.shrineLost(level, burrow)) {
            return;
        }
        // The player lands centred on the block two south of the burrow core, with yaw 180 so he
        // faces north toward the core, and pitch 0.
        final BlockPos at = burrow.core().south(2);
        player.teleportTo(level, at.getX() + 0.5, at.getY(), at.getZ() + 0.5, Set.of(), 180, 0);
    }

    /** Sends a joining player the masters of every online servant. */
    @SubscribeEvent
    public static void onLogin(final PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof final ServerPlayer joined)) {
            return;
        }
        // The joined player is also in this list, so if they serve a master they receive their own
        // pair too. One Folk payload is sent for each online player who has a master.
        for (final ServerPlayer other : joined.getServer().getPlayerList().getPlayers()) {
            final UUID master = ServitudeSkill.master(other);
            if (master != null) {
                PacketDistributor.sendToPlayer(joined,
                        new DaikokutenPayloads.Folk(other.getUUID(), master));
            }
        }
    }
}
