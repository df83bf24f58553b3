// Stand-in for the host class net.minecraft.world.item.KnowledgeBookItem: only the members this project calls.
package net.minecraft.world.item;

public class KnowledgeBookItem extends Item {
}
