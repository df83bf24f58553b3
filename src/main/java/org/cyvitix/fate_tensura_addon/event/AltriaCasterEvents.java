/*
 * Connects Altria Caster features to NeoForge events. A server tick drives shared world systems
 * and periodic sweeps. Each server player's tick runs per-tick upkeep plus a once-a-second batch,
 * and login and entity-join events restore state. Incoming damage to living entities goes through
 * a fixed pipeline in one handler: a cancellation returns early, and each later step adjusts the
 * amount left by the earlier ones. The two iron overloads judge a damage source first by what
 * struck, then by the item involved.
 */
package org.cyvitix.fate_tensura_addon.event;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.cyvitix.fate_tensura_addon.ability.magecraft.altriacaster.FlySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altriacaster.AltriaTerritorySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altriacaster.CaliburnSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altriacaster.CharismaOfHopeSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altriacaster.HolySwordCreationSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altriacaster.ProtectionOfTheLakeSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.altriacaster.AroundCaliburnSkill;
import org.cyvitix.fate_tensura_addon.altriacaster.AltriaAvalon;
import org.cyvitix.fate_tensura_addon.altriacaster.AvalonGate;
import org.cyvitix.fate_tensura_addon.altriacaster.AvalonGifts;
import org.cyvitix.fate_tensura_addon.altriacaster.AvalonTrial;
import org.cyvitix.fate_tensura_addon.altriacaster.BellMagic;
import org.cyvitix.fate_tensura_addon.altriacaster.Bells;
import org.cyvitix.fate_tensura_addon.altriacaster.CamelotWalls;
import org.cyvitix.fate_tensura_addon.altriacaster.HopeField;

/**
 * Altria Caster runtime hooks: server and player timers, the Staff of Selection's cost modifier, and
 * damage adjustments such as {@link #IRON_WEAKNESS} for faerie natures.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class AltriaCasterEvents {
    private AltriaCasterEvents() {
    }

    /** Damage multiplier iron deals to faerie-natured targets. */
    public static final float IRON_WEAKNESS = 1.5F;

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // Sweeps run once per second, on the tick whose count leaves remainder 7, and all use
        // overworld game time as a common clock. The four system ticks below run on every server
        // tick.
        if (server.getTickCount() % 20 == 7) {
            long now = server.overworld().getGameTime();
            CharismaOfHopeSkill.sweep(now);
            CaliburnSkill.sweep(now);
            AroundCaliburnSkill.sweep(now);
            AvalonGifts.sweep(now);
        }
        BellMagic.serverTick(server);
        HopeField.get(server).tick(server);
        AvalonGate.get(server).tick(server);
        // This callback lets the walls hand an owner and a stone to AltriaTerritorySkill for a
        // refund.
        CamelotWalls.get(server).tick(server, (owner, stone) ->
                AltriaTerritorySkill.refund(server, owner, stone));
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // On login the player first receives the current wall state, and then their territory
            // skill is settled.
            CamelotWalls.get(player.server).sync(player.server, player);
            AltriaTerritorySkill.settle(player);
        }
    }

    @SubscribeEvent
    public static void onJoin(net.neoforged.neoforge.event.entity.EntityJoinLevelEvent event) {
        // Only server-side joins of living entities reach AvalonGifts, and players joining a level
        // pass through here as well.
        if (!event.getLevel().isClientSide()
                && event.getEntity() instanceof net.minecraft.world.entity.LivingEntity living)
            AvalonGifts.joined(living);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Holding the Staff of Selection lowers magic cost.
        staffCost(player);
        AroundCaliburnSkill.tick(player);
        AvalonTrial.tick(player);
        // Under the lake's protection the holder never runs out of air.
        if (player.isUnderWater() && ProtectionOfTheLakeSkill.has(player)) {
            // This runs every tick, before the once-a-second gate, so the air meter stays at its
            // maximum the whole time.
            player.setAirSupply(player.getMaxAirSupply());
        }
        // The remaining upkeep runs once per second, on ticks where the player's own tick count
        // leaves remainder 13.
        if (player.tickCount % 20 != 13) return;
        CharismaOfHopeSkill.tick(player);
        ProtectionOfTheLakeSkill.tick(player);
        AltriaAvalon.tick(player);
        AvalonGifts.tick(player, player.level().getGameTime());
        Bells.apply(player);
        FlySkill.tick(player);
    }

    /**
     * A fixed id lets the one modifier be found, replaced or removed without stacking.
     */
    private static final net.minecraft.resources.ResourceLocation STAFF_COST =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "staff_of_selection_cost");

    private static void staffCost(ServerPlayer player) {
        var cost = player.getAttribute(io.github.manasmods.tensura.registry.attribute.TensuraAttributes.MAGIC_COST_MULTIPLIER);
        if (cost == null) return;
        boolean held = org.cyvitix.fate_tensura_addon.item.altriacaster.StaffOfSelectionItem.held(player);
        boolean applied = cost.getModifier(STAFF_COST) != null;
        // Nothing changes when holding the staff already matches whether the modifier is present,
        // so the attribute is touched only when the staff is taken up or put away.
        if (held == applied) return;
        // ADD_MULTIPLIED_TOTAL with -0.25 multiplies the final cost by 0.75, so a cost multiplier
        // of 1.0 becomes 0.75. The modifier is transient and is not written to the save; the next
        // tick adds it again if the staff is still held.
        if (held) cost.addOrUpdateTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                STAFF_COST, -0.25, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        else cost.removeModifier(STAFF_COST);
    }

    /** Dying during the Avalon trial loses the trial instead. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onDeath(net.neoforged.neoforge.event.entity.living.LivingDeathEvent event) {
        // HIGHEST priority lets the trial claim the death before lower-priority listeners see it.
        if (event.getEntity() instanceof ServerPlayer player && AvalonTrial.inTrial(player)) {
            event.setCanceled(true);
            AvalonTrial.lose(player);
        }
    }

    /**
     * HIGH priority runs this pipeline ahead of normal-priority listeners. Each step reads the
     * amount left by the step before it, so the order of the steps decides the final damage.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onIncoming(net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent event) {
        net.minecraft.world.entity.LivingEntity target = event.getEntity();
        if (target.level().isClientSide()) return;
        net.minecraft.world.damagesource.DamageSource source = event.getSource();
        // The lake's protection blocks drowning.
        if (source.is(net.minecraft.world.damagesource.DamageTypes.DROWN)
                && ProtectionOfTheLakeSkill.has(target)) {
            event.setCanceled(true);
            return;
        }
        // A melee blow with the Staff of Selection spends its charge for extra damage and knockback.
        if (source.getEntity() instanceof net.minecraft.world.entity.player.Player striker
                && source.getDirectEntity() == striker
                && !source.is(net.minecraft.tags.DamageTypeTags.IS_PROJECTILE)
                && striker.getMainHandItem().getItem()
                instanceof org.cyvitix.fate_tensura_addon.item.altriacaster.StaffOfSelectionItem) {
            // Only a direct melee hit, not tagged as a projectile, from a player holding the staff
            // in the main hand gets here. A bonus of zero or less adds nothing and skips the
            // knockback and particles.
            float bonus = org.cyvitix.fate_tensura_addon.item.altriacaster.StaffOfSelectionItem.spend(striker);
            if (bonus > 0) {
                event.setAmount(event.getAmount() + bonus);
                // This is the unit vector from striker to target. knockback pushes against the
                // direction it is given, so passing the negated x and z drives the target away
                // from the striker.
                net.minecraft.world.phys.Vec3 push = target.position().subtract(striker.position()).normalize();
                // Strength grows with the bonus; for example, a bonus of 20 gives 1.2 + 0.2 = 1.4.
                target.knockback(1.2 + bonus / 100.0, -push.x, -push.z);
                // Flags the velocity change so the server sends it to clients.
                target.hurtMarked = true;
                if (target.level() instanceof net.minecraft.server.level.ServerLevel slevel)
                    slevel.sendParticles(new org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions(
                                    org.cyvitix.fate_tensura_addon.registry.particle.AllParticles.FATE_GLOW.get(),
                                    new org.joml.Vector3f(1f, 0.85f, 0.4f), 0.6f),
                            target.getX(), target.getY() + target.getBbHeight() * 0.6, target.getZ(),
                            24, 0.4, 0.4, 0.4, 0.08);
            }
        }
        // Faerie natures take extra damage from iron.
        if (org.cyvitix.fate_tensura_addon.trait.FateTraits.has(target,
                org.cyvitix.fate_tensura_addon.trait.FateTrait.FAE) && iron(source))
            event.setAmount(event.getAmount() * IRON_WEAKNESS);
        // Caliburn's shield cancels the hit.
        if (CaliburnSkill.shield(target)) {
            event.setCanceled(true);
            return;
        }
        // Attacker-side damage changes.
        if (source.getEntity() instanceof net.minecraft.world.entity.LivingEntity attacker) {
            // The staff bonus is added before the iron multiplier, so both are scaled together.
            // For example, a 6-point iron hit with a 10-point bonus on a faerie target arrives
            // here as (6 + 10) × 1.5 = 24. Caliburn's change then feeds the holy-sword step.
            event.setAmount(CaliburnSkill.outgoing(
                    attacker, target, source, event.getAmount()));
            event.setAmount(HolySwordCreationSkill.spell(
                    attacker, target, source, event.getAmount()));
        }
        // Target-side wards reduce what is left.
        event.setAmount(AroundCaliburnSkill.guard(target, event.getAmount()));
        // The wards run last, so they reduce the fully modified amount, and CasterToolItem works
        // on whatever AroundCaliburnSkill left.
        event.setAmount(org.cyvitix.fate_tensura_addon.item.altriacaster.CasterToolItem.ward(target, event.getAmount()));
    }

    /** Whether the damage comes from iron: iron golems, iron weapons in hand, iron arrows or thrown iron items. */
    public static boolean iron(net.minecraft.world.damagesource.DamageSource source) {
        net.minecraft.world.entity.Entity direct = source.getDirectEntity();
        if (direct instanceof net.minecraft.world.entity.animal.IronGolem) return true;
        // A hit counts as melee when the direct entity and the causing entity are the same living
        // entity and the type is not tagged as a projectile. The weapon is then the attacker's
        // main-hand item.
        if (direct instanceof net.minecraft.world.entity.LivingEntity living && direct == source.getEntity()
                && !source.is(net.minecraft.tags.DamageTypeTags.IS_PROJECTILE))
            return iron(living.getMainHandItem());
        // An arrow is judged by the item it would drop when picked up.
        if (direct instanceof net.minecraft.world.entity.projectile.AbstractArrow arrow)
            return iron(arrow.getPickupItemStackOrigin());
        // A thrown projectile that supplies an item is judged by that item.
        if (direct instanceof net.minecraft.world.entity.projectile.ItemSupplier thrown)
            return iron(thrown.getItem());
        // Any other direct entity, or none at all, is not iron.
        return false;
    }

    public static boolean iron(net.minecraft.world.item.ItemStack stack) {
        if (stack.isEmpty()) return false;
        net.minecraft.world.item.Item item = stack.getItem();
        // Tiered tools and weapons of the iron tier count whatever their name.
        if (item instanceof net.minecraft.world.item.TieredItem tiered
                && tiered.getTier() == net.minecraft.world.item.Tiers.IRON)
            return true;
        // Otherwise anything whose registry id names iron counts.
        String id = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(item).getPath();
        // Only the path is checked, so any namespace matches. "iron_sword" matches by prefix,
        // "raw_iron" by suffix and "a_iron_b" by the middle form, while "ironwood" matches none of
        // the three.
        return id.startsWith("iron_") || id.contains("_iron_") || id.endsWith("_iron");
    }
}
