package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.chacha;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.List;
import java.util.Map;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.jetbrains.annotations.Nullable;

/** Chacha's Innocent Monster and Consort of the Sun, as one presence.
 *  Radius 10 blocks with Innocent Monster only, 16 with Consort of the Sun, 40 while Dazzling Castle
 *  is active. Foes in range get Ill Fortune. With Consort of the Sun they are also set on fire,
 *  burn-marked in {@link #BURNER} for kill credit and tracked in {@link #INSIDE}, so her fire lays
 *  Sun-Scorched on them; once Consort is mastered, continued exposure melts their armour via
 *  {@link #MELT_ID}. Innocent Monster lowers her reputation with human mob types that see her, and
 *  blocks trading. {@link #onPreDamaged} turns Sun-Scorched steps into resistance bypass. */
public final class ChachaAura {

    public static final double RADIUS = 10.0d;
    /** With Consort of the Sun. */
    public static final double CONSORT_RADIUS = 16.0d;
    /** While Dazzling Castle is active. */
    public static final double CASTLE_RADIUS = 40.0d;
    /**
     * Shame never pushes reputation below this. A type already at or under -40 is left as it is.
     */
    public static final double REPUTATION_FLOOR = -40.0d;

    /** Sun-Scorched: highest amplifier, and duration per application. */
    public static final int SCORCH_MAX = 1;
    /**
     * 200 ticks is 10 seconds. onFlameHit reads a remaining duration above 190 as applied within
     * the last 10 ticks.
     */
    public static final int SCORCH_TICKS = 200;

    /** Melting: with mastered Consort of the Sun, each step of exposure takes this much armour and
     *  toughness; removed 1 second after the last exposure. */
    public static final double MELT_ARMOR = 2.0d;
    public static final double MELT_TOUGHNESS = 1.0d;

    /** Game time until which the foe counts as inside the Consort aura. */
    private static final String INSIDE = "fate_consort_until";
    /** Melting exposure in ticks; starts over when the last exposure was more than 15 ticks ago. */
    private static final String EXPOSURE = "fate_consort_exposure";
    /**
     * Game time of the last melting pass. A gap of more than 15 ticks resets the exposure.
     */
    private static final String LAST = "fate_consort_last";

    private ChachaAura() {}

    @Nullable
    public static ManasSkillInstance innocent(LivingEntity entity) {
        return SkillAPI.getSkillsFrom(entity).getSkill(PersonalFateSkill.INNOCENT_MONSTER_FLAME.get()).orElse(null);
    }

    @Nullable
    public static ManasSkillInstance consort(LivingEntity entity) {
        return SkillAPI.getSkillsFrom(entity).getSkill(PersonalFateSkill.CONSORT_OF_THE_SUN.get()).orElse(null);
    }

    /** Her foes: enemies, mobs targeting her and anything she fought with, never herself, her tames
     *  or allies. Players count unless creative/spectator. */
    public static boolean foe(LivingEntity chacha, LivingEntity other) {
        if (other == chacha || !other.isAlive() || chacha.isAlliedTo(other)) {
            return false;
        }
        if (other instanceof OwnableEntity owned && owned.getOwner() == chacha) {
            return false;
        }
        if (other instanceof Player player) {
            return !player.isCreative() && !player.isSpectator();
        }
        return other instanceof net.minecraft.world.entity.monster.Enemy
                || other instanceof Mob mob && mob.getTarget() == chacha
                || other.getLastHurtByMob() == chacha || chacha.getLastHurtByMob() == other
                || chacha.getLastHurtMob() == other;
    }

    /**
     * Server side only; on a client level this returns at once. Needs at least one of the two
     * skills.
     */
    public static void tick(LivingEntity chacha) {
        if (!(chacha.level() instanceof ServerLevel level)) {
            return;
        }
        var innocent = innocent(chacha);
        var consort = consort(chacha);
        if (innocent == null && consort == null) {
            return;
        }
        // Dazzling Castle widens the aura to its largest radius.
        boolean castle = org.cyvitix.fate_tensura_addon.ability.skill.unique.chacha.DazzlingCastleSkill.active(chacha);
        // Dazzling Castle gives 40 blocks even without Consort of the Sun.
        double radius = castle ? CASTLE_RADIUS : consort != null ? CONSORT_RADIUS : RADIUS;
        boolean melts = consort != null && consort.isMastered(chacha);
        long now = level.getGameTime();
        boolean cursed = false;
        for (LivingEntity other : level.getEntitiesOfClass(LivingEntity.class,
                chacha.getBoundingBox().inflate(radius),
                e -> e.distanceToSqr(chacha) <= radius * radius && foe(chacha, e))) {
            cursed = true;
            // Lasts only 30 ticks, so Ill Fortune fades soon after a foe leaves the aura unless it
            // is applied again.
            other.addEffect(new MobEffectInstance(AllEffects.ILL_FORTUNE, 30, 0, true, false, true));
            // Targets spared by her Mad Enhancement are not burned by the Consort aura.
            boolean spared = org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.chacha.ChachaMadEnhancementSkill.spares(chacha, other);
            if (consort != null && !spared) {
                // Fire hits count as inside the aura for 15 ticks after this pass.
                other.getPersistentData().putLong(INSIDE, now + 15L);
                if (!other.fireImmune()) {
                    // Math.max keeps a longer existing burn; otherwise the foe burns for at least
                    // 60 ticks (3 seconds).
                    other.setRemainingFireTicks(Math.max(other.getRemainingFireTicks(), 60));
                    markBurn(other, chacha); // her fire credits her
                }
                if (melts) {
                    // Melting: exposure grows by 10 ticks per pass while it stays continuous
                    CompoundTag nbt = other.getPersistentData();
                    // The exposure rises by 10 only when the last pass was at most 15 ticks ago;
                    // otherwise it starts over at 10. For example, 40 ticks of exposure gives 2
                    // seconds, melt level 3, and -6 armour and -3 toughness.
                    int exposure = now - nbt.getLong(LAST) <= 15L
                            ? nbt.getInt(EXPOSURE) + 10 : 10;
                    nbt.putInt(EXPOSURE, exposure);
                    nbt.putLong(LAST, now);
                    // Integer division turns exposure ticks into whole seconds: 10 gives 0 and 30
                    // gives 1.
                    melt(other, exposure / 20, now);
                }
                if (level.random.nextInt(3) == 0) {
                    level.sendParticles(ParticleTypes.FLAME, other.getX(), other.getY(0.5),
                            other.getZ(), 4, other.getBbWidth() * 0.4, 0.4, other.getBbWidth() * 0.4, 0.01);
                }
            }
        }
        // One mastery point every 100 ticks of her own, and only on a tick when at least one foe
        // was in range.
        if (innocent != null && cursed && chacha.tickCount % 100 == 0) {
            innocent.addMasteryPoint(chacha);
        }
        // Consort aura: flames scattered on the ground within the radius
        if (consort != null && chacha.tickCount % 20 == 0) {
            for (int i = 0; i < 6; i++) {
                double angle = level.random.nextDouble() * Math.PI * 2;
                // The square root spreads the flames evenly over the disc's area instead of
                // bunching them near her.
                double distance = radius * Math.sqrt(level.random.nextDouble());
                level.sendParticles(ParticleTypes.SMALL_FLAME, chacha.getX() + Math.cos(angle) * distance,
                        chacha.getY() + 0.1, chacha.getZ() + Math.sin(angle) * distance, 1, 0, 0.05, 0, 0);
            }
        }
        if (innocent != null && chacha.tickCount % 100 == 0 && chacha instanceof Player player) {
            shame(player);
        }
    }

    /** Lowers her Tensura reputation by 2 (down to {@link #REPUTATION_FLOOR}) with each human mob type
     *  within 16 blocks that can see her, once per type. Villagers are left out. */
    private static void shame(Player player) {
        if (player.isCreative() || player.isSpectator()) {
            return;
        }
        var data = TensuraStorages.getPlayerDataFrom(player);
        if (data == null) {
            return;
        }
        boolean dirty = false;
        java.util.Set<net.minecraft.world.entity.EntityType<?>> seen = new java.util.HashSet<>();
        for (Mob mob : player.level().getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(16.0),
                m -> m.isAlive() && !(m instanceof net.minecraft.world.entity.npc.AbstractVillager)
                        && org.cyvitix.fate_tensura_addon.trait.FateTraits.has(m, org.cyvitix.fate_tensura_addon.trait.FateTrait.HUMAN)
                        && m.hasLineOfSight(player))) {
            // A second mob of a type already counted is skipped, so each type costs at most 2
            // reputation per pass.
            if (!seen.add(mob.getType())) {
                continue;
            }
            double rep = data.getReputation(mob.getType());
            // Math.max clamps the drop at the floor, so -39 becomes -40, not -41.
            if (rep > REPUTATION_FLOOR) {
                data.setReputation(mob.getType(), Math.max(REPUTATION_FLOOR, rep - 2.0));
                dirty = true;
            }
        }
        if (dirty) {
            data.markDirty();
        }
    }

    /** While the target is inside the Consort aura, fire damage applies Sun-Scorched or deepens it
     *  (up to {@link #SCORCH_MAX}), and grows the attacker's Consort of the Sun mastery. */
    public static void onFlameHit(LivingEntity target, DamageSource source) {
        // A target never marked reads as 0 and counts as outside. Only fire sources reach the
        // scorch.
        if (target.level().isClientSide() || target.getPersistentData().getLong(INSIDE) < target.level().getGameTime()
                || !org.cyvitix.fate_tensura_addon.ability.skill.unique.ibaraki.GreatFlameSkill.isFire(source)) {
            return;
        }
        net.minecraft.world.effect.MobEffectInstance current = target.getEffect(AllEffects.SUN_SCORCHED);
        // A first hit gives amplifier 0; each later hit adds 1, up to SCORCH_MAX.
        int amp = current == null ? 0 : Math.min(SCORCH_MAX, current.getAmplifier() + 1);
        // Applied within the last 10 ticks: don't step it up again yet.
        if (current != null && current.getDuration() > SCORCH_TICKS - 10) {
            return;
        }
        target.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                AllEffects.SUN_SCORCHED, SCORCH_TICKS, amp, false, true, true));
        if (source.getEntity() instanceof LivingEntity attacker) {
            var consort = consort(attacker);
            // Mastery is granted only on hits that land on a tick where the attacker's tickCount
            // is a multiple of 10.
            if (consort != null && attacker.tickCount % 10 == 0) {
                consort.addMasteryPoint(attacker);
            }
        }
    }

    /** Melting: transient negative armour and toughness modifiers, one step per second of exposure,
     *  removed by {@link #tickMelting} once the target has not been exposed for 1 second. */
    private static final ResourceLocation MELT_ID =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "molten_armor");
    /**
     * Weak keys let entities that are discarded elsewhere drop out of the map without a removal
     * here.
     */
    private static final Map<LivingEntity, Long> MELTING = new java.util.WeakHashMap<>();
    private static final String BROKEN_AT = "fate_scorch_broken_at";

    private static void melt(LivingEntity target, int seconds, long now) {
        // The +1 makes the very first pass melt: exposure 10 gives 0 seconds, level 1, and -2
        // armour and -1 toughness.
        int level = seconds + 1;
        modifier(target, Attributes.ARMOR, -MELT_ARMOR * level);
        modifier(target, Attributes.ARMOR_TOUGHNESS, -MELT_TOUGHNESS * level);
        // Show the Molten Armor effect
        target.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                AllEffects.MOLTEN_ARMOR, 30, Math.min(254, seconds), true, true, true));
        // tickMelting reads this time to lift the melt 20 ticks after the last exposure.
        MELTING.put(target, now);
    }

    private static void modifier(LivingEntity target, net.minecraft.core.Holder<Attribute> attribute,
                                 double amount) {
        AttributeInstance inst = target.getAttribute(attribute);
        if (inst != null) {
            // The modifier always uses MELT_ID, so each pass replaces the previous value instead
            // of stacking. Transient modifiers are not saved with the entity.
            inst.addOrUpdateTransientModifier(
                    new AttributeModifier(MELT_ID, amount, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /** Lifts the melting 1 second after the last exposure, or when the target dies. */
    public static void tickMelting(ServerLevel level) {
        long now = level.getGameTime();
        MELTING.entrySet().removeIf(e -> {
            LivingEntity target = e.getKey();
            // An entry is kept until a pass for its own level runs.
            if (target.level() != level) {
                return false; // handled by its own level's pass
            }
            // Lifted more than 20 ticks after the last melting pass, or at once if the target is
            // dead.
            if (!target.isAlive() || now - e.getValue() > 20L) {
                for (var attribute : List.of(Attributes.ARMOR, Attributes.ARMOR_TOUGHNESS)) {
                    AttributeInstance inst = target.getAttribute(attribute);
                    if (inst != null) {
                        inst.removeModifier(MELT_ID);
                    }
                }
                // Exposure starts over on the next hit
                target.getPersistentData().remove(EXPOSURE);
                return true;
            }
            return false;
        });
    }

    /** Before fire damage lands: applies Sun-Scorched, then raises the source's resistance bypass
     *  level to the scorch steps and shows the target's fire resistance breaking. */
    public static void onPreDamaged(LivingEntity target, DamageSource source) {
        if (target.level().isClientSide() || !org.cyvitix.fate_tensura_addon.ability.skill.unique.ibaraki
                .GreatFlameSkill.isFire(source)) {
            return;
        }
        // The Sun-Scorched step must come first, because scorchSteps reads the updated amplifier.
        onFlameHit(target, source); // scorch is applied before the steps are read
        int steps = scorchSteps(target, source);
        // Fire with no causing entity, such as plain burning, gets no bypass.
        if (steps > 0 && source.getEntity() != null) {
            // Relies on every DamageSource also implementing TensuraDamageSource.
            io.github.manasmods.tensura.damage.TensuraDamageSource tensura = (io.github.manasmods.tensura.damage.TensuraDamageSource) source;
            // Only raises the bypass level and never lowers one that is already higher.
            if (tensura.tensura$getResistanceBypassLevel() < steps) {
                tensura.tensura$setResistanceBypassLevel(steps);
            }
            broken(target, steps);
        }
    }

    /** If the target has a fire, flame or heat resistance or nullification skill, shows it breaking
     *  (lava and dust particles, shield-break sound), at most once per second. */
    private static void broken(LivingEntity target, int steps) {
        // BROKEN_AT limits the display to once per 20 ticks for each target.
        if (!(target.level() instanceof ServerLevel level) || level.getGameTime()
                - target.getPersistentData().getLong(BROKEN_AT) < 20L) {
            return;
        }
        boolean resists = false;
        for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(target).getLearnedSkills()) {
            ResourceLocation id = instance.getSkill().getRegistryName();
            if (id == null) {
                continue;
            }
            String path = id.getPath();
            boolean resistance = path.endsWith("_resistance");
            boolean nullification = path.endsWith("_nullification");
            if ((path.contains("flame") || path.contains("fire") || path.contains("heat"))
                    && (resistance || (nullification && steps >= 1))) {
                resists = true;
                break;
            }
        }
        if (!resists) {
            return; // no fire resistance to break
        }
        target.getPersistentData().putLong(BROKEN_AT, level.getGameTime());
        level.sendParticles(ParticleTypes.LAVA, target.getX(), target.getY(0.6), target.getZ(),
                6, target.getBbWidth() * 0.4, 0.4, target.getBbWidth() * 0.4, 0.0);
        // orange dust burst and shield-break sound
        level.sendParticles(new net.minecraft.core.particles.DustParticleOptions(
                new org.joml.Vector3f(1.0f, 0.35f, 0.05f), 1.6f), target.getX(), target.getY(0.6),
                target.getZ(), 16, target.getBbWidth() * 0.5, 0.5, target.getBbWidth() * 0.5, 0.0);
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                net.minecraft.sounds.SoundEvents.SHIELD_BREAK,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.6f, steps >= 2 ? 0.6f : 1.1f);
    }

    /** Players with either skill are refused trades. */
    public static boolean refusesTrade(Player player) {
        // Either skill is enough to refuse the trade.
        return innocent(player) != null || consort(player) != null;
    }

    /** Resistance bypass steps for a fire hit: Sun-Scorched amplifier + 1, at most 2; 0 without
     *  Sun-Scorched. */
    public static int scorchSteps(LivingEntity target, DamageSource source) {
        net.minecraft.world.effect.MobEffectInstance scorch = target.getEffect(AllEffects.SUN_SCORCHED);
        if (scorch != null && org.cyvitix.fate_tensura_addon.ability.skill.unique.ibaraki
                .GreatFlameSkill.isFire(source)) {
            // Amplifier 0 gives 1 step and amplifier 1 gives 2. Higher amplifiers still give 2.
            return Math.min(2, scorch.getAmplifier() + 1);
        }
        return 0;
    }

    /** Who set the target alight, and the game time until which its burning is credited to them. */
    private static final String BURNER = "fate_chacha_burner";
    private static final String BURNER_UNTIL = "fate_chacha_burner_until";

    /** Marks the burner as the source of the target's fire for the next 15 seconds. */
    public static void markBurn(LivingEntity target, LivingEntity burner) {
        // Self-burns are not recorded, and the mark is server side only.
        if (target == burner || target.level().isClientSide()) {
            return;
        }
        target.getPersistentData().putUUID(BURNER, burner.getUUID());
        // 15 × 20 = 300 ticks of credit from the last mark.
        target.getPersistentData().putLong(BURNER_UNTIL, target.level().getGameTime() + 15 * 20L);
    }

    /** Guards against re-entering while the credited damage is applied. */
    private static boolean rehurting;

    /** Fire damage with no attacker on a burn-marked target is dealt again as damage from the living
     *  burner, so the burner gets the credit. Returns true when the damage was re-dealt. */
    public static boolean creditFire(LivingEntity target, DamageSource source, float amount) {
        // rehurting is set during the inner hurt, so any nested call returns false. Sources that
        // already name an entity are left alone.
        if (rehurting || source.getEntity() != null || !(target.level() instanceof ServerLevel level)) {
            return false;
        }
        // Only ON_FIRE and IN_FIRE are credited; other fire types, such as lava, are not.
        if (!source.is(DamageTypes.ON_FIRE) && !source.is(DamageTypes.IN_FIRE)) {
            return false;
        }
        CompoundTag nbt = target.getPersistentData();
        if (!nbt.hasUUID(BURNER) || nbt.getLong(BURNER_UNTIL) < level.getGameTime()) {
            return false;
        }
        // The burner must be found by UUID in this level and still be alive.
        if (!(level.getEntity(nbt.getUUID(BURNER)) instanceof LivingEntity burner) || !burner.isAlive()) {
            return false;
        }
        rehurting = true;
        try {
            // The damage is re-dealt with the same type and amount, but caused by the burner.
            target.hurt(new DamageSource(source.typeHolder(), burner), amount);
        } finally {
            rehurting = false;
        }
        return true;
    }

}
