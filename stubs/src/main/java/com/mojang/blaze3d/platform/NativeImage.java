// Stand-in for the host class com.mojang.blaze3d.platform.NativeImage: only the members this project calls.
package com.mojang.blaze3d.platform;

public class NativeImage {
}
