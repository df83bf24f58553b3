/*
 * Routes NeoForge game events to the magus subsystems, which hold their own state; the handlers
 * here mostly filter by side, timing or spawn kind and then delegate. The server tick drives wire
 * binds, consciousness transfer and bounded fields, and staggers the workshop shell and eternal
 * winter work ten ticks apart. The player tick, once a second on the server, first removes expired
 * wire weapons. It then brings learned Magecraft, the family guide, the tier skill, the workshop
 * grade and the crest up to date. Login and dimension change push field and shell data to the
 * player again.
 */
package org.cyvitix.fate_tensura_addon.event;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.cyvitix.fate_tensura_addon.ability.magecraft.MagicCrestSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.alchemy.MetallicWireSkill;
import org.cyvitix.fate_tensura_addon.entity.magus.WireFamiliarEntity;
import org.cyvitix.fate_tensura_addon.item.magus.MagusGuideItem;
import org.cyvitix.fate_tensura_addon.magus.ConsciousnessTransfer;
import org.cyvitix.fate_tensura_addon.magus.FamilyTierSkill;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.magus.MagusProgress;
import org.cyvitix.fate_tensura_addon.magus.WireBinds;
import org.cyvitix.fate_tensura_addon.magus.field.BoundedFields;
import org.cyvitix.fate_tensura_addon.magus.workshop.EternalWinter;
import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopShells;
import org.cyvitix.fate_tensura_addon.magus.workshop.Workshops;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;

/**
 * Event hooks of the magus system: wire binds, consciousness transfer, workshop shells, bounded fields,
 * wire weapons and the per-second upkeep of magus players.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public class MagusEvents {
    private MagusEvents() {}

    /**
     * Has no body; a call only makes the JVM load and initialise the class.
     */
    public static void init() {}

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        WireBinds.tick();
        ConsciousnessTransfer.tick(event.getServer());

        // Both run once every 20 ticks but at different offsets, so they never share a tick: at
        // tick 40 the shells run, at tick 50 the winter.
        if (event.getServer().getTickCount() % 20 == 0) WorkshopShells.tick(event.getServer());
        if (event.getServer().getTickCount() % 20 == 10) EternalWinter.tick(event.getServer());
        BoundedFields.tick(event.getServer());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // The state cleared here is reached through static calls with no server argument, so it
        // would otherwise outlive this server run.
        WireBinds.clear();
        ConsciousnessTransfer.clear();
    }

    @SubscribeEvent
    public static void onDamaged(LivingDamageEvent.Post event) {
        // getNewDamage is the amount actually dealt after all reductions.
        if (event.getEntity().level().isClientSide()) return;
        WireBinds.onDamaged(event.getEntity(), event.getNewDamage());
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // The host death is handled first; a dying player then also has their own transfer ended.
        // The instanceof check already implies the server side.
        if (!event.getEntity().level().isClientSide()) ConsciousnessTransfer.onHostDeath(event.getEntity());
        if (event.getEntity() instanceof ServerPlayer player) ConsciousnessTransfer.end(player, false);
    }

    @SubscribeEvent
    public static void onGuardTick(EntityTickEvent.Post event) {
        var e = event.getEntity();
        // Each entity is checked every 40 ticks, at its own tickCount offset of 7. An entity at
        // tickCount 47 is checked, one at 48 is not, so the checks spread across entities of
        // different ages.
        if (e.tickCount % 40 != 7 || !(e.level() instanceof ServerLevel level)) return;
        if (!BoundedFields.orphanGuard(level, e)) return;
        level.sendParticles(ParticleTypes.SOUL, e.getX(), e.getY(0.5), e.getZ(), 12, 0.3, 0.5, 0.3, 0.02);
        // discard removes the entity without going through death, so onDeath above does not fire
        // for it.
        e.discard();
    }

    @SubscribeEvent
    public static void onGuardTarget(LivingChangeTargetEvent event) {
        // Cancelling leaves the mob's previous target in place.
        if (BoundedFields.refusesTarget(event.getEntity(), event.getNewAboutToBeSetTarget()))
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
        var type = event.getSpawnType();
        // Spawner, spawn egg, command, breeding and other kinds are not in this set, so those mobs
        // still appear inside hidden areas.
        boolean wild = type == MobSpawnType.NATURAL || type == MobSpawnType.CHUNK_GENERATION
                || type == MobSpawnType.PATROL || type == MobSpawnType.EVENT
                || type == MobSpawnType.REINFORCEMENT || type == MobSpawnType.JOCKEY;
        // Only hostile mobs (the Enemy marker) whose spawn point lies in a hidden area are
        // cancelled.
        if (wild && event.getEntity() instanceof Enemy
                && event.getLevel().getLevel() instanceof ServerLevel level
                && BoundedFields.hidden(level, new Vec3(event.getX(), event.getY(), event.getZ())))
            event.setSpawnCancelled(true);
    }

    @SubscribeEvent
    public static void onSpawnCheck(MobSpawnEvent.PositionCheck event) {
        // Like the finalize check, this one fails the position only for wild hostile mobs.
        var type = event.getSpawnType();
        boolean wild = type == MobSpawnType.NATURAL || type == MobSpawnType.CHUNK_GENERATION
                || type == MobSpawnType.PATROL || type == MobSpawnType.EVENT
                || type == MobSpawnType.REINFORCEMENT || type == MobSpawnType.JOCKEY;
        // FAIL rejects this position for the mob. The finalize check above applies the same filter
        // at a later stage.
        if (wild && event.getEntity() instanceof Enemy
                && event.getLevel() instanceof ServerLevel level
                && BoundedFields.hidden(level, new Vec3(event.getX(), event.getY(), event.getZ())))
            event.setResult(MobSpawnEvent.PositionCheck.Result.FAIL);
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The same two syncs run again on dimension change below.
            BoundedFields.sync(player);
            WorkshopShells.sync(player);
        }
    }

    @SubscribeEvent
    public static void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            BoundedFields.sync(player);
            WorkshopShells.sync(player);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logging out ends an active transfer the same way a player's death does.
        if (event.getEntity() instanceof ServerPlayer player)
            ConsciousnessTransfer.end(player, false);
    }

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        // The event can fire with no block position; then the speed is left alone.
        if (event.getPosition().isEmpty()) return;
        Boolean own;
        // The client cannot read server ownership, so it asks its own copy of the shell data. Null
        // means the block is not part of a shell.
        if (event.getEntity().level().isClientSide())
            own = WorkshopShells.clientOwn(event.getPosition().get());
        else {
            UUID owner = WorkshopShells.ownerOf(event.getEntity().level(), event.getPosition().get());
            // No owner means not a shell block, so own stays null and the speed is untouched. For
            // example, speed 4.0 becomes 2.0 for the owner and 0.4 for anyone else.
            own = owner == null ? null : owner.equals(event.getEntity().getUUID());
        }
        if (own == null) return;
        // Shell blocks dig at half speed for their owner and at a tenth for everyone else.
        event.setNewSpeed(event.getNewSpeed() * (own ? 0.5f : 0.1f));
    }

    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (event.getLevel().isClientSide()) return;
        // Every block with a shell owner is dropped from the destruction list, so shells survive
        // the blast while other blocks still break.
        event.getAffectedBlocks().removeIf(pos -> WorkshopShells.ownerOf(event.getLevel(), pos) != null);
    }

    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        // Cancelling the fall event means no fall damage is taken.
        if (WireBinds.fallProtected(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onToss(ItemTossEvent event) {
        ItemEntity item = event.getEntity();
        // A negative expiry marks a stack that is not a wire weapon. A tossed wire weapon vanishes
        // in 15 dust particles instead of lying on the ground.
        if (MetallicWireSkill.wireWeaponExpiry(item.getItem()) < 0) return;
        if (item.level() instanceof ServerLevel level)
            level.sendParticles(WireFamiliarEntity.WIRE_DUST,
                    item.getX(), item.getY(), item.getZ(), 15, 0.2, 0.2, 0.2, 0.04);
        item.discard();
    }

    /** Clears wire weapons whose expiry time has passed from the player's inventory. */
    private static void unravelExpiredWeapons(net.minecraft.world.entity.player.Player player) {
        long now = player.level().getGameTime();
        var inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            long expiry = MetallicWireSkill.wireWeaponExpiry(inventory.getItem(i));
            // A stack expires once the game time reaches its expiry. With expiry 1000 it is
            // cleared at time 1000 or later and kept at 999. Negative values are never cleared.
            if (expiry >= 0 && expiry <= now) inventory.setItem(i, net.minecraft.world.item.ItemStack.EMPTY);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Runs once a second on the server.
        var player = event.getEntity();
        // player.tickCount is per player, so each player's second falls on its own tick.
        if (player.level().isClientSide() || player.tickCount % 20 != 0) return;

        unravelExpiredWeapons(player);

        int stage = MagusRace.stageOf(player);
        // A negative stage means the player is not a magus. They still get any Magecraft whose
        // canStartLearning allows it.
        if (stage < 0) {
            grantLearnable(player);
            return;
        }
        // Without a family the later steps are skipped. Otherwise the tier used is the stage
        // capped at 3, so stage 5 uses tier 3; Aozaki uses its own tier sync instead.
        MagusFamily family = MagusRace.familyOf(player);
        if (family == null) {
            grantLearnable(player);
            return;
        }
        // Hands out the family's guide once.
        MagusGuideItem.giveOnce(player, family, new ItemStack(MagusBlocks.guide(family)));

        // Keeps only the current family tier skill, moving progress from older tiers into it.
        if (family == MagusFamily.AOZAKI) AozakiEvents.syncTiers(player);
        else syncFamilyTier(player, family, Math.min(stage, 3));
        grantLearnable(player);
        if (player.getServer() != null) {
            // The grade is written only when it differs, so a steady grade causes no write each
            // second.
            int grade = Workshops.bestGrade(player.getServer(), player.getUUID());
            if (grade != MagusProgress.workshopGrade(player)) MagusProgress.setWorkshopGrade(player, grade);
        }
        // The crest exists only from stage 1 on.
        if (stage >= 1) syncCrest(player, family);
        // Einzbern learns Reverse Crest from stage 2 on.
        if (family == MagusFamily.EINZBERN && stage >= 2
                && SkillAPI.getSkillsFrom(player).getSkill(MagecraftSkills.REVERSE_CREST.get()).isEmpty())
            SkillAPI.getSkillsFrom(player).learnSkill(MagecraftSkills.REVERSE_CREST.get());
    }

    /** Learns every startable non-innate Magecraft; forgets forbidden ones held with negative mastery. */
    private static void grantLearnable(net.minecraft.world.entity.player.Player player) {
        var skills = SkillAPI.getSkillsFrom(player);
        boolean changed = false;
        for (MagecraftCategory category : MagecraftCategory.values()) {
            for (Magecraft mc : MagecraftSkills.all(category)) {
                // A forbidden Magecraft is never learned here. If it is held with negative mastery
                // it is forgotten; if held with zero or more it is kept.
                if (mc.forbidden(player)) {
                    var held = skills.getSkill(mc).orElse(null);
                    if (held != null && held.getMastery() < 0) {
                        skills.forgetSkill(mc);
                        changed = true;
                    }
                    continue;
                }
                // Innate and already held Magecraft are never added here.
                if (mc.isInnate() || skills.getSkill(mc).isPresent()) continue;
                // SkillHelper.learnSkill reports whether learning happened. The results are ORed,
                // so one success is enough to mark storage dirty once after the loops.
                if (mc.canStartLearning(player))
                    changed |= SkillHelper.learnSkill(player, mc.createLearningInstance(player));
            }
        }
        if (changed) skills.markDirty();
    }

    private static void syncCrest(net.minecraft.world.entity.player.Player player, MagusFamily family) {
        var skills = SkillAPI.getSkillsFrom(player);
        MagicCrestSkill crest = MagecraftSkills.crest(family);
        // The crest is learned if missing and then read back. record returns true when it changed
        // the instance, and only then is storage marked dirty.
        if (skills.getSkill(crest).isEmpty()) skills.learnSkill(crest);
        skills.getSkill(crest).ifPresent(instance -> {
            if (MagicCrestSkill.record(player, instance)) skills.markDirty();
        });
    }

    /**
     * When other family tier skills are held, moves their progress into the wanted tier's skill (learning it
     * if needed) and forgets them.
     */
    private static void syncFamilyTier(net.minecraft.world.entity.player.Player player,
                                       MagusFamily family, int tier) {
        var skills = SkillAPI.getSkillsFrom(player);
        var wanted = MagecraftSkills.familyTier(family, tier);
        List<ManasSkillInstance> stale = new ArrayList<>();
        ManasSkillInstance current = null;
        // Stale instances are gathered first and forgotten only after the scan, so the
        // learned-skill collection is not changed while it is being iterated.
        for (ManasSkillInstance instance : skills.getLearnedSkills()) {
            // Only family tier skills take part; other learned skills are ignored.
            if (!(instance.getSkill() instanceof FamilyTierSkill)) continue;
            if (instance.getSkill() == wanted) current = instance; else stale.add(instance);
        }
        // With no other tier skill held this returns at once, even when the wanted tier is not
        // learned. A player holding no tier skill at all gets none here.
        if (stale.isEmpty()) return;
        if (current == null) {
            skills.learnSkill(wanted);
            current = skills.getSkill(wanted).orElse(null);
            // If learning the wanted tier did not produce an instance, the old tiers are kept, so
            // their progress is not lost.
            if (current == null) return;
        }
        for (ManasSkillInstance old : stale) {
            // Progress moves before the old skill is forgotten. For example, a player holding tier
            // 1 at stage 2 gets tier 2 with tier 1's progress, and tier 1 is then removed.
            MagusProgress.transfer(old, current);
            skills.forgetSkill(old);
        }
        current.markDirty();
        skills.markDirty();
    }
}
