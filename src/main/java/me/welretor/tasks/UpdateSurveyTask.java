/*
 * Records a survey as started, or as started and completed, in the survey-reference table on a
 * background thread. The two static helpers build the reference and start the task, and
 * completeSurvey also records completion in StateManager. When an item id is present the write is
 * an update that falls back to an insert; without one it is an update only. Once the write
 * finishes, the optional callback runs on the main thread.
 */
package me.welretor.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import me.welretor.WelreTorApplication;
import me.welretor.StateManager;
import me.welretor.db.dao.DDProvider;
import me.welretor.db.tables.SurveyReferenceTable;
import me.welretor.db.tables.SurveyTable;
import me.welretor.model.SurveyReference;

import org.apache.commons.lang3.repacked.StringUtils;

public class UpdateSurveyTask extends AsyncTask<SurveyReference, Void, Void>{
    private Context mContext;
    private SurveyUpdatedCallback mCallback;

    public UpdateSurveyTask(Context context, SurveyUpdatedCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    /**
     * Only the started flag is set; completed keeps the default of SurveyReference.
     */
    public static void startSurvey(String surveyId, String itemId, SurveyUpdatedCallback callback){
        Context context = WelreTorApplication.getInstance();
        SurveyReference reference = new SurveyReference();
        reference.setSurveyId(surveyId);
        reference.setItemId(itemId);
        reference.setStarted(true);

        UpdateSurveyTask task = new UpdateSurveyTask(context, callback);
        task.execute(reference);

    }

    public static void completeSurvey(String surveyId, String itemId, SurveyUpdatedCallback callback){
        Context context = WelreTorApplication.getInstance();
        SurveyReference reference = new SurveyReference();
        reference.setSurveyId(surveyId);
        reference.setItemId(itemId);
        // Completion also sets started, so a completed row never reads as unstarted.
        reference.setStarted(true);
        reference.setCompleted(true);

        UpdateSurveyTask task = new UpdateSurveyTask(context, callback);
        task.execute(reference);

        // Runs on the calling thread right after execute, so StateManager can record completion
        // before the database write has finished.
        StateManager.storeSurveyComplete(surveyId, itemId);
    }


    @Override
    protected Void doInBackground(SurveyReference... params) {
        // Only the first reference is used, and any extra arguments are ignored.
        SurveyReference reference = params[0];
        ContentValues cv =  DDProvider.getContentValuesForSurveyReference(reference.getItemMappingId(), reference.getSurveyId(), reference.getItemId(), reference.isStarted(), reference.isCompleted());
        Uri uri =  SurveyReferenceTable.CONTENT_URI;
        // A blank item id marks a global survey: the row is matched with item_id IS NULL, no
        // insert follows if nothing matches, and GLOBAL_SURVEY_URI is notified instead of an item
        // URI.
        if(StringUtils.isBlank(reference.getItemId())){
            String where = "survey_id = ? AND item_id IS NULL";
            String[] selection =new String[] {reference.getSurveyId()};
            mContext.getContentResolver().update(uri, cv, where, selection);
            mContext.getContentResolver().notifyChange(SurveyTable.GLOBAL_SURVEY_URI, null);

        }
        else{
            String where = "survey_id = ? AND item_id = ?";
            String[] selection =new String[] {reference.getSurveyId(),
                    reference.getItemId()};
            int updated = mContext.getContentResolver().update(uri, cv, where, selection);
            // Update-then-insert: if no row matches the survey and item pair (for example, the
            // first start for that item), updated is 0 and the row is inserted.
            if (updated == 0) {
                mContext.getContentResolver().insert(uri, cv);

            }
            mContext.getContentResolver().notifyChange(SurveyTable.buildSurveysForItemIdUri(reference.getItemId()), null);

        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The callback is optional; it runs after the write and its notification.
        if(mCallback != null) {
            mCallback.surveyUpdated();
        }
    }

    public interface SurveyUpdatedCallback{
        public void surveyUpdated();
    }
}
