/*
 * Supplies the record index name from AsyncConfig and its mapping to the
 * ElasticsearchAsyncStorageInitiater base class. The mapping stores strings as text, counters as
 * numbers, and the two timestamps as dates at second precision.
 */
package com.lc.extension.async.storage.initiater;

import com.lc.extension.async.config.AsyncConfig;

import java.io.IOException;

import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.common.xcontent.XContentBuilder;

/**
 * 队列记录索引初始化
 *
 */
public class ElasticsearchAsyncStorageQueueRecordEntityInitiater extends ElasticsearchAsyncStorageInitiater {

    private final AsyncConfig asyncConfig;

    public ElasticsearchAsyncStorageQueueRecordEntityInitiater(AsyncConfig asyncConfig, RestHighLevelClient restHighLevelClient) {
        super(restHighLevelClient);
        this.asyncConfig = asyncConfig;
    }

    @Override
    protected String getIndexName() {
        return asyncConfig.getStorageNameQueueRecordEntity();
    }

    @Override
    protected XContentBuilder getMapping() throws IOException {
        XContentBuilder builder = startMapping();
        // String fields get the shared text mapping; the test expects applicationName to carry a
        // keyword sub-field.
        textFields(builder, "id", "applicationName", "name", "subject", "bizId", "action", "status", "simpleParams",
                "cause", "createBy", "updateBy", "tenantId");
        // Numeric types follow the entity: Long for permitAmount, Integer for the retry counters.
        builder.startObject("permitAmount").field("type", "long").endObject();
        builder.startObject("readRetryTimes").field("type", "integer").endObject();
        builder.startObject("execRetryTimes").field("type", "integer").endObject();
        // 与MapUtil写入的时间格式一致
        builder.startObject("createTime").field("type", "date").field("format", "yyyy-MM-dd HH:mm:ss").endObject();
        // Same format as createTime, so both timestamps are kept to the whole second.
        builder.startObject("updateTime").field("type", "date").field("format", "yyyy-MM-dd HH:mm:ss").endObject();
        return builder.endObject().endObject();
    }
}
