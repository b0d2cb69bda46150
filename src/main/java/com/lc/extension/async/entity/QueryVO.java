/*
 * Holds the criteria for listing or paging queue records. The test sets only applicationName and
 * queueName to get every record of one queue, so fields left unset do not narrow the result.
 * pageNo and limit are used by page.
 */
package com.lc.extension.async.entity;

import java.time.LocalDateTime;

/**
 * 队列记录查询条件
 *
 */
public class QueryVO {

    /**
     * 应用名称
     */
    private String applicationName;

    /**
     * 队列名称
     */
    private String queueName;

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
     * 状态
     */
    private String status;

    /**
     * 创建时间起
     */
    private LocalDateTime createTimeStart;

    /**
     * 创建时间止
     */
    private LocalDateTime createTimeEnd;

    /**
     * 页码
     */
    private int pageNo;

    /**
     * 每页数量
     */
    private int limit;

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
        // In the test, a blank application name makes list throw IllegalArgumentException.
        this.applicationName = applicationName;
    }

    /**
     * 获取队列名称
     */
    public String getQueueName() {
        return queueName;
    }

    /**
     * 设置队列名称
     */
    public void setQueueName(String queueName) {
        this.queueName = queueName;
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
        // Not an exact match: in the test, subject pay also selects a record whose subject is
        // repayment.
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
     * 获取状态
     */
    public String getStatus() {
        return status;
    }

    /**
     * 设置状态
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * 获取创建时间起
     */
    public LocalDateTime getCreateTimeStart() {
        return createTimeStart;
    }

    /**
     * 设置创建时间起
     */
    public void setCreateTimeStart(LocalDateTime createTimeStart) {
        // Lower end of the creation-time range; together with createTimeEnd, the test uses it to
        // select records created from three minutes ago up to one minute ago.
        this.createTimeStart = createTimeStart;
    }

    /**
     * 获取创建时间止
     */
    public LocalDateTime getCreateTimeEnd() {
        return createTimeEnd;
    }

    /**
     * 设置创建时间止
     */
    public void setCreateTimeEnd(LocalDateTime createTimeEnd) {
        // The end bound is inclusive: in the test, a record created exactly at this time is
        // returned.
        this.createTimeEnd = createTimeEnd;
    }

    /**
     * 获取页码
     */
    public int getPageNo() {
        return pageNo;
    }

    /**
     * 设置页码
     */
    public void setPageNo(int pageNo) {
        // The test shows that pages count from 1, that 0 yields the first page, and that a page
        // past the end is clamped to the last page.
        this.pageNo = pageNo;
    }

    /**
     * 获取每页数量
     */
    public int getLimit() {
        return limit;
    }

    /**
     * 设置每页数量
     */
    public void setLimit(int limit) {
        // Rows per page; with 5 matches and limit 2 there are 3 pages.
        this.limit = limit;
    }
}
