package org.cyvitix.fate_tensura_addon.magus.aozaki;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.network.AozakiPayloads;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;
import org.joml.Vector3f;

/**
 * Aozaki's Redshift state (full magicules, Overload kept open, +50% damage dealt) and the
 * Starbow: a rooted channel followed by a 192-block beam that drills a bore and craters where it hits.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class Redshift {

    /** How long Redshift stays on once triggered — about five minutes. */
    public static final int DURATION = 6000;
    /** Damage multiplier for her hits while inside Redshift. */
    public static final double DAMAGE = 1.5;

    // Starbow cue offsets (ticks after the shot is loosed).
    public static final int SKY_AT = 28;
    public static final int KNEEL_AT = 33;
    public static final int HALO_AT = 80;
    public static final int BARREL_AT = 128;
    public static final int BARREL_STEP = 20;
    public static final int FIRE_AT = 263;
    public static final int WHITE_AT = 305;
    public static final int END_AT = 340;

    /** Beam reach, beam width, bore radius and tunnel length (blocks). */
    public static final double LENGTH = 192.0;
    public static final double WIDTH = 5.0;
    public static final double BORE = 3.5;
    public static final double BORE_LENGTH = 160.0;

    /**
     * One id serves both attributes, so removal finds whichever modifier root added.
     */
    private static final ResourceLocation ROOT =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "starbow_root");
    private static final Vector3f RED = new Vector3f(0.9f, 0.15f, 0.2f);
    private static final Vector3f BLUE = new Vector3f(0.35f, 0.65f, 1.0f);

    /** Shooter uuid → game time an in-progress Starbow was loosed. */
    private static final Map<UUID, Long> SHOTS = new HashMap<>();
    /** Players we've seen inside Redshift — drives the exit cleanup (overload close). */
    private static final Set<UUID> IN_REDSHIFT = new HashSet<>();

    private Redshift() {
    }

    public static boolean active(LivingEntity entity) {
        return entity.hasEffect(AllEffects.REDSHIFT);
    }

    /** Starts Redshift: apply the effects, fill magicules, and notify nearby clients. */
    static void start(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // 6000 ticks at 20 per second is five minutes.
        player.addEffect(new MobEffectInstance(AllEffects.REDSHIFT, DURATION, 0, false, false, true));
        player.addEffect(new MobEffectInstance(AllEffects.OVERLOAD, 50, 0, false, false, true));
        fill(player);
        heartbeat(player);
        OverloadSkill.heartbeat(player);
        // A ring of alternating red and blue glow bursting outward around her.
        for (int i = 0; i < 60; i++) {
            // Sixty points sit 6° apart at a radius of 1.2 to 1.8. With a count of 0, the offsets
            // act as each particle's outward velocity.
            double a = i * Math.PI * 2 / 60, r = 1.2 + level.random.nextDouble() * 0.6;
            level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(),
                            i % 2 == 0 ? RED : BLUE, 1f),
                    player.getX() + Math.cos(a) * r, player.getY(0.6), player.getZ() + Math.sin(a) * r,
                    0, Math.cos(a) * 0.15, 0.08, Math.sin(a) * 0.15, 1);
        }
        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE,
                SoundSource.PLAYERS, 2f, 0.6f);
        level.playSound(null, player.blockPosition(), AllSounds.AOKO_DRAW_CHARGE.get(),
                SoundSource.PLAYERS, 1.5f, 0.8f);
    }

    /** Ends Redshift; the tick handler then closes Overload. */
    static void end(ServerPlayer player) {
        player.removeEffect(AllEffects.REDSHIFT);
    }

    /**
     * The existence is written and marked dirty only when below max, not on every tick.
     */
    private static void fill(Player player) {
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        double max = EnergyHelper.getMaxMagicule(player);
        if (existence.getMagicule() < max) {
            existence.setMagicule(max);
            existence.markDirty();
        }
    }

    private static void heartbeat(Player player) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new AozakiPayloads.Redshift(player.getId()));
    }

    /** Drives the Starbow timeline + Redshift upkeep, per player tick. */
    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post event) {
        // Only server-side ticks drive the timeline and upkeep.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // The Starbow timeline runs before the Redshift check, so a shot in progress finishes even
        // after Redshift ends.
        Long shot = SHOTS.get(player.getUUID());
        if (shot != null) {
            starbow(player, player.serverLevel().getGameTime() - shot);
        }

        // IN_REDSHIFT.remove is true only for a player seen active, so Overload is closed once, on
        // the first tick after the effect ends.
        if (!active(player)) {
            // Leaving Redshift closes Overload too.
            if (IN_REDSHIFT.remove(player.getUUID()) && OverloadSkill.active(player)) {
                OverloadSkill.close(player, "closed");
            }
            return;
        }
        IN_REDSHIFT.add(player.getUUID());
        fill(player);
        // Overload lasts 50 ticks and is re-applied every 20, so it never lapses while Redshift
        // holds.
        if (player.tickCount % 20 == 0) {
            // Keep Overload topped up while Redshift lasts.
            player.addEffect(new MobEffectInstance(AllEffects.OVERLOAD, 50, 0, false, false, true));
            heartbeat(player);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Un-rooting happens only when a shot was in progress at logout.
        if (SHOTS.remove(event.getEntity().getUUID()) != null) {
            root(event.getEntity(), false); // never leave a player rooted
        }
    }

    /** The boost: everything she hits inside Redshift lands harder. */
    @SubscribeEvent
    public static void onHurt(LivingIncomingDamageEvent event) {
        // Any living attacker carrying the effect gets the boost, not only players. Self-inflicted
        // damage is excluded. A 10-point hit becomes 15.
        if (event.getSource().getEntity() instanceof LivingEntity attacker
                && attacker != event.getEntity() && active(attacker)) {
            event.setAmount(event.getAmount() * (float) DAMAGE);
        }
    }

    static boolean shooting(Player player) {
        return SHOTS.containsKey(player.getUUID());
    }

    /** Loose the shot: root her, start the timeline, and tell nearby clients. */
    static void loose(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // The game time is stored so that t counts elapsed ticks. Loosing again overwrites it and
        // restarts the timeline.
        SHOTS.put(player.getUUID(), level.getGameTime());
        root(player, true);
        Vec3 p = player.position();
        // Phase 0 sends the player position as both ends. The fire phase uses phase 1 with the
        // real beam.
        PacketDistributor.sendToPlayersNear(level, null, p.x, p.y, p.z, 256,
                new AozakiPayloads.Starbow(player.getId(), 0, p.toVector3f(), p.toVector3f()));
        level.playSound(null, player.blockPosition(), AllSounds.AOKO_STARBOW.get(),
                SoundSource.PLAYERS, 6f, 1f);
    }

    /** Roots the player in place (no walking or jumping) while the Starbow runs. */
    private static void root(Player player, boolean on) {
        root(player.getAttribute(Attributes.MOVEMENT_SPEED), on);
        root(player.getAttribute(Attributes.JUMP_STRENGTH), on);
    }

    private static void root(AttributeInstance inst, boolean on) {
        if (inst == null) {
            return;
        }
        // Removing first keeps the modifier from being added twice and makes un-rooting
        // repeatable.
        inst.removeModifier(ROOT);
        if (on) {
            // ADD_MULTIPLIED_TOTAL with -1.0 scales the final value by (1 - 1) = 0, so speed and
            // jump become zero.
            inst.addTransientModifier(new AttributeModifier(ROOT, -1.0,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    private static void starbow(ServerPlayer player, long t) {
        ServerLevel level = player.serverLevel();
        // Cleanup happens on the first tick past END_AT (340 ticks, about 17 s), or on death.
        if (!player.isAlive() || t > END_AT) {
            SHOTS.remove(player.getUUID());
            root(player, false); // the snap-back — always, even if she died mid-channel
            return;
        }
        // Exact equality means the beam fires once, 263 ticks after the loose.
        if (t == FIRE_AT) {
            fire(player, level);
        }
    }

    private static void fire(ServerPlayer player, ServerLevel level) {
        Vec3 dir = player.getLookAngle();
        Vec3 from = AozakiArm.hand(player, 1f);
        Vec3 end = from.add(dir.scale(LENGTH));

        // Damage scales with Fifth Magic mastery, its potency and her destruction bonus.
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(player)
                .getSkill(MagecraftSkills.FIFTH_MAGIC.get()).orElse(null);
        // m is clamped to 0..1. Math.max(1, …) keeps a zero max mastery from dividing by zero.
        double m = instance == null ? 0 : Math.max(0, Math.min(1,
                instance.getMastery() / Math.max(1, instance.getMaxMastery())));
        // The base runs from 2500 at m = 0 to 5000 at m = 1 (3750 at m = 0.5), before the potency
        // and destruction factors.
        float damage = (float) ((2500.0 + 2500.0 * m)
                * MagecraftSkills.FIFTH_MAGIC.get().potency(player, 3)
                * MagicBulletSkill.destruction(player));
        DamageSource source =
                MagecraftHelper.source(instance, player, player, TensuraDamageTypes.MAGIC_GENERIC, 3);

        // Hit every target whose box comes within WIDTH of the beam line.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(from, end).inflate(6.0),
                e -> e != player && e.isAlive() && !e.isAlliedTo(player) && !player.isAlliedTo(e))) {
            Vec3 c = target.getBoundingBox().getCenter();
            // k projects the target's centre onto the beam segment and is clamped to 0..1, giving
            // the closest beam point. For example, a centre 48 blocks along the 192-block beam
            // gives k = 0.25.
            double k = Math.max(0, Math.min(1,
                    c.subtract(from).dot(end.subtract(from)) / end.subtract(from).lengthSqr()));
            // The target is hit when its box, grown by WIDTH (5) on every side, contains that
            // closest point. The 6.0 inflate on the query box is only a coarse first cut.
            if (!target.getBoundingBox().inflate(WIDTH).contains(from.add(end.subtract(from).scale(k)))) {
                continue; // alive but off the beam's line — not in the beam
            }
            // Ignore invulnerability frames.
            target.invulnerableTime = 0;
            target.hurt(source, damage);
            // The push is horizontal along her aim plus a fixed 0.6 lift, whatever the pitch.
            target.push(dir.x * 3, 0.6, dir.z * 3); // blown back-and-up off her aim line
            // This flag sends the new velocity to clients.
            target.hurtMarked = true;
        }

        // Drill the bore, then crater where the eye line hits a block.
        Vec3 eye = player.getEyePosition();
        // The clip runs before the tunnel is drilled, so the crater lands on the terrain as it
        // stood before the bore. It is aimed from the eye, while the bore starts at the hand.
        BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(dir.scale(LENGTH)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // The bore runs from 3 blocks ahead of the hand out to 160. The beam and crater reach 192.
        AozakiBlast.tunnel(level, player, from.add(dir.scale(3)), from.add(dir.scale(BORE_LENGTH)),
                BORE);
        if (hit.getType() != HitResult.Type.MISS) {
            AozakiBlast.crater(level, player, hit.getLocation(), 9);
        }

        // Show the beam to everyone nearby.
        PacketDistributor.sendToPlayersNear(level, null, from.x, from.y, from.z, 320,
                new AozakiPayloads.Starbow(player.getId(), 1, from.toVector3f(), end.toVector3f()));

        if (hit.getType() != HitResult.Type.MISS) {
            level.playSound(null, hit.getLocation().x, hit.getLocation().y, hit.getLocation().z,
                    SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 8f, 0.5f);
        }

        // Mastery is granted only when the Fifth Magic skill instance exists.
        if (instance != null) {
            instance.addMasteryPoint(player);
        }
        player.displayClientMessage(Component.translatable("fate_tensura_addon.fifth_magic.starbow_fired")
                .withStyle(ChatFormatting.AQUA), true);
    }
}
