// Stand-in for Minecraft's DamageType: the message id and hunger cost of one kind of damage.
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
    public DamageType(String msgId) {
        this(msgId, 0.0F);
    }
}
