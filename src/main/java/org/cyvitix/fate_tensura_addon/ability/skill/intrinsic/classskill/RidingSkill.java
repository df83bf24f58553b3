package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.entity.monster.SlimeEntity;
import io.github.manasmods.tensura.registry.item.TensuraMaterialItems;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.race.servant.medusa.MedusaRace;
import org.cyvitix.fate_tensura_addon.race.servant.ushiwakamaru.UshiwakamaruRace;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.trait.FateLuck;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;

/**
 * Toggleable Riding class skill. While active, the user can mount non-baby Beast-trait mobs that
 * lack the Human trait. Saddle-free mobs can be mounted directly, others must first be fitted with
 * a monster saddle, and Divine Beasts and Dragons carry extra restrictions.
 */
public class RidingSkill extends Skill {
    /** Entity-type tag of mobs that need no saddle to mount. */
    private static final ResourceLocation SADDLE_FREE_TAG_ID = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "saddle_free_riding");
    /**
     * Membership comes from entity-type tag data, not code.
     */
    private static final TagKey<EntityType<?>> SADDLE_FREE_TAG = TagKey.create(Registries.ENTITY_TYPE, SADDLE_FREE_TAG_ID);

    /** Persistent-data keys that permit riding a Divine Beast or Dragon. */
    private static final String DIVINE_BEAST_ALLOWED_KEY = "fate_riding_divine_beast_allowed";
    private static final String DRAGON_ALLOWED_KEY = "fate_riding_dragon_allowed";
    /** Persistent-data key recording a saddle fitted to a generically-mountable mob. */
    private static final String GENERIC_SADDLED_KEY = "fate_riding_generic_saddled";

    public RidingSkill() {
        super(SkillType.INTRINSIC);
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/riding.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.riding");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.riding.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int tier) {
        return 0;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    /** Whether the entity has the Beast trait. */
    public static boolean isBeastTrait(LivingEntity entity) {
        return FateTraits.has(entity, FateTrait.BEAST);
    }

    public static boolean isHumanTrait(LivingEntity entity) {
        return FateTraits.has(entity, FateTrait.HUMAN);
    }

    public static boolean isDivineBeast(LivingEntity entity) {
        return FateTraits.has(entity, FateTrait.DIVINE_BEAST);
    }

    public static boolean isDragon(LivingEntity entity) {
        return FateTraits.has(entity, FateTrait.DRAGON);
    }

    /** Mobs that are mountable without a saddle. */
    public static boolean isSaddleFreeException(LivingEntity entity) {
        if (entity.getType().is(SADDLE_FREE_TAG)) {
            return true;
        }
        // Only massive slimes qualify; other slimes return false.
        return entity instanceof SlimeEntity slime && slime.isMassive();
    }

    /** Whether the entity has learned Riding (intrinsic or Medb's personal version). */
    public static boolean hasLearnedRiding(LivingEntity entity) {
        SkillStorage skills = SkillAPI.getSkillsFrom(entity);
        return skills.getSkill(IntrinsicFateSkill.RIDING.get()).isPresent()
                || skills.getSkill(PersonalFateSkill.MEDB_RIDING.get()).isPresent();
    }

    /** Whether Riding is currently toggled on (intrinsic or Medb's personal version). */
    public static boolean isRidingActive(LivingEntity entity) {
        SkillStorage skills = SkillAPI.getSkillsFrom(entity);
        // Either Riding skill being toggled on counts. A skill that is not learned yields false
        // through orElse.
        return skills.getSkill(IntrinsicFateSkill.RIDING.get()).map(ManasSkillInstance::isToggled).orElse(false)
                || skills.getSkill(PersonalFateSkill.MEDB_RIDING.get()).map(ManasSkillInstance::isToggled).orElse(false);
    }

    /**
     * Whether riding {@code mount} is cleared of its trait restriction for {@code rider}. A Divine
     * Beast needs a Medusa rider or a stored permission. A Dragon is refused to Ushiwakamaru, and
     * otherwise needs a stored permission or a FateLuck rank of A or higher.
     */
    public static boolean isRidingRestrictionCleared(LivingEntity mount, Player rider) {
        // A non-negative Medusa stage is treated as meeting the Divine Beast condition without a
        // stored permission.
        boolean rulerServant = MedusaRace.stage(rider) >= 0;
        if (isDivineBeast(mount) && !rulerServant
                && !mount.getPersistentData().getBoolean(DIVINE_BEAST_ALLOWED_KEY)) {
            return false;
        }
        // Checked before the dragon permission, so a stored permission never lets Ushiwakamaru
        // ride a Dragon.
        if (isDragon(mount) && UshiwakamaruRace.stage(rider) >= 0) {
            return false;
        }
        if (isDragon(mount) && !mount.getPersistentData().getBoolean(DRAGON_ALLOWED_KEY)) {
            // Without a stored permission, this depends on the FateLuck.Rank order: ranks at or
            // past A's ordinal pass.
            return FateLuck.getRank(rider).ordinal() >= FateLuck.Rank.A.ordinal();
        }
        return true;
    }

    /**
     * Whether generic riding of {@code mount} is permitted: the mount is not a baby, the rider is not
     * using secondary use (sneaking), Riding is active, the mount has the Beast trait without the
     * Human trait, and its trait restriction is cleared.
     */
    public static boolean canRideGenerically(LivingEntity mount, Player rider) {
        // Sneaking rejects here, which leaves the interaction to other logic.
        if (mount.isBaby() || rider.isSecondaryUseActive()) {
            return false;
        }
        if (!isRidingActive(rider)) {
            return false;
        }
        if (!isBeastTrait(mount) || isHumanTrait(mount)) {
            return false;
        }
        return isRidingRestrictionCleared(mount, rider);
    }

    private static boolean isGenericMountSaddled(LivingEntity entity) {
        return entity.getPersistentData().getBoolean(GENERIC_SADDLED_KEY);
    }

    /**
     * Whether {@code mount} can be generically ridden by {@code rider}: permitted, and either a saddle
     * free exception or already fitted with a saddle.
     */
    public static boolean isGenericMountActive(Mob mount, Player rider) {
        // Same mount condition as the riding branch of tryGenericRide, without its occupied-mount
        // check.
        return (isSaddleFreeException(mount) || isGenericMountSaddled(mount))
                && canRideGenerically(mount, rider);
    }

    /**
     * Attempts to generically mount (or saddle, if the mob needs one) the targeted mob.
     *
     * @return the interaction result if riding or saddling happened, or {@code null} to fall through
     *         to other interaction logic.
     */
    @Nullable
    public static InteractionResult tryGenericRide(Mob mount, Player player, InteractionHand hand) {
        // A mount already carrying a passenger falls through to other interaction logic.
        if (mount.isVehicle()) {
            return null;
        }
        if (!canRideGenerically(mount, player)) {
            return null;
        }
        boolean clientSide = mount.level().isClientSide();
        // World state changes only on the server. Both sides return sidedSuccess so the client and
        // server agree the interaction was handled.
        if (isSaddleFreeException(mount) || isGenericMountSaddled(mount)) {
            if (!clientSide) {
                // Stops pathing and clears the attack target so the mob does not keep acting
                // against its new rider.
                mount.getNavigation().stop();
                mount.setTarget(null);
                player.startRiding(mount);
            }
            return InteractionResult.sidedSuccess(clientSide);
        }
        ItemStack stack = player.getItemInHand(hand);
        if (stack.is(TensuraMaterialItems.MONSTER_SADDLE.get())) {
            if (!clientSide) {
                // The saddle exists only as a persistent-data flag, with no item placed on the
                // mob. It survives saves and is never cleared here.
                mount.getPersistentData().putBoolean(GENERIC_SADDLED_KEY, true);
                // Players with infinite materials keep the saddle item.
                if (!player.hasInfiniteMaterials()) {
                    stack.shrink(1);
                }
                mount.playSound(SoundEvents.HORSE_SADDLE, 1.0f, 1.0f);
            }
            return InteractionResult.sidedSuccess(clientSide);
        }
        if (!clientSide) {
            player.displayClientMessage(
                    Component.translatable("fate_tensura_addon.skill.riding.needs_saddle"), true);
        }
        // Returns null after the message, so other interaction handlers still get their turn.
        return null;
    }
}
