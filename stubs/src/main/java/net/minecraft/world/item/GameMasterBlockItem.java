// Stand-in for the host class net.minecraft.world.item.GameMasterBlockItem: only the members this project calls.
package net.minecraft.world.item;

public class GameMasterBlockItem extends BlockItem {
}
