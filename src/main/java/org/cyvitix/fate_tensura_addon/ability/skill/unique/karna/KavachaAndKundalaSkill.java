package org.cyvitix.fate_tensura_addon.ability.skill.unique.karna;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.karna.KarnaFire;
import org.cyvitix.fate_tensura_addon.item.KavachaArmorItem;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;

/**
 * Kavacha and Kundala — Karna's divine body armour.
 *
 * <p>Toggling on equips the <b>full set</b> (helmet + chestplate + leggings +
 * boots), and is refused if any of those four slots is already occupied or
 * while the armour is broken. Toggling off strips the set; the pieces are
 * destroyed, never stored.</p>
 *
 * <ul>
 *   <li><b>Sun body:</b> regeneration of 2% max HP per second while worn.</li>
 *   <li><b>Self-Immortality:</b> Shift-press while wearing the set — 5 s of
 *       immortality for 30% of max MP and a 60 s cooldown (both halved when
 *       mastered).</li>
 *   <li><b>Armour break:</b> {@link #breakArmor} locks the skill out for a
 *       given number of seconds and strips the set.</li>
 *   <li><b>Maintenance:</b> a continuous MP drain while worn; running dry
 *       ends the wear.</li>
 * </ul>
 */
public class KavachaAndKundalaSkill extends Skill {
    /**
     * Declared here but never read in this class.
     */
    public static final int DAMAGE_DIVISOR = 10;
    /** Sun regeneration: percent of max HP per second. */
    public static final double REGEN_PERCENT = 2.0;
    /** Maintenance drain: permille of max magicule per maintenance tick. */
    public static final double DRAIN_PERMILLE = 0.5;
    /** Minimum maintenance drain per maintenance tick. */
    public static final double MIN_DRAIN = 5.0;
    /** Self-immortality duration in seconds. */
    public static final int IMMORTAL_SECONDS = 5;
    /** Self-immortality cost, percent of max MP (halved while mastered). */
    public static final int IMMORTAL_COST_PERCENT = 30;
    /** Self-immortality cooldown, in seconds (halved while mastered). */
    public static final int IMMORTAL_COOLDOWN = 60;

    /**
     * The tag stores an absolute game-time tick; a missing key reads as 0, which is never ahead of
     * the clock, so this starts inactive.
     */
    private static final String IMMORTAL_KEY = "fate_kavacha_immortal_until";
    /**
     * Same absolute-tick scheme: a missing key reads as 0, so an unbroken set can always be
     * toggled on.
     */
    private static final String BROKEN_KEY = "fate_kavacha_broken_until";

    public KavachaAndKundalaSkill() {
        super(SkillType.UNIQUE);
    }

    /** The full Kavacha set: slot -> the exact armour item it demands. */
    private static Map<EquipmentSlot, Item> set() {
        // Map.of has no fixed iteration order, so callers check all four slots before changing
        // any.
        return Map.of(
            EquipmentSlot.HEAD, Fate_tensura_addon.KAVACHA_HEAD_ITEM.get(),
            EquipmentSlot.CHEST, Fate_tensura_addon.KAVACHA_CHEST_ITEM.get(),
            EquipmentSlot.LEGS, Fate_tensura_addon.KAVACHA_LEGS_ITEM.get(),
            EquipmentSlot.FEET, Fate_tensura_addon.KAVACHA_FEET_ITEM.get());
    }

    public static Optional<ManasSkillInstance> instanceOf(LivingEntity entity) {
        return SkillAPI.getSkillsFrom(entity)
            .getSkill(NoblePhantasmFateSkill.KAVACHA_AND_KUNDALA.get());
    }

    /** Is the Kavacha chestplate currently worn? */
    public static boolean isWearing(LivingEntity entity) {
        // Only the chestplate is checked; callers that need the whole exact set use tick's
        // per-slot check.
        return entity.getItemBySlot(EquipmentSlot.CHEST).getItem() instanceof KavachaArmorItem;
    }

    /** Whether self-immortality is currently active. */
    public static boolean isImmortal(LivingEntity entity) {
        // Strictly later than now, so the window ends on its expiry tick. An entity without the
        // skill is never immortal.
        return instanceOf(entity)
            .map(i -> i.getOrCreateTag().getLong(IMMORTAL_KEY) > entity.level().getGameTime())
            .orElse(false);
    }

    // ── activation ──────────────────────────────────────────────────────────

    @Override
    public boolean canBeToggled(ManasSkillInstance skillInstance, LivingEntity livingEntity) {
        // Shift is reserved for the self-immortality keypress, so toggling is blocked while it is
        // held.
        return !livingEntity.isShiftKeyDown();
    }

    @Override
    public void onToggleOn(ManasSkillInstance skillInstance, LivingEntity livingEntity) {
        // Equipping and messages happen on the server only.
        if (livingEntity.level().isClientSide()) return;
        // A broken set cannot be worn again until the lockout runs out.
        long brokenUntil = skillInstance.getOrCreateTag().getLong(BROKEN_KEY);
        // The lockout is checked first, so a broken set is refused even when every slot is empty.
        if (brokenUntil > livingEntity.level().getGameTime()) {
            // Integer division rounds down: 39 ticks left shows 1 second, and 19 ticks shows 0.
            long secondsLeft = (brokenUntil - livingEntity.level().getGameTime()) / 20;
            refuse(skillInstance, livingEntity, Component.translatable(
                "fate_tensura_addon.skill.kavacha_and_kundala.broken", secondsLeft));
            return;
        }
        // All-or-nothing: refuse if any of the set's slots is already occupied.
        for (EquipmentSlot slot : set().keySet()) {
            ItemStack worn = livingEntity.getItemBySlot(slot);
            // Any item at all, not just foreign armour, blocks the toggle, so nothing the player
            // wears is ever overwritten.
            if (!worn.isEmpty()) {
                refuse(skillInstance, livingEntity, Component.translatable(
                    "fate_tensura_addon.skill.kavacha_and_kundala.armored"));
                return;
            }
        }
        for (Map.Entry<EquipmentSlot, Item> piece : set().entrySet()) {
            // Every toggle-on creates new stacks; earlier pieces were destroyed on strip.
            livingEntity.setItemSlot(piece.getKey(), new ItemStack(piece.getValue()));
        }
        if (livingEntity.level() instanceof ServerLevel server) {
            server.sendParticles(new FateColoredParticleOptions(
                    AllParticles.FATE_GLOW_SOFT.get(), KarnaFire.SUN, 1.3F),
                livingEntity.getX(), livingEntity.getY(0.5), livingEntity.getZ(), 40,
                0.5, 0.9, 0.5, 0.05);
            server.playSound(null, livingEntity.getX(), livingEntity.getY(), livingEntity.getZ(),
                SoundEvents.ARMOR_EQUIP_GOLD.value(), SoundSource.PLAYERS, 1.2F, 0.7F);
            server.playSound(null, livingEntity.getX(), livingEntity.getY(), livingEntity.getZ(),
                SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1.0F, 1.4F);
        }
    }

    @Override
    public void onToggleOff(ManasSkillInstance skillInstance, LivingEntity livingEntity) {
        if (!livingEntity.level().isClientSide()) strip(livingEntity);
    }

    /** Untoggles the skill and tells the player why. */
    private static void refuse(ManasSkillInstance instance, LivingEntity entity, Component why) {
        // Refusal reverts the toggle so the skill is never left on without the set.
        instance.setToggled(false);
        instance.markDirty();
        if (entity instanceof Player player) {
            // The second argument, true, sends the message to the action bar rather than chat.
            player.displayClientMessage(why.copy().withStyle(ChatFormatting.GOLD), true);
        }
    }

    /** Destroy the set: remove every Kavacha piece from the set's slots and,
     *  for players, from the cursor, the main inventory and the offhand.
     *  Nothing is ever stored. */
    public static void strip(LivingEntity entity) {
        for (EquipmentSlot slot : set().keySet()) {
            // Only Kavacha pieces are removed; foreign armour in these slots stays.
            if (entity.getItemBySlot(slot).getItem() instanceof KavachaArmorItem) {
                entity.setItemSlot(slot, ItemStack.EMPTY);
            }
        }
        if (entity instanceof Player player) {
            Inventory inv = player.getInventory();
            // A piece held on the cursor in an open menu is cleared too, so it cannot be kept by
            // dragging it out.
            if (player.containerMenu.getCarried().getItem() instanceof KavachaArmorItem) {
                player.containerMenu.setCarried(ItemStack.EMPTY);
            }
            for (NonNullList<ItemStack> list : List.of(inv.items, inv.offhand)) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getItem() instanceof KavachaArmorItem) list.set(i, ItemStack.EMPTY);
                }
            }
        }
    }

    // ── keypress: self-immortality ──────────────────────────────────────────

    @Override
    public void onPressed(ManasSkillInstance skillInstance, LivingEntity livingEntity,
                          int keyNumber, int mode) {
        // Server only; the game-time stamp and the energy spend must happen there.
        if (!(livingEntity.level() instanceof ServerLevel server)) return;
        // Only a Shift-press while wearing the set arms self-immortality.
        if (!livingEntity.isShiftKeyDown() || !isWearing(livingEntity)) return;
        // The cooldown is checked before any cost, so a press during cooldown spends nothing.
        if (skillInstance.onCoolDown(mode)) return;
        // Masters halve both the cost and the cooldown.
        boolean mastered = skillInstance.isMastered(livingEntity);
        // Example: 1000 max MP costs 300, or 150 when mastered.
        double cost = EnergyHelper.getMaxMagicule(livingEntity)
            * IMMORTAL_COST_PERCENT / 100.0 / (mastered ? 2 : 1);
        // Without enough energy, nothing is armed and no cooldown starts.
        if (EnergyHelper.isOutOfEnergy(livingEntity, 0, cost)) return;
        skillInstance.getOrCreateTag().putLong(IMMORTAL_KEY,
            server.getGameTime() + IMMORTAL_SECONDS * 20L);
        // Integer halving: 60 s becomes 30 s.
        skillInstance.setCoolDown(mastered ? IMMORTAL_COOLDOWN / 2 : IMMORTAL_COOLDOWN, mode);
        skillInstance.addMasteryPoint(livingEntity);
        skillInstance.markDirty();
        server.sendParticles(ParticleTypes.FLASH,
            livingEntity.getX(), livingEntity.getY(0.6), livingEntity.getZ(), 1, 0, 0, 0, 0);
        server.sendParticles(new FateColoredParticleOptions(
                AllParticles.FATE_GLOW_SOFT.get(), KarnaFire.SUN, 1.6F),
            livingEntity.getX(), livingEntity.getY(0.5), livingEntity.getZ(), 60,
            0.7, 1.0, 0.7, 0.08);
        server.playSound(null, livingEntity.getX(), livingEntity.getY(), livingEntity.getZ(),
            SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 0.8F, 1.3F);
    }

    // ── tick: the standing maintenance ───────────────────────────────────────

    public static void tick(ManasSkillInstance skillInstance, Player player, ServerLevel server) {
        // The skill is off but the chestplate is still on, so the set is destroyed.
        if (!skillInstance.isToggled()) {
            if (isWearing(player)) strip(player);
            return;
        }

        // The set must be complete and exact; anything else (a piece knocked
        // off, any foreign armour sneaking in) is an ended wear.
        for (var piece : set().entrySet()) {
            // is() fails for an empty slot as well as a different item, so a missing piece also
            // ends the wear.
            if (!player.getItemBySlot(piece.getKey()).is(piece.getValue())) {
                skillInstance.setToggled(false);
                skillInstance.markDirty();
                strip(player);
                return;
            }
        }

        // The floor dominates below 10,000 max MP. Example: 100,000 MP drains 50 per tick; 4,000
        // MP would give 2, raised to 5.
        double drain = Math.max(MIN_DRAIN, EnergyHelper.getMaxMagicule(player)
            * DRAIN_PERMILLE / 1000.0);
        // The set check runs first, so an incomplete set costs no MP.
        if (EnergyHelper.isOutOfEnergy(player, 0, drain)) {
            refuse(skillInstance, player, Component.translatable(
                "fate_tensura_addon.skill.kavacha_and_kundala.no_mp"));
            strip(player);
            return;
        }

        // Timed on the player's own tick counter, not game time.
        if (player.tickCount % 20 == 0) {
            // Regenerate a share of max health once a second.
            player.heal((float) (player.getMaxHealth() * REGEN_PERCENT / 100.0));
            server.sendParticles(new FateColoredParticleOptions(
                    AllParticles.FATE_GLOW.get(), KarnaFire.SUN, 0.5F),
                player.getX(), player.getY(0.6), player.getZ(), 3, 0.4, 0.6, 0.4, 0.01);
        }
        // One mastery point per 30 seconds of wear.
        if (player.tickCount % 600 == 0) {
            skillInstance.addMasteryPoint(player);
        }
    }

    // ── armour break ────────────────────────────────────────────────────────

    /** Shatters the set: locks the toggle out for the given number of seconds
     *  (refused in onToggleOn throughout) and strips the armour. */
    public static void breakArmor(LivingEntity entity, int seconds) {
        instanceOf(entity).ifPresent(i -> {
            // Seconds become ticks in long arithmetic, so large values cannot overflow int.
            i.getOrCreateTag().putLong(BROKEN_KEY, entity.level().getGameTime() + seconds * 20L);
            i.setToggled(false);
            i.markDirty();
        });
        // Runs even with no skill instance; then the armour is removed but no lockout is recorded.
        strip(entity);
    }

    // ── skill description boilerplate ────────────────────────────────────────

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
            "textures/skill/unique/kavacha_and_kundala.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.kavacha_and_kundala");
    }

    public MutableComponent getColoredName() {
        return getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.kavacha_and_kundala.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0.0;
    }

    public double getLearningPointRequirement(ManasSkillInstance skillInstance,
                                              LivingEntity livingEntity, int mode) {
        return 0.0;
    }

    public boolean canTick(ManasSkillInstance skillInstance, LivingEntity livingEntity) {
        return false;
    }
}
