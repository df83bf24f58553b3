/*
 * Summons a WickerManEntity after a rooted channel. onPressed refuses a caster who already has an
 * entry in CALLS. call then fixes the summon point and the owner's yaw, queues a Call and roots
 * the owner. tick counts ticks by game time: it carves a fire rune circle every 10 ticks and sends
 * fire haze every 3. At CHANNEL it removes the call, unroots the owner and calls
 * WickerManEntity.summon.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.cuchulainn;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.particle.TensuraParticleTypes;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.altria.AbstractSwordOfPromisedVictorySkill;
import org.cyvitix.fate_tensura_addon.entity.cuchulainn.WickerManEntity;
import org.cyvitix.fate_tensura_addon.magus.rune.Interp;
import org.cyvitix.fate_tensura_addon.magus.rune.Rune;
import org.cyvitix.fate_tensura_addon.magus.rune.RuneCasting;
import org.cyvitix.fate_tensura_addon.magus.rune.RuneFx;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;

/**
 * Wicker Man: the caster is rooted for a channel while a fire rune circle is carved at their feet,
 * then a WickerManEntity is summoned at the looked-at ground point.
 */
public class WickerManSkill extends EmiyaSkill {
    /**
     * Magicule cost returned for every mode.
     */
    public static final double COST = 100_000.0;
    /**
     * Channel length in ticks; the summon fires once the elapsed count reaches or passes it.
     */
    public static final int CHANNEL = 72;

    private static final ResourceLocation NO_JUMP =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "wicker_man_no_jump");
    /**
     * One pending channel; the summon point and yaw are captured at call time, so later turning
     * does not change them.
     */
    private record Call(ServerLevel level, LivingEntity owner, Vec3 at, float yaw, long start) {}
    /**
     * Pending channels shared by all instances; onPressed keeps it to one entry per owner.
     */
    private static final List<Call> CALLS = new ArrayList<>();
    /**
     * UUIDs this class has rooted, so root(false) only removes modifiers that root(true) added
     * here.
     */
    private static final Set<UUID> ROOTED = ConcurrentHashMap.newKeySet();

    public WickerManSkill() {
        super("wicker_man", Skill.SkillType.UNIQUE);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false; // a cast, not a stance
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return COST;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity.level() instanceof ServerLevel level) || instance.onCoolDown(mode)) {
            return;
        }
        for (Call c : CALLS) {
            if (c.owner == entity) { // already channelling
                return;
            }
        }
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) {
            return;
        }
        // Cooldown is 200 once mastered and 300 otherwise, set only after the energy check passes.
        instance.setCoolDown(instance.isMastered(entity) ? 200 : 300, mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
        call(level, entity);
    }

    /** Starts the channel: picks the summon point, roots the owner and plays the call sound. */
    public static void call(ServerLevel level, LivingEntity owner) {
        Vec3 at = RuneCasting.lookPoint(owner, 24.0);
        if (at.distanceTo(owner.position()) < 6.0) { // too close: place it 8 blocks ahead horizontally
            // Flattens the look direction to horizontal at the owner's own height, so a look point
            // 4 blocks away is replaced by one 8 blocks ahead.
            at = owner.position().add(owner.getLookAngle().multiply(1.0, 0.0, 1.0).normalize().scale(8.0));
        }
        // snap to the ground surface when it is near the chosen point
        double y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (int) Math.floor(at.x), (int) Math.floor(at.z));
        // Snaps only within 8 blocks: a point at y 64.3 over a surface at 66 moves to 66, but over
        // a surface at 80 it keeps its height.
        if (Math.abs(y - at.y) < 8.0) {
            at = new Vec3(at.x, y, at.z);
        }
        // The yaw taken here is later passed to summon as the figure's facing.
        CALLS.add(new Call(level, owner, at, owner.getYRot(), level.getGameTime()));
        root(owner, true);
        level.playSound(null, owner.getX(), owner.getY(), owner.getZ(), AllSounds.WICKER_MAN.get(), SoundSource.PLAYERS, 3.0F, 1.0F);
    }

    public static void tick(MinecraftServer server) {
        Iterator<Call> it = CALLS.iterator();
        while (it.hasNext()) {
            Call c = it.next();
            long t = c.level.getGameTime() - c.start;
            // Owner death is the only condition that cancels the channel early.
            if (!c.owner.isAlive()) {
                it.remove();
                root(c.owner, false);
                continue;
            }
            // rune circle around the caster: ANSUZ at the centre, eight runes on a slowly turning ring
            if (t % 10 == 0L) {
                Vec3 p = c.owner.position();
                // Centre rune at size 1.6; the ring runes use 0.6.
                RuneFx.carved(c.level, p.add(0.0, 0.05, 0.0), Rune.ANSUZ.ordinal(), Interp.Element.FIRE, 1.6);
                for (int k = 0; k < 8; k++) {
                    // Eight angles 45 degrees apart on a 2.4-block radius, turned by 0.02 radians
                    // per elapsed tick, so each redraw 10 ticks later is rotated by 0.2 radians.
                    double a = Math.PI * 2.0 * k / 8.0 + t * 0.02;
                    RuneFx.carved(c.level, p.add(Math.cos(a) * 2.4, 0.05, Math.sin(a) * 2.4),
                            Rune.ORDER[k].ordinal(), Interp.Element.FIRE, 0.6);
                }
            }
            // red fire haze around the caster's feet
            if (t % 3 == 0) {
                // Twelve particles spread up to 2.4 blocks horizontally and 0.1 vertically around
                // the feet.
                c.level.sendParticles(TensuraParticleTypes.RED_FIRE.get(),
                        c.owner.getX(), c.owner.getY() + 0.2, c.owner.getZ(), 12, 2.4, 0.1, 2.4, 0.02);
            }
            if (t >= CHANNEL) {
                // The owner is unrooted before the summon, and the call is already out of the
                // list.
                it.remove();
                root(c.owner, false);
                WickerManEntity.summon(c.level, c.owner, c.at, c.yaw);
            }
        }
    }

    /**
     * Same lock as GaeBolgThrustSkill's root but without zeroing motion; the -1.0
     * ADD_MULTIPLIED_TOTAL modifiers bring final speed and jump strength to zero, and release acts
     * only on UUIDs in ROOTED.
     */
    private static void root(LivingEntity entity, boolean rooted) {
        // the rooted set decides whether a release has anything to undo
        if (rooted) {
            ROOTED.add(entity.getUUID());
        } else if (!ROOTED.remove(entity.getUUID())) {
            return;
        }
        AttributeInstance speed = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        AttributeInstance jump = entity.getAttribute(Attributes.JUMP_STRENGTH);
        if (rooted) {
            if (speed != null) {
                speed.addOrUpdateTransientModifier(new AttributeModifier(AbstractSwordOfPromisedVictorySkill.ROOT_MODIFIER_ID,
                        -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
            if (jump != null) {
                jump.addOrUpdateTransientModifier(new AttributeModifier(NO_JUMP, -1.0,
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        } else {
            if (speed != null) {
                speed.removeModifier(AbstractSwordOfPromisedVictorySkill.ROOT_MODIFIER_ID);
            }
            if (jump != null) {
                jump.removeModifier(NO_JUMP);
            }
        }
    }
}
