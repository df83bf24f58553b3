// Stand-in for the host class net.minecraft.tags.BiomeTags: only the members this project calls.
package net.minecraft.tags;

public class BiomeTags {
}
