/*
 * Keeps a stone copy of a living entity: copyFrom fills the synced look tag, width and height, and
 * then moves the statue to the victim's position. Changes to the size entries and loading from
 * save both call refreshDimensions, so the bounding box follows the stored size on server and
 * client. Each server hit from a player or an explosion adds to a hit counter that is saved with
 * the look. hurt calls shatter, which plays effects, may drop cobblestone and then discards the
 * entity. Each tick applies simple gravity with drag.
 */
package org.cyvitix.fate_tensura_addon.entity.statue;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * A living entity turned to stone, kept as a statue.
 * It stores the looks of the entity it was taken from.
 */
public class StoneStatueEntity extends Entity {

    /** What to render as. see {@link #lookOf}. */
    private static final EntityDataAccessor<CompoundTag> LOOK = SynchedEntityData.defineId(StoneStatueEntity.class,
        EntityDataSerializers.COMPOUND_TAG);
    // Size of the original entity, synced so the client uses the same dimensions
    private static final EntityDataAccessor<Float> WIDTH = SynchedEntityData.defineId(StoneStatueEntity.class,
        EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> HEIGHT = SynchedEntityData.defineId(StoneStatueEntity.class,
        EntityDataSerializers.FLOAT);

    /** Hits taken so far. Server-only */
    private int hits;

    public StoneStatueEntity(EntityType<? extends StoneStatueEntity> type, Level level) {
        super(type, level);
    }

    /** Copies in the appearance, size and position of a living entity. */
    public void copyFrom(LivingEntity victim) {
        entityData.set(LOOK, lookOf(victim));
        entityData.set(WIDTH, victim.getBbWidth());
        entityData.set(HEIGHT, victim.getBbHeight());
        // The victim's body yaw becomes the statue's yaw, and pitch is always zero.
        moveTo(victim.getX(), victim.getY(), victim.getZ(), victim.yBodyRot, 0);
        // Rebuilds the bounding box from the new WIDTH and HEIGHT through getDimensions.
        refreshDimensions();
    }

    /**
     * For players, stores the profile id and name (for the skin) and the equipment.
     * For everyone else, stores the entity type and its save data with heavy entries stripped.
     * In both cases the body yaw, head yaw and pitch are kept.
     */
    public static CompoundTag lookOf(LivingEntity victim) {
        CompoundTag look = new CompoundTag();
        if (victim instanceof Player player) {
            look.putBoolean("Player", true);
            look.putUUID("ProfileId", player.getUUID());
            look.putString("ProfileName", player.getGameProfile().getName());
            look.put("Equipment", equipment(victim));
        } else {
            CompoundTag data = new CompoundTag();
            // saveWithoutId writes the full save data without the type id, which is stored
            // separately under "Type" so the renderer can rebuild the right entity.
            victim.saveWithoutId(data);
            // Each listed key is removed from the copy so it is not carried in the synced tag; a
            // key that is absent is simply ignored.
            for (String heavy : new String[] {
                "neoforge:attachments",
                "NeoForgeData",
                "Brain",
                "active_effects",
                "Passengers",
                "Leash",
                "Inventory"
            })
                data.remove(heavy);
            // The registry key as text, for example "minecraft:zombie".
            look.putString("Type", EntityType.getKey(victim.getType()).toString());
            look.put("Data", data);
        }
        // The rotations are written in both branches, so every look tag has them.
        look.putFloat("Yaw", victim.yBodyRot);
        look.putFloat("HeadYaw", victim.getYHeadRot());
        look.putFloat("Pitch", victim.getXRot());
        return look;
    }

    /**
     * Covers every equipment slot, skips empty stacks and keys each saved stack by slot name such
     * as "head"; saving an item stack needs the registry access.
     */
    private static CompoundTag equipment(LivingEntity entity) {
        CompoundTag tag = new CompoundTag();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = entity.getItemBySlot(slot);
            if (!stack.isEmpty()) tag.put(slot.getName(), stack.save(entity.registryAccess()));
        }
        return tag;
    }

    public CompoundTag look() {
        return entityData.get(LOOK);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Defaults are an empty look and a 0.6 by 1.8 box until copyFrom or loading sets real
        // values.
        builder.define(LOOK, new CompoundTag());
        builder.define(WIDTH, 0.6F);
        builder.define(HEIGHT, 1.8F);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Only the size entries affect the box; a change to LOOK needs no refresh.
        if (WIDTH.equals(key) || HEIGHT.equals(key)) refreshDimensions();
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // The 0.2 floor keeps a zero size from giving an empty box, for example when W and H were
        // missing from a save and read back as 0. Pose is ignored.
        return EntityDimensions.fixed(Math.max(0.2F, entityData.get(WIDTH)), Math.max(0.2F, entityData.get(HEIGHT)));
    }

    @Override
    public void tick() {
        super.tick();
        // Fall
        if (!onGround()) setDeltaMovement(getDeltaMovement().add(0, -0.04, 0));
        move(MoverType.SELF, getDeltaMovement());
        setDeltaMovement(onGround() ? Vec3.ZERO : getDeltaMovement().scale(0.98));
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Damage is only handled on the server, where hits is kept; clients always get false.
        if (isRemoved() || !(level() instanceof ServerLevel level)) return false;
        // Only explosions and players can damage it
        boolean blastable = source.is(DamageTypeTags.IS_EXPLOSION);
        // getEntity is the causing entity, so an arrow shot by a player also counts as a player
        // hit.
        if (!(source.getEntity() instanceof Player) && !blastable) return false;
        hits++;
        level.sendParticles(
            new BlockParticleOption(
                ParticleTypes.BLOCK,
                Blocks.STONE.defaultBlockState()
            ),
            getX(), getY(0.5), getZ(),
            12,
            getBbWidth() * 0.3, getBbHeight() * 0.3, getBbWidth() * 0.3,
            0.1
        );
        // The null player sends the sound to everyone nearby, the source included.
        level.playSound(null, blockPosition(), SoundEvents.STONE_HIT, SoundSource.BLOCKS, 1.0F, 0.8F);
        // Three hits break it;
        // explosions and creative players shatter it immediately, creative without drops
        if (blastable
            || hits >= 3
            || source.getEntity() instanceof Player attacker
                && attacker.isCreative()) {
            // Drops are skipped only when the attacker is a creative player. A survival player's
            // third hit, or any explosion, shatters with drops.
            shatter(
                level,
                !(source.getEntity() instanceof Player attacker) || !attacker.isCreative()
            );
        }
        // Returns true for every counted hit, even when the statue survives.
        return true;
    }

    /** Crumbles into particles, dropping cobblestone if drop is set. */
    private void shatter(ServerLevel level, boolean drop) {
        level.sendParticles(
            new BlockParticleOption(
                ParticleTypes.BLOCK,
                Blocks.STONE.defaultBlockState()
            ),
            getX(), getY(0.5), getZ(),
            60,
            getBbWidth() * 0.4, getBbHeight() * 0.4, getBbWidth() * 0.4,
            0.15
        );
        level.playSound(null, blockPosition(), SoundEvents.STONE_BREAK, SoundSource.BLOCKS, 1.2F, 0.7F);
        if (drop) {
            // Count is width times height times 2, rounded and clamped to 1..8. A 0.6 by 1.8
            // statue gives round(2.16) = 2; a 0.2 by 0.2 statue gives 0, raised to 1.
            int n = Math.max(1, Math.min(8, Math.round(getBbWidth() * getBbHeight() * 2.0F)));
            level.addFreshEntity(new ItemEntity(level, getX(), getY(0.5), getZ(), new ItemStack(Items.COBBLESTONE, n)));
        }
        // discard removes the entity without any death handling.
        discard();
    }

    @Override
    public boolean isPickable() { return !isRemoved(); }

    @Override
    public boolean canBeCollidedWith() { return true; }

    @Override
    public boolean isPushable() { return false; }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Missing keys read as an empty tag or 0; getDimensions then clamps the size to 0.2.
        entityData.set(LOOK, tag.getCompound("Look"));
        entityData.set(WIDTH, tag.getFloat("W"));
        entityData.set(HEIGHT, tag.getFloat("H"));
        hits = tag.getInt("Hits");
        refreshDimensions();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Key names must match those read in readAdditionalSaveData.
        tag.put("Look", look());
        tag.putFloat("W", entityData.get(WIDTH));
        tag.putFloat("H", entityData.get(HEIGHT));
        tag.putInt("Hits", hits);
    }
}
