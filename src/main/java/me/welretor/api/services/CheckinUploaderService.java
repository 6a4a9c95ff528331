/*
 * Uploads one check-in photo as a scheduled job. start packs the check-in id and the image URI
 * into job extras and schedules the job to run almost at once. onStartJob unpacks them and runs
 * the upload, the result message and jobFinished on a new thread, so the main thread is not
 * blocked. The service also acts as the uploader's notification listener, but its
 * updateNotification does nothing.
 */
package me.welretor.api.services;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.PersistableBundle;

import java.util.ArrayList;

import me.welretor.R;

public class CheckinUploaderService extends JobService implements ImageUploader.ImageUploadNotificationListener {
    public static final String IMAGE_URL_KEY = "imageUrl";

    private final static int JOB_ID = R.id.job_id_checkin_uploader_service;
    private JobParameters mJobParameters;

    /**
     * Every call schedules under one job id, so a second call before the first job runs replaces
     * the pending job and its photo.
     */
    public static void start(Context context, String checkinId, Uri imageUrl) {
        JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        PersistableBundle bundle = new PersistableBundle();
        // The check-in id is stored under the key "isCheckinPhoto". onStartJob reads it back with
        // the same literal, so both must change together.
        bundle.putString("isCheckinPhoto", checkinId);
        // With a null URI the key is absent, and the job finishes without uploading.
        if (imageUrl != null) { bundle.putString(IMAGE_URL_KEY, imageUrl.toString()); }

        JobInfo jobInfo =
                new JobInfo.Builder(R.id.job_id_checkin_uploader_service, new ComponentName(context, CheckinUploaderService.class))
                        .setOverrideDeadline(1).setMinimumLatency(1).setExtras(bundle).build();

        js.schedule(jobInfo);
    }


    @Override
    public void updateNotification(String contentText, String tickerText) {

    }


    @Override
    public boolean onStartJob(JobParameters params) {
        // Kept in a field so the worker thread can report completion through jobFinished.
        mJobParameters = params;
        PersistableBundle bundle = params.getExtras();

        final String photoUri = bundle.getString(IMAGE_URL_KEY);
        final String checkInId = bundle.getString("isCheckinPhoto");
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (photoUri != null) {
                    ArrayList<Uri> imageUris = new ArrayList<>();
                    imageUris.add(Uri.parse(photoUri));
                    ImageUploader imgUploader = ImageUploader.getCheckinPhotoUploader(checkInId, imageUris);
                    // The upload runs on this worker thread and deletes the source file from
                    // MediaStore afterwards.
                    boolean isSuccessful = imgUploader.upload(CheckinUploaderService.this, true, CheckinUploaderService.this);
                    ImageUploadService.showPhotoUploadResultMessage(CheckinUploaderService.this, isSuccessful);
                }
                // Passing false asks the scheduler not to reschedule, whether or not the upload
                // succeeded.
                jobFinished(mJobParameters, false);
            }
        }).start();

        // Returning true tells the scheduler work is still running, until the worker thread calls
        // jobFinished with the stored parameters.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false tells the scheduler not to retry the job after it has been stopped.
        return false;
    }
}
