/*
 * Starts a Spring Boot context whose AsyncConfig names the record and parameter indices. It then
 * drives the AsyncStoragePolicy bean through a round trip: it inserts three records with attached
 * parameters, reads one back, lists and pages them, calls status recovery, and removes them all.
 * After each write step both indices are refreshed through the RestHighLevelClient bean so that
 * the reads that follow see the change.
 */
package com.lc.extension.async.storage.example;

import com.lc.extension.async.config.AsyncConfig;
import com.lc.extension.async.constants.AsyncStatus;
import com.lc.extension.async.entity.PageList;
import com.lc.extension.async.entity.QueryVO;
import com.lc.extension.async.entity.QueueParamEntity;
import com.lc.extension.async.entity.QueueRecordEntity;
import com.lc.extension.async.storage.AsyncStoragePolicy;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.elasticsearch.action.admin.indices.refresh.RefreshRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;

/**
 * 示例：以异步队列框架的方式使用本存储策略
 */
@SpringBootApplication
public class ExampleApplication {

    /**
     * The config bean and refresh share these names, so the indices that get refreshed are the
     * ones the policy is configured to use.
     */
    private static final String RECORD_INDEX = "example_queue_record";
    private static final String PARAM_INDEX = "example_queue_param";

    /**
     * 异步队列框架提供的配置
     */
    @Bean
    public AsyncConfig asyncConfig() {
        AsyncConfig asyncConfig = new AsyncConfig();
        asyncConfig.setStorageNameQueueRecordEntity(RECORD_INDEX);
        asyncConfig.setStorageNameQueueParamEntity(PARAM_INDEX);
        return asyncConfig;
    }

    /**
     * 写入、查询、恢复并删除几条队列记录
     */
    public static void main(String[] args) throws Exception {
        try (ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class, args)) {
            AsyncStoragePolicy policy = context.getBean(AsyncStoragePolicy.class);
            RestHighLevelClient client = context.getBean(RestHighLevelClient.class);
            System.out.println("storage type: " + policy.getStorageType());

            List<QueueRecordEntity> records = new ArrayList<>();
            // Ids, subjects and business ids carry the loop index, which keeps the three records
            // distinct; get and remove later refer to the ids example-1 to example-3.
            for (int i = 1; i <= 3; i++) {
                QueueRecordEntity record = new QueueRecordEntity();
                record.setId("example-" + i);
                record.setApplicationName("example-app");
                record.setName("example-queue");
                record.setSubject("order " + i);
                record.setBizId("biz-" + i);
                record.setAction("create");
                record.setPermitAmount(1L);
                record.setStatus(AsyncStatus.RUNNING.getValue());
                // Subtracting i minutes gives each record a different creation time: example-1 is
                // one minute old and example-3 is three minutes old.
                record.setCreateTime(LocalDateTime.now().minusMinutes(i));
                QueueParamEntity param = new QueueParamEntity();
                param.setId("example-param-" + i);
                // The parameter points back to its record through parentId and is also attached to
                // the record, and get later exposes it through getQueueParamEntity.
                param.setParentId(record.getId());
                param.setParams("{\"orderNo\":" + i + "}");
                record.setQueueParamEntity(param);
                records.add(record);
            }
            policy.inserts(records);
            // Elasticsearch makes newly indexed documents visible to searches only after a
            // refresh, so without this the reads below could miss the inserted records.
            refresh(client);

            QueueRecordEntity read = policy.get("example-1");
            System.out.println("get: " + read.getId() + " " + read.getSubject() + " " + read.getStatus()
                    + " createTime=" + read.getCreateTime() + " params=" + read.getQueueParamEntity().getParams());

            QueryVO query = new QueryVO();
            query.setApplicationName("example-app");
            query.setQueueName("example-queue");
            System.out.println("list: " + ids(policy.list(query, false)));
            // With page 1 and limit 2 over three matching records, the page can hold at most two
            // ids.
            query.setPageNo(1);
            query.setLimit(2);
            PageList<QueueRecordEntity> page = policy.page(query, false);
            System.out.println("page " + page.getPageNo() + " (limit " + page.getLimit() + ", total " + page.getTotal() + "): " + ids(page));

            // Recovery is scoped to the example application and queue and given the current time;
            // example-2 is then read back to show its status and cause.
            policy.recoverStatus("example-app", "example-queue", new Date(), null, null);
            refresh(client);
            QueueRecordEntity recovered = policy.get("example-2");
            System.out.println("recovered: " + recovered.getId() + " " + recovered.getStatus() + " " + recovered.getCause());

            policy.remove(records.stream().map(QueueRecordEntity::getId).collect(Collectors.toList()));
            refresh(client);
            System.out.println("after remove: " + ids(policy.list(query, false)));
        }
    }

    /**
     * Refreshes both example indices in one request.
     */
    private static void refresh(RestHighLevelClient client) throws Exception {
        client.indices().refresh(new RefreshRequest(RECORD_INDEX, PARAM_INDEX), RequestOptions.DEFAULT);
    }

    private static List<String> ids(List<QueueRecordEntity> records) {
        return records.stream().map(QueueRecordEntity::getId).collect(Collectors.toList());
    }
}
