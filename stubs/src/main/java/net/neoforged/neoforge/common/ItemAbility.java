// Stand-in for the host class net.neoforged.neoforge.common.ItemAbility: only the members this project calls.
package net.neoforged.neoforge.common;

public class ItemAbility {
}
