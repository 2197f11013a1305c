/*
 * Gson-mapped envelope for one page of a paged server response, holding the total count, the next
 * page reference and that page's contents.
 */
package com.melnedor.client.server;

import com.google.gson.annotations.SerializedName;

public class PaginatorServerResponse<T> {

    @SerializedName("totalItems")
    private int totalItems;

    @SerializedName("nextPage")
    private String nextPage;

    /**
     * The list key maps to item. Gson can fill it as T only when the full generic type is known,
     * for example from a Retrofit method's declared return type.
     */
    @SerializedName("list")
    private T item;

    public int getTotalItems() {
        return totalItems;
    }

    public void setTotalItems(int totalItems) {
        this.totalItems = totalItems;
    }

    public String getNextPage() {
        return nextPage;
    }

    public void setNextPage(String nextPage) {
        this.nextPage = nextPage;
    }

    public T getItem() {
        return item;
    }

    public void setItem(T item) {
        this.item = item;
    }

}
