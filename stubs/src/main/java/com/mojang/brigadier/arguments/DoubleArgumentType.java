// Stand-in for the host class com.mojang.brigadier.arguments.DoubleArgumentType: only the members this project calls.
package com.mojang.brigadier.arguments;

public class DoubleArgumentType {
}
