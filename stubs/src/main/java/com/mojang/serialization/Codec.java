// Stand-in for DataFixerUpper's Codec: encodes a value into a DynamicOps format and parses it back.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    Codec<Float> FLOAT = number(Number::floatValue);
    Codec<Integer> INT = number(Number::intValue);
    Codec<String> STRING = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String value) { return DataResult.success(ops.createString(value)); }

        @Override
        public <T> DataResult<String> parse(DynamicOps<T> ops, T input) { return ops.getStringValue(input); }
    };

    private static <N extends Number> Codec<N> number(Function<Number, N> convert) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, N value) { return DataResult.success(ops.createNumeric(value)); }

            @Override
            public <T> DataResult<N> parse(DynamicOps<T> ops, T input) { return ops.getNumberValue(input).map(convert); }
        };
    }

    /** The same data read as another type; a conversion that throws becomes an error result. */
    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S value) { return self.encodeStart(ops, from.apply(value)); }

            @Override
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                // In DataFixerUpper the exception from the mapping function propagates to the
                // caller; in this stub a RuntimeException during parse becomes an error result.
                return self.parse(ops, input).flatMap(a -> {
                    try {
                        return DataResult.success(to.apply(a));
                    } catch (RuntimeException e) {
                        return DataResult.error(e::getMessage);
                    }
                });
            }
        };
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> values) {
                List<T> out = new ArrayList<>();
                for (A a : values) {
                    DataResult<T> r = self.encodeStart(ops, a);
                    if (r.isError()) return DataResult.error(r::message);
                    out.add(r.result().orElseThrow());
                }
                return DataResult.success(ops.createList(out));
            }

            @Override
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getList(input).flatMap(items -> {
                    List<A> out = new ArrayList<>();
                    for (T item : items) {
                        DataResult<A> r = self.parse(ops, item);
                        // This stops at the first element that fails and keeps nothing already
                        // parsed, whereas DataFixerUpper's list codec goes on and returns the
                        // elements it could read as a partial result with the error.
                        if (r.isError()) return DataResult.error(r::message);
                        out.add(r.result().orElseThrow());
                    }
                    return DataResult.success(out);
                });
            }
        };
    }

    /** This codec as one named field of a record. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Void> encode(A value, DynamicOps<T> ops, Map<String, T> out) {
                DataResult<T> r = self.encodeStart(ops, value);
                if (r.isError()) return DataResult.error(() -> name + ": " + r.message());
                out.put(name, r.result().orElseThrow());
                return DataResult.success(null);
            }

            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> in) {
                T value = in.get(name);
                if (value == null) return DataResult.error(() -> "No key " + name + " in " + in.keySet());
                return self.parse(ops, value);
            }
        };
    }
}
