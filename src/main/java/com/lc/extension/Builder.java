/*
 * Wraps one object taken from a Supplier and applies each setter passed to with to it, in call
 * order. build hands back that same object, so any later with call still changes the object
 * already returned.
 */
package com.lc.extension;

import java.util.function.BiConsumer;
import java.util.function.Supplier;

/**
 * 通用对象构建器
 *
 */
public class Builder<T> {

    private final T instance;

    private Builder(T instance) {
        this.instance = instance;
    }

    /**
     * 以实例提供者创建构建器
     */
    public static <T> Builder<T> of(Supplier<T> supplier) {
        return new Builder<>(supplier.get());
    }

    /**
     * 以设置方法为实例赋值
     */
    public <V> Builder<T> with(BiConsumer<T, V> setter, V value) {
        setter.accept(instance, value);
        return this;
    }

    /**
     * 返回构建好的实例
     */
    public T build() {
        return instance;
    }
}
