// Stand-in for Minecraft's Abilities: a player's flight, build and invulnerability permissions and speeds.
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;

/**
 * Ability flags and speeds, saved under an abilities tag.
 */
public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
    public boolean mayBuild = true;
    private float flyingSpeed = 0.05F;
    private float walkingSpeed = 0.1F;

    public float getFlyingSpeed() {
        return flyingSpeed;
    }

    public void setFlyingSpeed(float speed) {
        this.flyingSpeed = speed;
    }

    public void addSaveData(CompoundTag tag) {
        CompoundTag abilities = new CompoundTag();
        abilities.putBoolean("invulnerable", invulnerable);
        abilities.putBoolean("flying", flying);
        abilities.putBoolean("mayfly", mayfly);
        abilities.putBoolean("instabuild", instabuild);
        abilities.putBoolean("mayBuild", mayBuild);
        abilities.putFloat("flySpeed", flyingSpeed);
        abilities.putFloat("walkSpeed", walkingSpeed);
        tag.put("abilities", abilities);
    }

    public void loadSaveData(CompoundTag tag) {
        if (!tag.contains("abilities")) return;
        CompoundTag abilities = tag.getCompound("abilities");
        invulnerable = abilities.getBoolean("invulnerable");
        flying = abilities.getBoolean("flying");
        mayfly = abilities.getBoolean("mayfly");
        instabuild = abilities.getBoolean("instabuild");
        // Missing mayBuild or flySpeed keys load as false and 0 here, where Minecraft keeps the
        // current values.
        mayBuild = abilities.getBoolean("mayBuild");
        flyingSpeed = abilities.getFloat("flySpeed");
        walkingSpeed = abilities.getFloat("walkSpeed");
    }

    public float getWalkingSpeed() {
        return walkingSpeed;
    }
}
