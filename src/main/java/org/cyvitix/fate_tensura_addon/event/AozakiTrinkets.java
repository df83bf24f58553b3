/*
 * Connects the addon's Aozaki items and systems to game events. Server ticks, deaths and server
 * shutdown go to MysticEyes, and SpaceBoxes gets ticks and player logins; inside the space box
 * dimension, block drops are cancelled and explosions break no blocks. Incoming damage is changed
 * in two ways: physical blows from spirit-striking attackers against spirits are cancelled and
 * dealt again as magic damage, and fire damage from a gloves carrier is scaled up. Each player
 * tick draws Rune Smoke particles. Once a second it grants magicule, clears targeting by spirit
 * mobs and switches the cruel attribute modifiers on or off.
 */
package org.cyvitix.fate_tensura_addon.event;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.cyvitix.fate_tensura_addon.body.Body;
import org.cyvitix.fate_tensura_addon.entity.aozaki.LesserPuppetEntity;
import org.cyvitix.fate_tensura_addon.entity.aozaki.SimulacrumEntity;
import org.cyvitix.fate_tensura_addon.item.aozaki.ProstheticArmItem;
import org.cyvitix.fate_tensura_addon.item.aozaki.PuppetCaseItem;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.magus.MysticEyes;
import org.cyvitix.fate_tensura_addon.magus.aozaki.AozakiPath;
import org.cyvitix.fate_tensura_addon.magus.aozaki.SpaceBoxes;
import org.cyvitix.fate_tensura_addon.race.magus.aozaki.AozakiRace;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.magus.AozakiItems;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.joml.Vector3f;

/**
 * Event hooks for the Aozaki trinkets: the Salamander Gloves' fire bonus, Touko's glasses and her
 * "cruel" modifiers, Rune Smoke, spirit-striking blows, the Puppet Case, and the upkeep that the
 * Mystic Eyes and the space boxes need.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class AozakiTrinkets {

    /**
     * Every member is static and is reached through the event bus or called directly, so no
     * instance is ever needed.
     */
    private AozakiTrinkets() {
    }

    public static final double GLOVES_COST = 0.75D;

    /** Multiplier on incoming fire damage dealt by a Salamander Gloves carrier. */
    public static final double GLOVES_FIRE = 1.25D;

    /** Touko's "cruel action": +25% attack damage ... */
    public static final double CRUEL_ATTACK = 0.25D;
    /** ... and -30% armour while unmasked. */
    public static final double CRUEL_ARMOUR = -0.30D;

    /**
     * Fixed ids let addOrUpdateTransientModifier replace the modifier instead of stacking a copy
     * each second, and let removeModifier find it again.
     */
    private static final ResourceLocation CRUEL_ATTACK_ID =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "touko_cruel_attack");
    private static final ResourceLocation CRUEL_ARMOUR_ID =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "touko_cruel_armour");

    /**
     * Only sources carrying this tag are turned into spirit-reaching magic damage.
     */
    private static final TagKey<DamageType> PHYSICAL =
            TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("tensura", "is_physical"));
    /**
     * Counted as fire by fire() alongside the vanilla fire tag.
     */
    private static final TagKey<DamageType> MAGIC_FIRE =
            TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("tensura", "is_magic_fire"));

    /** Set while a spirit blow is re-dealt as magic damage, so that re-dealing does not recurse. */
    private static final ThreadLocal<Boolean> REDEALING = ThreadLocal.withInitial(() -> false);

    /**
     * Runs after each server tick's work, SpaceBoxes before MysticEyes.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        SpaceBoxes.tick(event.getServer());
        MysticEyes.tick(event.getServer());
    }

    /** Tells the Mystic Eyes about a death that was not cancelled. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        // Lowest priority lets every other handler cancel first, so MysticEyes only hears of
        // deaths that actually go ahead.
        if (!event.isCanceled()) {
            MysticEyes.died(event.getEntity());
        }
    }

    /** Lets the space boxes rescue a player on login. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // The check leaves rescue() to players on the server side.
        if (event.getEntity() instanceof ServerPlayer player) {
            SpaceBoxes.rescue(player);
        }
    }

    /** Blocks broken in the space box dimension drop nothing. */
    @SubscribeEvent
    public static void onDrops(BlockDropsEvent event) {
        if (event.getLevel().dimension() == SpaceBoxes.DIMENSION) {
            event.setCanceled(true);
        }
    }

    /** Explosions in the space box dimension destroy no blocks. */
    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (event.getLevel().dimension() == SpaceBoxes.DIMENSION) {
            // Only the block list is emptied, so the explosion still affects entities.
            event.getAffectedBlocks().clear();
        }
    }

    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) {
        // Resets whatever MysticEyes holds between runs of the server.
        MysticEyes.clear();
    }

    /** Whether this hitter's physical blows reach spirits. */
    public static boolean strikesSpirits(LivingEntity hitter) {
        if (hitter instanceof Player player) {
            // A player reaches spirits while worn() reports a non-empty prosthetic arm stack.
            return !ProstheticArmItem.worn(player).isEmpty();
        }
        // design flag 128 marks a puppet that strikes spirits
        return hitter instanceof LesserPuppetEntity puppet && puppet.design().has(128);
    }

    /** Whether the entity carries the Salamander Gloves. */
    public static boolean gloves(LivingEntity entity) {
        return GateTreasureEvents.carries(entity, AozakiItems.SALAMANDER_GLOVES.get());
    }

    /**
     * Tags are checked first; otherwise the damage type's key path is searched, so a type such as
     * "soul_flame" counts as fire even without a tag.
     */
    public static boolean fire(DamageSource source) {
        if (source.is(DamageTypeTags.IS_FIRE) || source.is(MAGIC_FIRE)) {
            return true;
        }
        // A holder with no key yields an empty path, which matches none of the words, so the
        // result is false.
        String path = source.typeHolder().unwrapKey().map(k -> k.location().getPath()).orElse("");
        return path.contains("fire") || path.contains("flame") || path.contains("burn");
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        if (!(victim.level() instanceof ServerLevel)) {
            return;
        }
        DamageSource source = event.getSource();

        // The hitter must also be the direct entity, so only blows dealt in person qualify, not
        // projectiles. REDEALING stops the magic damage dealt below from entering this branch
        // again.
        if (!REDEALING.get() && source.getEntity() instanceof LivingEntity hitter
                && source.getDirectEntity() == hitter && strikesSpirits(hitter)
                && ProstheticArmItem.spirit(victim) && source.is(PHYSICAL)) {

            float amount = event.getAmount();
            // The amount is read first because the original hit is cancelled and its full value is
            // carried over unchanged.
            event.setCanceled(true);

            // victim.hurt fires this same event again on this thread, so the flag must be set
            // before the call. The finally block clears it even if hurt throws, or later spirit
            // blows would never be re-dealt.
            REDEALING.set(true);
            try {
                victim.hurt(MagecraftHelper.source(null, hitter, hitter, TensuraDamageTypes.MAGIC_GENERIC, 0), amount);
            } finally {
                REDEALING.set(false);
            }
            return;
        }

        float amount = event.getAmount();

        // The attacker is the source entity, so a gloves carrier's fire projectiles count too; for
        // example, 8 fire damage becomes 10.
        if (source.getEntity() instanceof LivingEntity attacker && fire(source) && gloves(attacker)) {
            amount = amount * (float) GLOVES_FIRE;
        }

        // setAmount is called only when the gloves actually changed the value.
        if (amount != event.getAmount()) {
            event.setAmount(amount);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }

        // Faint smoke drift at the head while Rune Smoke is active.
        MobEffectInstance smoke = player.getEffect(AllEffects.RUNE_SMOKE);
        // One grey particle every 10 ticks, just above the eyes.
        if (smoke != null && player.tickCount % 10 == 0) {
            level.sendParticles(new FateColoredParticleOptions(
                            AllParticles.FATE_GLOW_SOFT.get(), new Vector3f(0.7F, 0.72F, 0.78F), 0.35F),
                    player.getX(), player.getEyeY() + 0.1D, player.getZ(), 1, 0.1D, 0.1D, 0.1D, 0.005D);
        }

        // Once a second: Rune Smoke makes nearby spirit mobs drop the player as target.
        if (player.tickCount % 20 != 11) {
            // This return also skips cruel(), so the cruel modifiers are refreshed only once every
            // 20 ticks.
            return;
        }
        if (smoke != null) {
            // While more than 2000 ticks remain, the player gains 0.5% of max magicule each
            // second; with a max of 10000 that is 50 per second.
            if (smoke.getDuration() > 2000) {
                EnergyHelper.gainMagicule(player, EnergyHelper.getMaxMagicule(player) * 0.005D, EnergyHelper.GainType.NORMAL);
            }
            // Searches a box widened by 32 blocks in every direction and takes only spirit mobs
            // whose current target is this player.
            for (Mob mob : level.getEntitiesOfClass(Mob.class,
                    player.getBoundingBox().inflate(32.0D),
                    m -> m.getTarget() == player && ProstheticArmItem.spirit(m))) {
                mob.setTarget(null);
            }
        }
        // Runs whether or not Rune Smoke is active.
        cruel(player);
    }

    /** Glasses worn on the face count only when raised; otherwise having them in the inventory counts. */
    public static boolean toukoUnmasked(Player player) {
        Body body = Body.of(player);
        if (body.face().is(AozakiItems.TOUKOS_GLASSES.get())) {
            return body.raised;
        }
        return player.getInventory().contains(s -> s.is(AozakiItems.TOUKOS_GLASSES.get()));
    }

    private static void cruel(Player player) {
        // The bonus needs both the ILLEGITIMATE path and unmasked glasses; if either stops
        // holding, the next once-a-second check removes the modifiers.
        boolean on = AozakiRace.pathOf(player) == AozakiPath.ILLEGITIMATE && toukoUnmasked(player);

        var attack = player.getAttribute(Attributes.ATTACK_DAMAGE);
        var armour = player.getAttribute(Attributes.ARMOR);
        // If the player lacks either attribute, nothing is added or removed.
        if (attack == null || armour == null) {
            return;
        }
        if (on) {
            // ADD_MULTIPLIED_TOTAL scales the final value by 1 plus the amount, so 8 attack
            // becomes 10 and 10 armour becomes 7. Transient modifiers are not saved, so they are
            // applied again on each check.
            attack.addOrUpdateTransientModifier(new AttributeModifier(
                    CRUEL_ATTACK_ID, CRUEL_ATTACK, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            armour.addOrUpdateTransientModifier(new AttributeModifier(
                    CRUEL_ARMOUR_ID, CRUEL_ARMOUR, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        } else {
            // Runs every second while the bonus is off, including when the modifiers are already
            // gone.
            attack.removeModifier(CRUEL_ATTACK_ID);
            armour.removeModifier(CRUEL_ARMOUR_ID);
        }
    }

    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        // The LivingEntity pattern only binds the target for pack(); the two puppet types decide
        // whether the case is used.
        if (event.getItemStack().getItem() instanceof PuppetCaseItem
                && (event.getTarget() instanceof LesserPuppetEntity || event.getTarget() instanceof SimulacrumEntity)
                && event.getTarget() instanceof LivingEntity puppet) {
            // Cancelling stops the normal entity interaction, and the case's result is returned in
            // its place.
            event.setCanceled(true);
            event.setCancellationResult(
                    PuppetCaseItem.pack(event.getEntity(), event.getHand(), puppet));
        }
    }

    @SubscribeEvent
    public static void onTarget(LivingChangeTargetEvent event) {
        // The new target is null when a mob drops its target; such changes are never cancelled.
        LivingEntity target = event.getNewAboutToBeSetTarget();
        // This blocks spirit mobs from taking a smoked target. The check in onPlayerTick clears
        // any target they already held.
        if (target != null && target.hasEffect(AllEffects.RUNE_SMOKE) && ProstheticArmItem.spirit(event.getEntity())) {
            event.setCanceled(true);
        }
    }
}
