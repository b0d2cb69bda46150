/*
 * Names the storage backend; the test expects getStorageType of the auto-configured policy to
 * return the value elasticsearch.
 */
package com.lc.extension.async.constants;

/**
 * 异步存储类型
 *
 */
public enum AsyncStorageType {

    /**
     * Elasticsearch存储
     */
    ELASTICSEARCH("elasticsearch");

    private final String value;

    AsyncStorageType(String value) {
        this.value = value;
    }

    /**
     * 获取存储类型值
     */
    public String getValue() {
        return value;
    }
}
