/*
 * Wraps another adapter and adds one extra row while hasMore is true. Drawing that row sends the
 * next page request, and the loading flag keeps only one request in flight. nextPage, hasMore and
 * loading are changed only by getView and the handler, both on the main thread. A DataSetObserver
 * forwards the wrapped adapter's changes, so the list refreshes when the wrapped data changes.
 */
package com.melnedor.liblib.adapters.paginator;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import java.util.List;

/**
 * Shows the rows of a DecorableBaseAdapter followed by a loading row while more pages may exist.
 * When the loading row is shown the next page is asked for with requestItemsAsync; the answer
 * comes back through the handler's notifyResult (on the main thread), is appended to the wrapped
 * adapter, and tells whether paging goes on.
 */
public abstract class EndlessAsyncListAdapter extends BaseAdapter {

    public interface EndlessResponseHandler {
        void notifyResult(EndlessResult result);
    }

    private final Context context;
    private final DecorableBaseAdapter wrapped;
    private int nextPage;
    /**
     * Starts true so the loading row, and with it the first request, appears even over an empty
     * adapter.
     */
    private boolean hasMore = true;
    /**
     * Set before requestItemsAsync and cleared in the handler; while it is true, redrawing the
     * loading row sends no second request.
     */
    private boolean loading = false;

    private final EndlessResponseHandler handler = new EndlessResponseHandler() {
        @Override
        public void notifyResult(EndlessResult result) {
            loading = false;
            List items = result.getResult();
            // Kept so a bad next page leaves the number unchanged and the check below can see that
            // paging did not advance.
            int requestedPage = nextPage;
            try {
                // Integer.parseInt(null) also throws NumberFormatException, so a null next page
                // falls back the same way.
                nextPage = Integer.parseInt(result.getNextPage());
            } catch (NumberFormatException e) {
                nextPage = requestedPage;
            }
            // A null list adds nothing and also ends paging. For example, asking for page 2 and
            // getting next page "3" with 20 of 45 items loaded keeps hasMore true; a next page of
            // "2" or a full count of 20 makes it false.
            if (items != null) {
                wrapped.addItems(items);
            }
            // Paging stops on a failed or empty page, when the next page does not move forward,
            // or once every item has been loaded.
            hasMore = items != null && !items.isEmpty() && nextPage > requestedPage
                    && wrapped.getCount() < result.getFullCount();
            // This reaches the adapter through the observer registered in the constructor, which
            // is how the loading row disappears once hasMore is false.
            wrapped.notifyDataSetChanged();
        }
    };

    /**
     * @param firstPageLoaded true when wrapped already holds page firstPage, so paging goes on
     *                        from the page after it
     */
    public EndlessAsyncListAdapter(Context context, DecorableBaseAdapter wrapped, int firstPage,
                                   boolean firstPageLoaded) {
        this.context = context;
        this.wrapped = wrapped;
        // For example, firstPage 1 already loaded makes the first request ask for page 2.
        this.nextPage = firstPageLoaded ? firstPage + 1 : firstPage;
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    /**
     * Asks for page numPage; the answer must reach handler.notifyResult on the main thread.
     */
    protected abstract void requestItemsAsync(int numPage, EndlessResponseHandler handler);

    private boolean isLoadingRow(int position) {
        // The loading row sits one past the last wrapped item; this position exists only while
        // hasMore is true.
        return position == wrapped.getCount();
    }

    @Override
    public int getCount() {
        return wrapped.getCount() + (hasMore ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return isLoadingRow(position) ? null : wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return isLoadingRow(position) ? -1 : wrapped.getItemId(position);
    }

    @Override
    public int getViewTypeCount() {
        // The loading row uses IGNORE_ITEM_VIEW_TYPE, so no extra view type is counted for it.
        return wrapped.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return isLoadingRow(position) ? IGNORE_ITEM_VIEW_TYPE : wrapped.getItemViewType(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isLoadingRow(position) && wrapped.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isLoadingRow(position)) {
            return wrapped.getView(position, convertView, parent);
        }
        if (!loading) {
            loading = true;
            // Called from inside getView, so the subclass must return quickly and deliver the
            // result later.
            requestItemsAsync(nextPage, handler);
        }
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        return progressBar;
    }
}
