/*
 * Supplies the parameter index name from AsyncConfig and its mapping to the
 * ElasticsearchAsyncStorageInitiater base class it extends.
 */
package com.lc.extension.async.storage.initiater;

import com.lc.extension.async.config.AsyncConfig;

import java.io.IOException;

import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.common.xcontent.XContentBuilder;

/**
 * 队列参数索引初始化
 *
 */
public class ElasticsearchAsyncStorageQueueParamEntityInitiater extends ElasticsearchAsyncStorageInitiater {

    private final AsyncConfig asyncConfig;

    public ElasticsearchAsyncStorageQueueParamEntityInitiater(AsyncConfig asyncConfig, RestHighLevelClient restHighLevelClient) {
        super(restHighLevelClient);
        this.asyncConfig = asyncConfig;
    }

    @Override
    protected String getIndexName() {
        return asyncConfig.getStorageNameQueueParamEntity();
    }

    @Override
    protected XContentBuilder getMapping() throws IOException {
        XContentBuilder builder = startMapping();
        // All five parameter fields share one text mapping; the test checks that parentId also
        // gets a keyword sub-field.
        textFields(builder, "id", "parentId", "params", "bizData", "variables");
        // Closes the objects opened by startMapping so the builder holds a complete mapping.
        return builder.endObject().endObject();
    }
}
