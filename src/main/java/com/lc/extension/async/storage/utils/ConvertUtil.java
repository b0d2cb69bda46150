/*
 * Converts values to a requested type through one shared Spring DefaultConversionService, and
 * separately turns Float, Integer or Double values into Float; MapUtil's typed getters rely on
 * both.
 */
package com.lc.extension.async.storage.utils;

import org.springframework.core.convert.ConversionService;
import org.springframework.core.convert.support.ConfigurableConversionService;
import org.springframework.core.convert.support.DefaultConversionService;
import org.springframework.lang.Nullable;
import org.springframework.util.ClassUtils;

public class ConvertUtil {

    /**
     * Built once with Spring's default converters and used by every call that names a target type.
     */
    private static final ConfigurableConversionService conversionService = new DefaultConversionService();

    @Nullable
    public static <T> T convertValueIfNecessary(Object value, @Nullable Class<T> targetType) {
        if (targetType == null) {
            if (value == null) {
                return null;
            }
            return (T) value;
        }

        ConversionService conversionService = ConvertUtil.conversionService;
        if (conversionService != null) {
            return conversionService.convert(value, targetType);
        }
        else {
            if (ClassUtils.isAssignableValue(targetType, value)) {
                return (T) value;
            }
            conversionService = DefaultConversionService.getSharedInstance();
            return conversionService.convert(value, targetType);
        }
    }

    @Nullable
    public static <T> T convertValueIfNecessary(Object value, @Nullable Class<T> targetType, T defaultValue) {
        T t = convertValueIfNecessary(value, targetType);
        if (t == null) {
            return defaultValue;
        }
        return t;
    }

    /**
     * Goes through toString, so Double 0.1 gives "0.1" and then 0.1f; other types, null included,
     * give null.
     */
    public static Float convertToFloat(Object value){
        if (value instanceof Float){
            return (Float) value;
        }
        if (value instanceof Integer){
            return new Float(((Integer) value).toString());
        }
        if (value instanceof Double){
            return new Float(((Double) value).toString());
        }
        return null;

    }
}
