package org.cyvitix.fate_tensura_addon.entity.leonidas;

import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;
import io.github.manasmods.tensura.entity.template.subclass.ISubordinate;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.tslat.smartbrainlib.api.SmartBrainOwner;
import net.tslat.smartbrainlib.api.core.BrainActivityGroup;
import net.tslat.smartbrainlib.api.core.SmartBrainProvider;
import net.tslat.smartbrainlib.api.core.behaviour.FirstApplicableBehaviour;
import net.tslat.smartbrainlib.api.core.behaviour.custom.attack.ConditionlessAttack;
import net.tslat.smartbrainlib.api.core.sensor.ExtendedSensor;
import net.tslat.smartbrainlib.api.core.sensor.vanilla.HurtBySensor;
import net.tslat.smartbrainlib.api.core.sensor.vanilla.NearbyLivingEntitySensor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A spartan summoned by Leonidas. It holds its place in the line behind its
 * shield until {@link #charge()} sends it forward, trampling foes in its path;
 * after the charge its brain takes over and it fights with the dory until its
 * lifetime runs out.
 */
public class SpartanEntity extends TensuraTamableEntity
        implements SmartBrainOwner<SpartanEntity>, ISubordinate {
    /** Damage dealt to each foe trampled by the charge. */
    public static final float CHARGE_DAMAGE = 40f;

    /**
     * Kept so king() can still find a king that is not a player, since tame() only runs for
     * players.
     */
    @Nullable
    private UUID leonidas;

    /** Facing of the line; the charge moves along this. */
    private Vec3 front = Vec3.ZERO;
    /** Bracing behind the shield; cleared by {@link #charge()}. */
    private boolean holding = true;
    /**
     * Ticks left of the trample rush. It is zero while holding and after the rush.
     */
    private int charge;
    /** Ticks left before vanishing. */
    private int lifetime = 20 * 60 * 3;
    /** Everyone already hit during the charge; each is hit only once. */
    private final java.util.Set<UUID> trampled = new java.util.HashSet<>();

    public SpartanEntity(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 150.0)
                .add(Attributes.ATTACK_DAMAGE, 14.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.ARMOR, 16.0)
                .add(Attributes.ARMOR_TOUGHNESS, 6.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    /** Binds this spartan to its king, arms it and turns it to face {@code front}. */
    public void answer(net.minecraft.world.entity.LivingEntity king, Vec3 front) {
        this.leonidas = king.getUUID();
        this.front = front;
        setItemSlot(net.minecraft.world.entity.EquipmentSlot.MAINHAND,
                new ItemStack(org.cyvitix.fate_tensura_addon.registry.leonidas.LeonidasItems.DORY.get()));
        setItemSlot(net.minecraft.world.entity.EquipmentSlot.OFFHAND,
                new ItemStack(org.cyvitix.fate_tensura_addon.registry.leonidas.LeonidasItems.ASPIS.get()));
        setDropChance(net.minecraft.world.entity.EquipmentSlot.MAINHAND, 0f);
        setDropChance(net.minecraft.world.entity.EquipmentSlot.OFFHAND, 0f);
        // owned by the king
        if (king instanceof net.minecraft.world.entity.player.Player player) {
            // Only a player king becomes the tame owner. Other kings are found through the stored
            // UUID.
            tame(player);
        }
        var ep = io.github.manasmods.tensura.storage.TensuraStorages.getExistenceFrom(this);
        if (ep != null) ep.setPermanentOwner(king.getUUID());
        // its own magicule pool
        io.github.manasmods.tensura.util.EnergyHelper.setMaxMagicule(this, 2000);
        io.github.manasmods.tensura.util.EnergyHelper.gainMagicule(this, 2000,
                io.github.manasmods.tensura.util.EnergyHelper.GainType.NORMAL);
        // Yaw from a direction in Minecraft's convention, where 0° faces +z. A front of (1, 0, 0)
        // gives atan2(-1, 0) = -90°.
        setYRot((float) Math.toDegrees(Math.atan2(-front.x, front.z)));
        yHeadRot = yBodyRot = getYRot();
    }

    public boolean holding() {
        return holding;
    }

    public void charge() {
        holding = false;
        charge = 25; // ticks of rolling forward
        // The min means charge() can only shorten the lifetime. 145 ticks is the 25-tick rush plus
        // six seconds.
        lifetime = Math.min(lifetime, 20 * 6 + 25); // vanishes six seconds after the charge
    }

    @Override
    public void tick() {
        super.tick();
        // Lifetime, bracing and the charge run only on the server.
        if (!(level() instanceof ServerLevel sl)) return;
        // Pre-decrement: the spartan vanishes on the tick the counter reaches zero.
        if (--lifetime <= 0) {
            vanish(sl);
            return;
        }
        if (holding) {
            // braced: stand still facing front, shield raised
            setDeltaMovement(0, getDeltaMovement().y, 0);
            setYRot((float) Math.toDegrees(Math.atan2(-front.x, front.z)));
            yHeadRot = yBodyRot = getYRot();
            // Using the off-hand item keeps the shield raised. It is only restarted when not
            // already in use, so the use does not reset each tick.
            if (!isUsingItem()) startUsingItem(InteractionHand.OFF_HAND);
        } else {
            if (isUsingItem()) stopUsingItem();
            if (charge > 0) {
                // the trample: rush along front, hitting each foe in the way once
                charge--;
                // 1.1 blocks per tick along front for 25 ticks.
                setDeltaMovement(front.x * 1.1, getDeltaMovement().y, front.z * 1.1);
                hasImpulse = true;
                for (var e : sl.getEntitiesOfClass(net.minecraft.world.entity.LivingEntity.class,
                        getBoundingBox().inflate(0.6), this::foe)) {
                    // Set.add returns false for a UUID already present, so each foe takes the
                    // charge damage once per charge.
                    if (!trampled.add(e.getUUID())) continue; // already run under
                    // Clearing the hurt cooldown lets the hit land even if the foe was just
                    // damaged by something else.
                    e.invulnerableTime = 0;
                    e.hurt(damageSources().mobAttack(this), CHARGE_DAMAGE);
                    e.push(front.x * 1.2, 0.4, front.z * 1.2);
                    // Marks the knockback so it is sent to clients.
                    e.hurtMarked = true;
                }
                // charge is decremented first, so dust appears at 24, 21, …, 0, nine puffs in all.
                if (charge % 3 == 0) {
                    // dust kicked up by the charge
                    sl.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 0.1, getZ(),
                            2, 0.2, 0.05, 0.2, 0.02);
                }
                return;
            }
        }
    }

    /**
     * Whether {@code e} is an enemy of the king: a monster, or a mob targeting
     * the king, a spartan or one of the king's friends. Shared by targeting
     * and the charge.
     */
    private boolean foe(net.minecraft.world.entity.LivingEntity e) {
        var king = king();
        // With no king in reach nothing counts as a foe, so the charge hits no one and the brain
        // finds no target.
        return e != this && !(e instanceof SpartanEntity) && e.isAlive()
                && king != null && e != king
                && !org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley.isFriendly(king, e)
                && (e instanceof net.minecraft.world.entity.monster.Enemy
                || (e instanceof net.minecraft.world.entity.Mob m && m.getTarget() != null
                && (m.getTarget() == king || m.getTarget() instanceof SpartanEntity
                || org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley.isFriendly(king,
                m.getTarget()))));
    }

    /** Removes the spartan with a burst of particles. */
    public void vanish(ServerLevel sl) {
        sl.sendParticles(ParticleTypes.END_ROD, getX(), getY(0.5), getZ(),
                10, 0.3, 0.6, 0.3, 0.02);
        discard();
    }

    @Override
    public void die(net.minecraft.world.damagesource.DamageSource source) {
        // The owner is cleared before the superclass death handling, so that handling sees an
        // untamed mob.
        this.setOwnerUUID(null);
        super.die(source);
    }

    @Override
    public boolean shouldBeSaved() {
        // Never written to disk, so a spartan does not survive an unload. Its king link, front and
        // state are not stored either.
        return false;
    }

    @Override
    protected boolean shouldDropLoot() {
        return false;
    }

    @Override
    public boolean shouldDropExperience() {
        return false;
    }

    @Override
    protected void customServerAiStep() {
        // the brain only runs once the line is broken and the charge is over
        if (!holding && charge <= 0) {
            super.customServerAiStep();
            tickBrain(this);
        }
    }

    // SmartBrainLib owns the AI
    @Override
    protected void registerGoals() {
    }

    @Override
    protected net.minecraft.world.entity.ai.Brain.@NotNull Provider<?> brainProvider() {
        return new SmartBrainProvider<>(this, true);
    }

    @Override
    public List<ExtendedSensor<SpartanEntity>> getSensors() {
        return List.of(new NearbyLivingEntitySensor<>(), new HurtBySensor<>());
    }

    @Override
    public BrainActivityGroup<SpartanEntity> getCoreTasks() {
        return BrainActivityGroup.coreTasks(
                new net.tslat.smartbrainlib.api.core.behaviour.custom.look.LookAtTarget<>(),
                new net.tslat.smartbrainlib.api.core.behaviour.custom.move.FloatToSurfaceOfFluid<>(),
                TensuraTamableEntity.getMoveToWalkTarget()
        );
    }

    @Override
    public BrainActivityGroup<SpartanEntity> getIdleTasks() {
        return BrainActivityGroup.idleTasks(
                new net.tslat.smartbrainlib.api.core.behaviour.custom.target.SetAttackTarget<SpartanEntity>(false)
                        .targetFinder(s -> s.level()
                                .getEntitiesOfClass(net.minecraft.world.entity.LivingEntity.class,
                                        s.getBoundingBox().inflate(
                                                s.getAttributeValue(Attributes.FOLLOW_RANGE)), s::foe)
                                .stream().<net.minecraft.world.entity.LivingEntity>min(
                                        (a, b) -> Double.compare(a.distanceToSqr(s), b.distanceToSqr(s)))
                                .orElse(null))
        );
    }

    @Override
    public BrainActivityGroup<SpartanEntity> getFightTasks() {
        return BrainActivityGroup.fightTasks(
                new net.tslat.smartbrainlib.api.core.behaviour.custom.target.InvalidateAttackTarget<>(),
                new net.tslat.smartbrainlib.api.core.behaviour.custom.path.SetWalkTargetToAttackTarget<>(),
                new FirstApplicableBehaviour<>(
                        new ConditionlessAttack<SpartanEntity>(12).requiresTarget().attackInterval(s -> 12)
                                .attack(SpartanEntity::strike))
        );
    }

    /** Swings at the target, hitting it if it is within three blocks. */
    private static void strike(SpartanEntity s) {
        var target = s.getTarget();
        if (target == null) return;
        s.swing(InteractionHand.MAIN_HAND);
        // 9.0 is three blocks squared, measured between entity positions rather than hitboxes.
        if (s.distanceToSqr(target) <= 9.0) s.doHurtTarget(target);
    }

    @Nullable
    public net.minecraft.world.entity.LivingEntity king() {
        // The player owner is checked first. The UUID lookup works only on the server, so the
        // client gets null for a king that is not a player.
        if (getOwner() != null) return getOwner();
        return leonidas != null && level() instanceof ServerLevel sl
                && sl.getEntity(leonidas) instanceof net.minecraft.world.entity.LivingEntity king
                ? king : null;
    }

    /** Fellow spartans, the king and the king's friends are allies. */
    @Override
    public boolean isAlliedTo(net.minecraft.world.entity.Entity other) {
        var king = king();
        if (other instanceof SpartanEntity
                || (king != null && (other == king
                || (other instanceof net.minecraft.world.entity.LivingEntity l
                && org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley.isFriendly(king, l)))))
            return true;
        return super.isAlliedTo(other);
    }
}
