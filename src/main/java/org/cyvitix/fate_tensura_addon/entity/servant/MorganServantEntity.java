/*
 * Defines a servant mob that holds a staff and keeps a fixed set of skills, restoring both when
 * summoned and every 100 ticks. On the server each AI step first decides whether she is fighting.
 * When idle she dismisses her spear halo. When fighting she spawns the halo if none is visible,
 * backs away from close targets, and counts down a cooldown for a large spear strike. Removing her
 * dismisses her spears as well.
 */
package org.cyvitix.fate_tensura_addon.entity.servant;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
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

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.entity.morgan.RhongomyniadSpearEntity;
import org.cyvitix.fate_tensura_addon.item.morgan.MorganStaffItem;
import org.cyvitix.fate_tensura_addon.registry.morgan.MorganItems;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.servant.ServantProfile;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.jetbrains.annotations.Nullable;

/** Morgan — Berserker servant wielding her staff and a halo of Rhongomyniad spears. */
public class MorganServantEntity extends ServantEntity {
    public static final ServantProfile PROFILE = new ServantProfile(
            "morgan", ServantProfile.ServantClass.BERSERKER,
            Set.of(FateTrait.SERVANT, FateTrait.HUMAN, FateTrait.FEMALE, FateTrait.FAE, FateTrait.KING, FateTrait.EVIL),
            320, 8, 5, 0.31, 3500, 800000.0, 150);

    private static final float NPC_SHARE = 0.5f;
    /**
     * Ticks left before the next Fall strike. It starts at 100, so the first strike comes no
     * sooner than 100 fighting ticks after spawn.
     */
    private int nextFall = 100;

    public MorganServantEntity(EntityType<? extends MorganServantEntity> type, Level level) {
        super(type, level);
        // A zero drop chance means the main-hand staff is never dropped as loot.
        this.setDropChance(EquipmentSlot.MAINHAND, 0f);
    }

    @Override
    public ServantProfile profile() {
        return PROFILE;
    }

    @Override
    public void summonedBy(@Nullable Player player, @Nullable UUID warId, double bonus) {
        // The staff is equipped before the superclass summon runs, and keepSkills afterwards puts
        // it back if that call left something else in the hand.
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(MorganItems.MORGAN_STAFF.get()));
        super.summonedBy(player, warId, bonus);
        keepSkills();
    }

    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData groupData) {
        // The superclass spawn setup runs first, then the servant is summoned with no player and
        // no war id, so naturally spawned ones also get the staff and skills.
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, spawnType, groupData);
        summonedBy(null, null);
        return data;
    }

    private void keepSkills() {
        SkillStorage skills = SkillAPI.getSkillsFrom(this);
        for (ManasSkill skill : new ManasSkill[]{
                IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.A).get(),
                PersonalFateSkill.MORGAN_MAD_ENHANCEMENT.get(),
                PersonalFateSkill.FAIRY_EYES.get(),
                PersonalFateSkill.CHARISMA_OF_DESIRE.get(),
                PersonalFateSkill.PROTECTION_OF_THE_LAKE_C.get()}) {
            // A skill is learned only when it is absent, so the repeated calls from aiStep never
            // learn a skill she already holds.
            if (skills.getSkill(skill).isEmpty()) skills.learnSkill(skill);
        }
        // Always keep the staff in hand.
        if (!(this.getMainHandItem().getItem() instanceof MorganStaffItem)) {
            this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(MorganItems.MORGAN_STAFF.get()));
        }
    }

    @SuppressWarnings("null")
    @Override
    public void aiStep() {
        super.aiStep();
        if (!(this.level() instanceof ServerLevel level) || !this.isAlive()) return;
        // At 20 ticks per second, every 5 seconds the skills and staff are restored.
        if (this.tickCount % 100 == 0) keepSkills();

        LivingEntity target = this.getTarget();
        boolean fighting = target != null && target.isAlive()
                && !this.isOrderedToSit() && this.getBehaviour() != 1; // not passive

        List<RhongomyniadSpearEntity> visible = RhongomyniadSpearEntity.halo(this);
        // Dismissal is limited to ticks divisible by 100, so the halo can stay up to 99 ticks
        // after a fight ends.
        if (!fighting) {
            // Idle: once an engagement ends she dismisses the spear halo.
            if (!visible.isEmpty() && this.tickCount % 100 == 0) {
                RhongomyniadSpearEntity.dismiss(level, this);
            }
            return;
        }

        // In a fight she keeps a halo of spears around her.
        if (visible.isEmpty()) {
            // The halo is loosed only when none is visible. That happens on the first fighting
            // tick and again whenever every spear is gone.
            RhongomyniadSpearEntity.loose(level, this, 12, 300.0f);
        }

        // She keeps her distance, backing away from a target that comes too close.
        double distance = this.distanceTo(target);
        boolean sight = this.hasLineOfSight(target);
        if (distance < 5 && sight) {
            // Y is zeroed so she retreats horizontally. For example, a target 3 blocks east gives
            // away = (-1, 0, 0), and the destination is 6 blocks west at speed 1.2.
            Vec3 away = this.position().subtract(target.position()).multiply(1, 0, 1).normalize();
            this.getNavigation().moveTo(this.getX() + away.x * 6, this.getY(), this.getZ() + away.z * 6, 1.2);
        }

        // The Fall: released only with a clear shot, in range, and against targets
        // with at least 40 max health.
        if (--nextFall <= 0 && sight && distance <= 48 && target.getMaxHealth() >= 40f) {
            RhongomyniadSpearEntity.strike(level, this, target,
                    30, 1500f, 5.0, 3.0, 1.8f, 60);
            // The next strike comes after 600 to 799 fighting ticks.
            nextFall = 600 + this.random.nextInt(200);
        }
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Her spears are dismissed on the server for every removal reason, before the entity
        // itself is removed.
        if (this.level() instanceof ServerLevel level) RhongomyniadSpearEntity.dismiss(level, this);
        super.remove(reason);
    }

}
