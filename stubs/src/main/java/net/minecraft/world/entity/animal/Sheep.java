// Stand-in for Minecraft's Sheep: can be sheared once its wool has grown.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Sheep extends Animal {
    private boolean sheared;

    public Sheep(EntityType<? extends Sheep> type, Level level) {
        super(type, level);
    }

    public boolean isSheared() {
        return sheared;
    }

    public void setSheared(boolean sheared) {
        this.sheared = sheared;
    }

    /** Cuts the wool: one to three white wool drop and the sheep is sheared. */
    public void shear(net.minecraft.sounds.SoundSource source) {
        setSheared(true);
        int count = 1 + random.nextInt(3);
        for (int i = 0; i < count; i++) {
            net.minecraft.world.entity.item.ItemEntity wool = spawnAtLocation(new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.WHITE_WOOL), 1.0F);
            if (wool != null) {
                wool.setDeltaMovement(wool.getDeltaMovement().add((random.nextFloat() - random.nextFloat()) * 0.1F,
                        random.nextFloat() * 0.05F, (random.nextFloat() - random.nextFloat()) * 0.1F));
            }
        }
    }

    public boolean readyForShearing() {
        return isAlive() && !isSheared() && !isBaby();
    }
}
