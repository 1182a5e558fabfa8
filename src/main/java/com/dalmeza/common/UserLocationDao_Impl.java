/*
 * Two insertion adapters, one deletion adapter and one shared DELETE statement are built once in
 * the constructor and reused by the write methods, while the two loaders build Maybe sources that
 * map cursor rows into UserLocation and RecentSearch objects. Coordinates pass through Converters
 * in both directions, so a LatLng is stored as comma-separated text and rebuilt from it. Each
 * write checks it is not in a suspending Room transaction, then marks its transaction successful
 * only after the statement runs, so a failure rolls back.
 */
package com.dalmeza.common;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.google.android.gms.maps.model.LatLng;
import com.dalmeza.model.RecentSearch;
import com.dalmeza.model.UserLocation;

import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implementation of UserLocationDao over the userlocation and recentsearch tables. Writes run on
 * the calling thread, each in its own transaction. Reads are wrapped in a Maybe and run when
 * subscribed.
 */
@SuppressWarnings("unchecked")
public final class UserLocationDao_Impl implements UserLocationDao {
    /**
     * Every adapter and statement below is bound to this database and runs its SQL through it.
     */
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<UserLocation> __insertionAdapterOfUserLocation;

    private final EntityInsertionAdapter<RecentSearch> __insertionAdapterOfRecentSearch;

    private final EntityDeletionOrUpdateAdapter<UserLocation> __deletionAdapterOfUserLocation;

    /**
     * Kept as a shared statement so the DELETE is compiled once and reused on each
     * deleteUserLocations call.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteUserLocations;

    public UserLocationDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // Built once here; the adapter compiles its INSERT the first time it runs and reuses it
        // for later places.
        this.__insertionAdapterOfUserLocation = new EntityInsertionAdapter<UserLocation>(__db) {
            @Override
            public String createQuery() {
                // placeId is the primary key, so a place saved again replaces its row.
                return "INSERT OR REPLACE INTO `userlocation` (`placeId`,`address`,`addressType`,`lastModified`,`latLng`,`name`,`status`,`userKey`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UserLocation value) {
                // placeId is bound with no null check, unlike the text fields below.
                stmt.bindLong(1, value.getPlaceId());
                if (value.getAddress() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getAddress());
                }
                if (value.getAddressType() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getAddressType());
                }
                if (value.getLastModified() == null) {
                    stmt.bindNull(4);
                } else {
                    // lastModified is stored as text as given; no date conversion applies.
                    stmt.bindString(4, value.getLastModified());
                }
                final String _tmp;
                // Converters returns null for a null LatLng, which then goes in as NULL.
                _tmp = Converters.LatLngToString(value.getLatLng());
                if (_tmp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp);
                }
                if (value.getName() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getName());
                }
                if (value.getStatus() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getStatus());
                }
                if (value.getUserKey() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getUserKey());
                }
            }
        };
        // A separate adapter because recent searches live in their own table with their own key
        // rule.
        this.__insertionAdapterOfRecentSearch = new EntityInsertionAdapter<RecentSearch>(__db) {
            @Override
            public String createQuery() {
                // An id of 0 becomes NULL, so SQLite assigns the next id.
                return "INSERT OR REPLACE INTO `recentsearch` (`id`,`address`,`latLng`,`time`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RecentSearch value) {
                // Any id other than 0 is stored as given.
                stmt.bindLong(1, value.getId());
                if (value.getAddress() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getAddress());
                }
                // Coordinates go through the same converter as saved places, so both tables store
                // them in one text format.
                final String _tmp;
                _tmp = Converters.LatLngToString(value.getLatLng());
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp);
                }
                if (value.getTime() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getTime());
                }
            }
        };
        this.__deletionAdapterOfUserLocation = new EntityDeletionOrUpdateAdapter<UserLocation>(__db) {
            @Override
            public String createQuery() {
                // Matches on the primary key only.
                return "DELETE FROM `userlocation` WHERE `placeId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UserLocation value) {
                // Only the key is bound, so the other fields of the passed place need not match
                // the stored row.
                stmt.bindLong(1, value.getPlaceId());
            }
        };
        this.__preparedStmtOfDeleteUserLocations = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM userlocation";
                return _query;
            }
        };
    }

    @Override
    public void insert(final UserLocation userLocation) {
        // Throws if the call comes from inside a suspending Room transaction; otherwise the single
        // row goes in under its own transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfUserLocation.insert(userLocation);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * All places go in under one transaction, so one failing row leaves none stored.
     */
    @Override
    public void insertList(final List<UserLocation> userLocations) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The list overload of the adapter binds and runs the same compiled statement once per
            // element.
            __insertionAdapterOfUserLocation.insert(userLocations);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public long insertRecentSearch(final RecentSearch recentSearch) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // insertAndReturnId returns the row id SQLite reports for this insert; the value is
            // handed back after the finally block ends the transaction.
            long _result = __insertionAdapterOfRecentSearch.insertAndReturnId(recentSearch);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteUserLocation(final UserLocation userLocation) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle deletes the row with this placeId; when none exists nothing changes and no
            // error is raised.
            __deletionAdapterOfUserLocation.handle(userLocation);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteUserLocations() {
        __db.assertNotSuspendingTransaction();
        // The shared statement is acquired before the transaction and released in finally, so
        // another caller can reuse it even if the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUserLocations.acquire();
        __db.beginTransaction();
        try {
            // Removes every saved place; recent searches are in another table and stay.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteUserLocations.release(_stmt);
        }
    }

    /**
     * Every saved place. The query runs on each subscription, on the subscribing thread, and
     * emits an empty list rather than completing empty when none are stored.
     */
    @Override
    public Maybe<List<UserLocation>> load() {
        final String _sql = "SELECT * FROM userlocation";
        // Acquired once per load() call, not per subscription, so every subscription to the
        // returned Maybe reruns this same statement.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return Maybe.fromCallable(new Callable<List<UserLocation>>() {
            @Override
            public List<UserLocation> call() throws Exception {
                // The cursor is opened anew on each subscription, so later subscribers see rows
                // written since the Maybe was made.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfPlaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "placeId");
                    final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
                    final int _cursorIndexOfAddressType = CursorUtil.getColumnIndexOrThrow(_cursor, "addressType");
                    final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModified");
                    final int _cursorIndexOfLatLng = CursorUtil.getColumnIndexOrThrow(_cursor, "latLng");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
                    final int _cursorIndexOfUserKey = CursorUtil.getColumnIndexOrThrow(_cursor, "userKey");
                    // getCount presizes the list to the row count, so adding rows never grows it.
                    final List<UserLocation> _result = new ArrayList<UserLocation>(_cursor.getCount());
                    // moveToNext starts before the first row, so the loop visits each row once and
                    // an empty table leaves the list empty.
                    while (_cursor.moveToNext()) {
                        final UserLocation _item;
                        final int _tmpPlaceId;
                        // UserLocation is built through its constructor, so each column is read
                        // into a local first and passed in the constructor's order.
                        _tmpPlaceId = _cursor.getInt(_cursorIndexOfPlaceId);
                        final String _tmpAddress;
                        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
                        final String _tmpAddressType;
                        _tmpAddressType = _cursor.getString(_cursorIndexOfAddressType);
                        final String _tmpLastModified;
                        _tmpLastModified = _cursor.getString(_cursorIndexOfLastModified);
                        final LatLng _tmpLatLng;
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfLatLng);
                        // A NULL column gives a null LatLng; text without a comma would throw here
                        // and fail the Maybe.
                        _tmpLatLng = Converters.LatLngfromString(_tmp);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        final String _tmpStatus;
                        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                        final String _tmpUserKey;
                        _tmpUserKey = _cursor.getString(_cursorIndexOfUserKey);
                        _item = new UserLocation(_tmpPlaceId, _tmpAddress, _tmpAddressType, _tmpLastModified, _tmpLatLng, _tmpName, _tmpStatus, _tmpUserKey);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor is closed on success and failure; the statement is kept for later
                    // subscriptions.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled statement goes back to Room's pool only when this callable is garbage
                // collected, since every subscription needs it until then.
                _statement.release();
            }
        });
    }

    /**
     * Recent searches, newest first. Like load(), it emits an empty list when none are stored.
     */
    @Override
    public Maybe<List<RecentSearch>> loadRecentSearches() {
        final String _sql = "SELECT * FROM recentsearch ORDER BY id DESC";
        // As in load(), the statement is acquired once and shared by every subscription.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return Maybe.fromCallable(new Callable<List<RecentSearch>>() {
            @Override
            public List<RecentSearch> call() throws Exception {
                // Rows arrive ordered by id descending; the loop keeps that order, so index 0
                // holds the largest id.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
                    final int _cursorIndexOfLatLng = CursorUtil.getColumnIndexOrThrow(_cursor, "latLng");
                    final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
                    final List<RecentSearch> _result = new ArrayList<RecentSearch>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final RecentSearch _item;
                        final String _tmpAddress;
                        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
                        final LatLng _tmpLatLng;
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfLatLng);
                        _tmpLatLng = Converters.LatLngfromString(_tmp);
                        final String _tmpTime;
                        _tmpTime = _cursor.getString(_cursorIndexOfTime);
                        // The constructor takes no id, so the id column is applied afterward
                        // through setId.
                        _item = new RecentSearch(_tmpAddress, _tmpLatLng, _tmpTime);
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }
}
