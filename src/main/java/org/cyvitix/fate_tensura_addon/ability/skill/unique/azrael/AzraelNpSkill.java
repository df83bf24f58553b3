package org.cyvitix.fate_tensura_addon.ability.skill.unique.azrael;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.azrael.AzraelDeath;
import org.cyvitix.fate_tensura_addon.azrael.AzraelFx;
import org.cyvitix.fate_tensura_addon.azrael.AzraelHold;
import org.cyvitix.fate_tensura_addon.item.azrael.AzraelSwordItem;
import org.cyvitix.fate_tensura_addon.network.AzraelFxPayload;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;
import org.joml.Vector3f;

/**
 * Azrael's noble phantasm.
 * <pre>
 *   Cost 150,000 (75,000 when primed). Needs the Azrael Sword in hand and a living target
 *   in sight. Runs a timed sequence, then goes on cooldown:
 *     the owner walks toward the held target while darkness gathers,
 *     reappears beside the target, plants the sword, and strikes.
 *   Damage is Attack Damage × 8 (× 1.5 more when primed), followed by a true-kill roll.
 *   Feathers keep falling until the sequence ends.
 * </pre>
 */
public class AzraelNpSkill extends EmiyaSkill {
    /**
     * Halved while primed, so a primed cast costs 75,000.
     */
    public static final double COST = 150000.0;
    public static final double REACH = 24.0;
    public static final double DEATH = 100.0;
    public static final double MULT = 8.0;
    public static final double DUST_MULT = 1.5;
    public static final double WALK = 0.07;
    /**
     * Chosen from mastery before this use adds its mastery point, so the use that completes
     * mastery still gets COOLDOWN.
     */
    public static final int COOLDOWN = 600;
    public static final int COOLDOWN_MASTERED = 480;

    /**
     * Lives in the owner's persistent data. A missing key reads as false, so never-primed entities
     * pay full cost.
     */
    private static final String DUST_FLAG = "fate_azrael_dust_primed";

    //Timeline (ticks).
    private static final int SKULL = 164, APPEAR = 198, PLANT = 200, PLANTED = 210;
    private static final int STRIKE = 264, RELEASE = 274, END = 366;

    private static final Vector3f BLUE = new Vector3f(0.2F, 0.5F, 1.0F);
    private static final Vector3f WHITE = new Vector3f(0.95F, 0.97F, 1.0F);
    private static final Vector3f GOLD = new Vector3f(1.0F, 0.85F, 0.5F);
    private static final Vector3f BLACK = new Vector3f(0.04F, 0.04F, 0.08F);

    /** State of one running sequence. */
    private static final class Run {
        final LivingEntity owner, target;
        final ServerLevel level;
        final boolean dust;
        final ItemStack sword;
        Vec3 ownerAt, targetAt;
        Entity planted;
        int tick;

        Run(LivingEntity owner, LivingEntity target, ServerLevel level, boolean dust) {
            this.owner = owner;
            this.target = target;
            this.level = level;
            this.dust = dust;
            // A one-item copy taken at cast time, so the planted display shows the cast sword even
            // if the owner swaps items mid-run.
            this.sword = owner.getMainHandItem().copyWithCount(1);
            this.ownerAt = owner.position();
            this.targetAt = target.position();
        }
    }

    /**
     * Shared by all owners; entries leave only through the iterator in tickAll.
     */
    private static final List<Run> ACTIVE = new ArrayList<>();

    public AzraelNpSkill() {
        super("azrael_np", Skill.SkillType.UNIQUE);
    }

    private static boolean primed(LivingEntity entity) {
        return entity.getPersistentData().getBoolean(DUST_FLAG);
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        // Example: 150,000 normally, 75,000 when the flag is set.
        return primed(entity) ? COST / 2 : COST;
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        // Press-only skill.
        return false;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        if (instance.onCoolDown(0)) return;
        if (!(entity.getMainHandItem().getItem() instanceof AzraelSwordItem)) {
            message(entity, "fate_tensura_addon.skill.azrael_np.no_sword", ChatFormatting.RED);
            return;
        }
        LivingEntity target = MalakAlMawtSkill.looked(entity, REACH);
        if (target == null) {
            message(entity, "fate_tensura_addon.skill.azrael_np.no_target", ChatFormatting.GRAY);
            return;
        }
        // Checked after the sword and target, so those failures return with their message before
        // energy is looked at.
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;
        begin(instance, entity, target, level);
    }

    /** Starts the sequence. Consumes the prime, sets the cooldown and queues the run. */
    public static void begin(ManasSkillInstance instance, LivingEntity entity, LivingEntity target, ServerLevel level) {
        // Read before the flag is removed; the prime applies to this cast only.
        boolean dust = primed(entity);
        entity.getPersistentData().remove(DUST_FLAG);
        instance.setCoolDown(instance.isMastered(entity) ? COOLDOWN_MASTERED : COOLDOWN, 0);
        instance.addMasteryPoint(entity);
        instance.markDirty();
        ACTIVE.add(new Run(entity, target, level, dust));
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                AllSounds.AZRAEL_NP.get(), SoundSource.PLAYERS, 4.0F, 1.0F);
        //Effect payload for players around the pair.
        Vec3 mid = entity.position().add(target.position()).scale(0.5);
        // Example: a target 20 blocks away gives 20 × 0.5 + 12 = 22.
        float radius = (float) (entity.distanceTo(target) * 0.5 + 12);
        // Players within 96 blocks of the midpoint get the effect, lasting RELEASE ticks.
        PacketDistributor.sendToPlayersNear(level, null, mid.x, mid.y, mid.z, 96,
                new AzraelFxPayload(0, 0, mid.x, mid.y, mid.z, radius, RELEASE), new CustomPacketPayload[0]);
    }

    /* ============================================================== tick */

    public static void tickAll() {
        // Each call advances every run by one tick.
        for (Iterator<Run> it = ACTIVE.iterator(); it.hasNext(); ) {
            Run r = it.next();
            //Ends when the owner is gone, or when the target is gone before the strike.
            boolean broken = !r.owner.isAlive() || r.owner.level() != r.level
                    || (r.tick < STRIKE && (!r.target.isAlive() || r.target.level() != r.level));
            // The sword display is discarded on every exit, broken or finished.
            if (broken || r.tick > END) {
                if (r.planted != null) r.planted.discard();
                it.remove();
                continue;
            }
            step(r);
            r.tick++;
        }
    }

    private static void step(Run r) {
        ServerLevel level = r.level;
        LivingEntity o = r.owner;
        LivingEntity t = r.target;
        int k = r.tick;

        //Keep the target frozen until the strike.
        if (k < STRIKE) AzraelHold.hold(t, r.targetAt);
        //Owner walks closer until the reveal, then is held until release.
        if (k < APPEAR) walk(r); else if (k < RELEASE) AzraelHold.hold(o, r.ownerAt);

        //Darkness grows over the first 120 ticks and lasts until the strike.
        if (k < STRIKE) darkness(r, Math.min(1.0, k / 120.0));

        //The owner reappears beside the target.
        if (k == APPEAR) appear(r);
        //The sword is planted; afterwards a gold glow hangs over the target until the strike.
        if (k >= PLANT && k <= PLANTED) plant(r, (k - PLANT) / (double) (PLANTED - PLANT));
        // Every fourth tick from 212 to 260.
        if (k > PLANTED && k < STRIKE && k % 4 == 0)
            glow(level, GOLD, 1.4F, t.getX(), t.getY() + 5, t.getZ(), 4, 0.6, 3.0);

        // At this tick tickAll no longer checks the target, so strike checks liveness itself.
        if (k == STRIKE) strike(r);
        //Feathers keep falling after the strike.
        if (k > STRIKE) feathersFall(r);
    }

    /* ============================================================ phases */

    /** Owner closes in on the target at walking pace, stopping 3 blocks away. */
    private static void walk(Run r) {
        LivingEntity o = r.owner;
        LivingEntity t = r.target;
        // Horizontal only. The goal is the target's live position, which is held at targetAt until
        // STRIKE.
        Vec3 d = t.position().subtract(r.ownerAt).multiply(1, 0, 1);
        if (d.length() > 3.0) {
            // At 0.07 blocks a tick, the 198 walking ticks cover at most about 13.9 blocks.
            Vec3 next = r.ownerAt.add(d.normalize().scale(WALK));
            // A blocked step is dropped, so the owner waits instead of entering a wall.
            if (r.level.noCollision(o, o.getBoundingBox().move(next.subtract(o.position()))))
                r.ownerAt = next;
        }
        AzraelHold.hold(o, r.ownerAt);
        // Turns toward the target every fifth tick.
        if (r.tick % 5 == 0) AzraelHold.face(o, t.position());
        //Heavy step sound every 10 ticks.
        if (r.tick % 10 == 0)
            r.level.playSound(null, o.getX(), o.getY(), o.getZ(), SoundEvents.NETHERITE_BLOCK_STEP,
                    SoundSource.PLAYERS, 1.2F, 0.5F);
        AzraelFx.send(r.level, AllParticles.BLUE_FLAME.get(), o.getX(), o.getY() + 0.1, o.getZ(),
                2, 0.3, 0.05, 0.3, 0.01);
    }

    /** Shadow motes and dark glow around the pair, widening with grow; blinds non-player targets. */
    private static void darkness(Run r, double grow) {
        ServerLevel level = r.level;
        Vec3 mid = r.owner.position().add(r.target.position()).scale(0.5);
        //Shadow motes in a ring around the midpoint of the pair.
        double radius = 3.0 + 8.0 * grow;
        for (int i = 0; i < 14; i++) {
            double a = level.random.nextDouble() * Math.PI * 2;
            // Motes sit between 60% and 100% of the radius out.
            double d = radius * (0.6 + 0.4 * level.random.nextDouble());
            AzraelFx.send(level, AllParticles.SHADOW_MOTE.get(),
                    mid.x + Math.cos(a) * d, mid.y + level.random.nextDouble() * 4, mid.z + Math.sin(a) * d,
                    1, 0, 0, 0, 0);
        }
        glow(level, BLACK, 3.0F, mid.x, mid.y + 1.5, mid.z, 3, radius * 0.6, 1.5);
        //Blindness for non-player targets.
        if (r.target instanceof LivingEntity t && !(t instanceof ServerPlayer) && r.tick % 20 == 0)
            t.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 50, 0, false, false, false));
    }

    /** Owner reappears in front of the target; a white slash with blue threads crosses the target. */
    private static void appear(Run r) {
        ServerLevel level = r.level;
        LivingEntity o = r.owner;
        LivingEntity t = r.target;
        //Move to the near side of the target, just outside its width; stay put if that spot is blocked.
        Vec3 from = o.position();
        Vec3 dir = t.position().subtract(from).multiply(1, 0, 1);
        // If the owner stands on the target, the owner's horizontal look direction is used so
        // normalize has a non-zero vector.
        dir = dir.lengthSqr() < 1.0e-4 ? o.getLookAngle().multiply(1, 0, 1).normalize() : dir.normalize();
        // Example: a 0.6-wide target puts the owner 0.3 + 1.4 = 1.7 blocks short of its centre.
        Vec3 to = t.position().subtract(dir.scale(t.getBbWidth() * 0.5 + 1.4));
        if (level.noCollision(o, o.getBoundingBox().move(to.subtract(from)))) r.ownerAt = to;
        AzraelHold.hold(o, r.ownerAt);
        AzraelHold.face(o, t.position());

        //Diagonal slash of white glow with blue beneath it, across the target.
        Vec3 c = t.getBoundingBox().getCenter();
        Vec3 side = new Vec3(-dir.z, 0, dir.x);
        // About 41 points from -1.6 to 1.6.
        for (double s = -1.6; s <= 1.6; s += 0.08) {
            //Slopes down along the slash and bows toward the owner in the middle.
            Vec3 p = c.add(side.scale(s)).add(0, -s * 0.80, 0).subtract(dir.scale(0.4 * (1.0 - s * s / 2.6)));
            glow(level, WHITE, 1.1F, p.x, p.y, p.z, 1, 0, 0);
            glow(level, BLUE, 0.8F, p.x, p.y - 0.1, p.z, 1, 0.02, 0.02);
        }
        level.playSound(null, c.x, c.y, c.z, SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.PLAYERS, 2.0F, 0.45F);
    }

    /**
     * Spawns an item display of the held sword just ahead of the owner and lowers it as f goes
     * from 0 to 1; plays the landing effects at f = 1. The display is removed when the run ends.
     */
    private static void plant(Run r, double f) {
        ServerLevel level = r.level;
        LivingEntity o = r.owner;
        Vec3 fwd = r.target.position().subtract(o.position()).multiply(1, 0, 1);
        // With no horizontal offset the display sits straight above the owner.
        fwd = fwd.lengthSqr() < 1.0e-4 ? Vec3.ZERO : fwd.normalize();
        //Descends from 2.45 to 1.25 blocks above the owner's feet, slightly in front of them.
        Vec3 at = o.position().add(fwd.scale(0.7)).add(0, 1.25 + (1.0 - f) * 1.2, 0);

        if (r.planted == null) {
            //Spawn the display once; afterwards it is only moved.
            CompoundTag tag = new CompoundTag();
            tag.putString("id", "minecraft:item_display");
            tag.put("item", r.sword.save(level.registryAccess()));
            tag.putString("item_display", "none");
            CompoundTag tr = new CompoundTag();
            // Quaternion (x, y, z, w): half a turn about the z axis.
            tr.put("left_rotation", floats(0, 0, 1, 0));
            // Identity rotation.
            tr.put("right_rotation", floats(0, 0, 0, 1));
            tr.put("translation", floats(0, 0, 0));
            tr.put("scale", floats(0.55F, 0.55F, 0.55F));
            tag.put("transformation", tr);
            //Smooths the movement between teleports on the client.
            tag.putInt("teleport_duration", 2);
            // May yield null. The next plant tick then tries to spawn again instead of
            // teleporting.
            r.planted = EntityType.loadEntityRecursive(tag, level, e -> {
                e.moveTo(at.x, at.y, at.z, o.getYRot(), 0);
                return e;
            });
            if (r.planted != null) level.addFreshEntity(r.planted);
        } else {
            r.planted.teleportTo(at.x, at.y, at.z);
        }

        // Landing effects play once, on tick PLANTED, where f is exactly 1.
        if (f >= 1.0) {
            //Landing effects.
            AzraelFx.send(level, AllParticles.STORM_DEBRIS.get(), at.x, o.getY() + 0.1, at.z, 12, 0.3, 0.05, 0.3, 0.08);
            level.playSound(null, at.x, at.y, at.z, SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 1.0F, 0.5F);
            level.playSound(null, at.x, at.y, at.z, SoundEvents.BELL_BLOCK, SoundSource.PLAYERS, 3.0F, 0.25F);
        }
    }

    /**
     * Blue flame skull shape on a vertical plane at the given point; the eyes glow once age
     * reaches 8.
     */
    private static void skull(ServerLevel level, Vec3 at, int age) {
        double w = 2.2;
        double h = 2.6;
        for (int i = 0; i < 26; i++) {
            double a = level.random.nextDouble() * Math.PI * 2;
            double rr = Math.sqrt(level.random.nextDouble());
            double x = Math.cos(a) * w * rr;
            double y = Math.sin(a) * h * rr;
            //Eye sockets and the jaw notch out of the dome.
            if (y < -h * 0.45 && Math.abs(x) > w * 0.55) continue;
            if (Math.hypot(Math.abs(x) - 0.85, y - 0.5) < 0.45) continue;
            AzraelFx.send(level, AllParticles.BLUE_FLAME.get(),
                    at.x + x, at.y + y, at.z, 1, 0, 0.02, 0, 0);
        }
        if (age >= 8) //eyes light once the form has settled
            for (int side = -1; side <= 1; side += 2)
                glow(level, new Vector3f(0.6F, 0.95F, 1.0F), 1.6F, at.x + side * 0.85, at.y + 0.5, at.z, 2, 0.06, 0.06);
    }

    private static ListTag floats(float... v) {
        ListTag l = new ListTag();
        for (float f : v) l.add(FloatTag.valueOf(f));
        return l;
    }

    /** Deals Attack Damage × MULT (× DUST_MULT when primed), then rolls a true kill. */
    private static void strike(Run r) {
        ServerLevel level = r.level;
        LivingEntity o = r.owner;
        LivingEntity t = r.target;
        DamageSource source = o instanceof Player p ? o.damageSources().playerAttack(p) : o.damageSources().mobAttack(o);
        Vec3 c = t.getBoundingBox().getCenter();
        if (t.isAlive()) {
            // Cleared first so the target's hurt cooldown from recent hits does not absorb the
            // strike.
            t.invulnerableTime = 0; //so recent hits don't block the strike
            // Example: Attack Damage 10 gives 80, or 120 when primed.
            t.hurt(source, (float) (o.getAttributeValue(Attributes.ATTACK_DAMAGE) * MULT * (r.dust ? DUST_MULT : 1.0)));
            // Rolled only if the target survives the damage.
            if (t.isAlive() && AzraelDeath.rollTrue(o, t, DEATH)) AzraelDeath.trueKill(t, source);
        }
        //Feather burst, flash, glow and sounds at the target.
        for (int i = 0; i < 80; i++) {
            double a = level.random.nextDouble() * Math.PI * 2;
            double up = 0.1 + level.random.nextDouble() * 0.5;
            double sp = 0.2 + level.random.nextDouble() * 0.5;
            AzraelFx.send(level, AllParticles.AZRAEL_FEATHER.get(),
                    c.x, c.y, c.z, 0, Math.cos(a) * sp, up, Math.sin(a) * sp, 1);
        }
        AzraelFx.send(level, AllParticles.SPEAR_FLASH.get(), c.x, c.y, c.z, 1, 0, 0, 0, 0);
        glow(level, WHITE, 2.5F, c.x, c.y, c.z, 30, 1.0, 1.2);
        level.playSound(null, c.x, c.y, c.z, SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 2.0F, 0.4F);
        level.playSound(null, c.x, c.y, c.z, SoundEvents.BELL_RESONATE, SoundSource.PLAYERS, 3.0F, 0.4F);
        // The message appears whenever the target is dead after the strike, whether from the
        // damage or the true kill.
        if (!t.isAlive() && o instanceof Player p)
            p.displayClientMessage(Component.translatable("fate_tensura_addon.skill.azrael_np.death",
                    t.getDisplayName()).withStyle(ChatFormatting.AQUA), false);
    }

    /** Feathers drifting down around the target's starting position. */
    private static void feathersFall(Run r) {
        ServerLevel level = r.level;
        Vec3 c = r.targetAt;
        // Six feathers a tick until tick 294, then two.
        int n = r.tick < RELEASE + 20 ? 6 : 2; //thin out toward the end
        for (int i = 0; i < n; i++)
            AzraelFx.send(level, AllParticles.AZRAEL_FEATHER.get(),
                    c.x + (level.random.nextDouble() - 0.5) * 12,
                    c.y + 1.5 + level.random.nextDouble() * 3.0,
                    c.z + (level.random.nextDouble() - 0.5) * 12,
                    0, 0, -0.02, 0, 1);
    }

    /**
     * spread is applied on x and z, spreadY on y, with speed 0.01.
     */
    private static void glow(ServerLevel level, Vector3f colour, float size,
                             double x, double y, double z, int n, double spread, double spreadY) {
        AzraelFx.send(level, new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), colour, size),
                x, y, z, n, spread, spreadY, spread, 0.01);
    }
}
