/*
 * Keeps a server-side body entity that stores a player's appearance in one synched compound tag,
 * so clients can draw it, and keeps the player's UUID apart from that tag. copyFrom fills both
 * values and places the entity. The look tag then sets the hitbox height. Every second the server
 * looks up the recorded player and removes the body when no player is recorded, or when that
 * player is online but no longer has Kaleidoscope sight active. Damage is passed on with the
 * stored UUID, and both values are written to and read from the entity's save data.
 */
package org.cyvitix.fate_tensura_addon.entity.tohsaka;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.magus.tohsaka.KaleidoscopeSight;

/**
 * The body left behind while a caster uses Kaleidoscope sight.
 *
 * <p>The caster's look (profile, equipment, orientation) lives in a synched tag so the body renders as
 * him. Damage to the body is handed to {@link KaleidoscopeSight#bodyHurt}.
 */
public class SightBodyEntity extends Entity {
    /**
     * This single synched tag holds the whole look: profile id and name, equipment by slot name,
     * body and head yaw, and the Seated flag. It starts as an empty tag, so until copyFrom runs,
     * every key reads as its default.
     */
    private static final EntityDataAccessor<CompoundTag> LOOK =
            SynchedEntityData.defineId(SightBodyEntity.class, EntityDataSerializers.COMPOUND_TAG);

    /**
     * UUID of the caster, kept only on the server and not synched. It is null until copyFrom runs
     * or a save with "Owner" is read. While it is null, hurt ignores damage and the next
     * once-a-second check discards the body.
     */
    private UUID owner;

    public SightBodyEntity(EntityType<? extends SightBodyEntity> type, Level level) {
        super(type, level);
    }

    /** Snapshot the caster's look and stand the body at his feet. */
    public void copyFrom(Player player, boolean seated) {
        owner = player.getUUID();
        CompoundTag look = new CompoundTag();
        look.putUUID("ProfileId", player.getUUID());
        look.putString("ProfileName", player.getGameProfile().getName());
        CompoundTag equipment = new CompoundTag();
        // Only occupied slots are stored, keyed by slot name; an empty slot has no key at all.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = player.getItemBySlot(slot);
            if (!stack.isEmpty()) equipment.put(slot.getName(), stack.save(player.registryAccess()));
        }
        look.put("Equipment", equipment);
        look.putFloat("Yaw", player.yBodyRot);
        look.putFloat("HeadYaw", player.getYHeadRot());
        look.putBoolean("Seated", seated);
        // Setting the synched value sends the look to clients, and onSyncedDataUpdated then
        // recomputes the height.
        entityData.set(LOOK, look);
        // Places the body at the player's feet, facing his body yaw, with pitch zero.
        moveTo(player.getX(), player.getY(), player.getZ(), player.yBodyRot, 0.0F);
    }

    public CompoundTag look() {
        return entityData.get(LOOK);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(LOOK, new CompoundTag());
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // Width is fixed at 0.6. Height is 1.4 when Seated and 1.8 otherwise, which includes the
        // time while the look is still the empty default.
        return EntityDimensions.fixed(0.6F, look().getBoolean("Seated") ? 1.4F : 1.8F);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // A new look may change Seated, and with it the height.
        if (LOOK.equals(key)) refreshDimensions();
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel server)) return;
        // Without a caster, or once an online caster has left Kaleidoscope sight, the body goes.
        if (tickCount % 20 == 0) {
            ServerPlayer owner = this.owner == null ? null
                    : server.getServer().getPlayerList().getPlayer(this.owner);
            // Example: if the caster has logged out, the lookup returns null and the body stays.
            // If the caster is online with sight inactive, or no caster is recorded, the body is
            // removed.
            if (this.owner == null || owner != null && !KaleidoscopeSight.active(owner)) discard();
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Client copies, removed bodies and bodies with no recorded caster all report the hit as
        // not taken.
        if (isRemoved() || level().isClientSide || owner == null) return false;
        if (isInvulnerableTo(source)) return false;
        return KaleidoscopeSight.bodyHurt(this, owner, source, amount);
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean canBeCollidedWith() {
        return true;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // A save without "Look" gives an empty tag, so the body renders with defaults at the
        // standing height of 1.8.
        entityData.set(LOOK, tag.getCompound("Look"));
        if (tag.hasUUID("Owner")) owner = tag.getUUID("Owner");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.put("Look", look());
        if (owner != null) tag.putUUID("Owner", owner);
    }
}
