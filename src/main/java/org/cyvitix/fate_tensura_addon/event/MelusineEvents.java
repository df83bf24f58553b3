package org.cyvitix.fate_tensura_addon.event;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.damage.TensuraDamageSource;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.melusine.DragonHeartSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.melusine.EternalArmsMasterySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.melusine.PerryDancerSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.enkidu.AgeOfBabylonSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.melusine.AlbionSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.melusine.NowUnknownSkill;
import org.cyvitix.fate_tensura_addon.item.melusine.RayHorizonLanceItem;
import org.cyvitix.fate_tensura_addon.melusine.MelusineDragon;
import org.cyvitix.fate_tensura_addon.melusine.MelusineLake;
import org.cyvitix.fate_tensura_addon.network.MelusinePayloads;
import org.cyvitix.fate_tensura_addon.race.servant.melusine.MelusineRace;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/** Melusine event wiring: server/player ticks, damage guard, lance sweep, Perry Dancer crits, death/login/respawn resets. */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class MelusineEvents {
    /**
     * Re-entrancy guard for lance AoE: the sweep's inner {@code hurt} re-fires
     * {@link LivingIncomingDamageEvent}, and without this each bystander struck by the sweep
     * would sweep again.
     */
    private static boolean sweeping;

    private MelusineEvents() {
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MelusineLake.serverTick(event.getServer());
        AlbionSkill.serverTick();
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Form changes, skills and the root run every tick; the rest every 20 ticks.
        MelusineDragon.tick(player);
        NowUnknownSkill.tick(player);
        AlbionSkill.tick(player);
        // Transforming, Albion and Now Unknown's charge all hold the player in place.
        root(player, MelusineDragon.changing(player) || AlbionSkill.rooted(player) || NowUnknownSkill.charging(player));
        // Fires once per 20 ticks, when tickCount mod 20 is 11 (ticks 11, 31, 51, ...). The root
        // call above runs every tick, so root is cleared on the first tick after all three states
        // end.
        if (player.tickCount % 20 != 11) {
            return;
        }
        DragonHeartSkill.tick(player);
        perryDancer(player);
        SkillAPI.getSkillsFrom(player).getSkill(PersonalFateSkill.MELUSINE_TERRITORY_CREATION.get())
                .ifPresent(instance -> MelusineLake.tick(player, instance.isMastered(player)));
    }

    // ---------------------------------------------------------- Eternal Arms / Perry Dancer

    /**
     * Eternal Arms Mastery hit reinforcement: while active, weapon blows and
     * Battle-Will art strikes deal extra damage (20% / 35% mastered) and
     * earn one mastery point (rate-limited to once every 40 ticks).
     */
    @SubscribeEvent
    public static void onIncoming(LivingIncomingDamageEvent event) {
        // Sources with no entity, or a non-living one, are ignored, and this runs only on the
        // server.
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker) || attacker.level().isClientSide()) {
            return;
        }
        ManasSkillInstance arms = EternalArmsMasterySkill.active(attacker);
        if (arms == null) {
            return;
        }
        boolean weapon = EternalArmsMasterySkill.weaponBlow(attacker, event.getSource());
        boolean art = event.getSource() instanceof TensuraDamageSource t
                && t.tensura$getAbilityInstance() != null
                && TohsakaEvents.battlewill(t.tensura$getAbilityInstance().getSkill());
        if (!weapon && !art) {
            return;
        }
        double bonus = arms.isMastered(attacker)
                ? 1.35
                : 1.2;
        // Worked example: a 10-damage blow becomes 12 (13.5 mastered), then is scaled by the
        // unweakened factor.
        event.setAmount((float) (event.getAmount() * bonus * EternalArmsMasterySkill.unweakened(attacker)));
        long now = attacker.level().getGameTime();
        // A missing key reads as 0, so the first qualifying hit always scores. After a point at
        // tick 1000, the next can come at tick 1040 at the earliest.
        if (now - attacker.getPersistentData().getLong("fate_eam_last") >= 40L) {
            attacker.getPersistentData().putLong("fate_eam_last", now);
            arms.addMasteryPoint(attacker);
            arms.markDirty();
        }
    }

    /** Grants Perry Dancer at Melusine stage 3 or higher once Eternal Arms Mastery is mastered. */
    private static void perryDancer(ServerPlayer player) {
        if (MelusineRace.stage(player) < 3) {
            return;
        }
        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        // An already learned Perry Dancer returns here, so the gained message is shown once.
        if (skills.getSkill(PersonalFateSkill.PERRY_DANCER.get()).isPresent()) {
            return;
        }
        if (skills.getSkill(PersonalFateSkill.ETERNAL_ARMS_MASTERY.get())
                .map(instance -> instance.isMastered(player)).orElse(false)) {
            // The message is shown only if learnSkill reports success.
            if (skills.learnSkill(PersonalFateSkill.PERRY_DANCER.get())) {
                player.displayClientMessage(Component.translatable("fate_tensura_addon.skill.perry_dancer.gained"), false);
            }
        }
    }

    /** Perry Dancer: a chance to force a crit (30% / 45% mastered), a raised crit
     *  multiplier (2.0x / 2.3x mastered), and a mastery point for every crit. */
    @SubscribeEvent
    public static void onCrit(CriticalHitEvent event) {
        ManasSkillInstance dancer = PerryDancerSkill.dancing(event.getEntity());
        if (dancer == null) {
            return;
        }
        boolean mastered = dancer.isMastered(event.getEntity());
        int chance = mastered
                ? 45
                : 30;
        // The roll runs only on a non-crit: nextInt(100) gives 0..99, so values below 30 (or 45)
        // force the crit.
        if (!event.isCriticalHit() && event.getEntity().getRandom().nextInt(100) < chance) {
            event.setCriticalHit(true);
        }
        // The rest applies only to crits, whether natural or forced.
        if (!event.isCriticalHit()) {
            return;
        }
        // This replaces whatever multiplier the event carried rather than scaling it.
        event.setDamageMultiplier(mastered
                ? 2.3F
                : 2.0F);
        // The crit logic runs on either side, but mastery is awarded only on the server.
        if (!event.getEntity().level().isClientSide()) {
            dancer.addMasteryPoint(event.getEntity());
            dancer.markDirty();
        }
    }

    /**
     * Holds the player in place: movement speed, jump and flight are pushed to 0 with a
     * transient modifier while rooted, and leftover horizontal and upward velocity is cleared.
     */
    private static final ResourceLocation ROOT =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "melusine_rooted");

    /**
     * ADD_MULTIPLIED_TOTAL with -1.0 scales the final value by (1 - 1) = 0. The hasModifier checks
     * keep at most one ROOT modifier, so calling this every tick with the same flag changes
     * nothing.
     */
    private static void root(ServerPlayer player, boolean on) {
        for (Holder<Attribute> attribute : List.of(
                Attributes.MOVEMENT_SPEED, Attributes.JUMP_STRENGTH, Attributes.FLYING_SPEED)) {
            AttributeInstance instance = player.getAttribute(attribute);
            // Attributes the player lacks are skipped.
            if (instance == null) {
                continue;
            }
            if (on && !instance.hasModifier(ROOT)) {
                instance.addTransientModifier(new AttributeModifier(ROOT, -1.0D,
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            } else if (!on && instance.hasModifier(ROOT)) {
                instance.removeModifier(ROOT);
            }
        }
        if (on) {
            Vec3 v = player.getDeltaMovement();
            // Flying stops dead; otherwise only downward motion is kept.
            if (player.getAbilities().flying || Math.abs(v.x) + Math.abs(v.z) > 0.01 || v.y > 0.0D) {
                // Math.min keeps a fall and drops upward motion. hurtMarked makes the server push
                // the new velocity to the client.
                player.setDeltaMovement(0.0D, player.getAbilities().flying ? 0.0D : Math.min(0.0D, v.y), 0.0D);
                player.hurtMarked = true;
            }
        }
    }

    // ---------------------------------------------------------------- damage guard

    /**
     * Cancels all incoming damage while transforming, while Albion is active
     * and while in Now Unknown's flight.
     */
    @SubscribeEvent
    public static void onGuard(LivingIncomingDamageEvent event) {
        if (MelusineDragon.changing(event.getEntity()) || AlbionSkill.active(event.getEntity())
                || NowUnknownSkill.flying(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /**
     * Paired Ray Horizon lances: a stab adds half the target's armor value to the blow,
     * a slash splashes half the blow onto nearby foes.
     */
    @SubscribeEvent
    public static void onLance(LivingIncomingDamageEvent event) {
        // Only direct player blows; sweep damage and ability damage don't trigger it.
        if (sweeping || !(event.getSource().getEntity() instanceof Player attacker)
                || attacker.level().isClientSide() || event.getSource().getDirectEntity() != attacker
                || !RayHorizonLanceItem.paired(attacker)) {
            return;
        }
        if (event.getSource() instanceof TensuraDamageSource t && t.tensura$getAbilityInstance() != null) {
            return;
        }
        // An off-hand blow recorded within the last tick marks this hit as the off-hand strike,
        // which uses the opposite stance of the main-hand lance.
        CompoundTag data = attacker.getPersistentData();
        long blow = data.getLong("fate_offhand_blow");
        // An off-hand record counts only at its own tick or the next. Once used, it is removed, so
        // it marks a single hit.
        boolean off = blow > 0L && attacker.level().getGameTime() - blow <= 1L;
        // slash = off XOR (main hand is a non-pierce lance). With a slash lance in the main hand,
        // main-hand hits slash and off-hand hits stab; with a pierce lance it is the reverse.
        boolean slash = off != ((attacker.getMainHandItem().getItem() instanceof RayHorizonLanceItem l)
                && !l.pierce());
        LivingEntity target = event.getEntity();
        if (off) {
            data.remove("fate_offhand_blow");
        }
        if (!slash) {
            // Stab stance: adds half the target's armor value.
            event.setAmount((float) (event.getAmount() + 0.5D * target.getArmorValue()));
            return;
        }
        // An off-hand slash deals 0.9x.
        if (off) {
            // This is applied before the splash is computed, so 10 damage becomes 9 and each foe
            // takes 4.5.
            event.setAmount(event.getAmount() * 0.9F);
        }
        // Slash splash: 50% of the blow to nearby foes.
        float splash = (float) (event.getAmount() * 0.5D);
        double r = 3.0D;
        sweeping = true;
        try {
            // The box is inflated by 3, then trimmed to a sphere of radius 3 (distance squared
            // below 9). The target, the attacker and non-foes are left out.
            for (LivingEntity other : target.level().getEntitiesOfClass(
                    LivingEntity.class, target.getBoundingBox().inflate(r),
                    o -> o != target && o != attacker && o.distanceToSqr(target) < r * r
                            && AgeOfBabylonSkill.foe(attacker, o))) {
                // This source has the attacker as its direct entity and would pass the checks
                // above, which is why the sweeping flag is set. The finally block clears it even
                // if a hurt call throws.
                other.hurt(attacker.damageSources().playerAttack(attacker), splash);
            }
        } finally {
            sweeping = false;
        }
        if (attacker.level() instanceof ServerLevel level) {
            // 10 particles, spread 1.2 blocks horizontally (r * 0.4).
            level.sendParticles(new FateColoredParticleOptions(
                            AllParticles.FATE_GLOW.get(),
                            MelusineDragon.CYAN, 0.8F),
                    target.getX(), target.getY(0.6D), target.getZ(),
                    10, r * 0.4D, 0.2D, r * 0.4D, 0.05D);
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Dying ends Albion and drops the dragon form.
            AlbionSkill.finish(player);
            MelusineDragon.revert(player);
        }
    }

    // ------------------------------------------------------------------ housekeeping

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // The current form is resent on login, respawn and dimension change.
        MelusineDragon.sync(event.getEntity());
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        MelusineDragon.sync(event.getEntity());
    }

    @SubscribeEvent
    public static void onDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        MelusineDragon.sync(event.getEntity());
    }

    /** Shape observer: a player entering someone's tracking range must render their current form. */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // Form 0 sends nothing, so a viewer only gets a packet for a non-zero form.
        if (event.getTarget() instanceof Player seen && event.getEntity() instanceof ServerPlayer viewer
                && MelusineDragon.form(seen) != 0) {
            PacketDistributor.sendToPlayer(viewer, new MelusinePayloads.Form(seen.getId(), MelusineDragon.form(seen)));
        }
    }
}
