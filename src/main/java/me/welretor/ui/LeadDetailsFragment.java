/*
 * Shows one lead and lets the user rate it and edit its note. createInstance stores the lead id
 * and id type in the arguments, and onActivityCreated starts the loader. onCreateLoader turns
 * those arguments into a temp-id or server-id URI, and onLoadFinished builds mLead from the first
 * row and fills the views through updateViews. A rating tap or a confirmed note edit changes mLead
 * in place, then calls saveLead, which redraws the views and hands the lead to an update action
 * set to sync. Until a row arrives mLead is null, so the rating buttons and the note dialog do
 * nothing.
 */
package me.welretor.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.tables.LeadsTable;
import me.welretor.model.Lead;
import me.welretor.model.LeadUser;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.offline.LeadContentProviderAction;
import me.welretor.views.CircularPersonView;
import me.welretor.views.ColoredButton;
import me.welretor.views.RoundedButton;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * One scanned lead: who it is, its sync state, a bad / neutral / good rating and a note. Changes
 * are stored at once and synced in the background.
 */
public class LeadDetailsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The id type: a synced lead is opened by its server id, an unsynced one by its temporary id.
     */
    public static final int ID_TYPE_SERVER = 0;
    /**
     * Only the value 1 selects the temporary-id URI in onCreateLoader; any other id type is
     * queried as a server id.
     */
    public static final int ID_TYPE_TEMP = 1;

    /**
     * These are the stored rating values; 0 means no rating, which is what tapping the selected
     * button again stores.
     */
    static final int QUALIFICATION_BAD = 1;
    static final int QUALIFICATION_NEUTRAL = 2;
    static final int QUALIFICATION_GOOD = 3;

    private static final int LEAD_LOADER_ID = 1701;
    private static final String ARG_LEAD_ID = "leadId";
    private static final String ARG_ID_TYPE = "idType";

    @BindView(R.id.activity_info_userImg) CircularPersonView mUserImg;
    @BindView(R.id.user_name) TextView mUserName;
    @BindView(R.id.user_position) TextView mUserPosition;
    @BindView(R.id.user_company) TextView mUserCompany;
    @BindView(R.id.syncing_image_view) ImageView mSyncingImageView;
    @BindView(R.id.card_view) CardView mCardView;
    @BindView(R.id.note_textview) TextView mNoteTextView;
    @BindView(R.id.lead_details_header_layout) RelativeLayout mDetailsHeader;
    @BindView(R.id.lead_details_add_note_button) ColoredButton mAddNote;
    @BindView(R.id.lead_qualification_bad_button) RoundedButton mQualBadButton;
    @BindView(R.id.lead_qualification_neutral_button) RoundedButton mQualNeutralButton;
    @BindView(R.id.lead_qualification_good_button) RoundedButton mQualGoodButton;
    @BindView(R.id.lead_qualification_label) TextView mQualLabel;
    @BindView(R.id.lead_notes_label) TextView mNotesLabel;

    /**
     * Set in onAttach, before onCreateView uses it for the header colour and the add-note button.
     */
    private Context mContext;
    /**
     * Null until the loader returns a row, and rebuilt from the cursor on each load, so it always
     * mirrors the last stored row plus any edits made since.
     */
    private Lead mLead;

    public static LeadDetailsFragment createInstance(String leadId, int idType) {
        LeadDetailsFragment fragment = new LeadDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LEAD_ID, leadId);
        args.putInt(ARG_ID_TYPE, idType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.lead_details_fragment, container, false);
        ButterKnife.bind(this, view);
        mDetailsHeader.setBackgroundColor(UIUtils.getPrimaryColor(mContext));
        setupQualificationButton(mQualBadButton, QUALIFICATION_BAD);
        setupQualificationButton(mQualNeutralButton, QUALIFICATION_NEUTRAL);
        setupQualificationButton(mQualGoodButton, QUALIFICATION_GOOD);
        mAddNote.setData(getString(R.string.add_note), UIUtils.getPrimaryColor(mContext), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNoteDialog();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setActionBarTitle(getString(R.string.scanned_lead));
        // restartLoader drops any earlier loader with this id, so the lead is queried fresh each
        // time the activity is created.
        getLoaderManager().restartLoader(LEAD_LOADER_ID, null, this);
    }

    @Override
    public String getViewTrackerConstant() {
        return "lead";
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String leadId = getArguments().getString(ARG_LEAD_ID);
        return new CursorLoader(mContext, getArguments().getInt(ARG_ID_TYPE) == ID_TYPE_TEMP
                ? LeadsTable.buildLeadFortempId(leadId) : LeadsTable.buildLeadForId(leadId),
                UtilCursor.ILeadsQuery.PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // An empty cursor, for example an id that matches no lead, leaves the views as inflated
        // and keeps the previous mLead.
        if (data != null && data.moveToFirst()) {
            mLead = new Lead(data);
            updateViews();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private void updateViews() {
        LeadUser leadUser = mLead.getLeadUser();
        // A lead without a user shows no name, image URL, title or company.
        String name = leadUser == null ? null : joinName(leadUser.getFirstName(), leadUser.getLastName());
        mUserName.setText(name);
        mUserImg.setGenericData(leadUser == null ? null : leadUser.getImageUrl(), name);
        setTextOrHide(mUserPosition, leadUser == null ? null : leadUser.getTitle());
        setTextOrHide(mUserCompany, leadUser == null ? null : leadUser.getCompany());
        // The syncing icon stays until the stored lead is marked synced.
        mSyncingImageView.setVisibility(mLead.isSynced() ? View.GONE : View.VISIBLE);

        // At most one button is selected; with qualification 0 none is.
        mQualBadButton.setSelected(mLead.getQualification() == QUALIFICATION_BAD);
        mQualNeutralButton.setSelected(mLead.getQualification() == QUALIFICATION_NEUTRAL);
        mQualGoodButton.setSelected(mLead.getQualification() == QUALIFICATION_GOOD);

        // A note of only whitespace counts as none and hides both the card and its label.
        boolean hasNote = StringUtils.isNotBlank(mLead.getNotes());
        mNoteTextView.setText(mLead.getNotes());
        mCardView.setVisibility(hasNote ? View.VISIBLE : View.GONE);
        mNotesLabel.setVisibility(hasNote ? View.VISIBLE : View.GONE);
    }

    /**
     * Tapping the selected rating again clears it.
     */
    private void setupQualificationButton(RoundedButton button, final int qualification) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLead != null) {
                    // Example: with GOOD (3) stored, tapping good stores 0; tapping bad instead
                    // stores 1.
                    mLead.setQualification(mLead.getQualification() == qualification ? 0 : qualification);
                    saveLead();
                    // The metric reports the value after the toggle, so clearing a rating is
                    // tracked as 0.
                    MetricBuilder.create().setMetricType("action").setIdentifier("leadQualificationButton")
                            .addMetadata("Qualification", mLead.getQualification()).track();
                }
            }
        });
    }

    private void showNoteDialog() {
        if (mLead == null) {
            return;
        }
        final EditText noteEditText = new EditText(mContext);
        noteEditText.setText(mLead.getNotes());
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.add_note)
                .setView(noteEditText)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The note is trimmed before saving; an empty result hides the note card
                        // on redraw.
                        mLead.setNotes(noteEditText.getText().toString().trim());
                        saveLead();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * The change is shown at once; the stored lead is updated and synced in the background.
     */
    private void saveLead() {
        // The views are redrawn from the edited mLead first, so the change shows before the
        // background update runs.
        updateViews();
        LeadContentProviderAction action = new LeadContentProviderAction(mContext,
                LeadContentProviderAction.LeadContentProviderActionOperations.UPDATE);
        // Besides updating the stored lead, the action is asked to sync it.
        action.setShouldSync(true);
        action.execute(mLead);
    }

    /**
     * "First Last", or whichever part is there.
     */
    private static String joinName(String firstName, String lastName) {
        // Example: (" ", "Doe") gives "Doe", ("Ann", null) gives "Ann"; with both blank the
        // lastName is returned as given, possibly null.
        if (StringUtils.isBlank(firstName)) {
            return lastName;
        }
        return StringUtils.isBlank(lastName) ? firstName : firstName + " " + lastName;
    }

    private static void setTextOrHide(TextView textView, String text) {
        textView.setText(text);
        // Blank text hides the view so it leaves no empty line.
        textView.setVisibility(StringUtils.isBlank(text) ? View.GONE : View.VISIBLE);
    }
}
