/*
 * Builds the SQLite layer for AppDb and hands out its data access objects. Room calls
 * createOpenHelper once with the builder's configuration, and the returned helper runs the
 * delegate's hooks when the file is created, migrated or opened: create or drop the tables, check
 * their shape against the expected schema, and forward each event to any callbacks registered on
 * the builder. onOpen stores the live connection in mDatabase and starts invalidation tracking
 * over the six tables, which clearAllTables and the DAOs rely on afterwards. Each DAO is built on
 * first request and cached in a volatile field guarded by this object's monitor.
 */
package com.dalmeza.common;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room database behind AppDb, at schema version 29, with six tables: user, userlocation,
 * recentsearch, transit, walking and reservation. Room.databaseBuilder finds this class by name
 * and builds it through the public no-arg constructor. A stored database at another version has
 * no migration path here, so AppModule's fallbackToDestructiveMigration drops and recreates it.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDb_Impl extends AppDb {
    // Cached UserDao, null until userDao() first runs. Volatile so the unlocked read there sees a
    // fully built instance published by another thread.
    private volatile UserDao _userDao;

    // Cached UserLocationDao, filled on the first userLocationDao() call under the same lock as
    // the other DAO fields.
    private volatile UserLocationDao _userLocationDao;

    // Cached ReservationDao, filled on the first reservationDao() call under the same lock as the
    // other DAO fields.
    private volatile ReservationDao _reservationDao;

    // Wraps the schema delegate in a RoomOpenHelper callback, then asks the configured factory for
    // a helper bound to the configured file name. Nothing is opened here; the hooks below run only
    // once something asks the returned helper for a database.
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The first hash passed after the delegate must equal the one that createAllTables writes
        // into room_master_table; on open, RoomOpenHelper compares the stored value with these
        // strings to tell whether the file matches this schema. Changing any table means changing
        // the CREATE statements, the validation maps and these hashes together.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(29) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // userKey is the TEXT primary key and the only NOT NULL column, so each user row
                // needs a key and a second row with the same key conflicts; every other column may
                // hold null.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`userKey` TEXT NOT NULL, `token` TEXT, `username` TEXT, `firstName` TEXT, `lastName` TEXT, `email` TEXT, `condition` TEXT, `imageUrl` TEXT, PRIMARY KEY(`userKey`))");
                // placeId is a plain INTEGER primary key without AUTOINCREMENT, so the caller
                // supplies it, and writing a row whose placeId already exists conflicts with that
                // row.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `userlocation` (`address` TEXT, `addressType` TEXT, `lastModified` TEXT, `latLng` TEXT, `name` TEXT, `placeId` INTEGER NOT NULL, `status` TEXT, `userKey` TEXT, PRIMARY KEY(`placeId`))");
                // With AUTOINCREMENT, SQLite assigns each new row an id larger than any it has
                // handed out for this table, so an id is never reused after its row is deleted.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `recentsearch` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `address` TEXT, `latLng` TEXT, `time` TEXT)");
                // Keyed by the pair (reservation_id, step_no): one row per step of a reservation.
                // For example, steps 0, 1 and 2 of reservation 7 are three rows, and a second step
                // 1 for reservation 7 conflicts. Every INTEGER column here is NOT NULL, while
                // every TEXT column accepts null.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `transit` (`step_no` INTEGER NOT NULL, `polyColor` TEXT, `polyLineEncoded` TEXT, `agency` TEXT, `condition` TEXT, `route` TEXT, `routeId` TEXT, `routeName` TEXT, `pattern` TEXT, `shapeId` TEXT, `token` TEXT, `userId` TEXT, `userKey` TEXT, `reservation_id` INTEGER NOT NULL, `orgName` TEXT, `destName` TEXT, `orgLatLng` TEXT, `destLatLng` TEXT, `estDepartureTime` TEXT, `departureTimeValue` INTEGER NOT NULL, `estArrivalTime` TEXT, `arrivalTimeValue` INTEGER NOT NULL, `numStops` TEXT, `tripId` TEXT, `created` INTEGER NOT NULL, `fullName` TEXT, `lastModified` INTEGER NOT NULL, `picture` TEXT, `save` INTEGER NOT NULL, `direction_id` INTEGER NOT NULL, `orgId` INTEGER NOT NULL, `destId` INTEGER NOT NULL, `duration` TEXT, `durationTime` INTEGER NOT NULL, `first_guess` INTEGER NOT NULL, `vid` TEXT, `transitRID` TEXT, `stops` TEXT, `actualDropOffTime` TEXT, `actualPickUpTime` TEXT, `timezone` TEXT, `status` TEXT, `endAddress` TEXT, `endTime` TEXT, `startAddress` TEXT, `startTime` TEXT, `requestedTime` INTEGER NOT NULL, PRIMARY KEY(`reservation_id`, `step_no`))");
                // Uses the same (reservation_id, step_no) key as transit, so walking and transit
                // rows can share step numbers for a reservation without colliding, since they sit
                // in separate tables.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `walking` (`step_no` INTEGER NOT NULL, `polyColor` TEXT, `polyLineEncoded` TEXT, `reservation_id` INTEGER NOT NULL, `instructions` TEXT, `duration` TEXT, `distance` TEXT, PRIMARY KEY(`reservation_id`, `step_no`))");
                // Keyed by reservation_id alone. No FOREIGN KEY clause ties transit or walking
                // rows to this table, so the database itself neither blocks nor cascades deletes
                // between them.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `reservation` (`agency` TEXT, `arrivalTimeValue` INTEGER NOT NULL, `condition` TEXT, `created` INTEGER NOT NULL, `departureTime` INTEGER NOT NULL, `destId` INTEGER NOT NULL, `destLatLng` TEXT, `destName` TEXT, `endAddress` TEXT, `endTime` TEXT, `fullName` TEXT, `jsonGroup` TEXT, `lastModified` INTEGER NOT NULL, `orgId` INTEGER NOT NULL, `orgLatLng` TEXT, `orgName` TEXT, `picture` TEXT, `reservation_id` INTEGER NOT NULL, `routeId` TEXT, `shapeId` TEXT, `startAddress` TEXT, `startTime` TEXT, `status` TEXT, `timezone` TEXT, `tripId` TEXT, `vid` INTEGER NOT NULL, PRIMARY KEY(`reservation_id`))");
                // Holds a single row that records which schema built this file.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE with a fixed row id keeps exactly one hash row even if
                // creation runs again.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3693b5935d6b3fdcc55809122660aeb0')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Drops only the six app tables. room_master_table stays, and createAllTables
                // rewrites its row afterwards.
                _db.execSQL("DROP TABLE IF EXISTS `user`");
                _db.execSQL("DROP TABLE IF EXISTS `userlocation`");
                _db.execSQL("DROP TABLE IF EXISTS `recentsearch`");
                _db.execSQL("DROP TABLE IF EXISTS `transit`");
                _db.execSQL("DROP TABLE IF EXISTS `walking`");
                _db.execSQL("DROP TABLE IF EXISTS `reservation`");
                // mCallbacks is null when the builder registered no callbacks, so each loop over
                // it is guarded. Here every callback learns that the old data was discarded.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            // Runs after createAllTables on a brand-new file, so registered callbacks see empty
            // tables and can seed them.
            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            // mDatabase must be set before the invalidation tracker starts, because the tracker
            // prepares its change tracking on this connection. Callbacks run last and so see a
            // fully initialised database.
            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Removes Room's FTS sync triggers before any migration so they cannot fire against
            // tables being altered.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // The schema declares no FTS tables or views, so after a migration there are no
            // triggers or views to rebuild.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            /**
             * Compares each table on disk with the schema above. A mismatch stops the open with
             * the expected and found table descriptions.
             */
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Column arguments are name, declared type, whether NOT NULL, position in the
                // primary key (1-based, 0 meaning outside the key), default value and origin.
                // userKey reads true and 1: NOT NULL and the first and only key column.
                final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(8);
                _columnsUser.put("userKey", new TableInfo.Column("userKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("token", new TableInfo.Column("token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("username", new TableInfo.Column("username", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("firstName", new TableInfo.Column("firstName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("lastName", new TableInfo.Column("lastName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("condition", new TableInfo.Column("condition", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // Empty sets because the CREATE statements declare no foreign keys or indices.
                // TableInfo.equals compares these sets as well, so an index added to the table
                // must also be added here or validation fails.
                final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
                // Reads the table's real shape from the open file. A table that does not exist
                // comes back with no columns and fails the comparison.
                final TableInfo _existingUser = TableInfo.read(_db, "user");
                // The first mismatching table ends the check at once, so later tables are not
                // examined. The message names the table, the model class it expects and both
                // descriptions.
                if (! _infoUser.equals(_existingUser)) {
                    return new RoomOpenHelper.ValidationResult(false, "user(com.dalmeza.model.User).\n"
                            + " Expected:\n" + _infoUser + "\n"
                            + " Found:\n" + _existingUser);
                }
                // Initial capacity 8 matches the eight columns of userlocation.
                final HashMap<String, TableInfo.Column> _columnsUserlocation = new HashMap<String, TableInfo.Column>(8);
                _columnsUserlocation.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserlocation.put("addressType", new TableInfo.Column("addressType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserlocation.put("lastModified", new TableInfo.Column("lastModified", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserlocation.put("latLng", new TableInfo.Column("latLng", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserlocation.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // placeId is the only key column, hence position 1 and NOT NULL.
                _columnsUserlocation.put("placeId", new TableInfo.Column("placeId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserlocation.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserlocation.put("userKey", new TableInfo.Column("userKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysUserlocation = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesUserlocation = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoUserlocation = new TableInfo("userlocation", _columnsUserlocation, _foreignKeysUserlocation, _indicesUserlocation);
                final TableInfo _existingUserlocation = TableInfo.read(_db, "userlocation");
                if (! _infoUserlocation.equals(_existingUserlocation)) {
                    return new RoomOpenHelper.ValidationResult(false, "userlocation(com.dalmeza.model.UserLocation).\n"
                            + " Expected:\n" + _infoUserlocation + "\n"
                            + " Found:\n" + _existingUserlocation);
                }
                // Four columns. TableInfo does not record AUTOINCREMENT, so the id entry only
                // checks INTEGER, NOT NULL and key position 1.
                final HashMap<String, TableInfo.Column> _columnsRecentsearch = new HashMap<String, TableInfo.Column>(4);
                _columnsRecentsearch.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecentsearch.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecentsearch.put("latLng", new TableInfo.Column("latLng", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecentsearch.put("time", new TableInfo.Column("time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysRecentsearch = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesRecentsearch = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoRecentsearch = new TableInfo("recentsearch", _columnsRecentsearch, _foreignKeysRecentsearch, _indicesRecentsearch);
                final TableInfo _existingRecentsearch = TableInfo.read(_db, "recentsearch");
                if (! _infoRecentsearch.equals(_existingRecentsearch)) {
                    return new RoomOpenHelper.ValidationResult(false, "recentsearch(com.dalmeza.model.RecentSearch).\n"
                            + " Expected:\n" + _infoRecentsearch + "\n"
                            + " Found:\n" + _existingRecentsearch);
                }
                // Capacity 47 matches the 47 columns in the transit CREATE statement.
                final HashMap<String, TableInfo.Column> _columnsTransit = new HashMap<String, TableInfo.Column>(47);
                // Key positions follow the PRIMARY KEY clause, not column order: reservation_id is
                // position 1 and step_no position 2, even though step_no is declared first.
                _columnsTransit.put("step_no", new TableInfo.Column("step_no", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransit.put("polyColor", new TableInfo.Column("polyColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransit.put("polyLineEncoded", new TableInfo.Column("polyLineEncoded", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransit.put("agency", new TableInfo.Column("agency", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransit.put("condition", new TableInfo.Column("condition", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransit.put("route", new TableInfo.Column("route", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransit.put("routeId", new TableInfo.Column("routeId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransit.put("routeName", new TableInfo.Column("routeName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransit.put("pattern", new TableInfo.Column("pattern", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransit.put("shapeId", new TableInfo.Column("shapeId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransit.put("token", new TableInfo.Column("token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransit.put("userId", new TableInfo.Column("userId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransit.put("userKey", new TableInfo.Column("userKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransit.put("reservation_id", new TableInfo.Column("reservation_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransit.put("orgName", new TableInfo.Column("orgName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransit.put("destName", new TableInfo.Column("destName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransit.put("orgLatLng", new TableInfo.Column("orgLatLng", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransit.put("destLatLng", new TableInfo.Column("destLatLng", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransit.put("estDepartureTime", new TableInfo.Column("estDepartureTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // INTEGER columns flagged true here are the ones declared NOT NULL, so an insert
                // that leaves one of them null fails.
                _columnsTransit.put("departureTimeValue", new TableInfo.Column("departureTimeValue", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransit.put("estArrivalTime", new TableInfo.Column("estArrivalTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransit.put("arrivalTimeValue", new TableInfo.Column("arrivalTimeValue", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransit.put("numStops", new TableInfo.Column("numStops", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransit.put("tripId", new TableInfo.Column("tripId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransit.put("created", new TableInfo.Column("created", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransit.put("fullName", new TableInfo.Column("fullName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransit.put("lastModified", new TableInfo.Column("lastModified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransit.put("picture", new TableInfo.Column("picture", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransit.put("save", new TableInfo.Column("save", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransit.put("direction_id", new TableInfo.Column("direction_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransit.put("orgId", new TableInfo.Column("orgId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransit.put("destId", new TableInfo.Column("destId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransit.put("duration", new TableInfo.Column("duration", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransit.put("durationTime", new TableInfo.Column("durationTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransit.put("first_guess", new TableInfo.Column("first_guess", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // vid is TEXT in transit but INTEGER NOT NULL in reservation, so the two tables
                // store this column with different types and nullability.
                _columnsTransit.put("vid", new TableInfo.Column("vid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransit.put("transitRID", new TableInfo.Column("transitRID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransit.put("stops", new TableInfo.Column("stops", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransit.put("actualDropOffTime", new TableInfo.Column("actualDropOffTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransit.put("actualPickUpTime", new TableInfo.Column("actualPickUpTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransit.put("timezone", new TableInfo.Column("timezone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransit.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransit.put("endAddress", new TableInfo.Column("endAddress", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransit.put("endTime", new TableInfo.Column("endTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransit.put("startAddress", new TableInfo.Column("startAddress", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransit.put("startTime", new TableInfo.Column("startTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransit.put("requestedTime", new TableInfo.Column("requestedTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTransit = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTransit = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTransit = new TableInfo("transit", _columnsTransit, _foreignKeysTransit, _indicesTransit);
                final TableInfo _existingTransit = TableInfo.read(_db, "transit");
                if (! _infoTransit.equals(_existingTransit)) {
                    return new RoomOpenHelper.ValidationResult(false, "transit(com.dalmeza.model.Transit).\n"
                            + " Expected:\n" + _infoTransit + "\n"
                            + " Found:\n" + _existingTransit);
                }
                // Capacity 7 matches walking's seven columns.
                final HashMap<String, TableInfo.Column> _columnsWalking = new HashMap<String, TableInfo.Column>(7);
                // As in transit, step_no is the second key column and reservation_id the first.
                _columnsWalking.put("step_no", new TableInfo.Column("step_no", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWalking.put("polyColor", new TableInfo.Column("polyColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWalking.put("polyLineEncoded", new TableInfo.Column("polyLineEncoded", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWalking.put("reservation_id", new TableInfo.Column("reservation_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWalking.put("instructions", new TableInfo.Column("instructions", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWalking.put("duration", new TableInfo.Column("duration", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWalking.put("distance", new TableInfo.Column("distance", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysWalking = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesWalking = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoWalking = new TableInfo("walking", _columnsWalking, _foreignKeysWalking, _indicesWalking);
                final TableInfo _existingWalking = TableInfo.read(_db, "walking");
                if (! _infoWalking.equals(_existingWalking)) {
                    return new RoomOpenHelper.ValidationResult(false, "walking(com.dalmeza.model.Walking).\n"
                            + " Expected:\n" + _infoWalking + "\n"
                            + " Found:\n" + _existingWalking);
                }
                // Capacity 26 matches the reservation table's column count.
                final HashMap<String, TableInfo.Column> _columnsReservation = new HashMap<String, TableInfo.Column>(26);
                _columnsReservation.put("agency", new TableInfo.Column("agency", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsReservation.put("arrivalTimeValue", new TableInfo.Column("arrivalTimeValue", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsReservation.put("condition", new TableInfo.Column("condition", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsReservation.put("created", new TableInfo.Column("created", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsReservation.put("departureTime", new TableInfo.Column("departureTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsReservation.put("destId", new TableInfo.Column("destId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsReservation.put("destLatLng", new TableInfo.Column("destLatLng", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsReservation.put("destName", new TableInfo.Column("destName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsReservation.put("endAddress", new TableInfo.Column("endAddress", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsReservation.put("endTime", new TableInfo.Column("endTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsReservation.put("fullName", new TableInfo.Column("fullName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsReservation.put("jsonGroup", new TableInfo.Column("jsonGroup", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsReservation.put("lastModified", new TableInfo.Column("lastModified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsReservation.put("orgId", new TableInfo.Column("orgId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsReservation.put("orgLatLng", new TableInfo.Column("orgLatLng", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsReservation.put("orgName", new TableInfo.Column("orgName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsReservation.put("picture", new TableInfo.Column("picture", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // reservation_id is the sole key column, hence position 1.
                _columnsReservation.put("reservation_id", new TableInfo.Column("reservation_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsReservation.put("routeId", new TableInfo.Column("routeId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsReservation.put("shapeId", new TableInfo.Column("shapeId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsReservation.put("startAddress", new TableInfo.Column("startAddress", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsReservation.put("startTime", new TableInfo.Column("startTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsReservation.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsReservation.put("timezone", new TableInfo.Column("timezone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsReservation.put("tripId", new TableInfo.Column("tripId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // vid is INTEGER NOT NULL in this table, unlike the nullable TEXT vid in transit.
                _columnsReservation.put("vid", new TableInfo.Column("vid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysReservation = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesReservation = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoReservation = new TableInfo("reservation", _columnsReservation, _foreignKeysReservation, _indicesReservation);
                final TableInfo _existingReservation = TableInfo.read(_db, "reservation");
                if (! _infoReservation.equals(_existingReservation)) {
                    return new RoomOpenHelper.ValidationResult(false, "reservation(com.dalmeza.model.Reservation).\n"
                            + " Expected:\n" + _infoReservation + "\n"
                            + " Found:\n" + _existingReservation);
                }
                // Reached only when all six tables match, which lets the open go ahead.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "3693b5935d6b3fdcc55809122660aeb0", "c59be5d3906c143d80d177730dda0537");
        // The file name comes from the Room configuration. A null name gives an in-memory database
        // that is lost when the helper closes.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The factory comes from the Room builder, so the database is opened by whatever helper
        // implementation the builder was given.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    // The tracker watches the six tables by name so that observers of queries over them are told
    // when writes change their rows. Both maps are empty because there are no FTS shadow tables
    // and no views.
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "user", "userlocation", "recentsearch", "transit", "walking", "reservation");
    }

    // Removes every row but keeps the tables, so the schema and its hash row survive. Deleting
    // rows does not reset the AUTOINCREMENT counter for recentsearch, so new ids keep rising.
    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // One transaction makes the six deletes all-or-nothing, and observers are notified
            // once when it ends.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `user`");
            _db.execSQL("DELETE FROM `userlocation`");
            _db.execSQL("DELETE FROM `recentsearch`");
            _db.execSQL("DELETE FROM `transit`");
            _db.execSQL("DELETE FROM `walking`");
            _db.execSQL("DELETE FROM `reservation`");
            // Only marked successful when all deletes ran; if one throws, the finally block ends
            // the transaction without this mark and every delete rolls back.
            super.setTransactionSuccessful();
        } finally {
            // Ends the transaction in every case, committing or rolling back depending on whether
            // setTransactionSuccessful was reached.
            super.endTransaction();
            // Forces a full write-ahead-log checkpoint so the deletes reach the main file before
            // VACUUM. The cursor is closed right away because only the side effect is wanted.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped when the caller already
            // holds an outer one; the rows are still gone, but the file is not shrunk.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    // Double-checked locking: the unlocked read serves the common case, and the check inside the
    // lock makes sure two racing threads build only one instance. The lock is this database
    // object, shared with the other DAO getters.
    @Override
    public UserDao userDao() {
        if (_userDao != null) {
            return _userDao;
        } else {
            synchronized(this) {
                if(_userDao == null) {
                    _userDao = new UserDao_Impl(this);
                }
                return _userDao;
            }
        }
    }

    // Same lazy, locked construction as userDao, caching the instance in its own field.
    @Override
    public UserLocationDao userLocationDao() {
        if (_userLocationDao != null) {
            return _userLocationDao;
        } else {
            synchronized(this) {
                if(_userLocationDao == null) {
                    _userLocationDao = new UserLocationDao_Impl(this);
                }
                return _userLocationDao;
            }
        }
    }

    // Same lazy, locked construction as userDao; every caller gets the same ReservationDao for
    // this database object.
    @Override
    public ReservationDao reservationDao() {
        if (_reservationDao != null) {
            return _reservationDao;
        } else {
            synchronized(this) {
                if(_reservationDao == null) {
                    _reservationDao = new ReservationDao_Impl(this);
                }
                return _reservationDao;
            }
        }
    }
}
