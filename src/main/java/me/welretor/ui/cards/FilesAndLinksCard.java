/*
 * Lists an item's files and links, one row per ItemFile in the primary colour, showing the file's
 * name or its URL when the name is blank. The constructor reads a maximum row count from the
 * ListCardView attributes and injects a ProxyHelper through the application component. setup()
 * stores the item and session ids. When the list is longer than the maximum, it sets a pluralised
 * subtitle and asks the base class for a footer. A row click logs a metric and opens the file URL
 * through UrlUtil. View-all logs a metric and opens the full list screen with the stored ids, so
 * setup() must run before any click.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.model.ItemFile;
import me.welretor.ui.itemlists.SessionFileLinksListFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.UrlUtil;
import me.welretor.util.proxyhelper.ProxyHelper;

import org.apache.commons.lang3.repacked.StringUtils;

public class FilesAndLinksCard extends ListCardView<ItemFile> {

    /**
     * Assigned by injection at the end of the three-argument constructor, which the other two
     * constructors also reach.
     */
    @Inject ProxyHelper mProxyHelper;

    private String mItemFileItemId;
    private String mSessionId;
    /**
     * Comes from attribute index 1 and defaults to 0 when unset, in which case any non-empty list
     * gets a footer.
     */
    private int mCardMaxItem;

    public FilesAndLinksCard(Context context) {
        this(context, null);
    }

    public FilesAndLinksCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilesAndLinksCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ListCardView);
        // Index 1 is positional, so it depends on the attribute order in the ListCardView
        // styleable.
        this.mCardMaxItem =  attributes.getInt(1,0);
        attributes.recycle();
        WelreTorApplication.getInstance().appComponent().inject(this);
    }

    public void setup(List<ItemFile> data, String itemFileItemId, String viewTrackerConstant, String sessionId) {
        this.mItemFileItemId = itemFileItemId;
        this.mSessionId = sessionId;

        boolean addFooter = false;
        // For example, with a maximum of 3, five files set a subtitle for 5 files and add a
        // footer, while three files add none. Null data never adds a footer.
        if (data != null && data.size() > this.mCardMaxItem) {
            // The quantity string picks its plural form from the count and also inserts the count
            // into the text.
            super.mSubtitleMessage = this.getResources().getQuantityString(R.plurals.files, data.size(), data.size());
            addFooter = true;
        }

        super.setData(data, viewTrackerConstant, addFooter);
    }

    @Override
    public View createRowView(ItemFile itemFile, int pos) {
        View rowView = inflate(mContext, R.layout.list_card_simple_item, null);
        TextView fileNameTextView = (TextView) rowView.findViewById(R.id.list_card_simple_item_text);
        // A null, empty or whitespace-only name falls back to the file URL.
        String s = StringUtils.isBlank(itemFile.getName()) ? itemFile.getUrl() : itemFile.getName();
        fileNameTextView.setMaxLines(2);
        fileNameTextView.setText(s);
        fileNameTextView.setTextColor(UIUtils.getPrimaryColor(mContext));

        setupRowOnClickListener(rowView, itemFile, pos);

        return rowView;
    }

    /**
     * Left empty, so this card logs no impression metric.
     */
    @Override
    public void trackCardImpression() {
        //do nothing.
    }

    @Override
    public OnClickListener createViewAllOnClickListener(List<ItemFile> data) {
        return new OnClickListener() {
            @Override public void onClick(View v) {
                trackViewAll();
                // The ids are read when the click happens, so they reflect the most recent setup()
                // call.
                mContext.startActivity(
                    SessionFileLinksListFragmentActivity.createIntent(mContext, mItemFileItemId, mSessionId));
            }
        };
    }

    private void trackViewAll() {
        MetricBuilder
                .create()
                .setMetricType("action")
                .setIdentifier("sessionDetailButton")
                .addMetadata("Type", "linkAndFileCardViewAll")
                .addMetadata("ItemId", mItemFileItemId)
                .track();
    }

    private void setupRowOnClickListener(View view, final ItemFile itemFile, final int pos) {
        view.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View view) {
                // The metric's ItemId is the item id stored by setup(). pos is the row index that
                // createRowView received.
                trackFileClickedMetrics(mItemFileItemId, itemFile, pos);
                // The download id and downloaded flag are passed through so UrlUtil can decide how
                // to open the file.
                UrlUtil.openFileUrl(mContext, mProxyHelper, itemFile.getUrl(), itemFile.downloadId, itemFile.isDownloaded);

            }
        });
    }

    private void trackFileClickedMetrics(String sessionId, ItemFile itemFile, int pos) {
        MetricBuilder
            .create()
            .setMetricType("action")
            .setIdentifier("attachmentButton")
            .addMetadata("FileId", itemFile.getId())
            .addMetadata("Type", "file")
            .addMetadata("View", "item")
            .addMetadata("Index", pos)
            .addMetadata("ItemId", sessionId)
            .addMetadata("AssociatedViewItemId", sessionId)
            .track();
    }
}
