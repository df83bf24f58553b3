/*
 * Runs a fire-themed mana burst plus a crouch-activated buff. A crouching press goes through
 * onPressed to activate, which checks for the server level, cooldown, concealment and energy. It
 * then gives the user Monstrous Strength, buffs nearby allies through CharismaBuff, and stores
 * their UUIDs and an expiry game time in the skill instance tag. On each call, tick reads that tag
 * to clear the buff once it has expired, and keeps stage-based attack and max health modifiers on
 * the user, zeroed while Shapeshifted reports concealment. onForgetSkill removes the modifiers and
 * any tracked charisma buff.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ibaraki;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altria.AbstractManaBurstSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altria.ManaBurstTier;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.CharismaBuff;
import org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity;
import org.cyvitix.fate_tensura_addon.race.servant.ibaraki.IbarakiRace;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.joml.Vector3f;

/**
 * Oni-Kind Demon: a fire mana burst. Crouch + press grants Monstrous Strength for 20s and gives
 * every ally within 16 blocks Charisma A (+35) for the same time. While not concealed the user
 * also gets a stage-based attack damage and max health bonus.
 */
public class OniKindDemonSkill extends AbstractManaBurstSkill {

    /** Flame theme colour. */
    public static final Vector3f FLAME = new Vector3f(1.00F, 0.35F, 0.05F);

    /**
     * Two burst tiers, returned by getTiers for the base class to use.
     */
    private static final ManaBurstTier[] TIERS = {
            new ManaBurstTier(150.0, false, 15.0, 20.0),
            new ManaBurstTier(300.0, false, 30.0, 40.0)
    };

    /**
     * Magicule costs of the crouch activation; getMagiculeCost and the energy check in activate
     * both switch to MASTERED_COST once the instance is mastered.
     */
    public static final double COST = 1000.0;
    public static final double MASTERED_COST = 500.0;
    /** Duration of the strength effect and the charisma buff, in seconds. */
    public static final int SECONDS = 20;
    /**
     * Cooldowns passed to setCoolDown after a successful activation, the lower one when mastered.
     */
    public static final int COOLDOWN = 40;
    public static final int MASTERED_COOLDOWN = 30;
    /**
     * Charisma amount given to allies; clearCharisma passes the same constant to
     * CharismaBuff.clear, so applying and clearing use matching values.
     */
    public static final double CHARISMA_A = 35.0;
    /**
     * Blocks added to each side of the user's bounding box when searching for allies, so the
     * search area is a box, not a sphere.
     */
    public static final double RADIUS = 16.0;
    public static final int BURN_SECONDS = 4;

    /**
     * Instance tag keys: a list of buffed ally UUID strings, and the game tick at which the buff
     * ends.
     */
    private static final String TARGETS = "fate_oni_charisma_targets";
    private static final String EXPIRE = "fate_oni_charisma_expire";
    /**
     * Fixed ids let tick update the same attribute modifier on each call instead of stacking new
     * ones, and let onForgetSkill remove them.
     */
    private static final ResourceLocation ATTACK_ID =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "oni_kind_demon_attack");
    private static final ResourceLocation HEALTH_ID =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "oni_kind_demon_health");
    /**
     * Bonuses indexed by stage 0 to 4; for example, a stage 3 holder gets +0.5 attack damage and
     * +100 max health.
     */
    private static final double[] ATTACK_BONUS = {0.5, 0.5, 0.5, 0.5, 0.5};
    private static final double[] HEALTH_BONUS = {20, 50, 50, 100, 200};

    @Override
    protected org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altria.ManaBurstTier[] getTiers() {
        return TIERS;
    }

    @Override
    protected net.minecraft.world.damagesource.DamageSource burstDamageSource(
            net.minecraft.world.entity.LivingEntity owner) {
        // Burst damage comes from IbarakiFire, built for this owner and skill.
        return org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ibaraki.IbarakiFire
                .source(owner, this);
    }

    @Override
    protected void onBurstHit(net.minecraft.world.entity.LivingEntity owner,
                              net.minecraft.world.entity.LivingEntity target, boolean upgraded) {
        // Targets hit by the burst burn for 8 seconds when the hit is upgraded, otherwise for 4.
        target.igniteForSeconds(upgraded ? 8F : 4F);
    }

    @Override
    protected org.joml.Vector3f getParticleColor() {
        return FLAME;
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        // Crouching is reserved for activation, so the skill only toggles while standing.
        return !entity.isShiftKeyDown();
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        // Only the crouch activation is charged.
        if (!entity.isShiftKeyDown()) return 0.0;
        return instance.isMastered(entity) ? MASTERED_COST : COST;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Crouch + press activates; a plain press does nothing here.
        if (!entity.isShiftKeyDown()) return;
        activate(instance, entity, mode);
    }

    /** Grants strength to the user and charisma to nearby allies; returns whether it activated. */
    public boolean activate(ManasSkillInstance instance, LivingEntity entity, int mode) {
        // Effects, the entity search and the stored game time need the server level, so client
        // calls report false.
        if (!(entity.level() instanceof ServerLevel level)) return false;
        // The cooldown check comes before the concealment check, so a cooling-down user gets no
        // concealed notice.
        if (instance.onCoolDown(mode)) return false;
        // A concealed demon cannot project fear.
        if (org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ibaraki.Shapeshifted
                .concealed(entity)) {
            // Only players get the grey action-bar notice; other concealed entities fail silently.
            if (entity instanceof Player disguised) {
                disguised.displayClientMessage(Component.translatable(
                        "fate_tensura_addon.skill.oni_kind_demon.concealed")
                        .withStyle(ChatFormatting.GRAY), true);
            }
            return false;
        }
        // Returns false without buffing anyone when EnergyHelper reports the user out of energy
        // for the same cost that getMagiculeCost gives a crouching user.
        if (EnergyHelper.isOutOfEnergy(entity, 0, instance.isMastered(entity)
                ? MASTERED_COST : COST)) {
            return false;
        }

        boolean mastered = instance.isMastered(entity);

        // Monstrous Strength for the buff duration.
        entity.addEffect(new MobEffectInstance(AllEffects.MONSTROUS_STRENGTH, SECONDS * 20, 0,
                false, false, true));

        // Charisma A to every living ally in range for the duration.
        clearCharisma(instance, level);
        // Previous targets are cleared first, so a reactivation leaves no buff on allies that have
        // since left range. The new list records only allies for which CharismaBuff.apply returned
        // true, which is the set clearCharisma later undoes.
        ListTag refreshed = new ListTag();
        // The predicate drops the user, dead entities and anything isAlly rejects.
        for (LivingEntity ally : level.getEntitiesOfClass(LivingEntity.class,
                entity.getBoundingBox().inflate(RADIUS),
                e -> e != entity && e.isAlive() && isAlly(entity, e))) {
            if (CharismaBuff.apply(ally, CHARISMA_A)) {
                refreshed.add(StringTag.valueOf(ally.getUUID().toString()));
            }
        }
        CompoundTag tag = instance.getOrCreateTag();
        tag.put(TARGETS, refreshed);
        // Expiry is 400 ticks ahead: at game time 1000 it stores 1400, and tick clears the buff
        // once game time reaches 1400.
        tag.putLong(EXPIRE, level.getGameTime() + SECONDS * 20L);

        instance.setCoolDown(mastered ? MASTERED_COOLDOWN : COOLDOWN, mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();

        // Thirty soft glow particles in the flame colour, spread around the middle of the body.
        level.sendParticles(
                new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), FLAME, 1.2F),
                entity.getX(), entity.getY(0.5), entity.getZ(),
                30, 0.5, 0.8, 0.5, 0.05);
        // A null player means both sounds reach everyone nearby, the user included.
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.RAVAGER_ROAR, SoundSource.PLAYERS, 0.9F, 1.5F);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 0.8F, 0.7F);
        return true;
    }

    /** Team or subordinate relationship, in either direction. */
    public static boolean isAlly(LivingEntity owner, LivingEntity other) {
        // Checks the team relation, then the subordinate relation both ways, so a master and its
        // subordinate each count as the other's ally.
        return owner.isAlliedTo(other) || SubordinateHelper.isAlly(owner, other)
                || SubordinateHelper.isAlly(other, owner);
    }

    /**
     * Runs on every call and sets both bonuses afresh, so their values follow the current stage
     * and concealment state.
     */
    public void tick(ManasSkillInstance instance, LivingEntity entity) {
        // Stage-based attack damage / max health bonus, suppressed while concealed.
        int stage = entity instanceof ServantEntity ? 4
                : Math.max(0, IbarakiRace.stage(entity));
        // Concealment zeroes both amounts, which setModifier turns into removal; once the disguise
        // is gone, the next tick restores the bonuses.
        boolean fearSkill = !Shapeshifted.concealed(entity);
        setModifier(entity.getAttribute(Attributes.ATTACK_DAMAGE), ATTACK_ID,
                fearSkill ? ATTACK_BONUS[stage] : 0.0);
        setModifier(entity.getAttribute(Attributes.MAX_HEALTH), HEALTH_ID,
                fearSkill ? HEALTH_BONUS[stage] : 0.0);
        // Drop the charisma buff once its time is up.
        if (entity.level() instanceof ServerLevel level
                && level.getGameTime() >= instance.getOrCreateTag().getLong(EXPIRE)) {
            // Without a stored expiry, getLong returns 0, so this check passes on every tick;
            // clearCharisma then returns at once because no target list exists.
            clearCharisma(instance, level);
        }
    }

    /**
     * A zero amount removes the modifier instead of keeping a zero-value one. Any other amount is
     * added to the base value as a transient modifier that replaces one with the same id;
     * transient modifiers are not saved with the entity, which is why tick keeps reapplying them.
     */
    private static void setModifier(AttributeInstance attribute, ResourceLocation id, double amount) {
        if (attribute == null) return;
        if (amount == 0) {
            attribute.removeModifier(id);
        } else {
            attribute.addOrUpdateTransientModifier(new AttributeModifier(id, amount,
                    AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /** Remove the charisma buff from every tracked ally (expiry / reactivation / forget). */
    private static void clearCharisma(ManasSkillInstance instance, ServerLevel level) {
        CompoundTag tag = instance.getOrCreateTag();
        if (!tag.contains(TARGETS)) return;
        // Tag type 8 is the NBT string type, matching the StringTag UUIDs written by activate.
        ListTag list = tag.getList(TARGETS, 8);
        for (Tag t : list) {
            // Only entities currently loaded in this level are found; others are skipped but still
            // dropped with the list below.
            if (level.getEntity(UUID.fromString(t.getAsString())) instanceof LivingEntity target) {
                CharismaBuff.clear(target, CHARISMA_A);
            }
        }
        // With both keys removed, tick's expiry check finds nothing to clear until the next
        // activation.
        tag.remove(TARGETS);
        tag.remove(EXPIRE);
        instance.markDirty();
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onForgetSkill(instance, entity);
        // Zero amounts remove both modifiers; any live charisma buff is cleared only on the
        // server.
        setModifier(entity.getAttribute(Attributes.ATTACK_DAMAGE), ATTACK_ID, 0.0);
        setModifier(entity.getAttribute(Attributes.MAX_HEALTH), HEALTH_ID, 0.0);
        if (entity.level() instanceof ServerLevel level) clearCharisma(instance, level);
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath(
                "fate_tensura_addon", "textures/skill/intrinsic/oni_kind_demon.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.oni_kind_demon");
    }

    /**
     * Name styled with the chat formatting of the skill's type.
     */
    public MutableComponent getColoredName() {
        return getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.oni_kind_demon.description");
    }

}
