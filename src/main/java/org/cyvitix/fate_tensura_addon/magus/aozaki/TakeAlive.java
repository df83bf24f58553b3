package org.cyvitix.fate_tensura_addon.magus.aozaki;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetPassengersPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityMountEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.entity.aozaki.LesserPuppetEntity;
import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.magus.workshop.Workshops;
import org.cyvitix.fate_tensura_addon.network.DownedPayload;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;

/**
 * Handlers run on the NeoForge game bus. FLAG marks bodies this class downed, so the get-up step
 * in onTick runs once after the effect ends.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class TakeAlive {
    /** How long the downed state lasts. */
    public static final int DOWNED_MINUTES = 10;
    private static final String FLAG = "fate_downed";
    private static final ResourceLocation BURDEN = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "carrying_downed");

    private TakeAlive() {
    }

    public static boolean downed(LivingEntity e) {
        return e.hasEffect(AllEffects.DOWNED);
    }

    /*The player who takes foes alive: the killer itself or the owner of the killer, if that player has the
     * take-alive graft.
     */
    private static Player taker(Entity killer) {
        Player p = killer instanceof Player player ? player
                : killer instanceof OwnableEntity own && own.getOwner() instanceof Player owner ? owner : null;
        return p != null && CrestGraftSkill.takesAlive(p) ? p : null;
    }

    /*A fatal blow against a crest-bearer, struck by a player who takes foes alive, does not kill. It leaves the foe
     * at one HP and downed instead; they get up on their own once the downed effect runs out.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity e = event.getEntity();
        // Sources that bypass invulnerability always kill, even a downed body, and so does any
        // death on the client.
        if (!(e.level() instanceof ServerLevel level) || event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return;
        }
        /*While downed, only a living causer can finish the body; any other death is cancelled. */
        if (downed(e) && !(event.getSource().getEntity() instanceof LivingEntity)) {
            event.setCanceled(true);
            e.setHealth(1.0F);
            return;
        }
        // Falls back to kill credit when the source has no entity, so a fall or burn after a
        // player's hit still counts as that player's blow.
        Entity killer = event.getSource().getEntity() != null ? event.getSource().getEntity() : e.getKillCredit();
        Player taker = killer == null ? null : taker(killer);
        // A taker can never down themselves, and only foes that carry a crest to take are spared.
        if (taker == null || taker == e || !CrestGraftSkill.hasCrestToTake(level, e)) {
            return;
        }
        event.setCanceled(true);
        e.setHealth(1.0F);
        // A repeat fatal blow on a downed body refreshes the effect to the full length without a
        // second message or sound.
        boolean already = downed(e);
        down(level, e);
        if (!already) {
            taker.displayClientMessage(Component.translatable("fate_tensura_addon.take_alive.downed", e.getDisplayName(), DOWNED_MINUTES)
                    .withStyle(ChatFormatting.DARK_RED), true);
            level.playSound(null, e.blockPosition(), SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.HOSTILE, 1.0F, 0.6F);
        }
    }

    /*If a downed body dies anyway, the downed state is cleared and the body is taken off whatever carries it. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDied(LivingDeathEvent event) {
        LivingEntity e = event.getEntity();
        if (e.level().isClientSide() || !e.getPersistentData().getBoolean(FLAG)) {
            return;
        }
        e.getPersistentData().remove(FLAG);
        e.removeEffect(AllEffects.DOWNED);
        if (e.isPassenger()) {
            // getVehicle is non-null here because isPassenger was true.
            setDown(e, e.getVehicle().position());
        }
        sync(e, false);
    }

    private static void down(ServerLevel level, LivingEntity e) {
        // Effects are collected first and removed afterwards, because removing inside the loop
        // would change the collection being iterated.
        List<Holder<MobEffect>> harm = new ArrayList<>();
        for (MobEffectInstance fx : e.getActiveEffects()) {
            // DOWNED is left in place so the addEffect below refreshes it instead of starting it
            // anew.
            if (fx.getEffect().value().getCategory() == MobEffectCategory.HARMFUL && !fx.is(AllEffects.DOWNED)) {
                harm.add(fx.getEffect());
            }
        }
        harm.forEach(e::removeEffect);
        e.setAirSupply(e.getMaxAirSupply());
        // 10 minutes * 60 seconds * 20 ticks = 12000 ticks. No particles, but the icon shows.
        e.addEffect(new MobEffectInstance(AllEffects.DOWNED, DOWNED_MINUTES * 60 * 20, 0, false, false, true));
        e.clearFire();
        e.getPersistentData().putBoolean(FLAG, true);
        if (e instanceof Mob mob) {
            // Keeps the mob from despawning while downed and stops it chasing its old target.
            mob.setPersistenceRequired();
            mob.setTarget(null);
        }
        sync(e, true);
    }

    /*Tells tracking clients and the entity itself whether it is downed; later viewers are covered by
     * onStartTracking and onLogin.
     */
    private static void sync(LivingEntity e, boolean downed) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(e, new DownedPayload(e.getId(), downed));
    }

    private static void syncPassengers(Entity vehicle) {
        if (vehicle instanceof ServerPlayer player) {
            // Sends the rider list to the carrying player's own connection, so their client sees
            // the body get on or off.
            player.connection.send(new ClientboundSetPassengersPacket(player));
        }
    }

    /*Set while this class moves riders itself, so onMount lets those dismounts through. */
    private static boolean moving;

    public static void mount(LivingEntity e, Entity carrier) {
        Entity old = e.getVehicle();
        // try/finally makes sure moving is reset even if a riding call throws; a stuck true would
        // let every downed body dismount freely.
        moving = true;
        try {
            e.stopRiding();
            // force is true, so the carrier's usual rules on who may ride are skipped.
            e.startRiding(carrier, true);
        } finally {
            moving = false;
        }
        // The previous vehicle is synced too, so its client drops the body it no longer carries.
        if (old != null) {
            syncPassengers(old);
        }
        syncPassengers(carrier);
    }

    /** Takes a body off whatever carries it and places it at the given position. */
    public static void setDown(LivingEntity e, Vec3 at) {
        Entity old = e.getVehicle();
        moving = true;
        try {
            e.stopRiding();
        } finally {
            moving = false;
        }
        // Teleports only after dismounting; a passenger is moved along with its vehicle.
        e.teleportTo(at.x, at.y, at.z);
        if (old != null) {
            syncPassengers(old);
        }
    }

    @SubscribeEvent
    public static void onTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity e) || e.level().isClientSide()) {
            return;
        }
        // Every 10 ticks, twice a second, the carry slowdown is checked for every player, downed
        // or not.
        if (e instanceof Player player && player.tickCount % 10 == 0) {
            burden(player);
        }
        /*Downed bodies are kept at one HP or more, breathing and unburnt until the effect ends. */
        if (!e.getPersistentData().getBoolean(FLAG)) {
            return;
        }
        if (downed(e)) {
            if (e.getHealth() < 1.0F) {
                e.setHealth(1.0F);
                // Resetting deathTime stops a death animation that started below one HP from
                // carrying on.
                e.deathTime = 0;
            }
            e.setAirSupply(e.getMaxAirSupply());
            e.clearFire();
            return;
        }
        // FLAG is cleared first so this get-up step runs only once per downing.
        e.getPersistentData().remove(FLAG);
        sync(e, false);
        /*The effect has ended: the body gets up and leaves its carrier. */
        if (e.isPassenger()) {
            setDown(e, e.getVehicle().position());
        }
        e.level().playSound(null, e.blockPosition(), SoundEvents.ARMOR_EQUIP_LEATHER.value(), SoundSource.HOSTILE, 1.0F, 0.7F);
    }

    /*Slows a player while a downed body rides on them. */
    private static void burden(Player player) {
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null) {
            return;
        }
        // Only the first passenger counts; a downed body riding second gives no slowdown.
        boolean carrying = player.getFirstPassenger() instanceof LivingEntity c && downed(c);
        if (carrying && !speed.hasModifier(BURDEN)) {
            // ADD_MULTIPLIED_TOTAL with -0.25 scales the final speed by 0.75, e.g. 0.1 becomes
            // 0.075. Transient, so it is not saved with the player.
            speed.addTransientModifier(new AttributeModifier(BURDEN, -0.25, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        } else if (!carrying && speed.hasModifier(BURDEN)) {
            speed.removeModifier(BURDEN);
        }
    }

    /*A downed body cannot dismount on its own while its carrier is alive; moves made by this class pass. */
    @SubscribeEvent
    public static void onMount(EntityMountEvent event) {
        // Once the carrier is dead or gone, the body may dismount.
        if (!moving && event.isDismounting() && event.getEntityMounting() instanceof LivingEntity e
                && downed(e) && e.getVehicle() != null && e.getVehicle().isAlive()) {
            event.setCanceled(true);
        }
    }

    /** Downed entities deal no direct damage. */
    @SubscribeEvent
    public static void onHurt(LivingIncomingDamageEvent event) {
        // Only the direct entity is checked, so a projectile fired by a downed entity is not
        // cancelled here.
        if (event.getSource().getDirectEntity() instanceof LivingEntity attacker && downed(attacker)) {
            event.setCanceled(true);
            return;
        }
        /*Downed bodies only take damage from living causers or from sources that bypass invulnerability. */
        LivingEntity e = event.getEntity();
        if (downed(e) && !event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                && !(event.getSource().getEntity() instanceof LivingEntity)) {
            event.setCanceled(true);
        }
    }

    /** Downed bodies receive no harmful effects. */
    @SubscribeEvent
    public static void onEffect(MobEffectEvent.Applicable event) {
        // DOWNED itself always passes so a repeat downing can refresh it.
        if (downed(event.getEntity()) && !event.getEffectInstance().is(AllEffects.DOWNED)
                && event.getEffectInstance().getEffect().value().getCategory() == MobEffectCategory.HARMFUL) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }

    /**
     * A downed player cannot strike.
     */
    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        if (downed(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /**
     * A downed player cannot use held items.
     */
    @SubscribeEvent
    public static void onUseItem(PlayerInteractEvent.RightClickItem event) {
        if (downed(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /*Empty main hand on a downed body picks it up; on an owned puppet while carrying one, hands the body over. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getEntity();
        if (event.getHand() != InteractionHand.MAIN_HAND || !player.getMainHandItem().isEmpty()) {
            return;
        }
        if (!(event.getTarget() instanceof LivingEntity target)) {
            return;
        }
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        // A downed player can neither carry nor hand over a body.
        if (downed(player)) {
            return;
        }
        /*Hand the carried body to an owned, unladen puppet, which stops following. */
        if (player.getFirstPassenger() instanceof LivingEntity carried && downed(carried)
                && target instanceof LesserPuppetEntity puppet && puppet.isOwnedBy(player) && !puppet.isVehicle()) {
            puppet.setFollowing(false);
            mount(carried, puppet);
            player.displayClientMessage(Component.translatable("fate_tensura_addon.take_alive.handed", carried.getDisplayName())
                    .withStyle(ChatFormatting.GRAY), true);
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }
        // A player who already carries something cannot pick up another, and a body already on
        // this player is not remounted.
        if (!downed(target) || player.isVehicle() || target.getVehicle() == player) {
            return;
        }
        mount(target, player);
        level.playSound(null, player.blockPosition(), SoundEvents.ARMOR_EQUIP_LEATHER.value(), SoundSource.PLAYERS, 1.0F, 0.8F);
        player.displayClientMessage(Component.translatable("fate_tensura_addon.take_alive.carried", target.getDisplayName())
                .withStyle(ChatFormatting.GRAY), true);
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    /*Sneak-right-click a block with an empty hand to set the carried body down next to it. */
    @SubscribeEvent
    public static void onClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        if (event.getHand() != InteractionHand.MAIN_HAND || !player.isShiftKeyDown() || !player.getMainHandItem().isEmpty()) {
            return;
        }
        if (!(player.getFirstPassenger() instanceof LivingEntity carried) || !downed(carried) || player.level().isClientSide()) {
            return;
        }
        // The body goes in the block next to the clicked face, at its bottom centre: block (3, 64,
        // 5) gives (3.5, 64, 5.5).
        BlockPos at = event.getPos().relative(event.getFace());
        setDown(carried, Vec3.atBottomCenterOf(at));
        player.displayClientMessage(Component.translatable("fate_tensura_addon.take_alive.set_down", carried.getDisplayName())
                .withStyle(ChatFormatting.GRAY), true);
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // Uses FLAG rather than the effect, which may not be known yet for a freshly loaded
        // entity. Only the downed state is sent; bodies that are not downed need nothing.
        if (event.getTarget() instanceof LivingEntity e && e.getPersistentData().getBoolean(FLAG)
                && event.getEntity() instanceof ServerPlayer viewer) {
            PacketDistributor.sendToPlayer(viewer, new DownedPayload(e.getId(), true));
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Lets a downed player who logs back in see their own state.
        if (event.getEntity().getPersistentData().getBoolean(FLAG)) {
            sync(event.getEntity(), true);
        }
    }

    /*A puppet carrying a body sets it down once it stands in one of its owner's Aozaki workshops and guards it there;
     * otherwise it walks to the nearest such workshop.
     */
    public static void haul(ServerLevel level, LesserPuppetEntity puppet, LivingEntity carried) {
        UUID owner = puppet.getOwnerUUID();
        if (owner == null) {
            return;
        }
        // Null when the owner is offline; delivery still happens, only the message is dropped.
        Player master = level.getPlayerByUUID(owner);
        if (Workshops.ownedAt(level, puppet.blockPosition(), owner, MagusFamily.AOZAKI, 2, 0.0) != null) {
            setDown(carried, puppet.position());
            puppet.setGuardPost(puppet.blockPosition());
            if (master != null) {
                master.displayClientMessage(Component.translatable("fate_tensura_addon.take_alive.delivered", carried.getDisplayName())
                        .withStyle(ChatFormatting.GOLD), false);
            }
            return;
        }
        /*The route to the workshop is only re-planned every 10 ticks. */
        if (puppet.tickCount % 10 != 0) {
            return;
        }
        Workshops.Entry home = Workshops.nearestOwnedEntry(level, puppet.blockPosition(), owner, MagusFamily.AOZAKI, 2);
        if (home == null) {
            // The missing-workshop warning repeats at most every 200 ticks, ten seconds, while no
            // workshop is found.
            if (puppet.tickCount % 200 == 0 && master != null) {
                master.displayClientMessage(Component.translatable("fate_tensura_addon.take_alive.no_atelier")
                        .withStyle(ChatFormatting.RED), true);
            }
            return;
        }
        puppet.setGuardPost(home.core());
        // Adding 0.5 to x and z walks to the centre of the core block; 1.1 is the speed passed to
        // the navigator.
        puppet.getNavigation().moveTo(home.core().getX() + 0.5, home.core().getY(), home.core().getZ() + 0.5, 1.1);
    }
}
