package org.cyvitix.fate_tensura_addon.event;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.EffectCures;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ArrowLooseEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.arjuna.ArjunaGod;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.arjuna.ArjunaManaBurstFlameSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.arjuna.ClairvoyanceSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.arjuna.LamplightOfTheSoulSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.DivinitySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.altria.AbstractSwordOfPromisedVictorySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.arjuna.MahapralayaCommands;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.arjuna.MahapralayaData;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.arjuna.MahapralayaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.arjuna.PashupataSkill;
import org.cyvitix.fate_tensura_addon.entity.arjuna.AgniArrowEntity;
import org.cyvitix.fate_tensura_addon.entity.arjuna.ArrowHoming;
import org.cyvitix.fate_tensura_addon.mixin.AbstractArrowAccessor;
import org.cyvitix.fate_tensura_addon.network.ArjunaFormPayload;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.TraitOverrides;
import org.jetbrains.annotations.Nullable;

/**
 * Arjuna's event handlers: {@link ClairvoyanceSkill}'s dodge odds on the
 * auto-dodge attributes and its arrow homing, Mana Burst Flame overcharge and
 * burning arrows, the evil-only restriction, Lamplight of the Soul's
 * human/god switch and Mahapralaya's hooks.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class ArjunaEvents {

    private ArjunaEvents() {}

    // ---- Channelling root: holds the player in place while channelling ----

    /** Server tick at which each entity last channelled. */
    private static final Map<UUID, Integer> CHANNELLING = new ConcurrentHashMap<>();

    /**
     * ADD_MULTIPLIED_TOTAL with -1.0 scales the final speed by (1 - 1) = 0. It shares its id with
     * AbstractSwordOfPromisedVictorySkill's root modifier, so adding or removing it here replaces
     * or removes any modifier held under that id.
     */
    private static final AttributeModifier ROOT = new AttributeModifier(
            AbstractSwordOfPromisedVictorySkill.ROOT_MODIFIER_ID, -1.0,
            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

    /** No jumping while rooted either. */
    private static final ResourceLocation NO_JUMP_ID =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                    "arjuna_channel_no_jump");

    /**
     * The same -1.0 total multiplier brings jump strength to zero.
     */
    private static final AttributeModifier NO_JUMP = new AttributeModifier(NO_JUMP_ID, -1.0,
            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

    /** Marks {@code entity} as channelling on the current server tick. */
    public static void channelling(LivingEntity entity) {
        // Nothing is recorded when the level has no server, so such a call never roots anyone.
        if (entity.level().getServer() != null) {
            CHANNELLING.put(entity.getUUID(), entity.level().getServer().getTickCount());
        }
    }

    private static void tickRoot(Player player, ServerLevel level) {
        Integer last = CHANNELLING.get(player.getUUID());
        if (last == null) return;

        // The root holds while the last channel tick is at most two ticks old.
        boolean rooted = level.getServer().getTickCount() - last <= 2;
        // The entry is dropped on the first lapsed tick. The else branch strips the modifiers that
        // once, and later ticks return early at the null check.
        if (!rooted) CHANNELLING.remove(player.getUUID());

        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        AttributeInstance jump = player.getAttribute(Attributes.JUMP_STRENGTH);

        if (rooted) {
            if (speed != null) speed.addOrUpdateTransientModifier(ROOT);
            if (jump != null) jump.addOrUpdateTransientModifier(NO_JUMP);
            // Also cancel horizontal momentum and any upward motion already in progress.
            player.setDeltaMovement(0.0, Math.min(0.0, player.getDeltaMovement().y), 0.0);
            // Marks the player so the changed velocity is sent to the client.
            player.hurtMarked = true;
        } else {
            // Each modifier is removed only when it is present.
            if (speed != null && speed.getModifier(ROOT.id()) != null) speed.removeModifier(ROOT.id());
            if (jump != null && jump.getModifier(NO_JUMP_ID) != null) jump.removeModifier(NO_JUMP_ID);
        }
    }

    public static void init() {
        // Noble Phantasms cannot be activated while in human form.
        SkillEvents.ACTIVATE_SKILL.register((instance, entity, keyNumber, mode) -> {
            // A missing instance falls through to pass.
            ManasSkillInstance triggered = instance.get();
            if (triggered != null && ArjunaGod.isHuman(entity)
                    && NoblePhantasmFateSkill.isNoblePhantasm(triggered.getSkill())) {
                // The message goes out server-side only, but the activation is refused on both
                // sides.
                if (entity instanceof Player player && !player.level().isClientSide()) {
                    player.displayClientMessage(Component.translatable(
                            "fate_tensura_addon.skill.lamplight_of_the_soul.no_np").withStyle(ChatFormatting.GRAY), true);
                }
                return EventResult.interruptFalse();
            }
            return EventResult.pass();
        });
    }

    /** The first learned Clairvoyance instance of {@code entity}, or null. */
    @Nullable
    private static ManasSkillInstance clairvoyance(LivingEntity entity) {
        // With several Clairvoyance instances, the iteration order of the learned skills decides
        // which one counts.
        for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(entity).getLearnedSkills()) {
            if (instance.getSkill() instanceof ClairvoyanceSkill) return instance;
        }
        return null;
    }

    /** The Mana Burst Flame instance of {@code entity}, or null. */
    @Nullable
    private static ManasSkillInstance manaBurst(LivingEntity entity) {
        return SkillAPI.getSkillsFrom(entity).getSkill(PersonalFateSkill.ARJUNA_MANA_BURST_FLAME.get()).orElse(null);
    }

    // ---- Clairvoyance dodge, held on the tensura attributes ---------------

    private static final ResourceLocation MELEE_DODGE =
            ResourceLocation.fromNamespaceAndPath(
                    "fate_tensura_addon", "arjuna_clairvoyance_melee");
    private static final ResourceLocation PROJECTILE_DODGE =
            ResourceLocation.fromNamespaceAndPath(
                    "fate_tensura_addon", "arjuna_clairvoyance_projectile");

    /** Persistent-data flag on arrows loosed with Mana Burst Flame. */
    private static final String BURST_KEY = "fate_mana_burst";

    /** Overcharge ticks paid so far by each drawing player. */
    private static final Map<UUID, Integer> OVERCHARGE =
            new ConcurrentHashMap<>();

    /** Overcharge carried from the loose into the arrow that joins the level. */
    private static final Map<UUID, Integer> LOOSED =
            new ConcurrentHashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (!(player.level() instanceof ServerLevel level)) return;
        // Overcharge not claimed by an arrow during this tick is dropped.
        LOOSED.remove(player.getUUID());
        // The dodge odds are refreshed once every 20 ticks, so a change in Clairvoyance shows up
        // within at most 20 ticks.
        if (player.tickCount % 20 == 0) {
            refreshDodge(player);
        }
        tickOvercharge(player, level);
        tickTranscendence(player);
        tickRoot(player, level);
        tickLamplight(player);
    }

    private static void refreshDodge(Player player) {
        ManasSkillInstance instance = clairvoyance(player);
        double chance = instance == null ? 0.0
                : ((ClairvoyanceSkill) instance.getSkill()).dodgeChance(instance, player);
        setModifier(player.getAttribute(TensuraAttributes.AUTO_MELEE_DODGE_CHANCE), MELEE_DODGE, chance);
        setModifier(player.getAttribute(TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE), PROJECTILE_DODGE, chance);
    }

    private static void setModifier(@Nullable AttributeInstance attribute, ResourceLocation id, double value) {
        if (attribute == null) return;
        // A chance of zero or less removes the modifier instead of holding a zero. A player
        // without Clairvoyance therefore carries no modifier.
        if (value <= 0.0) {
            attribute.removeModifier(id);
        } else {
            // Adding or updating under a fixed id replaces the earlier value, so refreshes never
            // stack.
            attribute.addOrUpdateTransientModifier(new AttributeModifier(id, value,
                    AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /**
     * Steers homing arrows and trails flame behind Mana Burst Flame arrows
     * while they are in flight.
     */
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        // Agni arrows never get homing steering or the flame trail here.
        if (!(event.getEntity() instanceof AbstractArrow arrow) || arrow instanceof AgniArrowEntity) return;
        if (!(arrow.level() instanceof ServerLevel level)) return;
        boolean homing = arrow.getPersistentData().contains("fate_homing_target");
        boolean burning = arrow.getPersistentData().getBoolean(BURST_KEY);
        if (!homing && !burning) return;
        // Arrows stuck in the ground keep their flags but neither steer nor trail flame.
        if (((AbstractArrowAccessor) arrow).fate$isInGround()) return;
        if (homing) ArrowHoming.steer(arrow);
        if (burning) level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                arrow.getX(), arrow.getY(), arrow.getZ(), 2, 0.05, 0.05, 0.05, 0.01);
    }

    /**
     * While a bow is drawn for more than 20 ticks with Mana Burst Flame toggled,
     * pays mana each tick to build overcharge and shows it as flames at the bow.
     */
    private static void tickOvercharge(Player player, ServerLevel level) {
        ManasSkillInstance instance = manaBurst(player);
        boolean charging = instance != null && instance.isToggled()
                && player.isUsingItem()
                && player.getUseItem().getItem() instanceof BowItem
                && player.getTicksUsingItem() > 20;
        if (!charging) {
            // Releasing the bow, switching items or toggling the skill off resets the count. The
            // loose event fires before this post-tick, so it still finds the count.
            OVERCHARGE.remove(player.getUUID());
            return;
        }

        int ticks = OVERCHARGE.getOrDefault(player.getUUID(), 0);
        // The count caps at 40 and only grows while EnergyHelper reports energy left. Otherwise it
        // holds at its current value.
        if (ticks < 40
                && !EnergyHelper.isOutOfEnergy(player, 0.0, 250.0)) {
            ticks++;
            OVERCHARGE.put(player.getUUID(), ticks);
        }

        // Particles only every other tick.
        if (player.tickCount % 2 != 0) return;
        Vec3 look = player.getLookAngle();
        Vec3 tip = player.getEyePosition().add(look.scale(0.7)).add(0.0, -0.3, 0.0);
        // Zero to seven ticks give one flame, and 40 ticks give 1 + 40 / 8 = 6.
        int flames = 1 + ticks / 8;
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                tip.x, tip.y, tip.z, flames, 0.25, 0.25, 0.25, 0.01);
        // The sparks show only at the 40-tick cap.
        if (ticks >= 40) {
            level.sendParticles(AgniArrowEntity.BLUE_SPARK,
                    tip.x, tip.y, tip.z, 2, 0.3, 0.3, 0.3, 0.02);
        }
    }

    /** Hands the drawn overcharge on to the arrow about to be loosed. */
    @SubscribeEvent
    public static void onLoose(ArrowLooseEvent event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;
        // The count is removed, so a later loose without a fresh draw carries nothing.
        Integer ticks = OVERCHARGE.remove(player.getUUID());
        // A zero count is not carried over.
        if (ticks != null && ticks > 0) LOOSED.put(player.getUUID(), ticks);
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof AbstractArrow arrow)) return;
        // Only arrows owned by a player are handled.
        if (!(arrow.getOwner() instanceof Player player)) return;

        // Agni missiles are left untouched.
        if (arrow instanceof AgniArrowEntity agni && agni.isMissile()) return;

        // Apply the overcharge carried over from the loose.
        Integer overcharge = LOOSED.get(player.getUUID());
        ManasSkillInstance burst = manaBurst(player);
        // The entry is read without being removed. Every arrow from this player that joins during
        // the same tick gets the overcharge, until the post-tick clears it.
        if (overcharge != null && burst != null) {
            // This maps the 0 to 40 count onto 0.0 to 1.0. For example, 20 ticks give 0.5 and 40
            // ticks give 1.0.
            double charge = overcharge / 40.0;
            arrow.setDeltaMovement(arrow.getDeltaMovement().scale(ArjunaManaBurstFlameSkill.speedMultiplier(charge)));
            arrow.setBaseDamage(arrow.getBaseDamage()
                    * ArjunaManaBurstFlameSkill.damageMultiplier(burst, player, charge));
            arrow.getPersistentData().putBoolean(BURST_KEY, true);
            // Each overcharged arrow adds one mastery point.
            burst.addMasteryPoint(player);
            burst.markDirty();
        }

        ManasSkillInstance instance = clairvoyance(player);
        if (instance == null) return;
        double chance = ((ClairvoyanceSkill) instance.getSkill()).homingChance(instance, player);
        // nextDouble lies in [0, 1). A chance of 0 never homes and a chance of 1 or more always
        // homes. Overcharge is applied above either way.
        if (player.getRandom().nextDouble() >= chance) return;

        // Clairvoyance may make the arrow home onto a target.
        Entity target = ArrowHoming.findTarget(player, 64.0, 20.0);
        ArrowHoming.mark(arrow, target, 0.2);
    }

    /** Arrows loosed with Mana Burst Flame set whatever they damage alight for five seconds. */
    @SubscribeEvent
    public static void onBurstHit(LivingDamageEvent.Post event) {
        if (!(event.getSource().getDirectEntity() instanceof AbstractArrow arrow)) return;
        if (!arrow.getPersistentData().getBoolean(BURST_KEY)) return;
        // This fires only once the damage has actually been dealt, so a cancelled hit ignites
        // nothing.
        event.getEntity().igniteForSeconds(5.0F);
    }

    /** Attackers who only fight evil cannot damage targets that are not evil. */
    @SubscribeEvent
    public static void onIncoming(LivingIncomingDamageEvent event) {
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)) return;
        // Self-inflicted damage is exempt, and the check runs server-side only.
        if (attacker == event.getEntity() || attacker.level().isClientSide()) return;
        if (ArjunaGod.onlyFightsEvil(attacker) && !ArjunaGod.isEvil(event.getEntity())) {
            event.setCanceled(true);
            // The message is throttled to hits landing on every tenth tick of the attacker's life.
            if (attacker instanceof Player rebuked && rebuked.tickCount % 10 == 0) {
                rebuked.displayClientMessage(Component.translatable(
                        "fate_tensura_addon.skill.arjuna_mad_enhancement.not_evil")
                        .withStyle(ChatFormatting.AQUA), true);
            }
        }
    }

    /** Clairvoyance Transcendence grants night vision, refreshed every 40 ticks. */
    private static void tickTranscendence(Player player) {
        if (player.tickCount % 40 != 0) return;
        if (!seesEverything(player)) return;
        // 320 ticks, refreshed every 40, stays well above vanilla's 200-tick night-vision flicker.
        // The effect is ambient, with no particles and no icon.
        player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 320, 0, true, false, false));
    }

    /** Whether {@code player} has Clairvoyance Transcendence. */
    public static boolean seesEverything(Player player) {
        return SkillAPI.getSkillsFrom(player).getSkill(PersonalFateSkill.CLAIRVOYANCE_TRANSCENDENCE.get()).isPresent();
    }

    // ---- Lamplight of the Soul ------------------------------------------

    /**
     * Revives a divine entity holding Lamplight of the Soul at full health and
     * turns it human for a while. Returns whether the death was prevented.
     */
    public static boolean lamplightRevive(LivingEntity entity, DamageSource source) {
        // No revive happens on the client or while already human. A second death in human form is
        // not prevented.
        if (!(entity.level() instanceof ServerLevel level) || ArjunaGod.isHuman(entity)) return false;
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(entity)
                .getSkill(PersonalFateSkill.LAMPLIGHT_OF_THE_SOUL.get()).orElse(null);
        if (instance == null) return false;

        entity.setHealth(entity.getMaxHealth());
        // Clear every effect that milk would cure.
        entity.removeEffectsCuredBy(EffectCures.MILK);
        entity.addEffect(new MobEffectInstance(AllEffects.LAMPLIGHT_OF_THE_SOUL,
                LamplightOfTheSoulSkill.humanTicks(instance, entity), 0,
                false, false, true));
        becomeHuman(entity, instance, true);
        // The cooldown is the human duration divided by 20 with truncation, so 1210 ticks give 60.
        instance.setCoolDown(LamplightOfTheSoulSkill.humanTicks(instance, entity) / 20, 0);
        instance.addMasteryPoint(entity);
        instance.markDirty();

        level.sendParticles(ParticleTypes.END_ROD,
                entity.getX(), entity.getY(1.0), entity.getZ(), 60, 0.4, 0.8, 0.4, 0.15);
        level.playSound(null, entity.blockPosition(), SoundEvents.TOTEM_USE,
                SoundSource.PLAYERS, 1.0F, 0.8F);
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.skill.lamplight_of_the_soul.revive").withStyle(ChatFormatting.GOLD), false);
        }
        return true;
    }

    private static void becomeHuman(LivingEntity entity, ManasSkillInstance instance, boolean human) {
        // Swap Divinity and the trait overrides; the tag remembers the current form.
        SkillStorage skills = SkillAPI.getSkillsFrom(entity);
        DivinitySkill divinity =
                IntrinsicFateSkill.DIVINITY
                        .get(FateClassSkillRank.EX)
                        .get();
        if (human) {
            // Divinity EX is forgotten here, and returning to god form relearns it only on the god
            // path.
            skills.forgetSkill(divinity);
            TraitOverrides.set(entity, FateTrait.HUMAN, true, null);
            TraitOverrides.set(entity, FateTrait.DIVINE, false, null);
            TraitOverrides.set(entity, FateTrait.LEVITATING, false, null);
        } else {
            // Only the god path gets Divinity back.
            if (ArjunaGod.isGodPath(entity)) skills.learnSkill(divinity);
            TraitOverrides.clear(entity, FateTrait.HUMAN);
            TraitOverrides.clear(entity, FateTrait.DIVINE);
            TraitOverrides.clear(entity, FateTrait.LEVITATING);
        }
        // The tag records the current form, and tickLamplight uses it to restore the divine form
        // later.
        instance.getOrCreateTag().putBoolean("Human", human);
        instance.markDirty();
        sendForm(entity, human);
    }

    /**
     * Once the player is no longer human while Lamplight of the Soul still
     * records the human form, restores the divine form.
     */
    private static void tickLamplight(Player player) {
        // This runs once per 20 ticks and only for players. A revived non-player is never switched
        // back here.
        if (player.tickCount % 20 != 0) return;
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(player)
                .getSkill(PersonalFateSkill.LAMPLIGHT_OF_THE_SOUL.get()).orElse(null);
        if (instance == null || !instance.getOrCreateTag().getBoolean("Human")) return;
        // While ArjunaGod still reports human, the human form is kept.
        if (ArjunaGod.isHuman(player)) return;
        // becomeHuman sets the tag back to false, so this runs once per revival.
        becomeHuman(player, instance, false);
        player.displayClientMessage(Component.translatable(
                "fate_tensura_addon.skill.lamplight_of_the_soul.divine").withStyle(ChatFormatting.AQUA), false);
    }

    /** Sends the god/human form to the entity and everyone tracking it. */
    private static void sendForm(LivingEntity entity, boolean human) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity,
                new ArjunaFormPayload(entity.getId(), human));
    }

    /** A player who starts tracking a human-form entity is told its form. */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // Only the human form is sent to new trackers.
        if (event.getTarget() instanceof LivingEntity target && ArjunaGod.isHuman(target)
                && event.getEntity() instanceof ServerPlayer viewer) {
            PacketDistributor.sendToPlayer(viewer,
                    new ArjunaFormPayload(target.getId(), true));
        }
    }

    /** The form is resent on login and on respawn. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Login sends only the human form, while respawn always sends whichever form applies.
        if (ArjunaGod.isHuman(event.getEntity())) sendForm(event.getEntity(), true);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        sendForm(event.getEntity(), ArjunaGod.isHuman(event.getEntity()));
    }

    // ---- Mahapralaya ----------------------------------------------------

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MahapralayaSkill.tick(event.getServer());
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (event.getLevel() instanceof ServerLevel level) PashupataSkill.tick(level);
    }

    @SubscribeEvent
    public static void onCommands(RegisterCommandsEvent event) {
        MahapralayaCommands.register(event.getDispatcher());
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // Load the Mahapralaya data as soon as the server has started.
        MahapralayaData.get(event.getServer());
    }

    /** Whether {@code entity} is a non-player whose type Mahapralaya made passive. */
    private static boolean madePassive(Entity entity) {
        // The entity may be null because the damage source may have no entity. Players are never
        // treated as passive.
        return entity != null && !(entity instanceof Player)
                && MahapralayaData.isPassive(
                BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()));
    }

    /** Passive entities cannot pick a new target. */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        // Setting a null target is still allowed, so passive entities can drop their targets.
        if (event.getNewAboutToBeSetTarget() != null
                && madePassive(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /** Damage caused by passive entities is cancelled before anything else sees it. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPassiveAttack(LivingIncomingDamageEvent event) {
        // HIGHEST priority lets this cancel ahead of normal-priority listeners such as onIncoming.
        if (madePassive(event.getSource().getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onNothingRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Respawning outside Nothingness while it holds sends the player back there.
        if (event.getEntity() instanceof ServerPlayer player
                && MahapralayaData.get(player.server).isNothingness()
                && player.level().dimension() != MahapralayaSkill.NOTHINGNESS) {
            MahapralayaSkill.sendToNothingness(player);
        }
    }

    /** Players logging in while Nothingness holds are sent there as well. */
    @SubscribeEvent
    public static void onNothingLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player
                && MahapralayaData.get(player.server).isNothingness()
                && player.level().dimension() != MahapralayaSkill.NOTHINGNESS) {
            MahapralayaSkill.sendToNothingness(player);
        }
    }

}
