// Stand-in for DataFixerUpper's DataResult: a value, or an error message, from encoding or decoding.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    private final String error;

    private DataResult(R value, String error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }

    /**
     * The message supplier runs at once in this stub, while DataFixerUpper's DataResult keeps the
     * supplier and calls it only when the message is read.
     */
    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, message.get()); }

    /** The value when this succeeded. */
    public Optional<R> result() { return error == null ? Optional.ofNullable(value) : Optional.empty(); }

    public boolean isError() { return error != null; }

    public String message() { return error; }

    public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
        return error == null ? success(f.apply(value)) : new DataResult<>(null, error);
    }

    public <T> DataResult<T> flatMap(Function<? super R, DataResult<T>> f) {
        return error == null ? f.apply(value) : new DataResult<>(null, error);
    }

    @Override
    public String toString() { return error == null ? "DataResult.Success[" + value + "]" : "DataResult.Error[" + error + "]"; }
}
