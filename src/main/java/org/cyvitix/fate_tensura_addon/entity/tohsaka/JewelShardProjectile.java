/*
 * Gem shards are created by fire, which sets the owner, target, damage, element, skill instance
 * and mode, then launches the shard outward. Each server tick bends the velocity toward the
 * target, checks the path ahead for a hit, and trails dust in the gem's colour. Both sides then
 * move the shard by hand, because physics is off. A hit bursts: each live, non-allied living
 * entity within BURST blocks is hurt and shoved, and the shard is removed. A shard that hits
 * nothing is removed after LIFE ticks.
 */
package org.cyvitix.fate_tensura_addon.entity.tohsaka;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.GemKind;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.Gems;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * A fired gem shard: it flies loose, guides itself toward the chosen enemy, and bursts on contact,
 * damaging everything hostile nearby. The gem rides as the entity's item so the shard paints itself.
 */
public class JewelShardProjectile extends Projectile implements ItemSupplier {
    /**
     * The gem stack is synced data, so getItem returns it on clients as well as on the server.
     */
    private static final EntityDataAccessor<ItemStack> STONE =
            SynchedEntityData.defineId(JewelShardProjectile.class, EntityDataSerializers.ITEM_STACK);

    private static final double SPEED = 1.3;
    private static final double TURN = 0.18;
    /**
     * Lifetime in ticks: the shard flies through tick 80 and vanishes on tick 81 without bursting.
     */
    private static final int LIFE = 80;
    /**
     * Burst radius in blocks, used both as the half-size of the search box and as a spherical
     * distance check.
     */
    public static final double BURST = 2.5;

    @Nullable private UUID target;
    private float damage;
    @Nullable private ResourceKey<DamageType> element;
    @Nullable private ManasSkillInstance instance;
    private int mode;

    public JewelShardProjectile(EntityType<? extends JewelShardProjectile> type, Level level) {
        super(type, level);
        this.noPhysics = true; // guided flight: it steers through the air
    }

    public static void fire(ServerLevel level, LivingEntity owner, Vec3 from, LivingEntity target,
                            ItemStack stone, float damage, ResourceKey<DamageType> element,
                            ManasSkillInstance instance, int mode, int index) {
        JewelShardProjectile shard = new JewelShardProjectile(AllEntities.JEWEL_SHARD.get(), level);
        shard.setOwner(owner);
        shard.entityData.set(STONE, stone);
        shard.target = target.getUUID();
        shard.damage = damage;
        shard.element = element;
        shard.instance = instance;
        shard.mode = mode;
        shard.setPos(from);
        // Each shard leaves outward from the owner, with a slightly different lift so a volley fans out.
        Vec3 out = from.subtract(owner.position().add(0, from.y - owner.getY(), 0)).normalize();
        shard.setDeltaMovement(out.scale(0.6).add(0, 0.25 + 0.05 * (index % 3), 0));
        level.addFreshEntity(shard);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(STONE, ItemStack.EMPTY);
    }

    @Override
    public ItemStack getItem() {
        return this.entityData.get(STONE);
    }

    @Override
    public void tick() {
        super.tick();
        if (this.tickCount > LIFE) {
            this.discard();
            return;
        }

        if (!this.level().isClientSide && this.level() instanceof ServerLevel server) {
            // Steer toward the chosen enemy (each shard keeps its own target).
            Entity found = this.target == null ? null : server.getEntity(this.target);
            Vec3 v = this.getDeltaMovement();
            // With no live target the velocity is kept as it is, so the shard coasts in a straight
            // line.
            if (found instanceof LivingEntity foe && foe.isAlive()) {
                Vec3 want = foe.position().add(0, foe.getBbHeight() * 0.5, 0)
                        .subtract(this.position()).normalize().scale(SPEED);
                // The blend weight grows by 0.01 per tick: 0.28 at tick 10, 0.68 at tick 50 and
                // 0.98 at tick 80. Because of LIFE, it never reaches a full snap onto the target.
                double turn = Math.min(1.0, TURN + 0.01 * this.tickCount); // homing tightens over time
                v = v.scale(1.0 - turn).add(want.scale(turn));
            }
            this.setDeltaMovement(v);
            // Marks the velocity to be resent, so clients, which only run the position step below,
            // follow the steered path.
            this.hurtMarked = true;

            // The hit test runs along the velocity just set and before the position step, so the
            // shard strikes what lies on this tick's path instead of skipping through it.
            HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
            if (hit.getType() != HitResult.Type.MISS) {
                this.onHit(hit);
                return;
            }

            // A trail in the gem's own colour.
            GemKind kind = Gems.kind(this.getItem());
            // The colour is packed as 0xRRGGBB; for example, 0xFF8000 splits into 1.0, about 0.5
            // and 0.0. A stone with no known kind trails white.
            int c = kind == null ? 0xFFFFFF : kind.colour;
            server.sendParticles(new DustParticleOptions(new Vector3f(
                    ((c >> 16) & 0xFF) / 255f, ((c >> 8) & 0xFF) / 255f, (c & 0xFF) / 255f), 0.9f),
                    this.getX(), this.getY(), this.getZ(), 2, 0.05, 0.05, 0.05, 0.0);
        }

        // Since noPhysics is set, this step is what moves the shard, on the client and the server
        // alike.
        Vec3 v = this.getDeltaMovement();
        this.setPos(this.getX() + v.x, this.getY() + v.y, this.getZ() + v.z);
    }

    @Override
    protected void onHit(HitResult result) {
        // Without a server level, a living owner or an element there is no burst, and the shard is
        // only discarded.
        if (this.level() instanceof ServerLevel server && this.getOwner() instanceof LivingEntity owner
                && this.element != null) {
            Vec3 at = result.getLocation();
            Entity struck = result instanceof EntityHitResult er ? er.getEntity() : null;
            // The box is a 5-block cube around the impact point; the distance test trims it to a
            // sphere of radius 2.5, and the owner and its allies are left out.
            for (LivingEntity e : server.getEntitiesOfClass(LivingEntity.class, new AABB(at, at).inflate(BURST),
                    near -> near.isAlive() && near != owner && !near.isAlliedTo(owner)
                            && near.distanceToSqr(at) <= BURST * BURST)) {
                // Clearing the invulnerability timer lets each shard of a volley land its damage
                // instead of being ignored just after the previous one.
                e.invulnerableTime = 0;
                e.hurt(MagecraftHelper.source(this.instance, owner, this, this.element, this.mode),
                        e == struck ? this.damage : this.damage * 0.6f);
                // Pushes 0.5 horizontally away from the centre, plus a fixed 0.25 upward.
                Vec3 push = e.position().subtract(at).normalize().scale(0.5);
                e.push(push.x, 0.25, push.z);
            }
            server.sendParticles(ParticleTypes.EXPLOSION, at.x, at.y, at.z, 1, 0, 0, 0, 0);
            server.sendParticles(AllParticles.VIOLET_SHARD.get(), at.x, at.y, at.z, 10, 0.3, 0.3, 0.3, 0.3);
            server.playSound(null, at.x, at.y, at.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.8f, 1.5f);
            server.playSound(null, at.x, at.y, at.z, SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.PLAYERS, 1.0f, 1.4f);
        }
        this.discard();
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        // Leaves out the owner and, when the owner is known, anything allied to it, so shards pass
        // through friends.
        return super.canHitEntity(entity) && entity != this.getOwner()
                && (this.getOwner() == null || !entity.isAlliedTo(this.getOwner()));
    }

    @Override
    public boolean isNoGravity() {
        // The shard is always weightless, because the steering in tick supplies all of its
        // vertical motion.
        return true;
    }
}
