package com.lc.extension.async.storage;

import com.lc.extension.async.constants.AsyncStatus;
import com.lc.extension.async.entity.PageList;
import com.lc.extension.async.entity.QueryVO;
import com.lc.extension.async.entity.QueueRecordEntity;

import java.util.Date;
import java.util.List;

/**
 * 异步队列存储策略
 *
 */
public interface AsyncStoragePolicy {

    /**
     * 获取存储类型
     */
    String getStorageType();

    /**
     * 存储初始化
     */
    void initiation();

    /**
     * 批量新增队列记录及其参数
     */
    void inserts(List<QueueRecordEntity> datas);

    /**
     * 新增队列记录及其参数
     */
    void insert(QueueRecordEntity data);

    /**
     * 更新队列记录及其参数
     */
    void update(QueueRecordEntity data);

    /**
     * 按标识获取队列记录及其参数，记录不存在时返回null
     */
    QueueRecordEntity get(String id);

    /**
     * 批量删除队列记录及其参数
     */
    void remove(List<String> recordIds);

    /**
     * 删除队列记录及其参数
     */
    void remove(String recordId);

    /**
     * 按标识批量删除队列记录和参数
     */
    void remove(List<String> recordIds, List<String> paramIds);

    /**
     * 按标识删除队列记录和参数
     */
    void remove(String recordId, String paramId);

    /**
     * 查询队列记录列表
     */
    List<QueueRecordEntity> list(QueryVO params, boolean includeParamEntity);

    /**
     * 分页查询队列记录
     */
    PageList<QueueRecordEntity> page(QueryVO params, boolean includeParamEntity);

    /**
     * 将中断的执行中记录恢复为指定状态
     */
    void recoverStatus(String applicationName, String queueName, Date last, AsyncStatus interruptedRecoverStatus, String interruptedRecoverCause);
}
