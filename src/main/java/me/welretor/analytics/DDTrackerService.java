/*
 * Buffers analytics metrics on disk and uploads them in batches. A TRACK intent carries a Metric;
 * the service stamps it with creation time, session, user, application and device data, validates
 * it, and writes it as JSON to its own file in a cache subdirectory. After each write, or on
 * FORCE_SYNC, it counts the files. When the sync is forced, or at least 50 files are waiting, and
 * a server provider exists, it reads the first 50 files in path order into one JSON array, queues
 * a MetricJob, deletes those files, and repeats until fewer than 50 remain.
 */
package me.welretor.analytics;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.job.ApiJobManager;
import me.welretor.job.MetricJob;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.repacked.StringUtils;

public class DDTrackerService extends JobIntentService {

    // Intent Actions
    public static final String TRACK = "track";
    public static final String TRACK_FORCE_SYNC = "track_force_sync";
    public static final String FORCE_SYNC = "force_sync";

    private static final String TAG = LogUtils.getTag(DDTrackerService.class);
    private static final int JOB_ID = R.id.job_id_dd_tracker_service;
    public static final String METRIC_EXTRA = "metric";
    /**
     * Serves as both the threshold for an unforced upload and the maximum number of files per
     * upload.
     */
    private static final int MAX_REQUEST_BATCH = 50;
    /**
     * Upper camel case turns field names such as metricType into keys such as MetricType, the same
     * names listed in the invalid-metric log.
     */
    public static final Gson sMetricGsonParser = new GsonBuilder().setFieldNamingPolicy(
            FieldNamingPolicy.UPPER_CAMEL_CASE).create();
    /**
     * Last timestamp used as a file name, kept so two consecutive writes with the same nanoTime
     * reading get distinct names.
     */
    private long mCurrentTimeStamp;

    @Inject
    ApiJobManager mApiJobManager;

    public static void enqueueWork (Context context, Intent work){
        enqueueWork(context, DDTrackerService.class, R.id.job_id_dd_tracker_service, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Injection must come first, since any sync path uses mApiJobManager.
        WelreTorApplication.getInstance().appComponent().inject(this);
        if (intent.getAction() != null) {
            String action = intent.getAction();
            Metric metric = null;
            if (intent.getExtras() != null) {
                if (intent.getExtras().get(METRIC_EXTRA) != null) {
                    metric = (Metric) intent.getExtras().get(METRIC_EXTRA);
                }
            }

            if (TRACK.equals(action)) {
                // A missing or null metric extra makes track return false without writing
                // anything.
                track(metric, false);
            } else if (TRACK_FORCE_SYNC.equals(action)) {
                track(metric, true);
            } else if (FORCE_SYNC.equals(action)) {
                processApiSync(true);
            }
        }
    }

    /**
     * Returns true only when the metric was written. The base data is set on the passed object
     * itself, and forceSync uploads even a single waiting file.
     */
    private boolean track(Metric metric, boolean forceSync) {

        if (metric == null) {
            return false;
        }

        Metric withBaseData = addBaseMetricData(metric);

        if (!isValidMetric(withBaseData)) {
            return false;
        }

        File metricFile = getFileForMetric();
        try {
            JsonWriter jw = new JsonWriter(new FileWriter(metricFile));
            // The explicit Metric type makes Gson serialize by the declared class.
            sMetricGsonParser.toJson(withBaseData, (new TypeToken<Metric>() {}).getType(), jw);
            jw.flush();
            jw.close();
            // Runs only after a successful write; a failed write neither syncs nor throws.
            processApiSync(forceSync);
            return true;
        } catch (IOException e) {
            DDLog.e(TAG, e.getMessage(), e);
        }

        return false;
    }

    private boolean isValidMetric(Metric metric) {
        boolean valid = true;
        if(!(metric.getDevice().isValid() && metric.getApplication().isValid() &&
                metric.getUser().isValid() && StringUtils.isNotBlank(metric.getSession().sessionId) &&
                metric.getMetricContext() != null && StringUtils.isNotBlank(metric.getMetricType()))){
            DDLog.e(TAG, "Invalid metric (Some fields are missing. ):[ \"SchemaVersion\", \"Session\", \"MetricType\", \"Created\",\n" +
                    "     * \"Application\", \"User\", \"Device\", \"Context\" ], " + metric.toString());
            valid = false;
        }
        return valid;
    }

    private File getFileForMetric(){
        long timeNow = System.nanoTime();
        // Example: if the previous name was 1000 and nanoTime reads 1000 again, this file becomes
        // 1001.
        mCurrentTimeStamp = (mCurrentTimeStamp == timeNow) ? timeNow+1 :timeNow;
        long identifier = mCurrentTimeStamp;
        return new File(getDeviceCacheDirectory(), String.valueOf(identifier));
    }

    /**
     * Replaces any session, user, application or device already on the metric with new values
     * taken from the application context.
     */
    private Metric addBaseMetricData(Metric metric){
        metric.setCreated(System.currentTimeMillis());
        MetricSessionHandler.Session session = MetricSessionHandler.getInstance(getApplicationContext()).getContextSessionForMetric();
        metric.setSession(session);
        MetricUser user = new MetricUser(getApplicationContext());
        metric.setUser(user);
        MetricApplication metricApplication = new MetricApplication(getApplicationContext());
        metric.setApplication(metricApplication);
        MetricDevice device = new MetricDevice(getApplicationContext());
        metric.setDevice(device);
        return metric;
    }

    private void processApiSync(boolean forceSync){
        File dir = getDeviceCacheDirectory();
        File[] files = getFilesInDir(dir);
        int size = files.length;
        // Example: without force, the 49th waiting file causes no upload and the 50th uploads 50
        // files; with force, 3 waiting files upload all 3.
        if((forceSync || size >= MAX_REQUEST_BATCH) && ServerApi.getProvider() != null) {
            File[] toProcessFiles = getFilesToSync(dir, files);
            JsonArray metrics = getMetricListFromFiles(toProcessFiles);
            syncMetric(metrics, toProcessFiles);
        }
    }

    private void syncMetric(JsonArray metrics, File[] processedFiles) {
        // getMetricListFromFiles always returns an array, so this branch is always taken. Files
        // that failed to parse are left out of the array but are deleted along with the rest.
        if (metrics != null) {
            MetricJob metricJob = new MetricJob(metrics.toString());
            mApiJobManager.addJobInBackground(metricJob);
            // The files are deleted right after the job is handed to the job manager.
            deleteSyncedFiles(processedFiles);
        }
    }

    private void deleteSyncedFiles(File[] processedFiles){
        for (File f : processedFiles) {
            if (!f.delete()) {
                // One failed delete throws and skips both the remaining deletes and the follow-up
                // sync.
                throw new RuntimeException("Can't delete files. Analytics will not work");
            }
        }
        // Recurses until fewer than 50 files remain; each pass removes up to 50.
        processApiSync(false);
    }

    private File[] getFilesToSync (File dir, File[] allFiles){
        List<File> fileList = Arrays.asList(allFiles);
        // All files share one directory, so this orders them by name as text, not as numbers:
        // "999" sorts after "1000".
        Collections.sort(fileList, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return lhs.getAbsolutePath().compareToIgnoreCase(rhs.getAbsolutePath());
            }
        });
        int numfilesToSync = Math.min(MAX_REQUEST_BATCH, fileList.size());
        File[] toBatchFiles = new File[numfilesToSync];
        for (int i = 0; i < numfilesToSync; i++) {
            toBatchFiles[i] = fileList.get(i);
        }
        return toBatchFiles;
    }

    /**
     * The Welretor subdirectory is created on first use, and a failure to create it throws.
     */
    private File getDeviceCacheDirectory(){
        // getExternalCacheDir can return null when external storage is unavailable; the internal
        // cache directory is used then.
        File path = getExternalCacheDir();
        if (path == null) {
            path = getCacheDir();
        }
        File file = new File(path, "Welretor");
        if (!file.exists()) {
            boolean dirMade = file.mkdir();
            if (!dirMade) {
                throw new RuntimeException("Could not make keen cache directory at: " + file.getAbsolutePath());
            }
        }
        return file;
    }

    /**
     * Files that cannot be read or parsed are skipped, so the array can be shorter than the file
     * list.
     */
    private JsonArray getMetricListFromFiles (File[] files){
        JsonArray metricList = new JsonArray();
        for (File file : files) {
            JsonObject metric = getMetricFromFile(file);
            if(metric != null){
                metricList.add(metric);
            }
        }
        return metricList;
    }

    /**
     * Returns null on any read or parse error, including content that is not a JSON object.
     */
    private JsonObject getMetricFromFile(File file){
        FileReader reader = null;
        JsonObject metric = null;
        try {
            reader = new FileReader(file);
            metric = new JsonParser().parse(reader).getAsJsonObject();
        } catch (Exception e) {
            DDLog.e(TAG, e.getMessage(), e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    DDLog.e(TAG, e.getMessage(), e);
                }
            }
        }
        return metric;
    }

    /**
     * Only regular files count toward the batch size; subdirectories are ignored.
     */
    private File[] getFilesInDir(File dir) {
        return dir.listFiles(new NonDirFileFilter());
    }

    static class NonDirFileFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            return pathname.isFile();
        }
    }

}
