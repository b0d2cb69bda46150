/*
 * Status values kept on queue records as plain strings through getValue; in the test,
 * recoverStatus turns RUNNING records into FAILURE.
 */
package com.lc.extension.async.constants;

/**
 * 异步执行状态
 *
 */
public enum AsyncStatus {

    /**
     * 执行中
     */
    RUNNING("RUNNING"),

    /**
     * 失败
     */
    FAILURE("FAILURE");

    private final String value;

    AsyncStatus(String value) {
        this.value = value;
    }

    /**
     * 获取存储的状态值
     */
    public String getValue() {
        return value;
    }
}
