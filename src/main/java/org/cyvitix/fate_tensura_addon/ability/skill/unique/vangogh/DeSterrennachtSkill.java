package org.cyvitix.fate_tensura_addon.ability.skill.unique.vangogh;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.DivinitySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vangogh.ExistenceOutsideTheDomainSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vangogh.SoulOfWaterChannelsSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vangogh.VanGoghSkill;
import org.cyvitix.fate_tensura_addon.entity.FlowerSpiritEntity;
import org.cyvitix.fate_tensura_addon.network.VanGoghArtPayloads;
import org.cyvitix.fate_tensura_addon.realitymarble.RealityMarble;
import org.cyvitix.fate_tensura_addon.realitymarble.RealityMarbleEvents;
import org.cyvitix.fate_tensura_addon.realitymarble.RealityMarbleManager;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.cyvitix.fate_tensura_addon.trait.TraitOverrides;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * De Sterrennacht: opens the starry night Reality Marble and rewrites the traits of the
 * entity the caster looks at. In its second mode, once unlocked, the caster becomes the
 * Evil God of the Flower instead.
 */
public class DeSterrennachtSkill extends VanGoghSkill {

    /**
     * The energy needed to cast, checked before the marble opens.
     */
    public static final double COST = 800000.0;
    public static final int COOLDOWN_SECONDS = 600;
    /**
     * DURATION_SECONDS is passed to the marble as 1800 ticks.
     */
    public static final int DURATION_SECONDS = 90;
    public static final double REACH = 32.0;
    /** The visual cone (half-angle, radians) around the gate that deepens insanity. */
    public static final double GATE_ANGLE = Math.toRadians(30.0);
    /** The god's sweep radius. */
    public static final double GOD_RADIUS = 32.0;
    /** The most flower spirits the god keeps around itself. */
    public static final int MAX_SPIRITS = 16;
    /** Every Fate trait the spell may change — all but servant, mystery, living and the two sexes. */
    public static final List<FateTrait> ALTERABLE = Arrays.stream(FateTrait.values())
            .filter(t -> t != FateTrait.SERVANT && t != FateTrait.MYSTERY && t != FateTrait.LIVING
                    && t != FateTrait.MALE && t != FateTrait.FEMALE).toList();
    private static final String TRAITS = "Traits";
    private static final String CHOSEN = "TraitsChosen";
    /** Whether the caster had B+ Divinity before becoming the god, so ending it can restore it. */
    private static final String GOD_DIVINITY = "GodDivinity";
    /** The traits the god cast changed on the caster, so ending it can clear exactly those. */
    private static final String GOD_ALTERED = "GodAltered";
    /** The active marble's id per owner, so its close can make the same changes permanent. */
    private static final Map<UUID, String> ACTIVE = new HashMap<>();
    /** Owners who died while their marble stood; their changes become permanent on close. */
    private static final Set<UUID> DIED = new HashSet<>();

    public DeSterrennachtSkill() {
        super("de_sterrennacht", Skill.SkillType.UNIQUE);
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 2;
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // The god mode is only offered once it is unlocked.
        if (mode != 0) {
            return 0;
        }
        return godUnlocked(entity) ? 1 : 0;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return mode == 1 ? "evil_god_of_the_flower" : "de_sterrennacht";
    }

    /** The god state opens once Curse of the Sun Flower is mastered. */
    public static boolean godUnlocked(LivingEntity entity) {
        return SkillAPI.getSkillsFrom(entity).getSkill(PersonalFateSkill.CURSE_OF_THE_SUN_FLOWER.get())
                .map(i -> i.isMastered(entity)).orElse(false);
    }

    /** The traits chosen for the cast, or null before any choice has been made (a cast then only grants Divine). */
    @Nullable
    public static Set<FateTrait> chosen(ManasSkillInstance instance) {
        // The CHOSEN flag separates "never chosen" (null) from "chose nothing" (an empty set). An
        // empty set still strips every alterable trait in alter.
        if (!instance.getOrCreateTag().getBoolean(CHOSEN)) return null;
        Set<FateTrait> out = new HashSet<>();
        // Tag type 8 is the NBT string tag. Names that no longer match a FateTrait are skipped.
        for (Tag t : instance.getOrCreateTag().getList(TRAITS, 8)) {
            try { out.add(FateTrait.valueOf(t.getAsString())); } catch (IllegalArgumentException ignored) {}
        }
        return out;
    }

    /** Stores the traits chosen on the screen, keeping only alterable ones. */
    public static void setTraits(ServerPlayer player, String names) {
        SkillAPI.getSkillsFrom(player).getSkill(NoblePhantasmFateSkill.DE_STERRENNACHT.get()).ifPresent(instance -> {
            ListTag list = new ListTag();
            // The names are comma-separated. Blank, unknown and non-alterable names are dropped
            // without notice. Even an empty string marks the choice as made, so the next cast
            // strips all alterable traits.
            for (String name : names.split(",")) {
                if (name.isBlank()) continue;
                try {
                    FateTrait trait = FateTrait.valueOf(name.strip());
                    if (ALTERABLE.contains(trait)) list.add(StringTag.valueOf(trait.name()));
                } catch (IllegalArgumentException ignored) {}
            }
            instance.getOrCreateTag().put(TRAITS, list);
            instance.getOrCreateTag().putBoolean(CHOSEN, true);
            instance.markDirty();
            message(player, "fate_tensura_addon.skill.de_sterrennacht.traits_set", ChatFormatting.DARK_AQUA, list.size());
        });
    }

    /**
     * Makes the alterable traits on the target match the wanted set: wanted traits are
     * granted if missing and, once a choice has been made, the others are stripped.
     * Returns the traits that changed.
     *
     * @param forced traits wanted in addition to the chosen ones.
     */
    private static List<FateTrait> alter(LivingEntity target, ManasSkillInstance instance, @Nullable String marble,
                                         FateTrait... forced) {
        Set<FateTrait> chosen = chosen(instance);
        List<FateTrait> changed = new ArrayList<>();
        // With no choice, only Divine is wanted and strip stays false, so nothing is removed.
        if (chosen == null) {
            chosen = Set.of(FateTrait.DIVINE);
        }
        Set<FateTrait> want = new HashSet<>(chosen);
        want.addAll(List.of(forced));
        // Unwanted traits are only stripped once traits have been chosen.
        boolean strip = instance.getOrCreateTag().getBoolean(CHOSEN);
        for (FateTrait trait : ALTERABLE) {
            boolean has = want.contains(trait);
            // Wanted traits are always granted. Unwanted ones are removed only when strip is set.
            // Only real changes are listed: with chosen {EVIL} on a target that has DIVINE but not
            // EVIL, EVIL is set and DIVINE cleared, so 2 changes.
            if (has || strip) {
                if (FateTraits.has(target, trait) != has) {
                    TraitOverrides.set(target, trait, has, marble);
                    changed.add(trait);
                }
            }
        }
        return changed;
    }

    /** A trait's display name. */
    public static Component traitName(FateTrait trait) {
        return Component.translatable("fate_tensura_addon.trait." + trait.name().toLowerCase(Locale.ROOT));
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        // Presses are ignored while the press guard is set.
        if (instance.getOrCreateTag().getBoolean("fate_van_gogh_press_guard")) return;
        if (entity.isShiftKeyDown() && entity instanceof ServerPlayer player) {
            // Shift-press opens the trait screen with the current choice.
            instance.getOrCreateTag().putBoolean("fate_van_gogh_press_guard", true);
            Set<FateTrait> chosen = chosen(instance);
            String names = chosen == null ? "" : String.join(",", chosen.stream().map(Enum::name).toList());
            PacketDistributor.sendToPlayer(player, new VanGoghArtPayloads.OpenDeify(names));
            return;
        }
        RealityMarbleManager manager = RealityMarbleManager.get(level.getServer());
        RealityMarbleManager.Marble mine = manager.getByOwner(entity.getUUID());
        // Only a starry night marble is closed here. An owner's marble with another theme falls
        // through to the normal press.
        if (mine != null && "starry_night".equals(mine.theme)) {
            // Pressing again while the starry night is open closes it.
            instance.getOrCreateTag().putBoolean("fate_van_gogh_press_guard", true);
            RealityMarbleEvents.requestClose(entity.getUUID());
            return;
        }
        super.onPressed(instance, entity, keyNumber, mode);
    }

    @Override
    protected void activate(ManasSkillInstance instance, LivingEntity entity, ServerLevel level, int mode) {
        // The unlock is checked again here, so mode 1 without a mastered Curse of the Sun Flower
        // casts as mode 0.
        boolean god = mode == 1 && godUnlocked(entity);
        if (level.dimension() == RealityMarble.DIMENSION) return; // not from inside a reality marble

        LivingEntity target = lookedAt(entity);
        if (EnergyHelper.isOutOfEnergy(entity, 0, COST)) return;
        RealityMarbleManager manager = RealityMarbleManager.get(level.getServer());
        // The predicate matches only the looked-at entity; with no target it matches nothing.
        if (!manager.open(level, entity, "starry_night", DURATION_SECONDS * 20, e -> e == target)) {
            message(entity, "fate_tensura_addon.skill.de_sterrennacht.failed", ChatFormatting.GRAY);
            return;
        }
        RealityMarbleManager.Marble marble = manager.getByOwner(entity.getUUID());
        // Trait overrides are tagged with this id so the marble's close can find them, or make
        // them permanent.
        String id = TraitOverrides.marbleId(entity.getUUID(), marble.endTick);
        ACTIVE.put(entity.getUUID(), id);
        // This clears a death flag left over from an earlier marble, so it cannot make this one
        // permanent.
        DIED.remove(entity.getUUID());
        if (god) {
            becomeGod(entity, instance);
            message(entity, "fate_tensura_addon.skill.de_sterrennacht.god", ChatFormatting.GOLD);
        } else if (target != null) {
            List<FateTrait> changed = alter(target, instance, id);
            message(entity, "fate_tensura_addon.skill.de_sterrennacht.altered", ChatFormatting.DARK_AQUA,
                    target.getDisplayName(), changed.size());
        }
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }

    @Nullable
    private static LivingEntity lookedAt(LivingEntity entity) {
        Vec3 eye = entity.getEyePosition();
        Vec3 look = entity.getLookAngle();
        // The search box is stretched REACH blocks along the look and widened by 1.5, so entities
        // just off the line are still tested.
        AABB box = entity.getBoundingBox().expandTowards(look.scale(REACH)).inflate(1.5);
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(entity.level(), entity, eye, eye.add(look.scale(REACH)), box,
                e -> e instanceof LivingEntity alive && alive.isAlive() && !e.isSpectator(), 0.5f);
        return hit != null && hit.getEntity() instanceof LivingEntity living ? living : null;
    }

    /** The caster ascends: the god effect is applied, Evil and Divine are forced onto the caster,
     *  and B+ Divinity is swapped for EX Divinity. */
    private static void becomeGod(LivingEntity entity, ManasSkillInstance instance) {
        // Without this guard a second ascension would record false for GOD_DIVINITY, because B+
        // was already forgotten, and would replace GOD_ALTERED.
        if (isGod(entity)) return;
        // A duration of -1 makes the effect last until it is removed, so isGod holds until endGod
        // or dropGod.
        entity.addEffect(new MobEffectInstance(AllEffects.EVIL_GOD_OF_THE_FLOWER, -1, 0, false, false, true));
        ListTag altered = new ListTag();
        // No marble id is passed, so these changes are not tied to any marble. If a choice exists,
        // the caster's other alterable traits are stripped too, and all of them are recorded for
        // clearing.
        for (FateTrait t : alter(entity, instance, null, FateTrait.EVIL, FateTrait.DIVINE)) {
            altered.add(StringTag.valueOf(t.name()));
        }
        instance.getOrCreateTag().put(GOD_ALTERED, altered);
        SkillStorage skills = SkillAPI.getSkillsFrom(entity);
        DivinitySkill normal = IntrinsicFateSkill.DIVINITY.get(FateClassSkillRank.B_PLUS).get();
        boolean had = skills.getSkill(normal).isPresent();
        // Remember whether B+ Divinity was there, so ending the god state gives it back.
        instance.getOrCreateTag().putBoolean(GOD_DIVINITY, had);
        if (had) {
            skills.forgetSkill(normal);
        }
        skills.learnSkill(IntrinsicFateSkill.DIVINITY.get(FateClassSkillRank.EX).get());
        instance.markDirty();
    }

    /** Ends the god state: removes the effect, swaps EX Divinity back and clears the traits it altered. */
    public static void endGod(LivingEntity entity) {
        if (!isGod(entity)) return;
        entity.removeEffect(AllEffects.EVIL_GOD_OF_THE_FLOWER);
        SkillStorage skills = SkillAPI.getSkillsFrom(entity);
        ManasSkillInstance np = skills.getSkill(NoblePhantasmFateSkill.DE_STERRENNACHT.get()).orElse(null);
        skills.forgetSkill(IntrinsicFateSkill.DIVINITY.get(FateClassSkillRank.EX).get());
        // B+ Divinity is given back when it was held before, or when the skill instance is gone
        // and the record cannot be read.
        if (np == null || np.getOrCreateTag().getBoolean(GOD_DIVINITY)) {
            skills.learnSkill(IntrinsicFateSkill.DIVINITY.get(FateClassSkillRank.B_PLUS).get());
        }
        if (np != null) {
            for (Tag t : np.getOrCreateTag().getList(GOD_ALTERED, 8)) {
                try { TraitOverrides.clear(entity, FateTrait.valueOf(t.getAsString())); } catch (IllegalArgumentException ignored) {}
            }
            np.getOrCreateTag().remove(GOD_ALTERED);
            np.markDirty();
        }
    }

    /** Removes the god effect and clears the traits it altered, without touching Divinity. */
    public static void dropGod(LivingEntity entity) {
        // Unlike endGod, this runs whether or not the effect is present and leaves EX Divinity in
        // place.
        entity.removeEffect(AllEffects.EVIL_GOD_OF_THE_FLOWER);
        ManasSkillInstance mine = SkillAPI.getSkillsFrom(entity)
                .getSkill(NoblePhantasmFateSkill.DE_STERRENNACHT.get()).orElse(null);
        if (mine == null) return;
        for (Tag t : mine.getOrCreateTag().getList(GOD_ALTERED, 8)) {
            try { TraitOverrides.clear(entity, FateTrait.valueOf(t.getAsString())); } catch (IllegalArgumentException ignored) {}
        }
        mine.getOrCreateTag().remove(GOD_ALTERED);
        mine.markDirty();
    }

    public static boolean isGod(LivingEntity entity) {
        return entity.hasEffect(AllEffects.EVIL_GOD_OF_THE_FLOWER);
    }

    /** The god's aura: insanity and fear on every living thing within range except its own
     *  flower spirits, and flowers woken every 40 ticks. */
    public static void godTick(ServerLevel level, LivingEntity god, long now) {
        // The box is a cube. The distance check trims it to a sphere of GOD_RADIUS.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, god.getBoundingBox().inflate(GOD_RADIUS),
                e -> e != god && e.isAlive() && e.distanceToSqr(god) <= GOD_RADIUS * GOD_RADIUS
                        && !(e instanceof FlowerSpiritEntity s && s.isOwnedBy(god)))) {
            // Amplifier 9 is level 10 for 60 ticks, refreshed on each call. forceAddEffect applies
            // it even where addEffect would be refused, as it may be for the fear.
            e.forceAddEffect(new MobEffectInstance(SoulOfWaterChannelsSkill.insanity(), 60, 9, false, false, true), god);
            e.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.FEAR), 60, 9, false, false, true), god);
        }
        // The flower scan walks a 21x7x21 block area, so it runs only every 40 ticks.
        if (now % 40 == 0) {
            wakeFlowers(level, god);
        }
    }

    /** Wakes flowers (flower tag) around the god into spirits, up to the cap. */
    private static void wakeFlowers(ServerLevel level, LivingEntity owner) {
        // The cap counts only spirits within 64 blocks. Spirits farther away are not counted
        // against it.
        List<FlowerSpiritEntity> mine =
                level.getEntitiesOfClass(FlowerSpiritEntity.class,
                        owner.getBoundingBox().inflate(64), s -> s.isOwnedBy(owner));
        if (mine.size() >= MAX_SPIRITS) return;
        BlockPos base = owner.blockPosition();
        int added = 0;
        // betweenClosed reuses one mutable position, so the position is made immutable before it
        // is passed on. The area is 21x7x21, which is 3087 blocks.
        for (BlockPos pos : BlockPos.betweenClosed(base.offset(-10, -3, -10), base.offset(10, 3, 10))) {
            BlockState state = level.getBlockState(pos);
            if (!state.is(BlockTags.FLOWERS)) continue;
            if (ExistenceOutsideTheDomainSkill.awaken(level, owner, pos.immutable(), state) != null) {
                // At most three per scan, and never past the cap.
                if (++added >= 3 || mine.size() + added >= MAX_SPIRITS) return;
            }
        }
    }

    /** The point in the marble's sky the spiral is drawn around. */
    private static Vec3 gate(RealityMarbleManager.Marble marble) {
        BlockPos c = RealityMarble.slotCenter(marble.slot);
        // The gate sits 34 blocks above the slot centre and 26.5 blocks toward negative Z, at a
        // fixed place in every marble.
        return new Vec3(c.getX() + 0.5, c.getY() + 34, c.getZ() - 26.5);
    }

    /**
     * Per-tick marble pass: draws the sky every other tick, and once a second gives the
     * owner night vision and, unless the owner is the god, affects everyone else inside:
     * foreigners gain Divine and night vision, the rest get darkness and an insanity level
     * between 5 and 10 that rises while they look at the gate.
     */
    public static void tick(ServerLevel level, RealityMarbleManager.Marble marble, @Nullable LivingEntity owner, long now) {
        Vec3 gate = gate(marble);
        // The sky is drawn every other tick. Effects run once a second and last 60 ticks, so they
        // never lapse between refreshes.
        if (now % 2 == 0) sky(level, marble, gate, now);
        if (now % 20 != 0) return;
        if (owner == null) return;
        // ACTIVE lives only in memory. If the entry is gone, the id is rebuilt from owner and end
        // tick the same way activate built it.
        String id = ACTIVE.getOrDefault(marble.owner, TraitOverrides.marbleId(marble.owner, marble.endTick));
        BlockPos c = RealityMarble.slotCenter(marble.slot);
        int r = 56;
        // 400 ticks is far more than the 20-tick refresh, so night vision stays steady.
        owner.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 400, 0, false, false, false));
        // Under the god state the marble leaves the others alone.
        if (isGod(owner)) return;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(c).inflate(r, 64, r), LivingEntity::isAlive)) {
            if (e == owner) continue;
            if (e instanceof FlowerSpiritEntity s && s.isOwnedBy(owner)) continue;
            if (FateTraits.has(e, FateTrait.FOREIGNER)) {
                if (!FateTraits.has(e, FateTrait.DIVINE)) {
                    // Divine is tied to the marble id, so it ends with the marble unless the owner
                    // dies inside.
                    TraitOverrides.give(e, FateTrait.DIVINE, id);
                }
                e.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 400, 0, false, false, false));
                continue;
            }
            e.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 60, 0, false, false, false));
            int current = SoulOfWaterChannelsSkill.level(e);
            // The level is kept between 5 and 10 and then lowered by one, because effect
            // amplifiers start at 0. Looking at the gate adds one level each second, up to the
            // cap. For example, current 7 while looking gives 8, so amplifier 7; current 7 looking
            // away gives amplifier 6; current 0 gives 5, so amplifier 4.
            int want = Math.min(10, Math.max(5, lookingAt(e, gate) ? current + 1 : current)) - 1;
            e.forceAddEffect(new MobEffectInstance(SoulOfWaterChannelsSkill.insanity(), 60, want, false, false, true), owner);
        }
    }

    private static boolean lookingAt(LivingEntity e, Vec3 gate) {
        Vec3 to = gate.subtract(e.getEyePosition()).normalize();
        // The dot product is clamped because rounding can push it just past ±1, and acos would
        // then return NaN, which never compares below GATE_ANGLE.
        return Math.acos(Mth.clamp(e.getLookAngle().dot(to), -1.0, 1.0)) < GATE_ANGLE;
    }

    /** Draws the spiral around the gate and stars drifting through the marble's sky. */
    private static void sky(ServerLevel level, RealityMarbleManager.Marble marble, Vec3 gate, long now) {
        BlockPos c = RealityMarble.slotCenter(marble.slot);
        FateColoredParticleOptions gold =
                new FateColoredParticleOptions(
                        AllParticles.FATE_GLOW.get(),
                        new Vector3f(1.0f, 0.85f, 0.35f), 1.6f);
        FateColoredParticleOptions blue =
                new FateColoredParticleOptions(
                        AllParticles.FATE_GLOW_SOFT.get(),
                        new Vector3f(0.35f, 0.55f, 1.0f), 2.4f);
        FateColoredParticleOptions violet =
                new FateColoredParticleOptions(
                        AllParticles.FATE_GLOW_SOFT.get(),
                        new Vector3f(0.6f, 0.3f, 1.0f), 3.0f);
        // Three arms spiralling around the gate.
        for (int arm = 0; arm < 3; arm++) {
            for (int k = 0; k < 6; k++) {
                // The arms are 120° apart. Each point sits 0.5 rad further along, and the pattern
                // turns 0.08 rad per tick.
                double a = now * 0.08 + arm * Mth.TWO_PI / 3 + k * 0.5;
                // The radius runs from 1.5 to 9.5 blocks, for k from 0 to 5.
                double rad = 1.5 + k * 1.6;
                level.sendParticles(k % 2 == 0 ? violet : blue,
                        gate.x + Math.cos(a) * rad, gate.y + Math.sin(a) * rad, gate.z, 1, 0, 0, 0, 0);
            }
        }
        level.sendParticles(gold, gate.x, gate.y, gate.z, 2, 0.4, 0.4, 0.2, 0);
        for (int i = 0; i < 4; i++) {
            double a = level.random.nextDouble() * Mth.TWO_PI;
            double d = 10.0 + level.random.nextDouble() * 38.0;
            double x = c.getX() + Math.cos(a) * d;
            double z = c.getZ() + Math.sin(a) * d;
            double y = c.getY() + 24 + level.random.nextDouble() * 18.0;
            // With a count of 0 the offsets become the velocity. (-sin a, 0, cos a) is tangent to
            // the circle, so stars drift around the centre at 10 to 48 blocks out and 24 to 42
            // blocks up.
            level.sendParticles(level.random.nextInt(3) == 0 ? gold : blue, x, y, z,
                    0, -Math.sin(a) * 0.2, 0, Math.cos(a) * 0.2, 1);
        }
    }

    /** Marks owners who die with their marble open, and ends the god state. */
    public static void onDeath(LivingEntity entity) {
        // Only owners with a marble recorded in ACTIVE are flagged.
        if (ACTIVE.containsKey(entity.getUUID())) DIED.add(entity.getUUID());
        endGod(entity);
    }

    /** The marble closes: changes become permanent if the owner died inside, the cooldowns
     *  start (halved once mastered), and a chime plays for a player owner. */
    public static void onClose(MinecraftServer server, RealityMarbleManager.Marble marble, @Nullable LivingEntity owner) {
        String id = ACTIVE.remove(marble.owner);
        if (id == null) id = TraitOverrides.marbleId(marble.owner, marble.endTick);
        // The changes become permanent if the owner was flagged at death or is dying as the marble
        // closes.
        if (DIED.remove(marble.owner) || (owner != null && owner.isDeadOrDying())) {
            // Dying inside the marble makes its trait changes permanent.
            TraitOverrides.makePermanent(server, id);
            if (owner != null) message(owner, "fate_tensura_addon.skill.de_sterrennacht.irreversible", ChatFormatting.DARK_RED);
        }
        if (owner == null) return;
        SkillAPI.getSkillsFrom(owner).getSkill(NoblePhantasmFateSkill.DE_STERRENNACHT.get()).ifPresent(instance -> {
            // Both modes get the same cooldown, so switching mode does not skip it. The 600
            // seconds become 300 once mastered.
            instance.setCoolDown(instance.isMastered(owner) ? COOLDOWN_SECONDS / 2 : COOLDOWN_SECONDS, 0);
            instance.setCoolDown(instance.isMastered(owner) ? COOLDOWN_SECONDS / 2 : COOLDOWN_SECONDS, 1);
            instance.markDirty();
        });
        if (owner instanceof ServerPlayer player) {
            player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.0f, 0.5f);
            player.serverLevel().sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1, player.getZ(), 20, 0.5, 0.8, 0.5, 0.05);
        }
    }
}
