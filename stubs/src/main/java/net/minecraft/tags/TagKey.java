// Stand-in for the host class net.minecraft.tags.TagKey: only the members this project calls.
package net.minecraft.tags;

public class TagKey<T> {
}
