/*
 * Dagger member injector for UpdateApkJobService: each injectMembers call takes a value from the
 * repository Provider and assigns it directly to the service's package-visible repository field
 * through injectRepository.
 */
package com.dalmeza.services.reminder;

import com.dalmeza.repository.UserRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UpdateApkJobService_MembersInjector implements MembersInjector<UpdateApkJobService> {
  private final Provider<UserRepository> repositoryProvider;

  public UpdateApkJobService_MembersInjector(Provider<UserRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<UpdateApkJobService> create(
      Provider<UserRepository> repositoryProvider) {
    return new UpdateApkJobService_MembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(UpdateApkJobService instance) {
    injectRepository(instance, repositoryProvider.get());
  }

  public static void injectRepository(UpdateApkJobService instance, UserRepository repository) {
    instance.repository = repository;
  }
}
