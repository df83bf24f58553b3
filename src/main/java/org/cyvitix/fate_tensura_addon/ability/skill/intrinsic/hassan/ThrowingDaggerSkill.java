/*
 * Throws a fan of kunai from the player's main hand on a key press, and gives other code
 * per-entity damage multipliers, poison and retrieval flags. A press checks a guard flag in the
 * instance tag, the cooldown, a dry-run dagger count and energy before it takes the daggers and
 * spawns evenly spread projectiles. Releasing the key clears the guard. The static lookups all go
 * through of(), which picks one skill in a fixed priority order. Mastering the DAGGER or DAGGER_C
 * kind calls a race evolution hook.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.hassan;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.entity.projectile.KunaiProjectile;
import io.github.manasmods.tensura.item.weapon.ranged.KunaiItem;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.race.servant.hassan.HassanRace;
import org.cyvitix.fate_tensura_addon.race.servant.serenity.SerenityRace;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.jetbrains.annotations.Nullable;

public class ThrowingDaggerSkill extends Skill {
    /**
     * Damage multipliers that multiplier() returns for each kind; the mastered variants apply only
     * to RETRIEVAL and POISONED_BLADE.
     */
    public static final float DAGGER = 1.75f;
    public static final float RETRIEVAL = 2f;
    public static final float RETRIEVAL_MASTERED = 2.5f;
    /**
     * Upper bound on kunai per throw, further capped by the size of the held stack.
     */
    public static final int FAN = 3;
    public static final int FAN_RETRIEVAL = 5;
    public static final int COOLDOWN = 5;

    public static final double AP_COST = 200d;
    /**
     * Total yaw arc in degrees that a throw is split across evenly.
     */
    public static final float SPREAD = 28f;
    private static final String PRESS_GUARD = "fate_throwing_guard";

    public static final float DAGGER_C = 1.5f;
    public static final float POISONED = 1.6f;
    public static final float POISONED_MASTERED = 1.9f;

    /**
     * Each id builds the icon path and the name and description translation keys.
     */
    public enum Kind {
        DAGGER("throwing_dagger"),
        RETRIEVAL("throwing_retrieval"),
        DAGGER_C("throwing_dagger_c"),
        POISONED_BLADE("poisoned_blade");

        private final String id;
        Kind(String id) { this.id = id; }
    }

    private final Kind kind;
    /**
     * True only for RETRIEVAL; it selects FAN_RETRIEVAL and answers retrieves().
     */
    private final boolean retrieval;

    public ThrowingDaggerSkill(boolean retrieval) {
        this(retrieval ? Kind.RETRIEVAL : Kind.DAGGER);
    }

    public ThrowingDaggerSkill(Kind kind) {
        super(SkillType.INTRINSIC);
        this.kind = kind;
        this.retrieval = kind == Kind.RETRIEVAL;
    }

    public boolean isRetrieval() {
        return this.retrieval;
    }

    public Kind kind() {
        return this.kind;
    }

    @Nullable
    public static ManasSkillInstance of(LivingEntity entity) {
        var skills = SkillAPI.getSkillsFrom(entity);
        return skills.getSkill(PersonalFateSkill.THROWING_RETRIEVAL.get())
                .or(() -> skills.getSkill(PersonalFateSkill.THROWING_DAGGER.get()))
                .or(() -> skills.getSkill(PersonalFateSkill.POISONED_BLADE.get()))
                .or(() -> skills.getSkill(PersonalFateSkill.THROWING_DAGGER_C.get()))
                .orElse(null);
    }

    /**
     * Returns 1 when no matching skill is found. For example, a mastered RETRIEVAL gives 2.5 and
     * an unmastered one gives 2.
     */
    public static float multiplier(LivingEntity entity) {
        var instance = of(entity);
        if (instance == null || !(instance.getSkill() instanceof ThrowingDaggerSkill skill)) {
            return 1f;
        }
        return switch (skill.kind) {
            case DAGGER -> DAGGER;
            case RETRIEVAL -> instance.isMastered(entity) ? RETRIEVAL_MASTERED : RETRIEVAL;
            case DAGGER_C -> DAGGER_C;
            case POISONED_BLADE -> instance.isMastered(entity) ? POISONED_MASTERED : POISONED;
        };
    }

    /**
     * Depends only on the instance of() picks, so an entity holding both RETRIEVAL and
     * POISONED_BLADE gets false here.
     */
    public static boolean poisons(LivingEntity entity) {
        var instance = of(entity);
        return instance != null && instance.getSkill() instanceof ThrowingDaggerSkill skill
                && skill.kind == Kind.POISONED_BLADE;
    }

    public static boolean retrieves(LivingEntity entity) {
        var instance = of(entity);
        return instance != null && instance.getSkill() instanceof ThrowingDaggerSkill skill && skill.retrieval;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Only server-side players throw; client calls and non-player entities do nothing.
        if (!(entity instanceof Player player) || !(entity.level() instanceof ServerLevel level)) {
            return;
        }

        // Only fire once per key press; the guard is cleared on release.
        if (instance.getOrCreateTag().getBoolean(PRESS_GUARD)) {
            return;
        }

        // The guard is set before the cooldown, dagger and energy checks, so a press that fails
        // any of them also cannot retry while the key stays held.
        instance.getOrCreateTag().putBoolean(PRESS_GUARD, true);
        if (instance.onCoolDown(mode)) {
            return;
        }

        // Simulated take: nothing is consumed until the energy check passes.
        List<ItemStack> daggers = takeDaggers(player, this.retrieval ? FAN_RETRIEVAL : FAN, true);
        if (daggers.isEmpty()) {
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.skill.throwing_dagger.no_daggers").withStyle(ChatFormatting.GRAY), true);
            return;
        }

        // Running out of energy returns before any dagger is removed or any cooldown is set.
        if (EnergyHelper.isOutOfEnergy(entity, AP_COST, 0.0D)) {
            return;
        }

        // Real take with the size the dry run found, which shrinks the held stack unless the
        // player is in creative mode.
        daggers = takeDaggers(player, daggers.size(), false);
        int n = daggers.size();
        for (int i = 0; i < n; i++) {
            ItemStack stack = daggers.get(i);
            // Spreads the kunai from -SPREAD/2 to +SPREAD/2. With n=3 the offsets are -14, 0 and
            // 14; with n=5 they are -14, -7, 0, 7 and 14; a single kunai flies straight.
            float offset = n == 1 ? 0f : -SPREAD / 2f + SPREAD * i / (n - 1);
            KunaiProjectile kunai = new KunaiProjectile(level, player, stack, false);
            if (stack.getItem() instanceof KunaiItem item) {
                kunai.setBaseDamage(item.getBaseProjectileDamage());
            }
            // Velocity 2.5 and inaccuracy 0.5, fired along the player's pitch and the offset yaw.
            kunai.shootFromRotation(player, player.getXRot(), player.getYRot() + offset, 0.0F, 2.5F, 0.5F);
            // Kunai thrown in creative mode can only be picked up in creative, since they cost
            // nothing.
            if (player.getAbilities().instabuild) {
                kunai.pickup = AbstractArrow.Pickup.CREATIVE_ONLY;
            }
            level.addFreshEntity(kunai);
        }

        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS, 1.0F, 1.4F);
        player.swing(InteractionHand.MAIN_HAND, true);
        // The cooldown is applied only after a throw actually happened.
        instance.setCoolDown(COOLDOWN, mode);
        instance.markDirty();
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        instance.getOrCreateTag().putBoolean(PRESS_GUARD, false);
    }

    /**
     * Returns one-count copies of the held kunai, min(count, held count) of them, or an empty list
     * if the main hand holds no KunaiItem. For example, asking for 5 while holding 3 gives 3
     * copies and, when not simulating and not in creative, empties the stack.
     */
    private static List<ItemStack> takeDaggers(Player player, int count, boolean simulate) {
        List<ItemStack> out = new ArrayList<>();
        ItemStack held = player.getMainHandItem();
        if (!(held.getItem() instanceof KunaiItem)) {
            return out;
        }

        int n = Math.min(count, held.getCount());
        for (int i = 0; i < n; i++) {
            out.add(held.copyWithCount(1));
        }
        if (!simulate && !player.getAbilities().instabuild) {
            held.shrink(n);
        }
        return out;
    }

    @Override
    public void onSkillMastered(ManasSkillInstance instance, LivingEntity entity) {
        super.onSkillMastered(instance, entity);
        // Only these two kinds trigger race evolution; the other two kinds only run the superclass
        // handling.
        if (this.kind == Kind.DAGGER) {
            HassanRace.evolveThrowing(entity);
        }
        if (this.kind == Kind.DAGGER_C) {
            SerenityRace.evolveThrowing(entity);
        }
    }

    /**
     * Builds the icon path from the kind id, so every kind needs a matching texture file.
     */
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/skill/intrinsic/" + this.kind.id + ".png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill." + this.kind.id);
    }

    public MutableComponent getColoredName() {
        return getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill." + this.kind.id + ".description");
    }

    /**
     * All of these cost and requirement values are zero, so acquiring, learning and using the
     * skill cost no magicules or points.
     */
    public double getDefaultAcquiringMagiculeCost() {
        return 0d;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0d;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0d;
    }

    /**
     * Returning false keeps the skill out of per-tick processing; it acts only through press and
     * release.
     */
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }
}
