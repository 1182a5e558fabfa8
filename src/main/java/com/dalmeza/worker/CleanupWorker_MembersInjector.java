/*
 * Sets the DAO field of a CleanupWorker from a provider, asking the provider for a value on every
 * injectMembers call.
 */
package com.dalmeza.worker;

import com.dalmeza.common.ReservationDao;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CleanupWorker_MembersInjector implements MembersInjector<CleanupWorker> {
  private final Provider<ReservationDao> reservationDaoProvider;

  public CleanupWorker_MembersInjector(Provider<ReservationDao> reservationDaoProvider) {
    this.reservationDaoProvider = reservationDaoProvider;
  }

  public static MembersInjector<CleanupWorker> create(
      Provider<ReservationDao> reservationDaoProvider) {
    return new CleanupWorker_MembersInjector(reservationDaoProvider);
  }

  @Override
  public void injectMembers(CleanupWorker instance) {
    injectReservationDao(instance, reservationDaoProvider.get());
  }

  // Writes the package-private field directly, so no setter is needed and callers may pass a DAO
  // obtained elsewhere.
  public static void injectReservationDao(CleanupWorker instance,
      ReservationDao reservationDao) {
    instance.reservationDao = reservationDao;
  }
}
