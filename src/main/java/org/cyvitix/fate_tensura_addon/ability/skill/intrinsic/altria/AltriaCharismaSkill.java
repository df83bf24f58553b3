/*
 * Casts a timed bonus-damage buff on the caster's subordinates and removes it again later.
 * onPressed runs on the server only and checks cooldown and energy first. It then clears any
 * earlier buff, applies a fresh one to each nearby subordinate and writes the buffed UUIDs and an
 * absolute expiry time into the skill instance's tag. onExpiryCheck reads that tag and calls
 * clearBuff once game time reaches the expiry. clearBuff is the one place that undoes CharismaBuff
 * and deletes both tag keys.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altria;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.CharismaBuff;

/**
 * Grants nearby subordinates bonus damage through {@link CharismaBuff} for a limited time
 * (12.5 per target, 1 for the Alter form). Buffed targets are stored on the skill instance
 * so the bonus can be removed again on expiry or recast.
 */
public class AltriaCharismaSkill extends Skill {
    /**
     * Half-width added on every side of the caster's bounding box, so the search area is a box
     * reaching 16 blocks out in each direction, not a sphere.
     */
    private static final double RADIUS = 16.0;
    /** Base duration (ticks) on which {@link CharismaBuff#cooldownSeconds} scales. */
    private static final int DURATION_TICKS = 200;

    private static final String TARGETS_KEY = "fate_altria_charisma_targets";
    private static final String EXPIRE_KEY = "fate_altria_charisma_expire";

    /**
     * Selects the bonus amount, icon path and name key; each of these differs only by this flag.
     */
    private final boolean alter;

    public AltriaCharismaSkill(boolean alter) {
        super(SkillType.INTRINSIC);
        this.alter = alter;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        // Mastery halves the magicule cost, from 400 to 200.
        return instance.isMastered(entity) ? 200.0 : 400.0;
    }

    private double getBonusDamage() {
        return this.alter ? 1.0 : 12.5;
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/skill/intrinsic/" + (this.alter ? "altria_charisma_alter" : "altria_charisma") + ".png");
    }

    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.altria_charisma" + (this.alter ? "_alter" : ""));
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.altria_charisma.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0.0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0.0;
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity.level() instanceof ServerLevel sl)) {
            return;
        } else {
            if (instance.onCoolDown(mode)) {
                return;
            }

            if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) {
                if (entity instanceof Player player) {
                    player.displayClientMessage(Component.translatable("fate_tensura_addon.skill.altria_charisma.no_energy"), true);
                }
                return;
            }

            instance.addMasteryPoint(entity);
            // Clearing first stops a recast from stacking a second bonus on the same targets,
            // because each old target has the same amount removed before anything new is applied.
            this.clearBuff(instance, sl);
            double amount = this.getBonusDamage();
            ListTag targets = new ListTag();
            List<LivingEntity> lowered = this.nearbyAllies(sl, entity);

            for(LivingEntity ally : lowered) {
                // Only allies for which apply reports success are recorded, so clearBuff later
                // undoes only bonuses that were actually added. The message below still counts
                // every nearby subordinate found.
                if (CharismaBuff.apply(ally, amount)) {
                    targets.add(StringTag.valueOf(ally.getUUID().toString()));
                }
            }

            CompoundTag tag = instance.getOrCreateTag();
            tag.put("fate_altria_charisma_targets", targets);
            // Expiry is stored as an absolute game time 200 ticks ahead: a cast at tick 1000
            // expires at tick 1200, which is 10 seconds at 20 ticks per second.
            tag.putLong("fate_altria_charisma_expire", sl.getGameTime() + 200L);
            // Cooldown length comes from CharismaBuff and depends on the base duration and on
            // whether the skill is mastered.
            instance.setCoolDown(CharismaBuff.cooldownSeconds(DURATION_TICKS, instance.isMastered(entity)), mode);
            if (entity instanceof Player player) {
                player.displayClientMessage(Component.translatable("fate_tensura_addon.skill.altria_charisma.activated", lowered.size()), true);
            }
        }
    }

    /**
     * Does nothing while the stored expiry is still in the future or when no expiry key exists.
     * Once game time reaches the expiry it removes the buff and both keys, so later checks stop
     * firing.
     */
    public void onExpiryCheck(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level() instanceof ServerLevel sl) {
            CompoundTag tag = instance.getOrCreateTag();
            if (tag.contains("fate_altria_charisma_expire")) {
                if (sl.getGameTime() < tag.getLong("fate_altria_charisma_expire")) {
                    return;
                }

                this.clearBuff(instance, sl);
            }
        }
    }

    private List<LivingEntity> nearbyAllies(ServerLevel sl, LivingEntity caster) {
        return sl.getEntitiesOfClass(LivingEntity.class, caster.getBoundingBox().inflate(RADIUS), (e) -> {
            // Excludes the caster itself and any entity that SubordinateHelper does not report as
            // the caster's subordinate.
            return e != caster && SubordinateHelper.isSubordinate(caster, e);
        });
    }

    private void clearBuff(ManasSkillInstance instance, ServerLevel sl) {
        CompoundTag tag = instance.getOrCreateTag();
        if (tag.contains("fate_altria_charisma_targets")) {
            double amount = this.getBonusDamage();
            // Type 8 is the NBT string tag id, so only string entries are read back as UUIDs.
            ListTag targets = tag.getList("fate_altria_charisma_targets", 8);

            for(Tag t : targets) {
                UUID id = UUID.fromString(t.getAsString());
                // UUIDs that this level cannot resolve to a living entity are skipped, yet they
                // are still dropped along with the list below.
                if (sl.getEntity(id) instanceof LivingEntity living) {
                    CharismaBuff.clear(living, amount);
                }
            }

            tag.remove("fate_altria_charisma_targets");
            tag.remove("fate_altria_charisma_expire");
        }
    }
}
