// Stand-in for the host class com.mojang.blaze3d.vertex.Tesselator: only the members this project calls.
package com.mojang.blaze3d.vertex;

public class Tesselator {
}
