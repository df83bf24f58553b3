// Stand-in for Minecraft's ProjectileWeaponItem: a weapon that shoots the ammunition its holder carries.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

/**
 * Draws and fires ammunition like Minecraft's projectile weapon base, but without its enchantment
 * effects, so the number of shots and the spread are fixed here.
 */
public abstract class ProjectileWeaponItem extends Item {
    public ProjectileWeaponItem(Properties properties) {
        super(properties);
    }

    /** Takes one shot of ammunition (a copy when the holder has infinite materials). */
    protected static List<ItemStack> draw(ItemStack weapon, ItemStack ammo, LivingEntity shooter) {
        // At most one shot is drawn, and the weapon argument is ignored, unlike Minecraft, where
        // the weapon's enchantments can add shots.
        if (ammo.isEmpty()) return List.of();
        boolean infinite = shooter instanceof Player player && player.getAbilities().instabuild;
        List<ItemStack> shots = new ArrayList<>();
        shots.add(infinite ? ammo.copyWithCount(1) : ammo.split(1));
        return shots;
    }

    /** Shoots each drawn shot, spread over the given angle, and wears the weapon per shot. */
    protected void shoot(ServerLevel level, LivingEntity shooter, InteractionHand hand, ItemStack weapon,
                         List<ItemStack> shots, float velocity, float inaccuracy, boolean crit, LivingEntity target) {
        // The spread is fixed at 10 degrees, unlike Minecraft, where the weapon's enchantments set
        // it and it is 0 without them.
        float spread = 10.0F;
        float step = shots.size() == 1 ? 0.0F : 2.0F * spread / (shots.size() - 1);
        float start = (shots.size() - 1) % 2 * step / 2.0F;
        float sign = 1.0F;
        for (int i = 0; i < shots.size(); i++) {
            ItemStack ammo = shots.get(i);
            if (ammo.isEmpty()) continue;
            float angle = start + sign * ((i + 1) / 2) * step;
            sign = -sign;
            Projectile projectile = createProjectile(level, shooter, weapon, ammo, crit);
            shootProjectile(shooter, projectile, i, velocity, inaccuracy, angle, target);
            level.addFreshEntity(projectile);
            weapon.hurtAndBreak(1, shooter, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
            if (weapon.isEmpty()) break;
        }
    }

    protected Projectile createProjectile(Level level, LivingEntity shooter, ItemStack weapon, ItemStack ammo, boolean crit) {
        ArrowItem arrowItem = ammo.getItem() instanceof ArrowItem a ? a : (ArrowItem) Items.ARROW;
        AbstractArrow arrow = arrowItem.createArrow(level, ammo, shooter, weapon);
        if (crit) arrow.setCritArrow(true);
        return customArrow(arrow, ammo, weapon);
    }

    protected abstract void shootProjectile(LivingEntity shooter, Projectile projectile, int index, float velocity,
                                            float inaccuracy, float angle, LivingEntity target);

    /** NeoForge's hook to adjust or replace the arrow a weapon shoots. */
    public AbstractArrow customArrow(AbstractArrow arrow, ItemStack projectileStack, ItemStack weapon) {
        return arrow;
    }
}
