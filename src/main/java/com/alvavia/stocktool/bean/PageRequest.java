package com.alvavia.stocktool.bean;

/**
 * Plain holder with no validation. pageNo and pageSize start at 0, and sortField and sortOrder
 * start as null until set. Any value is accepted.
 */
public class PageRequest {

    private int pageNo;

    private int pageSize;

    private String sortField;

    private String sortOrder;

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getSortField() {
        return sortField;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }
}
