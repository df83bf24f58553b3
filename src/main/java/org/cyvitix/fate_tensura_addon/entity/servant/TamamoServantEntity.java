/*
 * A Caster servant mob that keeps her skills learned and fights through talismans, curses, a
 * spreading shadow and the Eightfold Blessings Noble Phantasm. keepSkills runs on summon and every
 * 100 ticks. Each server tick, aiStep first raises or withdraws the shadow, then tries mending,
 * the Noble Phantasm, a talisman throw, a curse, and the shadow's bind, feast and lash. Each
 * action has its own ready-time field compared with the level's game time, and use() presses a
 * skill option and reports whether it fired.
 */
package org.cyvitix.fate_tensura_addon.entity.servant;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.cyvitix.fate_tensura_addon.ability.magecraft.curse.CurseMagecraftSkill;
import org.cyvitix.fate_tensura_addon.ability.magecraft.curse.CursedBoundaryLayerSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.entity.tamamo.TalismanProjectile;
import org.cyvitix.fate_tensura_addon.magus.curse.Amaterasu;
import org.cyvitix.fate_tensura_addon.magus.curse.Shadows;
import org.cyvitix.fate_tensura_addon.magus.curse.Talismans;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.servant.ServantProfile;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;

/**
 * Tamamo, a Caster servant.
 *
 * POLICY:
 *   - Throws talismans at the target and runs random curses through them.
 *   - Spreads her shadow (the cursed boundary layer) while fighting and uses
 *     its modes: mend, bind, feast and lash, each on its own cooldown.
 *   - Uses Eightfold Blessings against worthy targets.
 */
public class TamamoServantEntity extends ServantEntity {

    public static final ServantProfile PROFILE = new ServantProfile(
            "tamamo",
            ServantProfile.ServantClass.CASTER,
            Set.of(FateTrait.SERVANT, FateTrait.MAGUS, FateTrait.HUMAN, FateTrait.BEAST,
                    FateTrait.DIVINE, FateTrait.EVIL, FateTrait.FEMALE),
            320.0,
            6.0,
            6.0,
            0.32,
            1600.0,
            600000.0,
            150.0);

    /**
     * Cooldowns in ticks, added to the game time when an action fires; NP_COOLDOWN of 6000 is five
     * minutes at 20 ticks per second.
     */
    public static final int THROW_COOLDOWN = 40;
    public static final int CURSE_COOLDOWN = 30;
    public static final int LASH_COOLDOWN = 120;
    public static final int BIND_COOLDOWN = 200;
    public static final int MEND_COOLDOWN = 400;
    public static final int NP_COOLDOWN = 6000;
    /** Rank of the talismans she throws and curses through. */
    public static final int NPC_TALISMAN_RANK = 3;

    /**
     * Game time at which each action may next run; they start at zero, so every action is ready on
     * the first fighting tick.
     */
    private long throwReady;
    private long curseReady;
    private long lashReady;
    private long bindReady;
    private long mendReady;
    private long npReady;

    public TamamoServantEntity(EntityType<? extends TamamoServantEntity> type, Level level) {
        super(type, level);
        // The talisman held in the main hand is never dropped.
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
    }

    @Override public ServantProfile profile() { return PROFILE; }

    @Override
    public void summonedBy(@Nullable Player player, @Nullable UUID contractId, double extraLoyalty) {
        // The talisman is placed before the base summon setup runs, then missing skills are
        // learned.
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(MagusBlocks.HIGH_MAGIC_TALISMAN.get()));
        super.summonedBy(player, contractId, extraLoyalty);
        keepSkills();
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                                  MobSpawnType type, @Nullable SpawnGroupData spawnData) {
        SpawnGroupData groupData = super.finalizeSpawn(level, difficulty, type, spawnData);
        this.summonedBy(null, null); // spawned without a summoner
        return groupData;
    }

    private void keepSkills() {
        SkillStorage store = SkillAPI.getSkillsFrom(this);
        for (ManasSkill skill : new ManasSkill[]{
                IntrinsicFateSkill.DIVINITY.get(FateClassSkillRank.A).get(),
                PersonalFateSkill.TAMAMO_TERRITORY_CREATION.get(),
                PersonalFateSkill.CURSED_ART.get(),
                PersonalFateSkill.TAMAMO_SHAPESHIFT.get(),
                PersonalFateSkill.FOX_WEDDING.get(),
                PersonalFateSkill.CURSED_LAYER.get(),
                NoblePhantasmFateSkill.EIGHTFOLD_BLESSINGS.get()
        }) {
            // Only missing skills are learned here; existing instances keep their state.
            if (store.getSkill(skill).isEmpty()) store.learnSkill(skill);
        }
        // Every curse magecraft and the boundary layer: learned fresh when missing
        // or when its mastery is negative.
        for (ManasSkill skill : SkillAPI.getSkillRegistry()) {
            if (skill instanceof CurseMagecraftSkill
                    || skill instanceof CursedBoundaryLayerSkill) {
                // The flag is true when the skill is missing or its mastery is below zero; a
                // mastery of -1 leads to a fresh default instance, while 0 or more is kept.
                boolean learned = store.getSkill(skill)
                        .map(s -> s.getMastery() < 0.0).orElse(true);
                if (!learned) continue;
                // The old instance is forgotten before learning, so the fresh default instance
                // replaces it.
                store.forgetSkill(skill);
                store.learnSkill(skill.createDefaultInstance());
            }
        }
    }

    @Nullable
    private ManasSkillInstance skill(ManasSkill skill) {
        // Null when she has not learned the skill.
        return SkillAPI.getSkillsFrom(this).getSkill(skill).orElse(null);
    }

    private void aimAt(LivingEntity target) {
        // The look control turns her over several ticks; the lookAt call and setting head and body
        // to her yaw make her face the target on the same tick a talisman is thrown.
        this.getLookControl().setLookAt(target, 90.0F, 90.0F);
        this.lookAt(target, 360.0F, 360.0F); // snap to the target at once
        this.setYHeadRot(this.getYRot());
        this.setYBodyRot(this.getYRot());
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!(this.level() instanceof ServerLevel) || !this.isAlive()) return;
        ServerLevel level = (ServerLevel) this.level();
        long now = level.getGameTime();
        if (this.tickCount % 100 == 0) this.keepSkills();
        if (this.tickCount % 40 == 0) Amaterasu.syncMirror(this);
        Amaterasu.mirrorTick(level, this);

        LivingEntity target = this.getTarget();
        // Being ordered to sit counts as not fighting, so the shadow is withdrawn then too.
        boolean fighting = target != null && target.isAlive() && !this.isOrderedToSit();
        // Called before the early return, so the shadow can be withdrawn while she is idle.
        this.shadow(fighting);
        if (!fighting) return;
        double d = this.distanceTo(target);
        boolean sight = this.hasLineOfSight(target);

        // Below half health: mend through the boundary layer.
        if (this.getHealth() < this.getMaxHealth() * 0.5F && now >= this.mendReady
                && Shadows.spread(this)
                && this.use(MagecraftSkills.CURSED_BOUNDARY_LAYER.get(), 1)) {
            this.mendReady = now + MEND_COOLDOWN;
            return;
        }

        // Eightfold Blessings: only against worthy targets within 24 blocks.
        if (now >= this.npReady && worthy(target) && d <= 24.0) {
            ManasSkillInstance np = this.skill(NoblePhantasmFateSkill.EIGHTFOLD_BLESSINGS.get());
            if (np != null) {
                np.getSkill().onPressed(np, this, 0, 0);
                this.npReady = now + NP_COOLDOWN;
                return;
            }
        }

        // Throw a talisman, unless one of hers is already stuck to the target.
        if (sight && d <= 20.0 && now >= this.throwReady
                && Talismans.stuck(this, target) == null) {
            this.aimAt(target);
            TalismanProjectile projectile = new TalismanProjectile(level, this, NPC_TALISMAN_RANK);
            projectile.setItem(new ItemStack(MagusBlocks.HIGH_MAGIC_TALISMAN.get()));
            double dx = target.getX() - this.getX();
            double dy = target.getY(0.5) - projectile.getY();
            double dz = target.getZ() - this.getZ();
            // The aim is raised by 5% of the horizontal distance, so a target 20 blocks away is
            // aimed one block higher; 1.6 is the speed and 2.0 the spread.
            projectile.shoot(dx, dy + Math.sqrt(dx * dx + dz * dz) * 0.05, dz, 1.6F, 2.0F);
            level.addFreshEntity(projectile);
            this.swing(InteractionHand.MAIN_HAND);
            // The throw cooldown starts only when a talisman was actually thrown.
            this.throwReady = now + THROW_COOLDOWN;
        }

        // A talisman is stuck and no curse runs through it yet: start a random curse.
        if (now >= this.curseReady
                && Talismans.stuck(this, target) != null
                && Talismans.running(this, target) == null) {
            CurseMagecraftSkill kit = this.randomCurse();
            if (kit != null && Talismans.start(this, target, kit, 0, NPC_TALISMAN_RANK)) {
                CurseMagecraftSkill.cursedArtUse(this);
            }
            // curseReady moves on even if no curse was found or start failed, so a retry comes 30
            // ticks later rather than every tick.
            this.curseReady = now + CURSE_COOLDOWN;
        }

        // The rest needs her shadow spread.
        if (!Shadows.spread(this)) return;

        // Bind a worthy target standing in her shadow.
        if (now >= this.bindReady
                && Shadows.inShadow(this, target)
                && !target.hasEffect(AllEffects.SHADOW_BOUND)
                && worthy(target)) {
            this.aimAt(target);
            // Option 2 binds; bindReady advances only when use reports that it fired.
            if (this.use(MagecraftSkills.CURSED_BOUNDARY_LAYER.get(), 2)) this.bindReady = now + BIND_COOLDOWN;
        }

        // Feast, when not already feasting.
        if (!Shadows.feasting(this) && this.tickCount % 40 == 0) {
            this.use(MagecraftSkills.CURSED_BOUNDARY_LAYER.get(), 3);
        }

        // Lash a target standing in her shadow.
        if (now >= this.lashReady && Shadows.inShadow(this, target)) {
            // Option 4 lashes; like bind, the cooldown advances only on a real cast.
            if (this.use(MagecraftSkills.CURSED_BOUNDARY_LAYER.get(), 4)) this.lashReady = now + LASH_COOLDOWN;
        }
    }

    /** Shadow spread while fighting, withdrawn (checked every 100 ticks) when not. */
    private void shadow(boolean fighting) {
        ManasSkillInstance layer = this.skill(MagecraftSkills.CURSED_BOUNDARY_LAYER.get());
        if (layer == null) return;
        // The shadow is raised at once when fighting starts, but withdrawn only on a tick that is
        // a multiple of 100, so it can stay up to 99 ticks after the fight ends.
        if (fighting && !Shadows.spread(this)) {
            layer.setToggled(true);
            layer.markDirty();
            Shadows.raise(this);
        } else if (!fighting && Shadows.spread(this)
                && this.tickCount % 100 == 0) {
            layer.setToggled(false);
            layer.markDirty();
            Shadows.withdraw(this);
        }
    }

    /** Use a sub-skill: press + return whether it now cools down (i.e. it fired). */
    private boolean use(ManasSkill skill, int option) {
        ManasSkillInstance instance = this.skill(skill);
        // A missing skill or one already cooling down on that option is not pressed, and the
        // result is false.
        if (instance == null || instance.onCoolDown(option)) return false;
        instance.getSkill().onPressed(instance, this, 0, option);
        // Whether it fired is read from the cooldown after the press, since onPressed returns
        // nothing to check.
        return instance.onCoolDown(option);
    }

    /** A random curse magecraft, never Gyokutenhou. */
    @Nullable
    private CurseMagecraftSkill randomCurse() {
        List<CurseMagecraftSkill> kits = new ArrayList<>();
        for (ManasSkill skill : SkillAPI.getSkillRegistry()) {
            // The registry is scanned on each call, so newly registered curse kits are picked up;
            // only the Gyokutenhou kind is excluded.
            if (skill instanceof CurseMagecraftSkill kit
                    && kit.kind() != CurseMagecraftSkill.Kind.GYOKUTENHOU) {
                kits.add(kit);
            }
        }
        if (kits.isEmpty()) return null;
        // A uniform pick from the entity's random source; with four kits, each has a one-in-four
        // chance.
        return kits.get(random.nextInt(kits.size()));
    }

    /** Whether a target is worth her Noble Phantasm and her binding. */
    private boolean worthy(LivingEntity target) {
        // The same rules as Takeda's check, used here both for Eightfold Blessings and for the
        // shadow bind.
        if (trivial(target)) return false;
        boolean servant = target instanceof ServantEntity || FateTraits.has(target, FateTrait.SERVANT);
        IExistence ex = TensuraStorages.getExistenceFrom(target);
        double ep = ex == null ? 0.0 : ex.getEP();
        if (servant || target instanceof Player || target.getMaxHealth() >= 150.0 || ep >= 50000.0) return true;
        if (free()) return false;
        return target.getMaxHealth() >= 60.0;
    }

}
