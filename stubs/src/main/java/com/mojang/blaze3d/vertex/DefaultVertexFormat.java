// Stand-in for Minecraft's DefaultVertexFormat: the vertex layouts this project draws with.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color");
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat("position_tex_color");
    public static final VertexFormat PARTICLE = new VertexFormat("particle");
}
