/*
 * Persists ScheduleSpeaker rows with an ORMLite DAO that sits in the companion and is reassigned
 * whenever an instance is created. Besides plain create, update and delete, it finds rows by
 * primary id, by scheduleId, or by a time window.
 */
package com.event.app.database.dao

import com.event.app.database.DatabaseHelper
import com.event.app.models.ScheduleSpeaker
import com.j256.ormlite.dao.Dao

class ScheduleSpeakerDao {

    companion object {
        lateinit var dao: Dao<ScheduleSpeaker, Int>
    }

    init {
        dao = DatabaseHelper.getDao(ScheduleSpeaker::class.java)
    }

    fun addAll(tables: List<ScheduleSpeaker>): Int {
        // Returns the number of rows ORMLite reports as created.
        return dao.create(tables)
    }

    fun add(table: ScheduleSpeaker): Dao.CreateOrUpdateStatus {
        return dao.createOrUpdate(table)
    }

    fun update(table: ScheduleSpeaker): Int {
        return dao.update(table)
    }

    fun delete(table: ScheduleSpeaker): Int {
        return dao.delete(table)
    }

    fun queryForAll(): List<ScheduleSpeaker> {
        return dao.queryForAll()
    }

    fun removeAll() {
        val entries = queryForAll()
        for (e in entries) {
            dao.delete(e)
        }
    }

    // OTHER QUERY METHODS \\

    fun find(scheduleId: Int): ScheduleSpeaker {
        return dao.queryBuilder()
                .where()
                .eq("id", scheduleId)
                .queryForFirst()
    }

    fun findByScheduleId(scheduleId: Int): List<ScheduleSpeaker> {
        return dao.queryBuilder()
                .where()
                .eq("scheduleId", scheduleId)
                .query()
    }

    fun findByDate(startDate: Long, endDate: Long): List<ScheduleSpeaker> {
        // Keeps only rows lying wholly inside the window: for a window of 100 to 200, a row
        // running 120 to 180 matches, but rows running 90 to 150 or 150 to 210 do not.
        return dao.queryBuilder()
                .where()
                .ge("startingDate", startDate)
                .and()
                .le("endingDate", endDate)
                .query()
    }

}
