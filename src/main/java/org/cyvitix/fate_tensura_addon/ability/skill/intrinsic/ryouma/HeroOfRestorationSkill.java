package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ryouma;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.player.ITensuraPlayer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.registry.ryouma.RyoumaItems;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;

/**
 * Hands out or puts away the katana and revolver, keeps human mobs from targeting the
 * holder, and slowly raises the holder's reputation with human mobs in sight.
 */
public class HeroOfRestorationSkill extends EmiyaSkill {
    /**
     * Each round adds 3, so a type starting at 0 reaches the cap after 20 rounds; values already
     * above the cap are left alone.
     */
    public static final double REPUTATION_CAP = 60;
    /**
     * Radius for dropping the holder as a target; the reputation scan uses a smaller radius of 16.
     */
    public static final double SCAN = 24;

    public HeroOfRestorationSkill() {
        super("hero_of_the_restoration", SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    private static List<Item> arms() {
        return List.of(RyoumaItems.KATANA.get(), RyoumaItems.REVOLVER.get());
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Inventory changes happen only on the server.
        if (!(entity instanceof Player player) || player.level().isClientSide) return;
        if (player.isShiftKeyDown()) {
            // Sneaking removes the weapons from the inventory.
            for (Item item : arms()) {
                // A count of -1 removes every matching stack, including any in the crafting grid.
                player.getInventory().clearOrCountMatchingItems(s -> s.is(item), -1,
                        player.inventoryMenu.getCraftSlots());
            }
            message(player, "fate_tensura_addon.skill.hero_of_the_restoration.put_away", ChatFormatting.GRAY);
            return;
        }
        // Gives each weapon the player doesn't already carry.
        boolean given = false;
        for (Item item : arms()) {
            // Never hands out a second copy of a weapon the player already carries.
            if (player.getInventory().hasAnyMatching(s -> s.is(item))) continue;
            given |= player.getInventory().add(new ItemStack(item));
        }
        // Mastery is gained only when at least one weapon was handed out.
        if (given) {
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.ARMOR_EQUIP_IRON.value(), SoundSource.PLAYERS, 1, 1.1F);
            instance.addMasteryPoint(player);
            instance.markDirty();
        }
    }

    // --- the Restoration's approval ---

    /** Does this entity carry the Hero of the Restoration (the skill is unlocked)? */
    public static boolean has(LivingEntity entity) {
        return SkillAPI.getSkillsFrom(entity).getSkill(PersonalFateSkill.HERO_OF_THE_RESTORATION.get()).isPresent();
    }

    /** Does this human mob leave the holder alone (unless the holder hurt it last)? */
    public static boolean spares(LivingEntity mob, LivingEntity target) {
        // Players never spare. A human mob the holder hurt last is free to fight back.
        return target != null && !(mob instanceof Player) && has(target)
                && FateTraits.has(mob, FateTrait.HUMAN)
                && mob.getLastHurtByMob() != target;
    }

    /**
     * Clears the holder as target of sparing mobs nearby and, every 100 ticks, raises the
     * reputation with each human mob type in sight, up to the cap.
     */
    public static void tick(Player player) {
        if (!has(player)) return;
        // Sparing mobs drop the holder as their target.
        for (Mob mob : player.level().getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(SCAN),
                m -> m.isAlive() && spares(m, player))) {
            // Both the goal target and the brain memory are cleared, because brain-driven mobs
            // ignore setTarget.
            if (mob.getTarget() == player) mob.setTarget(null);
            if (mob.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET)
                    && mob.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET)
                    .orElse(null) == player) {
                mob.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
            }
        }
        // Every 100 ticks, human mobs in sight raise the reputation a little.
        if (player.tickCount % 100 != 0 || player.isSpectator()) return;
        ITensuraPlayer data = TensuraStorages.getPlayerDataFrom(player);
        if (data == null) return;
        boolean dirty = false;
        Set<EntityType<?>> seen = new HashSet<>();
        for (Mob mob : player.level().getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(16),
                m -> m.isAlive() && FateTraits.has(m, FateTrait.HUMAN) && m.hasLineOfSight(player))) {
            // One raise per mob type per round, however many of that type are in sight.
            if (!seen.add(mob.getType())) continue;
            double rep = data.getReputation(mob.getType());
            if (rep < REPUTATION_CAP) {
                data.setReputation(mob.getType(), Math.min(REPUTATION_CAP, rep + 3));
                dirty = true;
            }
        }
        if (dirty) data.markDirty();
    }
}
