/*
 * Copies a target's look and build, falls under gravity, sheds crimson particles and ends in one
 * of two ways: damage from its owner drains its health and calls LamentingMusic.resolve, or it
 * crumbles once it has no owner or passes LIFE ticks. setUp has to run right after spawning,
 * because a double with a null owner crumbles on its first server tick. Look and size are synced
 * so that clients draw and size it. Owner, target, name and health live only on the server. All of
 * these, plus the age, are saved so the countdown continues after a reload.
 */
package org.cyvitix.fate_tensura_addon.entity.baobhan;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.baobhan.LamentingMusic;
import org.cyvitix.fate_tensura_addon.item.baobhan.LamentRelicItem;
import org.cyvitix.fate_tensura_addon.registry.baobhan.BaobhanItems;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.joml.Vector3f;

/**
 * A double of a target, sized to the target's build. Only its owner can damage it, and the
 * Lament Hammer does triple damage. Destroying it resolves the lament on the target; it
 * crumbles on its own when ownerless or when its life runs out.
 */
public class CurseDoubleEntity extends Entity {

    /** Ticks the double stands before crumbling (~60 s). */
    public static final int LIFE = 1200;
    /**
     * Each owner hit removes max(1, amount), tripled for the hammer. A hammer hit of 8 removes 24,
     * so three such hits (72) break it, while 60 plain hits of 0.5 are needed without it.
     */
    public static final float HEALTH = 60.0F;

    /**
     * Opaque copy of the target's appearance, filled by setUp and returned by look(). It is synced
     * so clients can render it and saved under "Look".
     */
    private static final EntityDataAccessor<CompoundTag> LOOK = SynchedEntityData.defineId(CurseDoubleEntity.class, EntityDataSerializers.COMPOUND_TAG);
    /**
     * Raw size values. They are clamped only when read in getDimensions, so out-of-range values
     * are stored and saved unchanged.
     */
    private static final EntityDataAccessor<Float> WIDTH = SynchedEntityData.defineId(CurseDoubleEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> HEIGHT = SynchedEntityData.defineId(CurseDoubleEntity.class, EntityDataSerializers.FLOAT);

    private static final Vector3f CRIMSON = new Vector3f(0.8F, 0.05F, 0.3F);

    /**
     * With no owner, no one can damage the double and tick crumbles it.
     */
    private UUID owner;
    private UUID target;
    private boolean targetPlayer;
    private String targetName = "";
    /**
     * Server-only and not synced; persisted under "Health".
     */
    private float health = HEALTH;

    public CurseDoubleEntity(EntityType<? extends CurseDoubleEntity> type, Level level) {
        super(type, level);
    }

    /** Binds the double to its owner and target, with the target's look and size. */
    public void setUp(java.util.UUID owner, java.util.UUID target, boolean player, String name,
                      CompoundTag look, float width, float height) {
        this.owner = owner;
        this.target = target;
        this.targetPlayer = player;
        this.targetName = name;
        this.entityData.set(LOOK, look);
        this.entityData.set(WIDTH, width);
        this.entityData.set(HEIGHT, height);
        // Updates the server bounding box at once. Clients update theirs through
        // onSyncedDataUpdated when the new size arrives.
        this.refreshDimensions();
    }

    public CompoundTag look() { return this.entityData.get(LOOK); }

    /** The owner's UUID, or null if none is set. */
    public java.util.UUID owner() { return this.owner; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(LOOK, new CompoundTag());
        builder.define(WIDTH, 0.6F);
        builder.define(HEIGHT, 1.8F);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Without this, the client box would keep the default 0.6 by 1.8 after the synced size
        // changes.
        if (WIDTH.equals(key) || HEIGHT.equals(key)) this.refreshDimensions();
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // A width of 5.0 becomes 4.0 and 0.1 becomes 0.3. A height of 0, which a save without "H"
        // yields, becomes 0.5.
        float w = Math.max(0.3F, Math.min(4.0F, this.entityData.get(WIDTH)));
        float h = Math.max(0.5F, Math.min(6.0F, this.entityData.get(HEIGHT)));
        return EntityDimensions.fixed(w, h);
    }

    @Override
    public void tick() {
        super.tick();
        // fall under gravity and stop once on the ground
        if (!this.onGround()) this.setDeltaMovement(this.getDeltaMovement().add(0, -0.04, 0));
        // Falls 0.04 faster each airborne tick with 0.98 drag; motion is zeroed on landing so it
        // never slides.
        this.move(MoverType.SELF, this.getDeltaMovement());
        this.setDeltaMovement(this.onGround() ? Vec3.ZERO : this.getDeltaMovement().scale(0.98));

        // Particles, lifetime and crumbling run only on the server.
        if (!(this.level() instanceof ServerLevel level)) return;
        // Every fifth tick, three soft particles spread over about 40% of the box.
        if (this.tickCount % 5 == 0) {
            level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), CRIMSON, 0.35F),
                    this.getX(), this.getY(0.5), this.getZ(), 3, this.getBbWidth() * 0.4, this.getBbHeight() * 0.4,
                    this.getBbWidth() * 0.4, 0.01);
        }
        // crumbles when ownerless or when its life runs out
        if (this.owner == null || this.tickCount > LIFE) {
            // LamentingMusic is told only when an owner is known; an ownerless double just
            // disappears. Because tickCount is restored from "Age", this ends on tick 1201 counted
            // across reloads.
            if (this.owner != null) {
                LamentingMusic.crumbled(level, this.owner);
            }
            this.crumble(level);
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Removed doubles and client calls take no damage, so a double that has already crumbled
        // cannot resolve twice.
        if (this.isRemoved() || !(this.level() instanceof ServerLevel level)) return false;
        // only the owner can damage it; the Lament Hammer does triple damage
        if (source.getEntity() == null || this.owner == null || !this.owner.equals(source.getEntity().getUUID())) return false;
        // The hammer counts only for a direct hit, where the attacker is also the direct entity,
        // and only with the Lament Hammer in the main hand. A projectile from the owner does plain
        // damage.
        boolean hammer = source.getDirectEntity() == source.getEntity()
                && source.getEntity() instanceof LivingEntity hand
                && hand.getMainHandItem().is(BaobhanItems.LAMENT_HAMMER.get());
        // Zero or tiny hits still remove at least 1; a hammer hit of 10 removes 30.
        this.health -= Math.max(1, amount) * (hammer ? 3 : 1);
        if (hammer) level.playSound(null, this.blockPosition(), SoundEvents.ANVIL_PLACE, SoundSource.PLAYERS, 0.5F, 1.6F);
        level.playSound(null, this.blockPosition(), SoundEvents.HONEY_BLOCK_BREAK, SoundSource.PLAYERS, 1.0F, 0.6F);
        level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), CRIMSON, 0.4F),
                this.getX(), this.getY(0.6), this.getZ(), 10, this.getBbWidth() * 0.3, this.getBbHeight() * 0.3,
                this.getBbWidth() * 0.3, 0.05);
        // The bonus is 7.5 for a hammer kill, plus nailBonus for any living killer. resolve runs
        // before crumble discards the entity.
        if (this.health <= 0) {
            // a hammer kill adds a bonus, plus the killer's nail bonus
            double bonus = hammer ? 7.5 : 0.0;
            if (source.getEntity() instanceof LivingEntity killer) {
                bonus += LamentRelicItem.nailBonus(killer);
            }
            LamentingMusic.resolve(level, this.owner, this.target, this.targetPlayer, this.targetName, bonus);
            this.crumble(level);
        }
        // Returns true for every accepted owner hit, including the killing one.
        return true;
    }

    /**
     * Only the visual burst and removal happen here. Callers decide whether LamentingMusic is told
     * first.
     */
    private void crumble(ServerLevel level) {
        level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), CRIMSON, 0.6F),
                this.getX(), this.getY(0.5), this.getZ(), 50, this.getBbWidth() * 0.4, this.getBbHeight() * 0.4,
                this.getBbWidth() * 0.4, 0.08);
        this.discard();
    }

    /**
     * Stays targetable by crosshair until removed, so the owner can strike it.
     */
    @Override public boolean isPickable() { return !this.isRemoved(); }
    @Override public boolean canBeCollidedWith() { return true; }
    /**
     * Other entities cannot shove it off its spot.
     */
    @Override public boolean isPushable() { return false; }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Missing keys read as empty or zero. Zero sizes are then raised by the clamps in
        // getDimensions.
        this.entityData.set(LOOK, tag.getCompound("Look"));
        this.entityData.set(WIDTH, tag.getFloat("W"));
        this.entityData.set(HEIGHT, tag.getFloat("H"));
        if (tag.hasUUID("Owner")) this.owner = tag.getUUID("Owner");
        if (tag.hasUUID("Target")) this.target = tag.getUUID("Target");
        this.targetPlayer = tag.getBoolean("TargetPlayer");
        this.targetName = tag.getString("TargetName");
        // Older saves without "Health" start at full health.
        this.health = tag.contains("Health") ? tag.getFloat("Health") : HEALTH;
        // Restoring the age keeps the LIFE countdown going instead of restarting it.
        this.tickCount = tag.getInt("Age");
        this.refreshDimensions();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.put("Look", this.look());
        tag.putFloat("W", this.entityData.get(WIDTH));
        tag.putFloat("H", this.entityData.get(HEIGHT));
        // An ownerless double saves no "Owner", so it loads ownerless and crumbles again.
        if (this.owner != null) tag.putUUID("Owner", this.owner);
        if (this.target != null) tag.putUUID("Target", this.target);
        tag.putBoolean("TargetPlayer", this.targetPlayer);
        tag.putString("TargetName", this.targetName);
        tag.putFloat("Health", this.health);
        tag.putInt("Age", this.tickCount);
    }
}
