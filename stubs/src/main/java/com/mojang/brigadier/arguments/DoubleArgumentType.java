// Stand-in for Brigadier's DoubleArgumentType: a decimal number with a lower bound.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class DoubleArgumentType implements ArgumentType<Double> {
    private final double minimum;

    private DoubleArgumentType(double minimum) {
        this.minimum = minimum;
    }

    public static DoubleArgumentType doubleArg(double min) { return new DoubleArgumentType(min); }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Unlike in Brigadier, a word such as NaN parses here, and NaN < minimum is false, so it
        // passes.
        double value = reader.readDouble();
        if (value < minimum) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Double must not be less than " + minimum + ", found " + value, reader.getString(), start);
        }
        return value;
    }
}
