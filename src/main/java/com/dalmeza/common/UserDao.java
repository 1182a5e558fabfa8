package com.dalmeza.common;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.dalmeza.model.User;

/**
 * The signed-in user's stored profile. Both calls block, so run them off the main thread.
 */
@Dao
public interface UserDao {
    // Returns null when no user has this key.
    @Query("SELECT * FROM user WHERE userKey = :userKey")
    User load(String userKey);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(User user);
}
