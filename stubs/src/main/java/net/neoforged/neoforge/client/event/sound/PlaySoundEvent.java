// Stand-in for the host class net.neoforged.neoforge.client.event.sound.PlaySoundEvent: only the members this project calls.
package net.neoforged.neoforge.client.event.sound;

public class PlaySoundEvent {
}
