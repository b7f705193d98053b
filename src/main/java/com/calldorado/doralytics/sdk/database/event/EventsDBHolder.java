/*
 * Declares the Room database for stored events and exposes its single event DAO.
 */
package com.calldorado.doralytics.sdk.database.event;

import androidx.room.RoomDatabase;

import dao.EventDao;

public abstract class EventsDBHolder extends RoomDatabase {
    public abstract EventDao getEventDao();
}
