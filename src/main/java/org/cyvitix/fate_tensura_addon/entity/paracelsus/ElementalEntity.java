/*
 * Runs a flying, collision-free companion mob bound to one owner UUID and one element, both synced
 * to clients. Each server tick it resolves the owner, first as an online player and then as an
 * entity in its own level. It then waits, follows a player into another dimension, teleports when
 * far away, or eases toward its slot on a ring it shares with nearby elementals. Clients only draw
 * dust in the element's colour. Damage, alliance, the death drop and the owner's shift-click
 * release all depend on the same owner UUID and element, and lend() fires the GeckoLib open
 * animation set up in registerControllers.
 */
package org.cyvitix.fate_tensura_addon.entity.paracelsus;

import io.github.manasmods.tensura.damage.TensuraDamageHelper;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.magus.paracelsus.ElementKind;
import org.cyvitix.fate_tensura_addon.magus.paracelsus.Elementals;
import org.cyvitix.fate_tensura_addon.registry.paracelsus.ParacelsusItems;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/** Elemental bound to an owner: orbits the owner and lends its element. */
public class ElementalEntity extends PathfinderMob implements GeoEntity, OwnableEntity {

    /**
     * Stores the ElementKind ordinal written by setup; element() converts it back through byId,
     * and it defaults to 0 before setup runs.
     */
    private static final EntityDataAccessor<Integer> ELEMENT =
            SynchedEntityData.defineId(ElementalEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.defineId(ElementalEntity.class, EntityDataSerializers.OPTIONAL_UUID);

    /**
     * IDLE loops by default on the "main" controller; OPEN plays once, only when triggered by name
     * from lend.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.elemental.idle");
    private static final RawAnimation OPEN = RawAnimation.begin().thenPlay("animation.elemental.open");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public ElementalEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
        this.noPhysics = true;
    }

    /**
     * 40 health and 0.3 movement speed on top of the standard mob attributes.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 40.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ELEMENT, 0);
        builder.define(OWNER, Optional.empty());
    }

    public ElementKind element() { return ElementKind.byId(entityData.get(ELEMENT)); }

    /**
     * Must be called on a fresh entity to bind it; until then it has no owner and stays still.
     * Marking it persistence-required keeps it from despawning.
     */
    public void setup(ElementKind element, LivingEntity owner) {
        entityData.set(ELEMENT, element.ordinal());
        entityData.set(OWNER, Optional.of(owner.getUUID()));
        this.setPersistenceRequired();
    }

    @Override
    @Nullable
    public UUID getOwnerUUID() { return entityData.get(OWNER).orElse(null); }

    /** Ghosts through terrain and keeps pace with its owner, following a player owner across dimensions. */
    @Override
    public void tick() {
        // Set again before super.tick so the movement in this tick ignores terrain whatever the
        // flag held before.
        this.noPhysics = true;
        super.tick();
        if (level().isClientSide) {
            // Roughly one tick in four draws a dust mote; the colour is unpacked from 0xRRGGBB, so
            // 0x3366FF gives 0.2, 0.4 and 1.0.
            if (random.nextInt(4) == 0) {
                int c = element().colour;
                level().addParticle(new DustParticleOptions(new Vector3f(
                        ((c >> 16) & 0xFF) / 255f, ((c >> 8) & 0xFF) / 255f, (c & 0xFF) / 255f), 0.6f),
                        getX() + (random.nextDouble() - 0.5) * 0.4, getY() + 0.35,
                        getZ() + (random.nextDouble() - 0.5) * 0.4, 0, 0, 0);
            }
            return;
        }
        // An online player is looked up through the server's player list, whatever dimension that
        // player is in; failing that, the UUID is searched only among entities in this level.
        UUID ownerId = getOwnerUUID();
        ServerPlayer player = ownerId == null ? null
                : ((ServerLevel) level()).getServer().getPlayerList().getPlayer(ownerId);
        LivingEntity owner = player != null ? player
                : ownerId == null ? null
                : ((ServerLevel) level()).getEntity(ownerId) instanceof LivingEntity living ? living : null;
        // Owner missing or dead: stay still; a servant-owned elemental whose owner is gone is removed.
        if (owner == null || !owner.isAlive()) {
            // Removal needs every condition here: the owner is not an online player, an id is set,
            // the entity is older than 100 ticks, no entity matches in this level, and the
            // servant-owned flag is set. A player-owned elemental just waits for the owner to
            // return, and a found but dead owner only stops it.
            if (player == null && ownerId != null && tickCount > 100 && owner == null
                    && !this.hasPlayerOwner()) discard();
            setDeltaMovement(Vec3.ZERO);
            return;
        }
        // Follow a player owner into another dimension.
        if (player != null && player.level() != level()) {
            // Arrives 2 blocks above the player with zero velocity; the return skips the orbit
            // step for this tick.
            changeDimension(new DimensionTransition(player.serverLevel(),
                    player.position().add(0, 2, 0), Vec3.ZERO, getYRot(), 0, DimensionTransition.DO_NOTHING));
            return;
        }
        // Elementals around one owner spread over the ring instead of stacking in the same spot.
        Vec3 slot = orbit(owner);
        // 1024 is 32 squared, so any slot more than 32 blocks away is reached by a direct
        // teleport.
        if (distanceToSqr(slot) > 1024) {
            teleportTo(slot.x, slot.y, slot.z);
            return;
        }
        // Each tick it covers a quarter of the remaining gap, so a slot 4 blocks away is
        // approached by 1 block, then 0.75, and so on.
        Vec3 delta = slot.subtract(position()).scale(0.25);
        setDeltaMovement(delta);
        move(MoverType.SELF, delta);
        setYRot(owner.getYRot());
        this.yBodyRot = getYRot();
    }

    /** Whether this elemental answers to a player rather than to another servant. */
    private boolean hasPlayerOwner() {
        // The flag is missing by default and reads false, so an elemental counts as player-owned
        // unless servantOwned has been called.
        return !getPersistentData().getBoolean("fate_servant_owned");
    }

    /** Marks it as serving another servant instead of the player. */
    public void servantOwned() {
        getPersistentData().putBoolean("fate_servant_owned", true);
    }

    private Vec3 orbit(LivingEntity owner) {
        // Elementals.near decides which elementals share the ring and in what order; a missing
        // entry falls back to index 0, and max(1, size) avoids division by zero on an empty list.
        List<ElementalEntity> ring = Elementals.near(owner, 48);
        int index = Math.max(0, ring.indexOf(this));
        // The ring turns 0.03 radians per game tick, and members are spaced evenly: with three
        // elementals the offsets are 0, about 2.09 and about 4.19 radians.
        double a = level().getGameTime() * 0.03 + index * Math.PI * 2 / Math.max(1, ring.size());
        // The bob is ±0.15 blocks, and each index is shifted 13 ticks in phase so neighbours do
        // not rise together. The slot sits 1.3 blocks out from the owner and 1.9 blocks up.
        double bob = Math.sin((level().getGameTime() + index * 13) * 0.1) * 0.15;
        return owner.position().add(Math.cos(a) * 1.3, 1.9 + bob, Math.sin(a) * 1.3);
    }

    /** Plays the open animation and draws a line of dust toward the target. */
    public void lend(Entity at) {
        triggerAnim("main", "open");
        if (level() instanceof ServerLevel server) {
            int c = element().colour;
            var dust = new DustParticleOptions(new Vector3f(
                    ((c >> 16) & 0xFF) / 255f, ((c >> 8) & 0xFF) / 255f, (c & 0xFF) / 255f), 1.2f);
            Vec3 from = position().add(0, 0.4, 0);
            Vec3 to = at.position().add(0, at.getBbHeight() * 0.5, 0);
            // Thirteen points from 0 to 1 in steps of 1/12 run from just above the elemental to
            // the target's mid-height.
            for (int i = 0; i <= 12; i++) {
                Vec3 p = from.lerp(to, i / 12.0);
                server.sendParticles(dust, p.x, p.y, p.z, 1, 0.05, 0.05, 0.05, 0);
            }
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Harm from the owner or an ally is refused; with no owner anyone may strike it.
        Entity by = source.getEntity();
        UUID owner = getOwnerUUID();
        // Damage with no attacking entity, or aimed at an elemental with no owner, skips this
        // check.
        if (by != null && owner != null && (by.getUUID().equals(owner) || by.isAlliedTo(this)))
            return false;
        // Physical harm and harm of its own element glance off; other damage goes through.
        if (!TensuraDamageHelper.isPhysicalAttack(source) && !element().matches(source))
            return super.hurt(source, amount);
        // Deflected hits play a chime on the server only, and they report no damage on both sides.
        if (!level().isClientSide) level().playSound(null, blockPosition(),
                SoundEvents.AMETHYST_BLOCK_HIT, SoundSource.NEUTRAL, 0.6f, 1.6f);
        return false;
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        UUID owner = getOwnerUUID();
        // Counts as allied with its owner and with any ownable entity that has the same owner,
        // such as sibling elementals.
        if (owner != null && (other.getUUID().equals(owner)
                || other instanceof OwnableEntity pet && owner.equals(pet.getOwnerUUID())))
            return true;
        return super.isAlliedTo(other);
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        // Drops the element core only on the server; shouldDropLoot returns false, so this is its
        // only drop.
        if (level() instanceof ServerLevel)
            spawnAtLocation(new ItemStack(element().core()));
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Shift-right-click by its owner with an empty hand releases the spirit: the Artificial Spirit comes back too.
        if (player.getUUID().equals(getOwnerUUID()) && player.isShiftKeyDown()
                && player.getItemInHand(hand).isEmpty()) {
            // The client reports success without changing anything; the server returns both items,
            // removes the elemental, and consumes the interaction.
            if (level().isClientSide) return InteractionResult.SUCCESS;
            player.getInventory().placeItemBackInInventory(new ItemStack(element().core()));
            player.getInventory().placeItemBackInInventory(
                    new ItemStack(ParacelsusItems.ARTIFICIAL_SPIRIT.get()));
            level().playSound(null, blockPosition(),
                    SoundEvents.AMETHYST_CLUSTER_BREAK, SoundSource.NEUTRAL, 0.8f, 1.2f);
            discard();
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    @Override
    public boolean isPushable() { return false; }

    @Override
    protected void doPush(Entity entity) {}

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) { return false; }

    @Override
    protected boolean shouldDropLoot() { return false; }

    /**
     * Never despawns for distance, which matches the persistence set in setup.
     */
    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) { return false; }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The element id and owner are saved under Element and Owner; the owner key is left out
        // when no owner is set.
        tag.putInt("Element", entityData.get(ELEMENT));
        UUID owner = getOwnerUUID();
        if (owner != null) tag.putUUID("Owner", owner);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing Element reads as 0 and a missing Owner as empty, so old or partial data loads
        // as an unbound elemental.
        entityData.set(ELEMENT, tag.getInt("Element"));
        entityData.set(OWNER, tag.hasUUID("Owner") ? Optional.of(tag.getUUID("Owner")) : Optional.empty());
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The 4-tick transition blends into the idle loop; the trigger name "open" must match the
        // call in lend.
        controllers.add(new AnimationController<>(this, "main", 4, state -> state.setAndContinue(IDLE))
                .triggerableAnim("open", OPEN));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
