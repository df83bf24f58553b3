/*
 * Drains the entity the caster is looking at while the skill is held, taking health and magicules
 * on every held call and turning a kill into a tamed wither subordinate. Each call finds a target
 * within 5 blocks and skips it unless it is alive, carries the living trait and lacks the undead
 * trait. Damage uses a blood-drain source and heals the caster by the same amount, and magicules
 * move from target to caster. When the drained target dies during the call, the subordinate is
 * spawned where the victim stood and bound to the caster.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vladiii;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;
import io.github.manasmods.tensura.util.SubordinateHelper;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.entity.VladWitherSubordinateEntity;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;

public class BloodsuckingSkill extends Skill {
    private static final double RANGE = 5.0D;
    private static final float HP_STEAL_PER_TICK = 2.0F;
    private static final double MAGICULE_STEAL_PER_TICK = 50.0D;

    public BloodsuckingSkill() {
        super(SkillType.INTRINSIC);
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/bloodsucking.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.bloodsucking");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.bloodsucking.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0.0D;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0.0D;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0.0D;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // Only a server player can drain; returning false is the one case that reports the hold as
        // not handled.
        if (!(entity instanceof ServerPlayer caster)) {
            return false;
        }

        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(caster, RANGE, false);
        // A missing or dead target still returns true, so holding continues while the caster looks
        // for a target.
        if (target == null || !target.isAlive()) {
            return true;
        }
        // Only living, non-undead targets can be drained.
        if (!FateTraits.has(target, FateTrait.LIVING) || FateTraits.has(target, FateTrait.UNDEAD)) {
            return true;
        }

        // One mastery point per 20 held ticks, at ticks 0, 20, 40 and so on, so 60 held ticks give
        // three points.
        if (heldTicks % 20 == 0) {
            instance.addMasteryPoint(caster);
        }

        DamageSource source = createSource(instance, caster, TensuraDamageTypes.BLOOD_DRAIN, 0);
        boolean wasAlive = target.isAlive();
        // The caster heals 2 only when the hurt call reports that damage landed; the magicule
        // drain below runs either way, so 20 calls take up to 40 health and 1000 magicules.
        if (target.hurt(source, HP_STEAL_PER_TICK)) {
            caster.heal(HP_STEAL_PER_TICK);
        }

        EnergyHelper.drainEnergy(target, caster, MAGICULE_STEAL_PER_TICK, false,
                EnergyHelper.DrainType.MAGICULE, EnergyHelper.GainType.NORMAL);

        // Comparing life before and after this call's damage limits the spawn to the call that
        // delivered the killing blow.
        if (wasAlive && !target.isAlive()) {
            spawnSubordinate(caster, target);
        }
        return true;
    }

    private void spawnSubordinate(ServerPlayer caster, LivingEntity victim) {
        ServerLevel level = caster.serverLevel();
        VladWitherSubordinateEntity skeleton = AllEntities.VLAD_WITHER_SUBORDINATE.get().create(level);
        // Creation can yield null, in which case no subordinate appears and the kill is otherwise
        // unchanged.
        if (skeleton == null) {
            return;
        }

        // The skeleton takes the victim's position and facing, with pitch reset to 0.
        skeleton.moveTo(victim.getX(), victim.getY(), victim.getZ(), victim.getYRot(), 0.0F);
        // The entity is added to the level before taming and owner setup, so those calls act on
        // the spawned entity.
        level.addFreshEntity(skeleton);

        skeleton.tame(caster);

        IExistence existence = TensuraStorages.getExistenceFrom(skeleton);
        // The permanent owner is only recorded when the skeleton has an existence storage; taming
        // and the neutral and follow settings apply regardless.
        if (existence != null) {
            existence.setPermanentOwner(caster.getUUID());
        }
        SubordinateHelper.setNeutral(skeleton);
        SubordinateHelper.setFollow(skeleton);
    }
}
