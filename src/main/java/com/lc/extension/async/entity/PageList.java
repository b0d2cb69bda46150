/*
 * An ArrayList holding one page of results that also carries the page number, page size and total
 * match count of the query that produced it.
 */
package com.lc.extension.async.entity;

import java.util.ArrayList;

/**
 * 分页结果列表
 *
 */
public class PageList<T> extends ArrayList<T> {

    private static final long serialVersionUID = 1L;

    /**
     * 页码
     */
    private final int pageNo;

    /**
     * 每页数量
     */
    private final int limit;

    /**
     * 总数
     */
    private final long total;

    /**
     * Starts empty; the rows are added afterwards through the ArrayList methods.
     */
    public PageList(int pageNo, int limit, long total) {
        this.pageNo = pageNo;
        this.limit = limit;
        this.total = total;
    }

    /**
     * 获取页码
     */
    public int getPageNo() {
        return pageNo;
    }

    /**
     * 获取每页数量
     */
    public int getLimit() {
        return limit;
    }

    /**
     * 获取总数
     */
    public long getTotal() {
        return total;
    }
}
