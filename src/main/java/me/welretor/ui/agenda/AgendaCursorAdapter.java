/*
 * Turns agenda items into list rows, either from a cursor or through direct calls to the static
 * newView and bindView with an Item. Binding sets a click handler that opens the item's details
 * and records a metric. It fills the title, location, time and waitlist indicator, and rebuilds a
 * strip of colored bars from the item's comma-separated colors. Rows are recycled, so binding
 * resets visibility, drawables and the color strip each time. A second bindView overload wraps the
 * main binding with a recommended-session header and a two-line title limit.
 */
package me.welretor.ui.agenda;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.regex.Pattern;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.model.Item;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;
import me.welretor.util.DateUtils;

import org.apache.commons.lang3.repacked.StringUtils;

public class AgendaCursorAdapter extends CursorAdapter {

    /**
     * Non-greedy and case-insensitive, so in "Talk <IMG src='a.png'>today" only the tag up to its
     * first ">" is removed, giving "Talk today".
     */
    private static final Pattern IMG_PATTERN = Pattern.compile("<img.*?>", Pattern.CASE_INSENSITIVE);

    private Context mContext;
    private Drawable mAddedDrawable;

    public AgendaCursorAdapter(Context context, Cursor c, int flags, boolean showAddToMyAgenda, Drawable addedDrawable) {
        super(context, c, flags);

        WelreTorApplication.getInstance().appComponent().inject(this);
        mContext = context;
        mAddedDrawable = addedDrawable;
    }

    protected void tearDown() {
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Uses the constructor's context rather than the one passed in, so every row is inflated
        // with that context.
        return newView(mContext, parent);
    }

    public static View newView(Context context, ViewGroup parent) {
        // Passing the parent with attachToRoot false gives the row its layout params without
        // adding it to the parent.
        View itemView = LayoutInflater.from(context).inflate(R.layout.agenda_list_item, parent, false);
        return itemView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The Item is built from the cursor's current row, which the adapter has positioned for
        // this view.
        Item item = new Item(cursor, true);
        bindView(mContext, view, item, mAddedDrawable);
    }

    public static void bindView(final Context context, View view, final Item item, @Nullable Drawable addedDrawable) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startItemOnClickActivity(item, context);
            }
        });
        TextView waitlist = (TextView) view.findViewById(R.id.agenda_list_item_waitlist_text);
        TextView title = (TextView) view.findViewById(R.id.agenda_list_item_title_text);
        TextView time = (TextView) view.findViewById(R.id.agenda_list_item_time_text);
        TextView itemLocation = (TextView) view.findViewById(R.id.agenda_list_item_location_text);
        // footer button and add to my agenda section

        BookmarkButton bookmarkButton = (BookmarkButton) view
                .findViewById(R.id.agenda_list_bookmark_button);
        // Queries the shared cache singleton on every bind, so the label reflects waitlist status
        // at bind time.
        waitlist.setVisibility(UserContextCacheImpl.getInstance().isWaitlisted(item.getId()) ? View.VISIBLE : View.GONE);

        bookmarkButton.setData(item, addedDrawable);
        // A null drawable, as passed by the recommended-session overload, makes the button use the
        // default add and added agenda icons.
        if (addedDrawable == null) {
            bookmarkButton.setDrawables(R.drawable.add_to_agenda, R.drawable.added_to_agenda);
        }
        if (StringUtils.isNotBlank(item.getLocation())) {
            itemLocation.setVisibility(View.VISIBLE);
            itemLocation.setText(item.getLocation());
            // Clears any marker icon left on this recycled row by an earlier booth-only binding.
            itemLocation.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        } else {
            // The booth identifier is shown only when the location is blank, and gets a
            // place-marker icon.
            if (StringUtils.isNotBlank(item.getBoothIdentifier())) {
                itemLocation.setVisibility(View.VISIBLE);
                itemLocation.setText(item.getBoothIdentifier());
                Drawable placeMarkerIcon = context.getResources().getDrawable(R.drawable.ic_maps_place);
                itemLocation.setCompoundDrawablesWithIntrinsicBounds(placeMarkerIcon, null, null, null);
            } else {
                itemLocation.setVisibility(View.GONE);
            }
        }
        Date end = item.getEndDate();
        Date start = item.getStartDate();

        title.setText(item.getName());
        time.setVisibility(View.VISIBLE);
        // When both dates exist, an unfinished item shows its period in the event's time zone in
        // dark text. A finished item shows a friendly end time, with title, time and location
        // grayed out.
        if (end != null && start != null) {

            if (!DateUtils.isInPast(end)) {
                time.setTextColor(context.getResources()
                        .getColor(R.color.dark_text_color));
                title.setTextColor(context.getResources()
                        .getColor(R.color.dark_text_color));

                time.setText(DateUtils.getPeriod(start, end, CloudConfigFileManager.getEventConfig(context).getTimeZone()));

            } else {

                time.setText(DateUtils.getFriendlyTime(end));
                time.setTextColor(context.getResources().getColor(
                        R.color.gray_text_color));
                title.setTextColor(context.getResources().getColor(
                        R.color.gray_text_color));
                itemLocation.setTextColor(context.getResources().getColor(
                        R.color.gray_text_color));
            }
        } else if (item.getDescription() != null) {
            String tmp = item.getDescription();
            // Image tags are stripped first so that converting the HTML to plain text leaves no
            // image placeholder. The result goes in the time field when there are no dates.
            tmp = IMG_PATTERN.matcher(tmp).replaceAll("");
            Spanned html = Html.fromHtml(tmp);
            time.setText(html.toString());
        } else {
            // Hidden only when there is neither a time nor a description to show.
            time.setVisibility(View.GONE);
        }

        String colors = item.getColors();
        // Split drops empty tokens and returns null for a null string. So "#FF0000,,#00FF00"
        // yields two colors, and a missing value yields no strips.
        String[] values = StringUtils.split(colors, ",");

        LinearLayout favColorLinearLayout = (LinearLayout) view.findViewById(R.id.agenda_list_item_side_indicator);
        // Removes strips added by an earlier bind so a recycled row does not accumulate bars.
        favColorLinearLayout.removeAllViews();
        if (values != null && values.length > 0) {
            for (String color : values) {
                try {
                    View v = new View(context);
                    v.setBackgroundColor(Color.parseColor(color));
                    // In a vertical container, height 0 with weight 1 lets the strips split the
                    // height equally; two colors give two equal halves.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            0, 1.0f
                    );
                    favColorLinearLayout.addView(v, layoutParams);
                } catch (Exception ex) {
                    DDLog.e(DDLog.DEFAULT_TAG, ex.getMessage(), ex);
                }
            }
        }
    }

    // binds the view, with the option to display a "Recommended Session" header on top of it
    public static void bindView(final Context context, View view, final Item item, boolean isRecommendedSession) {
        TextView recommendedSession = (TextView) view.findViewById(R.id.recommended_session_header);

        if (isRecommendedSession) recommendedSession.setVisibility(View.VISIBLE);
        else recommendedSession.setVisibility(View.GONE);

        // The null drawable selects the default bookmark icons inside the main bindView.
        bindView(context, view, item, null);
        TextView title = (TextView) view.findViewById(R.id.agenda_list_item_title_text);
        // Caps the title at two lines ending in an ellipsis. The main bindView does not set these,
        // so rows bound only through it keep the layout's own settings.
        if (title != null) {
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setMaxLines(2);
        }

    }

    /**
     * Starts an ItemDetailsFragmentActivity for the item and tracks the click
     */
    protected static void startItemOnClickActivity(Item item, Context context) {
            // The metric is recorded before the activity starts, so a click is counted even if
            // starting the activity throws.
            Intent intent = ItemDetailsFragmentActivity.createItemDetailsIntent(item.getId(), context);
            trackItemClick(item);
            context.startActivity(intent);
    }


    private static void trackItemClick(Item item) {
        MetricBuilder metric = MetricBuilder.create().setMetricType("action").setIdentifier("itemButton")
                .addMetadata("ItemId", item.getId())
                .addMetadata("View", "list");
        // -1 marks an item without an algorithm id, and that value is left out of the metric. An
        // empty header id is likewise omitted.
        if (item.getAlgorithmId() != -1)
            metric.addMetadata("AlgorithmId", item.getAlgorithmId());

        if (StringUtils.isNotEmpty(item.getHeaderId()))
            metric.addMetadata("HeaderId", item.getHeaderId());
        metric.track();
    }
}
