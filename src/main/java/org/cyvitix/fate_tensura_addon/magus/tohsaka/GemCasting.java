package org.cyvitix.fate_tensura_addon.magus.tohsaka;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.TensuraMagicTiers;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagusAffinity;
import org.cyvitix.fate_tensura_addon.magus.MagusProgress;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.joml.Vector3f;

/**
 * Storing spells and MP into gems and releasing them again.
 *
 * <p>{@link #free} is true while a stored gem spell is being cast, together with
 * {@link #boosted} and {@link #potency} describing that cast.
 */
public final class GemCasting {

    /**
     * Per-thread flags, so only code running inside cast on the same thread sees a gem cast. Other
     * threads always read false.
     */
    private static final ThreadLocal<Boolean> FREE = ThreadLocal.withInitial(() -> false);
    private static final ThreadLocal<Boolean> BOOSTED = ThreadLocal.withInitial(() -> false);
    private static final ThreadLocal<Boolean> SUITED = ThreadLocal.withInitial(() -> false);

    /** Potency multiplier when a charged diamond in the other hand boosts the cast. */
    public static final double BOOST_POTENCY = 1.5;
    /** Potency multiplier for a spell stored in a gem that suits its fields. */
    public static final double SUITED_POTENCY = 1.25;
    /** Storage-cost multiplier for a gem that suits the spell's fields. */
    public static final double SUITED_COST = 0.75;
    /** MP converted per conversion mastery point. */
    public static final double MP_PER_POINT = 50.0;

    private GemCasting() {
    }

    /** True while a stored gem spell is being cast. */
    public static boolean free() {
        return FREE.get();
    }

    /** Same as {@link #free}. */
    public static boolean jewelCast() {
        return FREE.get();
    }

    /** True while a diamond boost applies to the current cast. */
    public static boolean boosted() {
        return BOOSTED.get();
    }

    /** Effect magnitude of the current cast: {@link #BOOST_POTENCY} when boosted, times
     * {@link #SUITED_POTENCY} when the gem suits the spell. 1.0 otherwise. */
    public static double potency() {
        // Both at once multiply: 1.5 * 1.25 = 1.875.
        return (BOOSTED.get() ? BOOST_POTENCY : 1.0) * (SUITED.get() ? SUITED_POTENCY : 1.0);
    }

    /** The fields a magecraft skill casts under at {@code mode}, plus the mode's element. */
    public static List<MagecraftField> types(ManasSkillInstance instance, int mode) {
        if (instance.getSkill() instanceof Magecraft magecraft) {
            // Copied so that adding the mode's element never changes the list magecraft.types()
            // returned. The contains check keeps the element from being listed twice.
            List<MagecraftField> types = new ArrayList<>(magecraft.types());
            MagecraftField element = MagecraftField.of(magecraft.element(mode));
            if (element != null && !types.contains(element)) {
                types.add(element);
            }
            return types;
        }
        return TensuraMagicTiers.types(instance.getSkill());
    }

    /**
     * The effective affinity for a jewel-cast: the better (lower ordinal) of the given
     * affinity and the entity's jewel affinity.
     */
    public static MagusAffinity withJewel(LivingEntity entity, MagusAffinity own) {
        MagusAffinity jewel = MagusRace.affinity(entity, MagecraftField.JEWEL);
        // When the ordinals are equal, own is returned.
        return jewel.ordinal() < own.ordinal() ? jewel : own;
    }

    /**
     * True when the skill's class overrides {@code onHeld} somewhere below
     * {@link ManasSkill}, {@link TensuraSkill} and {@link Magecraft}. Memoised per class
     * because the lookup uses reflection.
     */
    public static boolean channelled(ManasSkill skill) {
        // getMethod sees public methods only, inherited ones included. Its declaring class is the
        // lowest class that overrides onHeld. A non-public onHeld throws NoSuchMethodException and
        // counts as not channelled.
        return CHANNELLED.computeIfAbsent(skill.getClass(), c -> {
            try {
                Class<?> owner = c.getMethod("onHeld", ManasSkillInstance.class,
                        LivingEntity.class, int.class, int.class).getDeclaringClass();
                return owner != ManasSkill.class && owner != TensuraSkill.class
                        && owner != Magecraft.class;
            } catch (NoSuchMethodException e) {
                return false;
            }
        });
    }

    private static final Map<Class<?>, Boolean> CHANNELLED = new HashMap<>();

    /** The strength tier a skill casts at; checked against the gem's maximum rank. */
    public static FateMagicTier rank(ManasSkillInstance instance, int mode) {
        if (instance.getSkill() instanceof Magecraft magecraft) {
            return magecraft.magicTier(mode);
        }
        // A skill with no registry name, or with no tier listed for it, casts at LESSER.
        FateMagicTier tier = instance.getSkill().getRegistryName() == null ? null
                : TensuraMagicTiers.getTier(instance.getSkill().getRegistryName());
        return tier == null ? FateMagicTier.LESSER : tier;
    }

    /** Stores the spell at {@code mode} into the empty offhand gem, paying its cost at the
     * caster's jewel cost multiplier. {@code false} when there is no empty offhand gem, the
     * skill is not a Tensura skill, or the spell ranks above the gem; {@code true} otherwise,
     * including when the caster lacks the energy. */
    public static boolean store(ServerPlayer player, ManasSkillInstance instance, int mode, int heldTicks) {
        ItemStack gem = Gems.emptyOffhand(player);
        if (gem == null || !(instance.getSkill() instanceof TensuraSkill skill)) {
            return false;
        }
        FateMagicTier rank = rank(instance, mode);
        FateMagicTier max = Gems.maxRank(gem);
        // Ranks compare by ordinal. A small gem (tier 0) only takes spells ranked at the first
        // FateMagicTier.
        if (rank.ordinal() > max.ordinal()) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.gem.too_strong",
                    Magecraft.rankName(rank), Magecraft.rankName(max)).withStyle(ChatFormatting.RED), false);
            return false;
        }
        // A gem suited to the spell's fields stores it for less.
        boolean suited = Gems.suits(gem, types(instance, mode));
        // Example: with a jewel cost multiplier of 1.0 and a suited gem, a 200 MP spell costs 150
        // MP to store.
        double factor = MagusRace.affinity(player, MagecraftField.JEWEL).costMultiplier
                * (suited ? SUITED_COST : 1.0);
        double mp = skill.getMagiculeCost(player, instance, mode) * factor;
        double ap = skill.getAuraCost(player, instance, mode) * factor;
        if (EnergyHelper.isOutOfEnergy(player, ap, mp)) {
            return true; // not enough energy to store the spell
        }
        // The kept copy is built before the gem is written, so the caster's own instance is left
        // unchanged.
        CompoundTag data = Gems.spell(kept(instance, player), mode,
                heldKept(instance, player, heldTicks));
        if (suited) {
            data.putBoolean("Suited", true);
        }
        // Storing into a greater jewel or a draw stone counts toward greater_jewels.
        if (Gems.tier(gem) >= 2) {
            countGreater(player);
        }
        // Only one gem of the stack takes the spell.
        ItemStack charged = Gems.splitCharged(player, gem, data);
        player.displayClientMessage(Component.translatable(
                suited ? "fate_tensura_addon.gem.stored_suited" : "fate_tensura_addon.gem.stored",
                skill.getName()).withStyle(ChatFormatting.LIGHT_PURPLE), true);
        // Uses the charged item, because gem may be empty after the split.
        sparkle((ServerLevel) player.level(), player, Gems.kind(charged));
        player.level().playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE,
                SoundSource.PLAYERS, 1.0F, 1.2F);
        // The energy paid into the gem trains conversion skills.
        conversionMastery(player, mp + ap);
        return true;
    }

    /**
     * The copy of the instance kept in a gem: cooldowns cleared, mastery rounded down to a
     * multiple of 10 unless already mastered, and the magic circle id dropped.
     */
    private static ManasSkillInstance kept(ManasSkillInstance instance, LivingEntity caster) {
        ManasSkillInstance kept = instance.copy();
        // Clears every mode, so a cooldown held when storing cannot block the released spell.
        for (int mode = 0; mode < kept.getCooldownList().size(); mode++) {
            kept.setCoolDown(mode, 0);
        }
        if (!instance.isMastered(caster)) {
            // Example: mastery 47 is stored as 40. A mastered instance keeps its exact mastery.
            kept.setMastery(Math.floor(instance.getMastery() / 10.0) * 10.0);
        }
        if (kept.getTag() != null) {
            kept.getTag().remove("MagicCircleID");
        }
        return kept;
    }

    /**
     * The held time stored with a spell: a magecraft's mode-0 cast time, or for Tensura magic
     * the full casting time once reached, otherwise the held ticks capped at the current
     * casting time. 0 for anything else.
     */
    private static int heldKept(ManasSkillInstance instance, LivingEntity caster, int heldTicks) {
        if (instance.getSkill() instanceof Magecraft magecraft) {
            return magecraft.castTime(instance, caster, 0);
        }
        if (instance.getSkill() instanceof Magic magic) {
            // full is the casting time at the default cast time. Example: with full 40, held 30
            // and a current casting time of 25, 25 is stored. Held 45 stores 40.
            int full = magic.getCastingTime(instance, caster, magic.getDefaultCastTime(), false);
            return heldTicks >= full ? full
                    : Math.min(heldTicks, magic.getCastingTime(instance, caster));
        }
        return 0;
    }

    /**
     * Pours up to {@code amount} MP into the offhand gem, limited by its free capacity and the
     * player's magicules. Gems holding a spell are refused.
     *
     * @return the MP actually taken
     */
    public static double pour(ServerPlayer player, double amount) {
        ItemStack gem = player.getItemInHand(InteractionHand.OFF_HAND);
        // Not a gem, or already holding a spell: nothing is poured.
        if (Gems.kind(gem) == null || Gems.holdsSpell(gem)) {
            return 0;
        }
        double room = Gems.capacity(gem) - Gems.storedMp(gem);
        // Example: capacity 1000 and 800 stored leave room for 200. Asking for 500 with 150
        // magicules takes 150.
        double taken = Math.min(amount, Math.min(room, TensuraStorages.getExistenceFrom(player).getMagicule()));
        // Covers a full gem, no magicules, and a zero or negative amount.
        if (taken <= 0 || EnergyHelper.isOutOfEnergy(player, 0, taken)) {
            return 0;
        }
        // Counted only on the first charge of an empty greater gem, so topping it up does not
        // count again.
        if (Gems.tier(gem) >= 2 && Gems.storedMp(gem) <= 0) {
            countGreater(player);
        }
        CompoundTag data = new CompoundTag();
        // The new compound replaces the whole gem compound, and only MP is kept in it.
        data.putDouble("MP", Gems.storedMp(gem) + taken);
        // Only one gem of the stack takes the charge; the rest goes back to the inventory.
        ItemStack rest = gem.getCount() > 1 ? gem.copyWithCount(gem.getCount() - 1) : ItemStack.EMPTY;
        gem.setCount(1);
        Gems.write(gem, data);
        if (!rest.isEmpty()) {
            player.getInventory().placeItemBackInInventory(rest);
        }
        return taken;
    }

    /**
     * Spends a charged gem in the given hand: casts its stored spell, or returns its stored
     * MP when no spell can be read from it.
     *
     * @return whether the gem was spent
     */
    public static boolean release(ServerPlayer player, InteractionHand hand) {
        ItemStack gem = player.getItemInHand(hand);
        if (!Gems.charged(gem)) {
            return false;
        }
        ServerLevel level = (ServerLevel) player.level();
        // null when the gem holds only MP, and also when the stored Skill tag fails to load.
        ManasSkillInstance spell = Gems.storedSpell(gem);
        if (spell == null) {
            EnergyHelper.gainMagicule(player, Gems.storedMp(gem), EnergyHelper.GainType.NORMAL);
        } else {
            CompoundTag data = Gems.data(gem);
            // A charged diamond in the other hand boosts the spell.
            boolean boost = spendDiamond(player, hand == InteractionHand.MAIN_HAND
                    ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
            cast(player, spell, data.getInt("Mode"), data.getInt("Held"), boost, data.getBoolean("Suited"));
        }
        sparkle(level, player, Gems.kind(gem));
        level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_BREAK,
                SoundSource.PLAYERS, 1.0F, 0.8F);
        // The gem is used up after the cast and its feedback, whatever the cast did.
        gem.shrink(1);
        return true;
    }

    /** Consumes one charged diamond from the given hand, if there is one. */
    private static boolean spendDiamond(Player player, InteractionHand hand) {
        ItemStack other = player.getItemInHand(hand);
        if (Gems.kind(other) == GemKind.DIAMOND && Gems.charged(other)) {
            other.shrink(1);
            player.displayClientMessage(Component.translatable("fate_tensura_addon.gem.boosted")
                    .withStyle(ChatFormatting.AQUA), true);
            return true;
        }
        return false;
    }

    /** Casts a stored spell at its stored mode: Tensura magic and timed magecraft are released
     * with their held time, everything else is pressed once. */
    private static void cast(ServerPlayer player, ManasSkillInstance spell, int mode, int held,
                             boolean boost, boolean suited) {
        ManasSkill skill = spell.getSkill();
        // Set before the skill runs and cleared in finally, so an exception thrown by the skill
        // cannot leave a later cast on this thread free, boosted or suited.
        FREE.set(true);
        BOOSTED.set(boost);
        SUITED.set(suited);
        try {
            if (skill instanceof Magic magic) {
                // A boosted or suited cast runs at full mastery and full casting time.
                if (boost || suited) {
                    // spell is a fresh instance read from the gem and is never written back, so
                    // raising its mastery does not touch the caster's skill.
                    spell.setMastery(spell.getMaxMastery());
                    held = Math.max(held, magic.getCastingTime(spell, player,
                            magic.getDefaultCastTime(), false));
                }
                // The held time is never below the current casting time, so a stored spell always
                // releases as fully cast.
                skill.onRelease(spell, player, Math.max(held, magic.getCastingTime(spell, player)), 0, mode);
            } else if (skill instanceof Magecraft magecraft && magecraft.castTime(spell, player, mode) > 0) {
                // A timed magecraft releases at its cast time for the stored mode, and the stored
                // held time is ignored.
                skill.onRelease(spell, player, magecraft.castTime(spell, player, mode), 0, mode);
            } else {
                skill.onPressed(spell, player, 0, mode);
            }
        } finally {
            FREE.set(false);
            BOOSTED.set(false);
            SUITED.set(false);
        }
    }

    private static void countGreater(ServerPlayer player) {
        MagusProgress.add(player, "greater_jewels", 1);
    }

    /** Grants conversion mastery for {@code mp} energy converted into a gem, one point per 50 MP. */
    public static void conversionMastery(ServerPlayer player, double mp) {
        // 150 MP gives 3 points.
        conversionMasteryPoints(player, mp / MP_PER_POINT);
    }

    /**
     * Grants {@code points} to every learned, not yet mastered {@link ConversionTohsakaSkill},
     * converted by each skill's {@code masteryFor}.
     */
    public static void conversionMasteryPoints(ServerPlayer player, double points) {
        for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(player).getLearnedSkills()) {
            // Mastered conversion skills get nothing.
            if (instance.getSkill() instanceof ConversionTohsakaSkill conversion
                    && !instance.isMastered(player)) {
                conversion.addMasteryPoint(instance, player,
                        conversion.masteryFor(player, points));
            }
        }
    }

    private static void sparkle(ServerLevel level, Player player, GemKind kind) {
        // An unknown kind sparkles white.
        int c = kind == null ? 0xFFFFFF : kind.colour;
        // Splits 0xRRGGBB into 0..1 channels. For example, 0xD8203C gives 216/255, 32/255 and
        // 60/255.
        DustParticleOptions dust = new DustParticleOptions(
                new Vector3f((c >> 16 & 0xFF) / 255.0F, (c >> 8 & 0xFF) / 255.0F, (c & 0xFF) / 255.0F), 1.0F);
        level.sendParticles(dust, player.getX(), player.getY() + 1.1, player.getZ(),
                16, 0.35, 0.4, 0.35, 0.0);
    }
}
