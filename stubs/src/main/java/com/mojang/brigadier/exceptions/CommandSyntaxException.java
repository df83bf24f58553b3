// Stand-in for the host class com.mojang.brigadier.exceptions.CommandSyntaxException: only the members this project calls.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException {
}
