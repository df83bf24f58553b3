/*
 * Implements a ten-hit burning melee combo that plays out over game ticks instead of in one call.
 * onPressed checks the server side, the cooldown, an aimed target within RANGE and energy. It then
 * calls start, which adds a Flurry to a static list. tick must be called for each ServerLevel: it
 * retires finished or broken flurries and fires a slash every HIT_INTERVAL ticks. Each slash deals
 * fire damage with the slashing flag raised, then stacks the burn effect. slotted and isFire are
 * standalone checks for other callers.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.ibaraki;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.effect.template.TensuraMobEffectInstance;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ability.IAbility;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ibaraki.IbarakiFire;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.enkidu.AgeOfBabylonSkill;
import org.cyvitix.fate_tensura_addon.entity.servant.IbarakiServantEntity;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;

public class GreatFlameSkill extends Skill {
    public static final double COST = 30000;
    public static final int COOLDOWN = 30;

    public static final int HITS = 10;
    public static final int HIT_INTERVAL = 2;
    public static final float HIT_DAMAGE = 35;
    public static final float MASTERED_HIT_DAMAGE = 45;
    public static final double RANGE = 6;

    public static final int MAX_STACKS = 10;
    public static final int BURN_TICKS = 200;

    /**
     * Set to true only for the duration of the hurt call in slash; the finally block resets it
     * even if hurt throws.
     */
    public static boolean slashing;
    /**
     * A single list is shared by every level; tick skips entries whose owner is in a different
     * level.
     */
    private static final List<Flurry> FLURRIES = new ArrayList<>();

    public GreatFlameSkill() {
        super(SkillType.UNIQUE);
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return COST;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Flurries are only created on the server, since tick takes a ServerLevel.
        if (!(entity.level() instanceof ServerLevel)) return;
        if (instance.onCoolDown(mode)) return;
        LivingEntity target = AgeOfBabylonSkill.aimed(entity, RANGE);
        if (target == null) {
            if (entity instanceof Player player) {
                player.displayClientMessage(Component.translatable("fate_tensura_addon.skill.great_flame_of_mount_ooe.no_target"), true);
            }
            return;
        }
        // Energy is checked only after a target is found, so a press with no target stops before
        // this point.
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;

        start(entity, target, instance.isMastered(entity) ? MASTERED_HIT_DAMAGE : HIT_DAMAGE);
        instance.setCoolDown(COOLDOWN, mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }

    public static void start(LivingEntity owner, LivingEntity target, float damage) {
        // left starts at 10, and next is set to the current tick, so the first slash fires on the
        // first tick call at or after this tick.
        FLURRIES.add(new Flurry(owner, target, damage, new int[]{HITS}, new long[]{owner.level().getGameTime()}));
        owner.level().playSound(null, owner.getX(), owner.getY(), owner.getZ(),
                SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 1.2f, 0.6f);
    }

    public static void tick(ServerLevel level) {
        Iterator<Flurry> iterator = FLURRIES.iterator();
        while (iterator.hasNext()) {
            Flurry flurry = iterator.next();
            if (flurry.owner.level() != level) continue;
            // The combo ends when either entity dies, the hits run out, or the target moves beyond
            // RANGE * 1.5 = 9 blocks.
            if (!flurry.owner.isAlive() || !flurry.target.isAlive() || flurry.left[0] <= 0
                    || flurry.target.distanceTo(flurry.owner) > RANGE * 1.5) {
                iterator.remove();
                continue;
            }
            if (level.getGameTime() < flurry.next[0]) continue;
            // Hits land at t, t + 2, …, t + 18: ten slashes over 18 ticks. The entry is removed on
            // the pass after left reaches 0.
            flurry.next[0] = level.getGameTime() + HIT_INTERVAL;
            flurry.left[0]--;
            // After the decrement, HITS - left numbers the hits from 1 to 10.
            slash(level, flurry.owner, flurry.target, flurry.damage, HITS - flurry.left[0]);
        }
    }

    private static void slash(ServerLevel level, LivingEntity owner, LivingEntity target, float damage, int n) {
        // Even-numbered hits swing the main hand and odd-numbered hits the off hand, so the arms
        // alternate.
        owner.swing(n % 2 == 0 ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND, true);
        // Resetting the post-hit invulnerability lets hits two ticks apart all apply damage
        // instead of being absorbed.
        target.invulnerableTime = 0;
        slashing = true;
        try {
            target.hurt(IbarakiFire.source(owner, NoblePhantasmFateSkill.GREAT_FLAME_OF_MOUNT_OOE.get()), damage);
        } finally {
            slashing = false;
        }
        burn(owner, target);
        Vec3 c = target.getBoundingBox().getCenter();
        level.sendParticles(ParticleTypes.SWEEP_ATTACK, c.x, c.y, c.z, 1, 0.3, 0.3, 0.3, 0.0);
        level.sendParticles(ParticleTypes.FLAME, c.x, c.y, c.z, 12, 0.4, 0.5, 0.4, 0.08);
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.9f, 0.8f + n * 0.05f);
        // Only the tenth hit adds the lava burst and the extra sound.
        if (n == HITS) {
            level.sendParticles(ParticleTypes.LAVA, c.x, c.y, c.z, 15, 0.5, 0.5, 0.5, 0.1);
            level.playSound(null, target.getX(), target.getY(), target.getZ(),
                    SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.2f, 0.6f);
        }
    }

    // Each hit of the combo adds a stack — up to 10 — and refreshes the whole burn to 200 ticks.
    public static void burn(LivingEntity owner, LivingEntity target) {
        MobEffectInstance current = target.getEffect(AllEffects.OOE_BURN);
        // With no effect present the amplifier is 0; otherwise it rises by one and is capped at 9.
        // A target at amplifier 4 goes to 5, and one at 9 stays at 9.
        int amp = current == null ? 0 : Math.min(MAX_STACKS - 1, current.getAmplifier() + 1);
        MobEffectInstance burn = new MobEffectInstance(AllEffects.OOE_BURN, BURN_TICKS, amp, false, true, true);
        ((TensuraMobEffectInstance) burn).tensura$setSource(owner.getUUID());
        target.addEffect(burn, owner);
    }

    public static boolean slotted(LivingEntity entity) {
        // Ibaraki servants always count. Any other entity needs the skill in its active ability
        // preset at index 0.
        if (entity instanceof IbarakiServantEntity) return true;
        IAbility ability = TensuraStorages.getAbilityFrom(entity);
        return ability != null && ability.isAbilityInActivePreset(NoblePhantasmFateSkill.GREAT_FLAME_OF_MOUNT_OOE.get(), 0);
    }

    // Fire is judged by the damage type: the fire tag, in-fire, or a type id mentioning fire, flame or burn.
    public static boolean isFire(DamageSource source) {
        if (source.is(DamageTypeTags.IS_FIRE) || source.is(DamageTypes.IN_FIRE)) return true;
        Optional<ResourceKey<DamageType>> key = source.typeHolder().unwrapKey();
        // A type with no registry key can only be matched by the tag checks above.
        if (key.isEmpty()) return false;
        String path = key.get().location().getPath();
        // Only the path of the id is checked, not the namespace.
        return path.contains("fire") || path.contains("flame") || path.contains("burn");
    }

    /**
     * left and next are one-element arrays, so tick can change them even though record fields are
     * final.
     */
    private record Flurry(LivingEntity owner, LivingEntity target, float damage, int[] left, long[] next) {
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/unique/great_flame_of_mount_ooe.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.great_flame_of_mount_ooe");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.great_flame_of_mount_ooe.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance manasSkillInstance, LivingEntity livingEntity, int mode) {
        return 0;
    }
}
