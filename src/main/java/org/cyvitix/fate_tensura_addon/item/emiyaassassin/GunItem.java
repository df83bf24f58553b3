/*
 * Base class for the firearm items. It keeps each gun's state in a compound nested under KEY
 * inside the stack's custom data: data() reads a copy and write() saves an edit. shoot() fires a
 * GunBulletEntity from near the eye towards the point aimPoint() finds by raycast. take() removes
 * ammo from the inventory, and reloadKey() passes the reload key on to the held gun types.
 * Subclasses give only the ammo line that appendHoverText() shows.
 */
package org.cyvitix.fate_tensura_addon.item.emiyaassassin;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.entity.emiyaassassin.GunBulletEntity;
import org.cyvitix.fate_tensura_addon.item.ryouma.RevolverItem;

/** Shared behaviour for Kiritsugu's firearms; per-stack state is stored under {@code fate_gun}. */
public abstract class GunItem extends Item {

    /**
     * stacksTo(1) replaces any stack size a subclass passes in, so each gun stack carries its own
     * KEY compound.
     */
    protected GunItem(Properties properties) { super(properties.stacksTo(1)); }

    protected static final String KEY = "fate_gun";

    /**
     * Returns a detached copy, so editing the result changes nothing on the stack; use write() for
     * that. If the stack has no custom data or no KEY entry, the result is an empty tag.
     */
    protected static CompoundTag data(ItemStack stack) {
        CustomData cd = stack.get(DataComponents.CUSTOM_DATA);
        return cd == null ? new CompoundTag() : cd.copyTag().getCompound(KEY);
    }

    protected static void write(ItemStack stack, Consumer<CompoundTag> edit) {
        // The KEY compound is put back after the edit because getCompound hands back a fresh empty
        // tag when the key is absent, and that tag would otherwise be lost.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, c -> {
            CompoundTag t = c.getCompound(KEY);
            edit.accept(t);
            c.put(KEY, t);
        });
    }

    /** Spawn a bullet from the shooter's eye towards their aim point and play {@code sound}. */
    public static GunBulletEntity shoot(LivingEntity shooter, float damage, float speed, float inaccuracy,
                                        SoundEvent sound, float pitch) {
        // A sidestep of 0 leaves the muzzle base at the eye position.
        return shoot(shooter, damage, speed, inaccuracy, sound, pitch, 0);
    }

    /** As {@link #shoot(LivingEntity, float, float, float, SoundEvent, float)}, with the muzzle shifted sideways by {@code sidestep}. */
    public static GunBulletEntity shoot(LivingEntity shooter, float damage, float speed, float inaccuracy,
                                        SoundEvent sound, float pitch, double sidestep) {
        Level level = shooter.level();
        GunBulletEntity bullet = new GunBulletEntity(shooter, level, damage);
        double yaw = Math.toRadians(shooter.getYRot());
        // The offset is perpendicular to the horizontal facing and ignores pitch. At yaw 0 with
        // sidestep 0.3, it moves the base 0.3 towards -x.
        Vec3 base = shooter.getEyePosition().add(-Math.cos(yaw) * sidestep, 0, -Math.sin(yaw) * sidestep);
        Vec3 start = base.add(0, -0.1, 0); // spawn slightly below the eye
        // The bullet aims from the lowered, shifted start point to the raycast hit, not along the
        // look vector, so its path still meets the crosshair target.
        Vec3 target = aimPoint(shooter);
        Vec3 d = target.subtract(start);
        // If the target lies within 0.01 blocks of the start, the difference would be near zero
        // and give no usable direction, so the look vector is used instead.
        if (d.lengthSqr() < 1.0E-4) {
            d = shooter.getLookAngle();
        }
        bullet.setPos(start.x, start.y, start.z);
        bullet.shoot(d.x, d.y, d.z, speed, inaccuracy);
        level.addFreshEntity(bullet);
        // The pitch is varied randomly between 0.95 and 1.05 times the given pitch.
        level.playSound(null, shooter.getX(), shooter.getY(), shooter.getZ(), sound, SoundSource.PLAYERS, 1.2F,
                pitch * (0.95F + shooter.getRandom().nextFloat() * 0.1F));
        if (level instanceof ServerLevel sl) {
            // Particles are only sent from the server side. They appear 1.1 blocks along the look
            // vector from the base and 0.25 blocks below it.
            Vec3 muzzle = base.add(shooter.getLookAngle().scale(1.1)).add(0, -0.25, 0);
            sl.sendParticles(ParticleTypes.SMOKE, muzzle.x, muzzle.y, muzzle.z, 3, 0.03, 0.03, 0.03, 0.01D);
            sl.sendParticles(ParticleTypes.FLAME, muzzle.x, muzzle.y, muzzle.z, 2, 0.02, 0.02, 0.02, 0.005D);
            if (damage >= 20) {                                              // extra flash for heavy shots
                sl.sendParticles(ParticleTypes.FLASH, muzzle.x, muzzle.y, muzzle.z, 1, 0, 0, 0, 0);
            }
        }
        return bullet;
    }

    /**
     * 3D look-raycast: the point the shooter is actually aiming at (nearest of block hit, entity hit,
     * or max-range).
     */
    public static Vec3 aimPoint(LivingEntity shooter) {
        Level level = shooter.level();
        Vec3 eye = shooter.getEyePosition();
        Vec3 look = shooter.getLookAngle();
        // Aiming range in blocks. When nothing is hit, the ray's end point is the aim point.
        double max = 96.0D;
        Vec3 end = eye.add(look.scale(max));
        // The ray checks collision shapes and ignores fluids, so aiming across water hits whatever
        // is beyond it.
        BlockHitResult block = level.clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, shooter));
        Vec3 hitVec = block.getType() == HitResult.Type.MISS ? end : block.getLocation();
        // Entities are searched only up to the block hit, so anything behind a wall is ignored.
        // The search box spans the ray plus 1 block, and the shooter and spectators are excluded.
        EntityHitResult ehit = ProjectileUtil.getEntityHitResult(level, shooter, eye, hitVec,
                shooter.getBoundingBox().expandTowards(hitVec.subtract(eye)).inflate(1.0D),
                e -> e.isPickable() && !e.isSpectator() && e != shooter, 0.3F);
        if (ehit != null) {
            AABB box = ehit.getEntity().getBoundingBox();
            // Aims at the point where the ray enters the entity box grown by 0.3. If the ray
            // doesn't cross that box, the centre of the box is used.
            hitVec = box.inflate(0.3).clip(eye, hitVec).orElse(box.getCenter());
        }
        return hitVec;
    }

    /** Take {@code amount} of {@code ammo} from the player's inventory; false if not enough (always true in creative). */
    protected static boolean take(Player player, Item ammo, int amount) {
        // In creative mode the call succeeds and consumes nothing.
        if (player.getAbilities().instabuild) return true;
        int total = 0;
        for (ItemStack s : player.getInventory().items) {
            if (s.is(ammo)) total += s.getCount();
        }
        // Counting first means nothing is removed when the total falls short. Only the main
        // inventory list is searched.
        if (total < amount) return false;
        for (ItemStack s : player.getInventory().items) {
            // Takes from stacks in slot order. For example, asking for 5 from stacks of 3 and 4
            // empties the first and leaves 2 in the second.
            if (amount <= 0) break;
            if (!s.is(ammo)) continue;
            int t = Math.min(amount, s.getCount());
            s.shrink(t);
            amount -= t;
        }
        return true;
    }

    /** The ammo line shown on hover. */
    protected abstract Component ammoLine(ItemStack stack);

    /** Reload key: starts a reload for each held Calico, otherwise reloads the Contender; revolvers always reload. */
    public static void reloadKey(ServerPlayer player) {
        // Every hand holding a CalicoItem starts its own reload. The ContenderItem reload runs
        // only when no hand holds one, and RevolverItem.reload runs in every case.
        boolean touchedCalico = false;
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack held = player.getItemInHand(hand);
            if (held.getItem() instanceof CalicoItem) {
                CalicoItem.startReload(player, held);
                touchedCalico = true;
            }
        }
        if (!touchedCalico) {
            ContenderItem.reload(player);
        }
        RevolverItem.reload(player);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
        tip.add(ammoLine(stack));
        tip.add(Component.translatable("item.fate_tensura_addon.gun.help").withStyle(ChatFormatting.DARK_GRAY));
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Stack edits such as ammo changes do not replay the equip animation; it plays only on a
        // slot change or a change of item.
        return slotChanged || oldStack.getItem() != newStack.getItem();
    }
}
