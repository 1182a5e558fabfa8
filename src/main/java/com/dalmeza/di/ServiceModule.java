/*
 * Package-private Dagger module whose two abstract methods name service types, each with a
 * matching Contribute module.
 */
package com.dalmeza.di;

import com.dalmeza.services.LocationUpdatesService;
import com.dalmeza.services.reminder.UpdateApkJobService;

@dagger.Module
abstract class ServiceModule {

  abstract LocationUpdatesService contributeLocationUpdatesService();

  abstract UpdateApkJobService contributeUpdateApkJobService();
}
