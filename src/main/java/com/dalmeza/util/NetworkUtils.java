package com.dalmeza.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * Checks if the network is currently available.
     *
     * @param context Used to access the {@link ConnectivityManager}.
     * @return {@code true} if connected; {@code false} otherwise.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (manager != null) {
            networkInfo = manager.getActiveNetworkInfo();
        }
        // A connection still being set up counts as available. A missing service or no active
        // network returns false.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }


}
