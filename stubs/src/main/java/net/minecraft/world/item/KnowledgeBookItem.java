// Stand-in for Minecraft's KnowledgeBookItem: the knowledge book; the project only tests for the class.
package net.minecraft.world.item;

public class KnowledgeBookItem extends Item {
    public KnowledgeBookItem(Properties properties) {
        super(properties);
    }
}
