/*
 * Stores and reads reservations, plus their transit and walking legs, in a Room-managed SQLite
 * database. Inserts and deletes are blocking calls; reads come back as RxJava Maybe sources. The
 * constructor builds three insertion adapters and two reusable delete statements once, and each
 * write method runs one of them inside its own transaction on the shared database. Each read binds
 * its argument at once, but its query runs only when the returned Maybe is subscribed, mapping
 * cursor rows column by column into model objects. Transit and Walking rows are tied to a
 * reservation only through their reservation_id column, which the load methods filter on.
 */
package com.dalmeza.common;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalmeza.model.Reservation;
import com.dalmeza.model.Transit;
import com.dalmeza.model.Walking;

import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements the abstract ReservationDao against one RoomDatabase. All five prepared-statement
 * fields are final and built in the constructor, so every call on this instance shares them.
 * Room's insertion adapters and shared statements hand out one reusable compiled statement, so the
 * acquire and release order in the methods below matters.
 */
@SuppressWarnings("unchecked")
public final class ReservationDao_Impl extends ReservationDao {
    /**
     * The database every method works through. It is used both to open and close transactions and,
     * in the read methods, as the target of DBUtil.query.
     */
    private final RoomDatabase __db;

    /**
     * Writes one Reservation per row into 26 columns. It is used by insertReservation and
     * insertReservations.
     */
    private final EntityInsertionAdapter<Reservation> __insertionAdapterOfReservation;

    /**
     * Writes one Transit per row into 47 columns. It is used by insertTransit and insertTransits.
     */
    private final EntityInsertionAdapter<Transit> __insertionAdapterOfTransit;

    /**
     * Writes one Walking per row into 7 columns. It is used only by insertWalks.
     */
    private final EntityInsertionAdapter<Walking> __insertionAdapterOfWalking;

    /**
     * A reusable delete keyed on a single reservation_id. deleteReservation acquires and releases
     * it on each call.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteReservation;

    /**
     * A reusable delete keyed on a cutoff for the created column. deletePastReservations acquires
     * and releases it on each call.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeletePastReservations;

    /**
     * Only supplies query text and bind logic to the adapters and statements; no SQL runs in the
     * constructor. The database passed in is captured by every anonymous adapter, so they all act
     * on the same connection pool.
     */
    public ReservationDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // INSERT OR REPLACE means SQLite deletes any existing row that conflicts on a primary key
        // or unique constraint before inserting the new one. Inserting an existing reservation
        // therefore overwrites it instead of failing.
        this.__insertionAdapterOfReservation = new EntityInsertionAdapter<Reservation>(__db) {
            @Override
            public String createQuery() {
                // The column order here fixes the placeholder positions, and bind below must use
                // the same 1-based index for each column. For example, reservation_id is the 18th
                // name, so it is bound at index 18. Adding or reordering a column means
                // renumbering every later bind call.
                return "INSERT OR REPLACE INTO `Reservation` (`agency`,`arrivalTimeValue`,`condition`,`created`,`departureTime`,`destId`,`destLatLng`,`destName`,`endAddress`,`endTime`,`fullName`,`jsonGroup`,`lastModified`,`orgId`,`orgLatLng`,`orgName`,`picture`,`reservation_id`,`routeId`,`shapeId`,`startAddress`,`startTime`,`status`,`timezone`,`tripId`,`vid`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Reservation value) {
                if (value.getAgency() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getAgency());
                }
                // Numeric fields such as arrivalTimeValue, created and departureTime go in as
                // longs with no null check, so they always get a number.
                stmt.bindLong(2, value.getArrivalTimeValue());
                if (value.getCondition() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getCondition());
                }
                stmt.bindLong(4, value.getCreated());
                stmt.bindLong(5, value.getDepartureTime());
                stmt.bindLong(6, value.getDestId());
                // destLatLng is turned into text by Converters.LatLngToString before binding. If
                // that conversion yields null, the column is stored as NULL instead of a string.
                final String _tmp;
                _tmp = Converters.LatLngToString(value.getDestLatLng());
                if (_tmp == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, _tmp);
                }
                if (value.getDestName() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getDestName());
                }
                if (value.getEndAddress() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getEndAddress());
                }
                if (value.getEndTime() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getEndTime());
                }
                if (value.getFullName() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getFullName());
                }
                if (value.getJsonGroup() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getJsonGroup());
                }
                // lastModified and orgId are bound directly as numbers at positions 13 and 14,
                // matching their places in the column list.
                stmt.bindLong(13, value.getLastModified());
                stmt.bindLong(14, value.getOrgId());
                // orgLatLng goes through the same converter as destLatLng, and a null result is
                // likewise stored as NULL at position 15.
                final String _tmp_1;
                _tmp_1 = Converters.LatLngToString(value.getOrgLatLng());
                if (_tmp_1 == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, _tmp_1);
                }
                if (value.getOrgName() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getOrgName());
                }
                if (value.getPicture() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getPicture());
                }
                // reservation_id is written as a long here. Both reservation loaders read it back
                // with getInt.
                stmt.bindLong(18, value.getReservationId());
                if (value.getRouteId() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getRouteId());
                }
                if (value.getShapeId() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.getShapeId());
                }
                if (value.getStartAddress() == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.getStartAddress());
                }
                if (value.getStartTime() == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, value.getStartTime());
                }
                if (value.getStatus() == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, value.getStatus());
                }
                if (value.getTimezone() == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindString(24, value.getTimezone());
                }
                if (value.getTripId() == null) {
                    stmt.bindNull(25);
                } else {
                    stmt.bindString(25, value.getTripId());
                }
                // The 26th and last placeholder is vid, bound as a number for Reservation. Transit
                // binds its own vid column as a string.
                stmt.bindLong(26, value.getVid());
            }
        };
        // Maps the 47 Transit fields to columns in the order listed in the query below. The bind
        // method must keep each index aligned with that list.
        this.__insertionAdapterOfTransit = new EntityInsertionAdapter<Transit>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `Transit` (`step_no`,`polyColor`,`polyLineEncoded`,`agency`,`condition`,`route`,`routeId`,`routeName`,`pattern`,`shapeId`,`token`,`userId`,`userKey`,`reservation_id`,`orgName`,`destName`,`orgLatLng`,`destLatLng`,`estDepartureTime`,`departureTimeValue`,`estArrivalTime`,`arrivalTimeValue`,`numStops`,`tripId`,`created`,`fullName`,`lastModified`,`picture`,`save`,`direction_id`,`orgId`,`destId`,`duration`,`durationTime`,`first_guess`,`vid`,`transitRID`,`stops`,`actualDropOffTime`,`actualPickUpTime`,`timezone`,`status`,`endAddress`,`endTime`,`startAddress`,`startTime`,`requestedTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Transit value) {
                // step_no is the first column and is bound as a plain number with no null branch.
                stmt.bindLong(1, value.getStepNo());
                if (value.getPolyColor() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getPolyColor());
                }
                if (value.getPolyLineEncoded() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPolyLineEncoded());
                }
                if (value.getAgency() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getAgency());
                }
                if (value.getCondition() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getCondition());
                }
                if (value.getRoute() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getRoute());
                }
                if (value.getRouteId() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getRouteId());
                }
                if (value.getRouteName() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getRouteName());
                }
                if (value.getPattern() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getPattern());
                }
                if (value.getShapeId() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getShapeId());
                }
                if (value.getToken() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getToken());
                }
                if (value.getUserId() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getUserId());
                }
                if (value.getUserKey() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getUserKey());
                }
                // reservation_id at position 14 is the column loadTransits filters on. A Transit
                // written with the wrong id will not come back for its reservation.
                stmt.bindLong(14, value.getReservationId());
                if (value.getOrgName() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getOrgName());
                }
                if (value.getDestName() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getDestName());
                }
                // Origin and destination coordinates are turned into text by
                // Converters.LatLngToString and stored at positions 17 and 18. A null conversion
                // result becomes SQL NULL.
                final String _tmp;
                _tmp = Converters.LatLngToString(value.getOrgLatLng());
                if (_tmp == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, _tmp);
                }
                final String _tmp_1;
                _tmp_1 = Converters.LatLngToString(value.getDestLatLng());
                if (_tmp_1 == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, _tmp_1);
                }
                if (value.getEstDepartureTime() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getEstDepartureTime());
                }
                // The numeric departure and arrival values at positions 20 and 22 sit beside their
                // string counterparts at 19 and 21, and are bound without null checks.
                stmt.bindLong(20, value.getDepartureTimeValue());
                if (value.getEstArrivalTime() == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.getEstArrivalTime());
                }
                stmt.bindLong(22, value.getArrivalTimeValue());
                if (value.getNumStops() == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, value.getNumStops());
                }
                if (value.getTripId() == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindString(24, value.getTripId());
                }
                stmt.bindLong(25, value.getCreated());
                if (value.getFullName() == null) {
                    stmt.bindNull(26);
                } else {
                    stmt.bindString(26, value.getFullName());
                }
                stmt.bindLong(27, value.getLastModified());
                if (value.getPicture() == null) {
                    stmt.bindNull(28);
                } else {
                    stmt.bindString(28, value.getPicture());
                }
                // The boolean save flag is stored as an integer, true as 1 and false as 0.
                // loadTransits turns it back with a not-zero test.
                final int _tmp_2;
                _tmp_2 = value.isSave() ? 1 : 0;
                stmt.bindLong(29, _tmp_2);
                // direction_id, orgId and destId are bound as numbers in columns 30 to 32.
                // direction_id is read back with getLong, the other two with getInt.
                stmt.bindLong(30, value.getDirectionId());
                stmt.bindLong(31, value.getOrgId());
                stmt.bindLong(32, value.getDestId());
                if (value.getDuration() == null) {
                    stmt.bindNull(33);
                } else {
                    stmt.bindString(33, value.getDuration());
                }
                stmt.bindLong(34, value.getDurationTime());
                // first_guess at position 35 is written through getFirst_guess as a plain number.
                stmt.bindLong(35, value.getFirst_guess());
                if (value.getVid() == null) {
                    stmt.bindNull(36);
                } else {
                    stmt.bindString(36, value.getVid());
                }
                if (value.getTransitRID() == null) {
                    stmt.bindNull(37);
                } else {
                    stmt.bindString(37, value.getTransitRID());
                }
                // The stops list is flattened to one string by Converters.ListStopToString for
                // column 38. loadTransits reverses this with ListStopfromString.
                final String _tmp_3;
                _tmp_3 = Converters.ListStopToString(value.getStops());
                if (_tmp_3 == null) {
                    stmt.bindNull(38);
                } else {
                    stmt.bindString(38, _tmp_3);
                }
                if (value.getActualDropOffTime() == null) {
                    stmt.bindNull(39);
                } else {
                    stmt.bindString(39, value.getActualDropOffTime());
                }
                if (value.getActualPickUpTime() == null) {
                    stmt.bindNull(40);
                } else {
                    stmt.bindString(40, value.getActualPickUpTime());
                }
                if (value.getTimezone() == null) {
                    stmt.bindNull(41);
                } else {
                    stmt.bindString(41, value.getTimezone());
                }
                if (value.getStatus() == null) {
                    stmt.bindNull(42);
                } else {
                    stmt.bindString(42, value.getStatus());
                }
                if (value.getEndAddress() == null) {
                    stmt.bindNull(43);
                } else {
                    stmt.bindString(43, value.getEndAddress());
                }
                if (value.getEndTime() == null) {
                    stmt.bindNull(44);
                } else {
                    stmt.bindString(44, value.getEndTime());
                }
                if (value.getStartAddress() == null) {
                    stmt.bindNull(45);
                } else {
                    stmt.bindString(45, value.getStartAddress());
                }
                if (value.getStartTime() == null) {
                    stmt.bindNull(46);
                } else {
                    stmt.bindString(46, value.getStartTime());
                }
                // requestedTime is the 47th and last placeholder, bound as a number. It matches
                // the final name in the column list.
                stmt.bindLong(47, value.getRequestedTime());
            }
        };
        // Stores one Walking step per row in 7 columns, with the same replace-on-conflict
        // behaviour as the other adapters.
        this.__insertionAdapterOfWalking = new EntityInsertionAdapter<Walking>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `Walking` (`step_no`,`polyColor`,`polyLineEncoded`,`reservation_id`,`instructions`,`duration`,`distance`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Walking value) {
                // step_no is bound first as a number. The two polyline strings that follow get SQL
                // NULL when missing.
                stmt.bindLong(1, value.getStepNo());
                if (value.getPolyColor() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getPolyColor());
                }
                if (value.getPolyLineEncoded() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPolyLineEncoded());
                }
                // reservation_id at position 4 links the step to its reservation and is the column
                // loadWalks selects on.
                stmt.bindLong(4, value.getReservationId());
                // The instructions list is packed into one string by
                // Converters.ListStringToString. A null result is stored as NULL, and loadWalks
                // unpacks it with ListStringfromString.
                final String _tmp;
                _tmp = Converters.ListStringToString(value.getInstructions());
                if (_tmp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp);
                }
                if (value.getDuration() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getDuration());
                }
                if (value.getDistance() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getDistance());
                }
            }
        };
        // Removes rows whose reservation_id equals the bound value exactly. SQLite table names are
        // case-insensitive, so the lower-case name matches the Reservation table used by the
        // insert adapter.
        this.__preparedStmtOfDeleteReservation = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM reservation WHERE reservation_id = ?";
                return _query;
            }
        };
        // Removes rows created strictly before the bound cutoff. A row whose created value equals
        // the cutoff is kept.
        this.__preparedStmtOfDeletePastReservations = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM reservation WHERE created < ?";
                return _query;
            }
        };
    }

    /**
     * Inserts or replaces one reservation inside its own transaction. endTransaction in the
     * finally block commits only if setTransactionSuccessful was reached. If the insert throws,
     * the transaction is rolled back and the exception passes to the caller.
     */
    @Override
    public void insertReservation(final Reservation reservation) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfReservation.insert(reservation);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Inserts or replaces every reservation in the list within a single transaction. A failure on
     * any row rolls back all rows from this call, not just the failing one. An empty list runs no
     * insert and commits an empty transaction.
     */
    @Override
    public void insertReservations(final List<Reservation> reservations) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfReservation.insert(reservations);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Writes one Transit with the same begin, mark-successful and end pattern. An exception during
     * insert skips setTransactionSuccessful, so nothing is kept.
     */
    @Override
    public void insertTransit(final Transit transit) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfTransit.insert(transit);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Writes all Transit rows of the list together. Each row reuses the adapter's statement, and
     * the whole batch commits or rolls back as one unit.
     */
    @Override
    public void insertTransits(final List<Transit> transits) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfTransit.insert(transits);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Writes all walking steps of the list in one transaction. As with the other list inserts, a
     * mid-list failure leaves none of the steps from this call in the table.
     */
    @Override
    public void insertWalks(final List<Walking> walks) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfWalking.insert(walks);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Deletes the reservation row with the given id. The shared statement is acquired and bound
     * before the transaction opens, and the number of affected rows is discarded. An id with no
     * matching row simply deletes nothing.
     */
    @Override
    public void deleteReservation(final int reservation_id) {
        __db.assertNotSuspendingTransaction();
        // acquire hands out the shared compiled statement. It must be given back with release, or
        // later calls cannot reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteReservation.acquire();
        int _argIndex = 1;
        // The id is bound at index 1, the only placeholder in the delete query.
        _stmt.bindLong(_argIndex, reservation_id);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            // The transaction is ended before the statement is released. Both steps sit in
            // finally, so they run even when executeUpdateDelete throws.
            __db.endTransaction();
            __preparedStmtOfDeleteReservation.release(_stmt);
        }
    }

    /**
     * Deletes reservations whose created value is below the cutoff. With a cutoff of 1000, a row
     * created at 999 is deleted, one at 1000 stays, and one at 1001 stays. loadReservations uses
     * created > cutoff, so the row at 1000 is neither deleted nor loaded.
     */
    @Override
    public void deletePastReservations(final long historyCutOff) {
        __db.assertNotSuspendingTransaction();
        // The cutoff is bound as a long on the acquired statement before the transaction begins,
        // then executed inside it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePastReservations.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, historyCutOff);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            // The transaction is closed first and the statement then released for reuse, whether
            // or not the delete succeeded.
            __db.endTransaction();
            __preparedStmtOfDeletePastReservations.release(_stmt);
        }
    }

    /**
     * Returns a Maybe that, once subscribed, emits the list of Transit rows for one reservation.
     * When nothing matches, it emits an empty list rather than completing empty. The argument is
     * bound now, but no query runs until subscription.
     */
    @Override
    public Maybe<List<Transit>> loadTransits(final int reservation_id) {
        final String _sql = "SELECT * FROM transit WHERE transit.reservation_id = ?";
        // Takes a pooled query object sized for one argument. It stays bound to this
        // reservation_id until the callable is finalized, so each subscription reruns the same
        // query.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, reservation_id);
        // Maybe.fromCallable runs call on each subscription. A thrown exception becomes an error
        // signal and a returned value becomes a success.
        return Maybe.fromCallable(new Callable<List<Transit>>() {
            @Override
            public List<Transit> call() throws Exception {
                // The read runs inside a transaction that is marked successful only after every
                // row has been mapped. An exception while mapping ends it unsuccessfully.
                __db.beginTransaction();
                try {
                    // Runs the query with no cancellation signal and without copying the cursor,
                    // so the cursor must be closed in the finally below.
                    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                    try {
                        // Column positions are looked up once, before the loop, and reused for
                        // every row. getColumnIndexOrThrow throws if any named column is missing
                        // from the SELECT * result, so a schema without one of these 47 columns
                        // fails here.
                        final int _cursorIndexOfStepNo = CursorUtil.getColumnIndexOrThrow(_cursor, "step_no");
                        final int _cursorIndexOfPolyColor = CursorUtil.getColumnIndexOrThrow(_cursor, "polyColor");
                        final int _cursorIndexOfPolyLineEncoded = CursorUtil.getColumnIndexOrThrow(_cursor, "polyLineEncoded");
                        final int _cursorIndexOfAgency = CursorUtil.getColumnIndexOrThrow(_cursor, "agency");
                        final int _cursorIndexOfCondition = CursorUtil.getColumnIndexOrThrow(_cursor, "condition");
                        final int _cursorIndexOfRoute = CursorUtil.getColumnIndexOrThrow(_cursor, "route");
                        final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "routeId");
                        final int _cursorIndexOfRouteName = CursorUtil.getColumnIndexOrThrow(_cursor, "routeName");
                        final int _cursorIndexOfPattern = CursorUtil.getColumnIndexOrThrow(_cursor, "pattern");
                        final int _cursorIndexOfShapeId = CursorUtil.getColumnIndexOrThrow(_cursor, "shapeId");
                        final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
                        final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
                        final int _cursorIndexOfUserKey = CursorUtil.getColumnIndexOrThrow(_cursor, "userKey");
                        final int _cursorIndexOfReservationId = CursorUtil.getColumnIndexOrThrow(_cursor, "reservation_id");
                        final int _cursorIndexOfOrgName = CursorUtil.getColumnIndexOrThrow(_cursor, "orgName");
                        final int _cursorIndexOfDestName = CursorUtil.getColumnIndexOrThrow(_cursor, "destName");
                        final int _cursorIndexOfOrgLatLng = CursorUtil.getColumnIndexOrThrow(_cursor, "orgLatLng");
                        final int _cursorIndexOfDestLatLng = CursorUtil.getColumnIndexOrThrow(_cursor, "destLatLng");
                        final int _cursorIndexOfEstDepartureTime = CursorUtil.getColumnIndexOrThrow(_cursor, "estDepartureTime");
                        final int _cursorIndexOfDepartureTimeValue = CursorUtil.getColumnIndexOrThrow(_cursor, "departureTimeValue");
                        final int _cursorIndexOfEstArrivalTime = CursorUtil.getColumnIndexOrThrow(_cursor, "estArrivalTime");
                        final int _cursorIndexOfArrivalTimeValue = CursorUtil.getColumnIndexOrThrow(_cursor, "arrivalTimeValue");
                        final int _cursorIndexOfNumStops = CursorUtil.getColumnIndexOrThrow(_cursor, "numStops");
                        final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "tripId");
                        final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
                        final int _cursorIndexOfFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "fullName");
                        final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModified");
                        final int _cursorIndexOfPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "picture");
                        final int _cursorIndexOfSave = CursorUtil.getColumnIndexOrThrow(_cursor, "save");
                        final int _cursorIndexOfDirectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "direction_id");
                        final int _cursorIndexOfOrgId = CursorUtil.getColumnIndexOrThrow(_cursor, "orgId");
                        final int _cursorIndexOfDestId = CursorUtil.getColumnIndexOrThrow(_cursor, "destId");
                        final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
                        final int _cursorIndexOfDurationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "durationTime");
                        final int _cursorIndexOfFirstGuess = CursorUtil.getColumnIndexOrThrow(_cursor, "first_guess");
                        final int _cursorIndexOfVid = CursorUtil.getColumnIndexOrThrow(_cursor, "vid");
                        final int _cursorIndexOfTransitRID = CursorUtil.getColumnIndexOrThrow(_cursor, "transitRID");
                        final int _cursorIndexOfStops = CursorUtil.getColumnIndexOrThrow(_cursor, "stops");
                        final int _cursorIndexOfActualDropOffTime = CursorUtil.getColumnIndexOrThrow(_cursor, "actualDropOffTime");
                        final int _cursorIndexOfActualPickUpTime = CursorUtil.getColumnIndexOrThrow(_cursor, "actualPickUpTime");
                        final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
                        final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
                        final int _cursorIndexOfEndAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "endAddress");
                        final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
                        final int _cursorIndexOfStartAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "startAddress");
                        final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
                        final int _cursorIndexOfRequestedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "requestedTime");
                        // The list is pre-sized to the cursor's row count. For example, three
                        // matching rows give capacity 3 and three loop passes.
                        final List<Transit> _result = new ArrayList<Transit>(_cursor.getCount());
                        // Each pass builds a fresh Transit with the no-argument constructor, then
                        // sets every field through its setter from the current row.
                        while (_cursor.moveToNext()) {
                            final Transit _item;
                            _item = new Transit();
                            final int _tmpStepNo;
                            _tmpStepNo = _cursor.getInt(_cursorIndexOfStepNo);
                            _item.setStepNo(_tmpStepNo);
                            final String _tmpPolyColor;
                            _tmpPolyColor = _cursor.getString(_cursorIndexOfPolyColor);
                            _item.setPolyColor(_tmpPolyColor);
                            final String _tmpPolyLineEncoded;
                            _tmpPolyLineEncoded = _cursor.getString(_cursorIndexOfPolyLineEncoded);
                            _item.setPolyLineEncoded(_tmpPolyLineEncoded);
                            final String _tmpAgency;
                            _tmpAgency = _cursor.getString(_cursorIndexOfAgency);
                            _item.setAgency(_tmpAgency);
                            final String _tmpCondition;
                            _tmpCondition = _cursor.getString(_cursorIndexOfCondition);
                            _item.setCondition(_tmpCondition);
                            final String _tmpRoute;
                            _tmpRoute = _cursor.getString(_cursorIndexOfRoute);
                            _item.setRoute(_tmpRoute);
                            final String _tmpRouteId;
                            _tmpRouteId = _cursor.getString(_cursorIndexOfRouteId);
                            _item.setRouteId(_tmpRouteId);
                            final String _tmpRouteName;
                            _tmpRouteName = _cursor.getString(_cursorIndexOfRouteName);
                            _item.setRouteName(_tmpRouteName);
                            final String _tmpPattern;
                            _tmpPattern = _cursor.getString(_cursorIndexOfPattern);
                            _item.setPattern(_tmpPattern);
                            final String _tmpShapeId;
                            _tmpShapeId = _cursor.getString(_cursorIndexOfShapeId);
                            _item.setShapeId(_tmpShapeId);
                            final String _tmpToken;
                            _tmpToken = _cursor.getString(_cursorIndexOfToken);
                            _item.setToken(_tmpToken);
                            final String _tmpUserId;
                            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                            _item.setUserId(_tmpUserId);
                            final String _tmpUserKey;
                            _tmpUserKey = _cursor.getString(_cursorIndexOfUserKey);
                            _item.setUserKey(_tmpUserKey);
                            final int _tmpReservationId;
                            _tmpReservationId = _cursor.getInt(_cursorIndexOfReservationId);
                            _item.setReservationId(_tmpReservationId);
                            final String _tmpOrgName;
                            _tmpOrgName = _cursor.getString(_cursorIndexOfOrgName);
                            _item.setOrgName(_tmpOrgName);
                            final String _tmpDestName;
                            _tmpDestName = _cursor.getString(_cursorIndexOfDestName);
                            _item.setDestName(_tmpDestName);
                            // Coordinate text is read back and rebuilt into objects by
                            // Converters.LatLngfromString, reversing the LatLngToString step used
                            // on insert.
                            final String _tmp;
                            _tmp = _cursor.getString(_cursorIndexOfOrgLatLng);
                            _item.setOrgLatLng(Converters.LatLngfromString(_tmp));
                            final String _tmp_1;
                            _tmp_1 = _cursor.getString(_cursorIndexOfDestLatLng);
                            _item.setDestLatLng(Converters.LatLngfromString(_tmp_1));
                            final String _tmpEstDepartureTime;
                            _tmpEstDepartureTime = _cursor.getString(_cursorIndexOfEstDepartureTime);
                            _item.setEstDepartureTime(_tmpEstDepartureTime);
                            final long _tmpDepartureTimeValue;
                            _tmpDepartureTimeValue = _cursor.getLong(_cursorIndexOfDepartureTimeValue);
                            _item.setDepartureTimeValue(_tmpDepartureTimeValue);
                            final String _tmpEstArrivalTime;
                            _tmpEstArrivalTime = _cursor.getString(_cursorIndexOfEstArrivalTime);
                            _item.setEstArrivalTime(_tmpEstArrivalTime);
                            final long _tmpArrivalTimeValue;
                            _tmpArrivalTimeValue = _cursor.getLong(_cursorIndexOfArrivalTimeValue);
                            _item.setArrivalTimeValue(_tmpArrivalTimeValue);
                            final String _tmpNumStops;
                            _tmpNumStops = _cursor.getString(_cursorIndexOfNumStops);
                            _item.setNumStops(_tmpNumStops);
                            final String _tmpTripId;
                            _tmpTripId = _cursor.getString(_cursorIndexOfTripId);
                            _item.setTripId(_tmpTripId);
                            final long _tmpCreated;
                            _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
                            _item.setCreated(_tmpCreated);
                            final String _tmpFullName;
                            _tmpFullName = _cursor.getString(_cursorIndexOfFullName);
                            _item.setFullName(_tmpFullName);
                            final long _tmpLastModified;
                            _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
                            _item.setLastModified(_tmpLastModified);
                            final String _tmpPicture;
                            _tmpPicture = _cursor.getString(_cursorIndexOfPicture);
                            _item.setPicture(_tmpPicture);
                            // save was stored as an integer, so any nonzero value becomes true. A
                            // stored 1 reads as true and 0 as false.
                            final boolean _tmpSave;
                            final int _tmp_2;
                            _tmp_2 = _cursor.getInt(_cursorIndexOfSave);
                            _tmpSave = _tmp_2 != 0;
                            _item.setSave(_tmpSave);
                            final long _tmpDirectionId;
                            _tmpDirectionId = _cursor.getLong(_cursorIndexOfDirectionId);
                            _item.setDirectionId(_tmpDirectionId);
                            final int _tmpOrgId;
                            _tmpOrgId = _cursor.getInt(_cursorIndexOfOrgId);
                            _item.setOrgId(_tmpOrgId);
                            final int _tmpDestId;
                            _tmpDestId = _cursor.getInt(_cursorIndexOfDestId);
                            _item.setDestId(_tmpDestId);
                            final String _tmpDuration;
                            _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
                            _item.setDuration(_tmpDuration);
                            final int _tmpDurationTime;
                            _tmpDurationTime = _cursor.getInt(_cursorIndexOfDurationTime);
                            _item.setDurationTime(_tmpDurationTime);
                            final int _tmpFirst_guess;
                            _tmpFirst_guess = _cursor.getInt(_cursorIndexOfFirstGuess);
                            _item.setFirst_guess(_tmpFirst_guess);
                            final String _tmpVid;
                            _tmpVid = _cursor.getString(_cursorIndexOfVid);
                            _item.setVid(_tmpVid);
                            final String _tmpTransitRID;
                            _tmpTransitRID = _cursor.getString(_cursorIndexOfTransitRID);
                            _item.setTransitRID(_tmpTransitRID);
                            // The stops string is turned back into a list by
                            // Converters.ListStopfromString before being set on the item.
                            final String _tmp_3;
                            _tmp_3 = _cursor.getString(_cursorIndexOfStops);
                            _item.setStops(Converters.ListStopfromString(_tmp_3));
                            final String _tmpActualDropOffTime;
                            _tmpActualDropOffTime = _cursor.getString(_cursorIndexOfActualDropOffTime);
                            _item.setActualDropOffTime(_tmpActualDropOffTime);
                            final String _tmpActualPickUpTime;
                            _tmpActualPickUpTime = _cursor.getString(_cursorIndexOfActualPickUpTime);
                            _item.setActualPickUpTime(_tmpActualPickUpTime);
                            final String _tmpTimezone;
                            _tmpTimezone = _cursor.getString(_cursorIndexOfTimezone);
                            _item.setTimezone(_tmpTimezone);
                            final String _tmpStatus;
                            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                            _item.setStatus(_tmpStatus);
                            final String _tmpEndAddress;
                            _tmpEndAddress = _cursor.getString(_cursorIndexOfEndAddress);
                            _item.setEndAddress(_tmpEndAddress);
                            final String _tmpEndTime;
                            _tmpEndTime = _cursor.getString(_cursorIndexOfEndTime);
                            _item.setEndTime(_tmpEndTime);
                            final String _tmpStartAddress;
                            _tmpStartAddress = _cursor.getString(_cursorIndexOfStartAddress);
                            _item.setStartAddress(_tmpStartAddress);
                            final String _tmpStartTime;
                            _tmpStartTime = _cursor.getString(_cursorIndexOfStartTime);
                            _item.setStartTime(_tmpStartTime);
                            // requestedTime is read as a long, the last of the 47 columns, and the
                            // finished item is then appended in cursor order.
                            final long _tmpRequestedTime;
                            _tmpRequestedTime = _cursor.getLong(_cursorIndexOfRequestedTime);
                            _item.setRequestedTime(_tmpRequestedTime);
                            _result.add(_item);
                        }
                        // Reached only after the loop finishes without error, so a row that fails
                        // to map leaves the transaction unmarked.
                        __db.setTransactionSuccessful();
                        return _result;
                    } finally {
                        // The cursor is closed in the inner finally, before the outer finally ends
                        // the transaction, whether mapping succeeded or threw.
                        _cursor.close();
                    }
                } finally {
                    __db.endTransaction();
                }
            }

            // Returns the pooled query object when this callable is garbage collected, not after
            // each run. That keeps the bound statement usable for every subscription to the
            // returned Maybe.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Returns a Maybe that, when subscribed, loads every walking step stored for the given
     * reservation_id. When there are no rows, it emits an empty list as a success.
     */
    @Override
    public Maybe<List<Walking>> loadWalks(final int reservation_id) {
        final String _sql = "SELECT * FROM walking WHERE walking.reservation_id = ?";
        // Acquired with room for one argument and bound immediately. It is released only when the
        // callable below is finalized.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, reservation_id);
        return Maybe.fromCallable(new Callable<List<Walking>>() {
            @Override
            public List<Walking> call() throws Exception {
                // Wraps the read in a transaction, as loadTransits does. The transaction is marked
                // successful only after all rows are mapped, and ended in the outer finally.
                __db.beginTransaction();
                try {
                    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                    try {
                        // Resolves the seven Walking column positions once. This throws if the
                        // result lacks any of them.
                        final int _cursorIndexOfStepNo = CursorUtil.getColumnIndexOrThrow(_cursor, "step_no");
                        final int _cursorIndexOfPolyColor = CursorUtil.getColumnIndexOrThrow(_cursor, "polyColor");
                        final int _cursorIndexOfPolyLineEncoded = CursorUtil.getColumnIndexOrThrow(_cursor, "polyLineEncoded");
                        final int _cursorIndexOfReservationId = CursorUtil.getColumnIndexOrThrow(_cursor, "reservation_id");
                        final int _cursorIndexOfInstructions = CursorUtil.getColumnIndexOrThrow(_cursor, "instructions");
                        final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
                        final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
                        // Pre-sizes the list to the row count, then maps each row into a new
                        // Walking.
                        final List<Walking> _result = new ArrayList<Walking>(_cursor.getCount());
                        while (_cursor.moveToNext()) {
                            final Walking _item;
                            _item = new Walking();
                            final int _tmpStepNo;
                            _tmpStepNo = _cursor.getInt(_cursorIndexOfStepNo);
                            _item.setStepNo(_tmpStepNo);
                            final String _tmpPolyColor;
                            _tmpPolyColor = _cursor.getString(_cursorIndexOfPolyColor);
                            _item.setPolyColor(_tmpPolyColor);
                            final String _tmpPolyLineEncoded;
                            _tmpPolyLineEncoded = _cursor.getString(_cursorIndexOfPolyLineEncoded);
                            _item.setPolyLineEncoded(_tmpPolyLineEncoded);
                            final int _tmpReservationId;
                            _tmpReservationId = _cursor.getInt(_cursorIndexOfReservationId);
                            _item.setReservationId(_tmpReservationId);
                            // The instructions column holds the packed string written on insert,
                            // and Converters.ListStringfromString turns it back into a list.
                            final List<String> _tmpInstructions;
                            final String _tmp;
                            _tmp = _cursor.getString(_cursorIndexOfInstructions);
                            _tmpInstructions = Converters.ListStringfromString(_tmp);
                            _item.setInstructions(_tmpInstructions);
                            final String _tmpDuration;
                            _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
                            _item.setDuration(_tmpDuration);
                            final String _tmpDistance;
                            _tmpDistance = _cursor.getString(_cursorIndexOfDistance);
                            _item.setDistance(_tmpDistance);
                            _result.add(_item);
                        }
                        // Marks the transaction successful only after every row is mapped. The
                        // cursor and transaction are then closed by the two finally blocks, in
                        // that order.
                        __db.setTransactionSuccessful();
                        return _result;
                    } finally {
                        _cursor.close();
                    }
                } finally {
                    __db.endTransaction();
                }
            }

            // Returns the pooled statement once this callable is collected, so it outlives any
            // number of subscriptions.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Returns a Maybe for a single reservation looked up by id. It emits the Reservation when a
     * row exists and completes with no value when none does.
     */
    @Override
    public Maybe<Reservation> loadReservation(final int reservation_id) {
        final String _sql = "SELECT * FROM reservation WHERE reservation.reservation_id = ?";
        // One placeholder, bound at once to the requested id. As in the other loaders, it is held
        // until the callable is finalized.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, reservation_id);
        return Maybe.fromCallable(new Callable<Reservation>() {
            @Override
            public Reservation call() throws Exception {
                __db.beginTransaction();
                try {
                    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                    try {
                        // Resolves all 26 reservation columns by name before reading, and throws
                        // if any is absent.
                        final int _cursorIndexOfAgency = CursorUtil.getColumnIndexOrThrow(_cursor, "agency");
                        final int _cursorIndexOfArrivalTimeValue = CursorUtil.getColumnIndexOrThrow(_cursor, "arrivalTimeValue");
                        final int _cursorIndexOfCondition = CursorUtil.getColumnIndexOrThrow(_cursor, "condition");
                        final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
                        final int _cursorIndexOfDepartureTime = CursorUtil.getColumnIndexOrThrow(_cursor, "departureTime");
                        final int _cursorIndexOfDestId = CursorUtil.getColumnIndexOrThrow(_cursor, "destId");
                        final int _cursorIndexOfDestLatLng = CursorUtil.getColumnIndexOrThrow(_cursor, "destLatLng");
                        final int _cursorIndexOfDestName = CursorUtil.getColumnIndexOrThrow(_cursor, "destName");
                        final int _cursorIndexOfEndAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "endAddress");
                        final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
                        final int _cursorIndexOfFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "fullName");
                        final int _cursorIndexOfJsonGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "jsonGroup");
                        final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModified");
                        final int _cursorIndexOfOrgId = CursorUtil.getColumnIndexOrThrow(_cursor, "orgId");
                        final int _cursorIndexOfOrgLatLng = CursorUtil.getColumnIndexOrThrow(_cursor, "orgLatLng");
                        final int _cursorIndexOfOrgName = CursorUtil.getColumnIndexOrThrow(_cursor, "orgName");
                        final int _cursorIndexOfPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "picture");
                        final int _cursorIndexOfReservationId = CursorUtil.getColumnIndexOrThrow(_cursor, "reservation_id");
                        final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "routeId");
                        final int _cursorIndexOfShapeId = CursorUtil.getColumnIndexOrThrow(_cursor, "shapeId");
                        final int _cursorIndexOfStartAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "startAddress");
                        final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
                        final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
                        final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
                        final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "tripId");
                        final int _cursorIndexOfVid = CursorUtil.getColumnIndexOrThrow(_cursor, "vid");
                        final Reservation _result;
                        // Only the first row is read, so if more than one row matched, the rest
                        // would be ignored. No row leads to the null branch below.
                        if (_cursor.moveToFirst()) {
                            _result = new Reservation();
                            final String _tmpAgency;
                            _tmpAgency = _cursor.getString(_cursorIndexOfAgency);
                            _result.setAgency(_tmpAgency);
                            final long _tmpArrivalTimeValue;
                            _tmpArrivalTimeValue = _cursor.getLong(_cursorIndexOfArrivalTimeValue);
                            _result.setArrivalTimeValue(_tmpArrivalTimeValue);
                            final String _tmpCondition;
                            _tmpCondition = _cursor.getString(_cursorIndexOfCondition);
                            _result.setCondition(_tmpCondition);
                            final long _tmpCreated;
                            _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
                            _result.setCreated(_tmpCreated);
                            final long _tmpDepartureTime;
                            _tmpDepartureTime = _cursor.getLong(_cursorIndexOfDepartureTime);
                            _result.setDepartureTime(_tmpDepartureTime);
                            final int _tmpDestId;
                            _tmpDestId = _cursor.getInt(_cursorIndexOfDestId);
                            _result.setDestId(_tmpDestId);
                            // destLatLng text is converted back with Converters.LatLngfromString.
                            // orgLatLng is handled the same way further down.
                            final String _tmp;
                            _tmp = _cursor.getString(_cursorIndexOfDestLatLng);
                            _result.setDestLatLng(Converters.LatLngfromString(_tmp));
                            final String _tmpDestName;
                            _tmpDestName = _cursor.getString(_cursorIndexOfDestName);
                            _result.setDestName(_tmpDestName);
                            final String _tmpEndAddress;
                            _tmpEndAddress = _cursor.getString(_cursorIndexOfEndAddress);
                            _result.setEndAddress(_tmpEndAddress);
                            final String _tmpEndTime;
                            _tmpEndTime = _cursor.getString(_cursorIndexOfEndTime);
                            _result.setEndTime(_tmpEndTime);
                            final String _tmpFullName;
                            _tmpFullName = _cursor.getString(_cursorIndexOfFullName);
                            _result.setFullName(_tmpFullName);
                            final String _tmpJsonGroup;
                            _tmpJsonGroup = _cursor.getString(_cursorIndexOfJsonGroup);
                            _result.setJsonGroup(_tmpJsonGroup);
                            final long _tmpLastModified;
                            _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
                            _result.setLastModified(_tmpLastModified);
                            final int _tmpOrgId;
                            _tmpOrgId = _cursor.getInt(_cursorIndexOfOrgId);
                            _result.setOrgId(_tmpOrgId);
                            final String _tmp_1;
                            _tmp_1 = _cursor.getString(_cursorIndexOfOrgLatLng);
                            _result.setOrgLatLng(Converters.LatLngfromString(_tmp_1));
                            final String _tmpOrgName;
                            _tmpOrgName = _cursor.getString(_cursorIndexOfOrgName);
                            _result.setOrgName(_tmpOrgName);
                            final String _tmpPicture;
                            _tmpPicture = _cursor.getString(_cursorIndexOfPicture);
                            _result.setPicture(_tmpPicture);
                            final int _tmpReservationId;
                            _tmpReservationId = _cursor.getInt(_cursorIndexOfReservationId);
                            _result.setReservationId(_tmpReservationId);
                            final String _tmpRouteId;
                            _tmpRouteId = _cursor.getString(_cursorIndexOfRouteId);
                            _result.setRouteId(_tmpRouteId);
                            final String _tmpShapeId;
                            _tmpShapeId = _cursor.getString(_cursorIndexOfShapeId);
                            _result.setShapeId(_tmpShapeId);
                            final String _tmpStartAddress;
                            _tmpStartAddress = _cursor.getString(_cursorIndexOfStartAddress);
                            _result.setStartAddress(_tmpStartAddress);
                            final String _tmpStartTime;
                            _tmpStartTime = _cursor.getString(_cursorIndexOfStartTime);
                            _result.setStartTime(_tmpStartTime);
                            final String _tmpStatus;
                            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                            _result.setStatus(_tmpStatus);
                            final String _tmpTimezone;
                            _tmpTimezone = _cursor.getString(_cursorIndexOfTimezone);
                            _result.setTimezone(_tmpTimezone);
                            final String _tmpTripId;
                            _tmpTripId = _cursor.getString(_cursorIndexOfTripId);
                            _result.setTripId(_tmpTripId);
                            // vid is read with getInt here, matching the bindLong used for
                            // Reservation on insert.
                            final int _tmpVid;
                            _tmpVid = _cursor.getInt(_cursorIndexOfVid);
                            _result.setVid(_tmpVid);
                        } else {
                            // A null result from fromCallable makes the Maybe complete with no
                            // value, which is how a missing reservation is signalled to
                            // subscribers.
                            _result = null;
                        }
                        // Marked successful in both the found and not-found cases, since neither
                        // is an error.
                        __db.setTransactionSuccessful();
                        return _result;
                    } finally {
                        _cursor.close();
                    }
                } finally {
                    __db.endTransaction();
                }
            }

            // Releases the bound query object back to Room's pool when this callable is garbage
            // collected.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Returns a Maybe that emits every reservation created after the cutoff, as a possibly empty
     * list.
     */
    @Override
    public Maybe<List<Reservation>> loadReservations(final long historyCutOff) {
        // Uses a strict greater-than. With a cutoff of 500, rows created at 501 and later are
        // returned, and a row at exactly 500 is left out.
        final String _sql = "SELECT * FROM reservation WHERE reservation.created > ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The cutoff is bound as a long at index 1, the query's only placeholder.
        _statement.bindLong(_argIndex, historyCutOff);
        return Maybe.fromCallable(new Callable<List<Reservation>>() {
            @Override
            public List<Reservation> call() throws Exception {
                // The read runs in a transaction, opened here and ended in the outer finally, like
                // the other loaders.
                __db.beginTransaction();
                try {
                    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                    try {
                        // Looks up each of the 26 column positions once, throwing if the result
                        // set lacks one.
                        final int _cursorIndexOfAgency = CursorUtil.getColumnIndexOrThrow(_cursor, "agency");
                        final int _cursorIndexOfArrivalTimeValue = CursorUtil.getColumnIndexOrThrow(_cursor, "arrivalTimeValue");
                        final int _cursorIndexOfCondition = CursorUtil.getColumnIndexOrThrow(_cursor, "condition");
                        final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
                        final int _cursorIndexOfDepartureTime = CursorUtil.getColumnIndexOrThrow(_cursor, "departureTime");
                        final int _cursorIndexOfDestId = CursorUtil.getColumnIndexOrThrow(_cursor, "destId");
                        final int _cursorIndexOfDestLatLng = CursorUtil.getColumnIndexOrThrow(_cursor, "destLatLng");
                        final int _cursorIndexOfDestName = CursorUtil.getColumnIndexOrThrow(_cursor, "destName");
                        final int _cursorIndexOfEndAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "endAddress");
                        final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
                        final int _cursorIndexOfFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "fullName");
                        final int _cursorIndexOfJsonGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "jsonGroup");
                        final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModified");
                        final int _cursorIndexOfOrgId = CursorUtil.getColumnIndexOrThrow(_cursor, "orgId");
                        final int _cursorIndexOfOrgLatLng = CursorUtil.getColumnIndexOrThrow(_cursor, "orgLatLng");
                        final int _cursorIndexOfOrgName = CursorUtil.getColumnIndexOrThrow(_cursor, "orgName");
                        final int _cursorIndexOfPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "picture");
                        final int _cursorIndexOfReservationId = CursorUtil.getColumnIndexOrThrow(_cursor, "reservation_id");
                        final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "routeId");
                        final int _cursorIndexOfShapeId = CursorUtil.getColumnIndexOrThrow(_cursor, "shapeId");
                        final int _cursorIndexOfStartAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "startAddress");
                        final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
                        final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
                        final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
                        final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "tripId");
                        final int _cursorIndexOfVid = CursorUtil.getColumnIndexOrThrow(_cursor, "vid");
                        // Sized to the row count. Each loop pass then builds one Reservation in
                        // cursor order, converting both coordinate columns through
                        // LatLngfromString.
                        final List<Reservation> _result = new ArrayList<Reservation>(_cursor.getCount());
                        while (_cursor.moveToNext()) {
                            final Reservation _item;
                            _item = new Reservation();
                            final String _tmpAgency;
                            _tmpAgency = _cursor.getString(_cursorIndexOfAgency);
                            _item.setAgency(_tmpAgency);
                            final long _tmpArrivalTimeValue;
                            _tmpArrivalTimeValue = _cursor.getLong(_cursorIndexOfArrivalTimeValue);
                            _item.setArrivalTimeValue(_tmpArrivalTimeValue);
                            final String _tmpCondition;
                            _tmpCondition = _cursor.getString(_cursorIndexOfCondition);
                            _item.setCondition(_tmpCondition);
                            final long _tmpCreated;
                            _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
                            _item.setCreated(_tmpCreated);
                            final long _tmpDepartureTime;
                            _tmpDepartureTime = _cursor.getLong(_cursorIndexOfDepartureTime);
                            _item.setDepartureTime(_tmpDepartureTime);
                            final int _tmpDestId;
                            _tmpDestId = _cursor.getInt(_cursorIndexOfDestId);
                            _item.setDestId(_tmpDestId);
                            final String _tmp;
                            _tmp = _cursor.getString(_cursorIndexOfDestLatLng);
                            _item.setDestLatLng(Converters.LatLngfromString(_tmp));
                            final String _tmpDestName;
                            _tmpDestName = _cursor.getString(_cursorIndexOfDestName);
                            _item.setDestName(_tmpDestName);
                            final String _tmpEndAddress;
                            _tmpEndAddress = _cursor.getString(_cursorIndexOfEndAddress);
                            _item.setEndAddress(_tmpEndAddress);
                            final String _tmpEndTime;
                            _tmpEndTime = _cursor.getString(_cursorIndexOfEndTime);
                            _item.setEndTime(_tmpEndTime);
                            final String _tmpFullName;
                            _tmpFullName = _cursor.getString(_cursorIndexOfFullName);
                            _item.setFullName(_tmpFullName);
                            final String _tmpJsonGroup;
                            _tmpJsonGroup = _cursor.getString(_cursorIndexOfJsonGroup);
                            _item.setJsonGroup(_tmpJsonGroup);
                            final long _tmpLastModified;
                            _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
                            _item.setLastModified(_tmpLastModified);
                            final int _tmpOrgId;
                            _tmpOrgId = _cursor.getInt(_cursorIndexOfOrgId);
                            _item.setOrgId(_tmpOrgId);
                            final String _tmp_1;
                            _tmp_1 = _cursor.getString(_cursorIndexOfOrgLatLng);
                            _item.setOrgLatLng(Converters.LatLngfromString(_tmp_1));
                            final String _tmpOrgName;
                            _tmpOrgName = _cursor.getString(_cursorIndexOfOrgName);
                            _item.setOrgName(_tmpOrgName);
                            final String _tmpPicture;
                            _tmpPicture = _cursor.getString(_cursorIndexOfPicture);
                            _item.setPicture(_tmpPicture);
                            final int _tmpReservationId;
                            _tmpReservationId = _cursor.getInt(_cursorIndexOfReservationId);
                            _item.setReservationId(_tmpReservationId);
                            final String _tmpRouteId;
                            _tmpRouteId = _cursor.getString(_cursorIndexOfRouteId);
                            _item.setRouteId(_tmpRouteId);
                            final String _tmpShapeId;
                            _tmpShapeId = _cursor.getString(_cursorIndexOfShapeId);
                            _item.setShapeId(_tmpShapeId);
                            final String _tmpStartAddress;
                            _tmpStartAddress = _cursor.getString(_cursorIndexOfStartAddress);
                            _item.setStartAddress(_tmpStartAddress);
                            final String _tmpStartTime;
                            _tmpStartTime = _cursor.getString(_cursorIndexOfStartTime);
                            _item.setStartTime(_tmpStartTime);
                            final String _tmpStatus;
                            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                            _item.setStatus(_tmpStatus);
                            final String _tmpTimezone;
                            _tmpTimezone = _cursor.getString(_cursorIndexOfTimezone);
                            _item.setTimezone(_tmpTimezone);
                            final String _tmpTripId;
                            _tmpTripId = _cursor.getString(_cursorIndexOfTripId);
                            _item.setTripId(_tmpTripId);
                            // vid is read as an int, the last column mapped, before the item is
                            // added to the result.
                            final int _tmpVid;
                            _tmpVid = _cursor.getInt(_cursorIndexOfVid);
                            _item.setVid(_tmpVid);
                            _result.add(_item);
                        }
                        // Marks success only after all rows are mapped. The cursor is then closed
                        // before the transaction ends.
                        __db.setTransactionSuccessful();
                        return _result;
                    } finally {
                        _cursor.close();
                    }
                } finally {
                    __db.endTransaction();
                }
            }

            // Returns the query object to Room's pool when this callable is collected, so repeat
            // subscriptions reuse the same bound cutoff.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }
}
