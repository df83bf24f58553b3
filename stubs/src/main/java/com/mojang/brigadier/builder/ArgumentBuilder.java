// Stand-in for the host class com.mojang.brigadier.builder.ArgumentBuilder: only the members this project calls.
package com.mojang.brigadier.builder;

public class ArgumentBuilder<T, U> {
}
