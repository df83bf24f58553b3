package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.cuchulainn;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ibaraki.DisengageSkill;
import org.cyvitix.fate_tensura_addon.race.servant.cuchulainn.CuRace;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.joml.Vector3f;

/**
 * The Cu Chulainn escape key.
 *
 * Shift-press saves a return point into the skill's tag; a normal press teleports back to it within the
 * same dimension and clears harmful effects. The cooldown is 45, or 30 once the skill has been mastered.
 *
 * On the Caster path from stage 4 the mastered skill becomes {@code at_the_well}, which keeps the saved
 * point and adds a second mode that starts {@link AtTheWell}.
 */
public class CuDisengageSkill extends EmiyaSkill {
    /**
     * Charged only by a normal disengage press.
     */
    public static final double COST = 1_500;
    public static final int COOLDOWN = 45;
    public static final int MASTERED_COOLDOWN = 30;

    private static final String SPOT = "fate_disengage_spot";
    private static final Vector3f BLUE = new Vector3f(0.35F, 0.55F, 1.0F);

    /** Whether this is the {@code at_the_well} form, with its second mode. */
    private final boolean well;

    public CuDisengageSkill(boolean well) {
        super(well ? "at_the_well" : "cu_disengage", Skill.SkillType.INTRINSIC);
        this.well = well;
    }

    @Override
    public int getModes(ManasSkillInstance skillInstance) {
        return well ? 2 : 1;
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance skillInstance, int currentMode, boolean next) {
        // Flips between 0 and 1. floorMod keeps a negative mode in range, so -1 goes to 0. The
        // plain form is always mode 0.
        return well ? 1 - Math.floorMod(currentMode, 2) : 0;
    }

    @Override
    public String getModeId(ManasSkillInstance skillInstance, int mode) {
        return well && mode == 1 ? "at_the_well" : "disengage";
    }

    @Override
    public double getAuraCost(LivingEntity entity, ManasSkillInstance skillInstance, int mode) {
        // shift-press saves a point for free; the well costs nothing to draw
        return entity.isShiftKeyDown() || well && mode == 1 ? 0 : COST;
    }

    @Override
    public void onPressed(ManasSkillInstance skillInstance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }
        // the well, drawn from the same key
        if (well && mode == 1) {
            // The well has its own cooldown slot, mode 1, separate from the teleport's.
            if (skillInstance.onCoolDown(mode)) {
                return;
            }
            // Cooldown and mastery follow only a well that actually began. Pressing during a
            // running well changes nothing.
            if (AtTheWell.start(entity)) {
                skillInstance.setCoolDown(AtTheWell.COOLDOWN, mode);
                skillInstance.addMasteryPoint(entity);
                skillInstance.markDirty();
            }
            return;
        }
        var tag = skillInstance.getOrCreateTag();
        // Saving is not gated by the cooldown, so a point can be reset while the teleport
        // recharges.
        if (entity.isShiftKeyDown()) {
            // set the return point
            var point = new CompoundTag();
            // The dimension is kept as its id string and compared as text on return.
            point.putString("Dim", level.dimension().location().toString());
            point.putDouble("X", entity.getX());
            point.putDouble("Y", entity.getY());
            point.putDouble("Z", entity.getZ());
            tag.put(SPOT, point);
            skillInstance.markDirty();
            burst(level, entity);
            message(entity, "fate_tensura_addon.skill.disengage.saved", ChatFormatting.GRAY);
            return;
        }
        if (skillInstance.onCoolDown(mode)) {
            return;
        }
        if (!tag.contains(SPOT)) {
            message(entity, "fate_tensura_addon.skill.disengage.no_spot", ChatFormatting.GRAY);
            return;
        }
        var point = tag.getCompound(SPOT);
        // A point saved in another dimension is refused rather than crossing dimensions.
        if (!point.getString("Dim").equals(level.dimension().location().toString())) {
            message(entity, "fate_tensura_addon.skill.disengage.other_dimension", ChatFormatting.GRAY);
            return;
        }
        // the cost is checked only after the gates above, so a press that cannot teleport costs no mana
        if (EnergyHelper.isOutOfEnergy(entity, skillInstance, mode)) {
            return;
        }
        burst(level, entity);
        double x = point.getDouble("X");
        double y = point.getDouble("Y");
        double z = point.getDouble("Z");
        // Players go through the ServerPlayer overload, which keeps their facing. Other entities
        // move by plain coordinates.
        if (entity instanceof ServerPlayer player) {
            player.teleportTo(level, x, y, z, player.getYRot(), player.getXRot());
        } else {
            entity.teleportTo(x, y, z);
        }
        // Clears the fall distance built up before the jump, so it does not count on arrival.
        entity.resetFallDistance();
        // clear harmful effects on arrival
        DisengageSkill.cleanse(entity);
        // A second burst marks the arrival point. The first marked the departure.
        burst(level, entity);
        // Mastered: 45 - 15 = 30.
        int cooldown = skillInstance.isMastered(entity) ? COOLDOWN - 15 : COOLDOWN;
        skillInstance.setCoolDown(cooldown, mode);
        skillInstance.addMasteryPoint(entity);
        skillInstance.markDirty();
    }

    private static void burst(ServerLevel level, LivingEntity entity) {
        level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), BLUE, 1.0F),
                entity.getX(), entity.getY(0.5), entity.getZ(), 30, 0.4, 0.8, 0.4, 0.04);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.PLAYERS, 0.8F, 1.2F);
    }

    @Override
    public void onSkillMastered(ManasSkillInstance skillInstance, LivingEntity entity) {
        super.onSkillMastered(skillInstance, entity);
        // The well form does not evolve further.
        if (!well) {
            evolve(entity);
        }
    }

    /** Re-grantable: meeting the prerequisites is enough, regardless of the order the pieces arrive in. */
    public static void evolve(LivingEntity entity) {
        // Needs the Caster path at stage 4 or higher plus a mastered disengage. If any piece is
        // missing it returns, and a later call can finish the change.
        if (CuRace.path(entity) != CuRace.Path.CASTER || CuRace.stage(entity) < 4) {
            return;
        }
        var storage = SkillAPI.getSkillsFrom(entity);
        var disengage = storage.getSkill(PersonalFateSkill.CU_DISENGAGE.get()).orElse(null);
        if (disengage == null || !disengage.isMastered(entity)) {
            return;
        }
        // the saved return point carries over to the new skill
        var spot = disengage.getOrCreateTag().getCompound(SPOT).copy();
        storage.forgetSkill(PersonalFateSkill.CU_DISENGAGE.get());
        storage.learnSkill(PersonalFateSkill.AT_THE_WELL.get());
        if (!spot.isEmpty()) {
            storage.getSkill(PersonalFateSkill.AT_THE_WELL.get()).ifPresent(well -> {
                well.getOrCreateTag().put(SPOT, spot);
                well.markDirty();
            });
        }
        message(entity, "fate_tensura_addon.skill.at_the_well.gained", ChatFormatting.GOLD);
    }
}
