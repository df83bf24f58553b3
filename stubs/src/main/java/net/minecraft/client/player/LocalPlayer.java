// Stand-in for Minecraft's LocalPlayer: the player this client controls, with its connection and movement input.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.common.NeoForge;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;
    public final Input input = new Input();

    public LocalPlayer(ClientLevel level, GameProfile profile, ClientPacketListener connection) {
        super(level, profile);
        this.connection = connection;
    }

    @Override
    public boolean isLocalPlayer() {
        return true;
    }

    /**
     * The movement keys read into the input (sneaking slows it to 30%), then
     * MovementInputUpdateEvent lets handlers change it, and the player sneaks as the input says:
     * the input step of the host's aiStep.
     */
    public void readInput() {
        Options options = Minecraft.getInstance().options;
        input.up = options.keyUp.isDown();
        input.down = options.keyDown.isDown();
        input.left = options.keyLeft.isDown();
        input.right = options.keyRight.isDown();
        input.forwardImpulse = input.up == input.down ? 0.0F : input.up ? 1.0F : -1.0F;
        input.leftImpulse = input.left == input.right ? 0.0F : input.left ? 1.0F : -1.0F;
        input.jumping = options.keyJump.isDown();
        input.shiftKeyDown = options.keyShift.isDown();
        if (input.shiftKeyDown) {
            input.forwardImpulse *= 0.3F;
            input.leftImpulse *= 0.3F;
        }
        NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, input));
        setShiftKeyDown(input.shiftKeyDown);
    }

    /** Tells the server the menu is closed, then closes it here with its screen. */
    @Override
    public void closeContainer() {
        connection.sendContainerClose(containerMenu.containerId);
        clientSideCloseContainer();
    }

    /** Closes the open menu and its screen on the client only. */
    public void clientSideCloseContainer() {
        super.closeContainer();
        Minecraft.getInstance().setScreen(null);
    }
}
