/*
 * Reads index settings and a buffer size from JVM system properties, falling back to string
 * defaults. The numeric values are parsed with Integer.valueOf, so a non-numeric value throws
 * NumberFormatException. Values are read on every call, so a property must be set before the code
 * that uses it runs.
 */
package com.lc.extension.async.storage.constants;

/**
 * 自定义存储参数
 *
 */
public class ElasticsearchAsyncStorageConstants {

    /**
     * 默认缓冲大小
     */
    public static final String KEY_ES_INDEX_DEFAULT_BUFFER_SIZE = "com.lc.extension.async.storage.elasticsearch.default.buffer-size";

    /**
     * 索引动态映射
     */
    public static final String KEY_ES_INDEX_MAPPING_DYNAMIC = "com.lc.extension.async.storage.elasticsearch.index_mapping_dynamic";
    /**
     * 索引的分片数
     */
    public static final String KEY_ES_NUMBER_OF_SHARDS = "com.lc.extension.async.storage.elasticsearch.number_of_shards";

    /**
     * 索引的副本数
     */
    public static final String KEY_ES_NUMBER_OF_REPLICAS = "com.lc.extension.async.storage.elasticsearch.number_of_replicas";
    /**
     * 索引中的最大字段数量
     */
    public static final String KEY_ES_TOTAL_FIELDS_LIMIT = "com.lc.extension.async.storage.elasticsearch.total_fields_limit";
    /**
     * 索引结果的最大返回数量
     */
    public static final String KEY_ES_MAX_RESULT_WINDOW = "com.lc.extension.async.storage.elasticsearch.max_result_window";

    /**
     * 获取默认的缓冲大小
     */
    public static int getIndexDefaultBufferSize() {
        String propStr = System.getProperty(KEY_ES_INDEX_DEFAULT_BUFFER_SIZE, "100");
        int prop = Integer.valueOf(propStr);
        // Values below 1 are raised to 1, so "0" or "-5" yields 1.
        prop = prop < 1 ? 1 : prop;
        return prop;
    }

    /**
     * 获取索引映射动态
     */
    public static boolean getIndexMappingDynamic() {
        String propStr = System.getProperty(KEY_ES_INDEX_MAPPING_DYNAMIC, "false");
        // Boolean.valueOf is true only for "true" in any letter case; anything else, such as
        // "yes", gives false.
        return Boolean.valueOf(propStr);
    }

    /**
     * 获取分片数
     */
    public static int getNumberOfShards() {
        String propStr = System.getProperty(KEY_ES_NUMBER_OF_SHARDS, "1");
        int prop = Integer.valueOf(propStr);
        // Shard count is kept at least 1: "-2" becomes 1.
        prop = prop < 1 ? 1 : prop;
        return prop;
    }

    /**
     * 获取副本数
     */
    public static int getNumberOfReplicas() {
        String propStr = System.getProperty(KEY_ES_NUMBER_OF_REPLICAS, "0");
        int prop = Integer.valueOf(propStr);
        // Any value below 1 maps to 0, so "-3" yields 0 replicas and "0" stays 0.
        prop = prop < 1 ? 0 : prop;
        return prop;
    }

    /**
     * 获取索引中的最大字段数量
     */
    public static int getTotalFieldsLimit() {
        String propStr = System.getProperty(KEY_ES_TOTAL_FIELDS_LIMIT, "10000");
        int prop = Integer.valueOf(propStr);
        // Non-positive values become 0 here, not the 10000 default.
        prop = prop < 1 ? 0 : prop;
        return prop;
    }

    /**
     * 获取索引结果的最大返回数量
     */
    public static int getMaxResultWindow() {
        String propStr = System.getProperty(KEY_ES_MAX_RESULT_WINDOW, "1000000");
        int prop = Integer.valueOf(propStr);
        // As with the field limit, a non-positive value becomes 0.
        prop = prop < 1 ? 0 : prop;
        return prop;
    }

}
