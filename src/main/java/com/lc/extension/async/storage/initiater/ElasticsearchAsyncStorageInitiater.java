/*
 * Creates the Elasticsearch indices the async storage needs if they do not exist yet. The static
 * initiation runs each initiater in array order. Each one checks for its index by name and, only
 * when the index is absent, creates it with settings from the system-property constants and a
 * mapping supplied by the subclass. Subclasses supply getIndexName and getMapping; startMapping
 * and textFields help build that mapping. An existing index keeps its current settings and
 * mapping.
 */
package com.lc.extension.async.storage.initiater;

import com.lc.extension.async.storage.constants.ElasticsearchAsyncStorageConstants;

import java.io.IOException;

import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.indices.CreateIndexRequest;
import org.elasticsearch.client.indices.CreateIndexResponse;
import org.elasticsearch.client.indices.GetIndexRequest;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 自定义存储初始化
 *
 */
public abstract class ElasticsearchAsyncStorageInitiater {

    private static final Logger LOGGER = LoggerFactory.getLogger(ElasticsearchAsyncStorageInitiater.class);

    /**
     * 客户端
     */
    protected final RestHighLevelClient restHighLevelClient;

    public ElasticsearchAsyncStorageInitiater(RestHighLevelClient restHighLevelClient) {
        this.restHighLevelClient = restHighLevelClient;
    }

    /**
     * 存储初始化
     */
    public static void initiation(ElasticsearchAsyncStorageInitiater[] elasticsearchAsyncStorageInitiaters) {
        // A null or empty array is a no-op.
        if (null == elasticsearchAsyncStorageInitiaters || elasticsearchAsyncStorageInitiaters.length == 0) {
            return;
        }

        for (ElasticsearchAsyncStorageInitiater elasticsearchAsyncStorageInitiater : elasticsearchAsyncStorageInitiaters) {
            // An IOException from one initiater is rethrown as a RuntimeException, like the one
            // thrown for an unacknowledged create, so either stops the remaining initiaters.
            try {
                elasticsearchAsyncStorageInitiater.initiation();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

    }

    /**
     * 实际的存储初始化
     */
    public void initiation() throws IOException {
        // 判断索引是否存在
        boolean exsits = exsits(restHighLevelClient);
        // Nothing is compared or updated on an existing index, so changed shard, replica or
        // mapping properties affect only newly created indices.
        if (exsits) {
            LOGGER.debug("Index {} exsits.", getIndexName());
        } else {
            CreateIndexResponse createIndexResponse = createIndex(restHighLevelClient);
            boolean isAcknowledged = createIndexResponse.isAcknowledged();
            // An unacknowledged create raises a RuntimeException carrying the response text.
            if (false == isAcknowledged) {
                throw new RuntimeException(createIndexResponse.toString());
            }
        }
    }

    /**
     * 判断索引是否存在
     */
    protected boolean exsits(RestHighLevelClient restHighLevelClient) {
        boolean exists = false;

        // 创建 GetIndexRequest 对象
        GetIndexRequest request = new GetIndexRequest(getIndexName());

        try {
            // 检查索引是否存在
            exists = restHighLevelClient.indices().exists(request, RequestOptions.DEFAULT);
        } catch (IOException e) {
            // An IOException during the check counts as "absent", so initiation goes on to attempt
            // a create.
            exists = false;
        }

        return exists;
    }

    /**
     * 创建索引
     */
    protected CreateIndexResponse createIndex(RestHighLevelClient restHighLevelClient) throws IOException {
        // 创建 CreateIndexRequest 对象
        CreateIndexRequest createIndexRequest = createSettings(getIndexName());

        // 设置索引的映射
        createIndexRequest.mapping(getMapping());

        // 创建索引
        return restHighLevelClient.indices().create(createIndexRequest, RequestOptions.DEFAULT);
    }

    /**
     * 索引属性配置
     */
    protected CreateIndexRequest createSettings(String schemaName) {
        // 创建 CreateIndexRequest 对象
        CreateIndexRequest createIndexRequest = new CreateIndexRequest(schemaName);

        // 定义索引的设置
        int numberOfShards = ElasticsearchAsyncStorageConstants.getNumberOfShards();
        // Each getter reads its system property when createSettings runs, not when the class
        // loads.
        int numberOfReplicas = ElasticsearchAsyncStorageConstants.getNumberOfReplicas();
        int totalFieldsLimit = ElasticsearchAsyncStorageConstants.getTotalFieldsLimit();
        int maxResultWindow = ElasticsearchAsyncStorageConstants.getMaxResultWindow();
        Settings settings = Settings.builder()
                .put("index.number_of_shards", numberOfShards)  // 分片数
                .put("index.number_of_replicas", numberOfReplicas)  // 副本数
                .put("index.mapping.total_fields.limit", totalFieldsLimit) // 设置总字段数
                .put("index.max_result_window", maxResultWindow) // 设置结果集最大数量
                .build();
        // createIndex adds the mapping to this same request afterwards, so settings and mapping go
        // in one create call.
        createIndexRequest.settings(settings);
        return createIndexRequest;
    }

    /**
     * 开始索引映射：dynamic取自系统属性，随后由子类写入properties中的字段
     */
    protected XContentBuilder startMapping() throws IOException {
        // Leaves both the root object and "properties" open, so getMapping must call endObject
        // twice after adding fields. With dynamic false, unmapped fields stay in _source but are
        // not indexed or searchable.
        return XContentFactory.jsonBuilder().startObject()
                .field("dynamic", ElasticsearchAsyncStorageConstants.getIndexMappingDynamic())
                .startObject("properties");
    }

    /**
     * 字符串字段：text类型，带keyword子字段供精确查询
     */
    protected void textFields(XContentBuilder builder, String... fields) throws IOException {
        for (String field : fields) {
            // Each field becomes text with a "keyword" subfield, for example subject and
            // subject.keyword. That subfield is the form ElasticSearchBuilder's term and wildcard
            // queries target. Values longer than 256 characters are not indexed in the keyword
            // subfield, so those queries cannot match them.
            builder.startObject(field).field("type", "text")
                    .startObject("fields").startObject("keyword").field("type", "keyword").field("ignore_above", 256).endObject().endObject()
                    .endObject();
        }
    }

    /**
     * 获取索引名称
     */
    protected abstract String getIndexName();

    /**
     * 创建索引映射
     */
    protected abstract XContentBuilder getMapping() throws IOException;
}
