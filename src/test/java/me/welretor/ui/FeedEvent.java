package me.welretor.ui;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import me.welretor.AppDriver;
import me.welretor.SignedInApp;
import me.welretor.ui.agenda.AgendaEvent;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;
import me.welretor.util.PicassoHelper;

/**
 * Shared fixture of the activity feed jobs: the tabs of the feed ("Activity"), the photo feed
 * ("Photos") and the composer ("Post") in an event (SignedInApp, or ChatEvent's when a second
 * attendee is needed), the organiser's posts, and what the server holds of them.
 */
public class FeedEvent {

    /** Adds the feed's tabs to the event, and drops the singletons an earlier test's app made. */
    public static SignedInApp withTabs(SignedInApp event) {
        SignedInApp.post("/organiser/events/" + event.eventId + "/grid", "["
                + "{\"Title\": \"Feed\", \"Url\": {\"Android\": \"dd://activityfeed\"}},"
                + "{\"Title\": \"Photos\", \"Url\": {\"Android\": \"dd://photofeed\"}},"
                + "{\"Title\": \"Post\", \"Url\": {\"Android\": \"dd://update\"}}]");
        AgendaEvent.forgetEarlierApps();
        ReflectionHelpers.setStaticField(PicassoHelper.class, "sPicasso", null);
        return event;
    }

    /** An organiser's post (an "Activities" entry, e.g. with "Notes" and "Created"). */
    public static void post(SignedInApp event, String json) {
        event.addData("Activities", json);
    }

    /** An organiser's post by the signed-in attendee. */
    public static void ownPost(SignedInApp event, String notes, String created) {
        post(event, "{\"Notes\": \"" + notes + "\", \"Source\": {\"Id\": \"" + event.userId + "\"}, \"Created\": \"" + created + "\"}");
    }

    /** The post with the given notes as the server holds it, or null. */
    public static JsonObject serverPost(SignedInApp event, String notes) {
        for (JsonElement post : SignedInApp.get("/organiser/events/" + event.eventId + "/data/Activities").getAsJsonArray()) {
            JsonElement postNotes = post.getAsJsonObject().get("Notes");
            if (postNotes != null && !postNotes.isJsonNull() && notes.equals(postNotes.getAsString())) {
                return post.getAsJsonObject();
            }
        }
        return null;
    }

    /** Taps the view with the given text once it shows (AgendaEvent.clickText). */
    public static void tap(AppDriver app, String text) {
        app.runUntil(() -> app.visibleTexts().contains(text), SignedInApp.TIMEOUT);
        AgendaEvent.clickText(app.current(), text);
    }

    /** Taps the post with the given text and answers the post's screen once it has loaded. */
    public static CheckinCommentsFragmentActivity open(AppDriver app, String text) {
        tap(app, text);
        CheckinCommentsFragmentActivity screen = app.runUntil(CheckinCommentsFragmentActivity.class, SignedInApp.TIMEOUT);
        app.runUntilSettled(3000);
        return screen;
    }

    /**
     * Works until the condition holds while the app's clock runs, for work that waits on it
     * (Picasso hands its decoded images over after a delay).
     */
    public static void waitFor(AppDriver app, BooleanSupplier condition) {
        app.runUntil(() -> {
            app.passTime(100);
            return condition.getAsBoolean();
        }, SignedInApp.TIMEOUT);
    }

    /** The job service that runScheduledJob started last. */
    public static JobService lastJob;

    /**
     * Stand-in for the job scheduler, which Robolectric only keeps jobs in: starts the pending job
     * of the given JobService as the system would, on the main thread; answers whether there was one.
     */
    public static boolean runScheduledJob(Context context, Class<? extends JobService> serviceClass) {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (job.getService().getClassName().equals(serviceClass.getName())) {
                scheduler.cancel(job.getId());
                lastJob = Robolectric.buildService(serviceClass).create().get();
                lastJob.onStartJob(new JobParameters(null, null, job.getId(),
                        job.getExtras(), null, null, 0, false, false, false, null, null, null));
                return true;
            }
        }
        return false;
    }
}
