// Stand-in for the host class com.mojang.brigadier.arguments.IntegerArgumentType: only the members this project calls.
package com.mojang.brigadier.arguments;

public class IntegerArgumentType {
}
