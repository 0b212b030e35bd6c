/*
 * Carries one page of query results together with the paging and status data needed to move
 * between pages: the rows of the current page, a zero-based page number, the page size, the total
 * row count over all pages, a return code and an error message. hasPrevPage and hasNextPage work
 * only from these numbers and never look at the list's own size. A null list counts as empty for
 * isEmpty and size.
 */
package com.tormetra.jcf.data;

import java.util.Iterator;
import java.util.List;

public class KAHResults extends ValueObject {

    private List resultList;

    /**
     * Zero-based page index; hasPrevPage treats 0 as the first page.
     */
    private int currentPageNumber;

    private int pageSize;

    private int returnCode;

    private String errorMessage;
    
    /**
     * Row count over all pages, not the size of resultList; hasNextPage compares against it.
     */
    private int totalSize;

    public static final int DEFAULT_PAGE_SIZE = 25;

    /**
     * Uses DEFAULT_PAGE_SIZE for the page size.
     */
    public KAHResults(int rc, String errMsg, int totSize, int curPage, List res) {
        super();
        returnCode = rc;
        errorMessage = errMsg;
        totalSize = totSize;
        currentPageNumber = curPage;
        resultList = res;
        pageSize = DEFAULT_PAGE_SIZE;
    }

    public KAHResults(int rc, String errMsg, int totSize, int curPage,
            int pageSize, List res) {
        super();
        returnCode = rc;
        errorMessage = errMsg;
        totalSize = totSize;
        currentPageNumber = curPage;
        resultList = res;
        this.pageSize = pageSize;
    }

    /**
     * Result for a successful query: return code 0 and no error message.
     */
    public KAHResults(int totSize, int curPage, int pageSize, List res) {
        super();
        returnCode = 0;
        errorMessage = null;
        totalSize = totSize;
        currentPageNumber = curPage;
        resultList = res;
        this.pageSize = pageSize;
    }

    /**
     * Returns the curPage.
     * 
     * @return int
     */
    public int getCurrentPageNumber() {
        return currentPageNumber;
    }

    /**
     * Returns the errorMessage.
     * 
     * @return String
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Returns the results.
     * 
     * @return List
     */
    public List getResultList() {
        return resultList;
    }

    public boolean isEmpty() {
        if (resultList != null) {
            return resultList.isEmpty();
        } else {
            return true;
        }
    }

    /**
     * Returns null rather than an empty iterator when there is no list, so callers must check
     * before iterating.
     */
    public Iterator iterator() {
        if (resultList != null) {
            return resultList.iterator();
        } else
            return null;
    }

    /**
     * Returns the returnCode.
     * 
     * @return int
     */
    public int getReturnCode() {
        return returnCode;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public int size() {
        if (resultList != null) {
            return resultList.size();
        } else {
            return 0;
        }
    }

    public boolean hasPrevPage() {
        if (currentPageNumber > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * With page size 25 on page 1, rows run up to 50; a total of 50 gives false, and 51 gives
     * true.
     */
    public boolean hasNextPage() {
        int maxResultInCurPage = (currentPageNumber + 1) * pageSize;
        if (maxResultInCurPage < totalSize) {
            return true;
        } else {
            return false;
        }
    }

    public int getPageSize() {
        return pageSize;
    }

}
