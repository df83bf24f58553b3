package org.cyvitix.fate_tensura_addon.entity.tohsaka;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * A Gandr bolt: a curse shot in a straight line. The living thing it strikes takes the bolt's
 * damage, credited to the casting skill, and is cursed with Weakness at the bolt's tier, so magic
 * resistance against that tier shortens the curse.
 */
public class GandrProjectile extends Projectile {

    /** Blocks per tick. */
    public static final double SPEED = 1.6;
    /** Ticks of flight before the bolt fades, about 96 blocks. */
    public static final int LIFE = 60;
    /** Ticks of Weakness the curse gives before resistance. */
    public static final int CURSE_TICKS = 100;

    private static final DustParticleOptions TRAIL = new DustParticleOptions(new Vector3f(0.2F, 0.02F, 0.06F), 1.1F);

    private float damage;
    private FateMagicTier tier = FateMagicTier.LESSER;
    @Nullable
    private ManasSkillInstance instance;

    public GandrProjectile(EntityType<? extends GandrProjectile> type, Level level) {
        super(type, level);
        // Nothing moves it but the manual step in tick().
        this.noPhysics = true;
    }

    /** Fires a bolt from the caster's eyes along {@code direction}. */
    public static GandrProjectile fire(ServerLevel level, LivingEntity owner, Vec3 direction, float damage,
                                       FateMagicTier tier, @Nullable ManasSkillInstance instance) {
        GandrProjectile bolt = new GandrProjectile(AllEntities.GANDR.get(), level);
        bolt.setOwner(owner);
        bolt.damage = damage;
        bolt.tier = tier;
        bolt.instance = instance;
        // Starts just below the eyes and a little ahead, so it never collides with the caster.
        Vec3 dir = direction.normalize();
        Vec3 from = owner.getEyePosition().add(0, -0.15, 0).add(dir.scale(0.5));
        bolt.setPos(from.x, from.y, from.z);
        bolt.setDeltaMovement(dir.scale(SPEED));
        level.addFreshEntity(bolt);
        return bolt;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    /**
     * Bolts are never written to disk; in flight they vanish when their chunk unloads.
     */
    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    public boolean isNoGravity() {
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.tickCount > LIFE) {
            this.discard();
            return;
        }
        if (this.level() instanceof ServerLevel server) {
            HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
            if (hit.getType() != HitResult.Type.MISS) {
                this.onHit(hit);
                return;
            }
            server.sendParticles(TRAIL, this.getX(), this.getY(0.5), this.getZ(), 1, 0.02, 0.02, 0.02, 0.0);
        }
        // Runs on both sides, so clients move the bolt with the synced velocity.
        Vec3 v = this.getDeltaMovement();
        this.setPos(this.getX() + v.x, this.getY() + v.y, this.getZ() + v.z);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        if (!(result.getEntity() instanceof LivingEntity target) || !(this.getOwner() instanceof LivingEntity owner)) return;
        target.hurt(MagecraftHelper.source(this.instance, owner, this, TensuraDamageTypes.MAGIC_GENERIC, 0), this.damage);
        // The curse goes through the magic-resistance handler at the bolt's own tier.
        Magecraft.applyingAs(this.tier, () -> target.addEffect(
                new MobEffectInstance(MobEffects.WEAKNESS, CURSE_TICKS, 0), owner));
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (this.level() instanceof ServerLevel server) {
            Vec3 at = result.getLocation();
            server.sendParticles(TRAIL, at.x, at.y, at.z, 12, 0.2, 0.2, 0.2, 0.0);
            server.sendParticles(ParticleTypes.SMOKE, at.x, at.y, at.z, 4, 0.1, 0.1, 0.1, 0.02);
            server.playSound(null, at.x, at.y, at.z, SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 0.5F, 0.8F);
        }
        // A bolt is spent on its first hit, entity or block.
        this.discard();
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        // Never hits its caster or the caster's allies.
        return super.canHitEntity(entity) && entity != this.getOwner()
                && (this.getOwner() == null || !entity.isAlliedTo(this.getOwner()));
    }
}
