/*
 * Runs a three-mode attack skill: a repeatable single projectile (snap), a held-charge beam
 * (draw), and a longer-charged wide beam that also tunnels and craters (blow). onPressed resets
 * the charge or tries a snap, onHeld records charge progress or keeps snapping at an interval, and
 * onRelease spends the charge on draw or blow. Every handler first passes the mode through usable,
 * so a mode the caster's Aozaki path and stage have not reached acts as snap. State carried
 * between calls sits in the skill instance's tag (charge, last snap time) and its per-mode
 * cooldown list. Damage scales with mastery, potency, race stage and charge fraction.
 */
package org.cyvitix.fate_tensura_addon.magus.aozaki;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.paracelsus.HighSpeedIncantationSkill;
import org.cyvitix.fate_tensura_addon.entity.aozaki.MagicBulletProjectile;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.network.AozakiPayloads;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.cyvitix.fate_tensura_addon.race.magus.aozaki.AozakiRace;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;

public class MagicBulletSkill extends Magecraft {
    /**
     * Mode numbers double as indices into the cooldown list and MODE_IDS, so MODES must stay equal
     * to the number of modes.
     */
    public static final int SNAP = 0;
    public static final int DRAW = 1;
    public static final int BLOW = 2;
    public static final int MODES = 3;
    /**
     * getModeId wraps the index with floorMod, so mode 4 maps to index 1 and -1 maps to index 2.
     */
    private static final String[] MODE_IDS = {"magic_bullet.snap", "magic_bullet.draw", "magic_bullet.blow"};

    /**
     * Base charge ticks; drawCharge halves DRAW_CHARGE when mastered, while blowCharge uses a
     * literal 40 instead of BLOW_CHARGE when mastered.
     */
    public static final int DRAW_CHARGE = 40;
    public static final int BLOW_CHARGE = 80;
    /**
     * Blocks reached by blow's sight-line clip, and the cap on its beam length measured from the
     * hand.
     */
    public static final double BLOW_RANGE = 64.0;

    /**
     * A missing LAST_SNAP reads as 0, so the first snap is not held back by the interval once game
     * time exceeds it.
     */
    private static final String CHARGE = "draw_charge";
    private static final String LAST_SNAP = "last_snap";

    /**
     * Reach of the draw beam's block clip from the eye.
     */
    public static final double BEAM_RANGE = 48.0;

    @Override
    public MagecraftCategory category() {
        return MagecraftCategory.MAGECRAFT;
    }

    @Override
    public MagecraftField field() {
        return MagecraftField.NUMEROLOGY;
    }

    @Override
    public Set<MagecraftField> extraTypes() {
        return Set.of(MagecraftField.EXPLOSION);
    }

    @Override
    public FateMagicTier magicTier(int mode) {
        return mode == BLOW ? FateMagicTier.GREATER : mode == DRAW ? FateMagicTier.MEDIUM : FateMagicTier.LESSER;
    }

    @Override
    protected int rankModes() {
        return BLOW;
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return MODES;
    }

    /**
     * Both gates need the legitimate path; draw unlocks at stage 3 and blow at stage 4.
     */
    public static boolean canDraw(LivingEntity entity) {
        return MagusRace.of(entity) instanceof AozakiRace race
                && (race.path() == AozakiPath.LEGITIMATE && race.stage() >= 3);
    }

    public static boolean canBlow(LivingEntity entity) {
        return MagusRace.of(entity) instanceof AozakiRace race
                && (race.path() == AozakiPath.LEGITIMATE && race.stage() >= 4);
    }

    // number of modes reached so far: the snap always, draw and blow only on the legitimate path
    private static int allowed(LivingEntity entity) {
        // Example: a legitimate caster at stage 3 gets 2 modes (snap and draw), at stage 4 gets 3,
        // and any other caster gets 1.
        return canBlow(entity) ? MODES : canDraw(entity) ? DRAW + 1 : SNAP + 1;
    }

    // cycle only through the modes already reached
    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        int n = allowed(entity);
        // Clamping first stops a stored mode beyond reach from skipping ahead: with n = 2 and mode
        // 2, min gives 1, plus 1 is 2, and floorMod gives 0 (snap); reversing from 0 gives
        // floorMod(-1, 2) = 1.
        return Math.floorMod(Math.min(mode, n - 1) + (reverse ? -1 : 1), n);
    }

    // a snap always fires; a charged mode not yet reached drops back to it
    private static int usable(LivingEntity entity, int mode) {
        return mode >= allowed(entity) ? SNAP : mode;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return MODE_IDS[Math.floorMod(mode, MODES)];
    }

    @Override
    public double baseMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        // Base costs per mode; getMagiculeCost multiplies the parent's cost by
        // AozakiLand.discount.
        return mode == BLOW ? 6000.0 : mode == DRAW ? 900.0 : 30.0;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return super.getMagiculeCost(entity, instance, mode) * AozakiLand.discount(entity);
    }

    // legitimate-path Aozaki gain 20% destructive power per stage
    public static double destruction(LivingEntity entity) {
        // Example: stage 3 on the legitimate path gives 1.0 + 0.6 = 1.6.
        return MagusRace.of(entity) instanceof AozakiRace race
                && race.path() == AozakiPath.LEGITIMATE ? 1.0 + 0.2 * race.stage() : 1.0;
    }

    private static double mastery(ManasSkillInstance instance) {
        // Clamped to 0..1; the max(1, ...) keeps a zero max mastery from dividing by zero.
        return Math.max(0.0, Math.min(1.0, instance.getMastery() / Math.max(1, instance.getMaxMastery())));
    }

    // fast casting and mastery shorten the snap interval; an active overload halves it further
    private int snapInterval(ManasSkillInstance instance, LivingEntity entity) {
        // Floor of 2 ticks: a base interval of 3 halves to 1 and is raised to 2.
        if (OverloadSkill.active(entity)) return Math.max(2, baseSnapInterval(instance, entity) / 2);
        return baseSnapInterval(instance, entity);
    }

    private int baseSnapInterval(ManasSkillInstance instance, LivingEntity entity) {
        boolean mastered = instance.isMastered(entity);
        // Slow casters wait 20 ticks (16 mastered); fast casters wait 8 (5 mastered), 2 fewer on
        // the legitimate path, so a mastered legitimate fast caster snaps every 3 ticks.
        if (!fastCaster(entity)) return mastered ? 16 : 20;
        int ticks = mastered ? 5 : 8;
        return AozakiRace.pathOf(entity) == AozakiPath.LEGITIMATE ? ticks - 2 : ticks;
    }

    public static boolean fastCaster(LivingEntity entity) {
        // A caster counts as fast when either incantation factor is below 1.
        return OffensiveIncantation.factor(entity) < 1.0
                || HighSpeedIncantationSkill.factor(entity, false, FateMagicTier.LESSER) < 1.0;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Pads the cooldown list to one slot per mode so onCoolDown and setCoolDown for DRAW and
        // BLOW have a slot to use; existing entries are kept.
        if (instance.getCooldownList().size() < MODES) {
            List<Integer> cds = new ArrayList<>(instance.getCooldownList());
            while (cds.size() < MODES) {
                cds.add(0);
            }
            instance.setCoolDownList(cds);
        }
        mode = usable(entity, mode);
        if (mode == SNAP) {
            long now = entity.level().getGameTime();
            // Presses cannot outpace the snap interval; LAST_SNAP is only updated inside snap when
            // a shot actually fires.
            if (now - instance.getOrCreateTag().getLong(LAST_SNAP) >= snapInterval(instance, entity)) {
                snap(instance, entity);
            }
        } else {
            // Each press of a charged mode restarts the stored charge; the charge sound plays only
            // server-side and only when that mode is off cooldown.
            instance.getOrCreateTag().putInt(CHARGE, 0);
            if (entity.level() instanceof ServerLevel level && !instance.onCoolDown(mode)) {
                level.playSound(null, entity.blockPosition(), AllSounds.AOKO_DRAW_CHARGE.get(),
                        SoundSource.PLAYERS, 1.0F, 1.0F);
            }
        }
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        mode = usable(entity, mode);
        if (mode == DRAW || mode == BLOW) {
            // Example: unmastered draw with factor 1 gives full 40; after 20 held ticks charge is
            // 20, the pose gets 0.5 and the message shows 50.
            int full = mode == BLOW ? blowCharge(instance, entity) : drawCharge(instance, entity);
            int charge = Math.min(full, heldTicks);
            instance.getOrCreateTag().putInt(CHARGE, charge);
            // The pose refreshes on every second tick; the ready cue sounds once, on the even tick
            // where heldTicks equals full.
            if (entity.level() instanceof ServerLevel level && heldTicks % 2 == 0) {
                pose(entity, 6, (float) charge / full);
                if (charge == full && heldTicks == full) {
                    level.playSound(null, entity.blockPosition(), SoundEvents.BEACON_POWER_SELECT,
                            SoundSource.PLAYERS, 0.5F, 1.8F);
                }
            }
            // The action-bar percentage updates every fourth tick and only for players.
            if (entity instanceof Player player && heldTicks % 4 == 0) {
                player.displayClientMessage(Component.translatable("fate_tensura_addon.magic_bullet.charge",
                        Math.round(100.0F * charge / full)).withStyle(ChatFormatting.AQUA), true);
            }
        } else {
            long now = entity.level().getGameTime();
            // Holding snap keeps firing at the interval; heldTicks > 0 leaves the first tick to
            // the attempt made in onPressed.
            if (heldTicks > 0
                    && now - instance.getOrCreateTag().getLong(LAST_SNAP) >= snapInterval(instance, entity)) {
                snap(instance, entity);
            }
        }
        return true;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        mode = usable(entity, mode);
        // Blow has its own release path and returns so the draw logic below never runs for it.
        if (mode == BLOW && entity.level() instanceof ServerLevel level) {
            blow(instance, entity, level, heldTicks);
            return;
        }
        if (mode != DRAW || !(entity.level() instanceof ServerLevel level)) return;
        int full = drawCharge(instance, entity);
        // Under Redshift a release counts as full charge however short the hold.
        int charge = Redshift.active(entity) ? full : Math.min(full, heldTicks);
        // Minimum charge is 6 ticks, or the whole charge when it is shorter, e.g. full 4 needs all
        // 4; a cooling-down draw is dropped silently.
        if (charge < Math.min(6, full) || instance.onCoolDown(DRAW)) return;
        double f = (double) charge / full;
        if (EnergyHelper.isOutOfEnergy(entity, 0.0,
                getMagiculeCost(entity, instance, DRAW) * (0.3 + 0.7 * f))) {
            return;
        }
        // Example: zero mastery, f = 0.5, potency and destruction 1 gives 40 × 0.65 = 26 damage;
        // full mastery and full charge give 90.
        float damage = (float) ((40.0 + 50.0 * mastery(instance)) * (0.3 + 0.7 * f)
                * potency(entity, DRAW) * destruction(entity));
        beam(level, entity, instance, damage, f);
        pose(entity, 12, -1.0F);
        level.playSound(null, entity.blockPosition(), AllSounds.AOKO_DRAW_BEAM.get(),
                SoundSource.PLAYERS, 1.0F, 1.0F);
        // Cooldown is set only after a beam has fired, 1 when mastered and 2 otherwise.
        instance.setCoolDown(instance.isMastered(entity) ? 1 : 2, DRAW);
        instance.addMasteryPoint(entity);
        OffensiveIncantation.used(entity);
    }

    private static int blowCharge(ManasSkillInstance instance, LivingEntity entity) {
        // Returning 1 makes any release a full charge, f = 1.
        if (Redshift.active(entity)) return 1;
        int ticks = instance.isMastered(entity) ? 40 : BLOW_CHARGE;
        // Example: mastered with factor 0.5 gives 20 ticks; the result never drops below 10.
        return Math.max(10, (int) Math.round(ticks * OffensiveIncantation.factor(entity)));
    }

    private void blow(ManasSkillInstance instance, LivingEntity entity, ServerLevel level, int heldTicks) {
        // a wide beam down the sight line that hits every non-allied entity it passes
        int full = blowCharge(instance, entity);
        int charge = Redshift.active(entity) ? full : Math.min(full, heldTicks);
        // Needs a third of full charge by integer division, e.g. full 80 needs 26 ticks.
        if (charge < full / 3 || instance.onCoolDown(BLOW)) return;
        double f = (double) charge / full;
        if (EnergyHelper.isOutOfEnergy(entity, 0.0,
                getMagiculeCost(entity, instance, BLOW) * (0.4 + 0.6 * f))) {
            return;
        }
        // Example: zero mastery at full charge with potency and destruction 1 gives 150 damage;
        // full mastery gives 300.
        float damage = (float) ((150.0 + 150.0 * mastery(instance)) * (0.4 + 0.6 * f)
                * potency(entity, BLOW) * destruction(entity));
        // The beam starts at the hand but the block clip runs from the eye, so it follows the
        // crosshair.
        Vec3 from = AozakiArm.hand(entity, 1.0F);
        Vec3 dir = entity.getLookAngle();
        Vec3 eye = entity.getEyePosition();
        // Width grows from 1.6 to 3.2 with charge.
        double width = 1.6 + 1.6 * f;
        BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(dir.scale(BLOW_RANGE)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
        Vec3 to = hit.getLocation();
        // The end runs past the block hit by 6 + 10f blocks, capped at BLOW_RANGE from the hand: a
        // wall 20 blocks away at f = 1 gives a 36-block beam.
        Vec3 end = from.add(dir.scale(Math.min(BLOW_RANGE,
                from.distanceTo(to) + 6.0 + 10.0 * f)));
        DamageSource source = MagecraftHelper.source(instance, entity, entity,
                TensuraDamageTypes.MAGIC_GENERIC, BLOW);
        // The box is a coarse filter; the projection test below decides actual hits.
        AABB box = new AABB(from, end).inflate(width + 1.0);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, box,
                t -> t != entity && t.isAlive() && !t.isAlliedTo(entity) && !entity.isAlliedTo(t))) {
            Vec3 c = target.getBoundingBox().getCenter();
            // t projects the target's centre onto the segment and is clamped to its ends; the
            // 1.0E-6 floor avoids dividing by zero when from and end coincide.
            double t = Math.max(0.0, Math.min(1.0, c.subtract(from).dot(end.subtract(from))
                    / Math.max(1.0E-6, end.subtract(from).lengthSqr())));
            Vec3 nearest = from.add(end.subtract(from).scale(t));
            if (target.getBoundingBox().inflate(width).contains(nearest)) {
                // Clearing invulnerableTime lets blow land even on a target hurt moments earlier;
                // the draw beam does not do this.
                target.invulnerableTime = 0;
                target.hurt(source, damage);
                target.push(dir.x * 1.6, 0.5, dir.z * 1.6);
            }
        }
        // carve a tunnel along the beam and a crater with a burst where it lands
        AozakiBlast.tunnel(level, entity, from.add(dir.scale(2.0)), end, 1.2 + 1.3 * f);
        // Crater and burst sit at the block hit point, not at the extended beam end.
        AozakiBlast.crater(level, entity, to, 3.0 + 4.0 * f);
        MagicBulletProjectile.burst(level, entity, entity, to, 3.0 + 4.0 * f, damage * 0.7F,
                instance, BLOW);
        // Sends the beam's ends and width to the caster and tracking players so they can draw it.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity, new AozakiPayloads.DrawBeam(
                entity.getId(), from.toVector3f(), end.toVector3f(), (float) width));
        pose(entity, 16, -1.0F);
        level.playSound(null, entity.blockPosition(), AllSounds.AOKO_DRAW_BEAM.get(),
                SoundSource.PLAYERS, 2.0F, 0.6F);
        level.playSound(null, to.x, to.y, to.z, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 6.0F, 0.5F);
        // Cooldown is set only after the blast, 10 when mastered and 15 otherwise.
        instance.setCoolDown(instance.isMastered(entity) ? 10 : 15, BLOW);
        instance.addMasteryPoint(entity);
        OffensiveIncantation.used(entity);
    }

    private static int drawCharge(ManasSkillInstance instance, LivingEntity entity) {
        // under Redshift the charge completes at once
        if (Redshift.active(entity)) return 1;
        // Mastery halves 40 to 20 ticks, and the result never drops below 4.
        int ticks = instance.isMastered(entity) ? DRAW_CHARGE / 2 : DRAW_CHARGE;
        return Math.max(4, (int) Math.round(ticks * OffensiveIncantation.factor(entity)));
    }

    private void snap(ManasSkillInstance instance, LivingEntity entity) {
        // Snaps resolve only on the server; client-side calls return here.
        if (!(entity.level() instanceof ServerLevel level)) return;
        if (EnergyHelper.isOutOfEnergy(entity, instance, 0)) return;
        // The timestamp is written after the energy check, so a shot refused for energy does not
        // restart the interval.
        instance.getOrCreateTag().putLong(LAST_SNAP, level.getGameTime());
        // Example: zero mastery, potency and destruction 1 during an overload gives 10 × 1.5 = 15
        // damage.
        float damage = (float) ((10.0 + 10.0 * mastery(instance)) * potency(entity, SNAP)
                * destruction(entity) * (OverloadSkill.active(entity) ? 1.5 : 1.0));
        MagicBulletProjectile.fire(level, entity, entity.getLookAngle(),
                2.6, damage, 0.0, 0.7F, instance, SNAP);
        pose(entity, 10, -1.0F);
        level.playSound(null, entity.blockPosition(), AllSounds.AOKO_SNAP.get(),
                SoundSource.PLAYERS, 0.35F, 0.95F + level.random.nextFloat() * 0.15F);
        instance.addMasteryPoint(entity);
        OffensiveIncantation.used(entity);
    }

    private static void beam(ServerLevel level, LivingEntity entity, ManasSkillInstance instance,
                             float damage, double f) {
        Vec3 from = AozakiArm.hand(entity, 1.0F);
        Vec3 dir = entity.getLookAngle();
        Vec3 eye = entity.getEyePosition();
        // When no block is hit, the clip result's location is the end of the ray, so the beam
        // reaches the full BEAM_RANGE.
        BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(dir.scale(BEAM_RANGE)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
        Vec3 to = hit.getLocation();
        // Width grows from 0.6 to 1.5 with charge, narrower than blow.
        double width = 0.6 + 0.9 * f;
        DamageSource source = MagecraftHelper.source(instance, entity, entity,
                TensuraDamageTypes.MAGIC_GENERIC, DRAW);
        AABB box = new AABB(from, to).inflate(width + 1.0);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, box, t -> t != entity
                && t.isAlive() && !t.isAlliedTo(entity) && !entity.isAlliedTo(t))) {
            Vec3 c = target.getBoundingBox().getCenter();
            double t = Math.max(0.0, Math.min(1.0, c.subtract(from).dot(to.subtract(from))
                    / Math.max(1.0E-6, to.subtract(from).lengthSqr())));
            Vec3 nearest = from.add(to.subtract(from).scale(t));
            if (target.getBoundingBox().inflate(width).contains(nearest)) {
                // No invulnerableTime reset here, so a target still in its hurt cooldown may take
                // no damage.
                target.hurt(source, damage);
                target.push(dir.x * 0.8, 0.2, dir.z * 0.8);
            }
        }
        // A burst at the beam end with radius 1.5 to 4 deals 60% of the beam damage.
        MagicBulletProjectile.burst(level, entity, entity, to, 1.5 + 2.5 * f, damage * 0.6F,
                instance, DRAW);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity, new AozakiPayloads.DrawBeam(
                entity.getId(), from.toVector3f(), to.toVector3f(), (float) width));
    }

    /**
     * Callers pass a fraction while charging and -1 for firing poses, with ticks as the pose
     * length.
     */
    private static void pose(LivingEntity entity, int ticks, float charge) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity,
                new AozakiPayloads.BulletPose(entity.getId(), ticks, charge));
    }

    @Override
    public boolean offensive() {
        return true;
    }
}
