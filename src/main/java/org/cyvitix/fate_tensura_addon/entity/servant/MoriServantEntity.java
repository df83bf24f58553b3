package org.cyvitix.fate_tensura_addon.entity.servant;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.mori.SpiritLimiterSkill;
import org.cyvitix.fate_tensura_addon.event.MoriEvents;
import org.cyvitix.fate_tensura_addon.item.mori.NingenMukotsu;
import org.cyvitix.fate_tensura_addon.item.mori.NingenMukotsuItem;
import org.cyvitix.fate_tensura_addon.registry.mori.MoriItems;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.servant.ServantProfile;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.jetbrains.annotations.Nullable;

/** Mori — Berserker servant wielding Ningen Mukotsu, with a Spirit Limiter toggled by health. */
public class MoriServantEntity extends ServantEntity {
    public static final ServantProfile PROFILE = new ServantProfile(
            "mori", ServantProfile.ServantClass.BERSERKER,
            Set.of(FateTrait.SERVANT, FateTrait.HUMAN, FateTrait.MALE),
            340, 12, 6, 0.28, 2200, 150000.0, 100);

    /** Beyond this distance his current target may be cleared. */
    public static final double GRUDGE_RANGE = 64.0;

    /** Rhythm of the lunge: cooldown between releases, refreshed randomly. */
    private int nextLunge;

    public MoriServantEntity(EntityType<? extends MoriServantEntity> type, Level level) {
        super(type, level);
        // The lance is never dropped.
        this.setDropChance(EquipmentSlot.MAINHAND, 0f);
    }

    @Override
    public ServantProfile profile() {
        return PROFILE;
    }

    @Override
    public void summonedBy(@Nullable Player player, @Nullable UUID warId, double bonus) {
        // The lance is equipped before the parent setup runs. keepSkills afterwards adds any of
        // his fixed skills that are still missing.
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(MoriItems.NINGEN_MUKOTSU.get()));
        super.summonedBy(player, warId, bonus);
        keepSkills();
    }

    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData groupData) {
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, spawnType, groupData);
        summonedBy(null, null);
        return data;
    }

    /** Re-learn missing skills and put the lance back in his hand. */
    private void keepSkills() {
        SkillStorage skills = SkillAPI.getSkillsFrom(this);
        for (ManasSkill skill : new ManasSkill[]{
                IntrinsicFateSkill.MAD_ENHANCEMENT.get(FateClassSkillRank.D).get(),
                NoblePhantasmFateSkill.NINGEN_MUKOTSU.get(),
                PersonalFateSkill.MENTAL_POLLUTION_WICKED.get(),
                PersonalFateSkill.BLOODSOAKED_RECKLESSNESS.get(),
                PersonalFateSkill.DAREDEVIL_WARRIOR.get(),
                NoblePhantasmFateSkill.TYPE_A_SPIRIT_LIMITER.get()}) {
            // Only missing skills are learned, so the check every 100 ticks never learns a skill
            // twice.
            if (skills.getSkill(skill).isEmpty()) skills.learnSkill(skill);
        }
        // The lance always stays in his hand.
        if (!(this.getMainHandItem().getItem() instanceof NingenMukotsuItem)) {
            this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(MoriItems.NINGEN_MUKOTSU.get()));
        }
    }

    // ==================================================================== grudge

    /** He refuses orders only while he has a live target. */
    @Override
    public boolean refusesOrders() {
        LivingEntity target = this.getTarget();
        // The parent rule applies only while a live target exists. With no target, or a dead one,
        // he always takes orders.
        return target != null && target.isAlive() && super.refusesOrders();
    }

    /** Being struck makes the striker his target, if he has no live target yet. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        // Runs only on the server. He himself, his owner, allies, dead attackers, and creative or
        // spectator players never become his target.
        if (hurt && !this.level().isClientSide()
                && this.isAlive()
                && source.getEntity() instanceof LivingEntity attacker
                && attacker != this && attacker.isAlive()
                && !attacker.getUUID().equals(this.getOwnerUUID())
                && !this.isAlliedTo(attacker)
                && !(attacker instanceof Player p && (p.isCreative() || p.isSpectator()))) {
            LivingEntity current = this.getTarget();
            if (current == null || !current.isAlive()) {
                // Sitting is cancelled so the new target is actually pursued.
                if (this.isOrderedToSit()) this.setOrderedToSit(false);
                this.setTarget(attacker);
            }
            // A live target is never swapped for another attacker.
        }
        return hurt;
    }

    /** Only a dead, gone or far-away target (or a creative/spectator player) may be
     *  cleared — otherwise attempts to drop the target are ignored. */
    @Override
    public void setTarget(@Nullable LivingEntity target) {
        LivingEntity current = this.getTarget();
        // Only a request to clear is filtered. A non-null target always passes, so an explicit
        // setTarget can still swap a live target, which hurt never does. Example: a live target 30
        // blocks away in the same level is kept, but at 64 blocks or more it can be cleared.
        if (target == null && current != null && current.isAlive()
                && current.level() == this.level()
                && this.distanceTo(current) < GRUDGE_RANGE
                && !(current instanceof Player p && (p.isCreative() || p.isSpectator()))) {
            return;
        }
        super.setTarget(target);
    }

    // ====================================================================== fight

    @SuppressWarnings("null")
    @Override
    public void aiStep() {
        super.aiStep();
        if (!(this.level() instanceof ServerLevel level) || !this.isAlive()) return;
        if (this.tickCount % 100 == 0) keepSkills();

        MoriEvents.tick(this);

        LivingEntity target = this.getTarget();
        boolean fighting = target != null && target.isAlive();

        // Spirit Limiter: switched on at half health in a fight, off again once healed out of one.
        if (this.tickCount % 20 == 0) limiter(fighting);

        if (!fighting) return;

        ItemStack lance = this.getMainHandItem();
        // Pinning comes before the cooldown decrement, so nextLunge is frozen while he pins.
        if (NingenMukotsu.pinning(this)) {
            // Pinning: he stands still, faces the target and bursts periodically.
            this.getNavigation().stop();
            this.getLookControl().setLookAt(target, 90f, 90f);
            if (this.tickCount % 10 == 0) NingenMukotsu.burst(this, lance);
            return;
        }
        // While the target is out of reach the count stays at or below zero. He then lunges on the
        // first tick the target is within reach and in sight.
        if (--nextLunge > 0) return; // lunge on cooldown

        double reach = 4.5; // spear reach
        if (this.distanceTo(target) > reach || !this.hasLineOfSight(target)) return;

        // Crowd read: switch to cross mode when three or more mobs target him, back
        // otherwise — only once the lock time has passed.
        int crowd = level.getEntitiesOfClass(Mob.class, this.getBoundingBox().inflate(4.0),
                e -> e.isAlive() && e.getTarget() == this).size();
        boolean cross = NingenMukotsuItem.cross(lance);
        // This reads as (crowd >= 3) != cross. The mode changes only when the crowd disagrees with
        // the current mode and the lock time has passed.
        if (crowd >= 3 != cross && level.getGameTime() >= lock(lance)) {
            NingenMukotsuItem.setCross(lance, crowd >= 3, 0);
        }

        this.lookAt(target, 360f, 360f);
        NingenMukotsu.release(this);
        // The next lunge comes after 50 to 79 fighting ticks outside pinning.
        this.nextLunge = 50 + this.random.nextInt(30);
    }

    /** Game time until which the lance's mode may not change. */
    private static long lock(ItemStack lance) {
        CustomData data = lance.get(DataComponents.CUSTOM_DATA);
        // A lance with no custom data, or without the key, yields 0, which means it is never
        // locked.
        return data == null ? 0 : data.copyTag().getLong("fate_mukotsu_lock");
    }

    /** Spirit Limiter: pressed on below half health while fighting, pressed off when
     *  idle and at full health. */
    private void limiter(boolean fighting) {
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(this)
                .getSkill(NoblePhantasmFateSkill.TYPE_A_SPIRIT_LIMITER.get()).orElse(null);
        // Nothing happens until keepSkills has given him the skill again.
        if (instance == null) return;
        boolean on = instance.isToggled();
        // Both switches go through onPressed, so the skill's own toggle does the flip. Between
        // half and full health the state is left alone, which stops it flickering. For example,
        // with 100 max health it turns on below 50 in a fight and turns off only at 100 once the
        // fight is over.
        if (!on && fighting && this.getHealth() < this.getMaxHealth() * 0.5f) {
            instance.getSkill().onPressed(instance, this, 0, 0);
        } else if (on && !fighting && this.getHealth() >= this.getMaxHealth()) {
            instance.getSkill().onPressed(instance, this, 0, 0);
        }
    }

    /** When he is destroyed, the Spirit Limiter's effects are stripped. */
    @Override
    public void remove(Entity.RemovalReason reason) {
        // Only for removals that destroy him, such as being killed or discarded. Unloading and
        // changing dimension leave the effects in place.
        if (reason.shouldDestroy()) SpiritLimiterSkill.strip(this);
        super.remove(reason);
    }
}
