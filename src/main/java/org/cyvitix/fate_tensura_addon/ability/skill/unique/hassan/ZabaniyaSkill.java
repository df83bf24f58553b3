/*
 * Implements a unique skill whose press either crushes a heart item the user already holds or
 * launches a ZabaniyaProjectile at the living entity under the user's crosshair. onPressed is the
 * entry point. It sets a guard flag in the skill instance's tag that only onRelease clears, so one
 * key hold acts once. onHit rolls a luck-adjusted chance against the target: a player owner
 * receives a heart item, a HassanServantEntity owner seizes the heart directly, and anything else
 * deals damage with Curse and Bleed. crush resolves the heart item's target in the holder's level
 * and kills it through crushHeartOf.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.hassan;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.entity.ZabaniyaProjectile;
import org.cyvitix.fate_tensura_addon.entity.servant.HassanServantEntity;
import org.cyvitix.fate_tensura_addon.item.ZabaniyaHeartItem;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;
import org.cyvitix.fate_tensura_addon.trait.FateLuck;
import org.joml.Vector3f;

/**
 * Zabaniya. A press launches a cursed arm at the entity the user looks at. On
 * hit, a luck-adjusted roll decides whether the target's heart is seized; a
 * player holds it in the off hand and crushes it with the next press. If the
 * roll fails, the target takes damage, Curse and Bleed instead.
 */
public class ZabaniyaSkill extends Skill {

    /** Magicule cost of a launch. */
    public static final double COST = 100000.0;
    /** Targeting range in blocks. */
    public static final double RANGE = 24.0;
    /** Base % chance of seizing the heart. */
    public static final double DEATH_PERCENT = 80.0;
    /** Damage dealt when the heart is not seized. */
    public static final float DAMAGE = 200.0f;
    /**
     * Used by onHit in place of DAMAGE once the owner's Zabaniya instance reports mastery.
     */
    public static final float DAMAGE_MASTERED = 300.0f;
    /** Magicules regained at mastery when a crushed heart kills. */
    public static final double MP_BACK = 50000.0;
    /** How long a seized heart lasts. */
    public static final int HEART_SECONDS = 30;
    /**
     * Passed to setCoolDown for the pressed mode, and only after every check in onPressed has
     * passed.
     */
    public static final int COOLDOWN_SECONDS = 10;
    /**
     * RGB components of the dust particles shown by onHit and crushHeartOf.
     */
    public static final Vector3f CURSE_RED = new Vector3f(0.45f, 0.0f, 0.08f);
    /** Tag key that blocks repeated presses until the key is released. */
    private static final String PRESS_GUARD = "fate_zabaniya_guard";
    /**
     * Resolved by source() against the level's damage-type registry at each hit.
     */
    public static final ResourceKey<DamageType> DAMAGE_TYPE = ResourceKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "zabaniya"));

    public ZabaniyaSkill() {
        super(SkillType.UNIQUE);
    }

    /**
     * The owner is both the direct and the causing entity; registryOrThrow and getHolderOrThrow
     * throw if the zabaniya damage type is not registered.
     */
    public static DamageSource source(LivingEntity owner) {
        return new DamageSource(owner.level().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                .getHolderOrThrow(DAMAGE_TYPE), owner, owner);
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        // The flag is set before any other check, so a press that ends on cooldown or finds no
        // target still uses up the whole hold until the key is released.
        if (instance.getOrCreateTag().getBoolean(PRESS_GUARD)) return;
        instance.getOrCreateTag().putBoolean(PRESS_GUARD, true);

        // A held heart is crushed instead of launching a new arm
        if (entity instanceof Player player) {
            // Crushing comes before the in-flight, cooldown and energy checks, so it costs no
            // magicules, gives no mastery and starts no cooldown.
            ItemStack heart = ZabaniyaHeartItem.find(player);
            if (!heart.isEmpty()) {
                crush(player, heart);
                return;
            }
        }
        // Only one arm per owner may be in flight. The search covers the owner's bounding box
        // grown by 48 blocks, so an arm that has flown farther is not counted.
        if (!level.getEntitiesOfClass(ZabaniyaProjectile.class, entity.getBoundingBox().inflate(48.0),
                p -> p.getOwner() == entity).isEmpty()) {
            message(entity, "fate_tensura_addon.skill.zabaniya.reaching");
            return;
        }
        if (instance.onCoolDown(mode)) {
            message(entity, "fate_tensura_addon.skill.zabaniya.cooldown");
            return;
        }
        // Reached only when no heart is held, no arm is found and the mode is off cooldown.
        LivingEntity target = lookedAt(entity);
        if (target == null) {
            message(entity, "fate_tensura_addon.skill.zabaniya.no_target");
            return;
        }
        // When this returns true the press ends with no message, and with no mastery point,
        // cooldown or arm.
        if (EnergyHelper.isOutOfEnergy(entity, 0.0, COST)) return;

        // Mastery, cooldown and the dirty mark all come before the arm is spawned, so the costs
        // are recorded even though the outcome is decided later in onHit.
        instance.addMasteryPoint(entity);
        instance.setCoolDown(COOLDOWN_SECONDS, mode);
        instance.markDirty();
        ZabaniyaProjectile arm = new ZabaniyaProjectile(AllEntities.ZABANIYA.get(), level);
        // The arm takes the caster and the chosen target; its flight is handled by
        // ZabaniyaProjectile.
        arm.launch(entity, target);
        level.addFreshEntity(arm);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                AllSounds.ZABANIYA_CRY.get(), SoundSource.PLAYERS, 2.5f, 1.0f);
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        instance.getOrCreateTag().putBoolean(PRESS_GUARD, false);
    }

    /**
     * Casts a ray RANGE blocks from the eyes along the look vector. The search box is the user's
     * box swept the same distance and grown by 1.5, and each candidate's box is widened by 0.4.
     * The result is the hit returned by ProjectileUtil, or null when nothing matches.
     */
    private static LivingEntity lookedAt(LivingEntity entity) {
        Vec3 eye = entity.getEyePosition();
        Vec3 end = eye.add(entity.getLookAngle().scale(RANGE));
        AABB box = entity.getBoundingBox().expandTowards(entity.getLookAngle().scale(RANGE)).inflate(1.5);
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(entity.level(), entity, eye, end, box,
                e -> e instanceof LivingEntity living && living.isAlive() && e != entity && !e.isSpectator(), 0.4f);
        return hit != null && hit.getEntity() instanceof LivingEntity living ? living : null;
    }

    public static void onHit(LivingEntity owner, LivingEntity target) {
        if (!(owner.level() instanceof ServerLevel level)) return;
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(owner)
                .getSkill(NoblePhantasmFateSkill.ZABANIYA.get()).orElse(null);
        boolean mastered = instance != null && instance.isMastered(owner);
        // DEATH_PERCENT is adjusted first by the owner's luck, then by the target's. If the result
        // is 50, the roll nextDouble() * 100 falls in [0, 100) and succeeds below 50, so about
        // half of the time.
        double chance = FateLuck.applyAgainst(target, FateLuck.applyForSelf(owner, DEATH_PERCENT));
        DustParticleOptions curse = new DustParticleOptions(CURSE_RED, 1.5f);
        level.sendParticles(curse, target.getX(), target.getY() + target.getBbHeight() * 0.6, target.getZ(), 40,
                0.4, 0.5, 0.4, 0.0);

        // Only a Player owner can get the heart item. A failed roll here falls through to the next
        // check.
        if (owner instanceof Player player && owner.getRandom().nextDouble() * 100.0 < chance) {
            // The heart goes into the off hand; whatever was there is moved to the inventory or dropped
            ItemStack heart = ZabaniyaHeartItem.of(target, level.getGameTime() + HEART_SECONDS * 20L);
            // The off hand is emptied before the copy goes to the inventory; whatever add cannot
            // fit is dropped at the player's feet.
            ItemStack held = player.getOffhandItem().copy();
            player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
            if (!held.isEmpty() && !player.getInventory().add(held)) {
                player.drop(held, false);
            }
            player.setItemInHand(InteractionHand.OFF_HAND, heart);
            // 600 ticks of Curse at amplifier 0 lasts as long as the heart item.
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.CURSE), 600, 0));
            level.playSound(null, owner.getX(), owner.getY(), owner.getZ(), SoundEvents.WARDEN_HEARTBEAT,
                    SoundSource.PLAYERS, 3.0f, 1.0f);
            message(owner, "fate_tensura_addon.skill.zabaniya.heart");
            return;
        }
        // A servant owner makes its own fresh roll with the same chance and keeps no item. Owners
        // that are neither kind always reach the damage branch.
        if (owner instanceof HassanServantEntity hassan && owner.getRandom().nextDouble() * 100.0 < chance) {
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.CURSE), 600, 0));
            level.playSound(null, owner.getX(), owner.getY(), owner.getZ(), SoundEvents.WARDEN_HEARTBEAT,
                    SoundSource.PLAYERS, 3.0f, 1.0f);
            hassan.seizeHeart(target);
            return;
        }

        // Cleared so that the hit is not absorbed by invulnerability frames left over from an
        // earlier hit.
        target.invulnerableTime = 0;
        target.hurt(source(owner), mastered ? DAMAGE_MASTERED : DAMAGE);
        // The failed seizure applies 1200 ticks of Curse at amplifier 1 and 200 ticks of Bleed at
        // amplifier 1.
        target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.CURSE), 1200, 1));
        target.addEffect(new MobEffectInstance(AllEffects.BLEED, 200, 1));
        level.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.PLAYER_HURT_SWEET_BERRY_BUSH,
                SoundSource.PLAYERS, 1.5f, 0.6f);
        message(owner, "fate_tensura_addon.skill.zabaniya.resisted");
    }

    /**
     * The heart is shrunk before the victim check, so it is used up even when its target is
     * missing. The victim is looked up only in the holder's current level.
     */
    public static void crush(Player player, ItemStack heart) {
        if (!(player.level() instanceof ServerLevel level)) return;
        Entity found = level.getEntity(ZabaniyaHeartItem.target(heart));
        heart.shrink(1);
        if (found instanceof LivingEntity victim && victim.isAlive()) {
            crushHeartOf(player, victim, level);
            // The mastery refund of MP_BACK needs the victim to be no longer alive and dead or
            // dying after crushHeartOf. A victim that survives gives no magicules.
            if (!victim.isAlive() && victim.isDeadOrDying()) {
                ManasSkillInstance instance = SkillAPI.getSkillsFrom(player)
                        .getSkill(NoblePhantasmFateSkill.ZABANIYA.get()).orElse(null);
                if (instance != null && instance.isMastered(player)) {
                    EnergyHelper.gainMagicule(player, MP_BACK, EnergyHelper.GainType.NORMAL);
                }
            }
            return;
        }
        message(player, "fate_tensura_addon.skill.zabaniya.gone");
    }

    /**
     * Health is set to zero before die() is called with the Zabaniya source. The user parameter is
     * a LivingEntity, so no Player is required. Eighty particles burst at the victim and twenty at
     * the user. Three crushing sounds play at the user, and a low-pitched heartbeat plays at the
     * victim.
     */
    public static void crushHeartOf(LivingEntity player, LivingEntity victim, ServerLevel level) {
        victim.setHealth(0.0f);
        victim.die(source(player));
        level.sendParticles(new DustParticleOptions(CURSE_RED, 2.0f), victim.getX(),
                victim.getY() + victim.getBbHeight() * 0.6, victim.getZ(), 80, 0.5, 0.6, 0.5, 0.0);
        level.sendParticles(new DustParticleOptions(CURSE_RED, 1.5f), player.getX(), player.getY() + 1.2, player.getZ(),
                20, 0.3, 0.3, 0.3, 0.0);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.SLIME_SQUISH,
                SoundSource.PLAYERS, 1.6f, 0.5f);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.HONEY_BLOCK_BREAK,
                SoundSource.PLAYERS, 1.6f, 0.5f);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.MUD_BREAK, SoundSource.PLAYERS,
                1.4f, 0.6f);
        level.playSound(null, victim.getX(), victim.getY(), victim.getZ(), SoundEvents.WARDEN_HEARTBEAT,
                SoundSource.PLAYERS, 3.0f, 0.4f);
    }

    /**
     * Sent to the action bar in dark red. Entities that are not server players get nothing.
     */
    private static void message(LivingEntity entity, String key) {
        if (entity instanceof ServerPlayer player) {
            player.displayClientMessage(Component.translatable(key).withStyle(ChatFormatting.DARK_RED), true);
        }
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/skill/unique/zabaniya.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.zabaniya");
    }

    public MutableComponent getColoredName() {
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.zabaniya.description");
    }

    /**
     * Acquiring the skill costs no magicules.
     */
    public double getDefaultAcquiringMagiculeCost() {
        return 0.0;
    }

    /**
     * No learning points are required in any mode.
     */
    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0.0;
    }

    /**
     * Returning false turns off per-tick processing; all behaviour comes from presses, releases
     * and the static hit and crush calls.
     */
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }
}
