/*
 * Holds the two storage names of the async queue: one for queue records and one for their
 * parameters. The Elasticsearch initiaters read these names as index names. The test sets them to
 * prefix_record and prefix_param so that each test gets its own pair of indices.
 */
package com.lc.extension.async.config;

/**
 * 异步队列配置
 *
 */
public class AsyncConfig {

    /**
     * 队列记录的存储名称
     */
    private String storageNameQueueRecordEntity;

    /**
     * 队列参数的存储名称
     */
    private String storageNameQueueParamEntity;

    /**
     * 获取队列记录的存储名称
     */
    public String getStorageNameQueueRecordEntity() {
        return storageNameQueueRecordEntity;
    }

    /**
     * 设置队列记录的存储名称
     */
    public void setStorageNameQueueRecordEntity(String storageNameQueueRecordEntity) {
        this.storageNameQueueRecordEntity = storageNameQueueRecordEntity;
    }

    /**
     * 获取队列参数的存储名称
     */
    public String getStorageNameQueueParamEntity() {
        return storageNameQueueParamEntity;
    }

    /**
     * 设置队列参数的存储名称
     */
    public void setStorageNameQueueParamEntity(String storageNameQueueParamEntity) {
        this.storageNameQueueParamEntity = storageNameQueueParamEntity;
    }
}
