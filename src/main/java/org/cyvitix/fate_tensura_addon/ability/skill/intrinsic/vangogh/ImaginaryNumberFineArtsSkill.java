package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vangogh;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.art.ArtSpells;
import org.cyvitix.fate_tensura_addon.art.Artwork;
import org.cyvitix.fate_tensura_addon.block.art.ArtDisplayBlockEntity;
import org.cyvitix.fate_tensura_addon.block.art.EaselBlock;
import org.cyvitix.fate_tensura_addon.entity.ArtCasterEntity;
import org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.jetbrains.annotations.Nullable;

/**
 * "Imaginary Number: Fine Arts" (虚数·画廊) — the owner channels one of her learned spells through an
 * artwork she owns. Each artwork keeps its own chosen spell and mode, finds its own target and casts on
 * its own rhythm.
 *
 * <p>Mechanism: for each cast action the owner is moved in front of the artwork and turned toward the
 * target, the action runs, and everything is restored in {@code finally}. Projectiles she fires meanwhile
 * are re-owned by an {@link ArtCasterEntity} standing at the art; effects an ally spell gives her are moved
 * to the target. Magicule spent is partly refunded afterwards.
 */
public class ImaginaryNumberFineArtsSkill extends VanGoghSkill {
    /**
     * Search radius in blocks around the art's origin; findTarget checks squared distance against
     * 16 * 16 = 256 so the box search becomes a sphere.
     */
    public static final double RANGE = 16;
    /**
     * Applied to cost and to the artwork's magicule share once Fine Arts is mastered: a
     * 100-magicule cost becomes 70.
     */
    public static final double MASTERED_COST = 0.7;
    /** Ticks after a blessing before the same target counts as needing it again, for spells whose
     * effects are not yet known. */
    public static final int BONUS_RECAST = 600;
    /** The art caster standing in for the owner during a cast, so {@link #onEntityJoin} can re-own its
     * projectiles. Null the rest of the time. */
    @Nullable
    private static ArtCasterEntity casting;
    /**
     * The owner whose projectiles get re-owned. It is set and cleared together with casting, only
     * inside borrow's try/finally.
     */
    @Nullable
    private static LivingEntity castingFor;
    /**
     * The mob effects each buff spell gives the owner. It's filled the moment a cast actually grants one,
     * and from then on the spell's targets are chosen by whether they lack one of those effects. Kept in
     * memory only.
     */
    private static final java.util.Map<net.minecraft.resources.ResourceLocation, java.util.Set<net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect>>> BONUS_EFFECTS = new java.util.HashMap<>();
    /** Artworks with a cast in progress, per owner and spell; they share the cooldowns saved by the first. */
    private static final java.util.Map<String, List<ArtDisplayBlockEntity>> OPEN_CASTS = new java.util.HashMap<>();

    public ImaginaryNumberFineArtsSkill() {
        super("imaginary_number_fine_arts", Skill.SkillType.INTRINSIC);
    }

    /**
     * The castable spells of {@code entity} — the learned {@link Magic}s that {@link ArtSpells} classifies,
     * sorted by kind and then by id.
     */
    public static List<ManasSkillInstance> spells(LivingEntity entity) {
        List<ManasSkillInstance> out = new ArrayList<>();
        for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(entity).getLearnedSkills())
            if (instance.getSkill() instanceof Magic && ArtSpells.kind(instance.getSkill()) != null) out.add(instance);
        // Kinds sort in enum order. String.valueOf lets a null skill id sort as "null" instead of
        // throwing.
        out.sort(Comparator.comparing((ManasSkillInstance i) -> ArtSpells.kind(i.getSkill()))
                .thenComparing(i -> String.valueOf(i.getSkillId())));
        return out;
    }

    /** Magicule cost per cast: the base cost, reduced once Fine Arts is mastered. */
    public static double cost(LivingEntity owner, ManasSkillInstance spell) {
        // Non-Magic skills cost nothing.
        double cost = spell.getSkill() instanceof Magic magic ? magic.getMagiculeCost(owner, spell, 0) : 0;
        boolean mastered = SkillAPI.getSkillsFrom(owner).getSkill(PersonalFateSkill.IMAGINARY_NUMBER_FINE_ARTS.get())
                .map(i -> i.isMastered(owner)).orElse(false);
        return mastered ? cost * MASTERED_COST : cost;
    }

    /**
     * Choose (or clear, when {@code spell} is blank) which spell {@code player} channels from the artwork
     * at {@code pos}. Validated server-side: the player must be close, the artwork must be the player's own,
     * Fine Arts must be learned, and the spell must be one of the player's spells and fit the canvas.
     */
    public static void setSpell(ServerPlayer player, BlockPos pos, String spell, int mode) {
        // 64 is 8 blocks squared, measured to the block's centre.
        if (player.distanceToSqr(Vec3.atCenterOf(pos)) > 64) return;
        if (!(player.level().getBlockEntity(pos) instanceof ArtDisplayBlockEntity display)) return;
        if (!player.getUUID().equals(Artwork.owner(display.getArt()))) return;
        // Only a player who has learned Fine Arts may channel.
        if (SkillAPI.getSkillsFrom(player).getSkill(PersonalFateSkill.IMAGINARY_NUMBER_FINE_ARTS.get()).isEmpty()) return;
        if (!spell.isEmpty()) {
            ResourceLocation id = ResourceLocation.tryParse(spell);
            if (id == null || spells(player).stream().noneMatch(i -> id.equals(i.getSkillId()))) return;
            if (!ArtSpells.fits(id, Artwork.canvasSize(display.getArt()))) return;
            // Megiddo is always channelled in mode 1, whatever mode was picked.
            if (ArtSpells.is(id, "megiddo")) mode = 1;
        }
        // Clearing always stores mode 0, so a cleared artwork never carries a stale mode.
        display.setSpell(spell, spell.isEmpty() ? 0 : mode);
        message(player, spell.isEmpty() ? "fate_tensura_addon.skill.imaginary_number_fine_arts.cleared"
                : "fate_tensura_addon.skill.imaginary_number_fine_arts.channelled", ChatFormatting.LIGHT_PURPLE);
    }

    /** Resolved, validated cast for one artwork. */
    private record Cast(ServerPlayer owner, ManasSkill skill, ManasSkillInstance known,
                        ManasSkillInstance fineArts, ArtSpells.Kind kind) {}

    /** Spell paths that are held for {@link #CHANNEL_TICKS} extra before their release. */
    private static final java.util.Set<String> CHANNELLED = java.util.Set.of("airflow_shut", "search_enemy");
    /** Extra hold time (in ticks) for the channelled spells. */
    public static final int CHANNEL_TICKS = 60;
    public static final int HOLD_MARGIN = 10;
    public static final int SUMMON_MARGIN = 30;

    /** True while {@code entity} is the owner whose body is borrowed for an artwork cast. */
    public static boolean isBorrowed(Entity entity) {
        // Compared by identity, so only the exact entity borrowed for the cast in progress
        // matches.
        return castingFor != null && castingFor == entity;
    }

    /** Ticks one artwork. While idle it looks for a target every 10 ticks once its rest is over and starts
     * a cast; while mid-cast it keeps channelling the spell until release. */
    public static void tickArt(net.minecraft.server.level.ServerLevel level, BlockPos pos, ArtDisplayBlockEntity display) {
        if (display.getSpell().isEmpty()) return; // nothing chosen
        long now = level.getGameTime();
        // A non-zero castStart marks a cast in progress; finish resets it to 0.
        if (display.castStart > 0) { // mid-cast: keep holding on the target until release
            channel(level, pos, display, now);
            return;
        }
        // While resting, nextCast is in the future. The % 10 check limits target scans to every
        // tenth game tick.
        if (now < display.nextCast || now % 10L != 0) return; // resting, and only search every 10 ticks
        Cast cast = prepare(level, display);
        if (cast == null) return;
        if (cast.kind == ArtSpells.Kind.SPECIAL) return; // special spells are never cast from art
        Vec3 origin = origin(level, pos);
        LivingEntity target = findTarget(level, cast, display, origin);
        if (target == null) return; // idle until a valid target
        // Checked only after a target is found, so an idle artwork never reads magicule.
        if (magicule(cast.owner) <= 0) return; // no magicule left to cast with
        start(level, pos, display, cast, target, origin, now);
    }

    /** Begin a cast: place the art caster, reset the spell's cooldown, schedule the release and press it. */
    private static void start(net.minecraft.server.level.ServerLevel level, BlockPos pos, ArtDisplayBlockEntity display,
                              Cast cast, LivingEntity target, Vec3 origin, long now) {
        ServerPlayer owner = cast.owner;
        // Remember the spell's cooldowns so they can be restored once the cast is over. An artwork already
        // casting the same spell of hers holds the list from before the cooldowns were zeroed.
        List<ArtDisplayBlockEntity> open = OPEN_CASTS.computeIfAbsent(owner.getUUID() + "|" + cast.known.getSkillId(), k -> new ArrayList<>());
        open.removeIf(d -> d.isRemoved() || d.castStart == 0);
        display.cooldownsBefore = open.isEmpty() ? new java.util.ArrayList<>(cast.known.getCooldownList()) : open.get(0).cooldownsBefore;
        open.add(display);
        // Cooldowns are zeroed so an existing cooldown can't block onPressed. finish puts the
        // saved list back.
        cast.known.setCoolDowns(0);
        // Only magicule spent inside the cast's own actions (added up in borrow) counts toward the
        // refund.
        display.mpBefore = 0; // the cast's spending so far; partly refunded in finish
        display.effectsBefore.clear();
        // Effects she already has are left on her in borrow. Only new ones move to an ally.
        owner.getActiveEffects().forEach(e -> display.effectsBefore.add(e.getEffect()));
        // An art caster stands at the art and takes ownership of the projectiles the cast fires.
        ArtCasterEntity hand = AllEntities.ART_CASTER.get().create(level);
        if (hand != null) {
            // For attacks on a target further than two blocks away, it stands a block toward the target;
            // otherwise at the art itself.
            Vec3 toTarget = target.getEyePosition().subtract(origin);
            // 4 is 2 blocks squared. Ally casts keep the caster at the origin.
            Vec3 at = forAllies(cast.kind) || toTarget.lengthSqr() <= 4 ? origin : origin.add(toTarget.normalize());
            hand.setOwner(owner.getUUID());
            hand.moveTo(at.x, at.y - hand.getEyeHeight(), at.z);
            level.addFreshEntity(hand);
            hand.lookAt(target.getUUID());
            display.hand = hand.getUUID();
        }
        int castTime = cast.skill instanceof Magic magic ? magic.getCastingTime(cast.known, owner) : 0;
        String path = cast.known.getSkillId() == null ? "" : cast.known.getSkillId().getPath();
        // The spell is released after its own casting time plus a 10-tick margin.
        display.castTarget = target.getUUID();
        display.castStart = now;
        // Channelled spells hold for CHANNEL_TICKS more before release.
        display.castEnd = now + Math.max(1, castTime) + HOLD_MARGIN + (CHANNELLED.contains(path) ? CHANNEL_TICKS : 0)
                // Summons get extra time before release.
                + (cast.kind == ArtSpells.Kind.SUMMON ? SUMMON_MARGIN : 0);
        int mode = display.getMode();
        // The mode is read before the lambda so the press uses the artwork's current mode.
        borrow(level, display, cast, target, origin, () -> cast.skill.onPressed(cast.known, owner, 0, mode));
        level.playSound(null, pos, SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.BLOCKS, 0.8F, 1.2F);
    }

    /** Hold the spell on the target each tick and release it once the cast ends. The cast is broken off if
     * it can't be resolved any more or the target is dead or more than 20 blocks away. */
    private static void channel(net.minecraft.server.level.ServerLevel level, BlockPos pos,
                                ArtDisplayBlockEntity display, long now) {
        Cast cast = prepare(level, display);
        Vec3 origin = origin(level, pos);
        // 400 is 20 blocks squared. A dead, missing or distant target breaks the cast off.
        LivingEntity target = display.castTarget != null && level.getEntity(display.castTarget) instanceof LivingEntity l
                && l.isAlive() && l.distanceToSqr(origin) <= 400 ? l : null;
        // A broken cast has success false, so it earns a full refund and no mastery.
        if (cast == null || target == null) { finish(level, display, cast, now, false); return; }
        int held = (int) (now - display.castStart);
        int mode = display.getMode();
        if (now % 4L == 0) // a trickle of casting light while the spell holds
            level.sendParticles(ParticleTypes.ENCHANT, origin.x, origin.y, origin.z, 8, 0.35, 0.35, 0.35, 0.6);
        // onHeld runs every tick of the hold, including the release tick, before onRelease.
        borrow(level, display, cast, target, origin, () -> cast.skill.onHeld(cast.known, cast.owner, held, mode));
        if (now < display.castEnd) return; // keep holding until the cast ends
        borrow(level, display, cast, target, origin, () -> cast.skill.onRelease(cast.known, cast.owner, held, 0, mode));
        finish(level, display, cast, now, true);
    }

    /** Close a cast out: restore the spell's cooldowns, refund magicule and set the artwork's rest. */
    private static void finish(ServerLevel level, ArtDisplayBlockEntity display, @Nullable Cast cast, long now,
                               boolean success) {
        display.castEnd = 0;
        display.castStart = 0;
        // The minimum rest is 20 ticks, one second. It also applies when the cast couldn't be
        // resolved.
        int rest = 20;
        if (cast != null) {
            // The artwork rests at least a second, or as long as the longest cooldown the cast left
            // (in seconds); the spell's own cooldowns then go back to what they were before.
            for (int cd : cast.known.getCooldownList()) rest = Math.max(rest, cd * 20);
            // Only the last of overlapping casts of this spell puts the saved cooldowns back.
            List<ArtDisplayBlockEntity> open = OPEN_CASTS.get(cast.owner.getUUID() + "|" + cast.known.getSkillId());
            if (open != null) open.removeIf(d -> d.isRemoved() || d.castStart == 0);
            boolean last = open == null || open.isEmpty();
            if (last) OPEN_CASTS.remove(cast.owner.getUUID() + "|" + cast.known.getSkillId());
            if (last && display.cooldownsBefore != null) cast.known.setCoolDownList(display.cooldownsBefore);
            cast.known.markDirty();
            // The owner pays only the artwork's share of what the cast spent (less once mastered);
            // a broken cast is refunded in full.
            double spent = display.mpBefore;
            // Example: mpFactor 0.5, mastered, gives keep 0.35, so 100 spent refunds 65. With keep
            // 0 everything is refunded.
            double keep = success
                    ? cast.fineArts.isMastered(cast.owner) ? Artwork.mpFactor(display.getArt()) * MASTERED_COST : Artwork.mpFactor(display.getArt())
                    : 0;
            // No refund when nothing was spent or magicule rose during the cast.
            if (spent > 0) EnergyHelper.gainMagicule(cast.owner, spent * (1.0 - keep), EnergyHelper.GainType.NORMAL);
            // Mastery is earned per successful cast; a broken one earns none.
            if (success) {
                cast.fineArts.addMasteryPoint(cast.owner);
                cast.fineArts.markDirty();
            }
        }
        // Cleared on every path so a later cast can't restore an old list.
        display.cooldownsBefore = null;
        display.nextCast = now + rest;
    }

    /**
     * Run one spell action with the owner moved to the cast point and turned toward the target (see the
     * class doc), then restore her, and move any effect an ally spell gave her onto the target.
     */
    private static void borrow(ServerLevel level, ArtDisplayBlockEntity display, Cast cast,
                               LivingEntity target, Vec3 origin, Runnable action) {
        ServerPlayer owner = cast.owner;
        boolean allies = forAllies(cast.kind); // healing/buffs are aimed at an ally
        // By default the cast point is a block in front of the art toward the target.
        Vec3 toTarget = target.getEyePosition().subtract(origin);
        // Beyond 2 blocks, the cast point moves a block toward the target. Nearer than that, the
        // origin itself is used so the step can't overshoot.
        Vec3 from = toTarget.lengthSqr() > 4 ? origin.add(toTarget.normalize()) : origin;
        float yaw;
        float pitch;
        // For an ally, cast from beside them, on the side facing the art.
        if (allies && target != owner) {
            // Only the horizontal part counts. The 1.0e-4 guard avoids normalising a zero vector
            // when the ally stands right at the origin.
            Vec3 towardArt = origin.subtract(target.position()).multiply(1, 0, 1);
            Vec3 side = towardArt.lengthSqr() < 1.0e-4 ? new Vec3(1, 0, 0) : towardArt.normalize();
            from = target.getEyePosition().add(side.scale(1.2));
        }
        // A spell on the owner herself is cast from her own eye, looking straight down.
        boolean self = allies && target == owner;
        if (self) from = owner.getEyePosition();

        // She aims at 60% of the target's height.
        Vec3 aim = target.position().add(0, target.getBbHeight() * 0.6, 0).subtract(from);
        // 57.295776 converts radians to degrees. The -90 turns atan2's angle into Minecraft yaw.
        yaw = self ? owner.getYRot() : (float) (Mth.atan2(aim.z, aim.x) * 57.295776F) - 90F;
        // Minecraft pitch is positive looking down, hence the minus sign. A self-cast uses 90,
        // straight down.
        pitch = self ? 90F : (float) -(Mth.atan2(aim.y, aim.horizontalDistance()) * 57.295776F);
        // Save her true pose to restore in the finally below.
        double x = owner.getX(), y = owner.getY(), z = owner.getZ();
        float yRot = owner.getYRot(), xRot = owner.getXRot(), head = owner.getYHeadRot(), body = owner.yBodyRot;
        boolean moved = true;

        // Without a live art caster, casting stays null and onEntityJoin leaves projectiles with
        // the owner.
        casting = display.hand != null && level.getEntity(display.hand) instanceof ArtCasterEntity hand ? hand : null;
        castingFor = owner;
        try {
            if (moved) {
                owner.setPos(from.x, from.y - owner.getEyeHeight(), from.z);
                owner.setYRot(yaw);
                owner.setXRot(pitch);
                owner.setYHeadRot(yaw);
                owner.yBodyRot = yaw;
            }
            double mp = magicule(owner);
            action.run();
            display.mpBefore += mp - magicule(owner);
        } finally {
            if (moved) {
                // The restore happens in finally so a throwing action can't leave her standing at
                // the art.
                owner.setPos(x, y, z);
                owner.setYRot(yRot);
                owner.setXRot(xRot);
                owner.setYHeadRot(head);
                owner.yBodyRot = body;
            }
            casting = null;
            castingFor = null;
        }

        // The spell acted on her, so whatever new effect it gave her goes to the ally instead.
        if (allies && target != owner) {
            // The list is copied because removeEffect changes the active-effect map being
            // iterated.
            for (MobEffectInstance effect : new java.util.ArrayList<>(owner.getActiveEffects())) {
                if (display.effectsBefore.contains(effect.getEffect())) continue; // she already had it
                // Copying the instance keeps its duration and amplifier on the target.
                target.addEffect(new MobEffectInstance(effect));
                owner.removeEffect(effect.getEffect());
                // Learn that this spell grants the effect, for choosing later targets.
                if (cast.kind == ArtSpells.Kind.BONUS)
                    BONUS_EFFECTS.computeIfAbsent(cast.known.getSkillId(), k -> new java.util.HashSet<>()).add(effect.getEffect());
            }
            // This records when the target was blessed, for the BONUS_RECAST wait in findTarget.
            if (cast.kind == ArtSpells.Kind.BONUS) display.blessed.put(target.getUUID(), level.getGameTime());
        }
        // A thin line of light from the art to the cast point. Not for self-casts.
        if (allies && !self) spark(level, origin, from);
    }

    /** Resolve the cast's owner, skill, fine arts and classification — null if anything is missing or the
     * owner is gone, in which case the artwork stays dormant. */
    @Nullable
    private static Cast prepare(ServerLevel level, ArtDisplayBlockEntity display) {
        UUID ownerId = Artwork.owner(display.getArt());
        // The owner must be online in this same level. Otherwise the artwork does nothing.
        if (ownerId == null || !(level.getPlayerByUUID(ownerId) instanceof ServerPlayer owner) || !owner.isAlive()) return null;
        SkillStorage skills = SkillAPI.getSkillsFrom(owner);
        var fineArts = skills.getSkill(PersonalFateSkill.IMAGINARY_NUMBER_FINE_ARTS.get());
        ResourceLocation id = ResourceLocation.tryParse(display.getSpell());
        ManasSkill skill = id == null ? null : SkillAPI.getSkillRegistry().get(id);
        ArtSpells.Kind kind = id == null ? null : ArtSpells.kind(id);
        // The canvas fit is rechecked every tick, so a spell that no longer fits ends any cast in
        // progress.
        if (fineArts.isEmpty() || skill == null || kind == null || !ArtSpells.fits(id, Artwork.canvasSize(display.getArt())))
            return null;
        Optional<ManasSkillInstance> known = skills.getSkill(skill);
        // She must still know the spell. Its registry entry alone is not enough.
        return known.isEmpty() ? null : new Cast(owner, skill, known.get(), fineArts.get(), kind);
    }

    /** Current magicule of {@code entity}, 0 without existence data. */
    private static double magicule(LivingEntity entity) {
        var existence = TensuraStorages.getExistenceFrom(entity);
        return existence == null ? 0 : existence.getMagicule();
    }

    /** Healing and buffs go to an ally; everything else is an attack on an enemy. */
    private static boolean forAllies(ArtSpells.Kind kind) {
        return kind == ArtSpells.Kind.HEALING || kind == ArtSpells.Kind.BONUS;
    }

    /**
     * The nearest valid target for {@code cast} within {@link #RANGE} of the artwork's origin and in its
     * line of sight: a hurt friend for healing, a friend lacking the spell's effects for buffs, a hostile
     * otherwise. Null if none qualifies.
     */
    @Nullable
    private static LivingEntity findTarget(ServerLevel level, Cast cast, ArtDisplayBlockEntity display, Vec3 origin) {
        ServerPlayer owner = cast.owner;
        long now = level.getGameTime();
        // For a bonus spell, the effects it has been seen to grant (learned in borrow).
        java.util.Set<net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect>> gives = BONUS_EFFECTS.get(cast.known.getSkillId());
        // The box around the origin's block is only a coarse filter. The squared-distance check
        // inside trims it to the sphere.
        return level.getEntitiesOfClass(LivingEntity.class, new AABB(BlockPos.containing(origin)).inflate(RANGE), e -> {
            if (!e.isAlive() || e instanceof ArtCasterEntity || e.distanceToSqr(origin) > RANGE * RANGE) return false;
            boolean valid = switch (cast.kind) {
                case HEALING -> (e == owner || VanGoghSkill.isFriend(owner, e)) && e.getHealth() < e.getMaxHealth();
                // A buff goes to a friend lacking one of its known effects; while those are unknown, to one
                // not blessed by this artwork within BONUS_RECAST ticks.
                case BONUS -> (e == owner || VanGoghSkill.isFriend(owner, e)) && (gives != null && !gives.isEmpty()
                        ? gives.stream().anyMatch(effect -> !e.hasEffect(effect))
                        : now - display.blessed.getOrDefault(e.getUUID(), -1200L) > BONUS_RECAST);
                // Hostility alone isn't enough; a friend is never attacked.
                default -> ArquebusVolley.isHostile(owner, e) && !VanGoghSkill.isFriend(owner, e);
            };
            return valid && canSee(level, origin, e, owner);
        }).stream().min(Comparator.comparingDouble(e -> e.distanceToSqr(origin))).orElse(null);
    }

    /** Whether a spell aimed from {@code origin} would reach {@code target} in a straight line, with
     * {@code owner} standing in as the (excluded) raycaster. */
    private static boolean canSee(ServerLevel level, Vec3 origin, LivingEntity target, Entity owner) {
        Vec3 to = target.getEyePosition();
        Vec3 dir = to.subtract(origin);
        // Targets within one block always count as visible.
        if (dir.lengthSqr() < 1) return true;
        // The ray starts 0.8 blocks out toward the target so it doesn't begin inside the artwork
        // or easel. The owner is excluded from the hit test.
        return ArquebusVolley.hasLineOfSight(level, origin.add(dir.normalize().scale(0.8)), to, owner);
    }

    /** A short streak of light from {@code from} to {@code to}. */
    private static void spark(ServerLevel level, Vec3 from, Vec3 to) {
        // 13 points, from i = 0 to 12, cover both ends.
        Vec3 step = to.subtract(from).scale(1.0 / 12.0);
        for (int i = 0; i <= 12; i++) {
            Vec3 p = from.add(step.scale(i));
            level.sendParticles(ParticleTypes.END_ROD, p.x, p.y, p.z, 1, 0, 0, 0, 0);
        }
    }

    /** The point in front of the artwork at {@code pos} that every cast is aimed from; further out and
     * higher on an easel. */
    private static Vec3 origin(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // A block with no facing property is treated as facing north.
        Direction facing = state.hasProperty(HorizontalDirectionalBlock.FACING)
                ? state.getValue(HorizontalDirectionalBlock.FACING) : Direction.NORTH;
        boolean easel = state.getBlock() instanceof EaselBlock;
        Vec3 centre = Vec3.atCenterOf(pos).add(0, easel ? 0.25 : 0, 0);
        // Example: an easel facing south gives a centre 0.25 up, shifted 0.3 toward +z. A wall
        // artwork moves only 0.05 out.
        return centre.add(facing.getStepX() * (easel ? 0.3 : 0.05), 0, facing.getStepZ() * (easel ? 0.3 : 0.05));
    }

    /** Re-owns projectiles fired by the owner during an artwork cast to the art caster. */
    public static void onEntityJoin(Entity entity) {
        // This check is meant to pass only while borrow is running an action.
        if (casting == null || castingFor == null) return;
        if (entity instanceof Projectile projectile && projectile.getOwner() == castingFor) {
            projectile.setOwner(casting);
            // This is called for every projectile it takes over.
            casting.keepAlive();
        }
    }

}
