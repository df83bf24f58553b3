// Stand-in for Minecraft's EntityAnchorArgument: only its Anchor (feet or eyes of an entity).
package net.minecraft.commands.arguments;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class EntityAnchorArgument {
    public enum Anchor {
        FEET("feet"),
        EYES("eyes");

        private final String name;

        Anchor(String name) { this.name = name; }

        /** The anchor point on an entity. */
        public Vec3 apply(Entity entity) {
            return this == EYES ? entity.getEyePosition() : entity.position();
        }

        @Override
        public String toString() { return name; }
    }
}
