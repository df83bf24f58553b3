/*
 * A Caster servant whose stats come from PROFILE. A summon first puts the Staff of Selection in
 * the main hand, then lets ServantEntity do its summon work, then makes sure the listed skills are
 * learned; finalizeSpawn sends ordinary spawns through the same summon path with no summoner. On
 * the server, aiStep drives three tick countdowns against the current target: a Caliburn choice
 * each minute, a Sealing Smite against targets with high health, and a random rotation of Blue
 * Wave, Magical Bombardment and light discs. Meanwhile she backs away from targets that get close.
 */
package org.cyvitix.fate_tensura_addon.entity.servant;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;

import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altriacaster.CaliburnSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.altriacaster.BellMagic;
import org.cyvitix.fate_tensura_addon.item.altriacaster.StaffOfSelectionItem;
import org.cyvitix.fate_tensura_addon.registry.altriacaster.AltriaCasterItems;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.servant.ServantProfile;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.jetbrains.annotations.Nullable;

/**
 * Caster servant wielding the Staff of Selection: keeps her skills learned,
 * opens the Caliburn choice periodically, keeps her distance and fights with
 * Sealing Smite, Blue Wave, Magical Bombardment and light discs.
 */
public class AltriaCasterServantEntity extends ServantEntity {
    public static final ServantProfile PROFILE = new ServantProfile(
            "altria_caster",
            ServantProfile.ServantClass.CASTER,
            Set.of(FateTrait.SERVANT, FateTrait.HUMAN, FateTrait.FEMALE, FateTrait.ROUND_TABLE_KNIGHT),
            260.0, 6.0, 4.0, 0.31, 2_500.0, 400_000.0, 110.0
    );

    private static final float NPC_SHARE = 0.5f;
    /**
     * Tick countdowns that only decrease in aiStep while there is a valid target. nextSmite and
     * nextSpell also wait until the target is seen and within 24 blocks, so they freeze at other
     * times.
     */
    private int nextSpell = 40;
    private int nextCaliburn = 60;
    private int nextSmite = 300;

    public AltriaCasterServantEntity(EntityType<? extends AltriaCasterServantEntity> type, Level level) {
        super(type, level);
        // The staff is never dropped when she dies.
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
    }

    @Override
    public ServantProfile profile() {
        return PROFILE;
    }

    @Override
    public void summonedBy(@Nullable Player summoner, @Nullable UUID war, double loyaltyBonus) {
        // The staff is equipped before the superclass summon and skills are checked after it, so
        // the staff check in keepSkills finds it already in place.
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(AltriaCasterItems.STAFF_OF_SELECTION.get()));
        super.summonedBy(summoner, war, loyaltyBonus);
        this.keepSkills();
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level,
            DifficultyInstance difficulty, MobSpawnType spawnReason,
            @Nullable SpawnGroupData spawnGroupData) {
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, spawnReason, spawnGroupData);
        // Any spawn that goes through finalizeSpawn is treated as a summon with no summoner and no
        // war.
        this.summonedBy(null, null);
        return data;
    }

    /**
     * Learns any of the ten listed skills that are missing and leaves existing instances alone. It
     * also puts the staff back if the main hand holds anything else. Runs at summon and every 100
     * ticks.
     */
    private void keepSkills() {
        SkillStorage storage = SkillAPI.getSkillsFrom(this);
        for (ManasSkill skill : java.util.List.of(
                IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.A).get(),
                PersonalFateSkill.FAIRY_EYES.get(),
                PersonalFateSkill.CHARISMA_OF_HOPE.get(),
                PersonalFateSkill.PROTECTION_OF_THE_LAKE.get(),
                PersonalFateSkill.CALIBURN.get(),
                NoblePhantasmFateSkill.STAFF_OF_SELECTION.get(),
                MagecraftSkills.LIGHT_DISC.get(),
                MagecraftSkills.SEALING_SMITE.get(),
                MagecraftSkills.BLUE_WAVE.get(),
                MagecraftSkills.MAGICAL_BOMBARDMENT.get()
        )) {
            if (storage.getSkill(skill).isEmpty()) storage.learnSkill(skill);
        }
        if (!(this.getMainHandItem().getItem() instanceof StaffOfSelectionItem)) {
            this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(AltriaCasterItems.STAFF_OF_SELECTION.get()));
        }
    }

    @Nullable
    private ManasSkillInstance skill(ManasSkill skill) {
        // Returns null when the skill is not learned, and callers then skip that spell but still
        // reset its cooldown.
        return SkillAPI.getSkillsFrom(this).getSkill(skill).orElse(null);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!(this.level() instanceof ServerLevel level) || !this.isAlive()) return;
        if (this.tickCount % 100 == 0) this.keepSkills();

        LivingEntity target = this.getTarget();
        // With no living target, while sitting or in behaviour 1, all combat countdowns pause.
        if (target == null || !target.isAlive() || this.isOrderedToSit()
                || this.getBehaviour() == 1) return;

        double distance = this.distanceTo(target);
        boolean seen = this.hasLineOfSight(target);

        // Caliburn choice: for the owner when alive and within 16 blocks, otherwise for herself.
        if (--nextCaliburn <= 0) {
            LivingEntity chosen = this.getOwner() != null && this.getOwner().isAlive()
                    && this.getOwner().distanceTo(this) < 16.0 ? this.getOwner() : this;
            CaliburnSkill.choose(level, chosen, 30);
            nextCaliburn = 20 * 60;
        }

        // keep range while spelling
        if (distance < 5.0 && seen) {
            // The direction away from the target is flattened to horizontal and normalized, and
            // she heads 6 blocks along it. A target 2 blocks to the east sends her to a point 6
            // blocks west at speed 1.2.
            Vec3 away = this.position().subtract(target.position()).multiply(1, 0, 1).normalize();
            this.getNavigation().moveTo(this.getX() + away.x * 6, this.getY(), this.getZ() + away.z * 6, 1.2);
        }
        // Beyond 24 blocks or out of sight, neither the smite nor the spell countdown moves.
        if (!seen || distance > 24.0) return;
        this.getLookControl().setLookAt(target, 60.0f, 60.0f);

        // Sealing Smite on targets with more than 60 health
        if (--nextSmite <= 0 && target.getHealth() > 60.0f) {
            ManasSkillInstance smite = skill(MagecraftSkills.SEALING_SMITE.get());
            if (smite != null) {
                BellMagic.smite(this, smite, target.position(), 5.0, 175.0f, 40);
            }
            nextSmite = 900 + this.random.nextInt(400);
            nextSpell = 60;
            return;
        }
        if (--nextSpell > 0) return;
        this.lookAt(target, 360.0f, 360.0f);

        // Pick 0 casts Blue Wave only within 16 blocks; a pick of 0 at 16 or more falls into the
        // light disc branch.
        int pick = this.random.nextInt(3);
        if (pick == 0 && distance < 16.0) {
            ManasSkillInstance wave = skill(MagecraftSkills.BLUE_WAVE.get());
            if (wave != null) BellMagic.wave(this, wave, 120.0f, 15);
            nextSpell = 50;
        } else if (pick == 1) {
            ManasSkillInstance bombardment = skill(MagecraftSkills.MAGICAL_BOMBARDMENT.get());
            if (bombardment != null) {
                // Six bolts with random offsets, spread horizontally with a standard deviation of
                // 4 and 0 to 6 blocks up, with delays of 0, 3, 6, 9, 12 and 15.
                for (int i = 0; i < 6; i++) {
                    Vec3 offset = new Vec3(this.random.nextGaussian() * 4, this.random.nextDouble() * 6,
                            this.random.nextGaussian() * 4);
                    BellMagic.bolt(this, bombardment, target, 55.0f, i * 3, offset);
                }
            }
            nextSpell = 80;
        } else {
            ManasSkillInstance disc = skill(MagecraftSkills.LIGHT_DISC.get());
            if (disc != null) {
                // Builds discs up to four, and the next disc pick after that launches them.
                if (BellMagic.discs(this) < 4) BellMagic.addDisc(this, disc, 35.0f);
                else BellMagic.launchDiscs(this);
            }
            // Each cooldown (50, 80 or 25 ticks) is set even when the skill was missing and
            // nothing was cast.
            nextSpell = 25;
        }
    }
}
