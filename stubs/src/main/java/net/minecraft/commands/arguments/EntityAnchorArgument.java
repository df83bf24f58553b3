// Stand-in for Minecraft's EntityAnchorArgument: only its Anchor (feet or eyes of an entity).
package net.minecraft.commands.arguments;

public class EntityAnchorArgument {
    public enum Anchor {
        EYES("eyes");

        private final String name;

        Anchor(String name) { this.name = name; }

        @Override
        public String toString() { return name; }
    }
}
