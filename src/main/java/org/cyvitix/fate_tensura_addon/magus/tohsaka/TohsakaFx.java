package org.cyvitix.fate_tensura_addon.magus.tohsaka;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.network.TohsakaFxPayloads;

/**
 * Owns the Tohsaka jewel-craft set-pieces: walls, seals, storms and spirals.
 *
 * Walls are stored per owner and blunt damage whose source stands in front of
 * them. Seals remember the bound entity so the chain visual stays on it as it
 * moves.
 */
public final class TohsakaFx {
    private TohsakaFx() {}

    /** Width of every wall (blocks) and its height. */
    public static final double WALL_WIDTH = 4.0D;
    public static final double WALL_HEIGHT = 3.0D;
    /** Share of damage that still gets through, by tier. */
    public static final double WALL_LEFT = 0.2D;
    public static final double WALL_LEFT_GREATER = 0.6D;

    private static final DustParticleOptions SHARD = new DustParticleOptions(new org.joml.Vector3f(0.35f, 0.95f, 0.85f), 1.0f);
    private static final DustParticleOptions RUBY = new DustParticleOptions(new org.joml.Vector3f(0.9f, 0.12f, 0.18f), 0.9f);
    private static final DustParticleOptions SAPPHIRE = new DustParticleOptions(new org.joml.Vector3f(0.18f, 0.32f, 0.95f), 0.9f);

    /**
     * The until field is an absolute game time in that dimension's level.
     */
    private record Wall(UUID owner, String dimension, Vec3 base, Vec3 normal, float yaw, long until) {}
    private record Seal(UUID target, String dimension, long until, boolean dark) {}
    private record Storm(UUID owner, String dimension, Vec3 centre, double radius, long until, float damage) {}
    private static final List<Storm> STORMS = new ArrayList<>();
    private record Spiral(UUID owner, String dimension, int[] kinds, int[] tiers, long start, ManasSkillInstance instance, int mode, double potency) {}
    private static final List<Spiral> SPIRALS = new ArrayList<>();
    /** Ticks the jewels hang wreathing the wielder before the volley. */
    public static final int SPIRAL_TICKS = 60;

    private static final List<Wall> WALLS = new ArrayList<>();
    private static final List<Seal> SEALS = new ArrayList<>();

    /**
     * Project a wall of projected jewel glamour in front of the caster.
     * Sends one packet; the visual is generated client-side.
     */
    public static void raiseWall(ServerLevel level, LivingEntity owner, int ticks) {
        // face along the caster's gaze, in the horizontal plane
        Vec3 look = owner.getLookAngle();
        Vec3 normal = new Vec3(look.x, 0.0D, look.z);
        // Looking nearly straight up or down leaves almost no horizontal part, so the wall faces
        // +Z rather than normalising a near-zero vector.
        normal = normal.lengthSqr() < 1.0e-4D ? new Vec3(0, 0, 1) : normal.normalize();
        Vec3 base = owner.position().add(normal.scale(1.6D));
        float yaw = owner.getYRot();

        // One wall per owner: a new wall replaces the old one.
        WALLS.removeIf(w -> w.owner.equals(owner.getUUID()));
        WALLS.add(new Wall(owner.getUUID(), level.dimension().location().toString(), base, normal, yaw, level.getGameTime() + ticks));

        PacketDistributor.sendToPlayersNear(level, null, base.x, base.y, base.z, 96.0D,
                new TohsakaFxPayloads.Wall((float) base.x, (float) base.y, (float) base.z, yaw,
                        (float) WALL_WIDTH, (float) WALL_HEIGHT, ticks));
        level.playSound(null, base.x, base.y, base.z, SoundEvents.AMETHYST_CLUSTER_PLACE,
                SoundSource.PLAYERS, 1.2F, 1.4F);
    }

    private static boolean shielded(Wall wall, Vec3 at) {
        Vec3 rel = at.subtract(wall.base);
        double front = rel.dot(wall.normal);
        Vec3 along = new Vec3(-wall.normal.z, 0.0D, wall.normal.x);
        // The lateral limit widens with distance in front: half-width is 3 plus half the distance,
        // so a source 4 blocks out is covered up to 5 blocks to either side. Sources up to 0.2
        // behind the plane still count, and height is not checked.
        return front > -0.2D
                && Math.abs(rel.dot(along)) <= 3.0D + front * 0.5D;
    }

    /**
     * Transform applied to damage before it lands. Reduces it when the source
     * stands in front of the target's own wall.
     */
    public static float blunt(LivingEntity target, net.minecraft.world.damagesource.DamageSource source,
                               float amount, org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier tier) {
        long now = target.level().getGameTime();
        Vec3 from = source.getSourcePosition();
        // A source with no position, such as one with no located attacker, is never reduced.
        if (from == null) return amount;
        for (Wall w : WALLS) {
            // Expiry uses strict less-than, so a wall still blunts on its final tick, matching the
            // removal test in tick.
            if (!w.owner.equals(target.getUUID()) || w.until < now
                    || !w.dimension.equals(target.level().dimension().location().toString())) continue;
            if (shielded(w, from)) {
                // Only the first live wall of the target that covers the source applies; GREATER
                // or MAGIC lets 60% through, any other tier 20%, so 10 damage lands as 6 or 2.
                return (float) (amount * (tier == org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier.GREATER || tier == org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier.MAGIC
                        ? WALL_LEFT_GREATER : WALL_LEFT));
            }
        }
        return amount;
    }

    /** Bind a target; ruby and sapphire chains are drawn around it until the seal lapses. */
    public static void seal(ServerLevel level, LivingEntity target, int ticks) {
        // One seal per target: this replaces any earlier seal, dark or not.
        SEALS.removeIf(s -> s.target.equals(target.getUUID()));
        SEALS.add(new Seal(target.getUUID(), level.dimension().location().toString(), level.getGameTime() + ticks, false));
    }

    /**
     * Bind a target with a single dark chain instead of the ruby and sapphire
     * pair.
     */
    public static void darkSeal(ServerLevel level, LivingEntity target, int ticks) {
        // Replaces any earlier seal on the target, including a ruby and sapphire one.
        SEALS.removeIf(s -> s.target.equals(target.getUUID()));
        SEALS.add(new Seal(target.getUUID(), level.dimension().location().toString(), level.getGameTime() + ticks, true));
    }

    /**
     * Open a storm: a rotating column of gale and debris that lifts, spins
     * and hurts what it catches.
     */
    public static void storm(ServerLevel level, LivingEntity owner, Vec3 centre, double radius, int ticks, float damage) {
        // Storms are not replaced, so one owner can keep several running at once.
        STORMS.add(new Storm(owner.getUUID(), level.dimension().location().toString(), centre, radius,
                level.getGameTime() + ticks, damage));
    }

    /**
     * Set the given jewels wreathing the wielder for {@link #SPIRAL_TICKS},
     * then loose them as one aimed volley.
     */
    public static void spiral(ServerLevel level, LivingEntity owner, java.util.List<net.minecraft.world.item.ItemStack> stones,
                               ManasSkillInstance instance, int mode, double potency) {
        int[] kinds = new int[stones.size()];
        int[] tiers = new int[stones.size()];
        for (int i = 0; i < stones.size(); i++) {
            GemKind k = Gems.kind(stones.get(i));
            // Stones not recognised as a gem kind fall back to ordinal 0, and tiers are floored at
            // 1, so every entry can be looked up and fired.
            kinds[i] = k == null ? 0 : k.ordinal();
            tiers[i] = Math.max(1, Gems.tier(stones.get(i)));
        }
        SPIRALS.add(new Spiral(owner.getUUID(), level.dimension().location().toString(), kinds, tiers,
                level.getGameTime(), instance.copy(), mode, potency));
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntityAndSelf(owner,
                new org.cyvitix.fate_tensura_addon.network.TohsakaFxPayloads.SpiralFx(owner.getId(), kinds, tiers, SPIRAL_TICKS));
        level.playSound(null, owner.getX(), owner.getY(), owner.getZ(), SoundEvents.AMETHYST_BLOCK_RESONATE,
                SoundSource.PLAYERS, 1.6F, 0.6F);
    }

    /**
     * Where jewel {@code i} of {@code n} hangs at {@code age} ticks of the
     * spiral. Shared shape: the columns rise as the volley charges. The client
     * draws the gems here; the server fires from the same point, so the shot
     * leaves the stone the eye is following.
     */
    public static net.minecraft.world.phys.Vec3 spiralOffset(int i, int n, double age) {
        // Jewels are spaced evenly round the circle; the spin rate grows with age, doubling by
        // SPIRAL_TICKS.
        double a = 2.0 * Math.PI * i / n + age * 0.12D * (1.0 + age / SPIRAL_TICKS);
        // Heights run from 0.30 for the first jewel to 2.70 for the last, plus a 0.15 bob; the max
        // guard keeps a single jewel at 0.30 instead of dividing by zero.
        double h = 0.30D + 2.4D * i / Math.max(1, n - 1) + 0.15D * Math.sin(age * 0.2D + i);
        double r = 1.4D + 0.4D * Math.sin(age * 0.05D + i * 0.7D);
        return new net.minecraft.world.phys.Vec3(Math.cos(a) * r, h, Math.sin(a) * r);
    }

    private static void loose(ServerLevel level, LivingEntity owner, Spiral s) {
        // The jewels seek what the magus fights; the entity she looks at goes
        // first in the list.
        java.util.List<LivingEntity> foes = level.getEntitiesOfClass(LivingEntity.class,
                owner.getBoundingBox().inflate(20.0D),
                e -> e != owner && e.isAlive() && !e.isAlliedTo(owner)
                        && (e instanceof net.minecraft.world.entity.monster.Enemy
                            || e instanceof net.minecraft.world.entity.Mob m && m.getTarget() == owner
                            || e == owner.getLastHurtMob() || e == owner.getLastHurtByMob()));
        LivingEntity looked = org.cyvitix.fate_tensura_addon.magus.MagecraftHelper.lookTarget(owner, 32.0D);
        // The looked-at entity is put first only when it was not already a foe; if it was, it
        // keeps its place in the list.
        if (looked != null && !foes.contains(looked)) foes.add(0, looked);
        int n = s.kinds.length;
        // the volley scales with how many jewels fly
        double synergy = 1.0D + 0.1D * n;
        for (int i = 0; i < n; i++) {
            // Fires from the offset at age SPIRAL_TICKS, the last position the client drew, so the
            // shot starts where the gem was seen.
            Vec3 from = owner.position().add(spiralOffset(i, n, SPIRAL_TICKS));
            int col = GemKind.values()[s.kinds[i]].colour;
            // With no foes each jewel only sends a beam 24 blocks along the gaze; nothing is
            // spawned and no damage is done.
            if (foes.isEmpty()) {
                Vec3 to = from.add(owner.getLookAngle().scale(24.0D));
                PacketDistributor.sendToPlayersNear(level, null, from.x, from.y, from.z, 96.0D,
                        new org.cyvitix.fate_tensura_addon.network.BeamFxPayload(
                                from, to, 0xFFFFFF, col, 0.09F, 12));
                continue;
            }
            // Jewels are shared round-robin over the foes, so with 5 jewels and 2 foes the first
            // foe takes jewels 0, 2 and 4.
            LivingEntity target = foes.get(i % foes.size());
            // Example: 3 jewels give synergy 1.3; a tier-2 jewel at potency 1 deals 16 × 1.3 × 2 =
            // 41.6.
            float damage = (float) (16.0D * synergy * (s.tiers[i] >= 2 ? 2.0D : 1.0D) * s.potency);
            GemKind kind = GemKind.values()[s.kinds[i]];
            org.cyvitix.fate_tensura_addon.entity.tohsaka.JewelShardProjectile.fire(level, owner, from, target,
                    new net.minecraft.world.item.ItemStack(kind.atTier(s.tiers[i])), damage,
                    org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka.CuttingSevenColorsSkill.element(kind),
                    s.instance, s.mode, i);
        }
        level.playSound(null, owner.getX(), owner.getY(), owner.getZ(), SoundEvents.BEACON_POWER_SELECT,
                SoundSource.PLAYERS, 1.6F, 1.6F);
        level.playSound(null, owner.getX(), owner.getY(), owner.getZ(), SoundEvents.AMETHYST_BLOCK_BREAK,
                SoundSource.PLAYERS, 1.6F, 0.5F);
    }

    /** Tick storms, spirals, walls and seals, dropping lapsed ones. */
    public static void tick(MinecraftServer server) {
        tickStorms(server);
        tickSpirals(server);
        Iterator<Wall> it = WALLS.iterator();
        while (it.hasNext()) {
            Wall w = it.next();
            ServerLevel level = level(server, w.dimension);
            if (level == null || level.getGameTime() > w.until) {
                it.remove();
                continue;
            }
            // Projectiles not fired by the wielder that cross the wall's face
            // are broken on it.
            net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(w.base, w.base)
                    .inflate(4.0D, 4.0D, 4.0D)
                    .move(0.0D, WALL_HEIGHT / 2.0D, 0.0D);
            for (net.minecraft.world.entity.projectile.Projectile p : level.getEntitiesOfClass(
                    net.minecraft.world.entity.projectile.Projectile.class, box,
                    proj -> proj.getOwner() == null || !proj.getOwner().getUUID().equals(w.owner))) {
                Vec3 rel = p.position().subtract(w.base);
                double front = rel.dot(w.normal);
                Vec3 along = new Vec3(-w.normal.z, 0.0D, w.normal.x);
                // A projectile is stopped only within 0.9 of the plane on either side, within 2.3
                // of the centre line and from 0.3 below the base to 0.3 above the wall height.
                if (Math.abs(front) > 0.9D || Math.abs(rel.dot(along)) > WALL_WIDTH / 2.0D + 0.3D
                        || rel.y < -0.3D || rel.y > WALL_HEIGHT + 0.3D) continue;
                // Only shots moving into the face are stopped; one fired out
                // through the stone is not held by it.
                if (p.getDeltaMovement().dot(w.normal) >= 0.0D) continue;
                level.sendParticles(SHARD, p.getX(), p.getY(), p.getZ(), 14, 0.2, 0.2, 0.2, 0.05);
                level.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.AMETHYST_BLOCK_BREAK,
                        SoundSource.PLAYERS, 1.0F, 1.6F);
                p.discard();
            }
        }

        // Seals draw spinning jewel chains around the bound target while they hold.
        Iterator<Seal> sealIt = SEALS.iterator();
        while (sealIt.hasNext()) {
            Seal s = sealIt.next();
            ServerLevel level = level(server, s.dimension);
            // Seals end when the target is dead, expired or not found in the seal's own level.
            Entity e = level == null ? null : level.getEntity(s.target);
            if (!(e instanceof LivingEntity target) || !target.isAlive()
                    || level.getGameTime() > s.until) {
                sealIt.remove();
                continue;
            }
            double t = level.getGameTime() * 0.35D;
            double r = target.getBbWidth() * 0.7D + 0.3D;
            double h = target.getBbHeight();
            if (s.dark) {
                // one dark chain winding the body
                for (int k = 0; k < 12; k++) {
                    double y = h * k / 12.0D;
                    double a = t + k * 0.55D;
                    level.sendParticles(org.cyvitix.fate_tensura_addon.registry.particle.AllParticles.DARK_CHAIN.get(),
                            target.getX() + Math.cos(a) * r, target.getY() + y,
                            target.getZ() + Math.sin(a) * r,
                            0, -Math.sin(a), 0.3D, Math.cos(a), 1.0D);
                }
                continue;
            }
            for (int k = 0; k < 9; k++) {
                double y = h * k / 9.0D;
                double a = t + k * 0.75D;
                level.sendParticles(org.cyvitix.fate_tensura_addon.registry.particle.AllParticles.RUBY_CHAIN.get(),
                        target.getX() + Math.cos(a) * r, target.getY() + y,
                        target.getZ() + Math.sin(a) * r, 0, -Math.sin(a), 0.35D, Math.cos(a), 1.0D);
                // The sapphire chain uses the negated angle, so it turns against the ruby one.
                level.sendParticles(org.cyvitix.fate_tensura_addon.registry.particle.AllParticles.SAPPHIRE_CHAIN.get(),
                        target.getX() + Math.cos(-a) * r, target.getY() + y,
                        target.getZ() + Math.sin(-a) * r, 0, Math.sin(-a), 0.35D, -Math.cos(-a), 1.0D);
            }
            if ((level.getGameTime() % 10L) == 0L) {
                // sparks across the bound body every half second
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.ENCHANTED_HIT,
                        target.getX(), target.getY() + h * 0.5, target.getZ(), 3, r, h * 0.4, r, 0.0D);
            }
        }
    }

    
    private static void tickStorms(MinecraftServer server) {
        Iterator<Storm> it = STORMS.iterator();
        while (it.hasNext()) {
            Storm s = it.next();
            ServerLevel level = level(server, s.dimension);
            if (level == null || level.getGameTime() > s.until) { it.remove(); continue; }
            long now = level.getGameTime();
            Vec3 c = s.centre;
            double spin = now * 0.4D;

            // the wall of gale itself - curls sweeping up and away, turning as
            // one so the storm reads as a thing rather than scattered leaves
            for (int k = 0; k < 14; k++) {
                double a = spin + k * Math.PI / 7.0D + level.random.nextDouble() * 0.4D;
                double h = level.random.nextDouble() * 5.0D;
                double rr = s.radius * (0.30D + 0.7D * level.random.nextDouble());
                // Radii span 30% to 100% of the storm radius, so speed runs from 0.78 at the inner
                // edge to 0.5 at the rim.
                double speed = 0.9D - 0.4D * rr / s.radius;   // those nearer the eye turn hardest
                level.sendParticles(org.cyvitix.fate_tensura_addon.registry.particle.AllParticles.WIND_STREAK.get(),
                        c.x + Math.cos(a) * rr, c.y + h, c.z + Math.sin(a) * rr,
                        0, -Math.sin(a) * speed, 0.08D, Math.cos(a) * speed, 1.0D);
            }
            // stone and plank carried round inside it
            for (int k = 0; k < 4; k++) {
                double a = -spin * 1.3D + k * Math.PI / 2.0D;
                double rr = s.radius * 0.5D * (0.5D + level.random.nextDouble());
                level.sendParticles(org.cyvitix.fate_tensura_addon.registry.particle.AllParticles.STORM_DEBRIS.get(),
                        c.x + Math.cos(a) * rr, c.y + 0.5D + level.random.nextDouble() * 3.0D, c.z + Math.sin(a) * rr,
                        0, -Math.sin(a) * 0.5D, 0.15D, Math.cos(a) * 0.5D, 1.0D);
            }
            if ((now % 20L) == 0L)
                level.playSound(null, c.x, c.y, c.z, SoundEvents.BREEZE_IDLE_GROUND,
                        SoundSource.PLAYERS, 2.0F, 0.5F);

            // Only the entity pushing and damage are halved; particles and sound above still run
            // every tick.
            if ((now % 2L) != 0L) continue; // move caught entities every other tick

            // caught in the column: lifted, drawn in and spun
            LivingEntity owner = level.getEntity(s.owner) instanceof LivingEntity o ? o : null;
            java.util.List<LivingEntity> caught = level.getEntitiesOfClass(LivingEntity.class,
                    new net.minecraft.world.phys.AABB(c, c).inflate(s.radius, 6.0D, s.radius),
                    e -> e.isAlive() && !e.getUUID().equals(s.owner)
                            && (owner == null || !e.isAlliedTo(owner)));
            for (LivingEntity e : caught) {
                Vec3 rel = e.position().subtract(c);
                double d = Math.sqrt(rel.x * rel.x + rel.z * rel.z);
                // The box is square; this trims it to a cylinder of the storm radius, up to 6
                // blocks above or below the centre.
                if (d > s.radius) continue;
                // lifted, drawn inward and spun round the eye
                Vec3 in = new Vec3(-rel.x, 0, -rel.z).normalize().scale(0.12D);
                Vec3 round = new Vec3(-rel.z, 0, rel.x).normalize().scale(0.35D);
                Vec3 v = e.getDeltaMovement();
                // Existing motion is damped to 60% before the inward and spin pushes are added;
                // vertical speed is capped at 0.6, so an entity at rest gets 0.18 upward each
                // pass.
                e.setDeltaMovement(v.x * 0.6D + in.x + round.x, Math.min(0.6D, v.y * 0.6D + 0.18D),
                        v.z * 0.6D + in.z + round.z);
                // Marks the entity so the changed velocity is sent to clients; without it the lift
                // and spin would not show for players.
                e.hurtMarked = true;
                // Resetting fall distance keeps caught entities from taking fall damage for height
                // gained inside the column.
                e.fallDistance = 0.0F;
                // Runs on even ticks only, so this fires every 10 ticks; clearing invulnerability
                // first lets the hit land even if the entity was just damaged by something else.
                if ((now % 10L) == 0L) {
                    e.invulnerableTime = 0;
                    // With the owner unloaded, damage falls back to plain magic with no attacker,
                    // and allies are no longer excluded by the filter above.
                    e.hurt(owner != null ? level.damageSources().indirectMagic(owner, owner)
                                         : level.damageSources().magic(), s.damage);
                }
            }
        }
    }

    private static void tickSpirals(MinecraftServer server) {
        java.util.Iterator<Spiral> it = SPIRALS.iterator();
        while (it.hasNext()) {
            Spiral s = it.next();
            ServerLevel level = level(server, s.dimension);
            Entity e = level == null ? null : level.getEntity(s.owner);
            // If the owner is gone, dead or in an unloaded level, the spiral is dropped without
            // firing.
            if (!(e instanceof LivingEntity owner) || !owner.isAlive()) { it.remove(); continue; }
            long age = level.getGameTime() - s.start;
            // Chimes every 10 ticks with pitch rising from 0.6 to 1.6 at SPIRAL_TICKS.
            if (age % 10 == 0) level.playSound(null, owner.getX(), owner.getY(), owner.getZ(),
                    SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0F, 0.6F + (float) age / SPIRAL_TICKS);
            // Fires once, at the first tick the age reaches SPIRAL_TICKS, and is then removed.
            if (age < SPIRAL_TICKS) continue;
            loose(level, owner, s);
            it.remove();
        }
    }

    /**
     * Levels are matched by dimension id string; null means the dimension is not loaded and
     * callers drop the effect.
     */
    private static ServerLevel level(MinecraftServer server, String dimension) {
        for (ServerLevel level : server.getAllLevels()) {
            if (level.dimension().location().toString().equals(dimension)) return level;
        }
        return null;
    }

    /** Drop all state. */
    public static void clear() {
        WALLS.clear();
        SEALS.clear();
        STORMS.clear();
        SPIRALS.clear();
    }
}
