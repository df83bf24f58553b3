package org.cyvitix.fate_tensura_addon.event;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.effect.template.TensuraMobEffectInstance;
import io.github.manasmods.tensura.entity.projectile.KunaiProjectile;
import io.github.manasmods.tensura.item.weapon.ranged.KunaiItem;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.hassan.ThrowingDaggerSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.serenity.DanceSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.enkidu.AgeOfBabylonSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.serenity.PoisonBodySkill;
import org.cyvitix.fate_tensura_addon.race.servant.serenity.SerenityRace;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;

/**
 * Serenity event handlers:
 *
 * <ul>
 *   <li>kunai hits (thrown or melee) apply Fatal Poison while Throwing Dagger poisons;</li>
 *   <li>Poison Weakness multiplies incoming poison damage;</li>
 *   <li>a silent dancer's poison lowers health directly without marking an attacker;</li>
 *   <li>Pale Death makes the bearer's non-poison hits poison the target;</li>
 *   <li>the Poison Body poisons whatever touches or strikes it, degrades resistances, and when
 *       ready corrodes striking weapons and incoming arrows.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class SerenityEvents {
    /**
     * Holds only static event handlers and helpers, so it is never instantiated.
     */
    private SerenityEvents() {}

    /** Base poison duration in ticks (ten seconds). */
    public static final int POISON_TICKS = 200;

    /** Amplifier of the Poison Body's touch poison (level 3). */
    public static final int TOUCH_POISON = 2;
    /** Duration of the Poison Body's touch poison in ticks. */
    public static final int TOUCH_TICKS = 200;

    /** Poison damage multiplier under Poison Weakness, plus one step per amplifier level. */
    public static final float WEAKNESS = 1.5F;
    /**
     * With amplifier 0 the multiplier is 1.5; with amplifier 2 it is 1.5 + 0.25 * 2 = 2.0.
     */
    public static final float WEAKNESS_STEP = 0.25F;

    /** Extra poison duration per Serenity race stage, as a fraction of the base duration. */
    public static final double DURATION_PER_STAGE = 0.5;

    /**
     * Applies Fatal Poison from {@code source}, lengthened by the source's race stage. Poison
     * Nullification only yields to a Poison Body, and then at half duration and one level lower.
     * A stronger poison already present that outlasts half the new duration is kept.
     */
    public static void poison(LivingEntity target, LivingEntity source, int amplifier, int ticks) {
        // A source never poisons itself, and dead targets are left alone.
        if (target == source || !target.isAlive()) return;
        int stage = SerenityRace.stage(source);
        // The compound assignment computes in double and truncates back to int: base 200 ticks
        // become 300 at stage 1 and 400 at stage 2.
        if (stage > 0) ticks *= 1 + DURATION_PER_STAGE * stage;
        boolean nullified = SkillAPI.getSkillsFrom(target)
                .getSkill(ResistanceSkills.POISON_NULLIFICATION.get()).isPresent();
        // Nullification blocks every poisoner except a Poison Body.
        if (nullified && !poisonBody(source)) return;
        MobEffectInstance applied;
        if (nullified) {
            // Touch poison of 200 ticks at amplifier 2 lands here as 100 ticks at amplifier 1;
            // amplifier 0 stays at 0 rather than going negative.
            applied = new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.FATAL_POISON),
                    ticks / 2, Math.max(0, amplifier - 1));
            ((TensuraMobEffectInstance) applied).tensura$setSource(source.getUUID());
            MobEffectInstance had = target.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.FATAL_POISON));
            // Only a strictly higher amplifier is kept, and only while it lasts longer than half
            // the new duration; equal levels are always replaced.
            if (had != null && had.getAmplifier() > applied.getAmplifier() && had.getDuration() > applied.getDuration() / 2)
                return;
            target.forceAddEffect(applied, source);
            return;
        }
        applied = new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.FATAL_POISON),
                ticks, amplifier);
        ((TensuraMobEffectInstance) applied).tensura$setSource(source.getUUID());
        MobEffectInstance had = target.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.FATAL_POISON));
        // Same keep-the-stronger rule as the nullified branch, measured against the full new
        // duration.
        if (had != null && had.getAmplifier() > applied.getAmplifier() && had.getDuration() > applied.getDuration() / 2)
            return;
        target.addEffect(applied, source);
    }

    /** Damage whose type id contains "poison". */
    public static boolean poison(DamageSource source) {
        // Matches any namespace whose type path contains "poison"; a damage type with no registry
        // key counts as not poison.
        return source.typeHolder().unwrapKey().map(k ->
                        k.location().getPath().contains("poison"))
                .orElse(false);
    }

    @SubscribeEvent
    public static void onHit(LivingDamageEvent.Post event) {
        DamageSource source = event.getSource();
        // Poisoning runs on the server only, and only when a living entity caused the damage.
        if (!(source.getEntity() instanceof LivingEntity attacker) || attacker.level().isClientSide()) return;
        LivingEntity target = event.getEntity();
        if (target == attacker || !ThrowingDaggerSkill.poisons(attacker)) return;
        var direct = source.getDirectEntity();
        // A thrown kunai, or a melee hit with a kunai in the main hand.
        boolean thrown = direct instanceof KunaiProjectile;
        // The direct entity being the attacker itself marks a melee hit rather than a projectile.
        boolean cut = direct == attacker && attacker.getMainHandItem().getItem() instanceof KunaiItem;
        if (!thrown && !cut) return;
        ManasSkillInstance blade = ThrowingDaggerSkill.of(attacker);
        // A mastered Throwing Dagger poisons at amplifier 1, otherwise 0; without the skill
        // instance it is always 0.
        poison(target, attacker, blade != null && blade.isMastered(attacker) ? 1 : 0, POISON_TICKS);
        // Melee kunai hits train the skill until it is mastered.
        if (cut && blade != null && !blade.isMastered(attacker)) {
            blade.addMasteryPoint(attacker);
            blade.markDirty();
        }
    }

    /** Touch poison every half second; race evolution and degradation once a second. */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;
        // With 20 ticks a second, 10 ticks is the half-second touch interval.
        if (player.tickCount % 10 == 0) touch(player);
        // Every 20th tick is also a multiple of 10, so on those ticks touch runs before evolution
        // and degradation.
        if (player.tickCount % 20 != 0) return;
        SerenityRace.evolveThrowing(player);
        SerenityRace.evolveDance(player);
        degrade(player);
    }

    /**
     * Poison damage is multiplied by Poison Weakness. Poison from a silent dancer that would not
     * kill is taken straight from health, leaving no attacker behind.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onIncoming(LivingIncomingDamageEvent event) {
        DamageSource source = event.getSource();
        LivingEntity target = event.getEntity();
        if (target.level().isClientSide() || !poison(source)) return;
        MobEffectInstance weak = target.getEffect(AllEffects.POISON_WEAKNESS);
        // The multiplier is applied before the silent check, so the health loss below already
        // includes it.
        if (weak != null) event.setAmount(event.getAmount() * (WEAKNESS + WEAKNESS_STEP * weak.getAmplifier()));
        if (!(source.getEntity() instanceof LivingEntity poisoner) || poisoner == target) return;
        if (!DanceSkill.silent(poisoner)) return;
        // Lethal, non-positive or blocked amounts take the normal damage path, so a killing blow
        // is still attributed as usual.
        if (event.getAmount() <= 0 || event.getAmount() >= target.getHealth() || target.isInvulnerableTo(source))
            return;
        event.setCanceled(true);
        // Health is lowered without the damage event, and clearing the last attacker leaves
        // nothing pointing at the poisoner.
        target.setHealth(target.getHealth() - event.getAmount());
        target.setLastHurtByMob(null);
    }

    /** Poison damage multiplier from Poison Weakness; 1 without the effect. */
    public static float weakness(LivingEntity target) {
        MobEffectInstance weak = target.getEffect(AllEffects.POISON_WEAKNESS);
        // Same formula as onIncoming, kept in step with WEAKNESS and WEAKNESS_STEP.
        return weak == null ? 1F : WEAKNESS + WEAKNESS_STEP * weak.getAmplifier();
    }

    /** Bonus from Poison Weakness, growing with its amplifier; 0 without the effect. */
    public static double deathBonus(LivingEntity target) {
        MobEffectInstance weak = target.getEffect(AllEffects.POISON_WEAKNESS);
        // Amplifier 0 gives 0.15, amplifier 1 gives 0.25.
        return weak == null ? 0D : 0.15 + 0.1 * weak.getAmplifier();
    }

    /** Pale Death: the bearer's non-poison hits poison the target. */
    @SubscribeEvent
    public static void onPaleHit(LivingDamageEvent.Post event) {
        DamageSource source = event.getSource();
        if (!(source.getEntity() instanceof LivingEntity attacker) || attacker.level().isClientSide()) return;
        if (poison(source)) return; // poison damage does not trigger it again
        MobEffectInstance pale = attacker.getEffect(AllEffects.PALE_DEATH);
        if (pale == null || event.getEntity() == attacker) return;
        // The poison is one level above Pale Death's own amplifier, lasting the base 200 ticks
        // before stage scaling.
        poison(event.getEntity(), attacker, 1 + pale.getAmplifier(), POISON_TICKS);
    }

    /** Id of the resistance degradation modifier a Poison Body carries. */
    private static final ResourceLocation DEGRADATION_ID = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "poison_body_degradation");

    /** Whether the entity has learned the Poison Body skill. */
    public static boolean poisonBody(LivingEntity entity) {
        return io.github.manasmods.manascore.skill.api.SkillAPI.getSkillsFrom(entity)
                .getSkill(NoblePhantasmFateSkill.ZABANIYA_POISON_BODY.get()).isPresent();
    }

    /** Poison Body learned and placed in the first or second slot of the active preset. */
    public static boolean poisonBodyReady(LivingEntity entity) {
        if (!poisonBody(entity)) return false;
        var ability = io.github.manasmods.tensura.storage.TensuraStorages.getAbilityFrom(entity);
        var skill = NoblePhantasmFateSkill.ZABANIYA_POISON_BODY.get();
        // Only preset slots 0 and 1 count; the skill learned elsewhere in the preset is not ready.
        return ability != null && (ability.isAbilityInActivePreset(skill, 0) || ability.isAbilityInActivePreset(skill, 1));
    }

    /** Keeps the resistance degradation modifier in step with having a Poison Body. */
    public static void degrade(LivingEntity entity) {
        var degradation = entity.getAttribute(TensuraAttributes.RESISTANCE_DEGRADATION);
        if (degradation == null) return;
        boolean body = poisonBody(entity);
        // The hasModifier check keeps the same id from being added twice; a transient modifier is
        // not saved, so the periodic tick puts it back after a reload.
        if (body && !degradation.hasModifier(DEGRADATION_ID)) {
            degradation.addTransientModifier(new AttributeModifier(DEGRADATION_ID, 1.0,
                    AttributeModifier.Operation.ADD_VALUE));
        } else if (!body && degradation.hasModifier(DEGRADATION_ID)) {
            degradation.removeModifier(DEGRADATION_ID);
        }
    }

    /** A Poison Body poisons every living foe touching it. */
    public static void touch(LivingEntity body) {
        if (!(body.level() instanceof net.minecraft.server.level.ServerLevel level) || !body.isAlive()) return;
        if (!poisonBody(body)) return;
        // The box is widened by 0.2 on every side, so near contact counts as touching; only foes
        // are hit.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                body.getBoundingBox().inflate(0.2),
                e -> e != body && e.isAlive() && AgeOfBabylonSkill.foe(body, e)))
            poison(e, body, TOUCH_POISON, TOUCH_TICKS);
    }

    /**
     * Striking a Poison Body in melee poisons the striker. When the body is ready, a corrodible
     * main-hand weapon is destroyed.
     */
    @SubscribeEvent
    public static void onStruck(LivingIncomingDamageEvent event) {
        LivingEntity body = event.getEntity();
        DamageSource source = event.getSource();
        if (body.level().isClientSide() || !(source.getDirectEntity() instanceof LivingEntity striker)) return;
        // Requiring the causing entity to equal the direct one limits this to melee strikes.
        if (source.getEntity() != striker || striker == body || !poisonBody(body)) return;
        // The striker is poisoned whether or not the body is ready; readiness only gates
        // corrosion.
        poison(striker, body, TOUCH_POISON, TOUCH_TICKS);
        ItemStack weapon = striker.getMainHandItem();
        if (!poisonBodyReady(body) || !corrodes(weapon)) return;
        // Effects run before shrink, because an emptied stack produces no item particles.
        if (body.level() instanceof net.minecraft.server.level.ServerLevel level) corrodeFx(level, striker, weapon);
        weapon.shrink(weapon.getCount()); // remove the whole stack
        if (striker instanceof net.minecraft.world.entity.player.Player player)
            player.displayClientMessage(
                    Component.translatable("fate_tensura_addon.poison_body.corroded")
                            .withStyle(ChatFormatting.DARK_PURPLE), true);
    }

    /**
     * A ready Poison Body stops and destroys arrows that carry a plain arrow item or a corrodible
     * item; other projectiles hit as usual.
     */
    @SubscribeEvent
    public static void onProjectile(ProjectileImpactEvent event) {
        var projectile = event.getProjectile();
        if (projectile.level().isClientSide()) return;
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit)
                || !(hit.getEntity() instanceof LivingEntity body)) return;
        if (!poisonBodyReady(body)) return;
        // Non-arrow projectiles and arrows carrying an empty or non-corrodible special item hit as
        // usual.
        if (!(projectile instanceof net.minecraft.world.entity.projectile.AbstractArrow arrow)) return;
        ItemStack carried = arrow.getPickupItemStackOrigin();
        boolean mundane =
                carried.getItem() instanceof net.minecraft.world.item.ArrowItem || corrodes(carried);
        if (!mundane) return;
        // Canceling stops the impact, so the arrow deals no damage before it is removed.
        event.setCanceled(true);
        if (projectile.level() instanceof net.minecraft.server.level.ServerLevel level) {
            // Effects play at the arrow's position, which must be read before discard.
            corrodeFx(level, projectile, carried);
        }
        projectile.discard();
    }

    /** Item break particles plus a break and a hiss sound where the item corroded. */
    private static void corrodeFx(ServerLevel level, net.minecraft.world.entity.Entity at, ItemStack stack) {
        if (!stack.isEmpty())
            level.sendParticles(new net.minecraft.core.particles.ItemParticleOption(
                            net.minecraft.core.particles.ParticleTypes.ITEM, stack),
                    at.getX(), at.getY(0.6), at.getZ(), 16, 0.3, 0.3, 0.3, 0.05);
        level.playSound(null, at.blockPosition(), net.minecraft.sounds.SoundEvents.ITEM_BREAK,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 0.6F);
        level.playSound(null, at.blockPosition(), net.minecraft.sounds.SoundEvents.FIRE_EXTINGUISH,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.6F, 1.4F);
    }

    /**
     * Whether a Poison Body corrodes this item: any damageable, breakable item except this mod's
     * own items and tiered items at or above Low Magisteel.
     */
    public static boolean corrodes(ItemStack weapon) {
        // Empty, undamageable or unbreakable stacks are never corroded.
        if (weapon.isEmpty() || !weapon.isDamageableItem()
                || weapon.has(net.minecraft.core.component.DataComponents.UNBREAKABLE)) return false;
        var key = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(weapon.getItem());
        if (key.getNamespace().equals("fate_tensura_addon")) return false;
        // Tier strength is compared by attack damage bonus against the Low Magisteel tier.
        if (weapon.getItem() instanceof net.minecraft.world.item.TieredItem tiered
                && tiered.getTier().getAttackDamageBonus()
                >= io.github.manasmods.tensura.item.TensuraToolTiers.LOW_MAGISTEEL.getAttackDamageBonus()) return false;
        return true;
    }

    /** Direct non-poison hits dealt by a Poison Body poison the target. */
    @SubscribeEvent
    public static void onTouch(LivingDamageEvent.Post event) {
        DamageSource source = event.getSource();
        if (!(source.getDirectEntity() instanceof LivingEntity body)
                || source.getEntity() != body
                || body.level().isClientSide() || event.getEntity() == body) return;
        // Skipping poison damage stops the body's own poison ticks from re-applying the touch
        // poison.
        if (poison(source) || !poisonBody(body)) return;
        poison(event.getEntity(), body, TOUCH_POISON, TOUCH_TICKS);
    }

    /** Ticks the Poison Body skill on each server level. */
    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Only server levels tick the skill.
        if (event.getLevel() instanceof net.minecraft.server.level.ServerLevel level)
            PoisonBodySkill.tick(level);
    }
}
