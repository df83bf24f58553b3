// Stand-in for Minecraft's SoundInstance: one sound to be played (nothing is heard here).
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
    /** Whether the position is relative to the listener (so the sound is heard the same anywhere). */
    boolean isRelative();

    double getX();

    double getY();

    double getZ();

    enum Attenuation {
        NONE, LINEAR
    }
}
