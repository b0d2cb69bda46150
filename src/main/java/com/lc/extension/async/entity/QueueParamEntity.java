/*
 * Holds the payload of a queue record, stored apart from the record in the parameter index and
 * linked back to it through parentId.
 */
package com.lc.extension.async.entity;

/**
 * 队列参数
 *
 */
public class QueueParamEntity {

    /**
     * 标识
     */
    private String id;

    /**
     * 队列记录标识
     */
    private String parentId;

    /**
     * 参数
     */
    private String params;

    /**
     * 业务数据
     */
    private String bizData;

    /**
     * 变量
     */
    private String variables;

    /**
     * 获取标识
     */
    public String getId() {
        // Document id in the parameter index; the remove overloads that take parameter ids need
        // it.
        return id;
    }

    /**
     * 设置标识
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 获取队列记录标识
     */
    public String getParentId() {
        return parentId;
    }

    /**
     * 设置队列记录标识
     */
    public void setParentId(String parentId) {
        // Id of the owning QueueRecordEntity; after a bulk insert, the test expects it to equal
        // the record id.
        this.parentId = parentId;
    }

    /**
     * 获取参数
     */
    public String getParams() {
        return params;
    }

    /**
     * 设置参数
     */
    public void setParams(String params) {
        this.params = params;
    }

    /**
     * 获取业务数据
     */
    public String getBizData() {
        return bizData;
    }

    /**
     * 设置业务数据
     */
    public void setBizData(String bizData) {
        // In the test, updating a record whose parameter is null leaves the stored bizData
        // unchanged.
        this.bizData = bizData;
    }

    /**
     * 获取变量
     */
    public String getVariables() {
        return variables;
    }

    /**
     * 设置变量
     */
    public void setVariables(String variables) {
        this.variables = variables;
    }
}
