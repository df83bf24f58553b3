package org.cyvitix.fate_tensura_addon.item.magus;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

import org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity;
import org.cyvitix.fate_tensura_addon.magus.magic.HeavensFeel;
import org.cyvitix.fate_tensura_addon.magus.magic.SoulPreservation;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;

/**
 * A preserved soul: a dead entity's saved data. Used on a fitting body, it brings the entity
 * back in that body.
 */
public class PreservedSoulItem extends Item {
    private static final String ENTITY = "fate_soul_entity";
    private static final String NAME = "fate_soul_name";
    /** Modifier id that adjusts the reborn entity's attributes to the body's values. */
    private static final ResourceLocation BODY = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "preserved_soul_body");

    public PreservedSoulItem(Properties properties) {
        super(properties);
    }

    /**
     * A soul vessel holding {@code dead}'s spirit.
     */
    public static ItemStack of(LivingEntity dead) {
        ItemStack stack = new ItemStack(MagusBlocks.PRESERVED_SOUL.get());
        CompoundTag tag = new CompoundTag();
        tag.put(ENTITY, SoulPreservation.saveSoul(dead));
        // The name is fixed at capture and only shown in the tooltip.
        tag.putString(NAME, dead.getName().getString());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    private static CompoundTag data(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // A stack without custom data reads as an empty tag, so callers see no soul and no name.
        return data == null ? new CompoundTag() : data.copyTag();
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true; // the preserved spirit hums in the vessel
    }

    /**
     * Right-click a body with the soul in hand: the saved entity is recreated in the body's
     * place, takes over its max health and max spiritual health, and the body is discarded.
     * Only magiciens can use it, and the body must pass the fit check.
     */
    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player,
            LivingEntity target, InteractionHand hand) {
        if (!(player.level() instanceof ServerLevel level)) {
            // The client only reports success; the server does all the work.
            return InteractionResult.SUCCESS;
        }
        CompoundTag soul = data(stack).getCompound(ENTITY);
        if (soul.isEmpty()) {
            // An empty vessel passes, so other interactions with the target can still run.
            return InteractionResult.PASS;
        }
        if (!HeavensFeel.isMagicien(player)) {
            player.displayClientMessage(Component.translatable(
                            "fate_tensura_addon.preserved_soul.not_magicien")
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }
        if (!SoulPreservation.fitBody(target, player)) {
            player.displayClientMessage(Component.translatable(
                            "fate_tensura_addon.preserved_soul.bad_body")
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }
        // The saved tag decides the entity type. A tag that yields no entity, or a non-living one,
        // fails and leaves the soul in the stack.
        Entity e = EntityType.create(soul, level).orElse(null);
        if (!(e instanceof LivingEntity born)) {
            return InteractionResult.FAIL;
        }
        born.moveTo(target.getX(), target.getY(), target.getZ(), target.getYRot(), target.getXRot());
        // The data was saved from a dead entity, so the death counter is cleared for the reborn
        // one.
        born.deathTime = 0;
        // Max health and max spiritual health become the body's.
        takeBody(born, target, Attributes.MAX_HEALTH);
        takeBody(born, target, TensuraAttributes.MAX_SPIRITUAL_HEALTH);
        // This runs after the modifiers, so health fills the body's max, not the saved entity's.
        born.setHealth(born.getMaxHealth());
        level.sendParticles(ParticleTypes.SOUL, target.getX(), target.getY() + 1.0,
                target.getZ(), 30, 0.3, 0.6, 0.3, 0.05);
        level.sendParticles(ParticleTypes.END_ROD, target.getX(), target.getY() + 1.0,
                target.getZ(), 20, 0.3, 0.6, 0.3, 0.1);
        level.playSound(null, target.blockPosition(), SoundEvents.SOUL_ESCAPE.value(),
                SoundSource.PLAYERS, 2.0F, 1.2F);
        // The body is consumed.
        target.discard();
        level.addFreshEntity(born);
        // Repair spiritual health to the full max.
        IExistence ep = TensuraStorages.getExistenceFrom(born);
        ep.setSpiritualHealth(born.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH));
        ep.markDirty();
        // A reborn servant is incarnated.
        if (born instanceof ServantEntity servant) {
            servant.incarnate();
        }
        if (!player.getAbilities().instabuild) {
            // Creative players keep the vessel.
            stack.shrink(1);
        }
        player.displayClientMessage(Component.translatable(
                        "fate_tensura_addon.preserved_soul.reborn", born.getName())
                .withStyle(ChatFormatting.GOLD), true);
        return InteractionResult.CONSUME;
    }

    /**
     * Set the reborn entity's attribute to the body's value, up or down, through one modifier
     * that replaces any earlier one.
     */
    private static void takeBody(LivingEntity born, LivingEntity body,
                                 Holder<Attribute> attribute) {
        AttributeInstance mine = born.getAttribute(attribute);
        AttributeInstance theirs = body.getAttribute(attribute);
        if (mine == null || theirs == null) {
            return;
        }
        // The old modifier is removed before measuring, so the delta is taken from the unmodified
        // value and earlier rebirths never stack. Example: body 40, reborn 20 gives +20; body 10
        // gives -10.
        mine.removeModifier(BODY);
        double delta = theirs.getValue() - mine.getValue();
        // When both values already match, no modifier is added.
        if (delta != 0) {
            mine.addPermanentModifier(new AttributeModifier(
                    BODY, delta, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        String soulName = data(stack).getString(NAME);
        if (!soulName.isEmpty()) {
            tooltip.add(Component.literal(soulName).withStyle(ChatFormatting.AQUA));
        }
        tooltip.add(Component.translatable("fate_tensura_addon.preserved_soul.tooltip")
                .withStyle(ChatFormatting.GRAY));
    }
}
