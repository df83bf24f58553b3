/*
 * A Rider servant mob that keeps a fixed set of skills and the Tatenashi armour, holds a
 * territory, and chooses each server tick between Furinkazan, Tiger of Kai, summoning or leaving
 * Kurokumo, and plain ground combat. summonedBy and every 100th aiStep tick call keepSkills, which
 * also re-equips the armour through armour(). The rest of aiStep tries the actions in a fixed
 * order, and some steps return early so the later ones are skipped. npUntil is the only state
 * carried between ticks. remove gives up the territory and discards the steed when the entity is
 * destroyed.
 */
package org.cyvitix.fate_tensura_addon.entity.servant;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.takeda.TakedaTerritorySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.takeda.FurinkazanSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.takeda.KurokumoSkill;
import org.cyvitix.fate_tensura_addon.entity.takeda.KurokumoEntity;
import org.cyvitix.fate_tensura_addon.event.TakedaEvents;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.registry.takeda.TakedaItems;
import org.cyvitix.fate_tensura_addon.servant.ServantProfile;
import org.cyvitix.fate_tensura_addon.territory.TakedaTerritories;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;

/**
 * Takeda, a Rider servant.
 *
 * RIDING (Kurokumo) is a tactic:
 *   - default: fights on foot like any other servant.
 *   - target at range: summons Kurokumo.
 *   - under 3.5 blocks while riding: dismounts.
 */
public class TakedaServantEntity extends ServantEntity {

    /**
     * Returned by profile() for every instance; the numbers are passed straight to ServantProfile
     * in its constructor order.
     */
    public static final ServantProfile PROFILE = new ServantProfile(
            "takeda",
            ServantProfile.ServantClass.RIDER,
            Set.of(FateTrait.SERVANT, FateTrait.MAGUS, FateTrait.HUMAN,
                    FateTrait.MALE, FateTrait.GENJI, FateTrait.EVIL),
            340.0,
            10.0,
            8.0,
            0.27,
            2600.0,
            300000.0,
            100.0
    );

    /**
     * Game time until which aiStep holds him still after Furinkazan fires, set to now + 60 ticks;
     * a cast at time 1000 keeps him standing until 1060.
     */
    private long npUntil;

    public TakedaServantEntity(EntityType<? extends TakedaServantEntity> type, Level level) {
        super(type, level);
        // His armour never drops.
        for (EquipmentSlot slot : new EquipmentSlot[]{ EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET }) {
            // Zero drop chance on the armour slots keeps death from dropping the pieces that
            // armour() recreates.
            this.setDropChance(slot, 0.0F);
        }
    }

    /**
     * armour() pairs index i here with index i of TakedaItems.tatenashi(), so that list needs at
     * least four entries in the same slot order.
     */
    private static final EquipmentSlot[] ARMOUR = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET };
    /**
     * Leash distances in blocks used by shouldTryTeleportToOwner: 24 when idle, 64 while mounted
     * or fighting.
     */
    public static final double LEASH = 24.0;
    public static final double LEASH_FIGHTING = 64.0;

    /** Keeps the Tatenashi set equipped, one piece per armour slot. */
    private void armour() {
        List<Item> pieces = TakedaItems.tatenashi();
        for (int i = 0; i < ARMOUR.length; i++) {
            // Only the item is compared, so a damaged or enchanted stack of the right piece stays;
            // only an empty or wrong slot gets a fresh stack.
            if (this.getItemBySlot(ARMOUR[i]).getItem() != pieces.get(i)) {
                this.setItemSlot(ARMOUR[i], new ItemStack(pieces.get(i)));
            }
        }
    }

    @Override public ServantProfile profile() { return PROFILE; }

    @Override
    public void summonedBy(@Nullable Player summoner, @Nullable UUID war, double lb) {
        // Base summon setup runs first, then any missing skills and the armour are added on top.
        super.summonedBy(summoner, war, lb);
        keepSkills();
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                                  MobSpawnType type, @Nullable SpawnGroupData data) {
        SpawnGroupData groupData = super.finalizeSpawn(level, difficulty, type, data);
        // A natural spawn goes through the summon setup with no summoner or war, so skills and
        // armour are in place from the first tick.
        this.summonedBy(null, null);
        return groupData;
    }

    /**
     * Learns any of his skills that are missing, then re-equips his armour.
     */
    private void keepSkills() {
        SkillStorage store = SkillAPI.getSkillsFrom(this);
        for (ManasSkill skill : new ManasSkill[]{
                IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.D).get(),
                PersonalFateSkill.TAKEDA_RIDING.get(),
                PersonalFateSkill.TAKEDA_TERRITORY_CREATION.get(),
                PersonalFateSkill.TIGER_OF_KAI.get(),
                PersonalFateSkill.CRIMSON_FLAME.get(),
                PersonalFateSkill.SHIELDLESS.get(),
                NoblePhantasmFateSkill.KUROKUMO.get(),
                NoblePhantasmFateSkill.FURINKAZAN.get(),
        }) {
            // Only missing skills are learned, so instances he already has keep their mastery,
            // toggles and cooldowns.
            if (store.getSkill(skill).isEmpty()) store.learnSkill(skill);
        }
        this.armour();
    }

    /** Raises a territory around him if he has none and the spot is not blocked. */
    private void territory(ServerLevel level) {
        // The territory store always comes from the overworld, so every dimension reads and writes
        // the same store.
        var store = TakedaTerritories.get(level.getServer().overworld());
        // One territory per UUID: if he already owns one, nothing more happens.
        if (store.of(this.getUUID()) != null) return;
        var origin = new ChunkPos(this.blockPosition());
        // A null result means the chunk is free; otherwise nothing is raised and he tries again on
        // the next 100-tick pass.
        if (TakedaTerritorySkill.blocked(level, origin, this.getUUID()) == null) {
            store.raise(level, this.getUUID(), origin);
        }
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // shouldDestroy holds for kills and discards but not for chunk unloading or dimension
        // changes, so the territory and steed survive those.
        if (reason.shouldDestroy() && this.level() instanceof ServerLevel sl) {
            TakedaTerritories.get(sl.getServer().overworld())
                    .abandon(sl, this.getUUID());
            // His steed leaves with him.
            var beast = KurokumoSkill.of(this);
            if (beast != null) beast.discard();
        }
        super.remove(reason);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Only a living server-side entity runs the tactics below.
        if (!(this.level() instanceof ServerLevel) || !this.isAlive()) return;
        ServerLevel level = (ServerLevel) this.level();
        long now = level.getGameTime();

        if (this.tickCount % 100 == 0) {
            this.keepSkills();
            this.territory(level);
        }

        TakedaEvents.tick(this, false);

        LivingEntity target = this.getTarget();
        boolean fighting = target != null && target.isAlive();

        if (this.tickCount % 20 == 0) {
            // Crimson Flame is checked once per second, not every tick.
            this.flame(fighting);
        }

        // While the Noble Phantasm runs he holds still and keeps facing the target.
        if (now < this.npUntil || FurinkazanSkill.active(this)) {
            this.getNavigation().stop();
            if (fighting) this.getLookControl().setLookAt(target, 90.0F, 90.0F);
            return;
        }
        // With no living target, or when ordered to sit, he leaves Kurokumo and does nothing else.
        if (!fighting || this.isOrderedToSit()) {
            if (this.getVehicle() instanceof KurokumoEntity) {
                this.stopRiding();
            }
            return;
        }

        double d = this.distanceTo(target);
        SkillStorage store = SkillAPI.getSkillsFrom(this);

        // While mounted: dismount when close, otherwise let the steed carry him.
        if (this.getVehicle() instanceof KurokumoEntity) {
            // While mounted no skill is tried; he only gets off once within 3.5 blocks, for
            // example at 3.0 but not at 4.0.
            if (d < 3.5) this.stopRiding();
            return;
        }

        // Furinkazan: only against worthy targets at 8 to 40 blocks, inside his territory.
        ManasSkillInstance np = store.getSkill(NoblePhantasmFateSkill.FURINKAZAN.get()).orElse(null);
        // Each gate must pass: the skill has no cooldown, the distance is 8 to 40 blocks, the
        // target is worthy, he has at least 120000 MP, he has line of sight, and he is inside his
        // territory.
        if (np != null && !np.onCoolDown(0) && d >= 8.0 && d <= 40.0
                && worthy(target) && this.mp() >= 120000.0 && this.hasLineOfSight(target)
                && FurinkazanSkill.inTerritory(this)) {
            this.lookAt(target, 360.0F, 360.0F);
            np.getSkill().onPressed(np, this, 0, 0);
            // A press counts as a cast only if it started the cooldown; otherwise the same tick
            // goes on to Tiger of Kai and Kurokumo.
            if (np.onCoolDown(0)) {
                this.npUntil = now + 60L;
                return;
            }
        }

        // Tiger of Kai: used when allies are nearby.
        ManasSkillInstance tiger = store.getSkill(PersonalFateSkill.TIGER_OF_KAI.get()).orElse(null);
        // Tried at most once per second, and only when alliesNear finds someone.
        if (tiger != null && !tiger.onCoolDown(0) && this.tickCount % 20 == 0 && this.alliesNear()) {
            tiger.getSkill().onPressed(tiger, this, 0, 0);
        }

        // Kurokumo: summon the steed when the target is far away.
        ManasSkillInstance ride = store.getSkill(NoblePhantasmFateSkill.KUROKUMO.get()).orElse(null);
        // The 12 to 40 block window overlaps Furinkazan's, but a Furinkazan cast returns first, so
        // Kurokumo is only pressed on ticks when that did not fire, and only every 10 ticks.
        if (ride != null && !ride.onCoolDown(0) && d >= 12.0 && d <= 40.0
                && this.mp() >= 20000.0 && this.tickCount % 10 == 0) {
            this.lookAt(target, 360.0F, 360.0F);
            ride.getSkill().onPressed(ride, this, 0, 0);
        }
        // Otherwise: ground combat, normal servant behaviour.
    }

    public boolean shouldTryTeleportToOwner() {
        LivingEntity owner = this.getOwner();
        if (owner == null) return false;
        double leash = this.getVehicle() instanceof KurokumoEntity
                || (this.getTarget() != null && this.getTarget().isAlive()) ? LEASH_FIGHTING : LEASH;
        // Comparing squared values avoids a square root: at 30 blocks, 900 ≥ 576 teleports him
        // when idle, but 900 < 4096 does not while fighting.
        return this.distanceToSqr(owner) >= leash * leash;
    }

    /** Crimson Flame: on while fighting with more than a tenth of his MP left, off otherwise. */
    private void flame(boolean fighting) {
        ManasSkillInstance flame = SkillAPI.getSkillsFrom(this)
                .getSkill(PersonalFateSkill.CRIMSON_FLAME.get()).orElse(null);
        if (flame == null) return;
        // The MP must be strictly above a tenth of the maximum: with a maximum of 1000, 100 MP
        // turns the flame off and 101 keeps it on.
        boolean want = fighting && this.mp() > this.maxMp() * 0.1;
        // Only a change of state is applied; onToggleOn runs when turning on, and turning off just
        // clears the toggle.
        if (want != flame.isToggled()) {
            flame.setToggled(want);
            flame.markDirty();
            if (want) flame.getSkill().onToggleOn(flame, this);
        }
    }

    private boolean alliesNear() {
        // Counts living entities within 16 blocks that are his owner or servants of the same
        // owner; with no owner UUID nothing matches, so the result is false.
        return !this.level().getEntitiesOfClass(LivingEntity.class,
                this.getBoundingBox().inflate(16.0),
                e -> e != this && e.isAlive() && (e.getUUID().equals(this.getOwnerUUID())
                        || (e instanceof ServantEntity beside
                        && beside.getOwnerUUID() != null && beside.getOwnerUUID().equals(this.getOwnerUUID())))).isEmpty();
    }

    /** Whether a target is worth his Noble Phantasm. */
    private boolean worthy(LivingEntity target) {
        // Trivial targets never count. Servants, players, anything with at least 150 max health or
        // at least 50000 EP always count. Otherwise a target needs 60 max health unless free() is
        // true: an 80-health mob qualifies only when he is not free.
        if (trivial(target)) return false;
        boolean servant = target instanceof ServantEntity || FateTraits.has(target, FateTrait.SERVANT);
        IExistence ex = TensuraStorages.getExistenceFrom(target);
        double ep = ex == null ? 0.0 : ex.getEP();
        if (servant || target instanceof Player || target.getMaxHealth() >= 150.0 || ep >= 50000.0) return true;
        if (free()) return false;
        return target.getMaxHealth() >= 60.0;
    }

}
