package me.welretor.util;

/**
 * The contract between a screen's search box and the list it searches.
 */
public final class SearchHelper {

    /**
     * Only a holder for SearchHandler; it is never instantiated.
     */
    private SearchHelper() {
    }

    /**
     * Implemented by lists that can be searched: onSearch gets each submitted query, and
     * onSearchClose is called when the search is left, so the full list comes back.
     */
    public interface SearchHandler {
        void onSearch(String query);

        void onSearchClose();
    }
}
