package com.dalmeza.common;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.dalmeza.model.RecentSearch;
import com.dalmeza.model.UserLocation;

import io.reactivex.Maybe;

import java.util.List;

/**
 * Saved places and recent searches. The Maybe loaders emit a list, empty when nothing is stored.
 */
@Dao
public interface UserLocationDao {
    @Query("SELECT * FROM userlocation")
    Maybe<List<UserLocation>> load();

    // A place with the same placeId is replaced.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(UserLocation userLocation);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertList(List<UserLocation> userLocations);

    @Delete
    void deleteUserLocation(UserLocation userLocation);

    @Query("DELETE FROM userlocation")
    void deleteUserLocations();

    // Newest first.
    @Query("SELECT * FROM recentsearch ORDER BY id DESC")
    Maybe<List<RecentSearch>> loadRecentSearches();

    // Returns the new row id.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertRecentSearch(RecentSearch recentSearch);
}
