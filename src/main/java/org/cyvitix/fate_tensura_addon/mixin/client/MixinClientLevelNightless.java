/*
 * Replaces the client level's time of day with the dimension's value for the current day time,
 * after passing it through NightlessSky.
 */
package org.cyvitix.fate_tensura_addon.mixin.client;

import net.minecraft.client.multiplayer.ClientLevel;

import org.cyvitix.fate_tensura_addon.client.gawain.NightlessSky;
import org.spongepowered.asm.mixin.Mixin;

/** Passes the level's time of day through {@link NightlessSky}. */
@Mixin(ClientLevel.class)
public abstract class MixinClientLevelNightless {

	public float getTimeOfDay(float partialTick) {
		ClientLevel level = (ClientLevel) (Object) this;
		// The dimension type turns the raw day-time tick count into the sky's time-of-day
		// fraction, and NightlessSky's result is returned unchanged.
		return NightlessSky.timeOfDay(level.dimensionType().timeOfDay(level.getDayTime()));
	}
}
