// Stand-in for Minecraft's BufferUploader: drawing goes nowhere.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    public static void drawWithShader(MeshData mesh) {
    }
}
