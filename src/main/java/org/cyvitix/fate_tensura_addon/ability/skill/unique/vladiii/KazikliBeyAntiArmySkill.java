/*
 * A toggle skill that, while on, impales hostile entities across the caster's claimed territory.
 * Each press flips an active flag in the instance tag, and a press guard cleared by onRelease
 * keeps a held key from flipping it again. While active, onTick advances toggle mastery, and
 * wave() spikes a limited number of valid targets per call inside the connected claimed chunks.
 * Two static maps, keyed by caster UUID, track engaged targets and used spike blocks until their
 * spikes expire. The static helpers isValidTarget and rollMentalDebuffChance are also used by
 * FortressOfImpalementSkill.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.vladiii;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.entity.template.PlayerLikeEntity;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;

import org.cyvitix.fate_tensura_addon.ability.skill.ToggleMasteryHelper;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vladiii.InnocentMonsterSkill;
import org.cyvitix.fate_tensura_addon.event.KazikliBeyGrudgeTracker;
import org.cyvitix.fate_tensura_addon.event.MagicResistanceEffectHandler;
import org.cyvitix.fate_tensura_addon.territory.ChunkClaims;
import org.cyvitix.fate_tensura_addon.territory.Proposals;

public class KazikliBeyAntiArmySkill extends Skill {
    public static final int MAX_CONCURRENT_TARGETS = 15;
    private static final int MAX_SPIKES_PER_WAVE = 2;
    private static final int REINFORCED_MAX_CONCURRENT_TARGETS = 25;
    private static final int REINFORCED_MAX_SPIKES_PER_WAVE = 4;
    private static final int SPIKE_LIFETIME_SECONDS = 30;
    /**
     * A spike lasts 30 * 20 = 600 ticks, and engagement and occupancy expire on the same schedule.
     */
    public static final int SPIKE_LIFETIME_TICKS = SPIKE_LIFETIME_SECONDS * 20;
    /**
     * This caps how many connected claimed chunks count as territory for one wave.
     */
    private static final int TERRITORY_MAX_CHUNKS = 200;
    private static final float SPIKE_DAMAGE = 12.0F;
    private static final float SPIKE_HEIGHT = 2.0F;
    private static final double AURA_FEAR_CHANCE = 3.0;
    private static final int AURA_FEAR_DURATION = 100;
    public static final double BURST_FEAR_CHANCE = 15.0;
    public static final int BURST_FEAR_DURATION = 200;
    public static final double BURST_RADIUS = 16.0;
    private static final String ACTIVE_KEY = "fate_kazikli_bey_active";
    private static final String PRESS_GUARD_KEY = "fate_kazikli_bey_press_guard";
    /**
     * Maps caster UUID to target UUID to the game tick when that target's engagement ends. Its
     * size is what limits concurrent targets.
     */
    private static final Map<UUID, Map<UUID, Long>> engagedUntil = new ConcurrentHashMap<>();
    /**
     * Maps caster UUID to each block where a spike was spawned, with that spike's expiry tick. An
     * entity standing on such a block is not spiked again until the spike expires.
     */
    private static final Map<UUID, Map<BlockPos, Long>> occupiedBlocks = new ConcurrentHashMap<>();

    public KazikliBeyAntiArmySkill() {
        super(SkillType.UNIQUE);
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath(
                "fate_tensura_addon",
                "textures/skill/unique/kazikli_bey_anti_army.png");
    }

    @Override
    public net.minecraft.network.chat.MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.kazikli_bey_anti_army");
    }

    public net.minecraft.network.chat.MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public net.minecraft.network.chat.MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.kazikli_bey_anti_army.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0.0;
    }

    public double getLearningPointRequirement(io.github.manasmods.manascore.skill.api.ManasSkillInstance instance,
            LivingEntity entity, int mode) {
        return 0.0;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity,
            io.github.manasmods.manascore.skill.api.ManasSkillInstance instance, int mode) {
        return 0.0;
    }

    @Override
    public double getAuraCost(LivingEntity entity,
            io.github.manasmods.manascore.skill.api.ManasSkillInstance instance, int mode) {
        return 0.0;
    }

    public boolean canTick(io.github.manasmods.manascore.skill.api.ManasSkillInstance instance,
            LivingEntity entity) {
        // Ticking follows the active flag, so onTick runs only while the skill is toggled on.
        return this.isActive(instance);
    }

    public void onTick(io.github.manasmods.manascore.skill.api.ManasSkillInstance instance,
            LivingEntity entity) {
        ToggleMasteryHelper.tick(instance, entity);
    }

    @Override
    public void onPressed(io.github.manasmods.manascore.skill.api.ManasSkillInstance instance,
            LivingEntity entity, int keyNumber, int mode) {
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }
        CompoundTag tag = instance.getOrCreateTag();
        // While the guard is set, further presses are ignored until onRelease clears it, so one
        // physical press toggles once.
        if (tag.getBoolean(PRESS_GUARD_KEY)) {
            return;
        }
        tag.putBoolean(PRESS_GUARD_KEY, true);
        boolean nowOn = !tag.getBoolean(ACTIVE_KEY);
        tag.putBoolean(ACTIVE_KEY, nowOn);
        player.displayClientMessage(Component.translatable(nowOn
                ? "fate_tensura_addon.kazikli_bey.activated"
                : "fate_tensura_addon.kazikli_bey.deactivated"), true);
    }

    @Override
    public void onRelease(io.github.manasmods.manascore.skill.api.ManasSkillInstance instance,
            LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        instance.getOrCreateTag().putBoolean(PRESS_GUARD_KEY, false);
    }

    public boolean isActive(io.github.manasmods.manascore.skill.api.ManasSkillInstance instance) {
        return instance.getOrCreateTag().getBoolean(ACTIVE_KEY);
    }

    /**
     * Reinforcement means any learned skill is a LordOfExecutionSkill. It raises the per-wave cap
     * from 2 to 4 and the concurrent cap from 15 to 25.
     */
    public static boolean hasReinforcement(ServerPlayer caster) {
        return SkillAPI.getSkillsFrom(caster).getLearnedSkills().stream()
                .map(ManasSkillInstance::getSkill)
                .anyMatch(skill -> skill instanceof LordOfExecutionSkill);
    }

    public void wave(io.github.manasmods.manascore.skill.api.ManasSkillInstance instance, ServerPlayer caster) {
        if (!this.isActive(instance)) {
            return;
        }
        ServerLevel level = caster.serverLevel();
        ChunkClaims claims = ChunkClaims.get(level);
        ChunkPos here = new ChunkPos(caster.blockPosition());
        // The territory is the set of caster-owned chunks connected to the caster's current chunk,
        // up to 200. An empty set ends the wave with no spikes.
        Set<ChunkPos> territory = claims.getConnectedTerritory(
                level.dimension(), here, caster.getUUID(), TERRITORY_MAX_CHUNKS);
        if (territory.isEmpty()) {
            return;
        }
        long now = level.getGameTime();
        Map<UUID, Long> engaged = engagedUntil.computeIfAbsent(caster.getUUID(), key -> new ConcurrentHashMap<>());
        Map<BlockPos, Long> occupied = occupiedBlocks.computeIfAbsent(caster.getUUID(), key -> new ConcurrentHashMap<>());
        // An engagement is dropped once it expires, or when its entity is no longer found in this
        // level or is dead. This frees slots under the concurrent cap.
        engaged.entrySet().removeIf((entry) -> {
            if (entry.getValue() <= now) {
                return true;
            }
            Entity targetEntity = level.getEntity(entry.getKey());
            return !(targetEntity instanceof LivingEntity living) || !living.isAlive();
        });
        occupied.entrySet().removeIf(entry -> entry.getValue() <= now);
        boolean reinforced = hasReinforcement(caster);
        int maxSpikesPerWave = reinforced ? REINFORCED_MAX_SPIKES_PER_WAVE : MAX_SPIKES_PER_WAVE;
        int maxConcurrentTargets = reinforced ? REINFORCED_MAX_CONCURRENT_TARGETS : MAX_CONCURRENT_TARGETS;
        // The box covers every territory chunk at full build height. Because the territory may be
        // irregular, the filter below also checks that each candidate's chunk is in the set.
        AABB bounds = territoryBounds(territory, level);
        List<LivingEntity> candidates = level.getEntitiesOfClass(LivingEntity.class, bounds,
                candidate -> candidate != caster
                        && !occupied.containsKey(candidate.blockPosition())
                        && territory.contains(new ChunkPos(candidate.blockPosition()))
                        && KazikliBeyAntiArmySkill.isValidTarget(candidate, caster));
        int spikesThisWave = 0;
        for (LivingEntity target : candidates) {
            if (spikesThisWave >= maxSpikesPerWave) {
                break;
            }
            // Once engaged already holds the cap, new targets are skipped, but already engaged
            // ones can still be spiked. For example, with 15 engaged and no reinforcement, only
            // those 15 are eligible.
            boolean alreadyEngaged = engaged.containsKey(target.getUUID());
            if (!alreadyEngaged && engaged.size() >= maxConcurrentTargets) {
                continue;
            }
            BlockPos targetPos = target.blockPosition();
            spawnSpike(level, caster, instance, target);
            // A new spike pushes the target's engagement and its block's occupancy to now plus 600
            // ticks.
            engaged.put(target.getUUID(), now + SPIKE_LIFETIME_TICKS);
            occupied.put(targetPos, now + SPIKE_LIFETIME_TICKS);
            spikesThisWave++;
            if (rollMentalDebuffChance(AURA_FEAR_CHANCE, caster, target,
                    org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier.LESSER)) {
                target.addEffect(new MobEffectInstance(
                        TensuraMobEffects.getReference(TensuraMobEffects.FEAR),
                        AURA_FEAR_DURATION, 0));
            }
        }
    }

    private void spawnSpike(ServerLevel level, ServerPlayer caster,
            io.github.manasmods.manascore.skill.api.ManasSkillInstance instance, LivingEntity target) {
        KazikliBeySpikes.spawn(level, caster, instance, this, target, SPIKE_DAMAGE, SPIKE_HEIGHT, SPIKE_LIFETIME_TICKS);
    }

    /**
     * The box is built from the extreme block coordinates of all chunks, plus 1 because the chunk
     * maxima are inclusive. Chunks (0,0) and (2,-1) give x 0 to 48 and z -16 to 16. The set must
     * not be empty; wave checks this first.
     */
    private static AABB territoryBounds(Set<ChunkPos> territory, ServerLevel level) {
        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxZ = Integer.MIN_VALUE;
        for (ChunkPos pos : territory) {
            minX = Math.min(minX, pos.getMinBlockX());
            maxX = Math.max(maxX, pos.getMaxBlockX());
            minZ = Math.min(minZ, pos.getMinBlockZ());
            maxZ = Math.max(maxZ, pos.getMaxBlockZ());
        }
        return new AABB(minX, level.getMinBuildHeight(), minZ,
                maxX + 1, level.getMaxBuildHeight(), maxZ + 1);
    }

    /**
     * Rejects the caster, dead entities, entities Proposals.passes accepts for "claims:" plus the
     * caster's UUID, allies, tamed pets and subordinates, in that order. Monster-category mobs
     * that are not PlayerLikeEntity are then accepted, and every other entity is accepted only if
     * the grudge tracker marks it.
     */
    public static boolean isValidTarget(LivingEntity candidate, ServerPlayer caster) {
        if (candidate == caster || !candidate.isAlive()) {
            return false;
        }
        if (Proposals.passes(candidate, "claims:" + caster.getUUID())) {
            return false;
        }
        if (candidate.isAlliedTo(caster)) {
            return false;
        }
        if (candidate instanceof TamableAnimal tamable && tamable.isOwnedBy(caster)) {
            return false;
        }
        if (isSubordinateOf(candidate, caster)) {
            return false;
        }
        if (candidate.getType().getCategory() == MobCategory.MONSTER
                && !((Object) candidate instanceof PlayerLikeEntity)) {
            return true;
        }
        return KazikliBeyGrudgeTracker.isGrudgeTarget(caster, candidate);
    }

    /**
     * An entity without existence data is never treated as a subordinate. Otherwise either its
     * permanent or its temporary owner may match the caster.
     */
    private static boolean isSubordinateOf(LivingEntity candidate, ServerPlayer caster) {
        IExistence existence = TensuraStorages.getExistenceFrom(candidate);
        if (existence == null) {
            return false;
        }
        return caster.getUUID().equals(existence.getPermanentOwner())
                || caster.getUUID().equals(existence.getTemporaryOwner());
    }

    /**
     * The chance is base plus the caster's bonus, scaled by one minus resistance/100. A base of 3,
     * a bonus of 2 and 50 resistance give 2.5%. At 100 or more resistance the chance is at most 0,
     * and the roll never succeeds.
     */
    public static boolean rollMentalDebuffChance(double baseChancePercent, LivingEntity caster,
                                                  LivingEntity target,
                                                  org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier tier) {
        double chance = baseChancePercent
                + InnocentMonsterSkill.getMentalDebuffChanceBonusPercent(caster);
        double resistance = MagicResistanceEffectHandler.bestResistance(target, tier);
        chance *= 1.0 - resistance / 100.0;
        return target.getRandom().nextDouble() * 100.0 < chance;
    }
}
