// Stand-in for Minecraft's InteractionResult: the outcome of an interaction.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    CONSUME,
    PASS,
    FAIL;

    /** Whether the interaction used up the action (nothing else is tried after it). */
    public boolean consumesAction() {
        return this == SUCCESS || this == CONSUME;
    }

    /** Whether the player swings the arm for it (only SUCCESS does). */
    public boolean shouldSwing() {
        return this == SUCCESS;
    }

    /** SUCCESS on the client side (it swings the arm), CONSUME on the server. */
    public static InteractionResult sidedSuccess(boolean clientSide) {
        return clientSide ? SUCCESS : CONSUME;
    }
}
