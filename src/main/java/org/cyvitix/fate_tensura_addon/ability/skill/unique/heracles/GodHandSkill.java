/*
 * Gives the holder up to eleven revivals, each spent charge recorded as the game tick at which it
 * returns, plus a damage filter that can cancel repeated hits. Both kinds of state live in the
 * skill instance's tag: a long array of pending recharge ticks and the id of the last damage type
 * seen. onDeath calls consumeCharge, which prunes expired recharges and either refuses or books a
 * new one; a revival then clears the remembered damage type. sealCharges and unsealCharges add or
 * remove Long.MAX_VALUE entries in the same array, and consumeCharge counts them like any other
 * pending recharge.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.heracles;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.heracles.IndomitableSkill;
import org.cyvitix.fate_tensura_addon.entity.servant.HeraclesServantEntity;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;

public class GodHandSkill extends Skill {
    /**
     * Each entry is the game time at which one spent charge comes back; usable charges are eleven
     * minus the number of entries still in the future.
     */
    private static final String PENDING_RECHARGES_KEY = "fate_god_hand_pending";
    private static final String LAST_DAMAGE_TYPE_KEY = "fate_god_hand_last_type";

    private static final int MAX_CHARGES = 11;
    private static final int CHARGE_COOLDOWN_HOURS = 3;
    /**
     * 3 * 60 * 60 * 20 = 216000 ticks, at 20 ticks per second.
     */
    private static final int CHARGE_COOLDOWN_TICKS = CHARGE_COOLDOWN_HOURS * 60 * 60 * 20;
    /**
     * Cooldown slot used for every setCoolDown call here.
     */
    private static final int MODE = 0;

    private static final int ICON_FRAME_COUNT = 12;
    private static final long ICON_FRAME_DURATION_MS = 500L;

    public GodHandSkill() {
        super(SkillType.UNIQUE);
    }

    public ResourceLocation getSkillIcon() {
        long elapsed = System.currentTimeMillis();
        // Wall-clock time picks the frame, so the icon cycles through twelve frames every six
        // seconds; at 1250 ms, 1250 / 500 = 2, giving frame 2.
        int frame = (int) ((elapsed / ICON_FRAME_DURATION_MS) % ICON_FRAME_COUNT);
        // %02d zero-pads the frame, so the names run from frame_00.png to frame_11.png.
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                String.format("textures/skill/unique/god_hand_anim/frame_%02d.png", frame));
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.god_hand");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.god_hand.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    /**
     * Damage from an attacker with the {@code AGE_OF_GOD} trait is always negated and leaves
     * the dedup state untouched. Otherwise a hit is negated when its damage type matches the
     * last remembered one; a new damage type is remembered and goes through.
     */
    public static boolean shouldNegateDamage(ManasSkillInstance instance, LivingEntity target, DamageSource source) {
        // The trait check comes before any tag access, so these hits neither read nor overwrite
        // the remembered type.
        if (source.getEntity() instanceof LivingEntity src && FateTraits.has(src, FateTrait.AGE_OF_GOD)) {
            return true;
        }
        String damageTypeKey = dedupKeyFor(source);
        // A damage type without a registry key is never negated and is not remembered.
        if (damageTypeKey == null) return false;

        CompoundTag tag = instance.getOrCreateTag();
        String lastDamageType = tag.getString(LAST_DAMAGE_TYPE_KEY);
        // Only the single most recent type is kept, so the sequence A, B, A passes three times,
        // while A, A negates the second hit.
        if (damageTypeKey.equals(lastDamageType)) {
            return true;
        }
        tag.putString(LAST_DAMAGE_TYPE_KEY, damageTypeKey);
        return false;
    }

    public boolean onDeath(ManasSkillInstance manasSkillInstance, LivingEntity livingEntity, DamageSource damageSource) {
        // Return value: true when no charge can be spent; false after the entity has been revived.
        ChargeResult result = consumeCharge(manasSkillInstance, livingEntity);
        if (!result.available()) {
            return true;
        }

        // The entity comes back at a quarter of its maximum health, so 400 max health gives 100.
        livingEntity.setHealth((float) (livingEntity.getMaxHealth() / 4.0));
        manasSkillInstance.addMasteryPoint(livingEntity);
        manasSkillInstance.markDirty();

        // Clearing the remembered type lets the first hit of any type land after a revival,
        // including the type that caused the death.
        forgetLastDamageType(livingEntity);

        // Each revival also grants Indomitable a stack.
        IndomitableSkill.addRevivalStack(livingEntity);

        // With no charges left, the cooldown shows the seconds until the earliest recharge; a
        // single pending entry at now + 216000 gives 216000 / 20 = 10800 seconds.
        if (result.chargesLeft() == 0) {
            long ticksUntilNext = Math.max(0, result.earliestRecharge() - livingEntity.level().getGameTime());
            manasSkillInstance.setCoolDown((int) (ticksUntilNext / 20), MODE);
        } else {
            // While charges remain, the cooldown is cleared so the skill reads as ready.
            manasSkillInstance.setCoolDown(0, MODE);
        }

        if (livingEntity instanceof HeraclesServantEntity heracles) {
            heracles.rose(result.chargesLeft());
        }

        if (livingEntity instanceof ServerPlayer sp) {
            sp.sendSystemMessage(Component.translatable("fate_tensura_addon.skill.god_hand.triggered", result.chargesLeft())
                    .withStyle(ChatFormatting.GOLD));
        }
        return false;
    }

    /**
     * chargesLeft of -1 marks the case where no charge could be spent; earliestRecharge is an
     * absolute game tick.
     */
    private record ChargeResult(int chargesLeft, long earliestRecharge) {
        static ChargeResult unavailable() {
            return new ChargeResult(-1, 0);
        }

        boolean available() {
            return chargesLeft >= 0;
        }
    }

    private static ChargeResult consumeCharge(ManasSkillInstance instance, LivingEntity livingEntity) {
        CompoundTag tag = instance.getOrCreateTag();
        long now = livingEntity.level().getGameTime();

        List<Long> pending = new ArrayList<>();
        // Entries at or before now have already recharged and are dropped. Sealed Long.MAX_VALUE
        // entries are always later than now, so they survive this step.
        for (long recharge : tag.getLongArray(PENDING_RECHARGES_KEY)) {
            if (recharge > now) {
                pending.add(recharge);
            }
        }

        // The pruned list is still written back before refusing, so expired entries do not build
        // up in the tag.
        if (pending.size() >= MAX_CHARGES) {
            tag.putLongArray(PENDING_RECHARGES_KEY, pending.stream().mapToLong(Long::longValue).toArray());
            return ChargeResult.unavailable();
        }

        // Example: with 3 future entries, one more is added at now + 216000, leaving 4 pending and
        // 11 - 4 = 7 charges.
        pending.add(now + CHARGE_COOLDOWN_TICKS);
        tag.putLongArray(PENDING_RECHARGES_KEY, pending.stream().mapToLong(Long::longValue).toArray());

        long earliest = pending.stream().mapToLong(Long::longValue).min().orElse(now);
        return new ChargeResult(MAX_CHARGES - pending.size(), earliest);
    }

    /**
     * Freeze charges so that only {@code liveCharges} remain usable.
     * Each sealed charge stores {@code Long.MAX_VALUE} so {@link #consumeCharge} treats it
     * as permanently in-flight. Idempotent: if Hercules already has fewer than
     * {@code (11 - liveCharges)} sealed slots, tops up to that target.
     */
    public static void sealCharges(LivingEntity hercules, int liveCharges) {
        SkillAPI.getSkillsFrom(hercules).getSkill((ManasSkill) NoblePhantasmFateSkill.GOD_HAND.get()).ifPresent(instance -> {
            CompoundTag tag = instance.getOrCreateTag();
            List<Long> pending = new ArrayList<>();
            for (long r : tag.getLongArray(PENDING_RECHARGES_KEY)) {
                pending.add(r);
            }
            // Timed recharge entries are kept alongside the sealed ones and also count toward the
            // eleven in consumeCharge.
            int alreadySealed = (int) pending.stream().filter(r -> r == Long.MAX_VALUE).count();
            // liveCharges = 3 gives a target of 8; with 2 already sealed, the loop appends 6 more.
            // A liveCharges above 11 makes the target negative, and the method returns.
            int targetSealed = MAX_CHARGES - liveCharges;
            if (alreadySealed >= targetSealed) return;
            for (int i = alreadySealed; i < targetSealed; i++) {
                pending.add(Long.MAX_VALUE);
            }
            tag.putLongArray(PENDING_RECHARGES_KEY, pending.stream().mapToLong(Long::longValue).toArray());
            instance.markDirty();
        });
    }

    public static void unsealCharges(LivingEntity hercules) {
        SkillAPI.getSkillsFrom(hercules).getSkill((ManasSkill) NoblePhantasmFateSkill.GOD_HAND.get()).ifPresent(instance -> {
            CompoundTag tag = instance.getOrCreateTag();
            long[] pending = tag.getLongArray(PENDING_RECHARGES_KEY);
            long[] kept = Arrays.stream(pending)
                    .filter(r -> r != Long.MAX_VALUE)
                    .toArray();
            // If no entry was sealed, nothing is written and the instance is not marked dirty.
            if (kept.length == pending.length) return;
            tag.putLongArray(PENDING_RECHARGES_KEY, kept);
            instance.markDirty();
        });
    }

    /**
     * Damage type id used for the dedup state, or {@code null} when the type has no key.
     */
    private static String dedupKeyFor(DamageSource source) {
        // The result is the full namespaced id, for example minecraft:in_fire, so types with the
        // same path in different namespaces stay distinct.
        return source.typeHolder().unwrapKey()
                .map(ResourceKey::location)
                .map(ResourceLocation::toString)
                .orElse(null);
    }

    /**
     * This does nothing when the entity does not have the God Hand skill.
     */
    public static void forgetLastDamageType(LivingEntity hercules) {
        SkillAPI.getSkillsFrom(hercules).getSkill((ManasSkill) NoblePhantasmFateSkill.GOD_HAND.get()).ifPresent(instance ->
                instance.getOrCreateTag().remove(LAST_DAMAGE_TYPE_KEY));
    }
}
