/*
 * Builds the app's object graph from one Application and hands its parts to activities, fragments,
 * services and a worker. The caller runs builder(), then application(app), then build(), which
 * creates the component and runs initialize to wire every provider field in dependency order.
 * Shared network, API, database and DAO objects sit in DoubleCheck providers, so each is created
 * once and reused for the life of the component. inject(LookingBusApp) gives the app three
 * dispatchers keyed by class. When one of them is asked to inject an object, it creates a fresh
 * nested subcomponent, which copies members out of the outer component through
 * DaggerAppComponent.this.
 */
package com.dalmeza.di;

import android.app.Activity;
import android.app.Application;
import android.app.Service;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.work.Worker;

import com.google.gson.Gson;
import com.dalmeza.LookingBusApp;
import com.dalmeza.LookingBusApp_MembersInjector;
import com.dalmeza.SettingsFragment;
import com.dalmeza.activities.AddPlaceActivity;
import com.dalmeza.activities.AddPlaceActivity_MembersInjector;
import com.dalmeza.activities.BaseActivity_MembersInjector;
import com.dalmeza.activities.MainActivity;
import com.dalmeza.activities.MainActivity_MembersInjector;
import com.dalmeza.activities.NavigationActivity;
import com.dalmeza.activities.NavigationActivity_MembersInjector;
import com.dalmeza.activities.RegistrationActivity;
import com.dalmeza.activities.RegistrationActivity_MembersInjector;
import com.dalmeza.api.LookingBusApi;
import com.dalmeza.api.MyGoogleApi;
import com.dalmeza.api.PhotonApi;
import com.dalmeza.api.SocketApi;
import com.dalmeza.common.AppDb;
import com.dalmeza.common.AppViewModelFactory;
import com.dalmeza.common.AppViewModelFactory_Factory;
import com.dalmeza.common.ReservationDao;
import com.dalmeza.common.UserDao;
import com.dalmeza.common.UserLocationDao;
import com.dalmeza.di.workerInjection.CleanUpWorkerSubcomponent;
import com.dalmeza.fragments.main.AccountFragment;
import com.dalmeza.fragments.main.AccountFragment_MembersInjector;
import com.dalmeza.fragments.main.BaseMapFragment_MembersInjector;
import com.dalmeza.fragments.main.FeedBackFragment;
import com.dalmeza.fragments.main.FeedBackFragment_MembersInjector;
import com.dalmeza.fragments.main.MainMapFragment;
import com.dalmeza.fragments.main.MainTextFragment;
import com.dalmeza.fragments.main.MainTextFragment_MembersInjector;
import com.dalmeza.fragments.main.PlacesFragment;
import com.dalmeza.fragments.main.PlacesFragment_MembersInjector;
import com.dalmeza.fragments.main.ReservationsFragment;
import com.dalmeza.fragments.main.ReservationsFragment_MembersInjector;
import com.dalmeza.fragments.main.SearchFragment;
import com.dalmeza.fragments.main.SearchFragment_MembersInjector;
import com.dalmeza.fragments.main.TransitDetailFragment;
import com.dalmeza.fragments.main.TransitDetailFragment_MembersInjector;
import com.dalmeza.fragments.registration.SignInFragment;
import com.dalmeza.fragments.registration.SignInFragment_MembersInjector;
import com.dalmeza.fragments.registration.SignUpFragment;
import com.dalmeza.fragments.registration.SignUpFragment_MembersInjector;
import com.dalmeza.fragments.registration.VerifySignUpFragment;
import com.dalmeza.fragments.registration.VerifySignUpFragment_MembersInjector;
import com.dalmeza.repository.GoogleRepository;
import com.dalmeza.repository.GoogleRepository_Factory;
import com.dalmeza.repository.PhotonRepository_Factory;
import com.dalmeza.repository.UserRepository;
import com.dalmeza.repository.UserRepository_Factory;
import com.dalmeza.services.LocationUpdatesService;
import com.dalmeza.services.LocationUpdatesService_MembersInjector;
import com.dalmeza.services.reminder.UpdateApkJobService;
import com.dalmeza.services.reminder.UpdateApkJobService_MembersInjector;
import com.dalmeza.viewModel.TransitViewModel;
import com.dalmeza.viewModel.TransitViewModel_Factory;
import com.dalmeza.viewModel.UserViewModel;
import com.dalmeza.viewModel.UserViewModel_Factory;
import com.dalmeza.worker.CleanupWorker;
import com.dalmeza.worker.CleanupWorker_MembersInjector;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapBuilder;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

/**
 * Implements AppComponent with one fixed graph; the constructor is private, so the only way to get
 * an instance is builder() followed by build().
 */
public final class DaggerAppComponent implements AppComponent {
    /**
     * Each of these seven builder providers hands out a new builder on every get(). No builder or
     * subcomponent state carries over from one injected activity, service or worker to the next.
     */
    private Provider<ActivityModule_ContributeMainActivity.MainActivitySubcomponent.Builder> mainActivitySubcomponentBuilderProvider;
    private Provider<ActivityModule_ContributeRegistrationActivity.RegistrationActivitySubcomponent.Builder> registrationActivitySubcomponentBuilderProvider;
    private Provider<ActivityModule_ContributeAddPlaceActivity.AddPlaceActivitySubcomponent.Builder> addPlaceActivitySubcomponentBuilderProvider;
    private Provider<ActivityModule_ContributeNavigationActivity.NavigationActivitySubcomponent.Builder> navigationActivitySubcomponentBuilderProvider;
    private Provider<ServiceModule_ContributeLocationUpdatesService.LocationUpdatesServiceSubcomponent.Builder> locationUpdatesServiceSubcomponentBuilderProvider;
    private Provider<ServiceModule_ContributeUpdateApkJobService.UpdateApkJobServiceSubcomponent.Builder> updateApkJobServiceSubcomponentBuilderProvider;
    private Provider<CleanUpWorkerSubcomponent.Builder> cleanUpWorkerSubcomponentBuilderProvider;
    /**
     * Holds the same Application object as the plain application field below; the module factories
     * take it in this Provider form.
     */
    private Provider<Application> applicationProvider;
    /**
     * The fields from here through the reservation DAO are DoubleCheck-wrapped. The first get()
     * builds the object and later calls return that same object, so every consumer shares one
     * interceptor, cache, client, Retrofit, API, database and DAO set.
     */
    private Provider<HttpLoggingInterceptor> provideLoggingInterceptorProvider;
    private Provider<File> provideCacheFileProvider;
    private Provider<Cache> provideCacheProvider;
    private Provider<OkHttpClient> provideOkHttpClientProvider;
    private Provider<Gson> provideGsonProvider;
    private Provider<Retrofit> provideRetrofitProvider;
    private Provider<LookingBusApi> provideLookingBusApiProvider;
    private Provider<AppDb> provideDbProvider;
    private Provider<UserDao> provideUserDaoProvider;
    private Provider<UserLocationDao> provideUserLocationDaoProvider;
    private Provider<ReservationDao> provideReservationDaoProvider;
    /**
     * These factory fields are not wrapped in DoubleCheck, so nothing in this component caches
     * what they return; the view-model map below reads UserViewModel and TransitViewModel through
     * them.
     */
    private UserRepository_Factory userRepositoryProvider;
    private UserViewModel_Factory userViewModelProvider;
    private Provider<Retrofit> provideGoogleRetrofitProvider;
    private Provider<MyGoogleApi> provideMyGoogleApiProvider;
    private GoogleRepository_Factory googleRepositoryProvider;
    private Provider<Retrofit> providePhotonApiRetrofitProvider;
    private Provider<PhotonApi> providePhotonApiProvider;
    private PhotonRepository_Factory photonRepositoryProvider;
    private TransitViewModel_Factory transitViewModelProvider;
    /**
     * Maps UserViewModel.class and TransitViewModel.class to their factories; AppViewModelFactory
     * receives this map provider, so those two classes are the only keys it gets from this
     * component.
     */
    private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>>
            mapOfClassOfAndProviderOfViewModelProvider;
    private Provider<AppViewModelFactory> appViewModelFactoryProvider;
    /**
     * Read by getUserRepository. It is assigned near the end of initialize, so nothing may read it
     * while initialize is still running.
     */
    private Application application;
    /**
     * Assigned last in initialize. In this component, only the LocationUpdatesService injection
     * reads the socket API provider.
     */
    private Provider<Retrofit> provideSocketRetrofitProvider;
    private Provider<SocketApi> provideSocketApiProvider;

    /**
     * The Builder has already created default modules and checked the Application before this
     * runs, so initialize can read builder fields without null checks.
     */
    private DaggerAppComponent(Builder builder) {
        initialize(builder);
    }

    /**
     * Calling build() on the returned builder without first calling application() throws
     * IllegalStateException.
     */
    public static AppComponent.Builder builder() {
        return new Builder();
    }

    /**
     * Rebuilds a four-entry map on each call, but the values are the component's own builder
     * provider fields, so the subcomponent builders themselves are not duplicated. The raw
     * Provider casts let a builder provider stand where a Provider of AndroidInjector.Factory is
     * expected.
     */
    private Map<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>
            getActivityFactoryMap() {
        // newMapBuilder(4) sizes the map for exactly the four activity classes put below; lookups
        // are by key, so the put order has no effect on which builder an activity gets.
        return MapBuilder
                .<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>
                        newMapBuilder(4)
                .put(MainActivity.class, ((Provider) mainActivitySubcomponentBuilderProvider))
                .put(
                        RegistrationActivity.class,
                        ((Provider) registrationActivitySubcomponentBuilderProvider))
                .put(
                        AddPlaceActivity.class,
                        ((Provider) addPlaceActivitySubcomponentBuilderProvider))
                .put(
                        NavigationActivity.class,
                        ((Provider) navigationActivitySubcomponentBuilderProvider))
                .build();
    }

    /**
     * The second argument is an empty map, so only the four activity classes in the first map have
     * injectors. The dagger.android dispatcher throws when asked to inject an activity of any
     * other class.
     */
    private DispatchingAndroidInjector<Activity> getDispatchingAndroidInjectorOfActivity() {
        return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
                getActivityFactoryMap(), Collections.emptyMap());
    }

    /**
     * Two entries: LocationUpdatesService and UpdateApkJobService. As with activities, the map is
     * rebuilt per call, while the builder providers inside are the shared fields.
     */
    private Map<Class<? extends Service>, Provider<AndroidInjector.Factory<? extends Service>>>
            getServiceFactoryMap() {
        return MapBuilder
                .<Class<? extends Service>, Provider<AndroidInjector.Factory<? extends Service>>>
                        newMapBuilder(2)
                .put(
                        LocationUpdatesService.class,
                        ((Provider) locationUpdatesServiceSubcomponentBuilderProvider))
                .put(
                        UpdateApkJobService.class,
                        ((Provider) updateApkJobServiceSubcomponentBuilderProvider))
                .build();
    }

    /**
     * Service dispatcher with the same empty second map, so a service of a class not listed above
     * cannot be injected through it.
     */
    private DispatchingAndroidInjector<Service> getDispatchingAndroidInjectorOfService() {
        return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
                getServiceFactoryMap(), Collections.emptyMap());
    }

    /**
     * Uses Collections.singletonMap because CleanupWorker is the only worker class with a factory
     * here; the resulting map is immutable.
     */
    private Map<Class<? extends Worker>, Provider<AndroidInjector.Factory<? extends Worker>>>
            getWorkerFactoryMap() {
        return Collections
                .<Class<? extends Worker>, Provider<AndroidInjector.Factory<? extends Worker>>>
                        singletonMap(
                                CleanupWorker.class,
                                ((Provider) cleanUpWorkerSubcomponentBuilderProvider));
    }

    /**
     * Gives the app a dispatcher for workers; only CleanupWorker instances resolve to a
     * subcomponent.
     */
    private DispatchingAndroidInjector<Worker> getDispatchingAndroidInjectorOfWorker() {
        return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
                getWorkerFactoryMap(), Collections.emptyMap());
    }

    /**
     * Builds a UserRepository straight from the current provider values instead of going through
     * userRepositoryProvider. Each call makes its own newUserRepository call, so two consumers get
     * separate repository objects, but the API, database and DAOs passed in are the
     * DoubleCheck-cached ones they share.
     */
    private UserRepository getUserRepository() {
        // Arguments follow the same order as the providers given to UserRepository_Factory.create
        // in initialize: application, LookingBusApi, database, user DAO, user location DAO,
        // reservation DAO.
        return UserRepository_Factory.newUserRepository(
                this.application,
                provideLookingBusApiProvider.get(),
                this.provideDbProvider.get(),
                this.provideUserDaoProvider.get(),
                this.provideUserLocationDaoProvider.get(),
                this.provideReservationDaoProvider.get());
    }

    /**
     * Like getUserRepository, each call builds a separate GoogleRepository, while the
     * LookingBusApi and MyGoogleApi it receives are the shared cached instances.
     */
    private GoogleRepository getGoogleRepository() {
        return GoogleRepository_Factory.newGoogleRepository(
                provideLookingBusApiProvider.get(), this.provideMyGoogleApiProvider.get());
    }

    /**
     * Assignment order matters. Each factory captures the provider references passed to it at
     * creation time, so a dependency field must already be set. For example, the cache provider
     * needs the cache file provider, which needs applicationProvider; swapping them would hand a
     * null provider to the factory.
     */
    private void initialize(final Builder builder) {
        // The anonymous builder providers need no dependencies and read no other fields, which is
        // why they can be assigned first.
        this.mainActivitySubcomponentBuilderProvider =
                new Provider<ActivityModule_ContributeMainActivity.MainActivitySubcomponent.Builder>() {
                    @Override
                    public ActivityModule_ContributeMainActivity.MainActivitySubcomponent.Builder
                            get() {
                        return new MainActivitySubcomponentBuilder();
                    }
                };
        this.registrationActivitySubcomponentBuilderProvider =
                new Provider<
                        ActivityModule_ContributeRegistrationActivity
                                .RegistrationActivitySubcomponent.Builder>() {
                    @Override
                    public ActivityModule_ContributeRegistrationActivity
                                    .RegistrationActivitySubcomponent.Builder
                            get() {
                        return new RegistrationActivitySubcomponentBuilder();
                    }
                };
        this.addPlaceActivitySubcomponentBuilderProvider =
                new Provider<
                        ActivityModule_ContributeAddPlaceActivity.AddPlaceActivitySubcomponent
                                        .Builder>() {
                    @Override
                    public ActivityModule_ContributeAddPlaceActivity.AddPlaceActivitySubcomponent
                                    .Builder
                            get() {
                        return new AddPlaceActivitySubcomponentBuilder();
                    }
                };
        this.navigationActivitySubcomponentBuilderProvider =
                new Provider<
                        ActivityModule_ContributeNavigationActivity.NavigationActivitySubcomponent
                                        .Builder>() {
                    @Override
                    public ActivityModule_ContributeNavigationActivity
                                    .NavigationActivitySubcomponent.Builder
                            get() {
                        return new NavigationActivitySubcomponentBuilder();
                    }
                };
        this.locationUpdatesServiceSubcomponentBuilderProvider =
                new Provider<
                        ServiceModule_ContributeLocationUpdatesService
                                        .LocationUpdatesServiceSubcomponent.Builder>() {
                    @Override
                    public ServiceModule_ContributeLocationUpdatesService
                                    .LocationUpdatesServiceSubcomponent.Builder
                            get() {
                        return new LocationUpdatesServiceSubcomponentBuilder();
                    }
                };
        this.updateApkJobServiceSubcomponentBuilderProvider =
                new Provider<
                        ServiceModule_ContributeUpdateApkJobService
                                        .UpdateApkJobServiceSubcomponent.Builder>() {
                    @Override
                    public ServiceModule_ContributeUpdateApkJobService
                                    .UpdateApkJobServiceSubcomponent.Builder
                            get() {
                        return new UpdateApkJobServiceSubcomponentBuilder();
                    }
                };
        // The worker builder provider is wired the same way as the activity and service ones; it
        // feeds the singleton worker map.
        this.cleanUpWorkerSubcomponentBuilderProvider =
                new Provider<CleanUpWorkerSubcomponent.Builder>() {
                    @Override
                    public CleanUpWorkerSubcomponent.Builder get() {
                        return new CleanUpWorkerSubcomponentBuilder();
                    }
                };
        // InstanceFactory turns the Application into a provider whose get() returns that same
        // object, so the network and app modules can depend on it like any other binding.
        this.applicationProvider = InstanceFactory.create(builder.application);
        // Starts the network chain. The first provideOkHttpClientProvider.get() pulls the
        // interceptor and the cache, and the cache pulls the cache file, which pulls the
        // Application. A second get() returns the stored client without calling any of them again.
        this.provideLoggingInterceptorProvider =
                DoubleCheck.provider(
                        NetworkModule_ProvideLoggingInterceptorFactory.create(
                                builder.networkModule));
        // Depends on applicationProvider, so it cannot move above that assignment.
        this.provideCacheFileProvider =
                DoubleCheck.provider(
                        NetworkModule_ProvideCacheFileFactory.create(
                                builder.networkModule, applicationProvider));
        // The Cache is built from the single cached File, so all clients that use this cache share
        // one on-disk location.
        this.provideCacheProvider =
                DoubleCheck.provider(
                        NetworkModule_ProvideCacheFactory.create(
                                builder.networkModule, provideCacheFileProvider));
        // One OkHttpClient, combining the logging interceptor and the cache, is shared by all four
        // Retrofit instances below.
        this.provideOkHttpClientProvider =
                DoubleCheck.provider(
                        NetworkModule_ProvideOkHttpClientFactory.create(
                                builder.networkModule,
                                provideLoggingInterceptorProvider,
                                provideCacheProvider));
        // One Gson instance is shared by the main and Google Retrofit builds; the Photon and
        // socket Retrofit factories are not given it.
        this.provideGsonProvider =
                DoubleCheck.provider(ApiModule_ProvideGsonFactory.create(builder.apiModule));
        // The main Retrofit takes the shared client and Gson. The LookingBusApi built from it is
        // read by both repositories, TransitDetailFragment and NavigationActivity.
        this.provideRetrofitProvider =
                DoubleCheck.provider(
                        ApiModule_ProvideRetrofitFactory.create(
                                builder.apiModule, provideOkHttpClientProvider, provideGsonProvider));
        this.provideLookingBusApiProvider =
                DoubleCheck.provider(
                        ApiModule_ProvideLookingBusApiFactory.create(
                                builder.apiModule, provideRetrofitProvider));
        // The database is created lazily from the Application on first use; the three DAO
        // providers below all read this one cached AppDb.
        this.provideDbProvider =
                DoubleCheck.provider(
                        AppModule_ProvideDbFactory.create(builder.appModule, applicationProvider));
        // Each DAO is DoubleCheck-wrapped, so, for example, the reservation DAO handed to
        // CleanupWorker is the same object passed to every UserRepository.
        this.provideUserDaoProvider =
                DoubleCheck.provider(
                        AppModule_ProvideUserDaoFactory.create(builder.appModule, provideDbProvider));
        this.provideUserLocationDaoProvider =
                DoubleCheck.provider(
                        AppModule_ProvideUserLocationDaoFactory.create(
                                builder.appModule, provideDbProvider));
        this.provideReservationDaoProvider =
                DoubleCheck.provider(
                        AppModule_ProvideReservationDaoFactory.create(
                                builder.appModule, provideDbProvider));
        // Unscoped repository factory taking six providers. It must be assigned after the API,
        // database and DAO providers, because it captures those references now.
        this.userRepositoryProvider =
                UserRepository_Factory.create(
                        applicationProvider,
                        provideLookingBusApiProvider,
                        provideDbProvider,
                        provideUserDaoProvider,
                        provideUserLocationDaoProvider,
                        provideReservationDaoProvider);
        // Needs userRepositoryProvider, so it follows it; UserViewModel requests reach the
        // repository through this chain.
        this.userViewModelProvider = UserViewModel_Factory.create(userRepositoryProvider);
        // The Google Retrofit shares the client and Gson with the main Retrofit but is a separate
        // cached instance, so the two can differ in base settings without affecting each other.
        this.provideGoogleRetrofitProvider =
                DoubleCheck.provider(
                        ApiModule_ProvideGoogleRetrofitFactory.create(
                                builder.apiModule, provideOkHttpClientProvider, provideGsonProvider));
        this.provideMyGoogleApiProvider =
                DoubleCheck.provider(
                        ApiModule_ProvideMyGoogleApiFactory.create(
                                builder.apiModule, provideGoogleRetrofitProvider));
        // The GoogleRepository factory reads the same LookingBusApi provider as the user
        // repository, plus the Google API provider assigned just above.
        this.googleRepositoryProvider =
                GoogleRepository_Factory.create(provideLookingBusApiProvider, provideMyGoogleApiProvider);
        // The Photon Retrofit receives only the shared client; its factory is given no Gson
        // provider.
        this.providePhotonApiRetrofitProvider =
                DoubleCheck.provider(
                        ApiModule_ProvidePhotonApiRetrofitFactory.create(
                                builder.apiModule, provideOkHttpClientProvider));
        this.providePhotonApiProvider =
                DoubleCheck.provider(
                        ApiModule_ProvidePhotonApiFactory.create(
                                builder.apiModule, providePhotonApiRetrofitProvider));
        // Assigned before transitViewModelProvider, which needs it.
        this.photonRepositoryProvider = PhotonRepository_Factory.create(providePhotonApiProvider);
        // TransitViewModel depends on all three repository factories, so this line must come after
        // the user, Google and Photon repository assignments.
        this.transitViewModelProvider =
                TransitViewModel_Factory.create(
                        userRepositoryProvider, googleRepositoryProvider, photonRepositoryProvider);
        // builder(2) sizes the map for exactly two view models. Requests for a class not in this
        // map find no entry in it.
        this.mapOfClassOfAndProviderOfViewModelProvider =
                MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(2)
                        .put(UserViewModel.class, ((Provider) userViewModelProvider))
                        .put(TransitViewModel.class, ((Provider) transitViewModelProvider))
                        .build();
        // DoubleCheck makes the AppViewModelFactory a single object, so every activity and
        // fragment injected below receives the same factory instance.
        this.appViewModelFactoryProvider =
                DoubleCheck.provider(
                        AppViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider));
        // The plain Application field is set separately from applicationProvider and is only
        // needed by getUserRepository, which runs after construction.
        this.application = builder.application;
        // The socket Retrofit also takes only the shared client. Nothing earlier in initialize
        // depends on it, so it can sit at the end.
        this.provideSocketRetrofitProvider =
                DoubleCheck.provider(
                        ApiModule_ProvideSocketRetrofitFactory.create(
                                builder.apiModule, provideOkHttpClientProvider));
        // Cached socket API built from the socket Retrofit; the location service receives it.
        this.provideSocketApiProvider =
                DoubleCheck.provider(
                        ApiModule_ProvideSocketApiFactory.create(
                                builder.apiModule, provideSocketRetrofitProvider));
    }

    /**
     * Entry point for the app object. The three dispatchers it sets are what later route each
     * activity, service and worker to its own subcomponent.
     */
    public void inject(LookingBusApp lookingBusApp) {
        injectLookingBusApp(lookingBusApp);
    }

    /**
     * Sets the activity, service and worker dispatchers in that order; the calls are independent,
     * and each builds a new dispatcher around maps whose values are the shared builder provider
     * fields.
     */
    private LookingBusApp injectLookingBusApp(LookingBusApp instance) {
        LookingBusApp_MembersInjector.injectDispatchingAndroidInjector(
                instance, getDispatchingAndroidInjectorOfActivity());
        LookingBusApp_MembersInjector.injectDispatchingServiceAndroidInjector(
                instance, getDispatchingAndroidInjectorOfService());
        LookingBusApp_MembersInjector.injectWorkerDispatchingAndroidInjector(
                instance, getDispatchingAndroidInjectorOfWorker());
        // The returned instance is ignored by inject; the return type only lets the calls be
        // chained.
        return instance;
    }

    /**
     * Collects the single required input. The module fields have no setters in this builder, so
     * build() creates all three modules itself.
     */
    private static final class Builder implements AppComponent.Builder {
        private ApiModule apiModule;

        private NetworkModule networkModule;
        private Application application;
        private AppModule appModule;

        /**
         * Default modules are created only when a field is still null; the Application has no
         * default, and a missing one stops construction.
         */
        @Override
        public AppComponent build() {
            if (apiModule == null) {
                this.apiModule = new ApiModule();
            }
            if (networkModule == null) {
                this.networkModule = new NetworkModule();
            }
            if (appModule == null) {
                this.appModule = new AppModule();
            }
            // Throws IllegalStateException naming android.app.Application when application() was
            // never called. Passing null to application() fails earlier, inside
            // Preconditions.checkNotNull.
            if (application == null) {
                throw new IllegalStateException(Application.class.getCanonicalName() + " must be set");
            }
            return new DaggerAppComponent(this);
        }

        @Override
        public Builder application(Application application) {
            this.application = Preconditions.checkNotNull(application);
            return this;
        }
    }

    /**
     * The activity dispatcher gets a fresh builder of this type from the provider, seeds it with
     * the activity being injected, then calls build(), which refuses to continue with no seed.
     */
    private final class RegistrationActivitySubcomponentBuilder
            extends ActivityModule_ContributeRegistrationActivity.RegistrationActivitySubcomponent
                    .Builder {
        /**
         * The seed is only checked for presence in build(); the subcomponent constructor reads
         * nothing from the builder.
         */
        private RegistrationActivity seedInstance;

        @Override
        public ActivityModule_ContributeRegistrationActivity.RegistrationActivitySubcomponent
                build() {
            if (seedInstance == null) {
                throw new IllegalStateException(
                        RegistrationActivity.class.getCanonicalName() + " must be set");
            }
            return new RegistrationActivitySubcomponentImpl(this);
        }

        @Override
        public void seedInstance(RegistrationActivity instance) {
            this.seedInstance = Preconditions.checkNotNull(instance);
        }
    }

    /**
     * One instance is created per injected RegistrationActivity. Its three fragment builder
     * providers are created in initialize and belong to this subcomponent only.
     */
    private final class RegistrationActivitySubcomponentImpl
            implements ActivityModule_ContributeRegistrationActivity.RegistrationActivitySubcomponent {
        private Provider<RegistrationFragBuildersModule_ContributeSignInFragment.SignInFragmentSubcomponent.Builder>
                signInFragmentSubcomponentBuilderProvider;

        private Provider<RegistrationFragBuildersModule_ContributeVerifySignUpFragment
                .VerifySignUpFragmentSubcomponent.Builder>
                verifySignUpFragmentSubcomponentBuilderProvider;

        private Provider<RegistrationFragBuildersModule_ContributeSignUpFragment.SignUpFragmentSubcomponent.Builder>
                signUpFragmentSubcomponentBuilderProvider;

        /**
         * initialize must finish before getFragmentFactoryMap runs, since the map reads the
         * provider fields it assigns.
         */
        private RegistrationActivitySubcomponentImpl(RegistrationActivitySubcomponentBuilder builder) {
            initialize(builder);
        }

        /**
         * Three entries: sign-in, sign-up and verify fragments. Lookup is by class, so the put
         * order does not decide which builder a fragment gets.
         */
        private Map<
                Class<? extends Fragment>,
                Provider<AndroidInjector.Factory<? extends Fragment>>> getFragmentFactoryMap() {
            return MapBuilder
                    .<Class<? extends Fragment>,
                            Provider<
                                    AndroidInjector.Factory<
                                            ? extends Fragment>>>newMapBuilder(3)
                    .put(
                            SignInFragment.class,
                            ((Provider) signInFragmentSubcomponentBuilderProvider))
                    .put(
                            SignUpFragment.class,
                            ((Provider) signUpFragmentSubcomponentBuilderProvider))
                    .put(
                            VerifySignUpFragment.class,
                            ((Provider) verifySignUpFragmentSubcomponentBuilderProvider))
                    .build();
        }

        /**
         * This dispatcher is what the activity receives, so only the three fragment classes listed
         * in this map can be injected through it.
         */
        private DispatchingAndroidInjector<Fragment> getDispatchingAndroidInjectorOfFragment() {
            return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
                    getFragmentFactoryMap(), Collections.emptyMap());
        }

        /**
         * The builder providers read no outer state when created; each get() returns a new
         * fragment builder, so each fragment injection gets its own subcomponent.
         */
        private void initialize(final RegistrationActivitySubcomponentBuilder builder) {
            this.signInFragmentSubcomponentBuilderProvider =
                    new Provider<
                            RegistrationFragBuildersModule_ContributeSignInFragment
                                    .SignInFragmentSubcomponent.Builder>() {
                        @Override
                        public RegistrationFragBuildersModule_ContributeSignInFragment
                                        .SignInFragmentSubcomponent.Builder
                                get() {
                            return new SignInFragmentSubcomponentBuilder();
                        }
                    };
            this.signUpFragmentSubcomponentBuilderProvider =
                    new Provider<
                            RegistrationFragBuildersModule_ContributeSignUpFragment
                                    .SignUpFragmentSubcomponent.Builder>() {
                        @Override
                        public RegistrationFragBuildersModule_ContributeSignUpFragment
                                        .SignUpFragmentSubcomponent.Builder
                                get() {
                            return new SignUpFragmentSubcomponentBuilder();
                        }
                    };
            this.verifySignUpFragmentSubcomponentBuilderProvider =
                    new Provider<
                            RegistrationFragBuildersModule_ContributeVerifySignUpFragment
                                    .VerifySignUpFragmentSubcomponent.Builder>() {
                        @Override
                        public RegistrationFragBuildersModule_ContributeVerifySignUpFragment
                                        .VerifySignUpFragmentSubcomponent.Builder
                                get() {
                            return new VerifySignUpFragmentSubcomponentBuilder();
                        }
                    };
        }

        public void inject(RegistrationActivity registrationActivity) {
            injectRegistrationActivity(registrationActivity);
        }

        /**
         * Sets the fragment dispatcher, then the shared view-model factory. Neither call feeds the
         * other, and the factory comes from the outer component's cached provider.
         */
        private RegistrationActivity injectRegistrationActivity(RegistrationActivity instance) {
            BaseActivity_MembersInjector.injectDispatchingAndroidInjector(
                    instance, getDispatchingAndroidInjectorOfFragment());
            RegistrationActivity_MembersInjector.injectViewModelFactory(
                    instance, DaggerAppComponent.this.appViewModelFactoryProvider.get());
            return instance;
        }

        /**
         * The sign-in builder follows the same seed-then-build rule as the activity builders;
         * build() throws IllegalStateException if no fragment was seeded.
         */
        private final class SignInFragmentSubcomponentBuilder
                extends RegistrationFragBuildersModule_ContributeSignInFragment.SignInFragmentSubcomponent
                        .Builder {
            private SignInFragment seedInstance;

            @Override
            public RegistrationFragBuildersModule_ContributeSignInFragment.SignInFragmentSubcomponent
                    build() {
                if (seedInstance == null) {
                    throw new IllegalStateException(SignInFragment.class.getCanonicalName() + " must be set");
                }
                return new SignInFragmentSubcomponentImpl(this);
            }

            @Override
            public void seedInstance(SignInFragment instance) {
                this.seedInstance = Preconditions.checkNotNull(instance);
            }
        }

        private final class SignInFragmentSubcomponentImpl
                implements RegistrationFragBuildersModule_ContributeSignInFragment.SignInFragmentSubcomponent {
            /**
             * The constructor keeps no state from the builder.
             */
            private SignInFragmentSubcomponentImpl(SignInFragmentSubcomponentBuilder builder) {}

            public void inject(SignInFragment fragment) {
                injectSignInFragment(fragment);
            }

            /**
             * Sets only the view-model factory: the same cached AppViewModelFactory the hosting
             * activity received.
             */
            private SignInFragment injectSignInFragment(SignInFragment instance) {
                SignInFragment_MembersInjector.injectViewModelFactory(
                        instance, DaggerAppComponent.this.appViewModelFactoryProvider.get());
                return instance;
            }
        }

        /**
         * Sign-up builder: seedInstance rejects null through checkNotNull, and build() rejects a
         * builder that was never seeded.
         */
        private final class SignUpFragmentSubcomponentBuilder
                extends RegistrationFragBuildersModule_ContributeSignUpFragment.SignUpFragmentSubcomponent
                        .Builder {
            private SignUpFragment seedInstance;

            @Override
            public RegistrationFragBuildersModule_ContributeSignUpFragment.SignUpFragmentSubcomponent
                    build() {
                if (seedInstance == null) {
                    throw new IllegalStateException(SignUpFragment.class.getCanonicalName() + " must be set");
                }
                return new SignUpFragmentSubcomponentImpl(this);
            }

            @Override
            public void seedInstance(SignUpFragment instance) {
                this.seedInstance = Preconditions.checkNotNull(instance);
            }
        }

        private final class SignUpFragmentSubcomponentImpl
                implements RegistrationFragBuildersModule_ContributeSignUpFragment.SignUpFragmentSubcomponent {
            private SignUpFragmentSubcomponentImpl(SignUpFragmentSubcomponentBuilder builder) {}

            public void inject(SignUpFragment fragment) {
                injectSignUpFragment(fragment);
            }

            /**
             * Like sign-in, sign-up receives only the shared view-model factory.
             */
            private SignUpFragment injectSignUpFragment(SignUpFragment instance) {
                SignUpFragment_MembersInjector.injectViewModelFactory(
                        instance, DaggerAppComponent.this.appViewModelFactoryProvider.get());
                return instance;
            }
        }

        /**
         * The verification fragment builder has the same null checks as the other fragment
         * builders.
         */
        private final class VerifySignUpFragmentSubcomponentBuilder
                extends RegistrationFragBuildersModule_ContributeVerifySignUpFragment
                        .VerifySignUpFragmentSubcomponent.Builder {
            private VerifySignUpFragment seedInstance;

            @Override
            public RegistrationFragBuildersModule_ContributeVerifySignUpFragment
                            .VerifySignUpFragmentSubcomponent
                    build() {
                if (seedInstance == null) {
                    throw new IllegalStateException(
                            VerifySignUpFragment.class.getCanonicalName() + " must be set");
                }
                return new VerifySignUpFragmentSubcomponentImpl(this);
            }

            @Override
            public void seedInstance(VerifySignUpFragment instance) {
                this.seedInstance = Preconditions.checkNotNull(instance);
            }
        }

        private final class VerifySignUpFragmentSubcomponentImpl
                implements RegistrationFragBuildersModule_ContributeVerifySignUpFragment
                        .VerifySignUpFragmentSubcomponent {
            private VerifySignUpFragmentSubcomponentImpl(
                    VerifySignUpFragmentSubcomponentBuilder builder) {}

            public void inject(VerifySignUpFragment fragment) {
                injectVerifySignUpFragment(fragment);
            }

            /**
             * The shared view-model factory is the only member set on this fragment.
             */
            private VerifySignUpFragment injectVerifySignUpFragment(VerifySignUpFragment instance) {
                VerifySignUpFragment_MembersInjector.injectViewModelFactory(
                        instance, DaggerAppComponent.this.appViewModelFactoryProvider.get());
                return instance;
            }
        }
    }

    /**
     * Builder for MainActivity's subcomponent. It is reached through the activity map, and a
     * missing seed makes build() throw.
     */
    private final class MainActivitySubcomponentBuilder
            extends ActivityModule_ContributeMainActivity.MainActivitySubcomponent.Builder {
        private MainActivity seedInstance;

        @Override
        public ActivityModule_ContributeMainActivity.MainActivitySubcomponent build() {
            if (seedInstance == null) {
                throw new IllegalStateException(MainActivity.class.getCanonicalName() + " must be set");
            }
            return new MainActivitySubcomponentImpl(this);
        }

        @Override
        public void seedInstance(MainActivity instance) {
            this.seedInstance = Preconditions.checkNotNull(instance);
        }
    }

    /**
     * Builder for AddPlaceActivity, with the same seed rule.
     */
    private final class AddPlaceActivitySubcomponentBuilder
            extends ActivityModule_ContributeAddPlaceActivity.AddPlaceActivitySubcomponent.Builder {
        private AddPlaceActivity seedInstance;

        @Override
        public ActivityModule_ContributeAddPlaceActivity.AddPlaceActivitySubcomponent build() {
            if (seedInstance == null) {
                throw new IllegalStateException(AddPlaceActivity.class.getCanonicalName() + " must be set");
            }
            return new AddPlaceActivitySubcomponentImpl(this);
        }

        @Override
        public void seedInstance(AddPlaceActivity instance) {
            this.seedInstance = Preconditions.checkNotNull(instance);
        }
    }

    /**
     * Builder for NavigationActivity, with the same seed rule.
     */
    private final class NavigationActivitySubcomponentBuilder
            extends ActivityModule_ContributeNavigationActivity.NavigationActivitySubcomponent.Builder {
        private NavigationActivity seedInstance;

        @Override
        public ActivityModule_ContributeNavigationActivity.NavigationActivitySubcomponent build() {
            if (seedInstance == null) {
                throw new IllegalStateException(NavigationActivity.class.getCanonicalName() + " must be set");
            }
            return new NavigationActivitySubcomponentImpl(this);
        }

        @Override
        public void seedInstance(NavigationActivity instance) {
            this.seedInstance = Preconditions.checkNotNull(instance);
        }
    }

    /**
     * Builder for LocationUpdatesService's subcomponent. It is reached through the service map,
     * and build() throws if no service was seeded.
     */
    private final class LocationUpdatesServiceSubcomponentBuilder
            extends ServiceModule_ContributeLocationUpdatesService
                    .LocationUpdatesServiceSubcomponent.Builder {
        private LocationUpdatesService seedInstance;

        @Override
        public ServiceModule_ContributeLocationUpdatesService
                        .LocationUpdatesServiceSubcomponent
                build() {
            if (seedInstance == null) {
                throw new IllegalStateException(
                        LocationUpdatesService.class.getCanonicalName() + " must be set");
            }
            return new LocationUpdatesServiceSubcomponentImpl(this);
        }

        @Override
        public void seedInstance(LocationUpdatesService instance) {
            this.seedInstance = Preconditions.checkNotNull(instance);
        }
    }

    /**
     * One instance per injected MainActivity. It holds nine fragment builder providers, so each
     * MainActivity gets its own fragment dispatcher state, while the objects it injects still come
     * from the outer component.
     */
    private final class MainActivitySubcomponentImpl
            implements ActivityModule_ContributeMainActivity.MainActivitySubcomponent {
        private Provider<MainFragBuildersModule_ContributeMainMapFragment
                .MainMapFragmentSubcomponent.Builder> mainMapFragmentSubcomponentBuilderProvider;

        private Provider<MainFragBuildersModule_ContributeSettingsFragment.SettingsFragmentSubcomponent.Builder>
                settingsFragmentSubcomponentBuilderProvider;

        private Provider<MainFragBuildersModule_ContributeSearchFragment.SearchFragmentSubcomponent.Builder>
                searchFragmentSubcomponentBuilderProvider;

        private Provider<MainFragBuildersModule_ContributeAccountFragment.AccountFragmentSubcomponent.Builder>
                accountFragmentSubcomponentBuilderProvider;

        private Provider<MainFragBuildersModule_ContributeFeedBackFragment.FeedBackFragmentSubcomponent.Builder>
                feedBackFragmentSubcomponentBuilderProvider;

        private Provider<MainFragBuildersModule_ContributeTransitDetailFragment.TransitDetailFragmentSubcomponent.Builder>
                transitDetailFragmentSubcomponentBuilderProvider;

        private Provider<MainFragBuildersModule_ContributeMainTextFragment.MainTextFragmentSubcomponent.Builder>
                mainTextFragmentSubcomponentBuilderProvider;

        private Provider<MainFragBuildersModule_ContributeReservationsFragment.ReservationsFragmentSubcomponent.Builder>
                reservationsFragmentSubcomponentBuilderProvider;

        private Provider<MainFragBuildersModule_ContributePlacesFragment.PlacesFragmentSubcomponent.Builder>
                placesFragmentSubcomponentBuilderProvider;

        private MainActivitySubcomponentImpl(MainActivitySubcomponentBuilder builder) {
            initialize(builder);
        }

        /**
         * newMapBuilder(9) matches the nine fragment classes put below, including SettingsFragment
         * from the top-level package.
         */
        private Map<
                Class<? extends Fragment>,
                Provider<AndroidInjector.Factory<? extends Fragment>>> getFragmentFactoryMap() {
            return MapBuilder
                    .<Class<? extends Fragment>,
                            Provider<
                                    AndroidInjector.Factory<
                                            ? extends Fragment>>>newMapBuilder(9)
                    .put(
                            MainMapFragment.class,
                            ((Provider) this.mainMapFragmentSubcomponentBuilderProvider))
                    .put(
                            SearchFragment.class,
                            ((Provider) this.searchFragmentSubcomponentBuilderProvider))
                    .put(
                            MainTextFragment.class,
                            ((Provider) this.mainTextFragmentSubcomponentBuilderProvider))
                    .put(
                            TransitDetailFragment.class,
                            ((Provider) transitDetailFragmentSubcomponentBuilderProvider))
                    .put(
                            ReservationsFragment.class,
                            ((Provider) reservationsFragmentSubcomponentBuilderProvider))
                    .put(
                            AccountFragment.class,
                            ((Provider) accountFragmentSubcomponentBuilderProvider))
                    .put(
                            PlacesFragment.class,
                            ((Provider) placesFragmentSubcomponentBuilderProvider))
                    .put(
                            FeedBackFragment.class,
                            ((Provider) feedBackFragmentSubcomponentBuilderProvider))
                    .put(
                            SettingsFragment.class,
                            ((Provider) settingsFragmentSubcomponentBuilderProvider))
                    .build();
        }

        /**
         * The empty second map means a fragment class missing from the nine keys above cannot be
         * injected through this activity's dispatcher.
         */
        private DispatchingAndroidInjector<Fragment> getDispatchingAndroidInjectorOfFragment() {
            return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
                    getFragmentFactoryMap(), Collections.emptyMap());
        }

        /**
         * Each provider creates a new fragment builder per get(); none of them read outer fields,
         * so their order here does not matter.
         */
        private void initialize(final MainActivitySubcomponentBuilder builder) {
            this.mainMapFragmentSubcomponentBuilderProvider =
                    new Provider<MainFragBuildersModule_ContributeMainMapFragment.MainMapFragmentSubcomponent.Builder>() {
                        @Override
                        public MainFragBuildersModule_ContributeMainMapFragment.MainMapFragmentSubcomponent.Builder
                                get() {
                            return new MainMapFragmentSubcomponentBuilder();
                        }
                    };
            this.searchFragmentSubcomponentBuilderProvider =
                    new Provider<MainFragBuildersModule_ContributeSearchFragment.SearchFragmentSubcomponent.Builder>() {
                        @Override
                        public MainFragBuildersModule_ContributeSearchFragment.SearchFragmentSubcomponent.Builder
                                get() {
                            return new SearchFragmentSubcomponentBuilder();
                        }
                    };
            this.mainTextFragmentSubcomponentBuilderProvider =
                    new Provider<MainFragBuildersModule_ContributeMainTextFragment.MainTextFragmentSubcomponent.Builder>() {
                        @Override
                        public MainFragBuildersModule_ContributeMainTextFragment.MainTextFragmentSubcomponent.Builder
                                get() {
                            return new MainTextFragmentSubcomponentBuilder();
                        }
                    };
            this.transitDetailFragmentSubcomponentBuilderProvider =
                    new Provider<MainFragBuildersModule_ContributeTransitDetailFragment.TransitDetailFragmentSubcomponent.Builder>() {
                        @Override
                        public MainFragBuildersModule_ContributeTransitDetailFragment.TransitDetailFragmentSubcomponent.Builder
                                get() {
                            return new TransitDetailFragmentSubcomponentBuilder();
                        }
                    };
            this.reservationsFragmentSubcomponentBuilderProvider =
                    new Provider<MainFragBuildersModule_ContributeReservationsFragment.ReservationsFragmentSubcomponent.Builder>() {
                        @Override
                        public MainFragBuildersModule_ContributeReservationsFragment.ReservationsFragmentSubcomponent.Builder
                                get() {
                            return new ReservationsFragmentSubcomponentBuilder();
                        }
                    };
            this.accountFragmentSubcomponentBuilderProvider =
                    new Provider<MainFragBuildersModule_ContributeAccountFragment.AccountFragmentSubcomponent.Builder>() {
                        @Override
                        public MainFragBuildersModule_ContributeAccountFragment.AccountFragmentSubcomponent.Builder
                                get() {
                            return new AccountFragmentSubcomponentBuilder();
                        }
                    };
            this.placesFragmentSubcomponentBuilderProvider =
                    new Provider<MainFragBuildersModule_ContributePlacesFragment.PlacesFragmentSubcomponent.Builder>() {
                        @Override
                        public MainFragBuildersModule_ContributePlacesFragment.PlacesFragmentSubcomponent.Builder
                                get() {
                            return new PlacesFragmentSubcomponentBuilder();
                        }
                    };
            this.feedBackFragmentSubcomponentBuilderProvider =
                    new Provider<MainFragBuildersModule_ContributeFeedBackFragment.FeedBackFragmentSubcomponent.Builder>() {
                        @Override
                        public MainFragBuildersModule_ContributeFeedBackFragment.FeedBackFragmentSubcomponent.Builder
                                get() {
                            return new FeedBackFragmentSubcomponentBuilder();
                        }
                    };
            this.settingsFragmentSubcomponentBuilderProvider =
                    new Provider<MainFragBuildersModule_ContributeSettingsFragment.SettingsFragmentSubcomponent.Builder>() {
                        @Override
                        public MainFragBuildersModule_ContributeSettingsFragment.SettingsFragmentSubcomponent.Builder
                                get() {
                            return new SettingsFragmentSubcomponentBuilder();
                        }
                    };
        }

        public void inject(MainActivity mainActivity) {
            injectMainActivity(mainActivity);
        }

        /**
         * Gives MainActivity its nine-entry fragment dispatcher and the shared view-model factory.
         */
        private MainActivity injectMainActivity(MainActivity instance) {
            BaseActivity_MembersInjector.injectDispatchingAndroidInjector(
                    instance, getDispatchingAndroidInjectorOfFragment());
            MainActivity_MembersInjector.injectViewModelFactory(
                    instance, DaggerAppComponent.this.appViewModelFactoryProvider.get());
            return instance;
        }

        /**
         * Feedback fragment builder; a missing seed throws IllegalStateException in build().
         */
        private final class FeedBackFragmentSubcomponentBuilder
                extends MainFragBuildersModule_ContributeFeedBackFragment.FeedBackFragmentSubcomponent
                        .Builder {
            private FeedBackFragment seedInstance;

            @Override
            public MainFragBuildersModule_ContributeFeedBackFragment.FeedBackFragmentSubcomponent
                    build() {
                if (seedInstance == null) {
                    throw new IllegalStateException(
                            FeedBackFragment.class.getCanonicalName() + " must be set");
                }
                return new FeedBackFragmentSubcomponentImpl(this);
            }

            @Override
            public void seedInstance(FeedBackFragment instance) {
                this.seedInstance = Preconditions.checkNotNull(instance);
            }
        }

        private final class FeedBackFragmentSubcomponentImpl
                implements MainFragBuildersModule_ContributeFeedBackFragment.FeedBackFragmentSubcomponent {
            private FeedBackFragmentSubcomponentImpl(FeedBackFragmentSubcomponentBuilder builder) {}

            public void inject(FeedBackFragment fragment) {
                injectFeedBackFragment(fragment);
            }

            /**
             * Only the shared view-model factory is set.
             */
            private FeedBackFragment injectFeedBackFragment(FeedBackFragment instance) {
                FeedBackFragment_MembersInjector.injectViewModelFactory(
                        instance, DaggerAppComponent.this.appViewModelFactoryProvider.get());
                return instance;
            }
        }

        /**
         * Places fragment builder, with the same seed rule.
         */
        private final class PlacesFragmentSubcomponentBuilder
                extends MainFragBuildersModule_ContributePlacesFragment.PlacesFragmentSubcomponent
                        .Builder {
            private PlacesFragment seedInstance;

            @Override
            public MainFragBuildersModule_ContributePlacesFragment.PlacesFragmentSubcomponent build() {
                if (seedInstance == null) {
                    throw new IllegalStateException(
                            PlacesFragment.class.getCanonicalName() + " must be set");
                }
                return new PlacesFragmentSubcomponentImpl(this);
            }

            @Override
            public void seedInstance(PlacesFragment instance) {
                this.seedInstance = Preconditions.checkNotNull(instance);
            }
        }

        private final class PlacesFragmentSubcomponentImpl
                implements MainFragBuildersModule_ContributePlacesFragment.PlacesFragmentSubcomponent {
            private PlacesFragmentSubcomponentImpl(PlacesFragmentSubcomponentBuilder builder) {}

            public void inject(PlacesFragment fragment) {
                injectPlacesFragment(fragment);
            }

            /**
             * Receives the same cached AppViewModelFactory as MainActivity.
             */
            private PlacesFragment injectPlacesFragment(PlacesFragment instance) {
                PlacesFragment_MembersInjector.injectViewModelFactory(
                        instance, DaggerAppComponent.this.appViewModelFactoryProvider.get());
                return instance;
            }
        }

        /**
         * Account fragment builder, with the same seed rule.
         */
        private final class AccountFragmentSubcomponentBuilder
                extends MainFragBuildersModule_ContributeAccountFragment.AccountFragmentSubcomponent
                        .Builder {
            private AccountFragment seedInstance;

            @Override
            public MainFragBuildersModule_ContributeAccountFragment.AccountFragmentSubcomponent
                    build() {
                if (seedInstance == null) {
                    throw new IllegalStateException(
                            AccountFragment.class.getCanonicalName() + " must be set");
                }
                return new AccountFragmentSubcomponentImpl(this);
            }

            @Override
            public void seedInstance(AccountFragment instance) {
                this.seedInstance = Preconditions.checkNotNull(instance);
            }
        }

        private final class AccountFragmentSubcomponentImpl
                implements MainFragBuildersModule_ContributeAccountFragment.AccountFragmentSubcomponent {
            private AccountFragmentSubcomponentImpl(AccountFragmentSubcomponentBuilder builder) {}

            public void inject(AccountFragment fragment) {
                injectAccountFragment(fragment);
            }

            /**
             * Only the shared view-model factory is set on the account fragment.
             */
            private AccountFragment injectAccountFragment(AccountFragment instance) {
                AccountFragment_MembersInjector.injectViewModelFactory(
                        instance, DaggerAppComponent.this.appViewModelFactoryProvider.get());
                return instance;
            }
        }

        /**
         * Reservations fragment builder, with the same seed rule.
         */
        private final class ReservationsFragmentSubcomponentBuilder
                extends MainFragBuildersModule_ContributeReservationsFragment
                                .ReservationsFragmentSubcomponent.Builder {
            private ReservationsFragment seedInstance;

            @Override
            public MainFragBuildersModule_ContributeReservationsFragment
                            .ReservationsFragmentSubcomponent
                    build() {
                if (seedInstance == null) {
                    throw new IllegalStateException(
                            ReservationsFragment.class.getCanonicalName() + " must be set");
                }
                return new ReservationsFragmentSubcomponentImpl(this);
            }

            @Override
            public void seedInstance(ReservationsFragment instance) {
                this.seedInstance = Preconditions.checkNotNull(instance);
            }
        }

        private final class ReservationsFragmentSubcomponentImpl
                implements MainFragBuildersModule_ContributeReservationsFragment
                        .ReservationsFragmentSubcomponent {
            private ReservationsFragmentSubcomponentImpl(
                    ReservationsFragmentSubcomponentBuilder builder) {}

            public void inject(ReservationsFragment fragment) {
                injectReservationsFragment(fragment);
            }

            /**
             * Receives the cached view-model factory only; reservation data reaches this fragment
             * only through objects it obtains from that factory.
             */
            private ReservationsFragment injectReservationsFragment(ReservationsFragment instance) {
                ReservationsFragment_MembersInjector.injectViewModelFactory(
                        instance, DaggerAppComponent.this.appViewModelFactoryProvider.get());
                return instance;
            }
        }

        /**
         * Transit detail fragment builder, with the same seed rule.
         */
        private final class TransitDetailFragmentSubcomponentBuilder
                extends MainFragBuildersModule_ContributeTransitDetailFragment
                                .TransitDetailFragmentSubcomponent.Builder {
            private TransitDetailFragment seedInstance;

            @Override
            public MainFragBuildersModule_ContributeTransitDetailFragment
                            .TransitDetailFragmentSubcomponent
                    build() {
                if (seedInstance == null) {
                    throw new IllegalStateException(
                            TransitDetailFragment.class.getCanonicalName() + " must be set");
                }
                return new TransitDetailFragmentSubcomponentImpl(this);
            }

            @Override
            public void seedInstance(TransitDetailFragment instance) {
                this.seedInstance = Preconditions.checkNotNull(instance);
            }
        }

        private final class TransitDetailFragmentSubcomponentImpl
                implements MainFragBuildersModule_ContributeTransitDetailFragment
                        .TransitDetailFragmentSubcomponent {
            private TransitDetailFragmentSubcomponentImpl(
                    TransitDetailFragmentSubcomponentBuilder builder) {
            }

            public void inject(TransitDetailFragment fragment) {
                injectTransitDetailFragment(fragment);
            }

            /**
             * Sets the factory field declared on BaseMapFragment, then the API field. The API is
             * the DoubleCheck-cached LookingBusApi shared with both repositories and
             * NavigationActivity.
             */
            private TransitDetailFragment injectTransitDetailFragment(TransitDetailFragment instance) {
                BaseMapFragment_MembersInjector.injectViewModelFactory(instance, DaggerAppComponent.this.appViewModelFactoryProvider.get());
                TransitDetailFragment_MembersInjector.injectApi(instance, DaggerAppComponent.this.provideLookingBusApiProvider.get());
                return instance;
            }
        }

        /**
         * Main text fragment builder, with the same seed rule.
         */
        private final class MainTextFragmentSubcomponentBuilder
                extends MainFragBuildersModule_ContributeMainTextFragment.MainTextFragmentSubcomponent.Builder {
            private MainTextFragment seedInstance;

            @Override
            public MainFragBuildersModule_ContributeMainTextFragment.MainTextFragmentSubcomponent build() {
                if (seedInstance == null) {
                    throw new IllegalStateException(
                            MainTextFragment.class.getCanonicalName() + " must be set");
                }
                return new MainTextFragmentSubcomponentImpl(this);
            }

            @Override
            public void seedInstance(MainTextFragment instance) {
                this.seedInstance = Preconditions.checkNotNull(instance);
            }
        }

        private final class MainTextFragmentSubcomponentImpl
                implements MainFragBuildersModule_ContributeMainTextFragment.MainTextFragmentSubcomponent {
            private MainTextFragmentSubcomponentImpl(MainTextFragmentSubcomponentBuilder builder) {
            }

            public void inject(MainTextFragment fragment) {
                injectMainTextFragment(fragment);
            }

            /**
             * Two injectors each set a view-model factory field on this fragment. Both read
             * appViewModelFactoryProvider, which is DoubleCheck-wrapped, so the two fields hold
             * the same object.
             */
            private MainTextFragment injectMainTextFragment(MainTextFragment instance) {
                BaseMapFragment_MembersInjector.injectViewModelFactory(instance, DaggerAppComponent.this.appViewModelFactoryProvider.get());
                MainTextFragment_MembersInjector.injectViewModelFactory(instance, DaggerAppComponent.this.appViewModelFactoryProvider.get());
                return instance;
            }
        }

        /**
         * Map fragment builder, with the same seed rule.
         */
        private final class MainMapFragmentSubcomponentBuilder
                extends MainFragBuildersModule_ContributeMainMapFragment.MainMapFragmentSubcomponent.Builder {
            private MainMapFragment seedInstance;

            @Override
            public MainFragBuildersModule_ContributeMainMapFragment.MainMapFragmentSubcomponent build() {
                if (seedInstance == null) {
                    throw new IllegalStateException(
                            MainMapFragment.class.getCanonicalName() + " must be set");
                }
                return new MainMapFragmentSubcomponentImpl(this);
            }

            @Override
            public void seedInstance(MainMapFragment instance) {
                this.seedInstance = Preconditions.checkNotNull(instance);
            }
        }

        private final class MainMapFragmentSubcomponentImpl
                implements MainFragBuildersModule_ContributeMainMapFragment.MainMapFragmentSubcomponent {
            private MainMapFragmentSubcomponentImpl(MainMapFragmentSubcomponentBuilder builder) {
            }

            public void inject(MainMapFragment fragment) {
                injectMainMapFragment(fragment);
            }

            /**
             * Only the BaseMapFragment factory field is set for the map fragment.
             */
            private MainMapFragment injectMainMapFragment(MainMapFragment instance) {
                BaseMapFragment_MembersInjector.injectViewModelFactory(instance, DaggerAppComponent.this.appViewModelFactoryProvider.get());
                return instance;
            }
        }

        /**
         * Settings fragment builder. It still requires a seed even though the subcomponent below
         * sets nothing.
         */
        private final class SettingsFragmentSubcomponentBuilder
                extends MainFragBuildersModule_ContributeSettingsFragment.SettingsFragmentSubcomponent.Builder {
            private SettingsFragment seedInstance;

            @Override
            public MainFragBuildersModule_ContributeSettingsFragment.SettingsFragmentSubcomponent build() {
                if (seedInstance == null) {
                    throw new IllegalStateException(
                            SettingsFragment.class.getCanonicalName() + " must be set");
                }
                return new SettingsFragmentSubcomponentImpl(this);
            }

            @Override
            public void seedInstance(SettingsFragment instance) {
                this.seedInstance = Preconditions.checkNotNull(instance);
            }
        }

        private final class SettingsFragmentSubcomponentImpl
                implements MainFragBuildersModule_ContributeSettingsFragment.SettingsFragmentSubcomponent {
            private SettingsFragmentSubcomponentImpl(SettingsFragmentSubcomponentBuilder builder) {
            }

            /**
             * The method body is empty, so injecting a SettingsFragment through this dispatcher
             * sets no members on it.
             */
            @Override
            public void inject(SettingsFragment fragment) {
            }
        }

        /**
         * Search fragment builder, with the same seed rule.
         */
        private final class SearchFragmentSubcomponentBuilder
                extends MainFragBuildersModule_ContributeSearchFragment.SearchFragmentSubcomponent.Builder {
            private SearchFragment seedInstance;

            @Override
            public MainFragBuildersModule_ContributeSearchFragment.SearchFragmentSubcomponent build() {
                if (seedInstance == null) {
                    throw new IllegalStateException(
                            SearchFragment.class.getCanonicalName() + " must be set");
                }
                return new SearchFragmentSubcomponentImpl(this);
            }

            @Override
            public void seedInstance(SearchFragment instance) {
                this.seedInstance = Preconditions.checkNotNull(instance);
            }
        }

        private final class SearchFragmentSubcomponentImpl
                implements MainFragBuildersModule_ContributeSearchFragment.SearchFragmentSubcomponent {
            private SearchFragmentSubcomponentImpl(SearchFragmentSubcomponentBuilder builder) {
            }

            public void inject(SearchFragment fragment) {
                injectSearchFragment(fragment);
            }

            /**
             * As with the main text fragment, the two factory fields end up holding the one cached
             * AppViewModelFactory.
             */
            private SearchFragment injectSearchFragment(SearchFragment instance) {
                BaseMapFragment_MembersInjector.injectViewModelFactory(instance, DaggerAppComponent.this.appViewModelFactoryProvider.get());
                SearchFragment_MembersInjector.injectViewModelFactory(instance, DaggerAppComponent.this.appViewModelFactoryProvider.get());
                return instance;
            }
        }
    }

    /**
     * Subcomponent for the location service. Its constructor keeps nothing from the builder; all
     * injected values come from the outer component.
     */
    private final class LocationUpdatesServiceSubcomponentImpl
            implements ServiceModule_ContributeLocationUpdatesService.LocationUpdatesServiceSubcomponent {
        private LocationUpdatesServiceSubcomponentImpl(LocationUpdatesServiceSubcomponentBuilder builder) {}

        public void inject(LocationUpdatesService service) {
            injectLocationUpdatesService(service);
        }

        /**
         * The socket API is the cached instance. The user and Google repositories come from
         * getUserRepository and getGoogleRepository, so this service gets its own repository
         * objects, separate from those any ViewModel uses, while they share the same API, database
         * and DAOs.
         */
        private LocationUpdatesService injectLocationUpdatesService(LocationUpdatesService instance) {
            LocationUpdatesService_MembersInjector.injectSocketApi(instance, DaggerAppComponent.this.provideSocketApiProvider.get());
            LocationUpdatesService_MembersInjector.injectUserRepository(instance, DaggerAppComponent.this.getUserRepository());
            LocationUpdatesService_MembersInjector.injectGoogleRepository(instance, DaggerAppComponent.this.getGoogleRepository());
            return instance;
        }
    }

    /**
     * One instance per injected AddPlaceActivity. It holds a single fragment builder provider.
     */
    private final class AddPlaceActivitySubcomponentImpl implements ActivityModule_ContributeAddPlaceActivity.AddPlaceActivitySubcomponent {
        private Provider<ActivityModule_AddPlace_ContributeFragment.FragmentSubcomponent.Builder> fragmentSubcomponentBuilderProvider;

        private AddPlaceActivitySubcomponentImpl(AddPlaceActivitySubcomponentBuilder builder) {
            initialize(builder);
        }

        /**
         * The single key is the Fragment class itself, so this dispatcher's map has exactly one
         * entry.
         */
        private Map<Class<? extends Fragment>, Provider<AndroidInjector.Factory<? extends Fragment>>> getFragmentFactoryMap() {
            return Collections.<Class<? extends Fragment>, Provider<AndroidInjector.Factory<? extends Fragment>>>singletonMap(Fragment.class, ((Provider) fragmentSubcomponentBuilderProvider));
        }

        private DispatchingAndroidInjector<Fragment> getDispatchingAndroidInjectorOfFragment() {
            return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(getFragmentFactoryMap(), Collections.emptyMap());
        }

        /**
         * Assigns the provider that hands out a new fragment builder on each get().
         */
        private void initialize(final AddPlaceActivitySubcomponentBuilder builder) {
            this.fragmentSubcomponentBuilderProvider = new Provider<ActivityModule_AddPlace_ContributeFragment.FragmentSubcomponent.Builder>() {
                @Override
                public ActivityModule_AddPlace_ContributeFragment.FragmentSubcomponent.Builder get() {
                    return new AM_AP_CF_FragmentSubcomponentBuilder();
                }
            };
        }

        public void inject(AddPlaceActivity addPlaceActivity) {
            injectAddPlaceActivity(addPlaceActivity);
        }

        /**
         * Sets the one-entry fragment dispatcher, then the shared view-model factory.
         */
        private AddPlaceActivity injectAddPlaceActivity(AddPlaceActivity instance) {
            BaseActivity_MembersInjector.injectDispatchingAndroidInjector(instance, getDispatchingAndroidInjectorOfFragment());
            AddPlaceActivity_MembersInjector.injectViewModelFactory(instance, DaggerAppComponent.this.appViewModelFactoryProvider.get());
            return instance;
        }

        /**
         * Seeded with a plain Fragment; build() throws if none was given, and seedInstance rejects
         * null.
         */
        private final class AM_AP_CF_FragmentSubcomponentBuilder extends ActivityModule_AddPlace_ContributeFragment.FragmentSubcomponent.Builder {
            private Fragment seedInstance;

            @Override
            public ActivityModule_AddPlace_ContributeFragment.FragmentSubcomponent build() {
                if (seedInstance == null) {
                    throw new IllegalStateException(Fragment.class.getCanonicalName() + " must be set");
                }
                return new AM_AP_CF_FragmentSubcomponentImpl(this);
            }

            @Override
            public void seedInstance(Fragment instance) {
                this.seedInstance = Preconditions.checkNotNull(instance);
            }
        }

        private final class AM_AP_CF_FragmentSubcomponentImpl implements ActivityModule_AddPlace_ContributeFragment.FragmentSubcomponent {
            private AM_AP_CF_FragmentSubcomponentImpl(AM_AP_CF_FragmentSubcomponentBuilder builder) {
            }

            /**
             * Empty body: this fragment subcomponent sets no members.
             */
            public void inject(Fragment fragment) {
            }
        }
    }

    /**
     * One instance per injected NavigationActivity, holding one fragment builder provider, as the
     * add-place subcomponent does.
     */
    private final class NavigationActivitySubcomponentImpl
            implements ActivityModule_ContributeNavigationActivity.NavigationActivitySubcomponent {
        private Provider<ActivityModule_Navigation_ContributeFragment.FragmentSubcomponent.Builder>
                fragmentSubcomponentBuilderProvider;

        private NavigationActivitySubcomponentImpl(NavigationActivitySubcomponentBuilder builder) {
            initialize(builder);
        }

        /**
         * Singleton map keyed on the Fragment class, matching the add-place activity's layout.
         */
        private Map<
                Class<? extends Fragment>,
                Provider<AndroidInjector.Factory<? extends Fragment>>> getFragmentFactoryMap() {
            return Collections
                    .<Class<? extends Fragment>, Provider<AndroidInjector.Factory<? extends Fragment>>>
                            singletonMap(
                                    Fragment.class,
                                    ((Provider) fragmentSubcomponentBuilderProvider));
        }

        private DispatchingAndroidInjector<Fragment> getDispatchingAndroidInjectorOfFragment() {
            return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
                    getFragmentFactoryMap(), Collections.emptyMap());
        }

        /**
         * The provider returns a new fragment builder per get() and reads no outer state.
         */
        private void initialize(final NavigationActivitySubcomponentBuilder builder) {
            this.fragmentSubcomponentBuilderProvider =
                    new Provider<
                            ActivityModule_Navigation_ContributeFragment
                                    .FragmentSubcomponent.Builder>() {
                        @Override
                        public ActivityModule_Navigation_ContributeFragment
                                        .FragmentSubcomponent.Builder
                                get() {
                            return new AM_N_CF_FragmentSubcomponentBuilder();
                        }
                    };
        }

        public void inject(NavigationActivity navigationActivity) {
            injectNavigationActivity(navigationActivity);
        }

        /**
         * Four members in turn: fragment dispatcher, shared view-model factory, a UserRepository
         * built by getUserRepository, and the cached LookingBusApi that repository also receives.
         */
        private NavigationActivity injectNavigationActivity(NavigationActivity instance) {
            BaseActivity_MembersInjector.injectDispatchingAndroidInjector(
                    instance, getDispatchingAndroidInjectorOfFragment());
            NavigationActivity_MembersInjector.injectViewModelFactory(
                    instance, DaggerAppComponent.this.appViewModelFactoryProvider.get());
            NavigationActivity_MembersInjector.injectUserRepository(
                    instance, DaggerAppComponent.this.getUserRepository());
            NavigationActivity_MembersInjector.injectApi(
                    instance, DaggerAppComponent.this.provideLookingBusApiProvider.get());
            return instance;
        }

        /**
         * Seeded with a plain Fragment; a missing or null seed is rejected before a subcomponent
         * is built.
         */
        private final class AM_N_CF_FragmentSubcomponentBuilder
                extends ActivityModule_Navigation_ContributeFragment.FragmentSubcomponent.Builder {
            private Fragment seedInstance;

            @Override
            public ActivityModule_Navigation_ContributeFragment.FragmentSubcomponent build() {
                if (seedInstance == null) {
                    throw new IllegalStateException(
                            Fragment.class.getCanonicalName() + " must be set");
                }
                return new AM_N_CF_FragmentSubcomponentImpl(this);
            }

            @Override
            public void seedInstance(Fragment instance) {
                this.seedInstance = Preconditions.checkNotNull(instance);
            }
        }

        private final class AM_N_CF_FragmentSubcomponentImpl
                implements ActivityModule_Navigation_ContributeFragment.FragmentSubcomponent {
            private AM_N_CF_FragmentSubcomponentImpl(AM_N_CF_FragmentSubcomponentBuilder builder) {}

            /**
             * Empty body, so injection through this path leaves the fragment unchanged.
             */
            public void inject(Fragment fragment) {}
        }
    }

    /**
     * Subcomponent for the update job service; it keeps nothing from its builder.
     */
    private final class UpdateApkJobServiceSubcomponentImpl
            implements ServiceModule_ContributeUpdateApkJobService.UpdateApkJobServiceSubcomponent {
        private UpdateApkJobServiceSubcomponentImpl(UpdateApkJobServiceSubcomponentBuilder builder) {
            }

        public void inject(UpdateApkJobService updateApkJobService) {
            injectUpdateApkJobService(updateApkJobService);
        }

        /**
         * Receives a UserRepository from getUserRepository, built on each injection, so the job's
         * repository is not the one the location service or NavigationActivity holds.
         */
        private UpdateApkJobService injectUpdateApkJobService(UpdateApkJobService instance) {
            UpdateApkJobService_MembersInjector.injectRepository(
                    instance, DaggerAppComponent.this.getUserRepository());
            return instance;
        }
    }

    /**
     * Reached through the service map; build() throws IllegalStateException when no service was
     * seeded.
     */
    private final class UpdateApkJobServiceSubcomponentBuilder
            extends ServiceModule_ContributeUpdateApkJobService.UpdateApkJobServiceSubcomponent.Builder {
        private UpdateApkJobService seedInstance;

        @Override
        public ServiceModule_ContributeUpdateApkJobService.UpdateApkJobServiceSubcomponent build() {
            if (seedInstance == null) {
                throw new IllegalStateException(
                        UpdateApkJobService.class.getCanonicalName() + " must be set");
            }
            return new UpdateApkJobServiceSubcomponentImpl(this);
        }

        @Override
        public void seedInstance(UpdateApkJobService instance) {
            this.seedInstance = Preconditions.checkNotNull(instance);
        }
    }

    /**
     * Reached through the singleton worker map; build() throws if no CleanupWorker was seeded.
     */
    private final class CleanUpWorkerSubcomponentBuilder
            extends CleanUpWorkerSubcomponent.Builder {
        private CleanupWorker seedInstance;

        @Override
        public CleanUpWorkerSubcomponent build() {
            if (seedInstance == null) {
                throw new IllegalStateException(
                        CleanupWorker.class.getCanonicalName() + " must be set");
            }
            return new CleanUpWorkerSubcomponentImpl(this);
        }

        @Override
        public void seedInstance(CleanupWorker instance) {
            this.seedInstance = Preconditions.checkNotNull(instance);
        }
    }

    /**
     * Worker subcomponent with no state of its own.
     */
    private final class CleanUpWorkerSubcomponentImpl implements CleanUpWorkerSubcomponent {
        private CleanUpWorkerSubcomponentImpl(CleanUpWorkerSubcomponentBuilder builder) {
        }

        public void inject(CleanupWorker worker) {
            injectCleanupWorker(worker);
        }

        /**
         * Sets the cached reservation DAO, which is the same object every UserRepository built
         * here receives, so the worker and the repositories work against one DAO instance.
         */
        private CleanupWorker injectCleanupWorker(CleanupWorker instance) {
            CleanupWorker_MembersInjector.injectReservationDao(
                    instance, DaggerAppComponent.this.provideReservationDaoProvider.get());
            return instance;
        }
    }
}
