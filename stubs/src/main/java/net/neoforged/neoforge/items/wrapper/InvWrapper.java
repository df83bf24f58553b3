// Stand-in for the host class net.neoforged.neoforge.items.wrapper.InvWrapper: only the members this project calls.
package net.neoforged.neoforge.items.wrapper;

public class InvWrapper {
}
