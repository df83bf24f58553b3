// Stand-in for the host class net.neoforged.neoforge.common.util.INBTSerializable: only the members this project calls.
package net.neoforged.neoforge.common.util;

public interface INBTSerializable<T> {
}
