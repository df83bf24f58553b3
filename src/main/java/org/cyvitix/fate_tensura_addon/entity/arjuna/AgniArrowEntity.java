/*
 * An arrow with two modes chosen when it is created. The public shooter constructor makes a plain
 * fire arrow whose base damage grows with the shooter's ArjunaRace stage and attack damage.
 * missile() makes a weightless variant with the synced MISSILE flag and a fixed missileDamage.
 * Each server tick, missiles re-acquire a target through ArrowHoming.retarget, while
 * ArrowHoming.steer turns any arrow that has a marked target. Plain hits deal arrow damage plus a
 * KarnaFire bonus and set the target alight; missile hits, block impacts and timeouts all end in
 * burst, which damages non-friendly entities nearby and removes the arrow. Targets with a Karna
 * stage take VS_KARNA times the damage.
 */
package org.cyvitix.fate_tensura_addon.entity.arjuna;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Agni-Pfeil für Arjuna. Als normaler Pfeil brennt er und verursacht zusätzlichen
 * Feuerschaden; in der MISSILE-STUFE fliegt er schwerelos, sucht sich selbst Ziele
 * und explodiert beim Einschlag in einem Flächenburst.
 * Der Grundschaden skaliert mit Arjunas Stufe und dem Angriffsschaden. Gegen Karna
 * wirkt der Schaden mehrfach.
 */
public class AgniArrowEntity extends AbstractArrow implements GeoEntity {
    // Geo-Flammenzunge: reine Dekoration, kein Animations-Controller noetig.
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    @Override
    public void registerControllers(software.bernie.geckolib.animation.AnimatableManager.ControllerRegistrar controllers) {
        // keine Controller
    }

    @Override
    public software.bernie.geckolib.animatable.instance.AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Synced so that clients can also read isMissile; defineSynchedData sets it to false, and only
     * missile() sets it to true.
     */
    private static final net.minecraft.network.syncher.EntityDataAccessor<Boolean> MISSILE =
            net.minecraft.network.syncher.SynchedEntityData.defineId(AgniArrowEntity.class,
                    net.minecraft.network.syncher.EntityDataSerializers.BOOLEAN);
    /** Anteil des Aufprallschadens, der als zusätzlicher Feuerschaden folgt. */
    public static final float FIRE_BONUS = 0.5F;
    /** Vielfacher Schaden gegen Karna. */
    public static final float VS_KARNA = 3.0F;

    /** Ticks, nach denen eine Missile von selbst zerplatzt. */
    private static final int MISSILE_LIFE = 100;
    /** Wie stark die Missile zum Ziel hin nachkurvt. */
    public static final double MISSILE_TURN = 0.6;
    /** Blaue Funken für Schweif und Burst der Missile. */
    public static final net.minecraft.core.particles.DustParticleOptions BLUE_SPARK =
            new net.minecraft.core.particles.DustParticleOptions(new org.joml.Vector3f(0.35F, 0.65F, 1.0F), 1.2F);
    /**
     * Set only by missile(); plain arrows leave it at 0 and use their base damage instead.
     */
    private float missileDamage;

    public AgniArrowEntity(EntityType<? extends AgniArrowEntity> type, Level level) {
        super(type, level);
        // Disallowed so that players cannot collect the arrow.
        this.pickup = AbstractArrow.Pickup.DISALLOWED;
    }

    /**
     * @param bowStack abfeuernde Waffe (kann null sein).
     */
    public AgniArrowEntity(Level level, LivingEntity shooter, @Nullable ItemStack bowStack) {
        super(AllEntities.AGNI_ARROW.get(), shooter, level, new ItemStack(Items.ARROW), bowStack);
        this.pickup = AbstractArrow.Pickup.DISALLOWED;
        // Grundschaden mit der Stufe + Attack-Damage.
        int servantStage = org.cyvitix.fate_tensura_addon.race.servant.arjuna.ArjunaRace.of(shooter) == null
                ? 0 : org.cyvitix.fate_tensura_addon.race.servant.arjuna.ArjunaRace.of(shooter).stage();
        this.setBaseDamage(4.0 + 3.0 * servantStage + 0.5 * shooter.getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    /** Missile-Stufe — schwerelos, lenkend, explodiert beim Einschlag. */
    public static AgniArrowEntity missile(Level level, LivingEntity shooter, float damage) {
        // Goes through the shooter constructor, so base damage is set as well, but missile hits
        // use missileDamage. No gravity makes it fly straight, and steer then skips its drop
        // compensation.
        AgniArrowEntity m = new AgniArrowEntity(level, shooter, null);
        m.entityData.set(MISSILE, true);
        m.missileDamage = damage;
        m.setNoGravity(true);
        return m;
    }

    /** Sichtbares lebendes Ziel im Kegel {@code cone}, das am genauesten in Blickrichtung liegt. */
    @Nullable
    public static LivingEntity findTarget(LivingEntity shooter, double range, double cone) {
        return ArrowHoming.findTarget(shooter, range, cone);
    }

    /** Markiert ein Ziel für sanfte Lenkung. */
    public void lockOn(@org.jetbrains.annotations.Nullable net.minecraft.world.entity.Entity target, double turn) {
        // A null target leaves the arrow unmarked and unsteered.
        ArrowHoming.mark(this, target, turn);
    }

    public boolean isMissile() {
        return this.entityData.get(MISSILE);
    }

    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(MISSILE, false);
    }

    @Override
    public void tick() {
        super.tick();
        if (!(this.level() instanceof ServerLevel serverLevel)) return;
        // Only plain arrows can stick, since missiles burst on block hits; they are removed after
        // more than 40 ticks in the ground and no longer home.
        if (this.inGround) {
            if (this.inGroundTime > 40) this.discard();
            return;
        }
        // Nur die Missile sucht sich selbst neue Ziele; gelenkt wird jedes markierte Geschoss.
        if (this.isMissile() && this.getOwner() instanceof LivingEntity shooter) {
            // Keeps a live marked target and otherwise looks for the nearest enemy ahead within 32
            // blocks.
            ArrowHoming.retarget(this, shooter, 32.0, MISSILE_TURN);
        }
        // Plain arrows are only steered if lockOn marked a target for them earlier.
        ArrowHoming.steer(this);

        if (this.isMissile()) {
            // Missile: lässt einen hellen Soul-Fire-Schweif; nach MISSILE_LIFE Ticks zerspringt sie.
            serverLevel.sendParticles(net.minecraft.core.particles.ParticleTypes.SOUL_FIRE_FLAME,
                    this.getX(), this.getY(), this.getZ(), 4, 0.1, 0.1, 0.1, 0.02);
            serverLevel.sendParticles(BLUE_SPARK,
                    this.getX(), this.getY(), this.getZ(), 2, 0.1, 0.1, 0.1, 0.0);
            // Bursts on tick 101, about five seconds after spawning, even without any hit.
            if (this.tickCount > MISSILE_LIFE) {
                burst(serverLevel);
            }
        } else {
            serverLevel.sendParticles(net.minecraft.core.particles.ParticleTypes.SOUL_FIRE_FLAME,
                    this.getX(), this.getY(), this.getZ(), 1, 0.02, 0.02, 0.02, 0.0);
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        net.minecraft.world.entity.Entity target = result.getEntity();
        LivingEntity owner = this.getOwner() instanceof LivingEntity o ? o : null;
        // A negative stage means the target is not Karna.
        boolean karna = target instanceof LivingEntity t
                && org.cyvitix.fate_tensura_addon.race.servant.karna.KarnaRace.stage(t) >= 0;
        // Hitting the owner does nothing here.
        if (owner != null && target == owner) return;

        // Missile: kracht statt zu durchbohren -> Flächenburst.
        if (this.isMissile()) {
            if (this.level() instanceof ServerLevel sl) {
                if (owner != null) {
                    // Direct hit of missileDamage, tripled on Karna. The burst that follows resets
                    // invulnerability and hits the same target again for 0.4 of missileDamage: 10
                    // damage gives 10 + 4, as long as the target is inside the burst box.
                    target.hurt(org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.karna.KarnaFire.source(owner, org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill.AGNI_GANDIVA_ROAR.get()),
                            this.missileDamage * (karna ? VS_KARNA : 1.0F));
                }
                target.igniteForSeconds(6.0F);
                burst(sl);
            }
            return;
        }

        double base = this.getBaseDamage();
        // Aufprallschaden aus Grundschaden und Geschwindigkeit, Grundlage für den Feuerzusatz.
        double damage = base * this.getDeltaMovement().length();
        // Karna nimmt mehrfachen Schaden durch Feuerpfeile.
        if (karna) this.setBaseDamage(base * VS_KARNA);
        super.onHitEntity(result);
        if (karna) this.setBaseDamage(base);
        target.igniteForSeconds(5.0F);

        // Zusätzlicher Feuerschaden über KarnaFire.
        if (owner != null && target instanceof LivingEntity t
                && t.isAlive() && !this.level().isClientSide()) {
            // Clears the invulnerability from the arrow hit just before, so the fire damage is not
            // absorbed by it.
            t.invulnerableTime = 0;
            t.hurt(org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.karna.KarnaFire.source(owner, org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill.AGNI_GANDIVA.get()),
                    (float) damage * FIRE_BONUS * (karna ? VS_KARNA : 1.0F));
        }
    }

    @Override
    protected boolean canHitEntity(net.minecraft.world.entity.Entity target) {
        if (!super.canHitEntity(target)) return false;
        // Only missiles skip friendly entities; plain arrows can still hit them.
        if (this.isMissile() && this.getOwner() instanceof LivingEntity owner
                && target instanceof LivingEntity living
                && org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley.isFriendly(owner, living)) {
            return false;
        }
        return true;
    }

    @Override
    protected void onHitBlock(net.minecraft.world.phys.BlockHitResult result) {
        // A missile bursts on any block and never sticks; on the client nothing happens.
        if (this.isMissile()) {
            if (this.level() instanceof ServerLevel sl) burst(sl);
            return;
        }
        super.onHitBlock(result);
    }

    /** Missile-Einschlag: Explosion, Schaden und Brand für alle Feinde im Umkreis. */
    private void burst(ServerLevel level) {
        LivingEntity owner = this.getOwner() instanceof LivingEntity o ? o : null;
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.EXPLOSION, this.getX(), this.getY(), this.getZ(), 1, 0, 0, 0, 0);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.SOUL_FIRE_FLAME, this.getX(), this.getY(), this.getZ(), 30, 0.6, 0.6, 0.6, 0.08);
        level.sendParticles(BLUE_SPARK, this.getX(), this.getY(), this.getZ(), 20, 0.8, 0.8, 0.8, 0.0);
        // Einschlag-Wummer statt stiller Detonation.
        level.playSound(null, this.getX(), this.getY(), this.getZ(),
                org.cyvitix.fate_tensura_addon.registry.sound.AllSounds.AGNI_ROAR_IMPACT.get(),
                net.minecraft.sounds.SoundSource.PLAYERS, 0.55F, 0.9F + this.random.nextFloat() * 0.2F);
        // Without a living owner the burst only shows effects and removes the arrow. With one, it
        // hits every living non-friendly entity other than the owner within 2.5 blocks of the box.
        if (owner != null) {
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    this.getBoundingBox().inflate(2.5),
                    o -> o != owner && o.isAlive()
                            && !org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley.isFriendly(owner, o))) {
                // Reset before each hit so the burst lands even right after the direct missile
                // hit.
                e.invulnerableTime = 0;
                e.hurt(org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.karna.KarnaFire.source(owner, org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill.AGNI_GANDIVA_ROAR.get()),
                        this.missileDamage * 0.4F);
                e.igniteForSeconds(4.0F);
            }
        }
        this.discard();
    }

    @Override
    protected ItemStack getDefaultPickupItem() {
        return new ItemStack(Items.ARROW);
    }
}
