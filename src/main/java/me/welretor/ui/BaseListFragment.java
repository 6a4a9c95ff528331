package me.welretor.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.SearchHelper;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * A screen built around one list. The layout (getViewIdToInflate) holds the list as
 * android:id/list and the empty text as android:id/empty. With search enabled the toolbar gets a
 * search field whose text goes to the fragment when it is a SearchHelper.SearchHandler.
 */
public abstract class BaseListFragment extends BaseFragment {

    /**
     * The toolbar search field; null until the options menu is built with search enabled.
     */
    protected GlobalSearchView globalSearchView;
    /**
     * Null until onCreateView runs, so setEmptyText works only after the view is created.
     */
    protected TextView mEmptyView;
    private AbsListView mListView;
    private boolean mSearchEnabled;

    /**
     * Subclasses may return their own layout, but it must still hold an AbsListView as
     * android:id/list and a TextView as android:id/empty, or the casts in onCreateView fail.
     */
    @LayoutRes
    public int getViewIdToInflate() {
        return R.layout.base_list_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getViewIdToInflate(), container, false);
        mListView = (AbsListView) view.findViewById(android.R.id.list);
        mEmptyView = (TextView) view.findViewById(android.R.id.empty);
        // Taps are forwarded to onListItemClick. Subclasses override that method; setting another
        // listener on the list would stop the calls.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(mListView, view, position, id);
            }
        });
        return view;
    }

    public AbsListView getAbsListView() {
        return mListView;
    }

    /**
     * Called when a row of the list is tapped; the position counts header rows too.
     */
    public void onListItemClick(AbsListView list, View v, int position, long id) {
    }

    public void setEmptyText(String text) {
        mEmptyView.setText(text);
    }

    /**
     * This only turns the menu on. Passing false later does not call setHasOptionsMenu(false); it
     * just keeps the search item out of the next menu build. Call it before the menu is created.
     */
    public void setSearchEnabled(boolean searchEnabled) {
        mSearchEnabled = searchEnabled;
        if (searchEnabled) {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (mSearchEnabled) {
            // A new view is made on every menu build, so the field's text and open state are not
            // kept when the menu is rebuilt.
            globalSearchView = new GlobalSearchView(getActivity());
            MenuItem searchItem = menu.add(Menu.NONE, R.id.menu_global_search, Menu.NONE, R.string.search);
            searchItem.setActionView(globalSearchView);
            MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    /**
     * True while the search field is open.
     */
    public boolean isSearchVisible() {
        return globalSearchView != null && globalSearchView.isInputVisible();
    }

    /**
     * Empties and closes the search field.
     */
    public void quitSearch() {
        // Clearing first fires the text watcher with an empty query, so a SearchHandler sees the
        // search reset before the field closes. This needs the menu to have been built with search
        // enabled.
        globalSearchView.clearSearch();
        globalSearchView.setInputVisible(false, false);
        UIUtils.hideKeyboard(globalSearchView);
    }

    /**
     * The metric for a search shown in the list: identifier with the query and the number of
     * results. Null when no search is typed, since there is nothing to report then.
     */
    protected MetricBuilder buildListSearchMetric(Cursor cursor, GlobalSearchView searchView, String identifier) {
        // Text that is only spaces counts as no search. A null cursor reports a count of 0.
        if (searchView == null || StringUtils.isBlank(searchView.getText())) {
            return null;
        }
        return MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier(identifier)
                .addMetadata("Query", searchView.getText())
                .addMetadata("Count", cursor != null ? cursor.getCount() : 0);
    }

    /**
     * Fragments that are not a SearchHandler ignore the text.
     */
    private void onSearchTextChanged(String query) {
        if (this instanceof SearchHelper.SearchHandler) {
            ((SearchHelper.SearchHandler) this).onSearch(query);
        }
    }

    private void onSearchClosed() {
        if (this instanceof SearchHelper.SearchHandler) {
            ((SearchHelper.SearchHandler) this).onSearchClose();
        }
    }

    /**
     * The search field in the toolbar: a search button that opens a text field. Typing searches;
     * the button on an open field closes it.
     */
    public class GlobalSearchView extends LinearLayout {

        private final EditText mInput;

        public GlobalSearchView(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            mInput = new EditText(context);
            mInput.setSingleLine(true);
            mInput.setHint(R.string.search);
            mInput.setVisibility(GONE);
            mInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // This fires on every edit, including the clearing in clearSearch, so each
                    // keystroke runs a search.
                    onSearchTextChanged(s.toString());
                }
            });
            // A width of 0 with weight 1 lets the field take all the room left beside the button.
            addView(mInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

            ImageButton searchButton = new ImageButton(context);
            searchButton.setImageResource(android.R.drawable.ic_menu_search);
            searchButton.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            searchButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing clears the text before onSearchClosed, so the handler first gets
                    // onSearch with an empty string and then onSearchClose.
                    if (isInputVisible()) {
                        quitSearch();
                        onSearchClosed();
                    } else {
                        setInputVisible(true, true);
                    }
                }
            });
            addView(searchButton);
        }

        public String getText() {
            return mInput.getText().toString();
        }

        public void setQueryHint(String hint) {
            mInput.setHint(hint);
        }

        public void clearSearch() {
            mInput.setText("");
        }

        public boolean isInputVisible() {
            return mInput.getVisibility() == VISIBLE;
        }

        /**
         * Opens or closes the text field; with requestFocus an opened field gets the keyboard.
         */
        public void setInputVisible(boolean visible, boolean requestFocus) {
            // GONE rather than INVISIBLE, so a closed field takes no room and isInputVisible reads
            // false.
            mInput.setVisibility(visible ? VISIBLE : GONE);
            if (visible && requestFocus) {
                UIUtils.showKeyboard(getActivity(), mInput);
            }
        }
    }
}
