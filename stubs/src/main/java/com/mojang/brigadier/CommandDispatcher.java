// Stand-in for the host class com.mojang.brigadier.CommandDispatcher: only the members this project calls.
package com.mojang.brigadier;

public class CommandDispatcher<T> {
}
