// Stand-in for Minecraft's VertexSorting: how translucent vertices would be ordered.
package com.mojang.blaze3d.vertex;

public enum VertexSorting {
    DISTANCE_TO_ORIGIN
}
