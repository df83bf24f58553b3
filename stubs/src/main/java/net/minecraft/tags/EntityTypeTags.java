// Stand-in for the host class net.minecraft.tags.EntityTypeTags: only the members this project calls.
package net.minecraft.tags;

public class EntityTypeTags {
}
