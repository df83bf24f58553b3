/*
 * Maintains Projection copies and dual-wield combat on the server. A once-per-second player tick
 * removes faded copies from the inventory and cursor, expires reinforcement on surviving stacks,
 * and analyses both held items. Melee hits and arrow or trident impacts feed a throttled passive
 * analysis of the striking weapon through read. Dropped copies and copies in foreign container
 * slots are removed. onAttack and onIncoming both read the fate_offhand_blow marker: the first
 * picks a per-hand attack-strength timer, and the second rescales the damage and clears the
 * marker. Rho Aias runs at low priority and absorbs what is left of a hit.
 */
package org.cyvitix.fate_tensura_addon.event;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.cyvitix.fate_tensura_addon.entity.emiya.RhoAiasEntity;
import org.cyvitix.fate_tensura_addon.item.emiya.KanshouBakuyaItem;
import org.cyvitix.fate_tensura_addon.item.melusine.InnocenceArondightItem;
import org.cyvitix.fate_tensura_addon.item.melusine.RayHorizonLanceItem;
import org.cyvitix.fate_tensura_addon.magus.emiya.Projection;
import org.cyvitix.fate_tensura_addon.magus.emiya.Reinforce;
import org.cyvitix.fate_tensura_addon.mixin.LivingEntityAttackAccessor;

/**
 * Projection — Emiya's copying.
 * <ul>
 *   <li>every 20 ticks, on server players: fade expired projections (inventory and
 *       cursor item), expire reinforcement, and analyse the held weapons;</li>
 *   <li>passive read on melee ({@code LivingIncomingDamage}) and on arrows landing
 *       ({@code ProjectileImpact});</li>
 *   <li>Rho Aias absorbs incoming damage;</li>
 *   <li>projections can't be dropped, and containers other than the player's own
 *       inventory are purged of them;</li>
 *   <li>dual-wield attack timers and damage factors.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class ProjectionEvents {
    private ProjectionEvents() {}

    // -- per-player maintenance: expiry, analysis ---------------------------------

    @SubscribeEvent
    public static void onPlayerTick(final PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.tickCount % 20 != 0) return;

        // Takes one timestamp so every stack in this pass is checked against the same time.
        final long now = player.level().getGameTime();
        final Inventory inventory = player.getInventory();

        // Inventory stacks first (the carried stack gets its own check below).
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            final ItemStack stack = inventory.getItem(i);
            if (Projection.fades(stack, player, now)) {
                // Clearing the slot by index removes the whole stack, not one item.
                inventory.setItem(i, ItemStack.EMPTY);
                // stack still holds the removed item, so its overloaded flag picks the break
                // effect over the plain fade effect.
                if (Projection.overloaded(stack)) {
                    Projection.breakFx(player.serverLevel(), player.getX(), player.getY() + 1, player.getZ());
                } else {
                    Projection.fadeFx(player.serverLevel(), player.getX(), player.getY() + 1, player.getZ());
                }
            } else {
                // Only stacks that survive get their reinforcement expired and the imageOutside
                // check.
                Reinforce.expire(stack, now);
                Projection.imageOutside(stack, player, now);
            }
        }
        // The cursor stack is not one of the inventory slots, so it is checked on its own, with no
        // effects and no reinforcement expiry.
        if (Projection.fades(player.containerMenu.getCarried(), player, now)) {
            player.containerMenu.setCarried(ItemStack.EMPTY);
        }

        // Analyse both held items with each Projection skill the player has.
        for (ManasSkillInstance projection : new ManasSkillInstance[] {
                Projection.skill(player), Projection.lesserSkill(player)}) {
            // A player may have either skill, both or neither, so each skill present analyses both
            // hands. With both skills, each item is analysed twice per pass.
            if (projection == null) continue;
            // The last argument is 1 for held items here and 3 for items that struck the player in
            // read.
            Projection.analyse(player, projection, player.getMainHandItem(), 1);
            Projection.analyse(player, projection, player.getOffhandItem(), 1);
        }
    }

    // -- passive read: struck by something -----------------------------------------

    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void onStruck(final LivingIncomingDamageEvent event) {
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)) return;
        // Projectile hits have the projectile as the direct entity, so they fail this check and
        // are left to onShotAt.
        if (event.getSource().getDirectEntity() != attacker) return;
        // HIGHEST priority with receiveCanceled set means the weapon is read even if another
        // handler later cancels or cancelled the damage.
        read(event.getEntity(), attacker.getMainHandItem());
    }

    // -- passive read: hit by an arrow or trident ------------------------------------

    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void onShotAt(final ProjectileImpactEvent event) {
        // Hits on blocks have no entity and are ignored.
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit)) return;
        if (!(hit.getEntity() instanceof LivingEntity target)) return;
        if (!(event.getProjectile() instanceof AbstractArrow arrow)) return;
        // A trident reads the item it will return as, while other arrows read the weapon that
        // fired them, or EMPTY when there is none, which read then ignores.
        final ItemStack weapon = arrow instanceof ThrownTrident
                ? arrow.getPickupItemStackOrigin()
                : (arrow.getWeaponItem() == null ? ItemStack.EMPTY : arrow.getWeaponItem());
        read(target, weapon);
    }

    /** Rho Aias, resolved late so it absorbs the already adjusted damage. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onShielded(final LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        final RhoAiasEntity shield = RhoAiasEntity.of(event.getEntity());
        // Without a shield, or when the shield is not facing the damage source, the hit passes
        // through untouched.
        if (shield == null || !shield.facing(event.getSource())) return;
        if (event.getSource().is(DamageTypeTags.BYPASSES_SHIELD)) return;
        // absorb returns the damage left over. A result of 0 or less cancels the hit; otherwise,
        // for example, 10 incoming with 4 returned lands as 4.
        final double left = shield.absorb(event.getAmount());
        if (left <= 0) event.setCanceled(true);
        else event.setAmount((float) left);
    }

    /** Struck with {@code weapon}: analyse it, if the target has Projection. */
    private static void read(final LivingEntity target, final ItemStack weapon) {
        if (target.level().isClientSide() || weapon.isEmpty()) return;
        final ManasSkillInstance projection = Projection.skill(target);
        if (projection == null) return;
        final long now = target.level().getGameTime();
        // getLong gives 0 when the key is absent, so the first read passes once game time reaches
        // 10. After a read at time 100, reads from 101 to 109 are skipped and 110 is allowed.
        if (now - target.getPersistentData().getLong("fate_projection_read") < 10) return; // once per half second
        // The time is stored only when the read proceeds, so skipped hits do not push the window
        // back.
        target.getPersistentData().putLong("fate_projection_read", now);
        Projection.analyse(target, projection, weapon, 3);
    }

    // -- dropped projections vanish ---------------------------------------------------

    @SubscribeEvent
    public static void onDrop(final EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        // Cancelling the join stops the item entity from spawning, so a dropped copy is destroyed
        // with only the fade effect left.
        if (event.getEntity() instanceof ItemEntity item && Projection.isCopy(item.getItem())) {
            Projection.fadeFx((ServerLevel) event.getLevel(), item.getX(), item.getY() + 0.3, item.getZ());
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onClose(final PlayerContainerEvent.Close event) {
        // Both callers pass stored as true, which removes any copy rather than only faded ones.
        purge(event.getEntity(), event.getContainer(), true);
    }

    @SubscribeEvent
    public static void onOpen(final PlayerContainerEvent.Open event) {
        // Remove any projections stored in the opened container.
        purge(event.getEntity(), event.getContainer(), true);
    }

    private static void purge(final Player player, final AbstractContainerMenu menu, final boolean stored) {
        // The player's own inventory menu is never purged.
        if (player.level().isClientSide() || menu == player.inventoryMenu) return;
        final long now = player.level().getGameTime();
        for (final Slot slot : menu.slots) {
            // Slots backed by the player's inventory are skipped, so copies the player carries
            // stay and only the container's own slots are cleared.
            if (slot.container == player.getInventory()) continue;
            final ItemStack stack = slot.getItem();
            if (stored ? Projection.isCopy(stack) : Projection.fades(stack, player, now)) slot.set(ItemStack.EMPTY);
        }
    }

    // -- dual wield ---------------------------------------------------------------------

    /** Paired weapons keep a separate attack-strength timer for each hand. */
    @SubscribeEvent
    public static void onAttack(final AttackEntityEvent event) {
        final Player player = event.getEntity();
        if (player.level().isClientSide()) return;
        // Any of the three pairings switches the player to separate per-hand timers; otherwise
        // vanilla timing applies.
        boolean dual = KanshouBakuyaItem.paired(player)
                || InnocenceArondightItem.twinned(player)
                || RayHorizonLanceItem.paired(player);
        if (!dual) return;
        final long now = player.level().getGameTime();
        final CompoundTag data = player.getPersistentData();
        // An offhand blow within the last tick uses the offhand timer.
        final long blow = data.getLong("fate_offhand_blow");
        // An offhand marker set at most 1 tick ago selects the offhand timer. For example, a
        // marker at 499 with now at 500 gives fate_blow_off.
        final String key = blow > 0 && now - blow <= 1 ? "fate_blow_off" : "fate_blow_main";
        // Ticks since that hand last swung, or 100 if it never has, clamped to 0–100 below. A main
        // swing at 480 and now at 500 sets the ticker to 20.
        long since = data.contains(key) ? now - data.getLong(key) : 100;
        ((LivingEntityAttackAccessor) player)
                .fate$setAttackStrengthTicker((int) Math.max(0, Math.min(100, since)));
        // Stored after the ticker is set, so the next swing of this hand measures from now.
        data.putLong(key, now);
    }

    /** Reinforcement and paired-blade damage factors for melee hits. */
    @SubscribeEvent
    public static void onIncoming(final LivingIncomingDamageEvent event) {
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)) return;
        if (event.getSource().getDirectEntity() != attacker) return;
        final var level = attacker.level();
        // The base factor is 1 plus the mainhand's reinforcement power at the current time.
        double factor = 1.0 + Reinforce.power(attacker.getMainHandItem(), level.getGameTime());
        if (KanshouBakuyaItem.paired(attacker)) {
            // The pair bonus applies only to Kanshou Bakuya, not to the other paired weapons that
            // onAttack checks.
            factor *= 1.25; // pair bonus
            final var data = attacker.getPersistentData();
            final long blow = data.getLong("fate_offhand_blow");
            if (blow > 0 && level.getGameTime() - blow <= 1) {
                // Removing the marker makes an offhand blow rescale only one hit.
                data.remove("fate_offhand_blow");
                final long now = level.getGameTime();
                // An offhand blow deals damage as the offhand blade rather than the mainhand one.
                factor *= (Projection.attack(attacker.getOffhandItem()) + 1.0)
                        / (Projection.attack(attacker.getMainHandItem()) + 1.0)
                        * (1.0 + Reinforce.power(attacker.getOffhandItem(), now))
                        / (1.0 + Reinforce.power(attacker.getMainHandItem(), now));
            }
        }
        // Leaves the amount untouched when no factor applies.
        if (factor != 1.0) event.setAmount((float) (event.getAmount() * factor));
    }
}
