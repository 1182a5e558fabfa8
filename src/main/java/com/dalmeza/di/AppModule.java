/*
 * Supplies the Room database as one app-wide instance and derives each DAO from it. It also
 * includes the API and view-model modules, so the component gets their bindings through this
 * module.
 */
package com.dalmeza.di;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.dalmeza.common.AppDb;
import com.dalmeza.common.ReservationDao;
import com.dalmeza.common.UserDao;
import com.dalmeza.common.UserLocationDao;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

@Module(includes = {ApiModule.class, ViewModelModule.class})
class AppModule {

    // Drops and recreates userlocation rather than altering it, so any existing rows are lost; the
    // new table keys rows on the non-null placeId.
    static final Migration MIGRATION_27_28 = new Migration(27, 28) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("DROP TABLE userlocation");
            database.execSQL("CREATE TABLE userlocation " +
                    "(address TEXT, addressType TEXT, lastModified TEXT," +
                    "latLng TEXT, name TEXT, placeId INTEGER NOT NULL, " +
                    "status TEXT, userKey TEXT, PRIMARY KEY(placeId))");
        }
    };

    // Going to 29 drops three tables and creates nothing in their place.
    static final Migration MIGRATION_28_29 = new Migration(28, 29) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("DROP TABLE transit");
            database.execSQL("DROP TABLE walking");
            database.execSQL("DROP TABLE reservation");
        }
    };

    @Provides
    @Singleton
    AppDb provideDb(Application app) {
        // When Room finds no migration path for a version change, it drops and recreates the
        // tables instead of failing to open.
        return Room.databaseBuilder(app, AppDb.class, "lookingbusUser.db")
                .fallbackToDestructiveMigration()
                .build();
    }

    // Unscoped: each injection asks the shared database for its DAO again.
    @Provides
    UserDao provideUserDao(AppDb db) {
        return db.userDao();
    }

    @Provides
    UserLocationDao provideUserLocationDao(AppDb db) {
        return db.userLocationDao();
    }

    @Provides
    ReservationDao provideReservationDao(AppDb db) {
        return db.reservationDao();
    }
}
