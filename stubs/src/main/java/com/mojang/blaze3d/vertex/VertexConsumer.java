// Stand-in for the host class com.mojang.blaze3d.vertex.VertexConsumer: only the members this project calls.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
