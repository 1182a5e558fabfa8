/*
 * One insertion adapter writes a User into the user table, binding its eight text fields by
 * position. load runs a single-key query and maps the first matching row back onto a new User
 * through its setters. Both methods check they are not inside a suspending Room transaction before
 * touching the database.
 */
package com.dalmeza.common;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalmeza.model.User;

/**
 * Implementation of UserDao over the user table. Both methods run on the calling thread.
 */
@SuppressWarnings("unchecked")
public final class UserDao_Impl implements UserDao {
    private final RoomDatabase __db;

    /**
     * The adapter is a shared statement, so its INSERT is compiled once and reused across insert
     * calls.
     */
    private final EntityInsertionAdapter<User> __insertionAdapterOfUser;

    public UserDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
            @Override
            public String createQuery() {
                // userKey is the primary key, so saving the same user again replaces its row.
                return "INSERT OR REPLACE INTO `user` (`userKey`,`token`,`username`,`firstName`,`lastName`,`email`,`condition`,`imageUrl`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, User value) {
                // Positions 1 to 8 follow the column order in createQuery; each null field is
                // bound as NULL because bindString does not take null.
                if (value.getUserKey() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getUserKey());
                }
                if (value.getToken() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getToken());
                }
                if (value.getUsername() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getUsername());
                }
                if (value.getFirstName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getFirstName());
                }
                if (value.getLastName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getLastName());
                }
                if (value.getEmail() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getEmail());
                }
                if (value.getCondition() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getCondition());
                }
                if (value.getImageUrl() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getImageUrl());
                }
            }
        };
    }

    @Override
    public void insert(final User user) {
        // Throws if called from inside a suspending Room transaction; otherwise the write gets its
        // own transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls
            // the row back.
            __insertionAdapterOfUser.insert(user);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Reads the user with this key at once. Returns null when there is no such row.
     */
    @Override
    public User load(final String userKey) {
        final String _sql = "SELECT * FROM user WHERE userKey = ?";
        // The query comes from Room's pool, so it is released in the finally block below once the
        // cursor is done.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null key binds NULL, and userKey = NULL matches no row in SQL, so load(null) returns
        // null.
        if (userKey == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userKey);
        }
        __db.assertNotSuspendingTransaction();
        // false asks for the cursor as is rather than a copied one, and null means the query
        // cannot be cancelled.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are looked up by name once, before reading rows; a missing column throws
            // IllegalArgumentException.
            final int _cursorIndexOfUserKey = CursorUtil.getColumnIndexOrThrow(_cursor, "userKey");
            final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
            final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
            final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
            final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
            final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
            final int _cursorIndexOfCondition = CursorUtil.getColumnIndexOrThrow(_cursor, "condition");
            final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
            final User _result;
            // Only the first row is read; with userKey as the primary key there is at most one.
            if (_cursor.moveToFirst()) {
                _result = new User();
                final String _tmpUserKey;
                // getString yields null for a NULL column, so absent fields stay null on the User.
                _tmpUserKey = _cursor.getString(_cursorIndexOfUserKey);
                _result.setUserKey(_tmpUserKey);
                final String _tmpToken;
                _tmpToken = _cursor.getString(_cursorIndexOfToken);
                _result.setToken(_tmpToken);
                final String _tmpUsername;
                _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
                _result.setUsername(_tmpUsername);
                final String _tmpFirstName;
                _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
                _result.setFirstName(_tmpFirstName);
                final String _tmpLastName;
                _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
                _result.setLastName(_tmpLastName);
                final String _tmpEmail;
                _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
                _result.setEmail(_tmpEmail);
                final String _tmpCondition;
                _tmpCondition = _cursor.getString(_cursorIndexOfCondition);
                _result.setCondition(_tmpCondition);
                final String _tmpImageUrl;
                _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
                _result.setImageUrl(_tmpImageUrl);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Closing the cursor and then releasing the statement frees both even when mapping
            // throws.
            _cursor.close();
            _statement.release();
        }
    }
}
