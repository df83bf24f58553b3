package org.cyvitix.fate_tensura_addon.ability.magecraft.morgan;

import com.mojang.datafixers.util.Pair;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.entity.magic.ExplosionCircle;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.entity.morgan.RhongomyniadSpearEntity;
import org.cyvitix.fate_tensura_addon.item.morgan.MorganArmament;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;

/** Rhongomyniad, with three modes: Olympus (hold to charge a circle over the
 * aimed spot, release to fire), Spirit Vein (shorter channel and range, with an
 * extra cooldown) and a toggled spear halo.
 *
 * <p>Innate. Each shot spends one of at most {@value #MAX_SPEARS} spears; once
 * none remain the skill is forgotten. */
public class RhongomyniadSkill extends Magecraft {
    /** Most spears she can hold at once. */
    public static final int MAX_SPEARS = 12;
    /** Aim range of Olympus. */
    public static final double OLYMPUS_RANGE = 1024.0;
    /** Aim range of Spirit Vein. */
    public static final double VEIN_RANGE = 160.0;
    /** Magicule cost of Olympus. */
    public static final double OLYMPUS_COST = 100_000.0;
    /** Spirit Vein costs more. */
    public static final double VEIN_COST = 150_000.0;
    /** Magicule cost of raising the halo (mode 2). */
    public static final double HALO_COST = 50_000.0;
    /** Channel ticks of Olympus before armament and mastery scaling. */
    public static final int OLYMPUS_CHANNEL = 400; // 20s
    /** Channel ticks of Spirit Vein before armament and mastery scaling. */
    public static final int VEIN_CHANNEL = 120; // 6s
    /** The skill-tag counting spears held. */
    public static final String SPEARS = "fate_rhongomyniad_spears";
    /** The skill-tag holding the halo flag (mode 2 toggle). */
    public static final String HALO = "fate_rhongomyniad_halo";
    /** Where the charging Olympus is trained. Set on hold, cleared on fire/abort. */
    public static final String AIM = "fate_olympus_aim";
    /** The skill-tag holding the charge circle's entity id. */
    public static final String CIRCLE = "OlympusCircleID";
    /** Cooldown set after a Spirit Vein shot. */
    public static final int VEIN_COOLDOWN = 600;

    @Override
    public MagecraftCategory category() {
        return MagecraftCategory.MAGECRAFT;
    }

    @Override
    public MagecraftField field() {
        return MagecraftField.EXPLOSION;
    }

    @Override
    public Set<MagecraftField> extraTypes() {
        return Set.of(MagecraftField.LIGHT, MagecraftField.SEALING);
    }

    @Override
    public FateMagicTier magicTier(int mode) {
        return FateMagicTier.MAGIC;
    }

    @Override
    public boolean isInnate() {
        return true;
    }

    @Override
    public boolean channels() {
        return true;
    }

    /** Base channel time of the Olympus shot. */
    @Override
    protected int castTicks() {
        return OLYMPUS_CHANNEL;
    }

    @Override
    public int castTime(ManasSkillInstance instance, LivingEntity entity, int mode) {
        // The halo toggle and non-player casters skip the channel entirely.
        if (mode == 2 || !(entity instanceof Player)) return 0;
        double ticks = (mode == 1 ? VEIN_CHANNEL : OLYMPUS_CHANNEL)
                * MorganArmament.castFactor(entity); // armament haste
        if (instance.isMastered(entity)) ticks *= 0.75;
        // Never below one tick. Example: Olympus 400 × castFactor 1.0 × 0.75 when mastered = 300
        // ticks, and Spirit Vein gives 90.
        return Math.max(1, (int) Math.round(ticks));
    }

    @Override
    protected int baseCooldown() {
        return 30;
    }

    @Override
    public double baseMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case 2 -> HALO_COST;
            case 1 -> VEIN_COST;
            default -> OLYMPUS_COST;
        };
    }

    /** Three modes: Olympus (HOLD — charge a circle over the target; release fires), Spirit
     * Vein (shorter channel and range), spear halo (TOGGLE). */
    @Override
    public int getModes(ManasSkillInstance instance) {
        return 3;
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // floorMod wraps a reverse step from mode 0 to 2 instead of to -1.
        return Math.floorMod(mode + (reverse ? -1 : 1), 3);
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return mode == 2 ? "spear_halo" : mode == 1 ? "spirit_vein_closing" : "olympus_armament";
    }

    /** While Olympus channels, draws the charge circle and gold/white rings in the
     * sky above the aimed spot. Visual only. */
    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        boolean channelling = super.onHeld(instance, entity, heldTicks, mode);
        // Frames are drawn only while the base class reports the channel still running, and only
        // for Olympus.
        if (channelling && mode == 0 && entity.level() instanceof ServerLevel sl) sky(sl, instance, entity, heldTicks);
        return channelling;
    }

    /** Stop the effect the moment you let go — the shared aim tag must be cleared
     * or the next hold picks up a stale target. */
    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        super.onRelease(instance, entity, heldTicks, keyNumber, mode);
        // Only Olympus keeps a sky circle and aim to clear.
        if (mode == 0) stopSky(entity, instance);
    }

    /** One frame of the sky channel: re-aim now and then, keep the circle 45 blocks
     * above the aim point and draw rings that fill in as the charge grows. */
    private void sky(ServerLevel level, ManasSkillInstance instance, LivingEntity entity, int held) {
        CompoundTag tag = instance.getOrCreateTag();
        // Re-aim on the first tick, every second, or while no aim is stored.
        if (held <= 1 || held % 20 == 0 || !tag.contains("fate_olympus_aimx")) {
            Vec3 t = aim(level, entity, OLYMPUS_RANGE);
            if (t != null) {
                tag.putDouble("fate_olympus_aimx", t.x);
                tag.putDouble("fate_olympus_aimy", t.y);
                tag.putDouble("fate_olympus_aimz", t.z);
            }
        }
        // Without a stored aim there is nothing to draw this frame.
        if (!tag.contains("fate_olympus_aimx")) return;
        Vec3 mark = new Vec3(tag.getDouble("fate_olympus_aimx"), tag.getDouble("fate_olympus_aimy"),
                tag.getDouble("fate_olympus_aimz"));
        Vec3 top = mark.add(0, 45, 0);

        // The circle grows with the charge.
        float progress = Math.min(1.0F, (float) held / Math.max(1, castTime(instance, entity, 0)));
        ExplosionCircle.castMagicCircle(CIRCLE, 10.0F + 14.0F * progress, progress, 21,
                top, entity, tag, instance, 0, Pair.of(0.0, getMagiculeCost(entity, instance, 0)));

        // Particles are sent every third tick, while the circle is updated every tick.
        if (held % 3 != 0) return;
        var gold = new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(),
                RhongomyniadSpearEntity.GOLD, 1.4F);
        var white = new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(),
                RhongomyniadSpearEntity.WHITE_GOLD, 1.6F);
        // The rotation is 0.01 rad per tick, which is 0.2 rad per second.
        double spin = held * 0.01;
        // Concentric counter-rotating rings; their density follows the charge.
        double[] radii = {28.0, 21.0, 13.0};
        for (int ring = 0; ring < radii.length; ring++) {
            // Each ring starts filling at a later charge and fills three times as fast as the
            // charge grows. Ring 0 is full at progress 1/3, ring 1 starts at 0.2 and is full near
            // 0.53, and ring 2 starts at 0.4 and is full near 0.73. At progress 0.5 the shares are
            // 1.0, 0.9 and 0.3.
            double share = Math.min(1.0, Math.max(0.0, progress * 3.0 - ring * 0.6));
            // A full ring gets four points per block of radius, which is 112, 84 and 52 points.
            int n = (int) (radii[ring] * 4.0 * share);
            for (int k = 0; k < n; k++) {
                // The angle step uses the full ring's count, so a partly filled ring draws an arc
                // of that share rather than a sparser full circle.
                double a = (ring % 2 == 0 ? spin : -spin) + Math.PI * 2 * k / (radii[ring] * 4.0);
                RhongomyniadSpearEntity.fx(level, ring == 1 ? white : gold,
                        top.x + Math.cos(a) * radii[ring], top.y, top.z + Math.sin(a) * radii[ring], 1, 0, 0, 0, 0);
            }
        }
        if (progress > 0.5) for (int k = 0; k < 12; k++) {
            double a = spin + Math.PI * 2 * k / 12.0;
            // The spokes run from the inner ring outward and reach the outer ring (13 + 15 = 28)
            // at progress 0.9. At 0.7 they end at 20.5.
            for (double r = 13.0; r < 13.0 + 15.0 * Math.min(1.0, (progress - 0.5) * 2.5); r += 1.5)
                RhongomyniadSpearEntity.fx(level, gold, top.x + Math.cos(a) * r, top.y, top.z + Math.sin(a) * r, 1, 0, 0, 0, 0);
        }
        if (progress > 0.8) for (int k = 0; k < 2; k++) for (int e = 0; e < 4; e++) {
            // Each edge joins two points 90° apart, so the four edges make a square. The two
            // squares are offset by 45° and together draw an eight-pointed star of radius 12 that
            // turns at twice the ring speed, against ring 0.
            double a0 = -spin * 2 + k * Math.PI / 4 + e * Math.PI / 2, a1 = a0 + Math.PI / 2;
            for (double t = 0; t <= 1.0; t += 0.08) {
                double x = Math.cos(a0)*(1-t)+Math.cos(a1)*t, z = Math.sin(a0)*(1-t)+Math.sin(a1)*t;
                RhongomyniadSpearEntity.fx(level, white, top.x + x * 12, top.y, top.z + z * 12, 1, 0, 0, 0, 0);
            }
        }
    }

    /** Retire the circle the channel was keeping alive and clear the shared aim
     * tag so the next hold starts clean. */
    private static void stopSky(LivingEntity entity, ManasSkillInstance instance) {
        CompoundTag tag = instance.getOrCreateTag();
        // An id of 0 or one no longer belonging to a circle is ignored by the instanceof check.
        if (entity.level().getEntity(tag.getInt(CIRCLE)) instanceof ExplosionCircle c) {
            // Start the vanish now rather than waiting out the remaining lifetime.
            c.triggerAnim("controller", "stop");
            // The circle gets 20 more ticks so the stop animation can play before it goes.
            c.setLife(c.getAge() + 20);
        }
        // Zero marks that no circle is tracked any more.
        tag.putInt(CIRCLE, 0);
        tag.remove("fate_olympus_aimx"); tag.remove("fate_olympus_aimy"); tag.remove("fate_olympus_aimz");
        instance.markDirty();
    }

    /** Mode 2 toggles the spear halo. Raising it needs a spear and, outside creative,
     * the magicule cost; other modes are handled by the base class. */
    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (mode != 2) { super.onPressed(instance, entity, keyNumber, mode); return; }
        if (!(entity.level() instanceof ServerLevel l)) return;
        // A missing flag reads as false, so the halo starts down.
        boolean on = instance.getOrCreateTag().getBoolean(HALO);
        if (!on) {
            if (spears(instance) <= 0) return; // nothing banked — no-op
            // Creative players raise the halo without an energy check. Lowering it never costs
            // anything.
            if (!(entity instanceof ServerPlayer pl && pl.getAbilities().instabuild)
                    && EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;
            l.playSound(null, entity.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.5F, 1.3F);
        }
        // The flag is written before syncHalo, which reads it back.
        instance.getOrCreateTag().putBoolean(HALO, !on);
        instance.markDirty();
        say(entity, on ? "fate_tensura_addon.skill.rhongomyniad.halo_down" : "fate_tensura_addon.skill.rhongomyniad.halo_up",
                ChatFormatting.AQUA);
        syncHalo(entity, instance);
    }

    /** Match the orbiting halo to the saved flag and spear count: dismiss it when
     * off or empty, leave it alone when the count already matches, else re-conjure it. */
    public static void syncHalo(LivingEntity entity, ManasSkillInstance instance) {
        if (!(entity.level() instanceof ServerLevel l)) return;
        // Reconciling a halo already in orbit never charges magicules.
        int n = instance.getOrCreateTag().getBoolean(HALO) ? spears(instance) : 0;
        var orb = RhongomyniadSpearEntity.halo(entity);
        if (n <= 0) {
            if (!orb.isEmpty()) RhongomyniadSpearEntity.dismiss(l, entity);
            return;
        }
        // An orbit already matching the count is left untouched and not re-conjured.
        if (orb.size() == n) return;
        float dmg = 600.0F * (instance.isMastered(entity) ? 1.5F : 1.0F); // 600, or 900 mastered
        RhongomyniadSpearEntity.loose(l, entity, n, dmg);
    }

    public static int spears(ManasSkillInstance instance) {
        return instance.getOrCreateTag().getInt(SPEARS);
    }

    public static void setSpears(ManasSkillInstance instance, int n) {
        // Clamped to 0..MAX_SPEARS, so 15 stores 12 and -1 stores 0.
        instance.getOrCreateTag().putInt(SPEARS, Math.max(0, Math.min(MAX_SPEARS, n)));
        instance.markDirty();
    }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity entity, int mode) {
        if (!(entity.level() instanceof ServerLevel level)) return;

        int left = spears(instance);
        // No spears left: the skill is forgotten.
        if (left <= 0) { forget(entity); return; }

        // Olympus consumes the aim it was trained on; the short shot re-sights.
        CompoundTag tag = instance.getOrCreateTag();
        // The stored aim is only present while an Olympus channel has drawn at least one frame.
        // Otherwise the shot sights afresh.
        Vec3 target = mode == 0 && tag.contains("fate_olympus_aimx")
                ? new Vec3(tag.getDouble("fate_olympus_aimx"), tag.getDouble("fate_olympus_aimy"), tag.getDouble("fate_olympus_aimz"))
                : aim(level, entity, mode == 1 ? VEIN_RANGE : OLYMPUS_RANGE);
        // This runs before the target check, so the circle and aim are cleared even when the shot
        // is abandoned.
        if (mode == 0) stopSky(entity, instance);
        if (target == null) { // nothing ahead — keep the spear
            say(entity, "fate_tensura_addon.skill.rhongomyniad.no_target", ChatFormatting.RED);
            return;
        }
        // Energy is checked only after a target is found, so a miss spends neither magicules nor a
        // spear.
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;

        if (mode == 1) RhongomyniadSpearEntity.vein(level, entity, target);
        else RhongomyniadSpearEntity.olympus(level, entity, target);
        // Only Spirit Vein sets the extra cooldown.
        if (mode == 1) instance.setCoolDown(VEIN_COOLDOWN, 1);
        // The count drops only after a spear has been launched.
        left--;
        setSpears(instance, left);
        // Keep the halo in step with the new count.
        syncHalo(entity, instance);

        // Only shots that fire train the skill.
        instance.addMasteryPoint(entity);
        say(entity, "fate_tensura_addon.skill.rhongomyniad.left", ChatFormatting.AQUA, left, MAX_SPEARS);

        if (left <= 0) forget(entity); // the last one's away — she can cast no more
    }

    /** The block she is looking at, as the spear's destination. At Olympus range a
     * miss falls back to the top of the column at the end of the ray; at shorter
     * ranges a miss gives null. */
    private static Vec3 aim(ServerLevel level, LivingEntity entity, double range) {
        Vec3 eye = entity.getEyePosition();
        Vec3 end = eye.add(entity.getLookAngle().scale(range));
        // Fluid.ANY stops the ray at water or lava surfaces instead of the bed beneath.
        BlockHitResult hit = level.clip(new ClipContext(eye, end,
                ClipContext.Block.OUTLINE, ClipContext.Fluid.ANY, entity));
        if (hit.getType() == HitResult.Type.BLOCK) return hit.getLocation();
        // Only the Olympus range may infer the ground from the heightmap.
        if (range < OLYMPUS_RANGE) return null;
        BlockPos far = BlockPos.containing(end);
        // Only x and z matter to the heightmap lookup. A ray end above or below the build limits
        // has its y pulled inside the world.
        if (!level.isInWorldBounds(far)) far = new BlockPos(far.getX(), level.getMinBuildHeight() + 1, far.getZ());
        // getHeightmapPos reads the heightmap, which needs the chunk loaded; load
        // the column under the aim point first.
        level.getChunk(far);
        // The heightmap position is the first open block above the surface, so its bottom centre
        // sits on the ground.
        return Vec3.atBottomCenterOf(level.getHeightmapPos(
                Heightmap.Types.MOTION_BLOCKING, far));
    }

    /** Called once no spears remain: dismiss the halo and forget the skill. */
    private void forget(LivingEntity entity) {
        if (entity.level() instanceof ServerLevel l) RhongomyniadSpearEntity.dismiss(l, entity);
        say(entity, "fate_tensura_addon.skill.rhongomyniad.spent", ChatFormatting.DARK_AQUA);
        SkillAPI.getSkillsFrom(entity).forgetSkill(this);
    }

    private static void say(LivingEntity entity, String key, ChatFormatting colour, Object... args) {
        // Only players get the message, and it shows on the action bar rather than in chat.
        if (entity instanceof ServerPlayer p)
            p.displayClientMessage(Component.translatable(key, args).withStyle(colour), true);
    }
}
