package org.cyvitix.fate_tensura_addon.item.emiya;

import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.entity.emiya.SwordArrowEntity;
import org.cyvitix.fate_tensura_addon.magus.emiya.Projection;
import org.cyvitix.fate_tensura_addon.magus.emiya.Reinforce;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A bow that looses a projected sword from the off-hand as an arrow, or plain arrows otherwise.
 * Past full draw, a reinforced bow also charges a gauge that raises the damage and speed of the
 * next loose.
 */
public class ArchersBowItem extends BowItem implements GeoItem {
    /** Persistent-data key for the bow's charge gauge. */
    public static final String CHARGE = "fate_bow_charge";
    /** Ticks to a full charge. */
    public static final int MAX_CHARGE = 60;
    /** Energy checked each tick of charging. */
    public static final double CHARGE_COST = 300.0;
    /** Extra damage factor at full charge. */
    public static final double CHARGE_DAMAGE = 2.0;
    /** Extra velocity factor at full charge. */
    public static final double CHARGE_SPEED = 0.5;
    /** Vanilla full-draw ticks (BowItem.getPowerForTime). */
    private static final int BASE_DRAW = 20;

    /** Charge of the loose in progress, set only around `super.releaseUsing` so that
     * customArrow and shootProjectile can read it. */
    private static final ThreadLocal<Double> LOOSING = new ThreadLocal<>();

    /**
     * Damage factor for a nocked blade; see releaseUsing.
     */
    private final double swordPower;
    /**
     * Multiplies a plain arrow's base damage in customArrow.
     */
    private final double arrowPower;
    /**
     * Velocity factor shared by sword arrows and plain arrows.
     */
    private final double speed;
    /** Ticks to reach full draw. */
    private final int drawTicks;
    /** Tint for the charge and release particles. */
    private final Vector3f glow;
    /**
     * GeckoLib instance cache; this item has no animation controllers.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /** Custom-data key for the nocked blade. */
    private static final String NOCKED = "fate_nocked";

    public ArchersBowItem(Item.Properties properties, double swordPower, double arrowPower, double speed, int drawTicks) {
        this(properties, swordPower, arrowPower, speed, drawTicks, new Vector3f(0.4F, 0.68F, 1.0F));
    }

    public ArchersBowItem(Item.Properties properties, double swordPower, double arrowPower, double speed, int drawTicks, Vector3f glow) {
        super(properties);
        this.swordPower = swordPower;
        this.arrowPower = arrowPower;
        this.speed = speed;
        this.drawTicks = drawTicks;
        this.glow = glow;
    }

    public ArchersBowItem() {
        // Defaults: durability 768, sword power 2.2, arrow power 1.8, speed 1.25, full draw in 32
        // ticks, pale blue glow.
        this(new Properties().durability(768).rarity(Rarity.RARE), 2.2, 1.8, 1.25, 32);
    }

    public int drawTicks() {
        return this.drawTicks;
    }

    /** The bow's draw-time power curve at a held tick count — the drawTicks-aware twin of
     * BowItem.getPowerForTime (used only for the sword arrow). */
    public float power(int ticks) {
        // Vanilla's curve with drawTicks in place of 20. With 32 draw ticks, 16 ticks held gives f
        // = 0.5 and (0.25 + 1.0) / 3 ≈ 0.42; 32 or more gives 1.
        float f = (float) ticks / this.drawTicks;
        return Math.min(1.0F, (f * f + f * 2.0F) / 3.0F);
    }

    /** The off-hand item if it is a projected sword, else EMPTY. */
    public static ItemStack nockedSword(Player player) {
        ItemStack off = player.getOffhandItem();
        return Projection.isSword(off) ? off : ItemStack.EMPTY;
    }

    /** The charge fraction, 0 to 1. */
    public static double charge(LivingEntity entity) {
        // A missing key reads as 0, so a fresh gauge is 0. For example, 30 stored steps give 0.5.
        return Mth.clamp(entity.getPersistentData().getInt(CHARGE) / (double) MAX_CHARGE, 0.0, 1.0);
    }

    // --- Draw & release --------------------------------------------------

    /** With a projected sword in the off-hand, a main-hand draw nocks the sword on the bow
     * and looses it as an arrow; otherwise this is a normal bow draw. A nocked sword that
     * is not fired goes back to the player (see {@link #giveBack}). */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        player.getPersistentData().remove(CHARGE); // fresh gauge on every draw
        ItemStack bow = player.getItemInHand(hand);
        // Return any blade still nocked from an earlier draw.
        if (!level.isClientSide()) giveBack(player, bow);
        // Only a main-hand draw nocks; an off-hand draw always takes the vanilla path.
        if (hand == InteractionHand.MAIN_HAND && !nockedSword(player).isEmpty()) {
            if (!level.isClientSide()) {
                // Nock the whole off-hand stack.
                nock(bow, player.getOffhandItem().copy(), level.registryAccess());
                player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
            }
            // Both sides start the draw so the client shows the pull.
            player.startUsingItem(hand);
            return InteractionResultHolder.consume(bow);
        }
        return super.use(level, player, hand);
    }

    /** The blade nocked on a bow stack, or EMPTY. */
    public static ItemStack nocked(ItemStack bow, HolderLookup.Provider registries) {
        CustomData data = bow.get(DataComponents.CUSTOM_DATA);
        if (data != null && data.contains(NOCKED)) {
            // parseOptional yields EMPTY when the saved tag holds no valid stack.
            return ItemStack.parseOptional(registries, data.copyTag().getCompound(NOCKED));
        }
        return ItemStack.EMPTY;
    }

    /** Stage `sword` on the bow's custom data, or clear it on EMPTY. */
    private static void nock(ItemStack bow, ItemStack sword, HolderLookup.Provider registries) {
        if (sword.isEmpty()) {
            // EMPTY removes the key instead of saving a tag for it.
            CustomData.update(DataComponents.CUSTOM_DATA, bow, tag -> tag.remove(NOCKED));
        } else {
            Tag saved = sword.save(registries);
            CustomData.update(DataComponents.CUSTOM_DATA, bow, tag -> tag.put(NOCKED, saved));
        }
    }

    /** Return the nocked blade to an empty off-hand, else to the inventory, else drop it.
     * No-op when nothing is nocked. */
    private static void giveBack(Player player, ItemStack bow) {
        ItemStack sword = nocked(bow, player.registryAccess());
        if (sword.isEmpty()) return;
        // The key is cleared before the blade is handed out, so the same blade is returned only
        // once.
        nock(bow, ItemStack.EMPTY, player.registryAccess());
        if (player.getOffhandItem().isEmpty()) {
            player.setItemInHand(InteractionHand.OFF_HAND, sword);
        } else if (!player.getInventory().add(sword)) {
            player.drop(sword, false);
        }
    }

    /** Return the nocked blade when the draw stops. */
    @Override
    public void onStopUsing(ItemStack bow, LivingEntity entity, int count) {
        // Only the server moves the blade between the bow and the player.
        if (entity instanceof Player player && !entity.level().isClientSide()) {
            giveBack(player, bow);
        }
    }

    /** Every 10 ticks, return a nocked blade if this bow is not being drawn. */
    @Override
    public void inventoryTick(ItemStack bow, Level level, Entity entity, int slot, boolean selected) {
        super.inventoryTick(bow, level, entity, slot, selected);
        if (level.isClientSide() || !(entity instanceof Player player)) return;
        // Checked only every 10 player ticks.
        if (player.tickCount % 10 != 0) return;
        // This is an identity check, so only this exact stack being drawn keeps its blade nocked.
        if (player.isUsingItem() && player.getUseItem() == bow) return; // held & drawing
        giveBack(player, bow);
    }

    /** While a reinforced bow is held past full draw, the gauge charges one step per tick
     * as long as the energy check passes. */
    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack bow, int remaining) {
        if (!(level instanceof ServerLevel server)) return;
        if (!Reinforce.active(bow, level.getGameTime())) return;
        // Ticks since the draw began.
        int held = this.getUseDuration(bow, entity) - remaining;
        int charge = entity.getPersistentData().getInt(CHARGE);
        // The gauge moves only after full draw. With 32 draw ticks, it steps from tick 33 and
        // fills 60 ticks later.
        if (held <= this.drawTicks || charge >= MAX_CHARGE) return;
        // Creative casters skip the energy check entirely
        boolean free = entity instanceof Player p && p.getAbilities().instabuild;
        // A failed check skips this tick's step; the gauge keeps its value.
        if (!free && EnergyHelper.isOutOfEnergy(entity, 0, CHARGE_COST)) return;
        entity.getPersistentData().putInt(CHARGE, ++charge);
        chargeFx(server, entity, charge);
        // A chime plays every 10 steps and at full. Pitch rises from 0.9 to 1.8.
        if (charge % 10 == 0 || charge == MAX_CHARGE) {
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 0.8F,
                    0.8F + charge / (float) MAX_CHARGE);
        }
    }

    @Override
    public void releaseUsing(ItemStack bow, Level level, LivingEntity entity, int timeLeft) {
        // Snapshot the charge; it is cleared on every release.
        double charge = charge(entity);
        // The gauge is cleared before any early return, so a short draw still resets it.
        entity.getPersistentData().remove(CHARGE);
        int held = this.getUseDuration(bow, entity) - timeLeft;

        ItemStack sword = nocked(bow, level.registryAccess());
        // A non-player or an empty nock takes the plain bow loose.
        if (!(entity instanceof Player player) || sword.isEmpty()) {
            // Plain loose: rescale the held ticks from drawTicks onto vanilla's draw.
            int vanilla = Math.min(held, Math.round(held * (float) BASE_DRAW / this.drawTicks));
            // The finally block clears the value even if the loose throws, so a later shot on this
            // thread reads no stale charge.
            LOOSING.set(charge);
            try {
                super.releaseUsing(bow, level, entity, this.getUseDuration(bow, entity) - vanilla);
            } finally {
                LOOSING.remove();
            }
            return;
        }
        float power = power(held);
        // With 32 draw ticks, that is fewer than 5 ticks. The blade stays nocked here, for
        // giveBack to return.
        if (power < 0.1F) return; // as in vanilla, too short a draw fires nothing

        if (level instanceof ServerLevel server) {
            // Only one blade flies, even if the nocked stack held more.
            ItemStack nocked = sword.copyWithCount(1); // one blade flies
            // The nock keeps only the blades left behind, so giveBack cannot also return the
            // blade in flight.
            nock(bow, player.hasInfiniteMaterials() ? ItemStack.EMPTY : sword.copyWithCount(sword.getCount() - 1), level.registryAccess());
            SwordArrowEntity arrow = new SwordArrowEntity(server, player, nocked, bow);
            // At full draw with speed 1.25: 3.75 uncharged, 5.625 at full charge.
            float speed = (float) (power * 3.0F * this.speed * (1.0 + CHARGE_SPEED * charge));
            arrow.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, speed, 0.5F);
            // A blade with attack 8 and sword power 2.2 does 9 × 2.2 / 3 = 6.6, or 19.8 at full
            // charge.
            arrow.setBaseDamage((Projection.attack(nocked) + 1.0) * this.swordPower / 3.0 * (1.0 + CHARGE_DAMAGE * charge));
            arrow.setCritArrow(power >= 1.0F);
            // Homing blades take the prey chosen by HruntingItem.prey.
            if (arrow.hound()) arrow.setPrey(HruntingItem.prey(player)); // homing blades chase Hrunting's prey
            arrow.pickup = player.hasInfiniteMaterials() ? AbstractArrow.Pickup.CREATIVE_ONLY : AbstractArrow.Pickup.ALLOWED;
            server.addFreshEntity(arrow);
            bow.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
            // Creative casters keep the blade
            if (player.hasInfiniteMaterials() && player.getOffhandItem().isEmpty())
                player.setItemInHand(InteractionHand.OFF_HAND, sword);
            giveBack(player, bow); // return any blades left on the nock
        }
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ARROW_SHOOT, SoundSource.PLAYERS, 1.0F, 0.7F + power * 0.3F);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.TRIDENT_THROW, SoundSource.PLAYERS, 0.8F, 1.2F);

        // Charged loose: extra sound and particles
        if (charge > 0) {
            loosedCharged(level, player, charge);
            if (level instanceof ServerLevel s) releaseFx(s, player, charge);
        }
    }

    /** Orbiting motes drawn toward a point in front of the eyes while charging. Scales from
     * faint (just charging) to a crowded, bright sphere at full. */
    private void chargeFx(ServerLevel server, LivingEntity e, int charge) {
        double f = charge / (double) MAX_CHARGE;
        Vec3 dir = e.getLookAngle();
        // Right vector from look × up. Looking straight up or down, this is near zero, so world X
        // is used instead.
        Vec3 right = dir.cross(new Vec3(0, 1, 0));
        right = right.lengthSqr() < 1.0E-4 ? new Vec3(1, 0, 0) : right.normalize();
        Vec3 upv = right.cross(dir).normalize();
        Vec3 conv = e.getEyePosition().add(dir.scale(0.8)).add(upv.scale(-0.15)); // the converge point
        FateColoredParticleOptions soft = new FateColoredParticleOptions(
                AllParticles.FATE_GLOW_SOFT.get(), glow, 0.30F + 0.35F * (float) f);
        // a brighter core that builds up as the charge grows
        FateColoredParticleOptions bright = new FateColoredParticleOptions(
                AllParticles.FATE_GLOW.get(), glow, 0.25F + 0.20F * (float) f);
        var random = e.getRandom();
        // 1 mote when just charging, 2 at half charge, 4 at full.
        int count = 1 + (int) (f * 3); // 1 (building) -> 4 (full)
        for (int i = 0; i < count; i++) {
            // The phase advances 0.45 rad per step. The 2.10 rad offset spreads motes about 120°
            // apart.
            double ang = (charge * 0.45 + i * 2.10) % (Math.PI * 2); // orbital phase, advances per tick
            double radius = 1.1 + 0.6 * random.nextDouble() + 0.6 * f; // spawns further out as charge grows
            Vec3 start = conv.add(right.scale(Math.cos(ang) * radius))
                    .add(upv.scale(Math.sin(ang) * radius))
                    .add(dir.scale(random.nextDouble() * 0.6));
            Vec3 drift = conv.subtract(start).scale(0.12); // drift toward the converge point
            // With a count of 0, vanilla treats the offset as the particle's velocity, so each
            // mote drifts toward conv.
            server.sendParticles(soft, start.x, start.y, start.z, 0, drift.x, drift.y, drift.z, 1.0);
        }
        // a faint steady core every other tick
        if (charge % 2 == 0) {
            Vec3 p = conv.add(dir.scale(0.3 + random.nextDouble() * 1.2));
            server.sendParticles(bright, p.x, p.y, p.z, 1, 0.04, 0.04, 0.04, 0.0);
        }
    }

    /** Particle burst in front of the shooter on a charged loose, scaled by charge. */
    private void releaseFx(ServerLevel server, LivingEntity e, double charge) {
        Vec3 dir = e.getLookAngle();
        Vec3 at = e.getEyePosition().add(dir.scale(1.2));
        FateColoredParticleOptions bloom = new FateColoredParticleOptions(
                AllParticles.FATE_GLOW_SOFT.get(), glow, 0.6F + 0.6F * (float) charge);
        // 6 particles at the lowest charge, 15 at half, 24 at full.
        server.sendParticles(bloom, at.x, at.y, at.z, (int) (6 + 18 * charge), 0.3, 0.3, 0.3, 0.08);
    }

    /** The charged-loose sound. Shared by the sword arrow in `releaseUsing` and the plain
     * arrow in `customArrow`. */
    private static void loosedCharged(Level level, LivingEntity e, double charge) {
        level.playSound(null, e.getX(), e.getY(), e.getZ(), SoundEvents.FIREWORK_ROCKET_BLAST,
                SoundSource.PLAYERS, 0.6F + (float) charge * 0.6F, 0.7F);
    }

    // --- Plain arrows ----------------------------------------------------

    /** Scales a plain arrow's damage by arrowPower and the charge. */
    @Override
    public AbstractArrow customArrow(AbstractArrow arrow, ItemStack projectile, ItemStack weapon) {
        // Null whenever customArrow runs outside this bow's releaseUsing, so those arrows get no
        // charge bonus.
        Double charge = LOOSING.get(); // non-null only behind our own loose's super call
        double factor = charge == null ? 0.0 : charge;
        // At full charge with arrow power 1.8, damage is 2 × 1.8 × 3 = 10.8.
        arrow.setBaseDamage(arrow.getBaseDamage() * this.arrowPower * (1.0 + CHARGE_DAMAGE * factor));
        // a charged plain loose gets the same flourish
        if (factor > 0 && arrow.getOwner() instanceof LivingEntity shooter) {
            loosedCharged(arrow.level(), shooter, factor);
            if (arrow.level() instanceof ServerLevel s) releaseFx(s, shooter, factor);
        }
        return arrow;
    }

    /** Scales a plain arrow's velocity by speed and the charge. */
    @Override
    protected void shootProjectile(LivingEntity shooter, Projectile projectile, int index, float velocity,
                                   float inaccuracy, float angle, @Nullable LivingEntity target) {
        double factor = LOOSING.get() == null ? 0.0 : LOOSING.get();
        // A vanilla full-draw 3.0 becomes 3.75 with speed 1.25, and 5.625 at full charge.
        super.shootProjectile(shooter, projectile, index, (float) (velocity * this.speed * (1.0 + CHARGE_SPEED * factor)), inaccuracy, angle, target);
    }

    /** The lore line from the lang file. */
    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The key is built from this item's registry id, so each registered bow reads its own
        // tooltip line.
        tooltip.add(Component.translatable("item." + BuiltInRegistries.ITEM.getKey(this).toLanguageKey() + ".tooltip").withStyle(ChatFormatting.GRAY));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // no animations
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
