// Stand-in for the host class net.minecraft.sounds.SoundSource: only the members this project calls.
package net.minecraft.sounds;

public class SoundSource {
}
