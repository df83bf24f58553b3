// Stand-in for the host class com.mojang.blaze3d.platform.Lighting: only the members this project calls.
package com.mojang.blaze3d.platform;

public class Lighting {
}
