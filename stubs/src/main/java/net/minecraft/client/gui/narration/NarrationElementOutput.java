// Stand-in for the host class net.minecraft.client.gui.narration.NarrationElementOutput: only the members this project calls.
package net.minecraft.client.gui.narration;

public class NarrationElementOutput {
}
