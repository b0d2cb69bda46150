/*
 * Exercises the map-reading and paging helpers and the system-property getters of the storage
 * constants. It checks typed reads, defaults for missing or null input, and the raising of
 * out-of-range settings. The second test clears its properties in a finally block so that later
 * tests see them unset.
 */
package com.lc.extension.async.storage;

import static org.assertj.core.api.Assertions.assertThat;

import com.lc.extension.async.storage.constants.ElasticsearchAsyncStorageConstants;
import com.lc.extension.async.storage.utils.ConvertUtil;
import com.lc.extension.async.storage.utils.MapUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.data.util.Pair;

/**
 * 文档读取与系统属性的规则
 */
class ElasticsearchAsyncStorageRulesTest {

    @Test
    void mapUtilReadsTypedValues() {
        Map<String, Object> data = new HashMap<>();
        data.put("permitAmount", 42);
        data.put("readRetryTimes", "12");
        data.put("Subject", "pay");
        data.put("scores", Arrays.asList(1, 0.5d, "x"));
        // The Integer 42 comes back as the string "42", and on the next line the string "12"
        // parses to the Integer 12, so conversion is covered in both directions.
        assertThat(MapUtil.getString(data, "permitAmount")).isEqualTo("42");
        assertThat(MapUtil.getInteger(data, "readRetryTimes")).isEqualTo(12);
        assertThat(MapUtil.<String>getCaseInsensitive(data, "SUBJECT")).isEqualTo("pay");
        assertThat(MapUtil.getFloat(data, "permitAmount")).isEqualTo(42f);
        assertThat(MapUtil.getFloatOrDoubleOrInteger(data, "permitAmount")).isEqualTo(42f);
        // A missing key yields 0f, not null.
        assertThat(MapUtil.getFloatOrDoubleOrInteger(data, "missing")).isEqualTo(0f);
        // Each element is converted on its own: Integer 1 becomes 1f, Double 0.5 becomes 0.5f, and
        // the non-numeric "x" becomes null in its slot without failing the whole list.
        assertThat(MapUtil.getFloatsOrDoubleOrInteger(data, "scores")).containsExactly(1f, 0.5f, null);
        assertThat(MapUtil.getString(null, "permitAmount", "default")).isEqualTo("default");
        assertThat(ConvertUtil.convertToFloat(0.1d)).isEqualTo(0.1f);
        // Page 3 of size 20 starts at offset (3-1)*20 = 40, while page 0 is expected to give
        // offset 0 rather than -20.
        assertThat(MapUtil.page(3, 20)).isEqualTo(Pair.of(40, 20));
        assertThat(MapUtil.page(0, 20)).isEqualTo(Pair.of(0, 20));
    }

    @Test
    void constantsClampSystemProperties() {
        try {
            // Buffer size 0, replicas -1 and shards -1 are all below range, and the getters are
            // expected to return 1, 0 and 1 instead.
            System.setProperty(ElasticsearchAsyncStorageConstants.KEY_ES_INDEX_DEFAULT_BUFFER_SIZE, "0");
            System.setProperty(ElasticsearchAsyncStorageConstants.KEY_ES_NUMBER_OF_REPLICAS, "-1");
            System.setProperty(ElasticsearchAsyncStorageConstants.KEY_ES_NUMBER_OF_SHARDS, "-1");
            assertThat(ElasticsearchAsyncStorageConstants.getIndexDefaultBufferSize()).isEqualTo(1);
            assertThat(ElasticsearchAsyncStorageConstants.getNumberOfReplicas()).isEqualTo(0);
            assertThat(ElasticsearchAsyncStorageConstants.getNumberOfShards()).isEqualTo(1);
            assertThat(ElasticsearchAsyncStorageConstants.getIndexMappingDynamic()).isFalse();
        } finally {
            System.clearProperty(ElasticsearchAsyncStorageConstants.KEY_ES_INDEX_DEFAULT_BUFFER_SIZE);
            System.clearProperty(ElasticsearchAsyncStorageConstants.KEY_ES_NUMBER_OF_REPLICAS);
            System.clearProperty(ElasticsearchAsyncStorageConstants.KEY_ES_NUMBER_OF_SHARDS);
        }
    }
}
