// Stand-in for Minecraft's PlayerRideableJumping: a mount the rider can make jump with charged power.
package net.minecraft.world.entity;

public interface PlayerRideableJumping {
    void onPlayerJump(int power);

    boolean canJump();

    void handleStartJump(int power);

    void handleStopJump();
}
