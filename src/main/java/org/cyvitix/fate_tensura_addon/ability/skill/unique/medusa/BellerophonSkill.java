/*
 * Lets a player hold exactly one qualifying mob as a bound, buffed beast, storing the beast's UUID
 * in the skill instance's tag as the only record of the bond. tryDominate checks the target, frees
 * any previous beast through release, then has MedusaDomination take control and adds the
 * attribute bonus. upkeep is the periodic step that re-applies control once it runs low, keeps the
 * bonus in sync with mastery, drops the bond when the beast dies, and awards mastery points.
 * release and onForgetSkill undo the bond by freeing the mob, removing the modifiers and deleting
 * the stored UUID.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.medusa;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;

/**
 * Bellerophon — dominates one beast at a time. Works on non-player mobs that are
 * {@link FateTrait#DIVINE_BEAST divine beasts}, {@link FateTrait#DIVINE divine} beings, or
 * {@link FateTrait#BEAST beasts} that are not {@link FateTrait#HUMAN human}. The beast is held under
 * mind control for 6000 ticks, refreshed while it lasts, and gets +50% max health, attack damage,
 * armour, movement speed and flying speed (+100% once mastered) as transient attribute modifiers.
 */
public class BellerophonSkill extends Skill {
    /** Buff applied to the dominated beast (raised to 100% when mastered). */
    public static final int BONUS_PERCENT = 50;
    /**
     * Percentages become fractions in applyBonus, so 50 gives an amount of 0.5 and 100 gives 1.0
     * for the ADD_MULTIPLIED_TOTAL modifier.
     */
    public static final int MASTERED_BONUS_PERCENT = 100;

    /**
     * 6000 ticks is five minutes at 20 ticks per second; upkeep renews control once fewer than
     * 3000 ticks remain.
     */
    private static final int CONTROL_TICKS = 6000;
    /**
     * Tag key for the bound beast's UUID; whether this key is present is how the other methods
     * tell that a bond exists.
     */
    private static final String DOMINATED_KEY = "fate_bellerophon_beast";
    /**
     * A single modifier id is shared by all five boosted attributes, so applyBonus can update each
     * one in place and removeBonus can strip each one by id.
     */
    private static final ResourceLocation BONUS_ID = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "bellerophon");

    public BellerophonSkill() {
        super(SkillType.UNIQUE);
    }

    /**
     * Attributes the beast does not have are skipped by both applyBonus and removeBonus.
     */
    private static List<Holder<Attribute>> boosted() {
        return List.of(Attributes.MAX_HEALTH, Attributes.ATTACK_DAMAGE, Attributes.ARMOR,
                Attributes.MOVEMENT_SPEED, Attributes.FLYING_SPEED);
    }

    /**
     * Empty when the entity has not learned Bellerophon, which makes release and hasDominated do
     * nothing for such entities.
     */
    public static Optional<ManasSkillInstance> instanceOf(LivingEntity entity) {
        return SkillAPI.getSkillsFrom(entity).getSkill(NoblePhantasmFateSkill.BELLEROPHON.get());
    }

    /** Only non-player mobs that are divine, or beasts that aren't human. */
    public static boolean canBeDominated(LivingEntity target) {
        // Only Mob instances qualify; the Player test rules out players explicitly.
        if (!(target instanceof Mob) || target instanceof Player) {
            return false;
        }
        if (FateTraits.has(target, FateTrait.DIVINE_BEAST) || FateTraits.has(target, FateTrait.DIVINE)) {
            return true;
        }
        // A mob marked both BEAST and HUMAN fails here, but if it is also DIVINE it has already
        // passed the check above.
        return FateTraits.has(target, FateTrait.BEAST) && !FateTraits.has(target, FateTrait.HUMAN);
    }

    public static boolean tryDominate(Player player, LivingEntity target) {
        Optional<ManasSkillInstance> held = instanceOf(player);
        if (held.isEmpty()) {
            message(player, "fate_tensura_addon.skill.bellerophon.not_yours", ChatFormatting.GRAY);
            return false;
        }
        ManasSkillInstance instance = held.get();
        if (!canBeDominated(target)) {
            message(player, "fate_tensura_addon.skill.bellerophon.not_a_beast", ChatFormatting.GRAY);
            return false;
        }
        // Picking the current beast again ends here, before release would free it and reset its
        // buffs.
        if (target.getUUID().equals(dominatedId(instance))) {
            message(player, "fate_tensura_addon.skill.bellerophon.already", ChatFormatting.GRAY);
            return false;
        }
        // Only one at a time.
        release(player, false);

        // The old beast was already freed above, so a resisted attempt leaves the player with no
        // beast at all.
        if (!MedusaDomination.dominate(player, target, CONTROL_TICKS, instance.getSkill(), true)) {
            message(player, "fate_tensura_addon.skill.bellerophon.resisted", ChatFormatting.RED);
            return false;
        }
        // The UUID is stored only after domination succeeds, so a resisted target never gets
        // recorded.
        instance.getOrCreateTag().putUUID(DOMINATED_KEY, target.getUUID());
        instance.addMasteryPoint(player);
        instance.markDirty();
        // Mastery is checked after the new point is added, so the point that completes mastery
        // already grants the 100% bonus.
        applyBonus(target, instance.isMastered(player));

        // Particles and sounds come only from a server level; on the client side only the message
        // below is shown.
        if (player.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.END_ROD, target.getX(), target.getY(0.7), target.getZ(), 30,
                    0.5, 0.6, 0.5, 0.05);
            sl.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.HORSE_SADDLE, SoundSource.PLAYERS, 1.0f, 0.8f);
            sl.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0f, 0.7f);
        }
        player.displayClientMessage(Component.translatable("fate_tensura_addon.skill.bellerophon.dominated", target.getDisplayName())
                .withStyle(ChatFormatting.GOLD), true);
        return true;
    }

    /** Frees the dominated beast, strips its buffs and forgets the bond. */
    public static void release(Player player, boolean notify) {
        // Does nothing when the player lacks the skill or no beast is stored.
        instanceOf(player).ifPresent(instance -> {
            UUID id = dominatedId(instance);
            if (id == null) {
                return;
            }
            // If the beast is not loaded, it is neither freed nor stripped here, but the stored
            // UUID is still cleared below.
            if (player.level() instanceof ServerLevel sl) {
                Entity ent = sl.getEntity(id);
                if (ent instanceof LivingEntity living) {
                    MedusaDomination.free(living);
                    removeBonus(living);
                }
            }
            instance.getOrCreateTag().remove(DOMINATED_KEY);
            instance.markDirty();
            if (notify) {
                message(player, "fate_tensura_addon.skill.bellerophon.released", ChatFormatting.GRAY);
            }
        });
    }

    @Nullable
    private static UUID dominatedId(ManasSkillInstance instance) {
        // Null means no bond; callers compare it with a target's UUID or test it for null.
        return instance.getOrCreateTag().hasUUID(DOMINATED_KEY) ? instance.getOrCreateTag().getUUID(DOMINATED_KEY) : null;
    }

    public static boolean hasDominated(LivingEntity entity) {
        // False both when the entity lacks the skill and when it has the skill but no stored
        // beast.
        return instanceOf(entity).map(instance -> dominatedId(instance) != null).orElse(false);
    }

    /** Maintenance: keep the beast dominated (re-applying control once it runs low), keep its buffs
     *  and award mastery points over time. If the beast is dead or can't be held, the bond is dropped. */
    public static void upkeep(ManasSkillInstance instance, Player player, ServerLevel level, long gameTime) {
        UUID id = dominatedId(instance);
        if (id == null) {
            return;
        }
        Entity entity = level.getEntity(id);
        if (entity == null) {
            return; // unloaded — keep the bond, retry later
        }
        // A dead or non-living entity drops the bond without any call to removeBonus or
        // MedusaDomination.free.
        if (!(entity instanceof LivingEntity living) || !living.isAlive()) {
            instance.getOrCreateTag().remove(DOMINATED_KEY);
            instance.markDirty();
            return;
        }
        MobEffectInstance control = living.getEffect(MedusaDomination.mindControl());
        // Short-circuits: with at least 3000 ticks of control left nothing is re-applied, but at
        // 2999 ticks dominate is called again to refresh control to 6000. If that call fails, the
        // bond is dropped below.
        boolean stillUnder = (control != null && control.getDuration() >= 3000)
                || MedusaDomination.dominate(player, living, CONTROL_TICKS, instance.getSkill(), true);
        if (!stillUnder) {
            removeBonus(living);
            instance.getOrCreateTag().remove(DOMINATED_KEY);
            instance.markDirty();
            return;
        }
        // Runs on every upkeep, so a beast bonded before mastery moves from 0.5 to 1.0 once the
        // skill is mastered; attributes that are already correct are skipped.
        applyBonus(living, instance.isMastered(player));
        // A point is given whenever upkeep runs within the first 20 ticks of each 1200-tick cycle.
        if (gameTime % 1200L < 20L) { // about once a minute
            instance.addMasteryPoint(player);
        }
    }

    public static void applyBonus(LivingEntity beast, boolean mastered) {
        // ADD_MULTIPLIED_TOTAL multiplies the final value by one plus the amount, for example 20
        // max health × 1.5 = 30, or × 2.0 = 40 once mastered.
        double percent = (mastered ? MASTERED_BONUS_PERCENT : BONUS_PERCENT) / 100.0;
        // Health is recorded before the modifiers change, because lowering max health clamps
        // current health.
        float previousHealth = beast.getHealth();
        for (Holder<Attribute> attribute : boosted()) {
            AttributeInstance instance = beast.getAttribute(attribute);
            if (instance == null) {
                continue;
            }
            AttributeModifier current = instance.getModifier(BONUS_ID);
            // An exact comparison works because the amount is always either 0.5 or 1.0, both
            // exactly representable as doubles.
            if (current != null && current.amount() == percent) {
                continue; // already correct
            }
            // Transient modifiers are not saved with the entity, which is why upkeep keeps putting
            // them back.
            instance.addOrUpdateTransientModifier(new AttributeModifier(BONUS_ID, percent, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        // For example, switching from 1.0 to 0.5 on a beast with 40 max health and 35 health would
        // clamp it to 30; this restores as much of the 35 as the new max allows.
        if (beast.getHealth() < previousHealth) {
            beast.setHealth(previousHealth); // changing the modifiers must not cost health
        }
    }

    public static void removeBonus(LivingEntity beast) {
        for (Holder<Attribute> attribute : boosted()) {
            AttributeInstance instance = beast.getAttribute(attribute);
            if (instance != null) {
                instance.removeModifier(BONUS_ID);
            }
        }
        // For example, a beast at 30 of 30 health with the bonus falls to a max of 20 once it is
        // removed, so its health is clamped to 20.
        if (beast.getHealth() > beast.getMaxHealth()) {
            beast.setHealth(beast.getMaxHealth());
        }
    }

    private static void message(Player player, String key, ChatFormatting colour) {
        // The true flag shows the text above the hotbar instead of in chat.
        player.displayClientMessage(Component.translatable(key).withStyle(colour), true);
    }

    // --------------------------------------------------------- skill plumbing ----

    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        // The item counts as owned only if it is in the main inventory or the offhand; if it is in
        // neither slot group, a new one is given.
        if (entity instanceof Player player) {
            boolean owned = player.getInventory().items.stream()
                    .anyMatch(stack -> stack.is(Fate_tensura_addon.BELLEROPHON_ITEM.get()))
                    || player.getInventory().offhand.stream()
                    .anyMatch(stack -> stack.is(Fate_tensura_addon.BELLEROPHON_ITEM.get()));
            if (!owned) {
                player.addItem(new ItemStack(Fate_tensura_addon.BELLEROPHON_ITEM.get()));
            }
        }
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        if (entity instanceof Player player) {
            // Releasing first means the beast is freed and stripped of its buffs while the skill
            // instance can still be found through instanceOf.
            release(player, false);
        }
        super.onForgetSkill(instance, entity);
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/unique/bellerophon.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.bellerophon");
    }

    public MutableComponent getColoredName() {
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.bellerophon.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0.0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0.0;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }
}
