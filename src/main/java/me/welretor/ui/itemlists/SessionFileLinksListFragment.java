/*
 * Shows the file links of one item as a cursor-backed list, loading item-file rows for an item id
 * taken from the fragment arguments, in ascending display order. createCursorLoader reads
 * mItemFileItemId, which only getIntentArgs sets, so the arguments must be read before the loader
 * is built. After a load finishes, a single view metric lists column 1 of the rows. Tapping a row
 * records an attachment action metric and opens the link through UrlUtil.openFileUrl with the
 * injected proxy helper. Search, sync, fragment tracking, section headers and the options menu are
 * disabled or no-ops.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.tables.ItemFileTable;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.UrlUtil;
import me.welretor.util.proxyhelper.ProxyHelper;

import org.apache.commons.lang3.repacked.StringUtils;

public class SessionFileLinksListFragment extends AbstractListView {

    /**
     * Loader id returned by getLoaderIdentifier.
     */
    private static final int FILE_LINK_LOADER_ID = 1201;

    private Context mContext;

    private ListView mListView;

    private String mItemFileItemId;
    private String mSessionId;

    @Inject
    ProxyHelper mProxyHelper;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        mContext = activity;
        // Fills mProxyHelper, which onClicked later passes to UrlUtil.openFileUrl.
        WelreTorApplication.getInstance().appComponent().inject(this);
    }
    
    @Override
    public boolean isSectionEnabled() {
        return false;
    }
    
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mListView = (ListView) getAbsListView();
        // A zero cache colour hint is a transparent hint.
        mListView.setCacheColorHint(0);

    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {

    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        super.onLoadFinished(loader, cursor);

        trackFilesMetrics(cursor);

    }

    @Override
    protected void onItemSelection(AbsListView l, View v, int position, long id) {

        Cursor cursor = (Cursor) getAbstractAdapter().getItem(position);
        // Column 3 is passed to onClicked as the url, column 1 as the id recorded in the metric,
        // and column 6 as the download id.
        String fileupLoadId =  cursor.getString(3);
        String fileWindowTitle =  cursor.getString(1);
        
        long filedownloadId = cursor.getLong(6);

        // Only the value 1 counts as downloaded; 0 or any other value counts as not downloaded.
        final boolean isFileDownLoaded = cursor.getInt(7) == 1 ? true : false;

        onClicked(fileupLoadId, fileWindowTitle, position, isFileDownLoaded, filedownloadId);

    }

    @Override
    protected CursorLoader createCursorLoader(int id, Bundle args) {

        // The item filter comes only from the URI, with no selection arguments.
        return new CursorLoader(mContext, ItemFileTable.buildByItemFileItemId(mItemFileItemId),
                UtilCursor.IItemFileQuery.PROJECTION, null, null, "item_file_display_order ASC ");
    }

    @Override
    protected int getGroupColumn() {
        return 0;
    }

    @Override
    protected void getViewImpl(View view, Context context, Cursor cursor) {

        // Column 2 is the visible file name, drawn in the app's primary colour.
        String titleText = cursor.getString(2);
        
        TextView titleTextView = (TextView) view.findViewById(R.id.file_name_textView);
        titleTextView.setText(titleText);
        titleTextView.setTextColor(UIUtils.getPrimaryColor(mContext));
    }
    
    @Override
    protected View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false so the inflated row is returned without being added to the parent.
        return LayoutInflater.from(context).inflate(R.layout.session_file_list_item,
                parent, false);
    }

    @Override
    protected void getIntentArgs() {
      
        Bundle intent = getArguments();
	    
	    // Without arguments the list has no item to show, so an error toast appears, the host
	    // activity finishes, and both ids stay null.
	    if (intent == null) {
	          Toast.makeText(mContext, R.string.error_bad_screen_configuration_, Toast.LENGTH_SHORT).show();
	          getActivity().finish();
	    } else {
	    	
	        // "ARGS" holds the item id used in the loader URI; "sessionId" only appears in metric
	        // metadata.
	        mItemFileItemId = getArguments().getString("ARGS");
	        mSessionId = getArguments().getString("sessionId");
	    }

    }

    @Override
    protected void triggerDataSync() {
        //No Op
    }

    @Override
    protected int getLoaderIdentifier() {
        return FILE_LINK_LOADER_ID;
    }

    @Override
    protected void goSearch() {
        //No Op
        
    }

	@Override
	protected boolean isSearch() {
		return false;
	}

	@Override
	protected void trackFragmentView() {
		//No Op
	}

	@Override
	public String getViewTrackerConstant() { return "file"; }

    /**
     * Records an attachment tap with the row index, item id and session id.
     */
    private void trackFileAttachmentMetric(String urlString, int position) {
        MetricBuilder.create().setMetricType("action")
                .setIdentifier("attachmentButton")
                .addMetadata("FileId",urlString)
                .addMetadata("ItemId",mItemFileItemId)
                .addMetadata("AssociatedViewItemId",mSessionId)
                .addMetadata("View","list")
                .addMetadata("Index",position)
                .addMetadata("Type","file")
                .track();
    }

    /**
     * Set by the first non-null cursor, so the view metric is built at most once per fragment
     * instance.
     */
    private boolean hasViewBeenTracked = false;
    private void trackFilesMetrics(Cursor cursor) {
        if (!hasViewBeenTracked) {
            // A null cursor leaves the flag unset, so a later load can still report.
            if (cursor != null) {
                hasViewBeenTracked = true;
                MetricBuilder metricBuilder = MetricBuilder.create().setMetricType("view").setIdentifier("list");
                // The session id is attached only when non-empty, while the item id is never
                // attached here.
                if (!StringUtils.isEmpty(mSessionId)) {
                    metricBuilder.addMetadata("AssociatedViewItemId", mSessionId);
                }
                List<Object> fileLinks = new ArrayList<Object>();
                // Reads from the cursor's current position to its end; at position -1 with three
                // rows it collects three values.
                while (cursor.moveToNext()) {
                    String urlText = cursor.getString(1);
                    fileLinks.add(urlText);
                }
                // An empty cursor still sets the flag, but no metric is sent.
                if (fileLinks.size() > 0) {
                    metricBuilder.addMetadata("Files", fileLinks);
                    metricBuilder.track();
                }
            }
        }
    }
	

	
    /**
     * urlString is the link that gets opened, and fileDownLoadFileID is only the id recorded in
     * the metric.
     */
    protected void onClicked(final String urlString, String fileDownLoadFileID, int index, boolean isFileDownLoaded, long fileDownloadId){
        trackFileAttachmentMetric(fileDownLoadFileID, index);
        UrlUtil.openFileUrl(getActivity(), mProxyHelper, urlString, fileDownloadId, isFileDownLoaded);
    }

}
