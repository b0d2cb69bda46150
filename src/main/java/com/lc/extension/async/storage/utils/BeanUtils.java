/*
 * Null-safe emptiness check for maps: a null map counts as empty.
 */
package com.lc.extension.async.storage.utils;

import java.util.Map;

/**
 * 对象判断工具
 *
 */
public class BeanUtils {

    /**
     * Map为null或没有元素时返回true
     */
    public static boolean isEmpty(Map<?, ?> map) {
        return null == map || map.isEmpty();
    }
}
