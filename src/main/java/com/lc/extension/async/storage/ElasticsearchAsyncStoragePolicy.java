/*
 * Stores queue records and their parameters in two Elasticsearch indices whose names come from
 * AsyncConfig. QueueRecordEntity documents are keyed by record id and QueueParamEntity documents
 * by param id. Writes send one document to each index after MapUtil turns the entity into a map.
 * Reads fetch the record first and then find its parameter through getParamEntity, a separate
 * search given the record id. list, page and recoverStatus each count matching records, read them
 * in scroll batches, and clear the scroll context before they finish; every IOException from the
 * client is rethrown as a RuntimeException.
 */
package com.lc.extension.async.storage;

import com.google.common.collect.Lists;
import com.lc.extension.async.config.AsyncConfig;
import com.lc.extension.async.constants.AsyncStatus;
import com.lc.extension.async.constants.AsyncStorageType;
import com.lc.extension.async.entity.PageList;
import com.lc.extension.async.entity.QueryVO;
import com.lc.extension.async.entity.QueueParamEntity;
import com.lc.extension.async.entity.QueueRecordEntity;
import com.lc.extension.async.storage.builder.ElasticSearchBuilder;
import com.lc.extension.async.storage.constants.ElasticsearchAsyncStorageConstants;
import com.lc.extension.async.storage.initiater.ElasticsearchAsyncStorageInitiater;
import com.lc.extension.async.storage.utils.MapUtil;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.delete.DeleteRequest;
import org.elasticsearch.action.get.GetRequest;
import org.elasticsearch.action.get.GetResponse;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.search.ClearScrollRequest;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.search.SearchScrollRequest;
import org.elasticsearch.action.update.UpdateRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.core.CountRequest;
import org.elasticsearch.client.core.CountResponse;
import org.elasticsearch.common.unit.TimeValue;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.search.Scroll;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.util.Pair;
import org.springframework.util.Assert;

/**
 * Elasticsearch存储策略实现。
 *
 */
public class ElasticsearchAsyncStoragePolicy implements AsyncStoragePolicy {
	private static final Logger LOGGER = LoggerFactory.getLogger(ElasticsearchAsyncStoragePolicy.class);

	/**
	 * Supplies the two index names; both getters are called again on every request rather than
	 * read once.
	 */
	private final AsyncConfig asyncConfig;
	/**
	 * Sends every read, write, count, scroll and bulk call; nothing in this class closes it.
	 */
	private final RestHighLevelClient restHighLevelClient;
	// 初始化ElasticsearchAsyncStorageInitiater
	private final ElasticsearchAsyncStorageInitiater[] elasticsearchAsyncStorageInitiaters;

	/**
	 * The fields are assigned before initiation() runs, so the static helper receives the
	 * initiater array. A caller that passes no initiaters hands it an empty array.
	 */
	public ElasticsearchAsyncStoragePolicy(AsyncConfig asyncConfig, RestHighLevelClient restHighLevelClient, ElasticsearchAsyncStorageInitiater... elasticsearchAsyncStorageInitiaters) {
		this.asyncConfig = asyncConfig;
		this.restHighLevelClient = restHighLevelClient;
		this.elasticsearchAsyncStorageInitiaters = elasticsearchAsyncStorageInitiaters;
		this.initiation();
	}

	@Override
	public String getStorageType() {
		return AsyncStorageType.ELASTICSEARCH.getValue();
	}

	/**
	 * Hands the constructor's initiater array to the static
	 * ElasticsearchAsyncStorageInitiater.initiation. It runs once from the constructor and again
	 * each time a caller invokes it.
	 */
	@Override
	public void initiation() {
		// 初始化索引操作类
		ElasticsearchAsyncStorageInitiater.initiation(this.elasticsearchAsyncStorageInitiaters);
	}

	@Override
	public void inserts(List<QueueRecordEntity> datas) {
		// A null or empty list returns before any request is built, so no empty bulk is sent.
		if (Objects.isNull(datas) || datas.size() == 0) {
			return;
		}
		try {
			BulkRequest bulkRequest = new BulkRequest();
			// Each record adds two index requests to the same bulk, the record and then its param,
			// so 3 records make a bulk of 6 operations. Every record must carry a non-null
			// QueueParamEntity because its id is read.
			for (QueueRecordEntity data : datas) {
				// 存储QueueRecordEntity
				IndexRequest queueRecordEntityIndexRequest = new IndexRequest(asyncConfig.getStorageNameQueueRecordEntity());
				queueRecordEntityIndexRequest.id(data.getId()).source(MapUtil.toMap(data));
				bulkRequest.add(queueRecordEntityIndexRequest);

				// 存储QueueParamEntity
				IndexRequest queueParamEntityIndexRequest = new IndexRequest(asyncConfig.getStorageNameQueueParamEntity());
				queueParamEntityIndexRequest.id(data.getQueueParamEntity().getId()).source(MapUtil.toMap(data.getQueueParamEntity()));
				bulkRequest.add(queueParamEntityIndexRequest);
			}
			// All operations go to the server in one bulk call.
			restHighLevelClient.bulk(bulkRequest, RequestOptions.DEFAULT);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void insert(QueueRecordEntity data) {
		try {
			// 存储QueueRecordEntity
			IndexRequest queueRecordEntityIndexRequest = new IndexRequest(asyncConfig.getStorageNameQueueRecordEntity());
			queueRecordEntityIndexRequest.id(data.getId()).source(MapUtil.toMap(data));
			// The record is indexed on its own call before the param. If the param call then
			// throws, the record document is already stored without its param document.
			restHighLevelClient.index(queueRecordEntityIndexRequest, RequestOptions.DEFAULT);

			// 存储QueueParamEntity
			IndexRequest queueParamEntityIndexRequest = new IndexRequest(asyncConfig.getStorageNameQueueParamEntity());
			// getQueueParamEntity() must be non-null here, since its id and map are read.
			queueParamEntityIndexRequest.id(data.getQueueParamEntity().getId()).source(MapUtil.toMap(data.getQueueParamEntity()));
			restHighLevelClient.index(queueParamEntityIndexRequest, RequestOptions.DEFAULT);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void update(QueueRecordEntity data) {
		try {
			// 更新QueueRecordEntity
			UpdateRequest queueRecordEntityUpdateRequest = new UpdateRequest(asyncConfig.getStorageNameQueueRecordEntity(), data.getId());
			// doc() makes this a partial update that merges the map's fields into the existing
			// record document. The id given to the constructor is set again here with the same
			// value.
			queueRecordEntityUpdateRequest.id(data.getId()).doc(MapUtil.toMap(data));
			// The record is updated before the null check below, so a record without a
			// QueueParamEntity still has its own document updated.
			restHighLevelClient.update(queueRecordEntityUpdateRequest, RequestOptions.DEFAULT);

			// With no param entity the method stops after the record update and leaves the param
			// index untouched.
			if (Objects.isNull(data.getQueueParamEntity())) {
				return;
			}

			// 更新QueueParamEntity
			UpdateRequest queueParamEntityUpdateRequest = new UpdateRequest(asyncConfig.getStorageNameQueueParamEntity(), data.getQueueParamEntity().getId());
			queueParamEntityUpdateRequest.id(data.getQueueParamEntity().getId()).doc(MapUtil.toMap(data.getQueueParamEntity()));
			restHighLevelClient.update(queueParamEntityUpdateRequest, RequestOptions.DEFAULT);

		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * QueueParamEntity查询
	 *
	 * @param id QueueParamEntity标识
	 * @return QueueParamEntity。
	 */
	private QueueParamEntity getParamEntity(String id) throws IOException {
		// 构建查询条件
		SearchSourceBuilder sourceBuilder = ElasticSearchBuilder.buildQueueParamEntitySource(id);

		// 构建查询流程
		SearchRequest searchRequest = new SearchRequest(asyncConfig.getStorageNameQueueParamEntity());
		// Every caller in this class passes a record id, not a param id, so the builder's query
		// finds the param document that belongs to that record.
		searchRequest.source(sourceBuilder);

		// 执行查询请求
		SearchResponse searchResponse = restHighLevelClient.search(searchRequest, RequestOptions.DEFAULT);
		// 处理查询结果
		SearchHits hits = searchResponse.getHits();
		SearchHit[] searchHits = hits.getHits();

		// No hit means the record has no param document, and the caller gets null.
		if (Objects.isNull(searchHits) || searchHits.length == 0) {
			return null;
		}

		// 仅仅是直接查询QueueParamEntity
		SearchHit searchHit = searchHits[0];
		// Only the first hit is converted; any further matching param documents are ignored.
		Map<String, Object> sourceMap = searchHit.getSourceAsMap();
		return MapUtil.toParamEntity(sourceMap);
	}

	/**
	 * 为每条QueueRecordEntity查询并设置其QueueParamEntity
	 *
	 * @param datas QueueRecordEntity列表
	 */
	private void setParamEntities(List<QueueRecordEntity> datas) throws IOException {
		// Runs one search per record, so 500 records cost 500 extra searches. Each record's param
		// field is overwritten, with null when no param document matches.
		for (QueueRecordEntity data : datas) {
			data.setQueueParamEntity(this.getParamEntity(data.getId()));
		}
	}

	/**
	 * 清除滚动查询上下文
	 *
	 * @param scrollId 滚动查询标识
	 */
	private void clearScroll(String scrollId) throws IOException {
		// Releases the server-side context opened by a scroll search; callers pass the newest
		// scroll id they received.
		ClearScrollRequest clearScrollRequest = new ClearScrollRequest();
		clearScrollRequest.addScrollId(scrollId);
		restHighLevelClient.clearScroll(clearScrollRequest, RequestOptions.DEFAULT);
	}

	@Override
	public QueueRecordEntity get(String id) {
		try {
			// The record is fetched directly by document id, while its param needs a search
			// because it is stored under its own id.
			GetRequest queueRecordEntityGetRequest = new GetRequest(asyncConfig.getStorageNameQueueRecordEntity(), id);
			GetResponse getResponse = restHighLevelClient.get(queueRecordEntityGetRequest, RequestOptions.DEFAULT);
			// 记录不存在时返回null
			if (Objects.isNull(getResponse.getSource())) {
				return null;
			}

			// Reached only when the record exists. The param is then looked up with the same
			// record id and may be null.
			QueueRecordEntity queueRecordEntity = MapUtil.toRecordEntity(getResponse.getSource());

			QueueParamEntity queueParamEntity = this.getParamEntity(id);

			queueRecordEntity.setQueueParamEntity(queueParamEntity);

			return queueRecordEntity;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void remove(List<String> recordIds) {
		// A null or empty list returns without sending any request.
		if (Objects.isNull(recordIds) || recordIds.size() == 0) {
			return;
		}

		try {
			BulkRequest bulkRequest = new BulkRequest();

			// Each record adds its delete to the bulk and then searches for its param document.
			// The deletes are sent only by the bulk call after the loop, so these lookups still
			// find the param documents.
			for (String recordId : recordIds) {
				// 删除QueueRecordEntity
				DeleteRequest queueRecordEntityDeleteRequest = new DeleteRequest(asyncConfig.getStorageNameQueueRecordEntity(), recordId);
				bulkRequest.add(queueRecordEntityDeleteRequest);

				// 获取QueueParamEntity
				QueueParamEntity queueParamEntity = this.getParamEntity(recordId);

				// A record with no param document adds only its own delete.
				if (Objects.isNull(queueParamEntity)) {
					continue;
				}

				// 删除QueueParamEntity
				DeleteRequest queueParamEntityDeleteRequest = new DeleteRequest(asyncConfig.getStorageNameQueueParamEntity(), queueParamEntity.getId());
				bulkRequest.add(queueParamEntityDeleteRequest);
			}

			// One bulk call sends every record and param delete gathered above.
			restHighLevelClient.bulk(bulkRequest, RequestOptions.DEFAULT);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void remove(String recordId) {
		try {
			// 删除QueueRecordEntity
			DeleteRequest queueRecordEntityDeleteRequest = new DeleteRequest(asyncConfig.getStorageNameQueueRecordEntity(), recordId);
			// The record delete is sent before the param lookup. That lookup searches the param
			// index, so removing the record first does not hide its param.
			restHighLevelClient.delete(queueRecordEntityDeleteRequest, RequestOptions.DEFAULT);

			// 获取QueueParamEntity
			QueueParamEntity queueParamEntity = this.getParamEntity(recordId);

			// With no param document only the record is removed.
			if (Objects.isNull(queueParamEntity)) {
				return;
			}

			// 删除QueueParamEntity
			DeleteRequest queueParamEntityDeleteRequest = new DeleteRequest(asyncConfig.getStorageNameQueueParamEntity(), queueParamEntity.getId());
			restHighLevelClient.delete(queueParamEntityDeleteRequest, RequestOptions.DEFAULT);

		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void remove(List<String> recordIds, List<String> paramIds) {
		// Only recordIds is checked. When it is non-empty, paramIds must be non-null because the
		// second loop iterates it; an empty paramIds removes records only.
		if (Objects.isNull(recordIds) || recordIds.size() == 0) {
			return;
		}

		try {
			BulkRequest bulkRequest = new BulkRequest();

			for (String recordId : recordIds) {
				// 删除QueueRecordEntity
				DeleteRequest queueRecordEntityDeleteRequest = new DeleteRequest(asyncConfig.getStorageNameQueueRecordEntity(), recordId);

				bulkRequest.add(queueRecordEntityDeleteRequest);
			}

			// Param ids are used as given, with no lookup, so the two lists need not match in
			// length or order.
			for (String paramId : paramIds) {
				// 删除QueueParamEntity
				DeleteRequest queueParamEntityDeleteRequest = new DeleteRequest(asyncConfig.getStorageNameQueueParamEntity(), paramId);
				bulkRequest.add(queueParamEntityDeleteRequest);
			}

			restHighLevelClient.bulk(bulkRequest, RequestOptions.DEFAULT);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void remove(String recordId, String paramId) {
		try {
			// 删除QueueRecordEntity
			DeleteRequest queueRecordEntityDeleteRequest = new DeleteRequest(asyncConfig.getStorageNameQueueRecordEntity(), recordId);
			// Both deletes use the given ids directly and go out as two separate calls, record
			// first.
			restHighLevelClient.delete(queueRecordEntityDeleteRequest, RequestOptions.DEFAULT);

			// 删除QueueParamEntity
			DeleteRequest queueParamEntityDeleteRequest = new DeleteRequest(asyncConfig.getStorageNameQueueParamEntity(), paramId);
			restHighLevelClient.delete(queueParamEntityDeleteRequest, RequestOptions.DEFAULT);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<QueueRecordEntity> list(QueryVO params, boolean includeParamEntity) {
		try {
			String applicationName = params.getApplicationName();
			String queueName = params.getQueueName();

			// Assert.hasText throws IllegalArgumentException for null, empty or blank text. The
			// catch below handles only IOException, so that exception reaches the caller.
			Assert.hasText(applicationName, "'applicationName' must not be empty");
			Assert.hasText(queueName, "'queueName' must not be empty");

			// Sets how many hits the first search and every scroll call return.
			int bufferSize = ElasticsearchAsyncStorageConstants.getIndexDefaultBufferSize();

			// 构建查询总数限制
			CountRequest countRequest = new CountRequest();
			countRequest.indices(asyncConfig.getStorageNameQueueRecordEntity());
			QueryBuilder queryBuilder = ElasticSearchBuilder.buildQueueRecordEntitySource(params);

			countRequest.query(queryBuilder);
			// The count is built from the same params as the search, and its total decides how
			// many scroll calls follow.
			CountResponse countResponse = restHighLevelClient.count(countRequest, RequestOptions.DEFAULT);

			// 获取总数
			long total = countResponse.getCount();

			// 获取页数
			int page = (int) (total / bufferSize + (total % bufferSize > 0 ? 1 : 0));

			// 构建查询条件
			SearchSourceBuilder sourceBuilder = ElasticSearchBuilder.buildQueueRecordEntitySource(params, 0, bufferSize);

			// 构建查询流程
			SearchRequest searchRequest = new SearchRequest(asyncConfig.getStorageNameQueueRecordEntity());
			searchRequest.source(sourceBuilder);

			// The scroll context is kept alive for three minutes per request. Every scroll call
			// below renews it, and it is cleared once the last page is read.
			Scroll scroll = new Scroll(TimeValue.timeValueMinutes(3L));
			searchRequest.scroll(scroll);

			// 执行查询请求
			SearchResponse searchResponse = restHighLevelClient.search(searchRequest, RequestOptions.DEFAULT);
			// 处理查询结果
			SearchHits hits = searchResponse.getHits();
			SearchHit[] searchHits = hits.getHits();

			List<QueueRecordEntity> currentDatas = Lists.newArrayList();

			// Converts the first batch, which holds up to bufferSize records.
			for (SearchHit hit : searchHits) {
				QueueRecordEntity e = MapUtil.toRecordEntity(hit.getSourceAsMap());
				currentDatas.add(e);
			}

			// The id from the first search. Each scroll call replaces it, and the last one
			// received is the one cleared.
			String scrollId = searchResponse.getScrollId();
			// When total is at most bufferSize, the first batch already holds every match and no
			// scroll call is made. Total 250 with bufferSize 100 gives page 3, so i takes the
			// values 1 and 2 for two scroll calls.
			if (total > bufferSize) {
				// 遍历从第二页开始遍历
				for (int i = 1; i < page; i++) {
					SearchScrollRequest searchScrollRequest = new SearchScrollRequest(scrollId);
					searchScrollRequest.scroll(scroll);

					SearchResponse response = restHighLevelClient.scroll(searchScrollRequest, RequestOptions.DEFAULT);
					SearchHits scrollHits = response.getHits();
					scrollId = response.getScrollId();

					Iterator<SearchHit> iterator = scrollHits.iterator();
					while (iterator.hasNext()) {
						QueueRecordEntity e = MapUtil.toRecordEntity(iterator.next().getSourceAsMap());
						currentDatas.add(e);
					}
				}
			}

			// 清除滚动查询上下文
			this.clearScroll(scrollId);
			// 按需查询QueueParamEntity
			if (includeParamEntity) {
				// Params are fetched only after the scroll is cleared, one search per record.
				this.setParamEntities(currentDatas);
			}

			return currentDatas;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public PageList<QueueRecordEntity> page(QueryVO params, boolean includeParamEntity) {
		try {
			int pageNo = params.getPageNo();
			int limit = params.getLimit();
			// 默认返回第一页
			pageNo = pageNo == 0 ? 1 : pageNo;

			// Only the second value of the pair MapUtil.page returns is used below, as the batch
			// size for the search and every scroll call.
			Pair<Integer, Integer> page = MapUtil.page(pageNo, limit);

			String applicationName = params.getApplicationName();
			String queueName = params.getQueueName();

			Assert.hasText(applicationName, "'applicationName' must not be empty");
			Assert.hasText(queueName, "'queueName' must not be empty");

			// This batch size is also the page size reported in the PageList.
			int bufferSize = page.getSecond();

			// 构建查询总数限制
			CountRequest countRequest = new CountRequest();
			countRequest.indices(asyncConfig.getStorageNameQueueRecordEntity());
			QueryBuilder queryBuilder = ElasticSearchBuilder.buildQueueRecordEntitySource(params);

			countRequest.query(queryBuilder);
			// The count, built from the same params, gives the total used to find the last page.
			CountResponse countResponse = restHighLevelClient.count(countRequest, RequestOptions.DEFAULT);

			// 获取总数
			long total = countResponse.getCount();

			// 获取总页数
			int pageTotal = (int) (total / bufferSize + (total % bufferSize > 0 ? 1 : 0));
			// 如果分页查询超过分页总数则设置成默认的最后一页
			pageNo = pageNo > pageTotal ? pageTotal : pageNo;

			// pageNo has been clamped before the PageList is built. With total 45 and bufferSize
			// 10, pageTotal is 5 and a request for page 8 becomes page 5; with total 0, pageTotal
			// and pageNo are both 0.
			PageList<QueueRecordEntity> pageList = new PageList<>(pageNo, bufferSize, total);

			// 构建查询条件
			SearchSourceBuilder sourceBuilder = ElasticSearchBuilder.buildQueueRecordEntitySource(params, 0, bufferSize);

			// 构建查询流程
			SearchRequest searchRequest = new SearchRequest(asyncConfig.getStorageNameQueueRecordEntity());
			searchRequest.source(sourceBuilder);

			Scroll scroll = new Scroll(TimeValue.timeValueMinutes(3L));
			searchRequest.scroll(scroll);

			// 执行查询请求
			SearchResponse searchResponse = restHighLevelClient.search(searchRequest, RequestOptions.DEFAULT);
			// The initial scroll id is kept because the else branch continues from it.
			String scrollId = searchResponse.getScrollId();

			List<QueueRecordEntity> currentDatas = Lists.newArrayList();

			// The first batch is the answer when page 1 is asked for or when one batch covers
			// every match. The second condition also covers pageNo 0 with total 0, which yields an
			// empty list.
			if (pageNo == 1 || total <= bufferSize) {
				// 处理查询结果
				SearchHits hits = searchResponse.getHits();

				Iterator<SearchHit> iterator = hits.iterator();
				while (iterator.hasNext()) {
					QueueRecordEntity e = MapUtil.toRecordEntity(iterator.next().getSourceAsMap());
					currentDatas.add(e);
				}
			} else {
				// 在第一页的基础上执行扫描式查询
				// The scroll id is replaced after every call because each response may carry a new
				// one. Each call also renews the three-minute keep-alive.
				for (int i = 0; i < pageTotal; i++) {
					// Scroll call i returns batch i + 2, because the initial search already used
					// batch 1. The loop makes pageTotal calls whatever pageNo is, so the batches
					// after the requested one are fetched and discarded.
					SearchScrollRequest searchScrollRequest = new SearchScrollRequest(scrollId);
					searchScrollRequest.scroll(scroll);

					SearchResponse response = restHighLevelClient.scroll(searchScrollRequest, RequestOptions.DEFAULT);
					SearchHits scrollHits = response.getHits();
					scrollId = response.getScrollId();

					// Keeps only the batch for pageNo. With pageNo 3 and bufferSize 10, i is 1 on
					// the second scroll call, which returns the third batch of 10 records.
					if (i == pageNo - 2) {
						Iterator<SearchHit> iterator = scrollHits.iterator();
						while (iterator.hasNext()) {
							QueueRecordEntity e = MapUtil.toRecordEntity(iterator.next().getSourceAsMap());
							currentDatas.add(e);
						}
					}
				}
			}

			// 清除滚动查询上下文
			this.clearScroll(scrollId);
			// 按需查询QueueParamEntity
			if (includeParamEntity) {
				// Params are looked up only for the kept page, after the scroll is cleared.
				this.setParamEntities(currentDatas);
			}

			// The page's records go into the PageList built earlier with the clamped pageNo,
			// bufferSize and total.
			pageList.addAll(currentDatas);

			return pageList;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void recoverStatus(String applicationName, String queueName, Date last, AsyncStatus interruptedRecoverStatus, String interruptedRecoverCause) {
		Assert.hasText(applicationName, "'applicationName' must not be empty");
		Assert.hasText(queueName, "'queueName' must not be empty");

		// Null arguments get defaults: the current time as last, FAILURE as the new status, and a
		// fixed cause text.
		last = Objects.isNull(last) ? new Date() : last;
		interruptedRecoverStatus = Objects.isNull(interruptedRecoverStatus) ? AsyncStatus.FAILURE : interruptedRecoverStatus;
		interruptedRecoverCause = Objects.isNull(interruptedRecoverCause) ? "失败，执行中断。" : interruptedRecoverCause;

		try {
			int bufferSize = ElasticsearchAsyncStorageConstants.getIndexDefaultBufferSize();

			// 构建查询总数限制
			CountRequest countRequest = new CountRequest();
			countRequest.indices(asyncConfig.getStorageNameQueueRecordEntity());
			// Counts records of this application and queue whose status is RUNNING, with last
			// handed to the builder. The search below uses the same criteria.
			QueryBuilder queryBuilder = ElasticSearchBuilder.buildQueueRecordEntityStatusSource(applicationName, queueName, last, AsyncStatus.RUNNING.getValue());

			countRequest.query(queryBuilder);
			CountResponse countResponse = restHighLevelClient.count(countRequest, RequestOptions.DEFAULT);

			// 获取总数
			long total = countResponse.getCount();

			// With nothing to recover the method returns before a scroll is opened, so there is no
			// context to clear.
			if (total <= 0) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("No data of interrupted.");
				}
				return;
			}

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Interrupted recover -> {}.", total);
			}


			// 获取页数
			int page = (int) (total / bufferSize + (total % bufferSize > 0 ? 1 : 0));

			// 构建查询条件
			SearchSourceBuilder sourceBuilder = ElasticSearchBuilder.buildQueueRecordEntityStatusSource(applicationName, queueName, last, AsyncStatus.RUNNING.getValue(), 0, bufferSize);

			// 构建查询流程
			SearchRequest searchRequest = new SearchRequest(asyncConfig.getStorageNameQueueRecordEntity());
			searchRequest.source(sourceBuilder);

			Scroll scroll = new Scroll(TimeValue.timeValueMinutes(3L));
			searchRequest.scroll(scroll);

			// 执行查询请求
			SearchResponse searchResponse = restHighLevelClient.search(searchRequest, RequestOptions.DEFAULT);
			// 处理查询结果
			SearchHits hits = searchResponse.getHits();
			SearchHit[] searchHits = hits.getHits();

			BulkRequest bulkRequest = new BulkRequest();

			// Each hit gets the new status and cause, and its whole map becomes a partial update
			// of that record's document. Nothing is sent until the bulk call at the end.
			for (SearchHit hit : searchHits) {
				QueueRecordEntity e = MapUtil.toRecordEntity(hit.getSourceAsMap());
				e.setStatus(interruptedRecoverStatus.getValue());
				e.setCause(interruptedRecoverCause);
				// 更新QueueRecordEntity
				UpdateRequest queueRecordEntityUpdateRequest = new UpdateRequest(asyncConfig.getStorageNameQueueRecordEntity(), e.getId());
				queueRecordEntityUpdateRequest.id(e.getId()).doc(MapUtil.toMap(e));
				bulkRequest.add(queueRecordEntityUpdateRequest);
			}

			String scrollId = searchResponse.getScrollId();
			// The batches are counted as in list: 1,200 running records with bufferSize 500 give 3
			// batches, the first search and then two scroll calls.
			if (total > bufferSize) {
				// 遍历从第二页开始遍历
				for (int i = 1; i < page; i++) {
					SearchScrollRequest searchScrollRequest = new SearchScrollRequest(scrollId);
					searchScrollRequest.scroll(scroll);

					SearchResponse response = restHighLevelClient.scroll(searchScrollRequest, RequestOptions.DEFAULT);
					SearchHits scrollHits = response.getHits();
					scrollId = response.getScrollId();

					Iterator<SearchHit> iterator = scrollHits.iterator();
					while (iterator.hasNext()) {
						QueueRecordEntity e = MapUtil.toRecordEntity(iterator.next().getSourceAsMap());
						e.setStatus(interruptedRecoverStatus.getValue());
						e.setCause(interruptedRecoverCause);
						// 更新QueueRecordEntity
						UpdateRequest queueRecordEntityUpdateRequest = new UpdateRequest(asyncConfig.getStorageNameQueueRecordEntity(), e.getId());
						queueRecordEntityUpdateRequest.id(e.getId()).doc(MapUtil.toMap(e));
						bulkRequest.add(queueRecordEntityUpdateRequest);
					}
				}
			}

			// 清除滚动查询上下文
			this.clearScroll(scrollId);

			// Every update from every batch goes out in one bulk call after the scroll is cleared.
			// In the 1,200-record example, that single request carries 1,200 update operations.
			restHighLevelClient.bulk(bulkRequest, RequestOptions.DEFAULT);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
