package org.cyvitix.fate_tensura_addon.item.magus;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.Unbreakable;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.magus.MagusProgress;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.JewelSword;
import org.cyvitix.fate_tensura_addon.network.BeamFxPayload;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Zelretch's jewel sword. Holding use charges it (restoring magicule each tick); releasing
 * after a short hold fires a rainbow kaleidoscope beam whose length, width and damage scale
 * with the charge. The sword shatters when held by someone it is not valid for.
 */
public class JewelSwordZelretchItem extends SwordItem implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /** Ticks held until the kaleidoscope reads full. */
    public static final int FULL = 100;

    /** The seven beam colours, one bolt each. */
    public static final int[] RAINBOW = {
            0xFF3040, 0xFF9020, 0xFFE040,
            0x40E060, 0x40C0FF, 0x4060FF,
            0xB050FF
    };

    /** Ticks the sword stays lit after a volley. */
    public static final int AFTERGLOW = 100;

    /** Ticks the sword stays lit after a tap or after use stops. */
    public static final int FIZZLE = 20;

    /** Custom-data key holding the lit deadline. */
    private static final String LIT = "fate_sword_lit";

    public JewelSwordZelretchItem() {
        // Unbreakable(false) keeps the sword from taking damage and hides the unbreakable line in
        // the tooltip.
        super(Tiers.NETHERITE, new Item.Properties()
                .attributes(SwordItem.createAttributes(Tiers.NETHERITE, 9, -2.4F))
                .stacksTo(1).rarity(Rarity.EPIC).fireResistant()
                .component(DataComponents.UNBREAKABLE, new Unbreakable(false)));
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // Checked once a second on the server, whether selected or not.
        if (level.isClientSide || entity.tickCount % 20 != 0) {
            return;
        }
        if (!JewelSword.valid(stack, entity)) {
            JewelSword.shatter(entity, stack);
            return;
        }
        // A held flag left behind when the stack is no longer being used is cleared.
        if (litUntil(stack) < 0 && !(entity instanceof LivingEntity living && living.getUseItem() == stack)) {
            setLit(stack, 0);
        }
    }

    /** Game time the flag holds to: 0 off, -1 held while in use, anything else a deadline. */
    public static long litUntil(ItemStack stack) {
        // A stack with no custom data, or with no lit key, reads 0 (off).
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data == null ? 0 : data.copyTag().getLong(LIT);
    }

    /** Whether the sword is lit at the given game time. */
    public static boolean lit(ItemStack stack, long gameTime) {
        long until = litUntil(stack);
        // A deadline equal to the current game time already counts as off.
        return until < 0 || until > gameTime;
    }

    private static void setLit(ItemStack stack, long until) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putLong(LIT, until));
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Changes to the lit flag must not replay the re-equip animation; slot changes and
        // other items still do.
        return slotChanged || !newStack.is(this);
    }

    @Override
    public void onStopUsing(ItemStack stack, LivingEntity entity, int count) {
        // Stopping use turns the held flag into a FIZZLE-tick countdown.
        if (!entity.level().isClientSide && litUntil(stack) < 0) {
            // Only the held -1 is converted. A deadline already stamped by releaseUsing is left as
            // it is.
            setLit(stack, entity.level().getGameTime() + FIZZLE);
        }
    }

    /**
     * Starts charging the kaleidoscope, shattering the sword first if the holder is not valid.
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Validity is checked only on the server. The client goes straight to startUsingItem.
        if (!level.isClientSide && !JewelSword.valid(stack, player)) {
            JewelSword.shatter(player, stack);
            return InteractionResultHolder.fail(stack);
        }
        player.startUsingItem(hand);
        // -1 keeps the sword lit until use stops and a countdown is stamped.
        if (!level.isClientSide) {
            setLit(stack, -1);
        }
        if (!level.isClientSide) {
            level.playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0F, 1.4F);
        }
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // Effectively unlimited: the charge lasts until the player releases.
        return 72000;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.SPEAR; // The sword levelled at the aim line.
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int count) {
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        // count counts down from getUseDuration, so charge is ticks held. For example, count 71900
        // gives charge 100.
        int charge = getUseDuration(stack, entity) - count;
        // Each tick of charging restores 5% of the holder's max magicule.
        EnergyHelper.gainMagicule(entity, EnergyHelper.getMaxMagicule(entity) * 0.05, EnergyHelper.GainType.NORMAL);
        // readiness runs 0 to 1, so the chime pitch rises from 0.6 to 1.6.
        float readiness = Math.min(1.0F, charge / (float) FULL);
        // Once a second, a chime whose pitch rises with the charge.
        if (charge % 20 == 0) {
            server.playSound(null, entity.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE,
                    SoundSource.PLAYERS, 0.8F, 0.6F + readiness);
        }
        // The exact match makes the full-charge cue and touchRoot fire once per hold, on tick 100.
        if (charge == FULL) {
            server.playSound(null, entity.blockPosition(), SoundEvents.BEACON_POWER_SELECT,
                    SoundSource.PLAYERS, 1.2F, 1.6F);
            if (entity instanceof ServerPlayer player) {
                MagecraftHelper.actionBar(player, Component.translatable("fate_tensura_addon.jewel_sword.full")
                        .withStyle(ChatFormatting.LIGHT_PURPLE));
            }
            touchRoot(entity);
        }
    }

    /**
     * The first full charge by a stage-4 Tohsaka player marks the "root_touched" progress and
     * shows a message.
     */
    private static void touchRoot(LivingEntity entity) {
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }
        if (MagusRace.familyOf(player) != MagusFamily.TOHSAKA
                || MagusRace.stageOf(player) != 4) {
            return;
        }
        if (MagusProgress.count(player, "root_touched") > 0) {
            return;
        }
        MagusProgress.set(player, "root_touched", 1);
        player.displayClientMessage(Component.translatable("fate_tensura_addon.jewel_sword.root")
                .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.ITALIC), false);
    }

    /**
     * Release: a tap under 10 ticks fires nothing; a longer hold fires the kaleidoscope at its
     * charge level and starts a cooldown.
     */
    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int count) {
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        int charge = getUseDuration(stack, entity) - count;
        // A tap stays lit briefly; a volley leaves a longer afterglow.
        setLit(stack, level.getGameTime() + (charge < 10 ? FIZZLE : AFTERGLOW));
        if (charge < 10) {
            return;
        }
        kaleidoscope(server, entity, Math.min(1.0F, charge / (float) FULL));
        if (entity instanceof Player player) {
            // Cooldown grows with the charge, capped at a full charge.
            player.getCooldowns().addCooldown(this, 40 + (charge >= FULL ? FULL : charge));
        }
    }

    /**
     * One kaleidoscope volley, shared by every caller that fires the beam.
     */
    public static void kaleidoscope(ServerLevel level, LivingEntity caster, float charge) {
        boolean full = charge >= 1.0F;
        // Range, ring radius and damage grow linearly with charge (0 to 1). A 10-tick tap-over
        // gives charge 0.1: range 56, radius 1.3, damage 114. A full charge gives range 128,
        // radius 4 and damage 600, or 900 for a stage-5-or-higher Tohsaka.
        double range = 48.0F + 80.0F * charge;
        double radius = 1.0 + 3.0 * charge;
        float damage = (float) ((60.0F + 540.0F * charge)
                * (MagusRace.stageOf(caster) >= 5 && MagusRace.familyOf(caster) == MagusFamily.TOHSAKA ? 1.5 : 1.0));
        Vec3 from = caster.getEyePosition().add(0, -0.2, 0);
        Vec3 look = caster.getLookAngle();
        Vec3 to = from.add(look.scale(range));
        if (!full) {
            // Below full charge the beam stops at the first block; a full charge passes through.
            BlockHitResult block = level.clip(new ClipContext(from, to,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
            to = block.getLocation();
        }
        // One coloured bolt per rainbow colour, arranged in a ring around the beam axis...
        Vec3 up = new Vec3(0, 1, 0);
        // When looking straight up or down, look × up is nearly zero and cannot be normalised, so
        // the world x axis stands in as the ring's first axis.
        Vec3 right = look.cross(up).lengthSqr() < 1.0E-4 ? new Vec3(1, 0, 0) : look.cross(up).normalize();
        // right and perp are unit vectors at right angles to each other and to the look direction,
        // so together they span the ring's plane.
        Vec3 perp = right.cross(look).normalize();
        Vec3 centre = from.add(to).scale(0.5);
        for (int i = 0; i < RAINBOW.length; i++) {
            double theta = i * Math.PI * 2.0 / RAINBOW.length;
            // The bolts sit on a ring of 0.45 × radius and start at 0.3 of that offset, so they
            // fan out from near the muzzle to full width at the far end.
            Vec3 offset = right.scale(Math.cos(theta) * radius * 0.45)
                    .add(perp.scale(Math.sin(theta) * radius * 0.45));
            // Sent to players within 160 blocks of the beam's midpoint, which lies up to 64 blocks
            // from the caster.
            PacketDistributor.sendToPlayersNear(level, null, centre.x, centre.y, centre.z, 160,
                    new BeamFxPayload(from.add(offset.scale(0.3)), to.add(offset), 0xFFFFFF,
                            RAINBOW[i], (float) (radius * 0.35), 24));
        }
        // ...and the white core beam down the middle.
        PacketDistributor.sendToPlayersNear(level, null, centre.x, centre.y, centre.z, 160,
                new BeamFxPayload(from, to, 0xFFFFFF, 0xF0E8FF, (float) (radius * 0.5), 26));
        level.playSound(null, caster.blockPosition(), SoundEvents.BEACON_DEACTIVATE,
                SoundSource.PLAYERS, 2.0F, 0.6F);
        level.playSound(null, caster.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 1.2F, 1.6F);
        // Living entities within the beam's radius, excluding the caster and its allies.
        AABB tube = new AABB(from, to).inflate(radius);
        Vec3 axis = to.subtract(from);
        // This floor keeps the division below finite when the beam has zero length.
        double axisSq = Math.max(1.0E-6, axis.lengthSqr());
        List<LivingEntity> struck = level.getEntitiesOfClass(LivingEntity.class, tube,
                e -> e != caster && e.isAlive() && !e.isAlliedTo(caster));
        for (LivingEntity e : struck) {
            Vec3 point = e.getBoundingBox().getCenter();
            // along is the candidate's projection onto the beam, clamped to the segment. 0 is the
            // muzzle and 1 the far end, so the nearest point never lies past either end.
            double along = Mth.clamp(point.subtract(from).dot(axis) / axisSq, 0, 1);
            // A hit needs the centre within radius plus half the entity's width of that nearest
            // point.
            if (point.distanceTo(from.add(axis.scale(along))) <= radius + e.getBbWidth() * 0.5) {
                // Reset invulnerability so every volley lands.
                e.invulnerableTime = 0;
                e.hurt(MagecraftHelper.source(null, caster, caster,
                        TensuraDamageTypes.DIMENSION_RAY, 0), damage);
                // LivingEntity.knockback pushes opposite to the vector it is given, so the negated
                // look sends targets along the beam. Strength runs from 1 to 3.
                e.knockback(1.0 + charge * 2.0, -look.x, -look.z);
            }
        }
        // Particle trail along the beam.
        for (int i = 0; i < 24; i++) {
            // 24 evenly spaced points from the muzzle, stopping one step short of the far end.
            Vec3 p = from.add(axis.scale(i / 24.0));
            level.sendParticles(ParticleTypes.END_ROD, p.x, p.y, p.z, 2, radius * 0.4, radius * 0.4, radius * 0.4, 0.05);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.fate_tensura_addon.jewel_sword_zelretch.tooltip")
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.fate_tensura_addon.jewel_sword_zelretch.bound")
                .withStyle(ChatFormatting.DARK_PURPLE));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
