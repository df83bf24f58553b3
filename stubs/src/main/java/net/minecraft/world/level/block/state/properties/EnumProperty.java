// Stand-in for Minecraft's EnumProperty: a block state property over (some of) an enum's constants.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.List;
import net.minecraft.util.StringRepresentable;

public class EnumProperty<T extends Enum<T> & StringRepresentable> extends Property<T> {
    private final List<T> values;

    protected EnumProperty(String name, Class<T> type, List<T> values) {
        super(name, type);
        // Duplicate serialized names pass here, whereas Minecraft's EnumProperty rejects them with
        // IllegalArgumentException.
        this.values = List.copyOf(values);
    }

    public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> create(String name, Class<T> type) {
        return new EnumProperty<>(name, type, Arrays.asList(type.getEnumConstants()));
    }

    @SafeVarargs
    public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> create(String name, Class<T> type, T... values) {
        return new EnumProperty<>(name, type, Arrays.asList(values));
    }

    @Override
    public List<T> getPossibleValues() { return values; }

    @Override
    public String getName(T value) { return value.getSerializedName(); }
}
