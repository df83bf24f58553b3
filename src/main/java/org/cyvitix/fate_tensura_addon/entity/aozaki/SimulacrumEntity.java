/*
 * Drives a body tied to an owner's UUID that has two phases, chosen by the synced CORPSE flag.
 * While living, the server asks Simulacra every 20 ticks whether it still waits on this entity and
 * crumbles the body if not. Damage from the owner is ignored, and a death while the body is still
 * awaited reports the loss to Simulacra and to the owner. After shed, the body turns invulnerable
 * and runs a fixed tick timeline of flaking, stripping equipment, splintering and finally
 * crumbling. Only the owner UUID is saved, and corpses are not saved at all.
 */
package org.cyvitix.fate_tensura_addon.entity.aozaki;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.magus.aozaki.Simulacra;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.joml.Vector3f;

public class SimulacrumEntity extends Mob {

    /**
     * Corpse timeline in shedTicks: skin and cloth flakes run strictly between FADE_FROM and
     * FADE_TO (ticks 31 to 129), equipment is cleared at FADE_TO, ivory flakes follow until
     * CRUMBLE_AT, and the body is removed at CRUMBLE_AT. SAG_FROM and FALL_FROM serve only as
     * bases for the splinter ticks 180 and 195.
     */
    public static final int FADE_FROM = 30;
    public static final int FADE_TO = 130;
    public static final int SAG_FROM = 130;
    public static final int FALL_FROM = 170;
    public static final int CRUMBLE_AT = 220;
    /**
     * Tint of the soft glow burst that crumble sends in both phases.
     */
    private static final Vector3f DUST = new Vector3f(0.75f, 0.68f, 0.6f);

    /**
     * Synced so clients share the state; a change to CORPSE also switches the hitbox through
     * onSyncedDataUpdated.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER = SynchedEntityData.defineId(SimulacrumEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    private static final EntityDataAccessor<Boolean> CORPSE = SynchedEntityData.defineId(SimulacrumEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Server-side only: shedTicks counts ticks since the body became a corpse, and demon, set by
     * shed, decides whether Simulacra.burst runs before the final crumble. Neither is synced or
     * saved.
     */
    private int shedTicks;
    private boolean demon;

    public SimulacrumEntity(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        // Zero drop chance in every slot keeps the copies made by dress from dropping when the
        // entity dies.
        for (EquipmentSlot slot : EquipmentSlot.values()) setDropChance(slot, 0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 80)
                .add(Attributes.ARMOR, 6)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(OWNER, Optional.empty());
        builder.define(CORPSE, false);
    }

    public Optional<UUID> owner() {
        return this.entityData.get(OWNER);
    }

    public void setOwner(UUID id) {
        this.entityData.set(OWNER, Optional.of(id));
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Dimensions are cached, so they must be recomputed whenever CORPSE flips, or the old box
        // size stays in use.
        if (CORPSE.equals(key)) refreshDimensions();
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        // The corpse stands 0.6 wide and 1.8 tall; the living form uses a 0.8 wide, 1.0 tall box.
        return this.corpse() ? EntityDimensions.scalable(0.6F, 1.8F) : EntityDimensions.scalable(0.8F, 1.0F);
    }

    public boolean corpse() {
        return this.entityData.get(CORPSE);
    }

    /**
     * Switches to the corpse phase. shedTicks only grows in this phase, so the timeline starts
     * from zero. The invulnerable flag and the check in hurt keep the body from being killed
     * mid-sequence.
     */
    public void shed(boolean demon) {
        this.entityData.set(CORPSE, true);
        this.demon = demon;
        this.setInvulnerable(true);
    }

    /**
     * Copies each of the player's slots, so later changes to the player's items do not affect the
     * body; an empty slot copies as empty.
     */
    public void dress(Player player) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            this.setItemSlot(slot, player.getItemBySlot(slot).copy());
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Everything below runs only on the server; clients just render the synced data.
        if (!(this.level() instanceof ServerLevel level)) return;

        // A living simulacrum crumbles once its owner no longer waits on it
        if (!this.corpse()) {
            // Polled once per second; a living body without an owner never crumbles on its own.
            if (this.tickCount % 20 == 0 && this.owner().isPresent()
                    && !Simulacra.waiting(level.getServer(), this.owner().get(), this.getUUID())) {
                this.crumble(level);
            }
            return;
        }

        // Incremented before the checks, so the first corpse tick is 1.
        this.shedTicks++;
        if (this.shedTicks > FADE_FROM && this.shedTicks < FADE_TO) {
            // Two flakes per tick, about three in four of them skin-coloured, at heights 0.3 to
            // 1.75 above the feet.
            for (int i = 0; i < 2; i++) {
                Vector3f part = this.random.nextFloat() < 0.75F ? SKIN : CLOTH;
                this.peel(level, part, 0.3 + this.random.nextDouble() * 1.45);
            }
            if (this.shedTicks % 10 == 0) {
                level.playSound(null, this.blockPosition(), SoundEvents.SAND_STEP, SoundSource.NEUTRAL, 0.4F, 1.6F);
            }
        }
        if (this.shedTicks == FADE_TO) {
            // Strips the worn copies once the outer layer has flaked away.
            for (EquipmentSlot slot : EquipmentSlot.values()) this.setItemSlot(slot, ItemStack.EMPTY);
        }
        // Runs on every third tick from 132 to 219, for example 132, 135, 138.
        if (this.shedTicks > FADE_TO && this.shedTicks < CRUMBLE_AT && this.shedTicks % 3 == 0) {
            this.peel(level, IVORY, 0.2 + this.random.nextDouble() * 1.3);
        }
        // Tick 180: ten splinters from each side at height 1.4, offset 0.38 to the left and right
        // of the body's yaw.
        if (this.shedTicks == SAG_FROM + 50) {
            this.splinters(level, 1.4, 0.38, 10);
            this.splinters(level, 1.4, -0.38, 10);
            level.playSound(null, this.blockPosition(), SoundEvents.WOOD_BREAK, SoundSource.NEUTRAL, 1.0F, 0.8F);
        }
        // Tick 195: a single burst of twelve splinters from the centre.
        if (this.shedTicks == FALL_FROM + 25) {
            this.splinters(level, 1.5, 0.0, 12);
            level.playSound(null, this.blockPosition(), SoundEvents.WOOD_FALL, SoundSource.NEUTRAL, 1.0F, 0.7F);
        }
        // Tick 220 ends the sequence; crumble discards the entity, so this block runs once.
        if (this.shedTicks >= CRUMBLE_AT) {
            if (this.demon) Simulacra.burst(level, this);
            this.crumble(level);
        }
    }

    private static final Vector3f SKIN = new Vector3f(0.96f, 0.8f, 0.68f);
    private static final Vector3f CLOTH = new Vector3f(0.55f, 0.5f, 0.5f);
    private static final Vector3f IVORY = new Vector3f(0.93f, 0.89f, 0.82f);
    private static final Vector3f WOOD = new Vector3f(0.72f, 0.55f, 0.36f);

    /**
     * A count of 0 makes sendParticles treat the offsets as the particle's velocity, scaled by
     * speed 1.0, so each call emits one moving flake.
     */
    private void flake(ServerLevel level, Vector3f colour, float size, double x, double y, double z, double vx, double vy, double vz) {
        level.sendParticles(new FateColoredParticleOptions(AllParticles.FLAKE.get(), colour, size), x, y, z, 0, vx, vy, vz, 1.0);
    }

    /**
     * Places one flake on a ring of radius 0.28 at a random angle. Horizontal speed is 0.15 of the
     * offset (up to 0.042), pointing outward, and vertical speed is 0.02 to 0.06.
     */
    private void peel(ServerLevel level, Vector3f colour, double height) {
        double angle = this.random.nextDouble() * Math.PI * 2.0;
        double radius = 0.28;
        double x = Math.cos(angle) * radius;
        double z = Math.sin(angle) * radius;
        this.flake(level, colour, 1f, this.getX() + x, this.getY() + height, this.getZ() + z,
                x * 0.15, 0.02 + this.random.nextDouble() * 0.04, z * 0.15);
    }

    /**
     * sx and sz point sideways from the body yaw: for yaw 0, side 0.38 gives sx -0.38 and sz 0.
     * Every third splinter is ivory and the rest are wood. Each drifts outward by 0.2 of the
     * offset plus up to 0.1 of jitter and rises at 0.08 to 0.2.
     */
    private void splinters(ServerLevel level, double height, double side, int n) {
        float yaw = this.yBodyRot * Mth.DEG_TO_RAD;
        double sx = -Math.cos(yaw) * side, sz = -Math.sin(yaw) * side;
        for (int i = 0; i < n; i++) {
            this.flake(level, i % 3 == 0 ? IVORY : WOOD, 1.3f,
                    this.getX() + sx, this.getY() + height, this.getZ() + sz,
                    (this.random.nextDouble() - 0.5) * 0.2 + sx * 0.2,
                    0.08 + this.random.nextDouble() * 0.12,
                    (this.random.nextDouble() - 0.5) * 0.2 + sz * 0.2);
        }
    }

    /**
     * Shared end for both phases: a corpse first bursts into 60 flakes within a 0.5-wide, 1.2-tall
     * box. Every caller then gets the dust glow and the sound before the entity is discarded.
     */
    private void crumble(ServerLevel level) {
        if (this.corpse()) {
            for (int i = 0; i < 60; i++) {
                this.flake(level, i % 3 == 0 ? WOOD : IVORY, 1.2f + this.random.nextFloat() * 0.6f,
                        this.getX() + (this.random.nextDouble() - 0.5) * 0.5, this.getY() + this.random.nextDouble() * 1.2, this.getZ() + (this.random.nextDouble() - 0.5) * 0.5,
                        (this.random.nextDouble() - 0.5) * 0.25, this.random.nextDouble() * 0.15, (this.random.nextDouble() - 0.5) * 0.25);
            }
        }
        level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), DUST, 0.8f),
                this.getX(), this.getY(0.2), this.getZ(), 12, 0.35, 0.15, 0.35, 0.01);
        level.playSound(null, this.blockPosition(), SoundEvents.SAND_BREAK, SoundSource.NEUTRAL, 1.2F, 0.7F);
        this.discard();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Corpses take no damage at all, on top of the invulnerable flag that shed sets.
        if (this.corpse()) return false;
        // Damage whose attacking entity is the owner is rejected; damage with no attacking entity
        // still applies.
        if (source.getEntity() != null && this.owner().isPresent()
                && this.owner().get().equals(source.getEntity().getUUID())) {
            return false;
        }
        return super.hurt(source, amount);
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        // Only a living body that Simulacra still awaits reports its loss; a body already released
        // dies without notice.
        if (this.level() instanceof ServerLevel level && !this.corpse() && this.owner().isPresent()
                && Simulacra.waiting(level.getServer(), this.owner().get(), this.getUUID())) {
            Simulacra.destroyed(level.getServer(), this.owner().get());
            Player player = level.getServer().getPlayerList().getPlayer(this.owner().get());
            if (player != null) {
                player.displayClientMessage(Component.translatable("fate_tensura_addon.simulacrum.destroyed")
                        .withStyle(ChatFormatting.RED), false);
            }
        }
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean canBeCollidedWith() {
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        // Corpses are never written to disk, so a corpse partway through its sequence is gone
        // after a reload.
        return !this.corpse() && super.shouldBeSaved();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the owner is persisted; the CORPSE flag needs no saving because corpses are not
        // saved.
        this.owner().ifPresent(id -> tag.putUUID("Owner", id));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("Owner")) this.setOwner(tag.getUUID("Owner"));
    }
}
