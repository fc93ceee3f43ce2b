/*
 * Wraps one page of a paged JSON response: the page number, page size, total item count and the
 * items themselves. Iterating the object walks the items list directly.
 */
package com.brararen.deeme.models;

import com.google.gson.annotations.SerializedName;

import java.util.Iterator;
import java.util.List;

public class PagedItems<T> implements Iterable<T> {

    public static final long FIRST_PAGE = 1;
    public long page;
    @SerializedName("items_per_page")
    public long itemsPerPage;
    public long total;
    @SerializedName("items")
    public List<T> items;

    public PagedItems() {
    }

    @SuppressWarnings("unused")
    public PagedItems(long page, long itemsPerPage, List<T> items, long total) {
        this.page = page;
        this.itemsPerPage = itemsPerPage;
        this.items = items;
        this.total = total;
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }

    /**
     * Cчитает количество страниц в пейджере
     */
    public int getPagesCount() {
        // Ceiling division: a total of 25 with 10 per page gives 2, and the remainder of 5 adds a
        // third page. An itemsPerPage of 0 throws ArithmeticException.
        int count = (int) (total / itemsPerPage);
        if (total % itemsPerPage != 0) {
            count++;
        }
        return count;
    }
}
