// Stand-in for the host class com.mojang.blaze3d.vertex.VertexFormat: only the members this project calls.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public static class Mode {
    }
}
