/*
 * Moves queue record and parameter entities to and from string-keyed maps, and reads typed values
 * out of such maps. The toMap methods copy each entity field into an insertion-ordered map,
 * writing times as "yyyy-MM-dd HH:mm:ss" text. The to*Entity methods read the same keys back
 * through getString and getInteger and parse times with that pattern. Every typed getter funnels
 * into get or getCaseInsensitive, which pass the raw value to ConvertUtil.convertValueIfNecessary
 * and fall back to the given default when the map is empty or the result is null. page turns a
 * page number and size into an offset-limit pair.
 */
package com.lc.extension.async.storage.utils;

import com.google.common.collect.Maps;
import com.lc.extension.Builder;
import com.lc.extension.async.entity.QueueParamEntity;
import com.lc.extension.async.entity.QueueRecordEntity;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.util.Pair;
import org.springframework.lang.Nullable;

public class MapUtil {
    /**
     * Times become text here so that toRecordEntity can parse them back with the same pattern;
     * fractional seconds are lost in that round trip, and a null time stays null.
     */
    public static Map<String, Object> toMap(QueueRecordEntity data) {
        Map<String, Object> map = Maps.newLinkedHashMap();
        map.put("id", data.getId());
        map.put("applicationName", data.getApplicationName());
        map.put("name", data.getName());
        map.put("subject", data.getSubject());
        map.put("bizId", data.getBizId());
        map.put("action", data.getAction());
        map.put("permitAmount", data.getPermitAmount());
        map.put("status", data.getStatus());
        map.put("simpleParams", data.getSimpleParams());
        map.put("readRetryTimes", data.getReadRetryTimes());
        map.put("execRetryTimes", data.getExecRetryTimes());
        map.put("cause", data.getCause());
        map.put("createBy", data.getCreateBy());
        map.put("createTime", Objects.isNull(data.getCreateTime()) ? null : data.getCreateTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        map.put("updateBy",data.getUpdateBy());
        map.put("updateTime", Objects.isNull(data.getUpdateTime()) ? null : data.getUpdateTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        map.put("tenantId",data.getTenantId());
        return map;

    }

    /**
     * Reads the keys written by toMap(QueueRecordEntity). A stored Long permitAmount is first
     * turned into a string by the conversion service and then parsed, so a missing or null
     * permitAmount makes Long.valueOf throw NumberFormatException.
     */
    public static QueueRecordEntity toRecordEntity(Map<String, Object> data) {
        return Builder.of(QueueRecordEntity::new)
                .with(QueueRecordEntity::setId, MapUtil.getString(data, "id"))
                .with(QueueRecordEntity::setApplicationName, MapUtil.getString(data, "applicationName"))
                .with(QueueRecordEntity::setName, MapUtil.getString(data, "name"))
                .with(QueueRecordEntity::setBizId, MapUtil.getString(data, "bizId"))
                .with(QueueRecordEntity::setSubject, MapUtil.getString(data, "subject"))
                .with(QueueRecordEntity::setAction, MapUtil.getString(data, "action"))
                .with(QueueRecordEntity::setPermitAmount, Long.valueOf(MapUtil.getString(data, "permitAmount")))
                .with(QueueRecordEntity::setStatus, MapUtil.getString(data, "status"))
                .with(QueueRecordEntity::setSimpleParams, MapUtil.getString(data, "simpleParams"))
                .with(QueueRecordEntity::setReadRetryTimes, MapUtil.getInteger(data, "readRetryTimes"))
                .with(QueueRecordEntity::setExecRetryTimes, MapUtil.getInteger(data, "execRetryTimes"))
                .with(QueueRecordEntity::setCause, MapUtil.getString(data, "cause"))
                .with(QueueRecordEntity::setCreateBy, MapUtil.getString(data, "createBy"))
                .with(QueueRecordEntity::setCreateTime, Objects.isNull(MapUtil.getString(data, "createTime")) ? null : LocalDateTime.parse(MapUtil.getString(data, "createTime"),DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
                .with(QueueRecordEntity::setUpdateBy, MapUtil.getString(data, "updateBy"))
                .with(QueueRecordEntity::setUpdateTime, Objects.isNull(MapUtil.getString(data, "updateTime")) ? null : LocalDateTime.parse(MapUtil.getString(data, "updateTime"),DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
                .with(QueueRecordEntity::setTenantId, MapUtil.getString(data, "tenantId")).build();

    }

    /**
     * Uses the same five keys that toParamEntity reads back, with the values copied as they are.
     */
    public static Map<String, Object> toMap(QueueParamEntity data) {
        Map<String, Object> map = Maps.newLinkedHashMap();
        map.put("id", data.getId());
        map.put("parentId", data.getParentId());
        map.put("params", data.getParams());
        map.put("bizData", data.getBizData());
        map.put("variables", data.getVariables());
        return map;
    }

    public static QueueParamEntity toParamEntity(Map<String, Object> data) {
        return Builder.of(QueueParamEntity::new)
                .with(QueueParamEntity::setId, MapUtil.getString(data, "id"))
                .with(QueueParamEntity::setParentId, MapUtil.getString(data, "parentId"))
                .with(QueueParamEntity::setParams, MapUtil.getString(data, "params"))
                .with(QueueParamEntity::setBizData, MapUtil.getString(data, "bizData"))
                .with(QueueParamEntity::setVariables, MapUtil.getString(data, "variables")).build();
    }

    public static String getString(Map<String, Object> data, String key) {
        return getString(data, key, null);
    }

    public static String getString(Map<String, Object> data, String key, String defaultValue) {
        return get(data,key,String.class,defaultValue);
    }

    /**
     * Unlike the other getString overloads, this one does no conversion: the stored object is cast
     * to String, so a non-string value fails at that cast. A blank result with isBlankUseDefault
     * true gives the default, so "  " with default "n/a" returns "n/a". Non-null results are
     * interned.
     */
    public static String getString(Map<String, Object> data, String key, String defaultValue, Boolean isBlankUseDefault) {
        String r = get(data,key,null,defaultValue);
        if (StringUtils.isBlank(r) && isBlankUseDefault){
            if (null == defaultValue) {
                return null;
            }
            return defaultValue.intern();
        }
        return r == null ? null : r.intern();
    }

    public static Float getFloat(Map<String, Object> data, String key) {
        return getFloat(data, key, null);
    }

    public static Float getFloat(Map<String, Object> data, String key, Float f) {
        return get(data, key, Float.class, f);
    }

    public static Double getDouble(Map<String, Object> data, String key) {
        return getDouble(data, key, null);
    }

    /**
     * Passes no target type, so the stored object is returned as it is and cast by the caller; a
     * stored Integer is not widened to Double.
     */
    public static Double getDouble(Map<String, Object> data, String key, Double d) {
        return get(data, key, null, d);
    }

    public static Long getLong(Map<String, Object> data, String key) {
        return getLong(data, key, null);
    }

    /**
     * As in getDouble, nothing is converted, so the stored object must already be a Long.
     */
    public static Long getLong(Map<String, Object> data, String key, Long d) {
        return get(data, key, null, d);
    }

    public static Integer getInteger(Map<String, Object> data, String key) {
        return getInteger(data, key, null);
    }

    public static Integer getInteger(Map<String, Object> data, String key, Integer i) {
        return get(data,key,Integer.class,i);
    }

    public static Float getFloatOrDoubleOrInteger(Map<String, Object> data, String key) {
        return getFloatOrDoubleOrInteger(data, key, null);
    }

    /**
     * A present value is converted to Double and narrowed to float. An absent or null value gives
     * f, or 0 when f is null, unlike the other getters, which return null. The Float and Integer
     * reads run only if the Double read throws ClassCastException.
     */
    public static Float getFloatOrDoubleOrInteger(Map<String, Object> data, String key, Float f) {
        // try Double first, then Float, then Integer
        try {
            Double r = get(data, key, Double.class, null);
            return r == null ? (f==null?0:f) : (float)(r * 1.0);
        } catch (ClassCastException e) {
            try {
                return get(data, key, Float.class, f);
            } catch (ClassCastException e1) {
                Integer r = get(data,key,Integer.class,null);
                return r == null ? (f==null?0:f) : (float)(r * 1.0);
            }
        }
    }

    public static List<Float> getFloatsOrDoubleOrInteger(Map<String, Object> data, String key){
        return getFloatsOrDoubleOrInteger(data, key, null);
    }

    /**
     * The value is cast to a list without a check, and an absent or null value returns f itself
     * rather than an empty list. Each element goes through ConvertUtil.convertToFloat, so [1,
     * 2.5d, "x"] becomes [1.0f, 2.5f, null].
     */
    public static List<Float> getFloatsOrDoubleOrInteger(Map<String, Object> data, String key, List<Float> f){
        List<Float> result = new ArrayList<>();
        List<Object> objects = get(data, key);
        if (objects == null){
            return f;
        }
        Iterator<Object> iterator = objects.iterator();
        while (iterator.hasNext()){
            Object next = iterator.next();
            result.add(ConvertUtil.convertToFloat(next));
        }
        return result;
    }

    public static Boolean getBoolean(Map<String, Object> data, String key) {
        return getBoolean(data, key, null);
    }

    public static Boolean getBoolean(Map<String, Object> data, String key, Boolean b) {
        return get(data, key, Boolean.class, b);
    }

    public static Byte getByte(Map<String, Object> data, String key) {
        return getByte(data, key, null);
    }

    public static Byte getByte(Map<String, Object> data, String key, Byte b) {
        return get(data, key, Byte.class, b);
    }

    public static Short getShort(Map<String, Object> data, String key) {
        return getShort(data, key, null);
    }

    public static Short getShort(Map<String, Object> data, String key, Short s) {
        return get(data,key,Short.class, s);
    }

    public static <R> R get(Map<String, Object> data, String key) {
        return get(data, key, null);
    }

    public static <R> R get(Map<String, Object> data, String key, R defaultValue) {
        return get(data, key, null, defaultValue);
    }

    /**
     * Every typed getter ends here. When BeanUtils.isEmpty reports the map empty, the default
     * comes back without a lookup. Otherwise the value for key is converted to targetType, and the
     * default replaces a null result.
     */
    public static <R> R get(Map<String, Object> data, String key, @Nullable Class<R> targetType, R defaultValue) {
        if (BeanUtils.isEmpty(data)){
            return defaultValue;
        }
        return ConvertUtil.convertValueIfNecessary(data.get(key), targetType, defaultValue);
    }

    public static <R> R getCaseInsensitive(Map<String, Object> data, String key) {
        return getCaseInsensitive(data, key, null);
    }

    public static <R> R getCaseInsensitive(Map<String, Object> data, String key, R defaultValue) {
        return getCaseInsensitive(data, key, null, defaultValue);
    }

    /**
     * Scans the entries in the map's iteration order and takes the first key equal to key ignoring
     * case. With both "Id" and "ID" present, the result depends on that order; no match leaves
     * value null, which yields the default.
     */
    public static <R> R getCaseInsensitive(Map<String, Object> data, String key, @Nullable Class<R> targetType, R defaultValue) {
        if (BeanUtils.isEmpty(data)){
            return defaultValue;
        }
        Object value = null;
        Set<Map.Entry<String, Object>> entries = data.entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            if (entry.getKey().equalsIgnoreCase(key)){
                value = entry.getValue();
                break;
            }
        }
        return ConvertUtil.convertValueIfNecessary(value, targetType, defaultValue);

    }

    /**
     * Page numbers start at 1, and 0 is treated as 1, so pageNo 3 with limit 10 gives start index
     * 20 and the pair (20, 10). Negative page numbers are not adjusted.
     */
    public static Pair<Integer, Integer> page(int pageNo, int limit) {
        int no = pageNo == 0 ? 1 : pageNo;
        int startIndex = (no - 1) * limit;
        return Pair.of(startIndex, limit);
    }
}
