// Stand-in for the host class com.mojang.blaze3d.systems.RenderSystem: only the members this project calls.
package com.mojang.blaze3d.systems;

public class RenderSystem {
}
