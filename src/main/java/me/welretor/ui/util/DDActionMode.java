package me.welretor.ui.util;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * The text selection menu of the messaging texts: only the editing entries (cut, copy, paste,
 * select all), without the entries that hand the text to other apps such as share or web search.
 */
public class DDActionMode implements ActionMode.Callback {

    private final TextView mTextView;

    public DDActionMode(TextView textView) {
        mTextView = textView;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        for (int i = menu.size() - 1; i >= 0; i--) {
            int itemId = menu.getItem(i).getItemId();
            if (itemId != android.R.id.cut && itemId != android.R.id.copy
                    && itemId != android.R.id.paste && itemId != android.R.id.selectAll) {
                menu.removeItem(itemId);
            }
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return mTextView.onTextContextMenuItem(item.getItemId());
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
