/*
 * Runs the auto-configured AsyncStoragePolicy against the ElasticsearchStub node over the REST
 * client. It checks the results both through the policy and through raw index requests. Each test
 * passes its own prefix to run, which gives the context an AsyncConfig naming prefix_record and
 * prefix_param, so no test sees another test's documents. Writes are followed by a refresh before
 * reading, and system properties set by a test are cleared after it. The list, page and
 * recoverStatus tests also check that no scroll context is left open on the node.
 */
package com.lc.extension.async.storage;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.lc.extension.async.config.AsyncConfig;
import com.lc.extension.async.constants.AsyncStatus;
import com.lc.extension.async.entity.PageList;
import com.lc.extension.async.entity.QueryVO;
import com.lc.extension.async.entity.QueueParamEntity;
import com.lc.extension.async.entity.QueueRecordEntity;
import com.lc.extension.async.storage.configuration.ElasticsearchAsyncStorageAutoConfiguration;
import com.lc.extension.async.storage.constants.ElasticsearchAsyncStorageConstants;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import elasticsearch.ElasticsearchStub;
import org.apache.http.util.EntityUtils;
import org.elasticsearch.action.admin.indices.refresh.RefreshRequest;
import org.elasticsearch.action.admin.indices.settings.get.GetSettingsRequest;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.client.Request;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.Response;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.indices.GetMappingsRequest;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.elasticsearch.ElasticsearchRestClientAutoConfiguration;
import org.springframework.boot.test.context.assertj.AssertableApplicationContext;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.boot.test.context.runner.ContextConsumer;
import org.springframework.core.io.support.SpringFactoriesLoader;

/**
 * 经由自动配置的存储策略访问Elasticsearch替身节点的测试，每个测试使用自己的索引
 */
class ElasticsearchAsyncStoragePolicyTest {

    /**
     * Truncated to whole seconds because timestamps come back at second precision, so records
     * built with NOW compare equal after a round trip.
     */
    private static final LocalDateTime NOW = LocalDateTime.now().withNano(0);

    @AfterEach
    void clearProperties() {
        // Each property is set by a single test; clearing both keeps later tests on the defaults.
        System.clearProperty(ElasticsearchAsyncStorageConstants.KEY_ES_INDEX_DEFAULT_BUFFER_SIZE);
        System.clearProperty(ElasticsearchAsyncStorageConstants.KEY_ES_NUMBER_OF_REPLICAS);
    }

    @Test
    void autoConfigurationRegistersPolicyUnlessDisabled() throws Exception {
        // The auto-configuration must be listed under EnableAutoConfiguration in spring.factories;
        // the null class loader selects the default one.
        assertThat(SpringFactoriesLoader.loadFactoryNames(EnableAutoConfiguration.class, null))
                .contains(ElasticsearchAsyncStorageAutoConfiguration.class.getName());
        // The registered policy reports the elasticsearch storage type, the value of
        // AsyncStorageType.
        run("registration", context -> assertThat(context.getBean(AsyncStoragePolicy.class).getStorageType()).isEqualTo("elasticsearch"));
        // With the enabled flag set to false, the context still starts but has no policy bean.
        runner("registration").withPropertyValues("com.lc.extension.async.storage.elasticsearch.enabled=false")
                .run(context -> assertThat(context).hasNotFailed().doesNotHaveBean(AsyncStoragePolicy.class));
    }

    @Test
    void initiationCreatesBothIndicesAndLeavesExistingOnes() throws Exception {
        // Replicas are set to 2 before the indices are first created.
        System.setProperty(ElasticsearchAsyncStorageConstants.KEY_ES_NUMBER_OF_REPLICAS, "2");
        run("initiation", context -> {
            RestHighLevelClient client = context.getBean(RestHighLevelClient.class);
            Map<String, Object> record = properties(client, "initiation_record");
            // createTime must use the same date type and format that dateMapping builds.
            assertThat(record).extractingByKey("createTime").isEqualTo(dateMapping());
            assertThat(record).extractingByKey("applicationName").extracting("fields.keyword.type").isEqualTo("keyword");
            assertThat(record).extractingByKey("permitAmount").extracting("type").isEqualTo("long");
            // The parameter index also gets the keyword sub-field and the configured replica
            // count.
            assertThat(properties(client, "initiation_param")).extractingByKey("parentId").extracting("fields.keyword.type").isEqualTo("keyword");
            assertThat(replicas(client, "initiation_param")).isEqualTo("2");
        });
        // A second context on the same prefix with 1 replica must leave the existing index as it
        // was, so the record index still reports 2.
        System.setProperty(ElasticsearchAsyncStorageConstants.KEY_ES_NUMBER_OF_REPLICAS, "1");
        run("initiation", context -> assertThat(replicas(context.getBean(RestHighLevelClient.class), "initiation_record")).isEqualTo("2"));
    }

    @Test
    void insertThenGetReturnsRecordWithParam() throws Exception {
        run("insert", context -> {
            AsyncStoragePolicy policy = context.getBean(AsyncStoragePolicy.class);
            // 123 ms is added to show that the stored time drops the fraction.
            QueueRecordEntity record = record("r1", "q", "subject", AsyncStatus.RUNNING.getValue(), NOW.withNano(123_000_000));
            policy.insert(record);
            // Refresh makes the new documents visible before they are read back.
            refresh(context);
            QueueRecordEntity read = policy.get("r1");
            // Every other field, the parameter included, must round-trip unchanged; createTime is
            // checked on the next line because it comes back as NOW without the 123 ms.
            assertThat(read).usingRecursiveComparison().ignoringFields("createTime").isEqualTo(record);
            assertThat(read.getCreateTime()).isEqualTo(NOW);
        });
    }

    @Test
    void insertsStoresEveryRecordAndParamInOneBulk() throws Exception {
        run("inserts", context -> {
            AsyncStoragePolicy policy = context.getBean(AsyncStoragePolicy.class);
            // An empty list and null must both be accepted without error and store nothing.
            policy.inserts(Collections.emptyList());
            policy.inserts(null);
            policy.inserts(Arrays.asList(record("r1", "q", "a", "RUNNING", NOW), record("r2", "q", "b", "RUNNING", NOW), record("r3", "q", "c", "RUNNING", NOW)));
            refresh(context);
            // Record ids become document ids in the record index.
            assertThat(ids(context, "inserts_record")).containsExactlyInAnyOrder("r1", "r2", "r3");
            // The parameter read back is linked to its record through parentId.
            assertThat(policy.get("r2").getQueueParamEntity().getParentId()).isEqualTo("r2");
        });
    }

    @Test
    void updateChangesRecordAndParamOrRecordAlone() throws Exception {
        run("update", context -> {
            AsyncStoragePolicy policy = context.getBean(AsyncStoragePolicy.class);
            QueueRecordEntity withParam = record("r1", "q", "a", "RUNNING", NOW);
            QueueRecordEntity alone = record("r2", "q", "b", "RUNNING", NOW);
            // update runs before any refresh, and both changes are still expected to take effect.
            policy.inserts(Arrays.asList(withParam, alone));
            withParam.setStatus("SUCCESS");
            withParam.getQueueParamEntity().setBizData("changed");
            alone.setStatus("SUCCESS");
            // Without a parameter, update changes only the record, so r2 keeps its stored bizData.
            alone.setQueueParamEntity(null);
            policy.update(withParam);
            policy.update(alone);
            refresh(context);
            assertThat(policy.get("r1")).extracting("status", "queueParamEntity.bizData").containsExactly("SUCCESS", "changed");
            assertThat(policy.get("r2")).extracting("status", "queueParamEntity.bizData").containsExactly("SUCCESS", "bizData-r2");
        });
    }

    @Test
    void removeDeletesRecordsWithTheirParams() throws Exception {
        run("remove", context -> {
            AsyncStoragePolicy policy = context.getBean(AsyncStoragePolicy.class);
            // Six records, each with parameter p-r<i>: one for each remove overload, one for the
            // list overload that takes two ids, and one survivor.
            for (int i = 1; i <= 6; i++) {
                policy.insert(record("r" + i, "q", "s", "RUNNING", NOW));
            }
            refresh(context);
            // The four overloads remove by record id, by a list of record ids, and by record and
            // parameter ids, either singly or in lists.
            policy.remove("r1");
            policy.remove(Arrays.asList("r2", "r3"));
            policy.remove("r4", "p-r4");
            policy.remove(Collections.singletonList("r5"), Collections.singletonList("p-r5"));
            refresh(context);
            // Only r6 and p-r6 survive, so the overloads that take only record ids also delete the
            // parameters.
            assertThat(ids(context, "remove_record")).containsExactly("r6");
            assertThat(ids(context, "remove_param")).containsExactly("p-r6");
        });
    }

    @Test
    void listScrollsThroughEveryRecordAndFilters() throws Exception {
        // A buffer of 2 is smaller than the five matching records, yet list must still return all
        // of them.
        System.setProperty(ElasticsearchAsyncStorageConstants.KEY_ES_INDEX_DEFAULT_BUFFER_SIZE, "2");
        run("list", context -> {
            AsyncStoragePolicy policy = insertFive(context);
            QueryVO query = query();
            // Newest first; r5 is left out because it belongs to queue q2.
            assertThat(ids(policy.list(query, false))).containsExactly("r0", "r1", "r2", "r3", "r4");
            // With includeParamEntity, each record carries its own parameter, in the same order.
            assertThat(policy.list(query, true)).extracting("queueParamEntity.id").containsExactly("p-r0", "p-r1", "p-r2", "p-r3", "p-r4");
            query.setSubject("pay");
            query.setStatus("RUNNING");
            query.setCreateTimeStart(NOW.minusMinutes(3));
            query.setCreateTimeEnd(NOW.minusMinutes(1));
            // Trace: r0 at NOW is after the end, r2 is FAILURE, r3 has subject order, and r4 at
            // NOW-4 is before the start. r1 at NOW-1 stays, so the end bound is inclusive and pay
            // matches repayment.
            assertThat(ids(policy.list(query, false))).containsExactly("r1");
            query.setApplicationName(" ");
            // A blank application name is refused.
            assertThatThrownBy(() -> policy.list(query, false)).isInstanceOf(IllegalArgumentException.class);
            // No scroll context may stay open, even after the refused call.
            assertThat(openScrolls(context)).isZero();
        });
    }

    @Test
    void pageReturnsNewestFirstAndClampsPageNumber() throws Exception {
        run("page", context -> {
            AsyncStoragePolicy policy = insertFive(context);
            QueryVO query = query();
            query.setLimit(2);
            query.setPageNo(2);
            // Page 2 at limit 2 skips r0 and r1, counting pages from 1 over the newest-first
            // order.
            PageList<QueueRecordEntity> page = policy.page(query, true);
            assertThat(ids(page)).containsExactly("r2", "r3");
            assertThat(page).extracting("queueParamEntity.id").containsExactly("p-r2", "p-r3");
            // total counts all five q records, not only the two on this page.
            assertThat(Arrays.asList(page.getPageNo(), page.getLimit(), page.getTotal())).containsExactly(2, 2, 5L);
            query.setPageNo(9);
            // Page 9 of ceil(5 / 2) = 3 pages is clamped to page 3, which holds only r4, and the
            // result reports page 3.
            page = policy.page(query, false);
            assertThat(ids(page)).containsExactly("r4");
            assertThat(page.getPageNo()).isEqualTo(3);
            query.setPageNo(0);
            // Page 0 yields the first page.
            assertThat(ids(policy.page(query, false))).containsExactly("r0", "r1");
            assertThat(openScrolls(context)).isZero();
        });
    }

    @Test
    void recoverStatusFailsRunningRecordsCreatedUpToLast() throws Exception {
        // Buffer size 1 while two records need recovering.
        System.setProperty(ElasticsearchAsyncStorageConstants.KEY_ES_INDEX_DEFAULT_BUFFER_SIZE, "1");
        run("recover", context -> {
            AsyncStoragePolicy policy = context.getBean(AsyncStoragePolicy.class);
            // Called on empty indices with null last, status and cause, it must not throw.
            policy.recoverStatus("app", "q", null, null, null);
            // old1 and old2 are RUNNING in q at or before NOW; new is later, done is not RUNNING,
            // and other is in q2.
            policy.inserts(Arrays.asList(record("old1", "q", "s", "RUNNING", NOW.minusMinutes(10)), record("old2", "q", "s", "RUNNING", NOW),
                    record("new", "q", "s", "RUNNING", NOW.plusMinutes(10)), record("done", "q", "s", "SUCCESS", NOW.minusMinutes(10)),
                    record("other", "q2", "s", "RUNNING", NOW.minusMinutes(10))));
            refresh(context);
            // last is NOW in the system zone, the same wall-clock time stored for old2.
            policy.recoverStatus("app", "q", Date.from(NOW.atZone(ZoneId.systemDefault()).toInstant()), null, null);
            refresh(context);
            // Both old records fail, old2 because the bound includes NOW; with null status and
            // cause, they get FAILURE and the default message.
            for (String id : Arrays.asList("old1", "old2")) {
                assertThat(policy.get(id)).extracting("status", "cause").containsExactly("FAILURE", "失败，执行中断。");
            }
            // The three records outside the criteria keep their status.
            assertThat(Arrays.asList("new", "done", "other").stream().map(id -> policy.get(id).getStatus()))
                    .containsExactly("RUNNING", "SUCCESS", "RUNNING");
            assertThat(openScrolls(context)).isZero();
        });
    }

    private static ApplicationContextRunner runner(String prefix) throws Exception {
        AsyncConfig asyncConfig = new AsyncConfig();
        asyncConfig.setStorageNameQueueRecordEntity(prefix + "_record");
        asyncConfig.setStorageNameQueueParamEntity(prefix + "_param");
        // Combines the Spring REST client configuration, pointed at the stub, with the storage
        // auto-configuration and the per-test AsyncConfig bean.
        return new ApplicationContextRunner()
                .withConfiguration(AutoConfigurations.of(ElasticsearchRestClientAutoConfiguration.class, ElasticsearchAsyncStorageAutoConfiguration.class))
                .withPropertyValues("spring.elasticsearch.rest.uris=" + ElasticsearchStub.uri())
                .withBean(AsyncConfig.class, () -> asyncConfig);
    }

    private static void run(String prefix, ContextConsumer<AssertableApplicationContext> body) throws Exception {
        runner(prefix).run(context -> {
            // Fails first with the startup error rather than with a missing-bean error inside
            // body.
            assertThat(context).hasNotFailed();
            body.accept(context);
        });
    }

    /**
     * Builds a fully populated record in application app with parameter p-<id>, whose parentId is
     * the id; only id, queue, subject, status and createTime vary.
     */
    private static QueueRecordEntity record(String id, String queue, String subject, String status, LocalDateTime createTime) {
        QueueRecordEntity record = new QueueRecordEntity();
        record.setId(id);
        record.setApplicationName("app");
        record.setName(queue);
        record.setSubject(subject);
        record.setBizId("biz-" + id);
        record.setAction("create");
        record.setPermitAmount(3L);
        record.setStatus(status);
        record.setSimpleParams("simple");
        record.setReadRetryTimes(1);
        record.setExecRetryTimes(2);
        record.setCause("cause");
        record.setCreateBy("creator");
        record.setCreateTime(createTime);
        record.setUpdateBy("updater");
        record.setUpdateTime(NOW);
        record.setTenantId("tenant");
        QueueParamEntity param = new QueueParamEntity();
        param.setId("p-" + id);
        param.setParentId(id);
        param.setParams("params");
        param.setBizData("bizData-" + id);
        param.setVariables("variables");
        record.setQueueParamEntity(param);
        return record;
    }

    /**
     * r0..r4 created one minute apart, newest first, with r5 in another queue
     */
    private static AsyncStoragePolicy insertFive(AssertableApplicationContext context) throws Exception {
        AsyncStoragePolicy policy = context.getBean(AsyncStoragePolicy.class);
        policy.inserts(Arrays.asList(record("r0", "q", "pay", "RUNNING", NOW), record("r1", "q", "repayment", "RUNNING", NOW.minusMinutes(1)),
                record("r2", "q", "pay", "FAILURE", NOW.minusMinutes(2)), record("r3", "q", "order", "RUNNING", NOW.minusMinutes(3)),
                record("r4", "q", "pay", "RUNNING", NOW.minusMinutes(4)), record("r5", "q2", "pay", "RUNNING", NOW)));
        // Refresh so every query that follows sees all six records.
        refresh(context);
        return policy;
    }

    private static QueryVO query() {
        // Base filter for queue q of app; pageNo and limit stay 0 until a test sets them.
        QueryVO query = new QueryVO();
        query.setApplicationName("app");
        query.setQueueName("q");
        return query;
    }

    private static void refresh(AssertableApplicationContext context) throws Exception {
        AsyncConfig asyncConfig = context.getBean(AsyncConfig.class);
        // Both indices are refreshed, since records and parameters are stored apart.
        context.getBean(RestHighLevelClient.class).indices().refresh(
                new RefreshRequest(asyncConfig.getStorageNameQueueRecordEntity(), asyncConfig.getStorageNameQueueParamEntity()), RequestOptions.DEFAULT);
    }

    private static List<String> ids(List<QueueRecordEntity> records) {
        return records.stream().map(QueueRecordEntity::getId).collect(Collectors.toList());
    }

    private static List<String> ids(AssertableApplicationContext context, String index) throws Exception {
        // Size 100 because a search returns only 10 hits by default; hit order is not fixed.
        SearchRequest request = new SearchRequest(index).source(new SearchSourceBuilder().size(100));
        return Arrays.stream(context.getBean(RestHighLevelClient.class).search(request, RequestOptions.DEFAULT).getHits().getHits())
                .map(SearchHit::getId).collect(Collectors.toList());
    }

    private static int openScrolls(AssertableApplicationContext context) throws Exception {
        Request request = new Request("GET", "/_cat/nodes");
        // Asks only for the open scroll count column; parsing a single integer relies on the
        // response holding one node row.
        request.addParameter("h", "search.scroll_current");
        Response response = context.getBean(RestHighLevelClient.class).getLowLevelClient().performRequest(request);
        return Integer.parseInt(EntityUtils.toString(response.getEntity()).trim());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> properties(RestHighLevelClient client, String index) throws Exception {
        // Returns the properties section of the index mapping, keyed by field name.
        return (Map<String, Object>) client.indices().getMapping(new GetMappingsRequest().indices(index), RequestOptions.DEFAULT)
                .mappings().get(index).sourceAsMap().get("properties");
    }

    private static Map<String, Object> dateMapping() {
        // Mirrors the createTime mapping written by the record initiater.
        Map<String, Object> date = new HashMap<>();
        date.put("type", "date");
        date.put("format", "yyyy-MM-dd HH:mm:ss");
        return date;
    }

    private static String replicas(RestHighLevelClient client, String index) throws Exception {
        // The replica count, as the string setting the index reports.
        return client.indices().getSettings(new GetSettingsRequest().indices(index), RequestOptions.DEFAULT)
                .getSetting(index, "index.number_of_replicas");
    }
}
