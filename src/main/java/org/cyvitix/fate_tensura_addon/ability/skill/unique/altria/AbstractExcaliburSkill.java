package org.cyvitix.fate_tensura_addon.ability.skill.unique.altria;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.NonNullList;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Shared logic for skills that grant an Excalibur sword item.
 * On learning, the sword is given to the player (optionally replacing an older sword item).
 * While the sword is wielded, attacks deal bonus damage scaling with maximum magicules
 * and with the number of lifted seals towards the target.
 */
public abstract class AbstractExcaliburSkill extends Skill {
    
    protected AbstractExcaliburSkill() { 
        super(SkillType.UNIQUE);
    }

    /** The sword item granted by this skill. */
    protected abstract Item getSwordItem();

    /** When non-null, this item is REMOVED from the inventory on learning before the
     * {@link #getSwordItem() sword} is granted. null = never replaces anything.
     */
    @Nullable
    protected Item getReplacedSwordItem() {
        return null;
    }

    /** Magicule cost charged on each empowered attack; 0 = no cost. */
    protected double getPerAttackMagiculeCost() {
        return 0;
    }

    /** Grants the sword unless the player already carries it. */
    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        if (!(entity instanceof Player player)) return;
        Inventory inv = player.getInventory();
        
        // remove the sword this one replaces
        Item replaced = getReplacedSwordItem();
        // Removal runs before the ownership check, so the replaced item can never count as owned.
        // Whole stacks are cleared, from the main inventory and offhand only; armour slots are not
        // scanned.
        if (replaced != null) {
            removeAll(inv.items, replaced);
            removeAll(inv.offhand, replaced);
        }
        
        // Carrying the sword anywhere in the main inventory or offhand prevents a duplicate when
        // the skill is learned again.
        boolean owned = inv.items.stream().anyMatch(stack -> stack.is(getSwordItem()))
                || inv.offhand.stream().anyMatch(stack -> stack.is(getSwordItem()));
        if (owned) return;
        player.addItem(new ItemStack(getSwordItem()));
    }

    private static void removeAll(NonNullList<ItemStack> slots, Item item) {
        for (int i = 0; i < slots.size(); i++) {
            // EMPTY rather than null, since NonNullList rejects null entries.
            if (slots.get(i).is(item)) slots.set(i, ItemStack.EMPTY);
        }
    }

    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity entity, LivingEntity target,
                                  DamageSource source, Changeable<Float> event) {
        // bonus only while wielding
        if (!entity.getMainHandItem().is(getSwordItem())) {
            // A sword held in the offhand gives no bonus; the hit proceeds unchanged.
            return true;
        }
        int lifted = AltriaSealHelper.countLiftedSeals(entity, target);
        // Flat bonus added to the hit. Example: 10,000 max magicules give sqrt 100 / 4 = 25; with
        // all 13 seals lifted the multiplier is 2, so +50.
        double scaling = Math.sqrt(EnergyHelper.getMaxMagicule(entity)) / 4.0;
        double multiplier = 1.0 + (lifted / 13.0); // 13 seals in total
        double cost = getPerAttackMagiculeCost();
        if (cost > 0 && EnergyHelper.isOutOfEnergy(entity, 0, cost)) {
            return true;
        }
        event.set((float) (event.get() + scaling * multiplier));
        // This skill never cancels the attack.
        return true;
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int i) {
        return 0;
    }
}
