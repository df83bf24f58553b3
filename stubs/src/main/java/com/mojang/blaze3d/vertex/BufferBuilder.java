// Stand-in for the host class com.mojang.blaze3d.vertex.BufferBuilder: only the members this project calls.
package com.mojang.blaze3d.vertex;

public class BufferBuilder {
}
