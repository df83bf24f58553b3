/*
 * Server-side passives for the Van Gogh skill tree, wired through NeoForge event subscriptions.
 * Player ticks run on tick-count cadences of 10, 20 and 600 ticks. They grow nearby plants, keep
 * or drop the Evil God form, project mirrored mental effects, regain magicule and roll Insanity.
 * Damage hooks cancel self-harm and tensura:insanity hits, scale outgoing damage, and turn lethal
 * cursed damage into a rescue to the respawn point. Other handlers forward level ticks, joins and
 * deaths to the skill classes and copy trait overrides onto cloned players. They also send a
 * VanGoghFormPayload to the entity and its trackers whenever the Evil God effect starts, ends or
 * becomes newly visible.
 */
package org.cyvitix.fate_tensura_addon.event;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.CactusBlock;
import net.minecraft.world.level.block.GrassBlock;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vangogh.ImaginaryNumberFineArtsSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vangogh.SoulOfWaterChannelsSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vangogh.VanGoghSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.vangogh.DeSterrennachtSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.vangogh.HetGeleHuisSkill;
import org.cyvitix.fate_tensura_addon.network.VanGoghFormPayload;
import org.cyvitix.fate_tensura_addon.race.servant.vangogh.VanGoghRace;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;

/** Passive runtime for the Van Gogh tree. */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class VanGoghEvents {
    /**
     * Half-width of the square searched around the player: nextInt(17) - 8 gives offsets from -8
     * to 8 inclusive on both X and Z.
     */
    public static final int GROWTH_RADIUS = 8;
    /**
     * Random positions sampled per growth pass; a sample that is not a plant is skipped, so at
     * most 12 plants advance per pass.
     */
    public static final int GROWTH_TRIES = 12;

    private VanGoghEvents() {}

    // ===== queries ========================================================

    private static Optional<ManasSkillInstance> skill(LivingEntity entity, ManasSkill s) {
        return SkillAPI.getSkillsFrom(entity).getSkill(s);
    }

    /** Author of life — unlocked by Existence Outside the Domain. */
    public static boolean hasPlantAuthority(LivingEntity entity) {
        // Only the presence of the skill is checked, not mastery or level; both the growth pass
        // and the plant-mob targeting filter depend on this.
        return skill(entity, PersonalFateSkill.EXISTENCE_OUTSIDE_THE_DOMAIN.get()).isPresent();
    }

    /** The mental effects the Insanity aura projects. */
    private static List<Holder<MobEffect>> mentalEffects() {
        // Seven holders, Tensura's and vanilla's, rebuilt on each call; Tensura's CONFUSION and
        // vanilla's CONFUSION are separate entries, so a user with both has both mirrored.
        return List.of(
                TensuraMobEffects.getReference(TensuraMobEffects.INSANITY),
                TensuraMobEffects.getReference(TensuraMobEffects.FEAR),
                TensuraMobEffects.getReference(TensuraMobEffects.CONFUSION),
                TensuraMobEffects.getReference(TensuraMobEffects.HYPNOSIS),
                TensuraMobEffects.getReference(TensuraMobEffects.DROWSINESS),
                MobEffects.CONFUSION,
                MobEffects.DARKNESS);
    }

    // ===== per-tick passives =============================================

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Binding the ServerLevel here gives the random ticks and sendParticles calls below the
        // server level they need, and keeps all of this logic off the client.
        if (!(player.level() instanceof ServerLevel level)) return;

        // Author of life — accelerate plants around the user (twice a second).
        if (player.tickCount % 10 == 0 && hasPlantAuthority(player)) {
            // The cadence uses the player's own tickCount, so passes for different players fall on
            // different server ticks; % 10 means two passes a second at 20 ticks per second.
            grow(level, player.blockPosition(), level.random);
        }

        // Evil God of the Flower — once a second while in form; the form is dropped once the
        // player no longer has the Van Gogh race.
        if (player.tickCount % 20 == 0 && DeSterrennachtSkill.isGod(player)) {
            // A player with no race maps to null, which fails the instanceof, so it drops the form
            // exactly as a non-Van-Gogh race does.
            if (RaceAPI.getRaceFrom(player).getRace().map(ManasRaceInstance::getRace).orElse(null) instanceof VanGoghRace) {
                DeSterrennachtSkill.godTick(level, player, player.tickCount);
            } else {
                DeSterrennachtSkill.dropGod(player);
            }
        }

        // Insanity aura (once a second); Shadow of Longing also charges magicule.
        if (player.tickCount % 20 == 0) {
            skill(player, PersonalFateSkill.VAN_GOGH_INSANITY.get())
                    .ifPresent(s -> insanityAura(player, level, s));
            skill(player, PersonalFateSkill.SHADOW_OF_LONGING.get()).ifPresent(s -> {
                // Example: Soul of Water Channels level 2 and 10000 max magicule give 10000 * 2 *
                // 0.3 / 100 = 60 magicule per cycle. Level 0 gains nothing even though Shadow of
                // Longing is held.
                int l = SoulOfWaterChannelsSkill.level(player);
                // regains 0.3% of max magicule per cycle, scaled by Soul of Water Channels level
                if (l > 0) EnergyHelper.gainMagicule(player,
                        EnergyHelper.getMaxMagicule(player) * l * 0.3 / 100.0,
                        EnergyHelper.GainType.NORMAL);
            });
        }

        // Insanity random-effect roll, every 30 s, 30 % chance, only below Soul of Water Channels level 5.
        if (player.tickCount % 600 == 0 && player.getRandom().nextInt(100) < 30) {
            // The 30 % roll (nextInt(100) of 0 to 29) happens before the skill check, so the
            // effect lands on about three in ten 600-tick marks for players holding Insanity.
            skill(player, PersonalFateSkill.VAN_GOGH_INSANITY.get()).ifPresent(s -> {
                int stacks = SoulOfWaterChannelsSkill.level(player);
                // At level 5 or above the proc is skipped entirely, including its mastery point.
                if (stacks >= 5) return;
                // Lasts 1200 ticks, and the amplifier equals the level: level 3 gives amplifier 3.
                // Ambient is off, particles are hidden and the icon is shown.
                player.addEffect(new MobEffectInstance(SoulOfWaterChannelsSkill.insanity(), 1200, stacks, false, false, true));
                // each Insanity proc adds mastery
                s.addMasteryPoint(player);
                s.markDirty();
            });
        }
    }

    /** Try to grow up to {@link #GROWTH_TRIES} random plants near {@code centre}. */
    private static void grow(ServerLevel level, BlockPos centre, RandomSource random) {
        // Y offsets come from nextInt(7) - 3, so each sample lies within 3 blocks vertically of
        // the player's block position.
        for (int i = 0; i < GROWTH_TRIES; i++) {
            BlockPos pos = centre.offset(
                    random.nextInt(GROWTH_RADIUS * 2 + 1) - GROWTH_RADIUS,
                    random.nextInt(7) - 3,
                    random.nextInt(GROWTH_RADIUS * 2 + 1) - GROWTH_RADIUS);
            BlockState state = level.getBlockState(pos);
            // Grass is bonemealable and would otherwise pass the plant test below. States that do
            // not tick randomly are skipped before the more costly tag checks.
            if (!state.isRandomlyTicking() || state.getBlock() instanceof GrassBlock) continue;
            boolean plant = state.getBlock() instanceof BonemealableBlock
                    || state.is(BlockTags.CROPS)
                    || state.is(BlockTags.SAPLINGS)
                    || state.getBlock() instanceof SugarCaneBlock
                    || state.getBlock() instanceof CactusBlock;
            if (!plant) continue;
            // Runs the block's own random tick, so growth follows each plant's usual chance per
            // tick rather than forcing a stage.
            state.randomTick(level, pos, random);
            // Roughly one in four ticked plants shows a particle.
            if (random.nextInt(4) == 0) {
                level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                        pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 1, 0.3, 0.3, 0.3, 0);
            }
        }
    }

    /**
     * Copies only the mental effects the user currently carries onto nearby non-friends, as
     * 60-tick instances at the user's amplifier with the user as source. The 20-tick cadence
     * re-applies them before they end, so victims keep them while in range and while the user
     * still has the effect.
     */
    private static void insanityAura(Player player, ServerLevel level, ManasSkillInstance skill) {
        // mirror the user's mental effects, if any
        List<MobEffectInstance> mirrored = new java.util.ArrayList<>();
        for (Holder<MobEffect> eff : mentalEffects()) {
            MobEffectInstance own = player.getEffect(eff);
            if (own != null) mirrored.add(own);
        }
        // With no mental effects there are no victims, and the ink particles are skipped too.
        if (mirrored.isEmpty()) return;
        double radius = skill.isMastered(player) ? 12 : 8; // radius 8 (12 mastered)
        // The inflated box is a cube; the squared-distance test trims it to a sphere, so a mob at
        // offset (8, 8, 8) has a squared distance of 192, over 64, and is excluded.
        level.getEntitiesOfClass(LivingEntity.class,
                        player.getBoundingBox().inflate(radius),
                        e -> e != player && e.isAlive()
                                && e.distanceToSqr(player) <= radius * radius
                                && !VanGoghSkill.isFriend(player, e))
                .forEach(target -> {
                    for (MobEffectInstance eff : mirrored) {
                        target.addEffect(new MobEffectInstance(
                                eff.getEffect(), 60, eff.getAmplifier(), false, false, true), player);
                    }
                });
        // ink particles around the user every three seconds
        if (player.tickCount % 60 == 0) {
            // Called from the 20-tick branch, so this holds on every third call.
            level.sendParticles(ParticleTypes.SQUID_INK,
                    player.getX(), player.getY() + 1, player.getZ(),
                    6, radius / 3, 0.5, radius / 3, 0.01);
        }
    }

    // ===== damage hooks ===================================================

    /** Curse of the Sun Flower self-harm immunity, Evil God insanity immunity and outgoing damage bonus. */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity hurt = event.getEntity();
        DamageSource source = event.getSource();

        // harming yourself is impossible
        if (source.getEntity() == hurt
                && skill(hurt, PersonalFateSkill.CURSE_OF_THE_SUN_FLOWER.get()).isPresent()) {
            // Cancels the whole event, so no later handler or damage step sees the hit.
            event.setCanceled(true);
            return;
        }

        // Evil God of the Flower — immune to tensura:insanity
        if (DeSterrennachtSkill.isGod(hurt) && source.typeHolder().unwrapKey().map(k -> k.location().getNamespace().equals("tensura") && k.location().getPath().equals("insanity")).orElse(false)) {
            // The damage type key is matched on namespace and path; a type without a registry key
            // never matches.
            event.setCanceled(true);
            return;
        }

        if (source.getEntity() instanceof LivingEntity attacker) {
            // Soul of Water Channels level: +10 % outgoing damage each
            boolean hasSoW = skill(attacker, PersonalFateSkill.SOUL_OF_WATER_CHANNELS.get()).isPresent()
                    || skill(attacker, PersonalFateSkill.SHADOW_OF_LONGING.get()).isPresent();
            int l = hasSoW ? SoulOfWaterChannelsSkill.level(attacker) : 0;
            // Applies to any living attacker holding either skill. Example: level 3 gives 1 + 0.3
            // = 1.3, so 10 damage becomes 13.
            if (l > 0) event.setAmount((float) (event.getAmount() * (1 + l * 0.1)));
        }
    }

    /** Whether {@code source} counts for Curse of the Sun Flower. */
    private static boolean cursed(ServerPlayer player, DamageSource source) {
        // self / environment
        if (source.getEntity() == player) return true;
        // These environmental and self-inflicted types count whatever the attacking entity is.
        if (source.is(DamageTypes.IN_WALL) || source.is(DamageTypes.CRAMMING)
                || source.is(DamageTypes.DROWN) || source.is(DamageTypes.FALL)
                || source.is(DamageTypes.FREEZE)
                || isTensura(source, "suffocate") || isTensura(source, "suicide")) return true;
        // Past this point, any source with a non-self attacker is excluded. Fire, poison and magic
        // count only when sourceless: lava counts, a mob's fireball does not.
        if (source.getEntity() != null) return false; // hostile / indeterminate actors
        return source.is(DamageTypeTags.IS_FIRE) || isTensura(source, "fatal_poison")
                || isTensura(source, "magicule_poison") || source.is(DamageTypes.MAGIC);
    }

    private static boolean isTensura(DamageSource source, String type) {
        // Compares the damage type's registry key; an unkeyed type yields false.
        return source.typeHolder().unwrapKey()
                .map(k -> k.location().getNamespace().equals("tensura")
                        && k.location().getPath().equals(type))
                .orElse(false);
    }

    /**
     * Curse of the Sun Flower itself: lethal blows from a cursed source are negated and the user is
     * rescued to their respawn point instead.
     */
    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
    public static void onLethalDamage(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Lethal means damage of at least health plus absorption. With 20 health and 4 absorption,
        // 24 damage proceeds to the rescue check and 23 returns here.
        if (event.getNewDamage() < player.getHealth() + player.getAbsorptionAmount()) return;
        if (!cursed(player, event.getSource())) return;
        // At LOWEST priority this sees the damage after other handlers changed it; damage is
        // zeroed only when the player actually holds the curse.
        if (rescue(player)) event.setNewDamage(0f);
    }

    /** Backstop for cursed deaths that still reach the death event. */
    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOW)
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!cursed(player, event.getSource())) return;
        // Cancelling keeps the player alive; rescue has already restored full health before this.
        if (rescue(player)) event.setCanceled(true);
    }

    /**
     * Returns false without the curse, leaving the damage or death untouched. Hazards are reset
     * before the teleport so the player does not at once take fire, freeze, drowning or fall
     * damage again.
     */
    private static boolean rescue(ServerPlayer player) {
        java.util.Optional<ManasSkillInstance> curseOpt = skill(player, PersonalFateSkill.CURSE_OF_THE_SUN_FLOWER.get());
        if(curseOpt.isEmpty()) return false;
        ManasSkillInstance curse = curseOpt.get();
        player.setHealth(player.getMaxHealth());
        player.clearFire();
        player.setTicksFrozen(0);
        player.setAirSupply(player.getMaxAirSupply());
        player.fallDistance = 0f;
        player.setDeltaMovement(Vec3.ZERO);
        // Uses the destination a normal respawn would pick, then moves the player there with
        // changeDimension.
        DimensionTransition coordinates = player.findRespawnPositionAndUseSpawnBlock(false, DimensionTransition.DO_NOTHING);
        player.changeDimension(coordinates);
        // Played after the teleport, so sound and particles appear at the destination.
        player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1f, 0.6f);
        player.serverLevel().sendParticles(ParticleTypes.FALLING_NECTAR, player.getX(), player.getY() + 1, player.getZ(), 30, 0.6, 0.8, 0.6, 0);

        // each rescue grants 10 mastery points
        curse.addMasteryPoint(player, 10.0);
        curse.markDirty();

        return true;
    }

    // ===== unique branches ==================================================

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Het Gele Huis server-side level tick
        if (event.getLevel() instanceof ServerLevel level) {
            // Runs for every server level, each tick.
            HetGeleHuisSkill.tick(level);
        }
    }

    /** Lets Imaginary-Number Fine Arts handle entities joining a server level. */
    @SubscribeEvent
    public static void onEntityJoin(net.neoforged.neoforge.event.entity.EntityJoinLevelEvent event) {
        // Only server-level joins are forwarded.
        if (!event.getLevel().isClientSide()) ImaginaryNumberFineArtsSkill.onEntityJoin(event.getEntity());
    }

    /** Passes every death on to De Sterrennacht. */
    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
    public static void onDeathSterrennacht(LivingDeathEvent event) {
        // Runs at LOWEST, after onDeath at LOW. A death already cancelled by a rescue is not
        // passed on, since this subscription does not receive cancelled events.
        DeSterrennachtSkill.onDeath(event.getEntity());
    }

    /** Carry the trait overrides over to the cloned player. */
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        // A missing key yields an empty tag, so nothing is written; the copy keeps the clone from
        // sharing the original's tag.
        net.minecraft.nbt.CompoundTag override = event.getOriginal().getPersistentData().getCompound("fate_trait_overrides");
        if (!override.isEmpty()) event.getEntity().getPersistentData().put("fate_trait_overrides", override.copy());
    }

    /** Plant-trait mobs don't target an entity holding plant authority. */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        // A null target fails the instanceof, so clearing a target is never blocked.
        if (!(event.getNewAboutToBeSetTarget() instanceof LivingEntity target)) return;
        // Only mobs with the PLANT trait are stopped, and only from targeting holders of Existence
        // Outside the Domain.
        if (event.getEntity() instanceof net.minecraft.world.entity.Mob
                && org.cyvitix.fate_tensura_addon.trait.FateTraits.has(event.getEntity(),
                org.cyvitix.fate_tensura_addon.trait.FateTrait.PLANT)
                && hasPlantAuthority(target)) event.setCanceled(true);
    }

    // ===== form broadcast =================================================

    @SubscribeEvent
    public static void onEffectAdded(MobEffectEvent.Added event) {
        // Turns the form on for the entity and its trackers as soon as the effect is applied.
        if (event.getEffectInstance().getEffect().equals(AllEffects.EVIL_GOD_OF_THE_FLOWER))
            sendForm(event.getEntity(), true);
    }

    @SubscribeEvent
    public static void onEffectRemoved(MobEffectEvent.Remove event) {
        // Remove covers explicit removal; Expired below covers timeouts, and both send the off
        // state.
        if (event.getEffect().equals(AllEffects.EVIL_GOD_OF_THE_FLOWER)) sendForm(event.getEntity(), false);
    }

    @SubscribeEvent
    public static void onEffectExpired(MobEffectEvent.Expired event) {
        // The instance is null-checked before reading its effect.
        if (event.getEffectInstance() != null && event.getEffectInstance().getEffect().equals(AllEffects.EVIL_GOD_OF_THE_FLOWER)) {
            sendForm(event.getEntity(), false);
        }
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (event.getTarget() instanceof LivingEntity living
                && living.hasEffect(AllEffects.EVIL_GOD_OF_THE_FLOWER)
                && event.getEntity() instanceof ServerPlayer player) {
            // Sent only to the new watcher, so players who begin tracking an entity already in
            // form see it.
            PacketDistributor.sendToPlayer(player, new VanGoghFormPayload(living.getId(), true));
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Resends the active form to the player and its trackers on login.
        if (event.getEntity().hasEffect(AllEffects.EVIL_GOD_OF_THE_FLOWER)) sendForm(event.getEntity(), true);
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Resends the active form on arrival in another dimension.
        if (event.getEntity().hasEffect(AllEffects.EVIL_GOD_OF_THE_FLOWER)) sendForm(event.getEntity(), true);
    }

    private static void sendForm(LivingEntity entity, boolean on) {
        // Only the server sends; the packet reaches every tracker plus the entity itself when it
        // is a player.
        if (entity.level().isClientSide()) return;
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity, new VanGoghFormPayload(entity.getId(), on));
    }
}
