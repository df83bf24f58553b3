// Stand-in for the host class com.mojang.math.Axis: only the members this project calls.
package com.mojang.math;

public class Axis {
}
