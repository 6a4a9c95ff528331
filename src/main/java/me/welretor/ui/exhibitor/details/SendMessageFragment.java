package me.welretor.ui.exhibitor.details;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.db.tables.ItemTable;
import me.welretor.job.ApiJobManager;
import me.welretor.job.RequestMeetingJob;
import me.welretor.model.Item;
import me.welretor.model.User;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.itemlists.UtilCursor;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * Fragment for sending an exhibitor a message
 */
public class SendMessageFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	// Extras
	private static final String ARG_ITEM_ID = "itemId";

	// Loaders
	private static final int LOADER_ITEM_ID = 100;

	/**
	 * Filled by SendMessageFragment_MembersInjector in onCreate; used only when the send menu item
	 * is chosen.
	 */
	@Inject ApiJobManager mApiJobManager;

	private String mItemId;
	/**
	 * Stays null until the item loader delivers a row, so the "to" field and default message are
	 * never built from a missing name.
	 */
	private String mItemName;

	@BindView(R.id.send_message_fragment_to_email) TextView mToEmailTextView;
	@BindView(R.id.send_message_fragment_from_email) TextView mFromEmailTextView;
	@BindView(R.id.send_message_fragment_message) EditText mMessageEditText;

	/**
	 * Create a new instance of this fragment
	 *
	 * @param itemId - Item id of the exhibitor
	 * @return New instance of this fragment
	 */
	public static SendMessageFragment newInstance(String itemId) {
		SendMessageFragment fragment = new SendMessageFragment();
		Bundle args = new Bundle();
		args.putString(ARG_ITEM_ID, itemId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		switch (id) {
			case LOADER_ITEM_ID:
				// The query is keyed on mItemId, so onCreate must set it before onCreateView
				// starts this loader.
				return new CursorLoader(getActivity(), ItemTable.buildItemUri(mItemId), UtilCursor.IItemsQuery.PROJECTION, null, null, null);
		}
		// Any loader id other than LOADER_ITEM_ID gets no loader.
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// An empty cursor leaves the views untouched and keeps whatever the user has typed so far.
		if (data != null && data.moveToFirst()) {
			Item item = new Item(data, false);
			mItemName = item.getName();
			updateViews();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WelreTorApplication.getInstance().appComponent().inject(this);
		// Without an item id there is no exhibitor to message, so the error toast is shown and the
		// hosting activity is closed.
		if (getArguments() != null && getArguments().containsKey(ARG_ITEM_ID)) {
			mItemId = getArguments().getString(ARG_ITEM_ID);
		} else {
			Toast.makeText(getActivity(), getActivity().getString(R.string.error), Toast.LENGTH_SHORT).show();
			getActivity().finish();
		}
		setHasOptionsMenu(true);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_send_message, container, false);
		ButterKnife.bind(this, view);

		// Start loader to pull data from storage
		getLoaderManager().restartLoader(LOADER_ITEM_ID, null, this);

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.compose_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
			case android.R.id.home: {
				getActivity().finish();
				break;
			}
			case R.id.menu_send: {
				sendMessage();
				// The activity closes right after the job is queued; the send result is never
				// awaited here, and the toast is the only feedback.
				getActivity().finish();
				break;
			}
			default:
				result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * Change the values in the UI based on the last retrieved values
	 */
	private void updateViews() {
		User user = StateManager.getUser(getActivity());

		// Set the emails
		mToEmailTextView.setText(mItemName);
		mFromEmailTextView.setText(user.getUserName());

		// Create the default message
		// Only fills an empty field, so text already in the field is kept on later loads.
		if (mMessageEditText.getText().length() == 0) {
			String defaultString = generateDefaultMessageText(user);
			mMessageEditText.setText(defaultString);

			// Move the cursor to the end of the text
			mMessageEditText.setSelection(defaultString.length());
		}
	}

	/**
	 * Generate the message that should be set by default
	 *
	 * @param user - User information
	 * @return String to use for the default
	 */
	private String generateDefaultMessageText(User user) {
		String eventName = EventConfigManager.getInstance(getActivity()).getEventConfig().getName();
		String signature = generateSignature(user);

		// The event name is passed twice because the string resource takes it in two placeholders,
		// followed by the item name and the signature.
		String fmt = getString(R.string.send_message_body, eventName, eventName, mItemName, signature);
		return fmt;
	}

	/**
	 * Generate a signature to use for the current user
	 *
	 * @param user - User information
	 * @return String of the users signature
	 */
	private String generateSignature(User user) {
		String signature = "";

		// Null first or last names are concatenated as the text "null".
		String name = user.getFirstName() + " " + user.getLastName();
		String title = user.getTitle();
		String company = user.getCompany();
		String username = StateManager.getUsername(getActivity());

		signature += "\n\n" + name;
		// The title and company are joined through the title_at_company template only when both
		// are non-blank; otherwise just the one present is used, and if neither is present the
		// line is left out.
		if (!StringUtils.isBlank(title) && !StringUtils.isBlank(company)) {
			signature += "\n" + getString(R.string.title_at_company, title, company);
		} else if (!StringUtils.isBlank(title)) {
			signature += "\n" + title;
		} else if (!StringUtils.isBlank(company)) {
			signature += "\n" + company;
		}

		// The username always ends the signature, even when the title and company are both blank.
		signature += "\n" + username;
		return signature;
	}

	/**
	 * Actually perform the message sending action via the API
	 */
	private void sendMessage() {
		// The job runs in the background; the "sent" toast only means the job was queued, not that
		// delivery succeeded.
		mApiJobManager.addJobInBackground(new RequestMeetingJob(mItemId, mMessageEditText.getText().toString()));
		Toast.makeText(getActivity(), getString(R.string.message_sent), Toast.LENGTH_LONG).show();
	}
}
