package com.calldorado.doralytics.sdk.database.event;

import i1.t_2;

import dao.EventDao;

/**
 * Subclasses supply the single DAO for the dora_events table.
 */
public abstract class EventsDBHolder extends t_2 {
    public abstract EventDao getEventDao();
}
