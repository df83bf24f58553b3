// Stand-in for DataFixerUpper's MapCodec: encodes a value as named fields of a map, and reads it back.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public abstract class MapCodec<A> {
    /** Adds this value's fields to out. */
    public abstract <T> DataResult<Void> encode(A value, DynamicOps<T> ops, Map<String, T> out);

    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> in);

    /** A codec with no fields that always gives the same value. */
    public static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Void> encode(A v, DynamicOps<T> ops, Map<String, T> out) { return DataResult.success(null); }

            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> in) { return DataResult.success(value); }
        };
    }

    /** Binds this field to the record getter that supplies it. */
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    /** This map codec as a codec of a whole map value. */
    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
                Map<String, T> out = new LinkedHashMap<>();
                DataResult<Void> r = self.encode(value, ops, out);
                return r.isError() ? DataResult.error(r::message) : DataResult.success(ops.createMap(out));
            }

            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> self.decode(ops, map));
            }
        };
    }
}
