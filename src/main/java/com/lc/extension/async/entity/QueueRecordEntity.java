/*
 * A queue record as stored in the record index, with its parameter attached in queueParamEntity.
 * Application name plus queue name decide which records queries and status recovery touch. Status
 * and cause hold the outcome, and both timestamps are stored to the whole second.
 */
package com.lc.extension.async.entity;

import java.time.LocalDateTime;

/**
 * 队列记录
 *
 */
public class QueueRecordEntity {

    /**
     * 标识
     */
    private String id;

    /**
     * 应用名称
     */
    private String applicationName;

    /**
     * 队列名称
     */
    private String name;

    /**
     * 主题
     */
    private String subject;

    /**
     * 业务标识
     */
    private String bizId;

    /**
     * 事件
     */
    private String action;

    /**
     * 许可数量
     */
    private Long permitAmount;

    /**
     * 状态
     */
    private String status;

    /**
     * 简单参数
     */
    private String simpleParams;

    /**
     * 读取重试次数
     */
    private Integer readRetryTimes;

    /**
     * 执行重试次数
     */
    private Integer execRetryTimes;

    /**
     * 原因
     */
    private String cause;

    /**
     * 创建人
     */
    private String createBy;

    /**
     * 创建时间
     */
    private LocalDateTime createTime;

    /**
     * 更新人
     */
    private String updateBy;

    /**
     * 更新时间
     */
    private LocalDateTime updateTime;

    /**
     * 租户标识
     */
    private String tenantId;

    /**
     * 队列参数
     */
    private QueueParamEntity queueParamEntity;

    /**
     * 获取标识
     */
    public String getId() {
        return id;
    }

    /**
     * 设置标识
     */
    public void setId(String id) {
        // Used as the document id: a search of the record index returns these values as hit ids.
        this.id = id;
    }

    /**
     * 获取应用名称
     */
    public String getApplicationName() {
        return applicationName;
    }

    /**
     * 设置应用名称
     */
    public void setApplicationName(String applicationName) {
        // Together with name, limits which records list, page and recoverStatus touch; calls made
        // for queue q leave a record in queue q2 alone.
        this.applicationName = applicationName;
    }

    /**
     * 获取队列名称
     */
    public String getName() {
        // The queue name; QueryVO calls the same value queueName.
        return name;
    }

    /**
     * 设置队列名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 获取主题
     */
    public String getSubject() {
        return subject;
    }

    /**
     * 设置主题
     */
    public void setSubject(String subject) {
        // QueryVO subject filters match this field loosely, as the test shows.
        this.subject = subject;
    }

    /**
     * 获取业务标识
     */
    public String getBizId() {
        return bizId;
    }

    /**
     * 设置业务标识
     */
    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    /**
     * 获取事件
     */
    public String getAction() {
        return action;
    }

    /**
     * 设置事件
     */
    public void setAction(String action) {
        this.action = action;
    }

    /**
     * 获取许可数量
     */
    public Long getPermitAmount() {
        return permitAmount;
    }

    /**
     * 设置许可数量
     */
    public void setPermitAmount(Long permitAmount) {
        // Mapped as a long in the record index.
        this.permitAmount = permitAmount;
    }

    /**
     * 获取状态
     */
    public String getStatus() {
        return status;
    }

    /**
     * 设置状态
     */
    public void setStatus(String status) {
        // Any string; besides the AsyncStatus values, the test stores SUCCESS. recoverStatus only
        // changes records whose status is RUNNING.
        this.status = status;
    }

    /**
     * 获取简单参数
     */
    public String getSimpleParams() {
        return simpleParams;
    }

    /**
     * 设置简单参数
     */
    public void setSimpleParams(String simpleParams) {
        // Mapped as text along with the other string fields.
        this.simpleParams = simpleParams;
    }

    /**
     * 获取读取重试次数
     */
    public Integer getReadRetryTimes() {
        return readRetryTimes;
    }

    /**
     * 设置读取重试次数
     */
    public void setReadRetryTimes(Integer readRetryTimes) {
        // Both retry counters are mapped as integer.
        this.readRetryTimes = readRetryTimes;
    }

    /**
     * 获取执行重试次数
     */
    public Integer getExecRetryTimes() {
        return execRetryTimes;
    }

    /**
     * 设置执行重试次数
     */
    public void setExecRetryTimes(Integer execRetryTimes) {
        this.execRetryTimes = execRetryTimes;
    }

    /**
     * 获取原因
     */
    public String getCause() {
        return cause;
    }

    /**
     * 设置原因
     */
    public void setCause(String cause) {
        // recoverStatus overwrites it; when recoverStatus is given a null cause, the test reads
        // back a fixed default message.
        this.cause = cause;
    }

    /**
     * 获取创建人
     */
    public String getCreateBy() {
        return createBy;
    }

    /**
     * 设置创建人
     */
    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    /**
     * 获取创建时间
     */
    public LocalDateTime getCreateTime() {
        return createTime;
    }

    /**
     * 设置创建时间
     */
    public void setCreateTime(LocalDateTime createTime) {
        // Stored in the format yyyy-MM-dd HH:mm:ss, so fractions are dropped: 12:00:00.123 reads
        // back as 12:00:00. recoverStatus compares it against its last bound, with the bound
        // included.
        this.createTime = createTime;
    }

    /**
     * 获取更新人
     */
    public String getUpdateBy() {
        return updateBy;
    }

    /**
     * 设置更新人
     */
    public void setUpdateBy(String updateBy) {
        this.updateBy = updateBy;
    }

    /**
     * 获取更新时间
     */
    public LocalDateTime getUpdateTime() {
        return updateTime;
    }

    /**
     * 设置更新时间
     */
    public void setUpdateTime(LocalDateTime updateTime) {
        // Stored in the same second-precision format as createTime.
        this.updateTime = updateTime;
    }

    /**
     * 获取租户标识
     */
    public String getTenantId() {
        return tenantId;
    }

    /**
     * 设置租户标识
     */
    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    /**
     * 获取队列参数
     */
    public QueueParamEntity getQueueParamEntity() {
        return queueParamEntity;
    }

    /**
     * 设置队列参数
     */
    public void setQueueParamEntity(QueueParamEntity queueParamEntity) {
        // Kept as a separate document. update with a null value leaves the stored parameter as it
        // was, and list and page fill it in only when asked to.
        this.queueParamEntity = queueParamEntity;
    }
}
