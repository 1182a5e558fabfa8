package com.dalmeza.common;

import androidx.core.util.Pair;
import androidx.room.RoomDatabase;

import com.dalmeza.model.RecentSearch;
import com.dalmeza.model.Reservation;
import com.dalmeza.model.Transit;
import com.dalmeza.model.User;
import com.dalmeza.model.UserLocation;
import com.dalmeza.model.Walking;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

public abstract class AppDb extends RoomDatabase {
    private static final String TAG = "AppDatabase";

    public abstract UserDao userDao();
    public abstract UserLocationDao userLocationDao();
    public abstract ReservationDao reservationDao();

    public Single<List<Pair<String, Integer>>> clearTables() {
        List<Single<Pair<String, Integer>>> deletions = new ArrayList<>();
        List<Pair<String, Integer>> deletedRows = new ArrayList<>();

        // Table Clear.
        deletions.add(clearTable(User.TABLE_NAME));
        deletions.add(clearTable(UserLocation.TABLE_NAME));
        deletions.add(clearTable(RecentSearch.TABLE_NAME));
        deletions.add(clearTable(Transit.TABLE_NAME));
        deletions.add(clearTable(Walking.TABLE_NAME));
        deletions.add(clearTable(Reservation.TABLE_NAME));

        // concat runs the deletions one at a time in list order, so the results line up with the
        // tables above. Every subscription adds to the same deletedRows list.
        return Single.concat(deletions).collectInto(deletedRows, List::add);
    }

    // A table that fails to clear is reported with 0 deleted rows.
    private Single<Pair<String, Integer>> clearTable(String tableName) {
        return deleteAll(tableName)
                .map(result -> new Pair<>(tableName, result))
                .onErrorResumeNext(throwable -> Single.just(new Pair<>(tableName, 0)));
    }

    private Single<Integer> deleteAll(String tableName) {
        final String stmt = "DELETE FROM " + tableName;

        // The table name is joined into the SQL, so only fixed names may be passed. The statement
        // is compiled only on subscription.
        return Single.fromCallable(() -> compileStatement(stmt).executeUpdateDelete());
    }
}
