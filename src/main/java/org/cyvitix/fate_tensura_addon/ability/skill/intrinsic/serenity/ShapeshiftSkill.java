/*
 * Lets a player take on the appearance of a player or human-like entity, and drop it again.
 * onPressed runs on the server: it casts a view ray up to RANGE blocks through lookedAt, filters
 * the hit with becomable, checks COST energy, then hands the change to Shapeshift and plays a
 * smoke puff. A flag in the skill instance's tag is set in onPressed and cleared in onRelease, so
 * holding the key acts once. choose handles a pick from the disguise menu, repeating the energy
 * check, message and mastery for a named online player.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.serenity;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.data.TensuraEntityTags;
import io.github.manasmods.tensura.entity.template.PlayerLikeEntity;
import io.github.manasmods.tensura.util.EnergyHelper;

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
import net.minecraft.world.entity.monster.AbstractIllager;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.network.ShapeshiftPayloads;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;

/**
 * Intrinsic Shapeshift. Pressing while looking at a player or a human-like entity takes on its
 * appearance; pressing while looking at nothing reverts an active disguise. Sneaking while pressing
 * opens the disguise menu.
 */
public class ShapeshiftSkill extends Skill {
    /**
     * Length in blocks of the view ray; the ray ends at eye position plus the look vector scaled
     * by 16.
     */
    public static final double RANGE = 16.0;
    /** Magicule cost of taking on an appearance. */
    public static final double COST = 2000.0;

    /**
     * Tag key for the press flag; it stays true from a press until onRelease writes false.
     */
    private static final String PRESS_GUARD = "fate_shapeshift_guard";

    public ShapeshiftSkill() {
        super(SkillType.INTRINSIC);
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/shapeshift.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.shapeshift");
    }

    public MutableComponent getColoredName() {
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.shapeshift.description");
    }

    /**
     * Zero acquiring cost and zero learning points are required.
     */
    public double getDefaultAcquiringMagiculeCost() {
        return 0.0D;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int skillMode) {
        return 0.0D;
    }

    /** Disguises as the looked-at target, reverts when looking at nothing, or opens the menu while sneaking. */
    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Clients and non-player entities return before the flag is touched.
        if (!(entity instanceof ServerPlayer player) || !(entity.level() instanceof ServerLevel level)) return;
        if (instance.getOrCreateTag().getBoolean(PRESS_GUARD)) return;    // act once per press until released
        instance.getOrCreateTag().putBoolean(PRESS_GUARD, true);

        // Sneaking opens the disguise menu.
        if (player.isShiftKeyDown()) {
            // The menu is told whether the player is currently disguised; opening it costs no
            // energy and gives no mastery.
            PacketDistributor.sendToPlayer(player,
                    new ShapeshiftPayloads.OpenMenu(Shapeshift.disguised(player)));
            return;
        }

        // Null covers both hitting nothing and hitting a living entity that becomable rejects, so
        // looking at a rejected mob also reverts.
        LivingEntity target = lookedAt(player);
        if (target == null) {
            // Nothing in sight: revert an active disguise.
            if (Shapeshift.disguised(player)) {
                Shapeshift.clear(player);
                puff(level, player);
                player.displayClientMessage(Component.translatable("fate_tensura_addon.shapeshift.revert")
                        .withStyle(ChatFormatting.GRAY), true);
            } else {
                player.displayClientMessage(Component.translatable("fate_tensura_addon.shapeshift.no_target")
                        .withStyle(ChatFormatting.GRAY), true);
            }
            return;
        }
        // The energy check is reached only with a valid target, so reverting never reaches it; on
        // failure it returns silently and the flag stays set until release.
        if (EnergyHelper.isOutOfEnergy(player, 0.0D, COST)) return;

        // Players go through asPlayer, every other accepted entity through asEntity.
        if (target instanceof Player other) Shapeshift.asPlayer(player, other);
        else Shapeshift.asEntity(player, target);

        puff(level, player);
        player.displayClientMessage(Component.translatable("fate_tensura_addon.shapeshift.became",
                target.getDisplayName()).withStyle(ChatFormatting.DARK_PURPLE), true);
        // Mastery is granted only for a successful disguise, not for reverts, menu opening or
        // failed attempts.
        instance.addMasteryPoint(player);
        instance.markDirty();
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        instance.getOrCreateTag().putBoolean(PRESS_GUARD, false);   // re-arm for the next press
    }

    /**
     * Applies a pick from the disguise menu: the all-zero UUID reverts, otherwise the player takes on
     * the appearance of the online player with that UUID.
     */
    public static void choose(ServerPlayer player, UUID uuid) {
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(player)
                .getSkill(PersonalFateSkill.SHAPESHIFT.get()).orElse(null);
        // A player who does not own the skill gets no effect from a menu pick.
        if (instance == null || !(player.level() instanceof ServerLevel level)) return;
        if (uuid.getMostSignificantBits() == 0L && uuid.getLeastSignificantBits() == 0L) {
            Shapeshift.clear(player); puff(level, player); return;
        }
        // Only online players can be picked; an unknown or offline UUID, or the player's own, is
        // ignored with no message.
        ServerPlayer other = player.server.getPlayerList().getPlayer(uuid);
        if (other == null || other == player) return;
        if (EnergyHelper.isOutOfEnergy(player, 0.0D, COST)) return;
        Shapeshift.asPlayer(player, other);
        puff(level, player);
        player.displayClientMessage(Component.translatable("fate_tensura_addon.shapeshift.became",
                other.getGameProfile().getName()).withStyle(ChatFormatting.DARK_PURPLE), true);
        instance.addMasteryPoint(player);
        instance.markDirty();
    }

    /**
     * Returns the first living, alive entity other than the player along the view ray, or null if
     * none is hit or becomable rejects it.
     */
    private static @Nullable LivingEntity lookedAt(Player player) {
        Vec3 eye = player.getEyePosition();
        Vec3 to = eye.add(player.getLookAngle().scale(RANGE));
        HitResult block = player.level().clip(new ClipContext(eye, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        // Blocks cut the ray short so entities behind walls are not picked; a wall 5 blocks away
        // ends the entity search at 5 blocks instead of 16.
        if (block.getType() != HitResult.Type.MISS) to = block.getLocation();
        // The search box is the player's box stretched along the ray and grown by 1 block, so
        // entities just beside the line are still tested.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(player.level(), player, eye, to,
                player.getBoundingBox().expandTowards(to.subtract(eye)).inflate(1.0D),
                e -> e instanceof LivingEntity && e != player && e.isAlive());
        if (hit == null || !(hit.getEntity() instanceof LivingEntity target)) return null;
        return becomable(target) ? target : null;
    }

    /**
     * Any Player qualifies; other living entities need the HUMAN or SERVANT trait, the HUMAN_LIKE
     * tag, or one of the listed classes. Non-living entities never qualify.
     */
    public static boolean becomable(Entity target) {
        if (target instanceof Player) return true;
        if (!(target instanceof LivingEntity living)) return false;
        return FateTraits.has(living, FateTrait.HUMAN) || FateTraits.has(living, FateTrait.SERVANT)
                || target instanceof PlayerLikeEntity || target.getType().is(TensuraEntityTags.HUMAN_LIKE)
                || target instanceof AbstractVillager || target instanceof AbstractIllager || target instanceof Witch
                || target instanceof AbstractPiglin || target instanceof Zombie // all subsume Drowned
                || target instanceof AbstractSkeleton;   // Skeleton/WitherSkeleton/Stray
    }

    /**
     * 30 smoke particles spread around the player's mid-height; passing null as the sound's player
     * makes everyone nearby hear it, the user included.
     */
    private static void puff(ServerLevel level, Player player) {
        level.sendParticles(ParticleTypes.SMOKE, player.getX(), player.getY(0.5), player.getZ(),
                30, 0.35, 0.8, 0.35, 0.02);
        level.playSound(null, player.blockPosition(), SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.PLAYERS, 0.7F, 1.2F);
    }

    /**
     * Zero here; the only energy gate is the explicit COST check in onPressed and choose.
     */
    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0.0D;
    }

    /**
     * There is no per-tick work.
     */
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }
}
