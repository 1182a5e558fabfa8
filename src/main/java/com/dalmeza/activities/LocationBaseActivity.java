/*
 * Adds location-permission and location-setting prompts to the base activity. A subclass calls
 * requestPermissions or requestLocationService. The answer arrives in onRequestPermissionsResult,
 * which either flags a grant for onPostResume or shows a snackbar. The subclass's init runs after
 * a grant, and also on the rationale and denial paths. Whether location counts as on also depends
 * on a static flag in MainActivity, which displayLocationSettingsRequest sets before it asks Play
 * services to check the settings.
 */
package com.dalmeza.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.dalmeza.R;
import com.dalmeza.logs.Log;

public abstract class LocationBaseActivity extends BaseActivity
{
///////////////////////////////////////////      Attributes      ///////////////////////////////////////////

    private static final String TAG = LocationBaseActivity.class.getSimpleName();

    /**
     * Ties onRequestPermissionsResult back to the requests made here; results with other codes are
     * ignored.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;

    private boolean mBound = false;
    /**
     * Set when fine location is granted and read in onPostResume, so init runs once after the
     * permission dialog closes and the activity resumes.
     */
    private boolean mReturningWithResult = false;

///////////////////////////////////////////     Overridden     ///////////////////////////////////////////

    @Override
    protected void onResume()
    {
        super.onResume();
    }
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    @Override
    protected void onStop()
    {
        super.onStop();
    }

///////////////////////////////////////////      Permissions      ///////////////////////////////////////////

    public boolean checkPermissions()
    {
        // Only fine location is checked, so a grant of coarse location alone counts as not
        // granted.
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
    protected void requestPermissions()
    {
        // True when the user has denied before without choosing not to be asked again; the request
        // then waits until the user taps OK on the snackbar.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION))
        {
            // Provide an additional rationale to the user. This would happen if the user denied the permission
            Log.i(TAG, "Displaying permission rationale to provide additional context.");
            Snackbar.make(findViewById(R.id.app_bar_main), R.string.permission_rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, view -> ActivityCompat.requestPermissions(LocationBaseActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSIONS_REQUEST_CODE)).show();
            // init runs right away here, before the user has answered the rationale.
            init();
        }
        else
        {
            Log.i(TAG, "Requesting permission");
            ActivityCompat.requestPermissions(LocationBaseActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSIONS_REQUEST_CODE);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        Log.i(TAG, "onRequestPermissionResult");
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE)
        {
            // Only the first result is read, which matches the single permission asked for.
            if (grantResults.length <= 0)
                // If user interaction was interrupted, the permission request is cancelled and you receive empty arrays.
                Log.i(TAG, "User interaction was cancelled.");
            else if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                mReturningWithResult = true;//Permission granted
            }
            else
            {//Permission denied
                Snackbar.make(findViewById(R.id.app_bar_main), R.string.permission_denied_explanation, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.settings, view -> {
                            // Build intent that displays the App settings screen.
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // Builds a package: URI naming the app, which the app details settings
                            // screen uses to choose what to show.
                            Uri uri = Uri.fromParts("package",
                                    "com.dalmeza", null);
                            intent.setData(uri);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        })
                        .show();
                init();
            }
        }
    }
    @Override
    protected void onPostResume()
    {
        super.onPostResume();
        // The flag is cleared on every pass, so later resumes do not run init again.
        if(mReturningWithResult)
            init();
        mReturningWithResult = false;
    }
    protected abstract void init();

    //Google play service verification to get location
    private boolean checkPlayServices()
    {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        // For errors the user can fix, shows the Play services dialog under request code 1000; the
        // method returns false in either case.
        if (resultCode != ConnectionResult.SUCCESS)
        {
            if (googleApiAvailability.isUserResolvableError(resultCode))
                googleApiAvailability.getErrorDialog(this, resultCode, 1000).show();
            return false;
        }
        return true;
    }

///////////////////////////////////////////      Location service      ///////////////////////////////////////////
    public boolean checkLocationService()
    {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Counts as enabled once the user has been shown the settings request, even if GPS is
        // still off; the flag is static and shared.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || MainActivity.askedLocationService;
    }
    protected void requestLocationService() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, a snackbar appears and the Play services settings check runs only after
        // the user taps OK. With GPS on, the system location settings screen opens directly.
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
            Log.i(TAG, "Displaying permission rationale to provide additional context.");
            Snackbar.make(findViewById(R.id.app_bar_main), R.string.permission_location, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, view -> displayLocationSettingsRequest()).show();
        }
        else
        {
            Log.i(TAG, "Requesting permission");
            Intent intent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        }
    }
    private void displayLocationSettingsRequest() {

        // Set before the check, so checkLocationService reports true from now on, whatever the
        // user chooses.
        MainActivity.askedLocationService = true;

        //Build new request
        final int REQUEST_CHECK_SETTINGS = 101;
        LocationRequest locationRequest = new LocationRequest();

        // Interval and fastest interval are in milliseconds and displacement is in meters; here
        // the request only feeds the settings check, and high-accuracy priority asks for settings
        // that allow GPS.
        locationRequest.setInterval(10);
        locationRequest.setSmallestDisplacement(10);
        locationRequest.setFastestInterval(10);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        SettingsClient client = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>()
        {
            @Override
            public void onComplete(@NonNull Task<LocationSettingsResponse> task)
            {
                try
                {
                    // getResult rethrows a failure as ApiException; on success the settings
                    // already satisfy the request and nothing more happens.
                    task.getResult(ApiException.class);
                } catch (ApiException exception) {
                    switch (exception.getStatusCode())
                    {
                        // Only the resolvable case is handled: Play services shows its own dialog
                        // and the answer comes back to onActivityResult with code 101. Other
                        // status codes are left alone.
                        case CommonStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                // Cast to a resolvable exception.
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                // Show the dialog by calling startResolutionForResult(),
                                // and check the result in onActivityResult().
                                resolvable.startResolutionForResult(LocationBaseActivity.this, REQUEST_CHECK_SETTINGS);
                            }
                            catch (IntentSender.SendIntentException | ClassCastException e) {
                                // Ignore the error.
                            }
                            break;
                    }
                }
            }
        });
    }

}
