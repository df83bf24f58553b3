// Stand-in for the host class net.minecraft.tags.EnchantmentTags: only the members this project calls.
package net.minecraft.tags;

public class EnchantmentTags {
}
