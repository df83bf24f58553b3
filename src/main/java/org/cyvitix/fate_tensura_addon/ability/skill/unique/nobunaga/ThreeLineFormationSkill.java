/*
 * Runs three behaviours chosen by mode, with no state of its own beyond the battery and mount
 * entities in the world. Riding and Three Thousand Worlds act on a single press: each press either
 * dismisses what the caster already has or creates it. Fire acts while the key is held: the first
 * held tick tops up the caster's line batteries to three, and every fifteenth tick one line fires
 * in rotation. Releasing in Fire mode discards the line batteries. Batteries are found again each
 * time by ownBatteries, which scans around the owner for their own batteries of the requested
 * kind.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.nobunaga;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusBatteryEntity;
import org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusMountEntity;

/**
 * Three-Line Formation: one skill, three modes.
 *
 * <ol>
 *   <li><b>Riding</b>: summon the arquebus mount; pressing again while riding it dismisses it.</li>
 *   <li><b>Fire</b>: hold to raise three battery lines that fire barrages in rotation.</li>
 *   <li><b>Three Thousand Worlds</b>: deploy the formation batteries for a limited time; pressing
 *       again dismisses them.</li>
 * </ol>
 */
public class ThreeLineFormationSkill extends Skill {
    public static final int MODE_RIDING = 0;
    public static final int MODE_FIRE = 1;
    public static final int MODE_THREE_THOUSAND_WORLDS = 2;

    private static final double FIRE_COST = 1000.0;
    private static final double WORLDS_COST = 50_000.0;
    private static final int WORLDS_DURATION_TICKS = 3600;
    private static final int VOLLEY_INTERVAL_TICKS = 15;
    private static final double FIRE_RANGE = 64.0;
    private static final double BARRAGE_SPREAD_YAW = 18.0;
    private static final double BARRAGE_SPREAD_PITCH = 0.4;
    private static final int LINES = 3;

    public ThreeLineFormationSkill() {
        super(SkillType.UNIQUE);
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 3;
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean backwards) {
        // Adding 2 is the same as subtracting 1 modulo 3 but never goes negative, so going
        // backwards from mode 0 gives 2.
        return backwards ? (mode + 2) % 3 : (mode + 1) % 3;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case MODE_FIRE -> "three_line_formation.fire";
            case MODE_THREE_THOUSAND_WORLDS -> "three_line_formation.three_thousand_worlds";
            // The default branch covers MODE_RIDING and any mode number outside 0 to 2.
            default -> "three_line_formation.riding";
        };
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        double cost = mode == MODE_FIRE ? FIRE_COST : mode == MODE_THREE_THOUSAND_WORLDS ? WORLDS_COST : 0.0;
        // Mastery halves both paid modes, so Fire drops from 1000 to 500 and Three Thousand Worlds
        // from 50000 to 25000; Riding stays free.
        return instance.isMastered(entity) ? cost / 2.0 : cost;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity.level() instanceof ServerLevel level)) return;

        if (mode == MODE_RIDING) {
            if (entity instanceof Player player) {
                // Only a mount the player both rides and owns is dismissed; in every other case a
                // new mount is summoned and mastery is gained. Non-player entities do nothing in
                // this mode.
                if (player.getVehicle() instanceof ArquebusMountEntity mount && mount.isOwnedBy(player)) {
                    player.stopRiding();
                    mount.discard();
                } else {
                    ArquebusMountEntity.summon(level, player);
                    instance.addMasteryPoint(entity);
                }
            }
            return;
        }

        if (mode == MODE_THREE_THOUSAND_WORLDS) {
            List<ArquebusBatteryEntity> existing = ownBatteries(level, entity, ArquebusBatteryEntity.Mode.FORMATION);
            // If any formation battery is found, the press dismisses all of them and returns
            // before the energy check, so dismissing never costs energy.
            if (!existing.isEmpty()) {
                existing.forEach(Entity::discard);
                message(entity, "fate_tensura_addon.skill.three_line_formation.dismissed");
                return;
            }
            if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;
            // deploy every formation slot
            for (int cell = 0; cell < 60; cell++) {
                // Cells 0 to 59 are each given their own battery lasting 3600 ticks.
                ArquebusBatteryEntity.summonFormation(level, entity, cell, WORLDS_DURATION_TICKS);
            }
            instance.addMasteryPoint(entity);
            message(entity, "fate_tensura_addon.skill.three_line_formation.deployed");
        }
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // Returning false ends the hold at once for the two press-driven modes.
        if (mode != MODE_FIRE) return false;
        // On the client the hold keeps going so that the held key is still tracked.
        if (!(entity.level() instanceof ServerLevel level)) return true;

        List<ArquebusBatteryEntity> lines = ownBatteries(level, entity, ArquebusBatteryEntity.Mode.LINE);
        if (heldTicks == 0) {
            for (int line = lines.size(); line < LINES; line++) {
                lines.add(ArquebusBatteryEntity.summonLine(level, entity, line));
            }
            instance.addMasteryPoint(entity);
        }
        lines.forEach(line -> line.keepAlive(5));

        // Volleys start at tick 15 and repeat at 30, 45 and so on; tick 0 never fires.
        if (heldTicks >= VOLLEY_INTERVAL_TICKS && heldTicks % VOLLEY_INTERVAL_TICKS == 0) {
            // Running out of energy discards the lines and ends the hold, so no battery is left
            // standing without a caster.
            if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) {
                lines.forEach(Entity::discard);
                return false;
            }
            // lines fire in rotation, one line per volley
            int sweep = (heldTicks / VOLLEY_INTERVAL_TICKS - 1) % LINES;
            for (ArquebusBatteryEntity line : lines) {
                if (line.getLine() == sweep) {
                    line.fireBarrage(level, entity, BARRAGE_SPREAD_YAW, BARRAGE_SPREAD_PITCH, FIRE_RANGE);
                }
            }
        }
        return true;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        if (mode != MODE_FIRE) return;
        if (!(entity.level() instanceof ServerLevel level)) return;
        // only the fire lines are dismissed; formation batteries stay
        ownBatteries(level, entity, ArquebusBatteryEntity.Mode.LINE).forEach(Entity::discard);
    }

    private static List<ArquebusBatteryEntity> ownBatteries(ServerLevel level, LivingEntity owner, ArquebusBatteryEntity.Mode mode) {
        // The result is wrapped in a new ArrayList so that onHeld can add newly summoned lines to
        // it. The search box is the owner's bounding box grown by 32 blocks, so batteries farther
        // away are neither reused nor dismissed.
        return new ArrayList<>(level.getEntitiesOfClass(
                ArquebusBatteryEntity.class,
                owner.getBoundingBox().inflate(32.0),
                battery -> battery.isOwnedBy(owner) && battery.getMode() == mode
        ));
    }

    /**
     * Shown on the player's action bar; other entities get no message.
     */
    private static void message(LivingEntity entity, String key) {
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.translatable(key).withStyle(ChatFormatting.GOLD), true);
        }
    }

    /**
     * Both acquisition values are zero, so the skill needs no magicules or learning points to
     * obtain.
     */
    public double getDefaultAcquiringMagiculeCost() { return 0.0D; }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0.0D;
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/unique/three_line_formation.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.three_line_formation");
    }

    /**
     * The name takes the chat colour of the skill's type.
     */
    public MutableComponent getColoredName() {
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.three_line_formation.description");
    }
}
