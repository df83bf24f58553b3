package org.cyvitix.fate_tensura_addon.magus;

import com.mojang.datafixers.util.Pair;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.entity.magic.MagicCircle;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.habetrot.QuickSpinningSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.paracelsus.HighSpeedIncantationSkill;
import org.cyvitix.fate_tensura_addon.baobhan.BaobhanSoul;
import org.cyvitix.fate_tensura_addon.event.AozakiTrinkets;
import org.cyvitix.fate_tensura_addon.event.GateTreasureEvents;
import org.cyvitix.fate_tensura_addon.event.TakedaEvents;
import org.cyvitix.fate_tensura_addon.item.altriacaster.StaffOfSelectionItem;
import org.cyvitix.fate_tensura_addon.item.aozaki.ExtractedMysticEyeItem;
import org.cyvitix.fate_tensura_addon.item.azrael.BookOfDeathItem;
import org.cyvitix.fate_tensura_addon.item.morgan.MorganArmament;
import org.cyvitix.fate_tensura_addon.magus.aozaki.CrestGraftSkill;
import org.cyvitix.fate_tensura_addon.magus.aozaki.OffensiveIncantation;
import org.cyvitix.fate_tensura_addon.magus.aozaki.OverloadSkill;
import org.cyvitix.fate_tensura_addon.magus.aozaki.Redshift;
import org.cyvitix.fate_tensura_addon.magus.curse.Amaterasu;
import org.cyvitix.fate_tensura_addon.magus.fae.FaeGifts;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.GemCasting;
import org.cyvitix.fate_tensura_addon.magus.workshop.Workshops;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.cyvitix.fate_tensura_addon.race.magus.aozaki.AozakiRace;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.jetbrains.annotations.Nullable;

public abstract class Magecraft extends TensuraSkill {

    protected Magecraft() {
        // ADD_MULTIPLIED_TOTAL at -0.4 leaves 60% of movement speed while the key is held.
        addHeldAttributeModifier(
                Attributes.MOVEMENT_SPEED,
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "magecraft_casting"),
                -0.4,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
        );
    }

    private static final Map<Class<?>, Boolean> PRESS_CAST = new ConcurrentHashMap<>();

    /**
     * Whether this spell is channelled: true when the subclass keeps
     * Magecraft's own held-key handling. Innate spells never channel.
     */
    public boolean channels() {
        if (isInnate()) {
            return false;
        }
        // Reflection is run once per runtime class and cached. getMethod also finds inherited
        // public methods, so the declaring class is Magecraft exactly when the subclass does not
        // override onHeld. Overriding onHeld therefore turns channelling off for that spell.
        return PRESS_CAST.computeIfAbsent(getClass(), c -> {
            try {
                return c.getMethod("onHeld", ManasSkillInstance.class, LivingEntity.class, int.class, int.class)
                        .getDeclaringClass() == Magecraft.class;
            } catch (NoSuchMethodException e) {
                return false;
            }
        });
    }

    protected int castTicks() {
        // Magic tier has no wind-up, so castTime returns 0 and the spell fires on press.
        return switch (magicTier(0)) {
            case LESSER -> 10;
            case MEDIUM -> 20;
            case GREATER -> 40;
            case MAGIC -> 0;
        };
    }

    /**
     * Casting time at the given mode. Override for moded spells.
     */
    protected int castTicks(ManasSkillInstance instance, LivingEntity caster, int mode) {
        return castTicks();
    }

    /** Minimum cooldown in seconds, applied after the cast fires. */
    protected int baseCooldown() {
        return switch (magicTier(0)) {
            case LESSER -> 1;
            case MEDIUM -> 3;
            case GREATER -> 8;
            case MAGIC -> 0;
        };
    }

    /**
     * Whether the base cooldown is applied at all. Override to false
     * and let the spell call setCoolDown itself.
     */
    protected boolean hasCooldown() {
        return true;
    }

    /**
     * Casting time and cooldown factor by affinity: a specialty casts
     * fastest, a non-magus slowest.
     */
    public static double specialtyFactor(MagusAffinity affinity) {
        return switch (affinity) {
            case SPECIALTY -> 0.5;
            case SECONDARY -> 0.75;
            case OTHER_MAGUS -> 1.0;
            case NON_MAGUS -> 1.25;
        };
    }

    /** Ticks to hold the key before a channelled spell fires. */
    public int castTime(ManasSkillInstance instance, LivingEntity caster, int mode) {
        if (!channels()) {
            return 0;
        }
        // Non-players never wind up. They always take the instant path through onPressed.
        if (!(caster instanceof Player)) {
            return 0;
        }
        // No wind-up at this mode.
        int base = castTicks(instance, caster, mode);
        if (base <= 0) {
            return 0;
        }
        // Red Shift makes offensive spells instant.
        if (offensive() && Redshift.active(caster)) {
            return 0;
        }
        // A full Quick Spinning charge makes the cast instant.
        if (QuickSpinningSkill.charged(caster)) {
            return 0;
        }

        // Worked example: Greater base 40, mastered × 0.5 = 20, specialty × 0.5 = 10, holding the
        // staff × 0.7 = 7 ticks.
        double ticks = base * (instance.isMastered(caster) ? 0.5 : 1)
                * specialtyFactor(affinity(caster, mode));

        // High-Speed Incantation shortens the wind-up; zero or less means instant.
        double incant = HighSpeedIncantationSkill
                .factor(caster, instance.isMastered(caster), magicTier(mode));
        // This returns before multiplying, because a product of 0 would be raised to 1 tick by the
        // clamp below.
        if (incant <= 0) {
            return 0;
        }
        ticks *= incant;

        // Offensive Incantation shortens offensive spells.
        if (offensive()) {
            ticks *= OffensiveIncantation.factor(caster);
        }
        // Crest Graft doubles the wind-up.
        if (CrestGraftSkill.grafted(instance)) {
            ticks *= 2;
        }
        if (OverloadSkill.active(caster)) {
            ticks *= 0.5;
        }
        if (StaffOfSelectionItem.held(caster)) {
            ticks *= 0.7;
        }
        // Morgan's armament scales the cast.
        ticks *= MorganArmament.castFactor(caster);
        // Holding the Book of Death shortens the cast.
        if (BookOfDeathItem.held(caster)) {
            ticks *= 0.6;
        }
        // Aozaki circuits scale the cast.
        ticks *= AozakiRace.circuitFactor(caster);
        // The clamp keeps a positive wind-up from rounding to 0. A 0 would move the spell onto the
        // instant path in onPressed and onRelease.
        return Math.max(1, (int) Math.round(ticks));
    }

    /** Called at full charge (or immediately, for instant-cast spells). */
    protected void cast(ManasSkillInstance instance, LivingEntity caster, int mode) {
    }

    /**
     * Instant path for tap-cast spells, and for a channelled spell whose
     * wind-up is zero.
     */
    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity caster, int keyNumber, int mode) {
        // A positive cast time means the cast fires on release. Returning here keeps a channelled
        // spell from firing twice.
        if (castTime(instance, caster, mode) > 0) {
            return;
        }
        runCast(instance, caster, mode);
    }

    /**
     * Channelled path. Shows the casting circle and the cast progress and
     * returns true while the spell is charging.
     */
    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity caster, int ticks, int mode) {
        int castTime = castTime(instance, caster, mode);
        if (castTime <= 0) {
            return false;
        }
        // Charging stops while the mode is on cooldown, unless the caster may ignore it.
        if (instance.onCoolDown(mode) && !instance.canIgnoreCoolDown(caster, mode)) {
            return false;
        }
        // Open the casting circle on the server.
        if (!caster.level().isClientSide()) {
            // This is issued every held tick on the server with the instance tag.
            // removeAttributeModifiers resets MagicCircleID in that same tag.
            MagicCircle.castMagicCircle(0.75f, 25, circle(), caster, instance.getOrCreateTag(), 0.75f,
                    Vec3.ZERO, instance, mode, Pair.of(0D, getMagiculeCost(caster, instance, mode)));
        }
        if (!(caster instanceof Player player)) {
            return true;
        }
        // Every 0.2s and once at the finish.
        if (ticks % 4 == 0 || ticks >= castTime) {
            String maxSecs = String.format("%.2f", castTime / 20.0f);
            String curSecs = (ticks >= castTime)
                    ? maxSecs
                    : String.format("%.2f", ticks / 20.0f);
            player.displayClientMessage(Component
                            .translatable("tensura.magic.cast_time.max", curSecs, maxSecs)
                            .withStyle(ChatFormatting.GOLD), true);
        }
        return true;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity caster, int ticks, int keyNumber, int mode) {
        // An instant spell has already cast in onPressed, so release must not cast it again.
        if (castTime(instance, caster, mode) <= 0) {
            return;
        }
        // Releasing before full charge cancels the spell: no cast and no cooldown. The cast time
        // is recomputed here, so factors that changed during the hold apply.
        if (ticks < castTime(instance, caster, mode)) {
            return;
        }
        runCast(instance, caster, mode);
    }

    @Override
    public void removeAttributeModifiers(ManasSkillInstance instance, LivingEntity holder, int mode) {
        super.removeAttributeModifiers(instance, holder, mode);
        // Clear the stored magic circle id.
        CompoundTag tag = instance.getTag();
        if (tag == null) {
            return;
        }
        // The tag is written and marked dirty only when an id is actually stored.
        if (tag.getInt("MagicCircleID") == 0) {
            return;
        }
        tag.putInt("MagicCircleID", 0);
        instance.markDirty();
    }

    /**
     * The held slowdown applies only to channelled spells with a wind-up.
     */
    @Override
    public double getAttributeModifierAmplifier(ManasSkillInstance instance, LivingEntity holder,
                                                Holder<Attribute> attribute,
                                                ManasSkill.AttributeTemplate template, int mode) {
        // Returning 0 keeps the held slowdown off tap spells and off instant channelled casts.
        if (!channels()) {
            return 0;
        }
        if (castTime(instance, holder, mode) <= 0) {
            return 0;
        }
        return super.getAttributeModifierAmplifier(instance, holder, attribute, template, mode);
    }

    /**
     * cast() signals success only by spending magicule or raising the cooldown, so both are read
     * before it runs. A cast that does neither counts as not going off and gets no base cooldown.
     */
    private void runCast(ManasSkillInstance instance, LivingEntity caster, int mode) {
        // A cast counts as done only if it spent magicule or set a cooldown.
        IExistence existence = TensuraStorages.getExistenceFrom(caster);
        double before = existence.getMagicule();
        int coolDown = instance.getCoolDown(mode);
        cast(instance, caster, mode);
        // Tap spells, spells that manage their own cooldown, non-players and free gem casts return
        // here. They get no base cooldown and no Offensive Incantation use.
        if (!channels() || !hasCooldown() || !(caster instanceof Player)
                || GemCasting.free()) {
            return;
        }
        boolean afforded = existence.getMagicule() < before
                || instance.getCoolDown(mode) > coolDown;
        if (!afforded) {
            // Nothing was spent: the cast did not go off.
            return;
        }
        // Apply at least the base cooldown, scaled by affinity.
        if (offensive()) {
            OffensiveIncantation.used(caster);
        }
        // The larger of the spell's own cooldown and the base is scaled, then rounded up. For a
        // Greater spell that set 2s: max(2, 8) = 8, giving 6 for a secondary affinity and 10 for a
        // non-magus. For Medium at 0.75: 3 × 0.75 = 2.25, which rounds up to 3.
        int recast = (int) Math.ceil(Math.max(instance.getCoolDown(mode), baseCooldown())
                * specialtyFactor(affinity(caster, mode)));
        // recast is 0 only when both the spell's cooldown and the base are 0, as at Magic tier.
        // The cooldown is then left untouched.
        if (recast > 0) {
            instance.setCoolDown(recast, mode);
        }
    }

    /** The casting circle: the first field that maps to a variant, else MISC. */
    protected MagicCircleVariant circle() {
        for (MagecraftField field : types()) {
            MagicCircleVariant mapped = switch (field) {
                case FIRE -> MagicCircleVariant.FLAME;
                case WATER -> MagicCircleVariant.WATER;
                case WIND -> MagicCircleVariant.WIND;
                case EARTH -> MagicCircleVariant.EARTH;
                case SPACE -> MagicCircleVariant.SPACE;
                case LIGHT -> MagicCircleVariant.LIGHT;
                case DARKNESS, CURSE -> MagicCircleVariant.DARK;
                case HOLY -> MagicCircleVariant.HOLY;
                case PROTECTION, SEALING, BOUNDED_FIELD -> MagicCircleVariant.BARRIER;
                case REINFORCEMENT -> MagicCircleVariant.ENHANCEMENT;
                case EXPLOSION -> MagicCircleVariant.EXPLOSION;
                case GRAVITY -> MagicCircleVariant.GRAVITY;
                case MIND -> MagicCircleVariant.MENTAL;
                case HEALING -> MagicCircleVariant.RECOVERY;
                case SUMMONING -> MagicCircleVariant.OTHERWORLDER;
                case NECROMANCY, SOUL -> MagicCircleVariant.NECROMANCY;
                // Fields without a circle fall through to the next field in types().
                default -> null;
            };
            if (mapped != null) {
                return mapped;
            }
        }
        return MagicCircleVariant.MISC;
    }

    private static final Set<MagecraftField> NOT_OFFENSIVE = EnumSet.of(
            MagecraftField.HEALING, MagecraftField.PROTECTION, MagecraftField.DETECTION,
            MagecraftField.SEALING, MagecraftField.BOUNDED_FIELD, MagecraftField.SUMMONING,
            MagecraftField.SOUL, MagecraftField.MIND, MagecraftField.REINFORCEMENT,
            MagecraftField.ALCHEMY, MagecraftField.PUPPET);

    /**
     * Whether this spell is an attack for Offensive Incantation: its field is
     * not a support field and it touches explosion, curse, gravity, poison
     * or an element.
     */
    public boolean offensive() {
        // Only the primary field can disqualify a spell. A support field among the extras does
        // not.
        if (NOT_OFFENSIVE.contains(field())) {
            return false;
        }
        for (MagecraftField type : types()) {
            if (type == MagecraftField.EXPLOSION || type == MagecraftField.CURSE
                    || type == MagecraftField.GRAVITY || type == MagecraftField.POISON
                    || type.isElement()) {
                return true;
            }
        }
        return false;
    }

    /** The magecraft category; its colour tints the spell's name. */
    public abstract MagecraftCategory category();

    /** The primary field the spell is filed under. */
    public abstract MagecraftField field();

    /**
     * Extra fields the spell touches beyond {@link #field()} and the
     * elements of its modes.
     */
    public Set<MagecraftField> extraTypes() {
        return Set.of();
    }

    /**
     * Every field this spell touches: its primary {@link #field()}, any
     * extra fields, plus the field of each elemental mode.
     */
    public List<MagecraftField> types() {
        // Order is kept: the primary field first, then extras, then mode elements. Duplicates are
        // dropped. Because the primary field comes first, circle() prefers it whenever it maps to
        // a variant.
        Set<MagecraftField> out = new LinkedHashSet<>(List.of(field()));
        // Extras are read in enum declaration order, not in the order the set returns them, so the
        // resulting list is stable.
        for (MagecraftField extra : MagecraftField.values()) {
            if (extraTypes().contains(extra)) {
                out.add(extra);
            }
        }
        // Modes from elementModes() onward are never checked for an element. The default covers
        // mode 0 only.
        for (int i = 0; i < elementModes(); i++) {
            MagecraftField f = MagecraftField.of(element(i));
            if (f != null) {
                out.add(f);
            }
        }
        return new ArrayList<>(out);
    }

    /**
     * How many of the first modes are checked for an element by
     * {@link #types()}. Defaults to {@link #rankModes()}.
     */
    protected int elementModes() {
        return rankModes();
    }

    /** How many modes are considered for the spell's rank range. */
    protected int rankModes() {
        return 1;
    }

    /**
     * The lowest and highest rank across this spell's modes, ranked with
     * {@link #magicTier(int)}.
     */
    public FateMagicTier[] rankRange() {
        // Mode 0 seeds both ends, so with one mode the range is {tier, tier}. Ordinal order is
        // taken as rank order.
        var lo = magicTier(0);
        var hi = lo;
        for (int i = 1; i < rankModes(); i++) {
            var t = magicTier(i);
            if (t.ordinal() < lo.ordinal()) lo = t;
            if (t.ordinal() > hi.ordinal()) hi = t;
        }
        return new FateMagicTier[]{lo, hi};
    }

    /** Learning and mastery speed factor for a rank; higher ranks learn slower. */
    public static double rankSpeed(FateMagicTier tier) {
        return switch (tier) {
            case LESSER -> 1.0;
            case MEDIUM -> 0.7;
            case GREATER -> 0.45;
            case MAGIC -> 0.2;
        };
    }

    /** A tier as its tinted {@code fate_tensura_addon.magecraft.rank.<tier>} name. */
    public static MutableComponent rankName(FateMagicTier tier) {
        return Component.translatable(
                "fate_tensura_addon.magecraft.rank." + tier.name().toLowerCase(Locale.ROOT)
        ).withStyle(switch (tier) {
            case LESSER -> ChatFormatting.GREEN;
            case MEDIUM -> ChatFormatting.YELLOW;
            case GREATER -> ChatFormatting.RED;
            case MAGIC -> ChatFormatting.LIGHT_PURPLE;
        });
    }

    /** This spell's rank and fields as one gray line for its description. */
    public MutableComponent rankLine() {
        var range = rankRange();
        return rankLine(range[0], range[1], types());
    }

    /**
     * Rank and fields as one gray line: the rank range, then the fields.
     */
    public static MutableComponent rankLine(
            FateMagicTier lo,
            FateMagicTier hi,
            List<MagecraftField> fields) {
        var rank = rankName(lo);
        // Enum constants are compared by identity, so equal tiers show a single rank.
        if (hi != lo) {
            rank.append(Component.literal(" - ")
                            .withStyle(ChatFormatting.GRAY))
                    .append(rankName(hi));
        }
        var list = Component.empty();
        for (var t : fields) {
            // A separator goes before every entry except the first, detected through the siblings
            // of the empty component.
            if (!list.getSiblings().isEmpty()) {
                list.append(Component.literal(", "));
            }
            list.append(t.displayName());
        }
        return Component.translatable(
                "fate_tensura_addon.magecraft.rank_line", rank, list.withStyle(ChatFormatting.AQUA)
        ).withStyle(ChatFormatting.GRAY);
    }

    /** Rank line, then a new line, then the description. */
    @Override
    public MutableComponent getSkillDescription() {
        return rankLine().append("\n")
                .append(super.getSkillDescription());
    }

    /** This spell's base rank at the given mode. */
    public FateMagicTier magicTier(int mode) {
        return FateMagicTier.LESSER;
    }

    /**
     * The rank this {@code caster} casts it at: one tier above base for a
     * specialty, up to Greater at most.
     */
    public FateMagicTier magicTier(@Nullable LivingEntity caster, int mode) {
        var tier = magicTier(mode);
        // The specialty bump moves Lesser to Medium and Medium to Greater. Greater and Magic are
        // never raised. This relies on tiers being declared in ascending order, so ordinal + 1 is
        // the next tier.
        if (caster != null
                && tier.ordinal() < FateMagicTier.GREATER.ordinal()
                && affinity(caster, mode) == MagusAffinity.SPECIALTY) {
            return FateMagicTier.values()[tier.ordinal() + 1];
        }
        return tier;
    }

    /** The rank a spell is currently applied at, set through {@link #applyingAs}. */
    private static final ThreadLocal<FateMagicTier> APPLYING = new ThreadLocal<>();

    /** Potency bonus for Sovereign of the Magical Wand. */
    public static final double SOVEREIGN_POTENCY = 1.25;

    /** Learning and mastery speed bonus for Sovereign of the Magical Wand. */
    public static final double SOVEREIGN_SPEED = 2.0;

    /** Magicule cost factor inside an owned workshop of grade two or more. */
    public static final double CASTLE_DISCOUNT = 0.75;

    /** Runs {@code action} with {@code tier} as the spell's reported rank. */
    public static void applyingAs(FateMagicTier tier, Runnable action) {
        // The previous rank is restored in finally, so nested calls and exceptions leave the outer
        // rank in place. The value is per thread.
        var before = APPLYING.get();
        APPLYING.set(tier);
        try {
            action.run();
        } finally {
            APPLYING.set(before);
        }
    }

    /** The rank a spell is being applied at right now, or null. */
    @Nullable
    public static FateMagicTier applyingTier() {
        return APPLYING.get();
    }

    /** Innate spells never channel. */
    public boolean isInnate() {
        return false;
    }

    /** Whether the player may start learning this spell. */
    public boolean canStartLearning(Player player) {
        return !forbidden(player);
    }

    public boolean forbidden(Player player) {
        return false;
    }

    /** Multiplier on the learning requirement. */
    public double learningDifficulty() {
        return 1.0;
    }

    /** Multiplier on the learning cost. */
    public float learningCostMultiplier() {
        return 2.0f;
    }

    /**
     * The magicule cost before affinity and the other factors apply.
     */
    public double baseMagiculeCost(LivingEntity caster, ManasSkillInstance instance, int mode) {
        return 0;
    }

    /**
     * The caster's best affinity over the non-elemental fields in
     * {@link #types()}.
     */
    public MagusAffinity affinity(LivingEntity caster) {
        // A lower ordinal is a better affinity, so the search starts from the worst. If every
        // field is an element, the result stays NON_MAGUS.
        MagusAffinity best = MagusAffinity.NON_MAGUS;
        for (MagecraftField field : types()) {
            // Elements are not counted here.
            if (field.isElement()) {
                continue;
            }
            var now = MagusRace.affinity(caster, field);
            if (now.ordinal() < best.ordinal()) {
                best = now;
            }
        }
        return best;
    }

    /**
     * The element this spell's given mode invokes, or {@code null}.
     */
    public @Nullable Element element(int mode) {
        return null;
    }

    /**
     * The caster's affinity at a given mode: specialty for Sovereign of the
     * Magical Wand or a fae gift of the mode's element, otherwise the best of
     * the spell's affinity and the mode element's, adjusted by a jewel cast.
     */
    public MagusAffinity affinity(LivingEntity caster, int mode) {
        // Sovereign wins outright, before the fae gift, the element and the jewel adjustment.
        if (SkillAPI.getSkillsFrom(caster)
                .getSkill(PersonalFateSkill.SOVEREIGN_OF_MAGICAL_WAND.get())
                .isPresent()) {
            return MagusAffinity.SPECIALTY;
        }
        Element base = element(mode);
        if (base != null) {
            if (FaeGifts.heartOf(caster, base)) {
                return MagusAffinity.SPECIALTY;
            }
        }
        var now = affinity(caster);
        var a = MagecraftField.of(base);
        // The mode's element only replaces the spell's affinity when it is strictly better.
        if (a != null && MagusRace.affinity(caster, a).ordinal() < now.ordinal()) {
            now = MagusRace.affinity(caster, a);
        }
        return GemCasting.jewelCast() ? GemCasting.withJewel(caster, now) : now;
    }

    /**
     * A caster's potency with this spell: their affinity's potency times the
     * sovereign, gem and Takeda factors.
     */
    public double potency(LivingEntity caster) {
        var self = affinity(caster);
        if (GemCasting.jewelCast()) {
            self = GemCasting.withJewel(caster, self);
        }
        return self.potency * sovereign(caster, SOVEREIGN_POTENCY) * gemBoost() * takeda(caster);
    }

    /**
     * Potency with the affinity read at {@code mode}.
     */
    public double potency(LivingEntity caster, int mode) {
        // The jewel adjustment is already inside affinity(caster, mode). The modeless overload
        // applies it itself.
        return affinity(caster, mode).potency * sovereign(caster, SOVEREIGN_POTENCY) * gemBoost() * takeda(caster);
    }

    /**
     * Extra potency: 1.5 for curses while Baobhan's soul is corrupted,
     * otherwise Takeda's boost for elemental spells.
     */
    private double takeda(LivingEntity caster) {
        // Corrupted curses take 1.5 instead of Takeda's boost, not in addition to it.
        if (field() == MagecraftField.CURSE && BaobhanSoul.corrupted(caster)) {
            return 1.5;
        }
        return TakedaEvents.elemental(this)
                ? TakedaEvents.boost(caster)
                : 1.0;
    }

    /** The potency factor from gem casting. */
    private static double gemBoost() {
        return GemCasting.potency();
    }

    /**
     * Returns {@code bonus} for a holder of Sovereign of the Magical Wand,
     * else 1; carrying the Dingir Tablet multiplies this by sixty percent of
     * the bonus's edge.
     */
    public static double sovereign(LivingEntity caster, double bonus) {
        double self = SkillAPI.getSkillsFrom(caster)
                        .getSkill(PersonalFateSkill.SOVEREIGN_OF_MAGICAL_WAND.get())
                        .isPresent()
                ? bonus
                : 1.0;
        boolean tablet = GateTreasureEvents.carries(caster, MagusBlocks.DINGIR_TABLET.get());
        // With bonus 1.25, a holder carrying the tablet gets 1.25 × 1.15 = 1.4375, and a carrier
        // without the skill gets 1.15. With bonus 2.0 the holder gets 2 × 1.6 = 3.2.
        return self * (tablet ? 1.0 + (bonus - 1.0) * 0.6 : 1.0);
    }

    /**
     * The magicule price after affinity, the workshop discount, circuits and
     * carried items.
     */
    @Override
    public double getMagiculeCost(LivingEntity caster, ManasSkillInstance instance, int mode) {
        // Amaterasu makes curses free.
        if (field() == MagecraftField.CURSE && Amaterasu.free(caster)) {
            return 0;
        }
        // The factors multiply. A base of 100 with gloves on a fire spell and the staff held gives
        // 100 × 0.75 × 0.75 = 56.25 when the rest are 1. Every factor scales this price; only
        // Amaterasu on a curse bypasses it.
        return baseMagiculeCost(caster, instance, mode) * affinity(caster, mode).costMultiplier * castleDiscount(caster)
                * AozakiRace.circuitFactor(caster)
                // Aozaki's gloves make fire spells a quarter cheaper.
                * (types().contains(MagecraftField.FIRE)
                        && AozakiTrinkets.gloves(caster) ? 0.75 : 1)
                // A transposed Mystic Eye: the copy costs more.
                * (ExtractedMysticEyeItem.isCopy(instance) ? 1.5 : 1)
                // A held staff of selection: 75%.
                * (StaffOfSelectionItem.held(caster) ? 0.75 : 1)
                // Morgan's armament scales the cost.
                * MorganArmament.costFactor(caster);
    }

    /**
     * {@link #CASTLE_DISCOUNT} while the caster stands in a workshop of grade
     * two or more that they own, server-side; otherwise 1.
     */
    public static double castleDiscount(LivingEntity caster) {
        // Off the server this is always 1, so a cost computed on the client omits the workshop
        // discount.
        if (caster.level() instanceof ServerLevel level) {
            var own = Workshops.containing(level, caster.blockPosition());
            // containing may yield null outside any workshop. Ownership is an exact UUID match.
            return own != null && own.grade() >= 2 && own.owner().equals(caster.getUUID())
                    ? CASTLE_DISCOUNT
                    : 1;
        }
        return 1;
    }

    /**
     * The negative learning requirement, scaled by {@link #learningDifficulty()}.
     */
    public int getAcquirementMastery(LivingEntity caster) {
        // The result is negative. A requirement of 100 at difficulty 1.5 gives -150.
        return -(int) Math.round(BASE_CONFIG.Learning.learningPointRequirement * learningDifficulty());
    }

    /** Learning cost multiplier for this {@code mode}. */
    public float getLearningCostMultiplier(int mode) {
        return learningCostMultiplier();
    }

    /**
     * Learning speed scaled by affinity, the sovereign bonus and the highest
     * rank in range.
     */
    @Override
    public double getDefaultLearningIncrement(ManasSkillInstance instance, LivingEntity caster, int mode) {
        // Only the highest rank counts. A spell with any Magic-tier mode learns at 0.2 speed on
        // every mode.
        return super.getDefaultLearningIncrement(instance, caster, mode)
                * affinity(caster, mode).speedMultiplier
                * sovereign(caster, SOVEREIGN_SPEED)
                * rankSpeed(rankRange()[1]);
    }

    /**
     * Mastery speed scaled by affinity, the sovereign bonus and the highest
     * rank in range.
     */
    @Override
    protected double getDefaultMasteryIncrement(ManasSkillInstance instance, LivingEntity caster, int mode) {
        return super.getDefaultMasteryIncrement(instance, caster, mode)
                * affinity(caster, mode).speedMultiplier
                * sovereign(caster, SOVEREIGN_SPEED)
                * rankSpeed(rankRange()[1]);
    }

    /** Can be slotted once owned. */
    public boolean canBeSlotted(ManasSkillInstance instance, LivingEntity holder, int mode) {
        // Only ownership of this skill is checked. The instance and mode are not.
        return SkillAPI.getSkillsFrom(holder)
                .getSkill(this)
                .isPresent();
    }

    @Override
    public int getMaxMastery() {
        return 100;
    }

    /** This spell's name in its category colour. */
    public @Nullable MutableComponent getColoredName() {
        var name = super.getName();
        // With no name, the result is null rather than an unstyled component.
        return name == null ? null : name.withStyle(category().color());
    }

    /** The spell's icon under textures/magecraft, named after its registry path. */
    @Override
    public @Nullable ResourceLocation getSkillIcon() {
        // The namespace is always fate_tensura_addon. Only the registry path is taken from the id.
        var id = getRegistryName();
        return id == null
                ? null
                : ResourceLocation.fromNamespaceAndPath(
                        "fate_tensura_addon", "textures/magecraft/" + id.getPath() + ".png");
    }
}
