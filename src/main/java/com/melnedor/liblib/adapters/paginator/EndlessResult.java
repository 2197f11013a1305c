/*
 * Plain holder with no logic: until the setters run, fullCount is 0 and nextPage and result are
 * null, and nothing here checks or copies what it is given.
 */
package com.melnedor.liblib.adapters.paginator;

import java.util.List;

/**
 * One page answered to EndlessAsyncListAdapter: its items (null when the request failed), the
 * total number of items and the next page number as the server sends it.
 */
public class EndlessResult {
    private int fullCount;
    private String nextPage;
    /**
     * A raw List, so any element type can be stored; whoever reads it decides the type.
     */
    private List result;

    public int getFullCount() {
        return fullCount;
    }

    public void setFullCount(int fullCount) {
        this.fullCount = fullCount;
    }

    public String getNextPage() {
        return nextPage;
    }

    public void setNextPage(String nextPage) {
        this.nextPage = nextPage;
    }

    public List getResult() {
        return result;
    }

    public void setResult(List result) {
        this.result = result;
    }
}
