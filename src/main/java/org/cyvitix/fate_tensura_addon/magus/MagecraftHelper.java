package org.cyvitix.fate_tensura_addon.magus;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.emiyaassassin.CircuitLock;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.jetbrains.annotations.Nullable;

/**
 * Shared helpers of the magecraft skills: the caster's gaze (the living thing or the block looked
 * at), action-bar feedback, particle lines and the damage source a spell deals its damage with.
 */
public final class MagecraftHelper {

    private MagecraftHelper() {}

    /** Tells a player caster something on the action bar; other casters get nothing. */
    public static void actionBar(LivingEntity entity, Component message) {
        if (entity instanceof Player player) {
            player.displayClientMessage(message, true);
        }
    }

    /**
     * The living entity the caster looks at within {@code range}, or null. The ray stops at the
     * first block collider, so nothing behind a wall is "looked at"; fluids are passed through.
     */
    @Nullable
    public static LivingEntity lookTarget(LivingEntity caster, double range) {
        Vec3 eye = caster.getEyePosition();
        Vec3 end = eye.add(caster.getLookAngle().scale(range));
        Vec3 blocked = caster.level().clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, caster)).getLocation();
        // Candidates come from a box around the clipped ray widened by 1; the nearest one the ray
        // enters wins. Spectators and the dead are never picked.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(caster, eye, blocked,
                new AABB(eye, blocked).inflate(1.0),
                e -> e instanceof LivingEntity && e != caster && e.isAlive() && !e.isSpectator(),
                eye.distanceToSqr(blocked));
        return hit != null && hit.getEntity() instanceof LivingEntity living ? living : null;
    }

    /**
     * Who a healing spell lands on: the living entity looked at within {@code range}, otherwise
     * the caster. Whether a looked-at entity deserves the aid is left to the spell.
     */
    public static LivingEntity healTarget(LivingEntity caster, double range) {
        LivingEntity looked = lookTarget(caster, range);
        return looked != null ? looked : caster;
    }

    /** The block the caster looks at within {@code range}, or null when the gaze meets no block. */
    @Nullable
    public static BlockHitResult lookBlock(LivingEntity caster, double range) {
        Vec3 eye = caster.getEyePosition();
        Vec3 end = eye.add(caster.getLookAngle().scale(range));
        BlockHitResult hit = caster.level().clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, caster));
        return hit.getType() == HitResult.Type.MISS ? null : hit;
    }

    /** Particles strung from {@code from} to {@code to}, one every {@code step} blocks (both ends included). */
    public static void particleLine(ServerLevel level, ParticleOptions particle, Vec3 from, Vec3 to, double step) {
        Vec3 span = to.subtract(from);
        // A step of 0 or less would never advance, so it is raised to a hundredth of a block. A
        // 10-block line at step 0.4 gives 26 particles.
        int points = (int) Math.floor(span.length() / Math.max(0.01, step));
        for (int i = 0; i <= points; i++) {
            Vec3 at = points == 0 ? from : from.add(span.scale(i / (double) points));
            level.sendParticles(particle, at.x, at.y, at.z, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /**
     * Whether the entity has magic circuits: any magus race, an Einzbern homunculus, a Servant
     * with a caster stage, or anything that has learned a spell (Tensura magic or magecraft).
     */
    public static boolean hasMagicCircuits(LivingEntity entity) {
        if (RaceAPI.getRaceFrom(entity).getRace().map(ManasRaceInstance::getRace).orElse(null) instanceof MagusRace) {
            return true;
        }
        if (MagusRace.familyOf(entity) != null || MagusRace.casterStage(entity) >= 0) {
            return true;
        }
        for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(entity).getLearnedSkills()) {
            if (instance.getMastery() >= 0 && CircuitLock.isSpell(instance.getSkill())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A damage source of {@code type} caused by {@code owner} and dealt by {@code direct} (the
     * owner itself when null). With an instance, the source carries it and the mode it was cast
     * in, so resistances and hooks can tell which spell struck.
     */
    public static DamageSource source(@Nullable ManasSkillInstance instance, LivingEntity owner,
                                      @Nullable Entity direct, ResourceKey<DamageType> type, int mode) {
        DamageSource source = TensuraDamageTypes.getIndirectEntityDamageSource(owner.level(), type,
                direct != null ? direct : owner, owner);
        if (instance != null && source instanceof TensuraDamageSource tensura) {
            tensura.tensura$setAbilityInstance(instance);
            tensura.tensura$setAbilityMode(mode);
        }
        return source;
    }
}
