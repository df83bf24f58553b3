/*
 * Obstinate keeps a banked number in its own skill-instance tag. A normal press on the server
 * moves SPEND_PERCENT of the player's magicule out of existence storage and adds MULTIPLIER times
 * that amount to the bank. A sneaking press only reports Dimension of Steam's current and base
 * costs together with the bank. Other code reads the bank through banked and empties it through
 * spend. Both look the skill up on the entity and do nothing when it is absent, in which case
 * banked gives 0.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.babbage;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.babbage.DimensionOfSteamSkill;
import org.cyvitix.fate_tensura_addon.item.steam.SteamItems;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * Obstinate: pressing spends {@link #SPEND_PERCENT}% of the current magicule
 * and banks {@link #MULTIPLIER} times that amount. Pressing while sneaking
 * shows Dimension of Steam's current and full cost and the banked amount.
 */
public class ObstinateSkill extends Skill {
    /** Percent of current magicule put up per press. */
    public static final int SPEND_PERCENT = 10;
    /** The banked number, relative to what was spent. */
    public static final double MULTIPLIER = 10.0;

    /**
     * Until a press stores a value, getDouble on this key reads 0.0, so a fresh instance banks
     * from zero.
     */
    private static final String BANK_KEY = "fate_obstinate_bank";

    public ObstinateSkill() {
        super(SkillType.INTRINSIC);
    }

    /** The amount currently banked, or 0 without this skill. */
    public static double banked(LivingEntity entity) {
        // The tag is read from the entity's own instance, not from a passed one, so this works
        // from any caller that holds only the entity.
        return SkillAPI.getSkillsFrom(entity).getSkill(PersonalFateSkill.OBSTINATE.get())
                .map(i -> i.getOrCreateTag().getDouble(BANK_KEY))
                .orElse(0.0);
    }

    /** Clears the bank. */
    public static void spend(LivingEntity entity) {
        SkillAPI.getSkillsFrom(entity).getSkill(PersonalFateSkill.OBSTINATE.get()).ifPresent(i -> {
            // The key is removed rather than set to 0. The next read through banked still gives
            // 0.0, and markDirty flags the change.
            i.getOrCreateTag().remove(BANK_KEY);
            i.markDirty();
        });
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Presses on the client side or by non-player entities return here, so magicule and the
        // bank only change on the server.
        if (entity.level().isClientSide() || !(entity instanceof Player player)) return;

        if (player.isShiftKeyDown()) {
            // Sneaking only shows the costs and the bank.
            double full = DimensionOfSteamSkill.baseCost(player);
            double cost = DimensionOfSteamSkill.currentCost(player);
            // Values are cast to long, which truncates, and are printed with grouping separators;
            // 12345.9 shows as 12,345. This report goes to chat (false), while the stored message
            // below goes to the action bar (true).
            player.displayClientMessage(Component.translatable("fate_tensura_addon.skill.obstinate.cost",
                    String.format("%,d", (long) cost),
                    String.format("%,d", (long) full),
                    String.format("%,d", (long) banked(player))
            ).withStyle(ChatFormatting.GOLD), false);
            return;
        }

        IExistence existence = TensuraStorages.getExistenceFrom(player);
        // For example, 5000 magicule gives an amount of 500, leaves 4500 magicule, and adds 5000
        // to the bank.
        double amount = existence.getMagicule() * SPEND_PERCENT / 100.0;
        // Under 10 magicule the amount is below 1, so the press changes nothing and gives no
        // mastery point.
        if (amount < 1) return; // nothing to invest

        existence.setMagicule(existence.getMagicule() - amount);
        existence.markDirty();
        // Presses add on top of the stored total. Starting at 5000 magicule, the first press banks
        // 5000, and the next, taken from 4500, adds 4500, for 9500.
        double banked = instance.getOrCreateTag().getDouble(BANK_KEY) + amount * MULTIPLIER;
        instance.getOrCreateTag().putDouble(BANK_KEY, banked);
        // Each press that actually invests gives one mastery point, whatever the amount.
        instance.addMasteryPoint(player);
        instance.markDirty();
        SteamItems.puff(player, 6);
        player.displayClientMessage(Component.translatable("fate_tensura_addon.skill.obstinate.stored",
                String.format("%,d", (long) banked)).withStyle(ChatFormatting.GOLD), true);
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/obstinate.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.obstinate");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.obstinate.description");
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0;
    }
}
