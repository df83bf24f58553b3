/*
 * Runs a planted jewel's barrier while the stone still holds MP. Every 20 game ticks serverTick
 * deducts the shape's per-second upkeep, and on depletion it syncs and stops. On even ticks it
 * scans a box around the centre. Living entities that are not spared and touch a line are cut at
 * most once per 10 ticks each, and each cut spends mpPerCut. Projectiles that touch a line are
 * discarded unless their owner is spared. The barrier shape is rebuilt on demand from the stone's
 * kind, its tier and the block position. Stone and owner reach clients through the update tag and
 * packet, which changed() triggers.
 */
package org.cyvitix.fate_tensura_addon.magus.tohsaka;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.registry.magus.TohsakaItems;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * A planted jewel projecting a {@link JewelBarrier}: living entities touching its
 * lines are cut and projectiles touching them are destroyed, sparing the owner,
 * their tamed entities and allies. Runs while the stone has MP left, draining
 * per second and per cut.
 */
public class JewelPedestalBlockEntity extends BlockEntity {

    /**
     * ItemStack.EMPTY means nothing is planted; stored MP lives in the stone's own data and is
     * read through Gems.
     */
    private ItemStack stone = ItemStack.EMPTY;
    @Nullable
    private UUID owner;

    /** Entity uuid -> game tick of its last cut. */
    private final Map<UUID, Long> lastCut = new HashMap<>();

    public JewelPedestalBlockEntity(BlockPos pos, BlockState state) {
        super(TohsakaItems.JEWEL_PEDESTAL_BE.get(), pos, state);
    }

    public ItemStack stone() {
        return stone;
    }

    @Nullable
    public UUID owner() {
        return owner;
    }

    /**
     * spend clamps MP at 0 on depletion, so a spent stone makes this false and stops serverTick.
     */
    public boolean active() {
        return !stone.isEmpty() && Gems.storedMp(stone) > 0;
    }

    @Nullable
    public JewelBarrier.Shape shape() {
        GemKind kind = Gems.kind(stone);
        // The block position is the seed, so every rebuild at this pedestal gives the same line
        // layout.
        return kind == null ? null : JewelBarrier.shape(kind, Gems.tier(stone), worldPosition.asLong());
    }

    /**
     * The barrier centre is one block above the middle of the pedestal block.
     */
    public Vec3 centre() {
        return Vec3.atCenterOf(worldPosition).add(0, 1.0, 0);
    }

    /**
     * Cooldowns from the previous stone are cleared so they cannot delay the first cuts of a new
     * one.
     */
    public void set(ItemStack stone, @Nullable UUID owner) {
        this.stone = stone;
        this.owner = owner;
        this.lastCut.clear();
        changed();
    }

    /**
     * Only the stone is removed; the owner stays recorded until the next set.
     */
    public ItemStack take() {
        ItemStack stone = this.stone;
        this.stone = ItemStack.EMPTY;
        changed();
        return stone;
    }

    /** Sends the stone and owner to the client. */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the full saved data, so clients see the stone and owner as they are saved.
        return saveWithoutMetadata(registries);
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * The block update makes the game send getUpdatePacket, which keeps client copies in step.
     */
    private void changed() {
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    /** Spends the stone's MP; false once the jewel is spent. */
    private boolean spend(double mp) {
        // The new MP is written clamped at 0, and true is returned only while MP stays above 0.
        // For example, 3 MP minus 5 stores 0 and returns false.
        double left = Gems.storedMp(stone) - mp;
        CompoundTag tag = new CompoundTag();
        tag.putDouble("MP", Math.max(0.0, left));
        Gems.write(stone, tag);
        return left > 0;
    }

    /** The owner, entities they own and their allies are spared. */
    private boolean spared(LivingEntity entity) {
        // A pedestal with no owner spares nobody.
        if (owner == null) {
            return false;
        }
        if (entity.getUUID().equals(owner)) {
            return true;
        }
        if (entity instanceof OwnableEntity ownable && owner.equals(ownable.getOwnerUUID())) {
            return true;
        }
        // The ally test needs the owner online; while they are offline, only the owner and their
        // owned entities are spared.
        if (level instanceof ServerLevel server
                && server.getServer().getPlayerList().getPlayer(owner) instanceof ServerPlayer master) {
            return entity.isAlliedTo(master);
        }
        return false;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, JewelPedestalBlockEntity pedestal) {
        if (!(level instanceof ServerLevel server) || !pedestal.active()) {
            return;
        }
        JewelBarrier.Shape shape = pedestal.shape();
        if (shape == null) {
            return;
        }
        long gameTime = level.getGameTime();
        // The client copy is refreshed every 40 ticks, or at once when the jewel runs dry.
        if (gameTime % 20 == 0) {
            boolean lit = pedestal.spend(shape.mpPerSecond());
            if (gameTime % 40 == 0 || !lit) {
                pedestal.changed();
            }
            if (!lit) {
                level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.BLOCKS, 1.0F, 0.6F);
                // A jewel that just ran dry does no cutting on this tick.
                return;
            }
        }
        // Scans run only on even ticks, so the 10-tick cooldown spans five scans.
        if (gameTime % 2 != 0) {
            return;
        }

        Vec3 centre = pedestal.centre();
        double radius = shape.radius();
        // The box reaches radius + 1.5, beyond the outer bound radius + 1.3 that touches checks,
        // so no entity it could accept is missed.
        AABB box = new AABB(centre, centre).inflate(radius + 1.5);
        GemKind kind = Gems.kind(pedestal.stone);

        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, box,
                entity -> entity.isAlive() && !pedestal.spared(entity))) {
            // Entities are tested at the middle of their body height, relative to the centre.
            Vec3 rel = entity.position().add(0, entity.getBbHeight() * 0.5, 0).subtract(centre);
            // Game time drives the line rotation, so the lines keep turning even while the chunk
            // is unloaded.
            if (!JewelBarrier.touches(shape, rel, gameTime)) {
                continue;
            }
            Long last = pedestal.lastCut.get(entity.getUUID());
            if (last != null && gameTime - last < 10) {
                continue;
            }
            // The time is recorded before the cut, so this entity is skipped for the next nine
            // ticks.
            pedestal.lastCut.put(entity.getUUID(), gameTime);
            pedestal.cut(server, entity, shape, kind);
            // Once the jewel empties, no more entities are cut this tick, but projectiles below
            // are still checked.
            if (!pedestal.spend(shape.mpPerCut())) {
                break;
            }
        }

        // Projectiles with no owner, or an owner that is not a living entity, are never spared.
        for (Projectile projectile : level.getEntitiesOfClass(Projectile.class, box, projectile -> {
            Entity owner = projectile.getOwner();
            return !(owner instanceof LivingEntity living && pedestal.spared(living));
        })) {
            // Projectiles are tested at their raw position, with no height offset.
            if (!JewelBarrier.touches(shape, projectile.position().subtract(centre), gameTime)) {
                continue;
            }
            sparks(server, projectile.position(), kind);
            // Destroying a projectile costs no MP.
            projectile.discard();
        }
    }

    /**
     * When the owner is online the hit counts as indirect magic from them; otherwise it is plain
     * magic damage.
     */
    private DamageSource source(ServerLevel level) {
        if (owner != null && level.getServer().getPlayerList().getPlayer(owner) instanceof ServerPlayer master) {
            return level.damageSources().indirectMagic(master, master);
        }
        return level.damageSources().magic();
    }

    /** Damages the entity and applies the jewel kind's extra effect. */
    private void cut(ServerLevel level, LivingEntity entity, JewelBarrier.Shape shape, GemKind kind) {
        // Resetting the hurt cooldown lets the cut land even if the entity was hit a moment ago.
        entity.invulnerableTime = 0; // ignore the hurt cooldown
        entity.hurt(source(level), (float) shape.damage());
        Vec3 at = entity.position().add(0, entity.getBbHeight() * 0.5, 0);
        sparks(level, at, kind);
        // out points from the centre toward the entity with length 0.6 and is used for the pushes
        // below.
        Vec3 out = at.subtract(centre()).normalize().scale(0.6);
        switch (kind) {
            case RUBY -> entity.igniteForSeconds(4.0F);
            case SAPPHIRE -> entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 2));
            case IOLITE -> {
                // The entity is moved along its line from the centre to 2 blocks past the barrier
                // radius, never below the pedestal's y. For a lesser iolite with radius 12.5, that
                // is 14.5 blocks out.
                Vec3 to = centre().add(at.subtract(centre()).normalize().scale(shape.radius() + 2.0));
                entity.teleportTo(to.x, Math.max(to.y, worldPosition.getY()), to.z);
            }
            // These kinds push twice as hard outward with a 0.4 upward boost, while the default
            // case pushes 0.6 outward and 0.2 up.
            case EMERALD, AMBER -> entity.push(out.x * 2.0, 0.4, out.z * 2.0); // flung outward
            case MALACHITE -> entity.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 120, 0));
            case TOPAZ -> {
                level.sendParticles(ParticleTypes.EXPLOSION, at.x, at.y, at.z, 1, 0, 0, 0, 0);
                // The second hurt needs the cooldown cleared again; a lesser topaz deals 25 and
                // then 12.5.
                entity.invulnerableTime = 0;
                entity.hurt(source(level), (float) shape.damage() * 0.5F);
            }
            case AMETHYST -> entity.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 160, 1));
            case OBSIDIAN -> entity.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 100, 0));
            default -> entity.push(out.x, 0.2, out.z);
        }
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.TRIDENT_HIT, SoundSource.BLOCKS, 0.8F, 1.7F);
    }

    private static void sparks(ServerLevel level, Vec3 at, @Nullable GemKind kind) {
        // A packed 0xRRGGBB colour is split into red, green and blue floats from 0 to 1 for the
        // dust, with a fixed colour used when the kind is null.
        int col = kind == null ? 0x80E0FF : kind.colour;
        DustParticleOptions dust = new DustParticleOptions(
                new Vector3f(((col >> 16) & 0xFF) / 255f, ((col >> 8) & 0xFF) / 255f, (col & 0xFF) / 255f), 0.8F);
        level.sendParticles(dust, at.x, at.y, at.z, 10, 0.25, 0.25, 0.25, 0);
        level.sendParticles(ParticleTypes.CRIT, at.x, at.y, at.z, 6, 0.1, 0.1, 0.1, 0.3);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // An empty stone is not written, and loading a tag without Stone restores EMPTY.
        if (!stone.isEmpty()) {
            tag.put("Stone", stone.save(registries));
        }
        if (owner != null) {
            tag.putUUID("Owner", owner);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A stone that fails to parse loads as EMPTY, which leaves the pedestal inactive.
        stone = tag.contains("Stone")
                ? ItemStack.parse(registries, tag.getCompound("Stone")).orElse(ItemStack.EMPTY)
                : ItemStack.EMPTY;
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
    }
}
