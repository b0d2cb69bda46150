/*
 * Registers the Elasticsearch storage policy and two index initiaters, one for queue records and
 * one for queue parameters. All three share the AsyncConfig and RestHighLevelClient beans. The
 * whole configuration applies only when the storage property is true or absent and
 * RestHighLevelClient is on the classpath. With proxyBeanMethods false, the policy gets its
 * initiaters through its method parameters rather than by calling the other bean methods.
 */
package com.lc.extension.async.storage.configuration;

import com.lc.extension.async.config.AsyncConfig;
import com.lc.extension.async.storage.ElasticsearchAsyncStoragePolicy;
import com.lc.extension.async.storage.initiater.ElasticsearchAsyncStorageInitiater;
import com.lc.extension.async.storage.initiater.ElasticsearchAsyncStorageQueueParamEntityInitiater;
import com.lc.extension.async.storage.initiater.ElasticsearchAsyncStorageQueueRecordEntityInitiater;

import org.elasticsearch.client.RestHighLevelClient;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 自定义存储配置
 *
 */
@Configuration(proxyBeanMethods = false)
@ConditionalOnElasticsearchAsyncStorageEnabled
@ConditionalOnClass(RestHighLevelClient.class)
public class ElasticsearchAsyncStorageAutoConfiguration {

    /**
     * Both initiater beans share the type ElasticsearchAsyncStorageInitiater, so Spring picks each
     * parameter by matching its name to a bean method name. Renaming either side breaks that
     * match.
     */
    @Bean
    public ElasticsearchAsyncStoragePolicy elasticsearchAsyncStoragePolicy(AsyncConfig asyncConfig,
                                                                           RestHighLevelClient restHighLevelClient,
                                                                           ElasticsearchAsyncStorageInitiater elasticsearchAsyncStorageQueueRecordEntityInitiater,
                                                                           ElasticsearchAsyncStorageInitiater elasticsearchAsyncStorageQueueParamEntityInitiater) {
        return new ElasticsearchAsyncStoragePolicy(asyncConfig, restHighLevelClient, elasticsearchAsyncStorageQueueRecordEntityInitiater, elasticsearchAsyncStorageQueueParamEntityInitiater);
    }


    @Bean
    public ElasticsearchAsyncStorageInitiater elasticsearchAsyncStorageQueueRecordEntityInitiater(AsyncConfig asyncConfig, RestHighLevelClient restHighLevelClient) {
        // Declared as the abstract base type, so it is injected by name and not by the subclass
        // type.
        return new ElasticsearchAsyncStorageQueueRecordEntityInitiater(asyncConfig, restHighLevelClient);
    }


    @Bean
    public ElasticsearchAsyncStorageInitiater elasticsearchAsyncStorageQueueParamEntityInitiater(AsyncConfig asyncConfig, RestHighLevelClient restHighLevelClient) {
        // Declared as the base type as well; its bean name must match the policy's fourth
        // parameter name.
        return new ElasticsearchAsyncStorageQueueParamEntityInitiater(asyncConfig, restHighLevelClient);
    }
}
