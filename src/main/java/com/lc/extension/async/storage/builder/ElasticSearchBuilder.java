/*
 * Builds the Elasticsearch queries used to read queue parameter and queue record documents. The
 * record query is a bool query whose must clauses are all ANDed: exact term matches on the
 * `.keyword` subfields of application and queue name, optional substring, status and createTime
 * filters, or a createTime upper bound plus a status. Each filter-only overload returns a bare
 * QueryBuilder. Its paged overload wraps that same query in a SearchSourceBuilder with from and
 * size, so the filtering logic lives in one place.
 */
package com.lc.extension.async.storage.builder;

import cn.hutool.core.date.DateUtil;

import com.lc.extension.async.entity.QueryVO;

import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.RangeQueryBuilder;
import org.elasticsearch.index.query.TermQueryBuilder;
import org.elasticsearch.index.query.WildcardQueryBuilder;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.SortOrder;

public class ElasticSearchBuilder {

    /**
     * 构建队列参数查询
     */
    public static SearchSourceBuilder buildQueueParamEntitySource(String id) {
        // Matches documents whose parentId equals id exactly. With from 0 and size 1, only the
        // first hit comes back even when several documents share that parent.
        SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
        BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery();
        // 父级queue id
        TermQueryBuilder parentIdQuery = QueryBuilders.termQuery("parentId.keyword", id);
        queryBuilder.must(parentIdQuery);

        sourceBuilder.query(queryBuilder);
        sourceBuilder.from(0);
        sourceBuilder.size(1);

        return sourceBuilder;
    }

    /**
     * 构建队列查询条件
     */
    public static QueryBuilder buildQueueRecordEntitySource(QueryVO params) {
        // 创建一个布尔查询
        BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery();

        // 应用名称
        TermQueryBuilder applicationNameQuery = QueryBuilders.termQuery("applicationName.keyword", params.getApplicationName());
        // Application and queue name are always required clauses. The remaining clauses are added
        // only when their input is present, so an empty QueryVO still filters by these two.
        queryBuilder.must(applicationNameQuery);
        // 队列名称
        TermQueryBuilder nameQuery = QueryBuilders.termQuery("name.keyword", params.getQueueName());
        queryBuilder.must(nameQuery);

        // 如果主题不为空，添加一个模糊查询条件
        if (StringUtils.isNotBlank(params.getSubject())) {
            // The input is wrapped in asterisks so it matches anywhere in the untokenized keyword
            // value. For example, subject "pay" becomes "*pay*", which matches "order-payment" but
            // not "Order-Payment", because keyword matching is case-sensitive.
            WildcardQueryBuilder wildcardQueryBuilder = QueryBuilders.wildcardQuery("subject.keyword", "*" + params.getSubject() + "*");
            queryBuilder.must(wildcardQueryBuilder);
        }
        // 如果业务标识不为空，添加一个模糊查询条件
        if (StringUtils.isNotBlank(params.getBizId())) {
            WildcardQueryBuilder wildcardQueryBuilder = QueryBuilders.wildcardQuery("bizId.keyword", "*" + params.getBizId() + "*");
            queryBuilder.must(wildcardQueryBuilder);
        }

        // 如果事件不为空，添加一个模糊查询条件
        if (StringUtils.isNotBlank(params.getAction())) {
            WildcardQueryBuilder wildcardQueryBuilder = QueryBuilders.wildcardQuery("action.keyword", "*" + params.getAction() + "*");
            queryBuilder.must(wildcardQueryBuilder);
        }

        // 如果状态不为空，添加一个精确查询条件
        if (StringUtils.isNotBlank(params.getStatus())) {
            // Status is matched exactly, not by substring, unlike subject, bizId and action.
            TermQueryBuilder statusQuery = QueryBuilders.termQuery("status.keyword", params.getStatus());
            queryBuilder.must(statusQuery);
        }

        // 如果开始时间不为空，添加一个范围查询条件
        if (Objects.nonNull(params.getCreateTimeStart())) {
            // The range is added only when a start time is given, so an end time without a start
            // is ignored. Both bounds are formatted with this pattern, and the same pattern is
            // passed to the range query so Elasticsearch parses the strings the same way. Both
            // bounds are inclusive.
            DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            RangeQueryBuilder rangeQueryBuilder = QueryBuilders.rangeQuery("createTime")
                    .format("yyyy-MM-dd HH:mm:ss")
                    .gte(params.getCreateTimeStart().format(dateTimeFormatter));
            // 结束时间可为空
            if (Objects.nonNull(params.getCreateTimeEnd())) {
                rangeQueryBuilder.lte(params.getCreateTimeEnd().format(dateTimeFormatter));
            }
            queryBuilder.must(rangeQueryBuilder);
        }

        // Returns the query without paging or sorting.
        return queryBuilder;
    }

    /**
     * 构建队列查询条件
     */
    public static SearchSourceBuilder buildQueueRecordEntitySource(QueryVO params, int from, int size) {
        SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();

        // Reuses the filter-only overload, so the paged search and any caller of the bare query
        // apply identical filters.
        QueryBuilder queryBuilder = buildQueueRecordEntitySource(params);
        sourceBuilder.query(queryBuilder);

        // 设置起始位置和每页大小
        sourceBuilder.from(from);
        // from is a hit offset, not a page number: page 3 with size 20 needs from 40. Results are
        // sorted by createTime descending, so the newest records come first.
        sourceBuilder.size(size);

        // 按照 createTime 降序排序
        sourceBuilder.sort("createTime", SortOrder.DESC);

        return sourceBuilder;
    }

    /**
     * 构建队列状态查询条件
     */
    public static QueryBuilder buildQueueRecordEntityStatusSource(String applicationName, String queueName, Date last, String status) {
        // 创建一个布尔查询
        BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery();

        // 应用名称
        TermQueryBuilder applicationNameQuery = QueryBuilders.termQuery("applicationName.keyword", applicationName);
        // Same fixed application and queue name clauses as the record query; here status is also
        // always required.
        queryBuilder.must(applicationNameQuery);
        // 队列名称
        TermQueryBuilder nameQuery = QueryBuilders.termQuery("name.keyword", queueName);
        queryBuilder.must(nameQuery);

        // 创建时间不晚于 last
        RangeQueryBuilder rangeQueryBuilder = QueryBuilders.rangeQuery("createTime")
                .lte(DateUtil.format(last, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
                .format("yyyy-MM-dd HH:mm:ss");
        // Only an upper bound is set, so this selects every record created at or before last. The
        // Date is formatted with hutool into the same pattern that the range declares.
        queryBuilder.must(rangeQueryBuilder);

        // 状态
        TermQueryBuilder statusQuery = QueryBuilders.termQuery("status.keyword", status);
        queryBuilder.must(statusQuery);

        return queryBuilder;
    }

    /**
     * 构建队列状态查询条件
     */
    public static SearchSourceBuilder buildQueueRecordEntityStatusSource(String applicationName, String queueName, Date last, String status, int from, int size) {
        SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();

        // Builds the same status filter as the bare overload.
        QueryBuilder queryBuilder = buildQueueRecordEntityStatusSource(applicationName, queueName, last, status);
        sourceBuilder.query(queryBuilder);

        // 设置起始位置和每页大小
        sourceBuilder.from(from);
        // Unlike the record search, no sort is set, so hits come back in Elasticsearch's default
        // order.
        sourceBuilder.size(size);

        return sourceBuilder;
    }
}
