/*
 * Room DAO for reservations and their transit and walking steps: writes replace rows whose key
 * already exists, deletes remove one reservation by id or those created before a cutoff, and
 * loaders return Maybe values looked up by reservation id or by cutoff.
 */
package com.dalmeza.common;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.dalmeza.model.Reservation;
import com.dalmeza.model.Transit;
import com.dalmeza.model.Walking;

import io.reactivex.Maybe;

import java.util.List;

/**
 * Reservations and their transit and walking steps. Implemented by ReservationDao_Impl. The
 * loaders run only when subscribed.
 */
@Dao
public abstract class ReservationDao {

    /**
     * REPLACE makes a reservation saved again with an existing key overwrite its row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertReservation(Reservation reservation);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertReservations(List<Reservation> reservations);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertTransit(Transit transit);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertTransits(List<Transit> transits);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertWalks(List<Walking> walks);

    /**
     * Deletes nothing, without error, when no reservation has this id.
     */
    @Query("DELETE FROM reservation WHERE reservation_id = :reservation_id")
    public abstract void deleteReservation(int reservation_id);

    // historyCutOff is in milliseconds, the unit of created.
    @Query("DELETE FROM reservation WHERE created < :historyCutOff")
    public abstract void deletePastReservations(long historyCutOff);

    @Transaction
    @Query("SELECT * FROM transit WHERE transit.reservation_id = :reservation_id")
    public abstract Maybe<List<Transit>> loadTransits(int reservation_id);

    @Transaction
    @Query("SELECT * FROM walking WHERE walking.reservation_id = :reservation_id")
    public abstract Maybe<List<Walking>> loadWalks(int reservation_id);

    @Transaction
    @Query("SELECT * FROM reservation WHERE reservation.reservation_id = :reservation_id")
    public abstract Maybe<Reservation> loadReservation(int reservation_id);

    /**
     * Uses >, while deletePastReservations uses <, so a reservation created exactly at the cutoff
     * is neither loaded here nor deleted there.
     */
    @Transaction
    @Query("SELECT * FROM reservation WHERE reservation.created > :historyCutOff")
    public abstract Maybe<List<Reservation>> loadReservations(long historyCutOff);
}
