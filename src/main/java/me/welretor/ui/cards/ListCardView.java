/*
 * Abstract card that shows a list of items as rows, stacked vertically or in a horizontal
 * scroller, under a title and subtitle header with an optional "view all" control in the header or
 * the footer. The constructors call init, which inflates the card layout, binds its views, reads
 * the XML attributes and builds the row container. setData then stores the list, asks the subclass
 * for the view-all listener, rebuilds the views and reports an impression. Subclasses supply each
 * row view, the view-all listener and the impression tracking. In horizontal mode a pre-draw
 * listener reports which children are inside the scroller's visible area.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.welretor.R;
import me.welretor.ui.util.UIUtils;

import org.apache.commons.lang3.repacked.StringUtils;

public abstract class ListCardView<T> extends BaseCardView {

	@BindView(R.id.list_card_title)
	TextView mTitle;

	@BindView(R.id.list_card_subtitle)
	TextView mSubtitle;

	@BindView(R.id.list_card_view_all)
	TextView mViewAllHeader;

	@BindView(R.id.list_card_header)
	RelativeLayout mListCardHeader;

	@BindView(R.id.list_card_view_root)
	LinearLayout mRootLinearLayout;

	@BindView(R.id.list_card_footer)
	TextView mViewAllFooter;

	private LinearLayout mListContainer;
	protected Context mContext;

	protected List<T> mData;
	private String mViewTrackerConstant;
	protected String mTitleMessage;
	protected String mSubtitleMessage;
	/**
	 * NO_MAXIMUM_ROWS_SET (-1) means every item in mData gets a row.
	 */
	protected int mMaxListItems = NO_MAXIMUM_ROWS_SET;
	private View.OnClickListener mViewAllIntentOnClickListener;
	protected int mNumRows;
	protected boolean mIsHorizontal;
	/**
	 * With NO_MINIMUM_VIEW_ALL_LIMIT_SET (-1), only mMaxListItems decides whether the view-all
	 * control appears.
	 */
	protected int mMinItemsForViewAll = NO_MINIMUM_VIEW_ALL_LIMIT_SET;
	/**
	 * Only one listener is held, so adding a new one replaces the previous one.
	 */
	private VisibleHorizontalItemsListener mVisibleHorizontalItemsListener;
	private HorizontalScrollView mHorizontalScrollView;
	/**
	 * Chooses between the footer and the header view-all control. The two-argument setData leaves
	 * it unchanged, so it stays false unless the three-argument setData has set it.
	 */
	protected boolean mAddViewAllButtonFooter;

	private static final int NO_MAXIMUM_ROWS_SET = -1;
	private static final int NO_MINIMUM_VIEW_ALL_LIMIT_SET = -1;

	public interface VisibleHorizontalItemsListener {
		void onHorizontalScroll(Set<Integer> visibleItems);
	}

	public ListCardView(Context context) {
		this(context, null);
	}

	public ListCardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ListCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public List<T> getData() {
		return mData;
	}

	public int getMaxListItems() {
		return mMaxListItems;
	}

	public String getViewTrackerConstant() {
		return mViewTrackerConstant;
	}

	public void addVisibleHorizontalItemsListener(VisibleHorizontalItemsListener visibleHorizontalItemsListener) {
		mVisibleHorizontalItemsListener = visibleHorizontalItemsListener;
	}

	public void removeVisibleHorizontalItemsListener() {
		mVisibleHorizontalItemsListener = null;
	}

	/**
	 * Indexes count every child of the container. In vertical mode a divider comes before each
	 * row, so row n is at index 2n+1.
	 */
	@Nullable
	public View getListViewChild(int index) {
		return mListContainer == null ? null : mListContainer.getChildAt(index);
	}

	public int getNumRows() {
		return mNumRows;
	}

	/**
	 * A blank title hides the whole header layout, and nothing here makes it visible again.
	 */
	public void setTitleMessage(String titleMessage) {
		if (StringUtils.isNotBlank(titleMessage)) {
			mTitle.setText(titleMessage);
		} else {
			mListCardHeader.setVisibility(GONE);
		}
	}

	public void setSubTitleMessage(String subtitleMessage) {
		if (StringUtils.isNotBlank(subtitleMessage)) {
			mSubtitle.setVisibility(VISIBLE);
			mSubtitle.setText(subtitleMessage);
		} else {
			mSubtitle.setVisibility(GONE);
		}
	}

	public void showFooter() {
		mViewAllFooter.setVisibility(VISIBLE);
		mViewAllFooter.setTextColor(UIUtils.getPrimaryColor(mContext));
		mViewAllFooter.setOnClickListener(mViewAllIntentOnClickListener);
	}

	public void setFooterText(String footerText) {
		mViewAllFooter.setText(footerText);
	}

	public abstract void trackCardImpression();

	/**
	 * Creates the click listener for the "view all" button, or null if the card has none.
	 */
	@Nullable
	public abstract OnClickListener createViewAllOnClickListener(List<T> data);

	/**
	 * Builds the view for the row at the given position.
	 */
	public abstract View createRowView(T view, int pos);

	/**
	 * Overwrites the stored list, tracker constant and view-all listener, then rebuilds every row.
	 * The impression is reported only for a non-empty list.
	 */
	protected void setData(@NonNull List<T> data, String viewTrackerConstant) {
		mData = data;
		mViewTrackerConstant = viewTrackerConstant;

		// The listener has to exist before updateViews, because the view-all checks read it.
		mViewAllIntentOnClickListener = createViewAllOnClickListener(data);

		updateViews();

		if (mData != null && !mData.isEmpty()) {
			trackCardImpression();
		}
	}

	protected void setData(@NonNull List<T> data, String viewTrackerConstant, boolean addViewAllButtonFooter) {
		mData = data;
		mViewTrackerConstant = viewTrackerConstant;

		mViewAllIntentOnClickListener = createViewAllOnClickListener(data);

		mAddViewAllButtonFooter = addViewAllButtonFooter;

		updateViews();

		if (mData != null && !mData.isEmpty()) {
			trackCardImpression();
		}
	}

	/**
	 * Runs from the constructor, so mData is still null at this point.
	 */
	private void init(Context context, AttributeSet attributeSet) {
		mContext = context;
		View.inflate(mContext, R.layout.list_card_view, this);
		ButterKnife.bind(this);

		// The attributes must be read before the container is built, since mIsHorizontal decides
		// its orientation and where it is placed.
		if (attributeSet != null) {
			initAttributes(context, attributeSet);
		}

		mListContainer = new LinearLayout(mContext);
		mListContainer.setOrientation(mIsHorizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		mListContainer.setLayoutParams(lp);

		if(mIsHorizontal){
			mHorizontalScrollView = new HorizontalScrollView(mContext);
			mHorizontalScrollView.addView(mListContainer);
			mHorizontalScrollView.setHorizontalScrollBarEnabled(false);
			// The pre-draw listener fires before every draw pass, including while scrolling, so
			// visibility is reported again each time.
			mListContainer.getViewTreeObserver().addOnPreDrawListener(new ListCardViewPreDrawListener());

			LayoutInflater.from(mContext).inflate(R.layout.card_divider_no_margin, mRootLinearLayout);

			// Need to put horizontal scroll view after the divider.
			mRootLinearLayout.addView(mHorizontalScrollView);
		} else{
			mRootLinearLayout.addView(mListContainer);
		}

		// With no data this sets the card to GONE, so the card stays hidden until setData gives it
		// a non-empty list.
		updateViews();
	}

	private void initAttributes(Context context, AttributeSet attributeSet) {
		TypedArray attrs = getTypedArray(context, attributeSet, R.styleable.ListCardView);
		if (attrs != null) {
			try {
				mTitleMessage = attrs.getString(R.styleable.ListCardView_title_message);
				mSubtitleMessage = attrs.getString(R.styleable.ListCardView_subtitle_message);
				mMaxListItems = attrs.getInt(R.styleable.ListCardView_max_list_items, NO_MAXIMUM_ROWS_SET);
				mIsHorizontal = attrs.getBoolean(R.styleable.ListCardView_is_horizontal, false);
				mMinItemsForViewAll = attrs.getInt(R.styleable.ListCardView_min_items_for_viewall,
								NO_MINIMUM_VIEW_ALL_LIMIT_SET);
			} finally {
				// Recycling in finally releases the TypedArray even if reading an attribute
				// throws.
				attrs.recycle();
			}
		}
	}

	private TypedArray getTypedArray(Context context, AttributeSet attributeSet, int[] attr) {
		return context.obtainStyledAttributes(attributeSet, attr, 0, 0);
	}

	/**
	 * An empty or null list hides the card and leaves the old rows in place. Otherwise the header,
	 * the view-all control and the rows are rebuilt.
	 */
	protected void updateViews() {
		if (mData == null || mData.size() == 0) {
			setVisibility(GONE);
		} else {
			setVisibility(VISIBLE);
			setTitleMessage(mTitleMessage);
			setSubTitleMessage(mSubtitleMessage);
			if(mAddViewAllButtonFooter){
				setupViewAllButtonCardFooter();
			} else{
				setupViewAllButtonCardHeader();
			}

			updateList();
		}
	}

	/**
	 * Removes every existing child first, so each call rebuilds the rows from scratch. For
	 * example, 8 items with mMaxListItems 5 give mNumRows 5 and rows for positions 0 to 4.
	 */
	private void updateList() {
		mListContainer.removeAllViews();

		if (mData != null) {
			mNumRows = mData.size();
			if (mMaxListItems != NO_MAXIMUM_ROWS_SET) {
				mNumRows = Math.min(mData.size(), mMaxListItems);
			}

			for (int i = 0; i < mNumRows; i++) {
				T datum = mData.get(i);

				View newRow = createRowView(datum, i);

				addViewToCard(newRow, mNumRows, i);
			}
		}

		// This trailing divider also becomes a container child in horizontal mode, so it is
		// counted among the indexes the pre-draw listener reports.
		if(mAddViewAllButtonFooter){
			//If we have a view All footer add an extra card divider to better showcase that the extra row below isn't part of the list
			LayoutInflater.from(mContext).inflate(R.layout.card_divider_no_margin, mListContainer);
		}
	}

	/**
	 * In horizontal mode the row's own layout params supply its width and height, so each row must
	 * already have them set.
	 */
	private void addViewToCard(View view, int totalRows, int curRow){
		if(mIsHorizontal){
			int padding = (int) getResources().getDimension(R.dimen.card_inside_padding);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(view.getLayoutParams().width, view.getLayoutParams().height);
			// Every row gets left, top and bottom padding, and only the last row gets right
			// padding. This leaves a single padding gap between items and padding at both ends.
			lp.setMargins(padding,
							padding,
							(curRow == totalRows - 1) ? padding : 0,
							padding);
			mListContainer.addView(view, lp);
		} else{
			// In vertical mode a divider is added before each row, so the first row also sits
			// below a divider.
			LayoutInflater.from(mContext).inflate(R.layout.card_divider_no_margin, mListContainer);
			mListContainer.addView(view);
		}
	}

	/**
	 * Always hides the header view-all control. The footer follows the same threshold rule as the
	 * header version.
	 */
	private void setupViewAllButtonCardFooter() {
		mViewAllHeader.setVisibility(GONE);
		// The footer shows only when a listener exists and the list size is above min(max rows,
		// min items), where an unset value counts as Integer.MAX_VALUE. With max 5 and min unset,
		// 6 items show it and 5 hide it. With both unset it never shows.
		if (mViewAllIntentOnClickListener == null
						|| mData.size()
						<= Math.min(mMaxListItems == NO_MAXIMUM_ROWS_SET ? Integer.MAX_VALUE: mMaxListItems,
										mMinItemsForViewAll == NO_MINIMUM_VIEW_ALL_LIMIT_SET ?
														Integer.MAX_VALUE: mMinItemsForViewAll)
						) {
			//If all of the data is being shown with no "more" option, or if for
			// some reason we don't have view more action, but have view more visible
			// we'll hide the view more button for now.
			// This also needs to hide when the data set is completely removed in the case the user removes itens.
			mViewAllFooter.setVisibility(GONE);
		} else {
			showFooter();
		}

		// The footer text is set from the full list size and the title even when the footer is
		// hidden.
		if (StringUtils.isNotBlank(mTitleMessage)) {
			String footerText = String.format(getResources().getString(R.string.view_items), mData.size(), mTitleMessage);
			mViewAllFooter.setText(footerText);
		}
	}

	/**
	 * Uses the same threshold as the footer version, for example max 3 and min 10 give a threshold
	 * of 3.
	 */
	private void setupViewAllButtonCardHeader(){
		if (mViewAllIntentOnClickListener == null
						|| mData.size()
						<= Math.min(mMaxListItems == NO_MAXIMUM_ROWS_SET ? Integer.MAX_VALUE: mMaxListItems,
								mMinItemsForViewAll == NO_MINIMUM_VIEW_ALL_LIMIT_SET ?
												Integer.MAX_VALUE: mMinItemsForViewAll)
						) {
			//If all of the data is being shown with no "more" option, or if for
			// some reason we don't have view more action, but have view more visible
			// we'll hide the view more button for now.
			// This also needs to hide when the data set is completely removed in the case the user removes itens.
			mViewAllHeader.setVisibility(GONE);
		} else {
			mViewAllHeader.setVisibility(VISIBLE);
			mViewAllHeader.setTextColor(UIUtils.getPrimaryColor(mContext));
			mViewAllHeader.setOnClickListener(mViewAllIntentOnClickListener);
		}
	}

	/**
	 * Lists the container children whose bounds overlap the scroller's visible window. It does
	 * nothing when no listener is set.
	 */
	private class ListCardViewPreDrawListener implements ViewTreeObserver.OnPreDrawListener{
		@Override
		public boolean onPreDraw(){
			if(mVisibleHorizontalItemsListener != null){
				Set<Integer> visibleItems = new HashSet<>();

				for(int i=0;i<mListContainer.getChildCount();i++){
					View view = mListContainer.getChildAt(i);
					if(viewIsOnScreen(view)){
						visibleItems.add(i);
					}
				}

				mVisibleHorizontalItemsListener.onHorizontalScroll(visibleItems);
			}
			// Returning true lets the draw go ahead.
			return true;
		}

		/**
		 * The hit rect is in the container's coordinates, which are the scroll content
		 * coordinates. It is compared with a window offset by the current scroll. Any overlap
		 * counts, so partly visible items are included.
		 */
		private boolean viewIsOnScreen(View view){
			Rect bounds = new Rect();
			view.getHitRect(bounds);

			Rect scrollBounds = new Rect(mHorizontalScrollView.getScrollX(),
							mHorizontalScrollView.getScrollY(),
							mHorizontalScrollView.getScrollX() + mHorizontalScrollView.getWidth(),
							mHorizontalScrollView.getScrollY() + mHorizontalScrollView.getHeight());

			return Rect.intersects(scrollBounds, bounds);
		}
	}

}
