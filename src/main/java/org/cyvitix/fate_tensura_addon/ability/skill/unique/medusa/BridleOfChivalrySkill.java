package org.cyvitix.fate_tensura_addon.ability.skill.unique.medusa;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.entity.monster.PegasusEntity;
import io.github.manasmods.tensura.registry.entity.MonsterEntityTypes;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley;
import org.cyvitix.fate_tensura_addon.network.BridleCometPayload;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Bridle of Chivalry: a press summons a tamed, saddled pegasus and mounts the
 * player on it; a press while riding that pegasus starts the comet dive, which
 * ends in an area blast, dismisses the pegasus and starts the cooldown.
 */
public class BridleOfChivalrySkill extends Skill {

    /** Energy cost of the summon; halved once mastered. */
    public static final double SUMMON_COST = 30000.0D;

    /** Energy cost of the comet; halved once mastered. */
    public static final double COMET_COST = 200000.0D;

    /** Cooldown after the impact, in seconds. */
    public static final int COOLDOWN_SECONDS = 25;

    /** Longest the dive lasts before the impact, in ticks. */
    public static final int COMET_MAX_TICKS = 80;

    /** Dive speed of the comet. */
    public static final double COMET_SPEED = 2.6D;

    /**
     * Radius in blocks of the impact; damage at the centre is the full value and falls to half at
     * this distance.
     */
    public static final double IMPACT_RADIUS = 18.0D;
    public static final float IMPACT_DAMAGE = 800.0F;

    /** Persistent tag on a summoned pegasus holding the UUID of the player who called it. */
    public static final String PEGASUS_OWNER_KEY = "fate_bridle_owner";

    /**
     * Instance tag holding the UUID of this instance's current pegasus; its absence means nothing
     * is summoned.
     */
    private static final String PEGASUS_KEY = "fate_bridle_pegasus";
    /**
     * Instance tag holding the game time at which the dive ends; absent or 0 means no dive is
     * running.
     */
    private static final String COMET_KEY = "fate_bridle_comet_until";

    public BridleOfChivalrySkill() {
        super(SkillType.UNIQUE);
    }

    public static Optional<ManasSkillInstance> instanceOf(LivingEntity entity) {
        return SkillAPI.getSkillsFrom(entity).getSkill(NoblePhantasmFateSkill.BRIDLE_OF_CHIVALRY.get());
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Runs only for players on the server.
        if (!(entity instanceof Player player) || !(entity.level() instanceof ServerLevel level)) {
            return;
        }
        boolean mastered = instance.isMastered(entity);
        // The cooldown is checked before both branches, so it blocks the summon and the comet
        // alike.
        if (instance.onCoolDown(mode)) {
            message(player, "fate_tensura_addon.skill.bridle_of_chivalry.cooldown", ChatFormatting.GRAY);
            return;
        }

        PegasusEntity own = ownPegasus(player, instance);
        if (own != null) {
            // Riding the summoned pegasus: the press starts the comet, unless one is already running.
            if (instance.getOrCreateTag().getLong(COMET_KEY) > level.getGameTime()) {
                return;
            }
            // 100000 is half of COMET_COST, matching the halving used for the summon.
            if (EnergyHelper.isOutOfEnergy(entity, 0.0D, mastered ? 100000.0D : COMET_COST)) {
                return;
            }
            // Stores the deadline, not a duration: at game time 1000 the dive must end by 1080.
            instance.getOrCreateTag().putLong(COMET_KEY, level.getGameTime() + COMET_MAX_TICKS);
            instance.markDirty();
            // Tell the client the comet has started.
            if (player instanceof ServerPlayer serverPlayer) {
                PacketDistributor.sendToPlayer(serverPlayer, new BridleCometPayload(COMET_MAX_TICKS));
            }
            level.playSound(null, player.getX(), player.getY(), player.getZ(), AllSounds.BELLEROPHON_CRY.get(), SoundSource.PLAYERS, 3.0F, 1.0F);
            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 2.0F, 1.5F);
            level.sendParticles(ParticleTypes.FLASH, own.getX(), own.getY(0.5), own.getZ(), 2, 0, 0, 0, 0);
            return;
        }

        // No summon while a beast is dominated through Bellerophon.
        if (BellerophonSkill.hasDominated(entity)) {
            message(player, "fate_tensura_addon.skill.bridle_of_chivalry.bound_beast", ChatFormatting.RED);
            return;
        }
        // Mastered cost is 15000.
        if (EnergyHelper.isOutOfEnergy(entity, 0.0D, mastered ? SUMMON_COST / 2.0D : SUMMON_COST)) {
            return;
        }

        PegasusEntity pegasus = MonsterEntityTypes.PEGASUS.get().create(level);
        if (pegasus == null) {
            return;
        }
        pegasus.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), 0.0F);
        pegasus.tame(player);
        pegasus.setSaddled(true);
        // The owner mark lives on the entity itself and is what isSummoned tests; the instance tag
        // only links back by UUID.
        pegasus.getPersistentData().putUUID(PEGASUS_OWNER_KEY, player.getUUID());
        // Same stat bonus as Bellerophon's mounts, scaled by mastery.
        BellerophonSkill.applyBonus(pegasus, mastered);
        // Healing comes after the bonus so that any raised maximum health is filled.
        pegasus.setHealth(pegasus.getMaxHealth());
        level.addFreshEntity(pegasus);
        // Passing true forces the mount past the usual riding checks.
        player.startRiding(pegasus, true);

        // ownPegasus matches the ridden entity against this UUID, so no other pegasus can trigger
        // the comet.
        instance.getOrCreateTag().putUUID(PEGASUS_KEY, pegasus.getUUID());
        instance.markDirty();

        level.sendParticles(halo(), pegasus.getX(), pegasus.getY(0.5), pegasus.getZ(), 40, 1.0, 1.0, 1.0, 0.05);
        level.playSound(null, pegasus.getX(), pegasus.getY(), pegasus.getZ(), SoundEvents.HORSE_AMBIENT, SoundSource.PLAYERS, 1.5F, 1.2F);
        level.playSound(null, pegasus.getX(), pegasus.getY(), pegasus.getZ(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.5F, 1.0F);
    }

    /** The pegasus the player rides, if it is the one this skill summoned; otherwise null. */
    @Nullable
    private static PegasusEntity ownPegasus(Player player, ManasSkillInstance instance) {
        if (!(player.getVehicle() instanceof PegasusEntity pegasus)) {
            return null;
        }
        // A pegasus whose UUID differs from the stored one yields null.
        return instance.getOrCreateTag().hasUUID(PEGASUS_KEY)
                && pegasus.getUUID().equals(instance.getOrCreateTag().getUUID(PEGASUS_KEY))
                ? pegasus : null;
    }

    /** Whether the entity is a pegasus summoned by this skill. */
    public static boolean isSummoned(Entity entity) {
        return entity instanceof PegasusEntity && entity.getPersistentData().hasUUID(PEGASUS_OWNER_KEY);
    }

    /**
     * Per-tick update of the comet: dismisses the pegasus once the player is no
     * longer riding it, and impacts on contact, in water or when time runs out.
     */
    public static void cometTick(ManasSkillInstance instance, Player player, ServerLevel level) {
        if (!instance.getOrCreateTag().hasUUID(PEGASUS_KEY)) {
            return;
        }
        PegasusEntity pegasus = ownPegasus(player, instance);
        // Once the player is not riding the stored pegasus, it is removed and both tags are
        // cleared.
        if (pegasus == null) {
            dismiss(instance, level);
            return;
        }
        // With a pegasus summoned but no dive started, nothing more happens.
        if (instance.getOrCreateTag().getLong(COMET_KEY) == 0L) {
            return;
        }
        // No fall damage for rider or mount during the dive.
        player.fallDistance = 0.0F;
        pegasus.fallDistance = 0.0F;
        level.sendParticles(star(), pegasus.getX(), pegasus.getY(0.5), pegasus.getZ(), 12, 0.6, 0.6, 0.6, 0.02);
        level.sendParticles(halo(), pegasus.getX(), pegasus.getY(0.5), pegasus.getZ(), 6, 1.2, 1.2, 1.2, 0.0);

        // The time limit is the final trigger, so the dive always ends by the stored deadline.
        boolean struck = pegasus.onGround() || pegasus.horizontalCollision || pegasus.verticalCollision
                || pegasus.isInWater() || level.getGameTime() >= instance.getOrCreateTag().getLong(COMET_KEY);
        if (struck) {
            impact(instance, player, pegasus, level);
        }
    }

    /**
     * Keeps the dive pointing downward: a look with a vertical part above -0.35
     * is pushed down to -0.35 and normalized; steeper looks pass unchanged.
     */
    public static Vec3 diveDirection(Vec3 look) {
        // A level look (0, 0, 1) becomes about (0, -0.33, 0.94); a look of exactly -0.35 passes
        // unchanged.
        return look.y > -0.35 ? new Vec3(look.x, -0.35, look.z).normalize() : look;
    }

    private static void impact(ManasSkillInstance instance, Player player, PegasusEntity pegasus, ServerLevel level) {
        // The blast is centred on the pegasus and passes it as the mount, so neither rider nor
        // mount is hit.
        strike(player, pegasus, pegasus.position(), level);
        player.fallDistance = 0.0F;
        // Tell the client the comet is over.
        if (player instanceof ServerPlayer serverPlayer) {
            PacketDistributor.sendToPlayer(serverPlayer, new BridleCometPayload(0));
        }
        instance.getOrCreateTag().remove(COMET_KEY);
        // The cooldown starts only at impact, not when the dive begins.
        instance.setCoolDown(COOLDOWN_SECONDS, 0);
        instance.addMasteryPoint(player);
        // The player is unmounted before dismissal; dismiss also clears the comet key again.
        player.stopRiding();
        dismiss(instance, level);
    }

    /**
     * Impact blast: hurts and knocks back every living, non-friendly entity
     * within {@link #IMPACT_RADIUS} of the centre, except the owner and the
     * mount, with damage falling from full at the centre to half at the rim.
     */
    public static void strike(LivingEntity owner, Entity mount, Vec3 centre, ServerLevel level) {
        var source = owner.damageSources().explosion(owner, owner);
        // The box is only a coarse search; the distance test trims it to a sphere of
        // IMPACT_RADIUS.
        for (var raw : level.getEntitiesOfClass(LivingEntity.class, new AABB(centre, centre).inflate(IMPACT_RADIUS),
                e -> e != owner && e != mount && e.isAlive() && !ArquebusVolley.isFriendly(owner, e)
                        && e.position().distanceTo(centre) <= IMPACT_RADIUS)) {
            double distance = raw.position().distanceTo(centre);
            // At distance 0 this deals 800, at 9 blocks 600, at 18 blocks 400.
            raw.hurt(source, (float) (IMPACT_DAMAGE * (1.0D - 0.5D * (distance / IMPACT_RADIUS))));
            // A target exactly at the centre gives a zero vector, so the push is straight up.
            Vec3 away = raw.position().subtract(centre).normalize();
            raw.push(away.x * 2.0, 0.8, away.z * 2.0);
            // Marks the entity so the new velocity is sent to clients.
            raw.hurtMarked = true;
        }
        for (int i = 0; i < 4; i++) {
            level.sendParticles(ParticleTypes.FLASH, centre.x, centre.y + 1.0, centre.z, 1, 0, 0, 0, 0);
        }
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, centre.x, centre.y + 0.5, centre.z, 3, 2.0, 0.5, 2.0, 0);
        level.sendParticles(star(), centre.x, centre.y + 1.0, centre.z, 120, 7.2, 1.5, 7.2, 0.3);
        level.sendParticles(halo(), centre.x, centre.y + 1.0, centre.z, 80, 9.0, 2.0, 9.0, 0.2);
        level.playSound(null, centre.x, centre.y, centre.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 4.0F, 0.6F);
        level.playSound(null, centre.x, centre.y, centre.z, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 3.0F, 1.2F);
    }

    private static void dismiss(ManasSkillInstance instance, ServerLevel level) {
        // The UUID is read before the tags are cleared, so the entity can still be found
        // afterwards.
        UUID id = instance.getOrCreateTag().hasUUID(PEGASUS_KEY) ? instance.getOrCreateTag().getUUID(PEGASUS_KEY) : null;
        instance.getOrCreateTag().remove(PEGASUS_KEY);
        instance.getOrCreateTag().remove(COMET_KEY);
        instance.markDirty();
        // If the pegasus is not loaded in this level, the tags are cleared anyway and the entity
        // is left alone.
        if (id != null && level.getEntity(id) instanceof PegasusEntity pegasus) {
            vanish(pegasus, level);
        }
    }

    /** Ejects the riders and removes the summoned pegasus in a halo. */
    public static void vanish(PegasusEntity pegasus, ServerLevel level) {
        level.sendParticles(halo(), pegasus.getX(), pegasus.getY(0.5), pegasus.getZ(), 30, 0.8, 0.8, 0.8, 0.05);
        // Riders are ejected before the entity is discarded.
        pegasus.ejectPassengers();
        pegasus.discard();
    }

    public static FateColoredParticleOptions star() {
        return new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), new Vector3f(1.0F, 0.95F, 0.75F), 1.2F);
    }

    public static FateColoredParticleOptions halo() {
        return new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), new Vector3f(0.75F, 0.85F, 1.0F), 1.6F);
    }

    private static void message(Player player, String key, ChatFormatting color) {
        // True shows the message above the hotbar instead of in chat.
        player.displayClientMessage(Component.translatable(key).withStyle(color), true);
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/unique/bridle_of_chivalry.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.bridle_of_chivalry");
    }

    public MutableComponent getColoredName() {
        return getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.bridle_of_chivalry.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0.0D;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0.0D;
    }

    /**
     * No per-tick hook runs from this skill; cometTick must be driven from elsewhere.
     */
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }
}
