/*
 * Hooks Tohsaka magus rules into skill events and NeoForge game events through static handlers.
 * init registers skill-event lambdas that do three jobs: store fully charged or instant casts onto
 * an empty offhand gem, scale battlewill learning and mastery by the best Martial Training speed,
 * and send part of battlewill progress to the lowest unmastered Martial Training. The annotated
 * handlers release charged gems, roll gem drops from mined stone, and make a martial art master's
 * battlewill damage and effects stronger. They also blunt magic damage, cancel sealed spawns and
 * run a once-a-second player upkeep. Server state lives in static maps keyed by player UUID and in
 * the LENGTHEN queue, which effect events fill and the next server tick drains; onServerStopped
 * clears all of it.
 */
package org.cyvitix.fate_tensura_addon.event;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.manascore.skill.api.Skills;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.event.TensuraSkillEvents;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka.PseudoEdelsteineSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.tohsaka.MartialTrainingSkill;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.magus.field.BoundedFields;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.ConversionTohsakaSkill;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.GemCasting;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.GemKind;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.Gems;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.Reinforcement;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.TelluricDomain;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.TohsakaElements;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.TohsakaFx;
import org.cyvitix.fate_tensura_addon.network.TohsakaPayloads;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.trait.FateLuck;
import org.jetbrains.annotations.Nullable;

/**
 * Tohsaka rules wired into Tensura's hooks: gem casting, Martial Training,
 * gem mining, the martial art master bonuses, bounded fields and the element prompt.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class TohsakaEvents {
    /**
     * The class holds only static members and is never instantiated.
     */
    private TohsakaEvents() {
    }

    /** Registers the skill event listeners. */
    public static void init() {
        // Acts only for a server player with a skill instance and an empty gem in the offhand;
        // every other release passes through untouched.
        SkillEvents.RELEASE_SKILL.register((holder, entity, keyNumber, target, keyTick) -> {
            final ManasSkillInstance skill = holder.get();
            if (!(entity instanceof ServerPlayer player) || skill == null
                    || Gems.emptyOffhand(player) == null) {
                return EventResult.pass();
            }
            final ManasSkill base = skill.getSkill();
            // Charge length comes from the Magic cast time, or from the Magecraft cast time when
            // mastery is not negative; any other skill gets 0, so it is never stored on release.
            // For example, with castTime 40 a release at keyTick 45 is stored, while a release at
            // 30 passes.
            final int total = base instanceof Magic magic ? magic.getCastingTime(skill, player)
                    : base instanceof Magecraft magecraft && skill.getMastery() >= 0
                            ? magecraft.castTime(skill, player, target)
                            : 0;
            // A fully charged cast released with an empty gem in the offhand is stored on it.
            if (total > 0 && keyTick.get() >= total) {
                if (GemCasting.store(player, skill, target, keyTick.get())) {
                    // keyTick is reset to -1 only when the store succeeded; a failed store leaves
                    // the tick as it was.
                    keyTick.set(-1);
                }
                return EventResult.pass();
            }
            return EventResult.pass();
        });
        // Battlewill training runs on every activation by a server player, before the magecraft
        // checks, so it applies whether or not a gem store follows.
        SkillEvents.ACTIVATE_SKILL.register((holder, entity, keyNumber, target) -> {
            final ManasSkillInstance skill = holder.get();
            if (!(entity instanceof ServerPlayer player) || skill == null) {
                return EventResult.pass();
            }
            // Using a battlewill trains Martial Training and marks the activation time.
            if (battlewill(skill.getSkill())) {
                trainingMastery(player, USED);
                // onEffectAdded reads this game time to decide whether a new effect came from this
                // activation.
                LAST_BATTLEWILL.put(player.getUUID(), player.level().getGameTime());
            }
            // Only learned, non-innate, non-channelled magecraft with no cast time can be stored
            // here; charged magecraft is handled by the release listener instead.
            if (!(skill.getSkill() instanceof Magecraft magecraft)
                    || magecraft.isInnate() || skill.getMastery() < 0
                    || GemCasting.channelled(magecraft)
                    || magecraft.castTime(skill, player, target) > 0
                    || Gems.emptyOffhand(player) == null) {
                return EventResult.pass();
            }
            // Instant magecraft is stored straight onto the empty offhand gem.
            return GemCasting.store(player, skill, target, 0)
                    ? EventResult.interruptFalse() : EventResult.pass();
        });
        // Martial Training speeds up battlewill learning.
        TensuraSkillEvents.SKILL_LEARNING.register((skill, entity, target, costWill, vanillaGrowth) -> {
            // Growth is rescaled around the current mastery, and only when the scale is above 1.
            // For example, at mastery 10 a proposed 14 at scale 1.5 becomes 10 + 4 × 1.5 = 16.
            if (!battlewill(skill.getSkill())) {
                return EventResult.pass();
            }
            final double scale = trainingSpeed(entity);
            if (scale > 1) {
                vanillaGrowth.set(skill.getMastery()
                        + (vanillaGrowth.get() - skill.getMastery()) * scale);
            }
            return EventResult.pass();
        });
        // Battlewill mastery is sped up, and a share of it feeds Martial Training.
        SkillEvents.SKILL_MASTERY.register((skill, entity, mastery) -> {
            // Only players are handled, because trainingMastery needs a Player.
            if (!battlewill(skill.getSkill()) || !(entity instanceof Player player)) {
                return EventResult.pass();
            }
            final double scale = trainingSpeed(entity);
            // gained is the scaled step over the current mastery. For example, at 100 with a
            // proposed 102 and scale 2, gained is 4 and mastery is set to 104.
            final double gained = (mastery.get() - skill.getMastery()) * scale;
            mastery.set(skill.getMastery() + gained);
            // Reaching a battlewill's max mastery adds a bonus on top.
            trainingMastery(player, gained * SHARE
                    + (mastery.get() >= skill.getMaxMastery() ? MASTERED : 0));
            return EventResult.pass();
        });
        SkillEvents.UNLOCK_SKILL.register((holder, entity, requested) -> {
            // LEARNED points are given on every battlewill unlock by a player, whatever the
            // requested flag holds.
            if (battlewill(holder.getSkill()) && entity instanceof Player player) {
                trainingMastery(player, LEARNED);
            }
            return EventResult.pass();
        });
    }

    /** Paths of the Tensura skills counted as battlewills. */
    private static final Set<String> BATTLEWILLS = Set.of("aura_slash", "aura_sword",
            "earthshatter_kick", "heavy_slash", "ogre_sword_guillotine", "roaring_lion_punch",
            "five_petals_thrust", "eight_petals_flash", "dark_eight_palms",
            "death_march_dance", "elephant_stampede", "magic_bullet", "maximum_magic_bullet",
            "ogre_flame", "ogre_sword_cannon", "air_flight", "aura_shield", "battlewill",
            "diamond_path", "formhide", "haze", "instant_move", "violent_break");

    /**
     * Mastery points handed to Martial Training: 5 when a battlewill is unlocked, 10 when one
     * reaches its max, and 0.25 per activation.
     */
    private static final double LEARNED = 5.0;
    private static final double MASTERED = 10.0;
    private static final double USED = 0.25;
    /**
     * Fraction of each scaled battlewill mastery gain that is passed on to Martial Training.
     */
    private static final double SHARE = 0.5;

    /**
     * A skill counts as a battlewill only when its registry name is in the tensura namespace and
     * its path is in BATTLEWILLS; a null name gives false.
     */
    static boolean battlewill(ManasSkill skill) {
        final ResourceLocation id = skill.getRegistryName();
        return id != null && id.getNamespace().equals("tensura")
                && BATTLEWILLS.contains(id.getPath());
    }

    /** Highest growth multiplier among the learner's Martial Training skills. */
    private static double trainingSpeed(LivingEntity entity) {
        // Starting at 1 means that learners without Martial Training, or with speeds below 1, keep
        // their normal growth.
        double scale = 1;
        for (ManasSkillInstance skill : SkillAPI.getSkillsFrom(entity).getLearnedSkills()) {
            if (skill.getSkill() instanceof MartialTrainingSkill training) {
                scale = Math.max(scale, training.speed());
            }
        }
        return scale;
    }

    /** Hand mastery to the lowest-level Martial Training that is not yet mastered. */
    private static void trainingMastery(Player player, double amount) {
        // Zero or negative amounts are dropped, so a falling mastery never takes points away from
        // training.
        if (amount <= 0) {
            return;
        }
        ManasSkillInstance open = null;
        for (ManasSkillInstance skill : SkillAPI.getSkillsFrom(player).getLearnedSkills()) {
            // Picks the unmastered Martial Training with the lowest level. The comparison is
            // strict, so on a tie the first one found is kept.
            if (skill.getSkill() instanceof MartialTrainingSkill training && !skill.isMastered(player)
                    && (open == null || training.level()
                            < ((MartialTrainingSkill) open.getSkill()).level())) {
                open = skill;
            }
        }
        // If every Martial Training is mastered, or none is learned, the points are discarded.
        if (open != null) {
            ((TensuraSkill) open.getSkill()).addMasteryPoint(open, player, amount);
        }
    }

    /** Right-clicking a charged gem releases the cast stored on it. */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Stacks that are not charged gems keep their normal use.
        if (!Gems.charged(event.getItemStack())) {
            return;
        }
        // Only the server releases the cast, but the event is cancelled on both sides with SUCCESS
        // so the item's normal use does not run.
        if (event.getEntity() instanceof ServerPlayer player) {
            GemCasting.release(player, event.getHand());
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    /**
     * Base drop chance per mined block, 0.6%, used when the player has no Conversion of Tohsaka.
     */
    private static final double BASE_GEM_CHANCE = 0.006;

    /**
     * Mining overworld stone with a proper tool may drop a random gem. The odds
     * scale with luck and Conversion of Tohsaka; Silk Touch tools find nothing.
     */
    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        // Client levels, non-server players and creative mode never roll for gems.
        if (!(event.getLevel() instanceof ServerLevel level)
                || !(event.getPlayer() instanceof ServerPlayer player) || player.isCreative()) {
            return;
        }
        if (!event.getState().is(BlockTags.BASE_STONE_OVERWORLD)
                || !player.hasCorrectToolForDrops(event.getState())) {
            return;
        }
        final ItemStack tool = player.getMainHandItem();
        // If the Silk Touch enchantment is absent from the registry, the Silk Touch check is
        // skipped and the roll goes ahead.
        final var enchantments = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        // A Silk Touch tool never finds gems.
        if (enchantments.get(Enchantments.SILK_TOUCH).isPresent()
                && EnchantmentHelper.getItemEnchantmentLevel(
                        enchantments.get(Enchantments.SILK_TOUCH).get(), tool) > 0) {
            return;
        }
        final ConversionTohsakaSkill conversion = conversion(player);
        // For example, with no Conversion, a Fate luck of 25% and a luck attribute of 0, luck is
        // 1.5 and the chance is 0.006 × 1.5 = 0.009.
        final double chance = (conversion == null ? BASE_GEM_CHANCE : conversion.gemChance())
                * luck(player);
        // nextDouble is in [0, 1), so a chance of 1 or more always drops a gem.
        if (level.random.nextDouble() >= chance) {
            return;
        }
        final BlockPos pos = event.getPos();
        // The gem kind is chosen at random from the same level RNG and popped at the broken block.
        Block.popResource(level, pos, new ItemStack(GemKind.random(level.random).gem()));
    }

    /** Gem chance multiplier from Fate luck and the vanilla luck attribute, at least 0.1. */
    private static double luck(Player player) {
        // Fate luck adds 1 per 50 percent, and the vanilla luck attribute adds 0.1 per point. For
        // example, a luck attribute of -20 with 0% Fate luck gives 1 - 2 = -1, which is raised to
        // the 0.1 floor.
        final double fortune = FateLuck.getLuckPercent(player) / 50.0;
        final double fate = player.getLuck() * 0.1;
        return Math.max(0.1, 1 + fortune + fate);
    }

    private static @Nullable ConversionTohsakaSkill conversion(Player player) {
        // Returns the first learned Conversion of Tohsaka, or null if the player has none.
        for (ManasSkillInstance skill : SkillAPI.getSkillsFrom(player).getLearnedSkills()) {
            if (skill.getSkill() instanceof ConversionTohsakaSkill conversion) {
                return conversion;
            }
        }
        return null;
    }

    /** Effects to reapply with a longer duration on the next server tick. */
    private static final List<Lengthen> LENGTHEN = new ArrayList<>();

    /**
     * Multipliers that masters get on battlewill damage and on effect duration.
     */
    public static final double MASTER_DAMAGE = 1.25;
    public static final double MASTER_DURATION = 1.5;

    /** Battlewills land 25% harder for a master. */
    @SubscribeEvent
    public static void onBattlewillDamage(LivingIncomingDamageEvent event) {
        // master is false for a null or non-player attacker, so environmental damage is left
        // alone.
        if (!master(event.getSource().getEntity())) {
            return;
        }
        // A null ability instance means the damage did not come from a skill, and it is left
        // unscaled.
        final var ability = ((TensuraDamageSource) event.getSource()).tensura$getAbilityInstance();
        if (ability != null && battlewill(ability.getSkill())) {
            // For example, an 8-damage battlewill hit becomes 10.
            event.setAmount((float) (event.getAmount() * MASTER_DAMAGE));
        }
    }

    /** Effects from a master's battlewill last 50% longer. */
    @SubscribeEvent
    public static void onEffectAdded(MobEffectEvent.Added event) {
        LivingEntity entity = event.getEntity();
        // Server only. Effects with no duration, or with infinite duration, have nothing to
        // lengthen.
        if (entity.level().isClientSide() || event.getEffectInstance() == null
                || event.getEffectInstance().getDuration() <= 0
                || event.getEffectInstance().isInfiniteDuration()) {
            return;
        }
        // Without a source entity, the affected entity itself is checked, so a master's
        // self-applied effect can also be lengthened.
        final Entity source = event.getEffectSource() != null ? event.getEffectSource() : entity;
        if (!master(source)) {
            return;
        }
        // Only effects applied within a tick of a battlewill activation count.
        final Long last = LAST_BATTLEWILL.get(source.getUUID());
        // The effect must land in the same tick as the last battlewill activation or the one after
        // it; a difference of 2 ticks or more is ignored.
        if (last == null || entity.level().getGameTime() - last > 1) {
            return;
        }
        // Entities are compared by identity, so each entity and effect pair is queued only once
        // per tick.
        for (Lengthen pending : LENGTHEN) {
            if (pending.entity == entity
                    && pending.effect.getEffect().equals(event.getEffectInstance().getEffect())) {
                return; // already queued
            }
        }
        // A copy is queued so that the duration captured now is the one scaled on the next tick.
        LENGTHEN.add(new Lengthen(entity, new MobEffectInstance(event.getEffectInstance())));
    }

    /**
     * Game time of each player's latest battlewill activation, written in ACTIVATE_SKILL and
     * cleared when the server stops.
     */
    private static final Map<UUID, Long> LAST_BATTLEWILL = new HashMap<>();

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // These static collections outlive a single server, so clearing them keeps state from
        // carrying into the next server started in the same process.
        org.cyvitix.fate_tensura_addon.magus.tohsaka.TohsakaFx.clear();
        Reinforcement.clear();
        LAST_PROMPT.clear();
        LAST_BATTLEWILL.clear();
        LENGTHEN.clear();
    }

    /**
     * A master is a Player who has the Martial Art Master intrinsic skill.
     */
    private static boolean master(Entity entity) {
        return entity instanceof Player player && SkillAPI.getSkillsFrom(player)
                .getSkill(IntrinsicFateSkill.MARTIAL_ART_MASTER.get()).isPresent();
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // TohsakaFx ticks on every server tick, before the early return for an empty queue.
        TohsakaFx.tick(event.getServer());
        if (LENGTHEN.isEmpty()) {
            return;
        }
        // The loop runs over a copy, so it stays valid if addEffect fires effect handlers that add
        // to LENGTHEN; the clear afterwards drops anything queued during the loop.
        for (Lengthen pending : List.copyOf(LENGTHEN)) {
            final MobEffectInstance old = pending.effect;
            if (pending.entity.isAlive()) {
                // The effect is reapplied with the same amplifier and flags and 1.5 times the
                // captured duration. For example, 200 ticks becomes 300. Entities that have died
                // in the meantime are skipped.
                pending.entity.addEffect(new MobEffectInstance(old.getEffect(),
                        (int) (old.getDuration() * MASTER_DURATION), old.getAmplifier(),
                        old.isAmbient(), old.isVisible(), old.showIcon()));
            }
        }
        LENGTHEN.clear();
    }

    private record Lengthen(LivingEntity entity, MobEffectInstance effect) {
    }

    /**
     * Magic and magecraft damage may be blunted by {@link TohsakaFx#blunt}, using the
     * tier resolved by {@link MagicResistanceDamageHandler}; a blunted hit plays a chime.
     */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        final DamageSource source = event.getSource();
        // Only Tensura magic, or sources with a magecraft tier, can be blunted.
        if (!TensuraDamageHelper.isTensuraMagic(source)
                && MagicResistanceDamageHandler.magecraftTier(source) == null) {
            return;
        }
        final float left = TohsakaFx.blunt(event.getEntity(), source, event.getAmount(),
                MagicResistanceDamageHandler.resolveTier(source));
        // The amount is only changed when blunting lowered it, and the chime plays only on a
        // server level.
        if (left < event.getAmount()) {
            event.setAmount(left);
            if (event.getEntity().level() instanceof ServerLevel level) {
                level.playSound(null, event.getEntity().blockPosition(),
                        SoundEvents.AMETHYST_BLOCK_HIT, SoundSource.PLAYERS, 1, 1.5f);
            }
        }
    }

    /** Newly spawned entities sealed by a bounded field fizzle out instead of joining. */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Entities loaded from disk are skipped, so only new spawns are checked against bounded
        // fields.
        if (!(event.getLevel() instanceof ServerLevel level) || event.loadedFromDisk()) {
            return;
        }
        if (!BoundedFields.sealedMagic(level, event.getEntity())) {
            return;
        }
        final Vec3 at = event.getEntity().position();
        level.sendParticles(ParticleTypes.SMOKE, at.x, at.y, at.z, 8, 0.2, 0.2, 0.2, 0.02);
        level.sendParticles(AllParticles.FLASH_MOTE.get(), at.x, at.y, at.z, 4,
                0.2, 0.2, 0.2, 0.05);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.FIRE_EXTINGUISH,
                SoundSource.HOSTILE, 0.6f, 1.6f);
        // Cancelling keeps the entity out of the level; the smoke, flash and hiss are all that
        // show.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // Each living entity a player starts tracking is passed with that viewer to Reinforcement.
        if (event.getEntity() instanceof ServerPlayer viewer && event.getTarget() instanceof LivingEntity living) {
            Reinforcement.track(viewer, living);
        }
    }

    /**
     * Once a second: fade expired projections, then for Tohsaka magi regain magicules
     * in a telluric domain, grant battlewills and prompt for pending elements.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // The gate uses each player's own tickCount, so different players run their upkeep on
        // different ticks.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 20 != 0) {
            return;
        }
        // Projections fade for every player, before the Tohsaka family check.
        fadeProjections(player);
        if (MagusRace.familyOf(player) != MagusFamily.TOHSAKA) {
            return;
        }
        if (TelluricDomain.of((ServerLevel) player.level(), player) != null) {
            // Restores 1% of max magicules each second inside a telluric domain. For example, a
            // maximum of 10000 gives 100 per second.
            EnergyHelper.gainMagicule(player, EnergyHelper.getMaxMagicule(player) * 0.01,
                    EnergyHelper.GainType.NORMAL);
        }
        grantBattlewills(player);
        promptElement(player);
    }

    /** Open the element choice when one is pending and no other menu is open, at most every PROMPT_TICKS. */
    private static void promptElement(ServerPlayer player) {
        // A level of 0 means no element choice is pending.
        final int level = TohsakaElements.pending(player);
        final long now = player.level().getGameTime();
        // Skips while any menu other than the inventory is open. The -1200 default makes the first
        // prompt pass, since gameTime is never negative. Otherwise, with a last prompt at 1000 the
        // next is allowed at 1600.
        if (level == 0 || player.containerMenu != player.inventoryMenu
                || now - LAST_PROMPT.getOrDefault(player.getUUID(), -1200L) < PROMPT_TICKS) {
            return;
        }
        // The time is stamped before sending, so the prompt is throttled even if the player
        // ignores it.
        LAST_PROMPT.put(player.getUUID(), now);
        PacketDistributor.sendToPlayer(player, new TohsakaPayloads.OpenElements(level,
                TohsakaElements.free(player).stream().map(MagecraftField::id).toList()));
    }

    /**
     * 600 ticks, which is 30 seconds at 20 ticks per second.
     */
    private static final int PROMPT_TICKS = 600;
    /**
     * Last prompt time per player; removed on a successful choice and on logout.
     */
    private static final Map<UUID, Long> LAST_PROMPT = new HashMap<>();

    /** Teach every battlewill listed by the player's Martial Training skills that is not yet known. */
    private static void grantBattlewills(ServerPlayer player) {
        final Skills skills = SkillAPI.getSkillsFrom(player);
        boolean granted = false;
        // Iterates a snapshot, because learning a skill can change the learned-skill collection
        // during the loop.
        for (ManasSkillInstance owned : skills.getLearnedSkills().stream().toList()) {
            if (!(owned.getSkill() instanceof MartialTrainingSkill training)) {
                continue;
            }
            for (ResourceLocation id : training.battlewills()) {
                // Ids that are missing from the registry or are not Tensura skills are skipped.
                final ManasSkill skill = SkillAPI.getSkillRegistry().get(id);
                if (skill instanceof TensuraSkill tensura
                        && skills.getSkill(skill).isEmpty()) {
                    // The results are OR-ed together so the skills are marked dirty only once, and
                    // only if something was learned.
                    granted |= SkillHelper.learnSkill(player,
                            tensura.createLearningInstance(player));
                }
            }
        }
        if (granted) {
            skills.markDirty();
        }
    }

    /** Commit the element the player picked in the prompt, found by its id. */
    public static void chooseElement(ServerPlayer player, int level, String id) {
        MagecraftField element = null;
        // The loop has no break, so if ids repeat the last match wins.
        for (MagecraftField field : TohsakaElements.ELEMENTS) {
            if (field.id().equals(id)) {
                element = field;
            }
        }
        // An unknown id, or a choice that TohsakaElements rejects, returns silently with no
        // message.
        if (element == null || !TohsakaElements.choose(player, element, level)) {
            return;
        }
        // Removing the throttle entry lets a further pending element be prompted on the next
        // check, without the 600-tick wait.
        LAST_PROMPT.remove(player.getUUID());
        // The message key is suffixed with the choice level, and the element name is translated
        // from its id.
        player.displayClientMessage(Component.translatable(
                "fate_tensura_addon.tohsaka.element_chosen." + level,
                Component.translatable("fate_tensura_addon.tohsaka.element." + element.id()))
                .withStyle(ChatFormatting.GOLD), false);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops the player's throttle entry so the map does not keep logged-out players.
        LAST_PROMPT.remove(event.getEntity().getUUID());
    }

    /** Remove expired projections from the inventory and tell the player. */
    private static void fadeProjections(ServerPlayer player) {
        final long now = player.level().getGameTime();
        final Inventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            final ItemStack stack = inventory.getItem(slot);
            // Negative values are skipped; a stack is removed once its stored fade tick is at or
            // before now. For example, fade 5000 is removed at game time 5000 or later.
            final long fade = PseudoEdelsteineSkill.until(stack);
            if (fade >= 0 && fade <= now) {
                inventory.setItem(slot, ItemStack.EMPTY);
                // The true flag shows the notice on the action bar instead of in chat.
                player.displayClientMessage(Component.translatable(
                        "fate_tensura_addon.tohsaka.projection_faded", stack.getHoverName())
                        .withStyle(ChatFormatting.GRAY), true);
            }
        }
    }

    /** While Atlas is active, falls count for 40% of their distance, less three blocks. */
    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        final CompoundTag data = event.getEntity().getPersistentData();
        // getLong returns 0 for a missing key, so entities without the tag never match while game
        // time is positive.
        if (data.getLong("fate_atlas_until") > event.getEntity().level().getGameTime()) {
            // For example, a 20-block fall counts as 20 × 0.4 - 3 = 5 blocks, and any fall of 7.5
            // blocks or less counts as 0.
            event.setDistance(Math.max(0f, event.getDistance() * 0.4f - 3f));
        }
    }
}
