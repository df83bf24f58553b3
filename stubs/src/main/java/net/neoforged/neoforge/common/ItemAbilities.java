// Stand-in for the host class net.neoforged.neoforge.common.ItemAbilities: only the members this project calls.
package net.neoforged.neoforge.common;

public class ItemAbilities {
}
