package org.cyvitix.fate_tensura_addon.item.gilgamesh;

import io.github.manasmods.tensura.item.TensuraToolTiers;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.enkidu.AgeOfBabylonSkill;
import org.cyvitix.fate_tensura_addon.entity.enkidu.BabylonWeaponProjectile;
import org.cyvitix.fate_tensura_addon.event.GateCombatEvents;
import org.cyvitix.fate_tensura_addon.item.servant.Catalyst;
import org.cyvitix.fate_tensura_addon.item.servant.CatalystItem;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * One class for the weapon relics — a {@link SwordItem} with a {@link Kind} discriminator that
 * sets the tier, damage, attack speed and extra reach.
 *
 * <p>{@link Kind#VAJRA} calls a thunderbolt onto the aimed point on right-click;
 * {@link Kind#HOMING} launches a homing weapon at the aim. The axe and hammer kinds disable
 * shields.
 */
public class TreasureWeaponItem extends SwordItem implements GeoItem, Catalyst {
    /** Cooldown in ticks after a Vajra thunderbolt. */
    public static final int VAJRA_COOLDOWN = 20 * 20;
    /** Cooldown in ticks after launching a homing weapon. */
    public static final int HOMING_COOLDOWN = 30;
    /** Damage of the Vajra thunderbolt to each foe in range. */
    public static final float VAJRA_DAMAGE = 30.0F;
    /** Damage of the launched homing weapon. */
    public static final float HOMING_DAMAGE = 25.0F;

    /**
     * damage() has no default, so a new kind must get a case there or the switch won't compile.
     * speed() and reach() fall back to defaults.
     */
    public enum Kind { HARPE, EROSION, DAINSLEIF, VAJRA, HOMING, GOLDEN, DURANDAL, GAE_BOLG, GRAM, HALBERD, IG_ALIMA, MERODACH, SUL_SAGANA,
        SCYTHE, DRILL_LANCE, GOLDEN_AXE, GREATSWORD, INVISIBLE, LABRYS, LANCE, LARGE_HAMMER, MOUNTAIN_PIERCER, ICE, THREE_EDGED }

    /** Kinds of foe a weapon form is fitted against. */
    public enum Bane { NONE, UNDEAD, ARTHROPOD, DRAGON, DEMON, GIANT }

    private final Kind kind;
    private final Bane bane;
    private final int form;

    public TreasureWeaponItem(Kind kind) {
        // Default bane NONE and form 4.
        this(kind, Bane.NONE, 4);
    }

    public TreasureWeaponItem(Kind kind, Bane bane, int form) {
        // Tier and attributes come from static helpers because no instance field exists before
        // super() runs.
        super(tier(kind), new Properties().stacksTo(1).fireResistant().rarity(Rarity.EPIC)
                .attributes(attributes(kind)));
        this.kind = kind;
        this.bane = bane;
        this.form = form;
    }

    public Bane bane() {
        return bane;
    }

    /** Is the target something this form is fitted against? (tags, entity-id substrings, or size.) */
    public static boolean bane(Bane bane, LivingEntity target) {
        // Only the id path is checked; the namespace is ignored. The substring tests below match
        // any mod's entity whose path contains them ("ant" only as a whole '_'-separated word).
        String id = BuiltInRegistries.ENTITY_TYPE.getKey(target.getType()).getPath();
        return switch (bane) {
            case NONE -> false;
            case UNDEAD -> target.getType().is(EntityTypeTags.UNDEAD);
            case ARTHROPOD -> target.getType().is(EntityTypeTags.ARTHROPOD)
                    || id.contains("spider") || ("_" + id + "_").contains("_ant_") || id.contains("wasp") || id.contains("centipede");
            case DRAGON -> target.getType() == EntityType.ENDER_DRAGON
                    || id.contains("dragon") || id.contains("serpent") || id.contains("wyvern") || id.contains("drake");
            case DEMON -> id.contains("daemon") || id.contains("demon") || id.contains("devil") || id.contains("orc_disaster");
            // tall or high-health foes count as giants
            case GIANT -> target.getBbHeight() >= 2.6F || target.getMaxHealth() >= 150F;
        };
    }

    /** Erosion uses the high magisteel tier, every other kind pure magisteel. */
    private static Tier tier(Kind kind) {
        // The tier's bonus is added on top of damage() by createAttributes.
        return kind == Kind.EROSION ? TensuraToolTiers.HIGH_MAGISTEEL
                : TensuraToolTiers.PURE_MAGISTEEL;
    }

    /**
     * Base attack damage before the tier bonus.
     */
    private static int damage(Kind kind) {
        return switch (kind) {
            case HARPE -> 7;
            case EROSION -> 3;
            case DAINSLEIF -> 9;
            case VAJRA -> 6;
            case HOMING -> 5;
            case GOLDEN -> 7;
            case DURANDAL -> 8;
            case GAE_BOLG -> 7;
            case GRAM, MERODACH -> 9;
            case HALBERD, SUL_SAGANA -> 10;
            case IG_ALIMA, LARGE_HAMMER -> 13;
            case SCYTHE, LANCE, THREE_EDGED -> 8;
            case DRILL_LANCE -> 9;
            case GOLDEN_AXE -> 11;
            case GREATSWORD, LABRYS -> 12;
            case INVISIBLE -> 7;
            case MOUNTAIN_PIERCER -> 10;
            case ICE -> 5;
        };
    }

    /**
     * Added to the player's base attack speed of 4.0, so -2.4 gives 1.6 attacks per second.
     */
    private static float speed(Kind kind) {
        return switch (kind) {
            case HARPE -> -2.4F;
            case EROSION -> -1.6F;
            case DAINSLEIF, GAE_BOLG, LANCE -> -2.6F;
            case VAJRA, SUL_SAGANA, SCYTHE, DRILL_LANCE -> -2.8F;
            case HALBERD -> -3.0F;
            case IG_ALIMA -> -3.3F;
            case GOLDEN -> -2.4F;
            case DURANDAL -> -2.4F;
            case MERODACH -> -2.3F;
            case GOLDEN_AXE, GREATSWORD -> -3.1F;
            case INVISIBLE -> -2.2F;
            case LABRYS -> -3.2F;
            case LARGE_HAMMER -> -3.4F;
            case MOUNTAIN_PIERCER -> -2.9F;
            case ICE -> -1.8F;
            default -> -2.4F;
        };
    }

    /** Extra entity interaction range added to the main hand. */
    private static double reach(Kind kind) {
        // Blocks of extra interaction range, main hand only.
        return switch (kind) {
            case HALBERD, LANCE -> 2.0;
            case GAE_BOLG, SCYTHE, DRILL_LANCE, MOUNTAIN_PIERCER -> 1.5;
            case IG_ALIMA, GOLDEN_AXE -> 1.0;
            case GREATSWORD -> 0.5;
            default -> 0.0;
        };
    }

    private static ItemAttributeModifiers attributes(Kind kind) {
        ItemAttributeModifiers attributes = SwordItem.createAttributes(tier(kind), damage(kind), speed(kind));
        // The reach modifier is added only for kinds with a positive reach.
        if (reach(kind) > 0) attributes = attributes.withModifierAdded(Attributes.ENTITY_INTERACTION_RANGE, new AttributeModifier(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "treasure_reach"), reach(kind), AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND);
        // The large hammer also gets extra knockback.
        if (kind == Kind.LARGE_HAMMER) attributes = attributes.withModifierAdded(Attributes.ATTACK_KNOCKBACK, new AttributeModifier(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "treasure_knockback"), 2, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND);
        return attributes;
    }

    public Kind kind() {
        return kind;
    }

    /** Only the axe and hammer kinds disable shields, and not while broken. */
    @Override
    public boolean canDisableShield(ItemStack stack, ItemStack shield,
                                    LivingEntity defender, LivingEntity attacker) {
        // A broken axe or hammer doesn't disable shields.
        return (kind == Kind.GOLDEN_AXE || kind == Kind.LABRYS || kind == Kind.LARGE_HAMMER)
                && !RelicDurability.broken(stack);
    }

    /**
     * The Vajra calls a thunderbolt onto the aimed entity or point; the homing kind launches a
     * homing weapon from behind the player towards it. Other kinds, or a broken relic, use the
     * plain sword behaviour.
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // A broken Vajra or homing weapon acts as a plain sword.
        if ((kind != Kind.VAJRA && kind != Kind.HOMING) || RelicDurability.broken(stack)) return super.use(level, player, hand);
        if (level instanceof ServerLevel serverLevel) {
            // Aims up to 48 blocks. With no entity in aim, the aimed point is used.
            LivingEntity aimed = AgeOfBabylonSkill.aimed(player, 48);
            Vec3 at = aimed != null ? aimed.position() : AgeOfBabylonSkill.aimPoint(player, 48);
            if (kind == Kind.VAJRA) {
                thunderbolt(serverLevel, player, at);
            } else {
                Vec3 eye = player.getEyePosition();
                Vec3 look = player.getLookAngle();
                // The weapon appears 1.2 blocks behind the eyes along the look and 1.2 blocks up.
                Vec3 emerge = eye.add(look.scale(-1.2)).add(0, 1.2, 0);
                BabylonWeaponProjectile vajra =
                        AllEntities.BABYLON_WEAPON.get().create(serverLevel);
                // create can return null, in which case nothing is launched but the cooldown still
                // applies.
                if (vajra != null) {
                    // Aims at the target's bounding-box centre if there is one, else at the point.
                    vajra.emerge(player, emerge, look, aimed, aimed != null ? aimed.getBoundingBox().getCenter() : at, form, HOMING_DAMAGE);
                    vajra.homing();
                    serverLevel.addFreshEntity(vajra);
                }
            }
        }
        // Runs on both sides so the client shows the cooldown, though only the server spawns
        // anything.
        player.getCooldowns().addCooldown(this, kind == Kind.VAJRA ? VAJRA_COOLDOWN : HOMING_COOLDOWN);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    /** Strikes lightning at the point, hurts foes around it and plays thunder. */
    private static void thunderbolt(ServerLevel level, Player player, Vec3 at) {
        GateCombatEvents.strike(level, at);
        for (LivingEntity foe : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(at, at).inflate(3.5),
                candidate -> AgeOfBabylonSkill.foe(player, candidate))) {
            foe.hurt(level.damageSources().lightningBolt(), VAJRA_DAMAGE);
        }
        // A null player means everyone nearby hears it, including the user.
        level.playSound(null, at.x, at.y, at.z, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 3.0F, 1.0F);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        RelicDurability.tooltip(stack, tooltip);
        tooltip.add(Component.translatable(this.getDescriptionId() + ".tooltip").withStyle(ChatFormatting.GOLD));
        // Only Durandal and Merodach list servants, so the line appears only for them.
        if (!servants().isEmpty()) CatalystItem.servantsTooltip(servants(), tooltip);
    }

    // Catalyst: the servants this weapon can summon.
    @Override
    public List<String> servants() {
        return switch (kind) {
            case DURANDAL -> List.of("roland");
            case MERODACH -> List.of("altria");
            default -> List.of();
        };
    }

    @Override
    public boolean consumed() {
        return false;
    }

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /** Wear is capped so the relic never breaks outright. */
    @Override
    public <T extends LivingEntity> int damageItem(ItemStack stack, int amount, T entity,
                                                   Consumer<Item> onBroken) {
        // Durandal never takes wear.
        if (kind == Kind.DURANDAL) return 0;
        // Returns only the wear still allowed, which stops one point short of breaking.
        return RelicDurability.cap(stack, amount);
    }

    @Override
    public boolean isValidRepairItem(ItemStack stack, ItemStack repair) {
        // Only magisteel ingots repair it, whatever the kind.
        return RelicDurability.repairs(repair);
    }
}
