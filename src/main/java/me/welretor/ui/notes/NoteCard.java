/*
 * A card view that shows one session note's title and content and lets the user edit it, open the
 * full notes list, or email or share notes through a bottom sheet. init inflates the layout, binds
 * the child views and injects the job manager, and setup then fills the text and wires the click
 * listeners, so setup must follow construction before any button can act. The bottom sheet's
 * listener either queues an email job or starts an ACTION_SEND activity, and both use the same
 * HTML body built by getNoteContent. While attached to a window the card is registered on the
 * default EventBus so it can show a toast when an email job finishes syncing.
 */
package me.welretor.ui.notes;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cocosw.bottomsheet.BottomSheet;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.spec.SessionNote;
import me.welretor.events.ApiSyncStatus;
import me.welretor.job.ApiJobManager;
import me.welretor.job.EmailNoteJob;
import me.welretor.job.JobStatusEvent;
import me.welretor.model.GlobalUser;
import me.welretor.ui.cards.BaseCardView;
import me.welretor.ui.util.UIUtils;

import org.apache.commons.lang3.repacked.StringUtils;

public class NoteCard extends BaseCardView {

    @BindView(R.id.note_title)
    TextView mNoteTitle;
    @BindView(R.id.note_content)
    TextView mNoteContent;
    @BindView(R.id.edit_note)
    Button mEditButton;
    @BindView(R.id.share_note)
    Button mShareButton;
    @BindView(R.id.view_all_button)
    Button mViewAllButton;
    /**
     * Set by the Dagger injection in init; it stays null in the layout editor, where injection is
     * skipped.
     */
    @Inject
    ApiJobManager mApiJobManager;

    /**
     * Kept from the constructor and cast to Activity when a bottom sheet is built, so sharing
     * needs the card to be created with an Activity context or the cast throws.
     */
    private Context mContext;
    /**
     * Read by the click listeners when they fire rather than captured when they are created, so a
     * later setup call changes which note they act on.
     */
    private SessionNote mSessionNote;


    public NoteCard(Context context) {
        this(context, null);
    }

    public NoteCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here; init runs only after the super constructor, so the
     * layout is inflated into a fully built card.
     */
    public NoteCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is tied to window attachment and removed on detach, so the bus only
        // delivers events to cards that are on screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for each JobStatusEvent. Only a completed
     * EmailNoteJob shows the toast; other jobs and statuses are ignored. Every attached card
     * receives the event, so several cards on screen each show a toast.
     */
    public void onEventMainThread(JobStatusEvent jobStatusEvent) {
        if(jobStatusEvent.mJob instanceof EmailNoteJob && jobStatusEvent.mApiSyncStatus == ApiSyncStatus.SYNC_COMPLETE) {
            Toast.makeText(getContext(), R.string.email_sent, Toast.LENGTH_LONG).show();
        }
    }

    public void setup(SessionNote sessionNote) {
        this.mSessionNote = sessionNote;

        // A null note leaves the texts and any earlier listeners as they were.
        if (mSessionNote != null) {
            mNoteTitle.setText(sessionNote.getTitle());
            mNoteContent.setText(sessionNote.getContent());
            mEditButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    trackEditButtonMetrics(mSessionNote.getSessionID());
                    // Opens the editor prefilled with the note's session ID, title and content.
                    mContext.startActivity(NewNoteActivity.createIntent(mContext, mSessionNote.getSessionID(), mSessionNote.getTitle(), mSessionNote.getContent()));
                }
            });

            mViewAllButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    MetricBuilder.create().setMetricType("action").setIdentifier("viewAllNotesButton").track();
                    mContext.startActivity(NoteCardListFragmentActivity.createIntent(mContext));
                }
            });

            // Tapping the card body opens the same editor as the edit button but records no
            // metrics.
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(NewNoteActivity.createIntent(mContext, mSessionNote.getSessionID(), mSessionNote.getTitle(), mSessionNote.getContent()));
                }
            });

            mShareButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    trackShareButtonMetrics(mSessionNote.getSessionID());
                    // Item-level share: the sheet is built for this one note, with "item" as the
                    // view name for its metrics.
                    showBottomSheetForActions(mSessionNote, "item");
                }
            });
        }
    }

    public void setTitle(String sessionTitle) {
        mNoteTitle.setText(sessionTitle);
    }

    /**
     * For layouts that need no view-all button: it hides that button and pins the edit button to
     * the parent's right edge. The edit button's layout params must be RelativeLayout params, or
     * the cast throws.
     */
    public void adjustButtonLayout() {
        mViewAllButton.setVisibility(GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mEditButton.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mEditButton.setLayoutParams(params);
    }


    /**
     * Builds the sheet for a single note. The email row is added only when the signed-in user has
     * a non-blank address, so the sheet has one or two rows; the share row is added in both cases.
     */
    public void showBottomSheetForActions(SessionNote sessionNote, String viewName) {
        int primaryColor = UIUtils.getPrimaryColor(mContext);
        BottomSheet.Builder bottomSheetBuilder = new BottomSheet.Builder((Activity)mContext);
        BottomSheetActionListener bottomSheetActionListener = new BottomSheetActionListener(sessionNote);
        bottomSheetActionListener.setMetricViewConstant(viewName);

        if (StringUtils.isNotBlank(getUserEmail())) {
            bottomSheetBuilder.sheet(R.id.session_note_email, UIUtils.colorImageDrawables(R.drawable.ic_action_email, mContext, primaryColor), mContext.getString(R.string.email_to, getUserEmail()));
        }
        bottomSheetBuilder.sheet(R.id.session_note_share, UIUtils.colorImageDrawables(R.drawable.ic_social_share, mContext, primaryColor), mContext.getString(R.string.share))
                .listener(bottomSheetActionListener).show();
    }

    /**
     * Same sheet for a list of notes. The list constructor of the listener records a share-button
     * metric of type "all" as soon as the sheet is built, before any row is tapped.
     */
    public void showBottomSheetForActions(List<SessionNote> sessionNotes, String viewName) {
        int primaryColor = UIUtils.getPrimaryColor(mContext);
        BottomSheet.Builder bottomSheetBuilder = new BottomSheet.Builder((Activity)mContext);
        BottomSheetActionListener bottomSheetActionListener = new BottomSheetActionListener(sessionNotes);
        bottomSheetActionListener.setMetricViewConstant(viewName);

        if (StringUtils.isNotBlank(getUserEmail())) {
            bottomSheetBuilder.sheet(R.id.session_note_email, UIUtils.colorImageDrawables(R.drawable.ic_action_email, mContext, primaryColor), mContext.getString(R.string.email_to, getUserEmail()));
        }
        bottomSheetBuilder.sheet(R.id.session_note_share, UIUtils.colorImageDrawables(R.drawable.ic_social_share, mContext, primaryColor), mContext.getString(R.string.share))
                .listener(bottomSheetActionListener).show();
    }

    /**
     * Records a share metric. A null shareOption means the share button itself was pressed; a
     * non-null value names the chosen row. The IDs are stored as a list under "ItemIds" for type
     * "all" and under "ItemId" otherwise. For example, two notes with type "all" and option
     * "email" are tracked as shareSessionNotesOptionButton with ItemIds [id1, id2].
     */
    public void trackShareOptionsMetrics(List<SessionNote> sessionNotes, String viewName, String sharedType, String shareOption) {
        List<Object> sessionIdList = new ArrayList<>();

        for (SessionNote note : sessionNotes) {
            sessionIdList.add(note.getSessionID());
        }

        MetricBuilder metricBuilderObject = MetricBuilder.create()
                                                .setMetricType("action")
                                                .addMetadata("View", viewName)
                                                .addMetadata("Type", sharedType);

        if (shareOption != null) {
            metricBuilderObject.setIdentifier("shareSessionNotesOptionButton")
                               .addMetadata("Option", shareOption);
        } else {
            metricBuilderObject.setIdentifier("shareSessionNotesButton");
        }

        if ("all".equals(sharedType)) {
            metricBuilderObject.addMetadata("ItemIds", sessionIdList);
        } else {
            metricBuilderObject.addMetadata("ItemId", sessionIdList);
        }

        metricBuilderObject.track();
    }

    /**
     * Inflation must come before ButterKnife.bind, because binding looks up the child views by ID
     * inside the inflated layout.
     */
    private void init() {
        inflate(mContext, R.layout.session_note_card, this);
        ButterKnife.bind(this);

        if(!isInEditMode()) {
            WelreTorApplication.getInstance().appComponent().inject(this);
        }

    }

    private String getUserEmail() {
        GlobalUser globalUser = StateManager.getGlobalUser(mContext);
        // Returns "" rather than null when there is no user or the address is blank, so callers
        // can test the result with isNotBlank.
        return (globalUser != null && StringUtils.isNotBlank(globalUser.getEmailAddress())) ? globalUser.getEmailAddress() : "";
    }

    /**
     * Queues the EmailNoteJob in the background with the notes' HTML body; its completion
     * triggers the Toast in onEventMainThread.
     */
    private void emailSessionNotes(List<SessionNote> notes) {
        // The body is built when the email row is tapped, from the listener's list of notes.
        mApiJobManager.addJobInBackground(new EmailNoteJob(StateManager.getUserId(mContext), getNoteContent(notes)));
    }

    private void shareSessionNotes(String sessionNoteString) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // Html.fromHtml turns the HTML body into styled text, so the receiving app gets line
        // breaks and bold titles rather than raw tags, while the declared type stays text/plain.
        sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(sessionNoteString));
        sendIntent.setType("text/plain");
        mContext.startActivity(sendIntent);
    }

    /**
     * The HTML body that is e-mailed and shared: a bold title, the content, and a dashed separator
     * for each note. An empty list yields "".
     */
    private String getNoteContent(List<SessionNote> notes) {
        StringBuilder noteContent = new StringBuilder();
        String newLine = "<br></br>";
        String lineSeparator = "----------------------------------------";

        for (SessionNote s : notes) {
            // Title and content are HTML-escaped before the tags are added, so a character such as
            // < in a note can't break the markup. String.valueOf turns a null title or content
            // into the text "null".
            noteContent.append("<b>" + TextUtils.htmlEncode(String.valueOf(s.getTitle())) + "</b>");
            noteContent.append(newLine);
            // HTML ignores raw newlines, so each one becomes <br></br>; for example, "a\nb"
            // becomes "a<br></br>b".
            noteContent.append(TextUtils.htmlEncode(String.valueOf(s.getContent())).replace("\n", newLine));
            noteContent.append(newLine);
            noteContent.append(lineSeparator);
            noteContent.append(newLine);
        }
        return noteContent.toString();
    }

    /**
     * Each edit tap records two events: a view event for the editor, marked as opening an existing
     * note, and an action event for the button in the item view.
     */
    private void trackEditButtonMetrics(String sessionId) {
        MetricBuilder.create().setMetricType("view")
                              .setIdentifier("editSessionNote")
                              .addMetadata("ItemId", sessionId)
                              .addMetadata("Exists", true)
                              .track();

        MetricBuilder.create().setMetricType("action")
                              .setIdentifier("editSessionNoteButton")
                              .addMetadata("ItemId", sessionId)
                              .addMetadata("View", "item").track();
    }

    private void trackShareButtonMetrics(String sessionId) {
        MetricBuilder.create().setMetricType("action")
                              .setIdentifier("shareSessionNotesButton")
                              .addMetadata("ItemId", sessionId)
                              .addMetadata("View", "item")
                              .addMetadata("Type", "item").track();
    }

    /**
     * Handles taps on the sheet's rows. It holds the notes to act on, the view name used in
     * metrics, and the share type, which is "all" or "item".
     */
    private class BottomSheetActionListener implements DialogInterface.OnClickListener {

        private List<SessionNote> mSessionNoteList;
        private String mMetricViewConstant = null;
        private String mShareType = null;

        /**
         * Create a listener that handles all actions for the list view button
         */
        public BottomSheetActionListener(List<SessionNote> sessionNoteList) {
            this.mSessionNoteList = sessionNoteList;
            this.mShareType = "all";
            trackShareOptionsMetrics(mSessionNoteList, mMetricViewConstant, mShareType, null);
        }

        /**
         * Create a listener that handles all actions for the list item button
         */
        public BottomSheetActionListener(SessionNote sessionNote) {
            if (sessionNote != null) {
                this.mSessionNoteList = new ArrayList<>();
                mSessionNoteList.add(sessionNote);
                mShareType = "item";
            }
        }

        /**
         * Every metric recorded from a row tap reports this value as its View.
         */
        public void setMetricViewConstant(String sessionParentView) {
            this.mMetricViewConstant = sessionParentView;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // which is the row ID passed to sheet(), not a row position, so the checks compare
            // against the same IDs used when the rows were added.
            if (which == R.id.session_note_email) {
                trackShareOptionsMetrics(mSessionNoteList, mMetricViewConstant, mShareType, "email");
                emailSessionNotes(mSessionNoteList);
            } else if (which == R.id.session_note_share) {
                // An empty list shares nothing and records no metric.
                if(!mSessionNoteList.isEmpty()) {
                    trackShareOptionsMetrics(mSessionNoteList, mMetricViewConstant, mShareType, "share");
                    shareSessionNotes(getNoteContent(mSessionNoteList));
                }
            }

        }
    }

}
