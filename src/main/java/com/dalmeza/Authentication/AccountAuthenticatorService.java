/*
 * Connects the system account manager to a new AccountAuthenticator made on each bind and returns
 * that authenticator's binder.
 */
package com.dalmeza.Authentication;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AccountAuthenticatorService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        AccountAuthenticator authenticator = new AccountAuthenticator(this);
        return authenticator.getIBinder();
    }
}
