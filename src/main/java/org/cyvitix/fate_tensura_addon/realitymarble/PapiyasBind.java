package org.cyvitix.fate_tensura_addon.realitymarble;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.resist.AbnormalConditionNullification;
import io.github.manasmods.tensura.ability.skill.resist.AbnormalConditionResistance;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.cyvitix.fate_tensura_addon.entity.BurningSkeletonEntity;
import org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley;

/** Papiyas' Bind: slows foes around the caster and has burning skeletons grip them. */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class PapiyasBind {
    private PapiyasBind() {
    }

    private static final ResourceLocation SPEED_ID = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "papiyas_bind_speed");
    private static final ResourceLocation JUMP_ID = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "papiyas_bind_jump");
    /** Slow amount for targets with abnormal condition resistance. */
    private static final double RESISTED_SLOW = 0.7;
    /** Slow amount for targets with abnormal condition nullification. */
    private static final double NULLIFIED_SLOW = 0.5;
    /** Grace ticks after the last application before the debuff lifts. */
    private static final int LINGER_TICKS = 3;
    /** A bound target with no gripping skeleton gets a fresh one every second. */
    private static final int SKELETON_REFRESH_TICKS = 20;

    /**
     * The level key is used to read that level's game time. Expires is the game tick from which
     * the slow lifts.
     */
    private record Bound(ResourceKey<Level> level, long expires) {
    }

    /**
     * Shared by every caster and keyed by target UUID. Binding a target again overwrites its
     * expiry, so a target in several binds lifts at the latest write.
     */
    private static final Map<UUID, Bound> bound = new HashMap<>();

    /** Binds every non-friendly living entity within the pull radius of the caster. */
    public static void tick(ServerLevel level, LivingEntity caster, int heldTicks, int channelTicks) {
        long now = level.getGameTime();
        // The box only pre-filters. The squared-distance test cuts the search down to a sphere of
        // PULL_RADIUS.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                caster.getBoundingBox().inflate(RealityMarble.PULL_RADIUS),
                e -> e != caster && e.isAlive() && !ArquebusVolley.isFriendly(caster, e)
                        && e.distanceToSqr(caster) <= RealityMarble.PULL_RADIUS * RealityMarble.PULL_RADIUS)) {
            apply(target);
            // Expiry is now + 3. A target stays slowed for up to 3 ticks after leaving the radius
            // or after the channel stops.
            bound.put(target.getUUID(), new Bound(level.dimension(), now + LINGER_TICKS));
            // A target with no skeleton gripping it gets a fresh one lasting the rest of the channel.
            if (heldTicks % SKELETON_REFRESH_TICKS == 0 && !hasSkeleton(level, target)) {
                BurningSkeletonEntity.spawn(level, target, channelTicks - heldTicks + 10);
            }
        }
    }

    /** Is a burning skeleton currently gripping {@code target}? */
    private static boolean hasSkeleton(ServerLevel level, LivingEntity target) {
        // Only skeletons within 2 blocks of the target's box are checked.
        return !level.getEntitiesOfClass(BurningSkeletonEntity.class,
                target.getBoundingBox().inflate(2.0),
                s -> s.isGripping(target)).isEmpty();
    }

    /**
     * Applies the slowdown: unprotected targets are rooted and cannot jump. Abnormal
     * condition resistance or nullification weakens the slow and allows jumping.
     */
    private static void apply(LivingEntity target) {
        // ADD_MULTIPLIED_TOTAL scales final speed by (1 - slow). So 1.0 roots the target, 0.7
        // leaves 30% and 0.5 leaves half. Math.min lets nullification win over resistance.
        // Untoggled skills give no protection.
        double slow = 1.0;
        for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(target).getLearnedSkills()) {
            if (!instance.isToggled()) continue;
            if (instance.getSkill() instanceof AbnormalConditionNullification) {
                slow = Math.min(slow, NULLIFIED_SLOW);
            } else if (instance.getSkill() instanceof AbnormalConditionResistance) {
                slow = Math.min(slow, RESISTED_SLOW);
            }
        }
        AttributeInstance speed = target.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            // Reusing the same id replaces the previous modifier, so calls on every tick never
            // stack.
            speed.addOrUpdateTransientModifier(new AttributeModifier(SPEED_ID, -slow,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        AttributeInstance jump = target.getAttribute(Attributes.JUMP_STRENGTH);
        if (jump != null) {
            // Jumping is blocked only without protection. Otherwise any earlier jump modifier is
            // removed, in case protection was toggled on mid-bind.
            if (slow >= 1.0) {
                jump.addOrUpdateTransientModifier(new AttributeModifier(JUMP_ID, -1.0,
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            } else {
                jump.removeModifier(JUMP_ID);
            }
        }
    }

    private static void release(LivingEntity target) {
        AttributeInstance speed = target.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) speed.removeModifier(SPEED_ID);
        AttributeInstance jump = target.getAttribute(Attributes.JUMP_STRENGTH);
        if (jump != null) jump.removeModifier(JUMP_ID);
    }

    /** Lifts the slow once a target's linger grace expires. */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (bound.isEmpty()) return;
        MinecraftServer server = event.getServer();
        Iterator<Map.Entry<UUID, Bound>> it = bound.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Bound> entry = it.next();
            ServerLevel level = server.getLevel(entry.getValue().level());
            // Waits while the bind's level is loaded and not yet expired. If the level cannot be
            // found, the target is released at once.
            if (level != null && level.getGameTime() < entry.getValue().expires()) continue;
            // The target may have changed dimension, so every level is searched. If it is found
            // nowhere, the entry is dropped without release; transient modifiers are not saved
            // with the entity.
            for (ServerLevel candidate : server.getAllLevels()) {
                if (candidate.getEntity(entry.getKey()) instanceof LivingEntity living) {
                    release(living);
                    break;
                }
            }
            // Removal goes through the iterator, since the map is being iterated.
            it.remove();
        }
    }
}
