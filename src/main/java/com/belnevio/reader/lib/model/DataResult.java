/*
 * Outcome wrapper holding data or a throwable; the success and error factories fill one side and
 * leave the other null.
 */
package com.belnevio.reader.lib.model;

public class DataResult<T> {
    public final T data;
    public final Throwable throwable;

    public DataResult(T data, Throwable throwable) {
        this.data = data;
        this.throwable = throwable;
    }

    /**
     * Success depends only on throwable, so a success with null data still reports true.
     */
    public boolean isSuccess() {
        return throwable == null;
    }

    public static <T> DataResult<T> error(Throwable t) {
        return new DataResult<>(null, t);
    }

    public static <T> DataResult<T> success(T t) {
        return new DataResult<>(t, null);
    }

    public Throwable getThrowable() {
        return throwable;
    }

    @Override
    public String toString() {
        return "{" +
                ", data=" + data +
                ", throwable=" + (throwable == null ? "null" : throwable.getMessage()) +
                '}';
    }
}
