/*
 * Handles the single job tagged "check_update_apk", whose "operation" extra selects what it does.
 * With "check" it asks the repository for the server's app version and posts a notification when
 * that differs from the built-in version. With "update" it needs storage-write permission, then
 * enqueues the APK download with DownloadManager and registers a receiver that opens the package
 * installer once that download completes. The downloadId field is shared between the enqueue step
 * and the receiver so only the matching completion broadcast is acted on. Because onStartJob
 * returns true for asynchronous work, each callback ends the job itself with jobFinished.
 */
package com.dalmeza.services.reminder;

import android.Manifest;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.dalmeza.Constants.Constants;
import com.dalmeza.repository.UserRepository;
import com.dalmeza.util.NotificationUtils;

import dagger.android.AndroidInjection;

import java.io.File;

import javax.inject.Inject;

public class UpdateApkJobService extends JobService {

    private static final String TAG = "UpdateApkJobService";

    /**
     * Filled by AndroidInjection in onCreate and read only in the "check" branch of onStartJob.
     */
    @Inject
    UserRepository repository;

    /**
     * Assigned in downloadApkFromServer and read back by its completion receiver to query the
     * download's status.
     */
    private DownloadManager downloadManager;
    /**
     * Id of the most recently enqueued download; both receivers compare the broadcast's
     * EXTRA_DOWNLOAD_ID against it, so a second enqueue replaces the id the first receiver waits
     * for.
     */
    private long downloadId;

    @Override
    public void onCreate() {
        super.onCreate();

        // Injection has to run before the dispatcher calls onStartJob, or repository would still
        // be null there.
        AndroidInjection.inject(this);
    }

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        // Any other tag, or a job without extras, ends at once; returning false tells the
        // dispatcher no work is pending.
        if (!jobParameters.getTag().equals("check_update_apk") ||
                jobParameters.getExtras() == null) {return false; }

        String operation = jobParameters.getExtras().getString("operation");
        if (operation == null) {
            return false;
        }
        if (operation.equals("check")) {
            repository.checkAppVersion().subscribe((new_version) -> {
                // Plain string equality, so any difference triggers the notification, e.g. "1.2"
                // versus "1.2.0", not only a higher version.
                if (!Constants.DEVICE_APK_VERSION.equals(new_version)) {
                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        // A fixed notification id means a later check replaces the earlier
                        // notification instead of adding another.
                        notificationManager.notify(NotificationUtils.NOTIFICATION_ID_UPDATE_APK,
                                NotificationUtils.getNewAppVersionNotification(this, new_version));
                    }
                }
                    // Success and error both end the job without asking for a reschedule.
                    jobFinished(jobParameters, false);
                }, (error) -> {
                    jobFinished(jobParameters, false);
                });
        } else if (operation.equals("update")) {
            int permission = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Without WRITE_EXTERNAL_STORAGE the job ends here and nothing is downloaded.
            if (permission != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            String new_apk_name = jobParameters.getExtras().getString("apk_name");
            downloadByDM(jobParameters, new_apk_name);
        }
        // True keeps the job open until a callback calls jobFinished.
        return true; // Answers the question: "Is there still work going on?"
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // A job the system stops is not rescheduled.
        return false; // Answers the question: "Should this job be retried?"
    }

    /**
     * Builds the folder path by appending the internal files path to the external storage root,
     * e.g. "/storage/emulated/0" + "/data/user/0/<pkg>/files", then deletes each direct entry;
     * File.delete leaves non-empty subfolders in place.
     */
    public void deletePrevAPKVersion() {
        File withoutExternalPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                getFilesDir().getAbsolutePath());

        if (withoutExternalPath.exists()) {
            File[] files = withoutExternalPath.listFiles();
            if (files.length == 0) {
                return;
            } else {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Enqueues the APK from the fixed server URL and registers a receiver that, on the matching
     * completion, installs the file only if the status is successful; either way it unregisters
     * itself and ends the job.
     */
    public void downloadApkFromServer(final JobParameters jobParameters, final String new_apk_name){

        BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //Fetching the download id received with the broadcast
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

                // A broadcast without the extra yields 0, which will not match an enqueued id.
                if (downloadId != id) {
                    return;
                }
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(id);
                Cursor c = downloadManager.query(query);
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);

                    if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                        // COLUMN_LOCAL_FILENAME gives the absolute path where the download was
                        // saved, which the one-argument getUriFromFile turns into an installable
                        // Uri.
                        String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                        normalInstall(getUriFromFile(uriString));
                    }
                    //TODO: erase apk file on external storage

                }
                // Unregistering here makes the receiver run its work once; the job then ends with
                // no reschedule.
                unregisterReceiver(this);
                jobFinished(jobParameters, false);
            }
        };

        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        // The internal files path is reused as a folder name under the public external directory
        // by setDestinationInExternalPublicDir below.
        String apk_path = getFilesDir().getAbsolutePath();
        Uri downloadUri = Uri.parse(Constants.DOWNLOAD_URL + Constants.APK_DOWNLOAD_URL);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);

        //Set the title of this download, to be displayed in notifications (if enabled).
        request.setTitle("Downloading");
        //Set a description of this download, to be displayed in notifications (if enabled)
        request.setDescription("latest APK");
        //Set the local destination for the downloaded file to a path within the external public storage
        request.setDestinationInExternalPublicDir(apk_path, new_apk_name + ".apk");
        //Set the visibility of the download in the Downloads UI
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        //Enqueue a new download and save the referenceId
        downloadId = downloadManager.enqueue(request);
        // Registered after enqueue; the id check inside the receiver ties it to this download.
        registerReceiver(onDownloadComplete,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a Service context;
     * FLAG_GRANT_READ_URI_PERMISSION lets the installer read a FileProvider content Uri.
     */
    private void normalInstall(Uri apkfileUri){
        Intent promptInstall = new Intent(Intent.ACTION_INSTALL_PACKAGE)
                .setDataAndType(apkfileUri, "application/vnd.android.package-archive");
        promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(promptInstall);
    }

    private Uri getUriFromFile(String destination, String fileName) {
        Uri apkfileUri;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            apkfileUri = Uri.fromFile(new File(destination + fileName));
        }
        else {
            // N (24) and above
            apkfileUri = FileProvider.getUriForFile(this,getApplicationContext().getPackageName() + ".fileProvider",
                    new File(destination + fileName));
        }
        return apkfileUri;
    }

    /**
     * Downloads into the public Downloads folder under exactly apkName (no ".apk" is appended
     * here), Wi-Fi only and never while roaming, then installs on completion.
     */
    private void downloadByDM(final JobParameters jobParameters, final String apkName) {
        String download_url = Constants.DOWNLOAD_URL + Constants.APK_DOWNLOAD_URL;

        // For apkName "app.apk" this yields "<Downloads dir>/app.apk", used both as the
        // DownloadManager target and later for the install Uri.
        final String destination = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS) + "/" + apkName;
        final Uri uri = Uri.parse("file://" + destination);

        //Delete update file if exists
        File file = new File(destination);
        // A leftover file from an earlier update is removed before the new download targets the
        // same path.
        if (file.exists()) {
            file.delete();
        }

        //set downloadmanager
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(download_url));
        // The download waits until a Wi-Fi network is available.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(false);
        request.setDescription("Download text");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setMimeType("application/vnd.android.package-archive");
        //set destination
        request.setDestinationUri(uri);


        // get download service and enqueue file
        request.setTitle("Downloading");
        // Overrides the description set a few lines above; the later value is the one shown.
        request.setDescription("latest APK");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        if (manager == null) {
            return;
        }
        // Saved in the shared field so the receiver below can match its own completion broadcast.
        downloadId = manager.enqueue(request);

        //set BroadcastReceiver to install app when downloaded
        BroadcastReceiver onComplete = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // Every DownloadManager completion is broadcast to this receiver, so other
                // downloads are filtered out by id.
                if (downloadId != intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)) {
                    return;
                }
                //TODO ask if you want to install app latest update now/later
            //create install intent for the downloaded update APK
                Uri apkfileUri = getUriFromFile(destination);

                Intent install = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                install.setFlags((Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION));

                install.setDataAndType(apkfileUri, "application/vnd.android.package-archive");
                // Unregister and end the job before launching the installer so the receiver fires
                // only once.
                unregisterReceiver(this);
                jobFinished(jobParameters, false);
                startActivity(install);
            }
        };

        //register receiver for when apk download is compete
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Same Android N split as the two-argument variant, for an already complete path.
     */
    private Uri getUriFromFile(String destination) {
        Uri apkfileUri;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            apkfileUri = Uri.fromFile(new File(destination));
        }
        else {
            // N (24) and above
            apkfileUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileProvider",
                    new File(destination));
        }
        return apkfileUri;
    }
}
