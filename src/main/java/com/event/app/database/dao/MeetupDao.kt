/*
 * Stores and reads Meetup rows through an ORMLite DAO that all instances share via the companion
 * and that is set in init. The full listing and the range query sort by meetupTime ascending,
 * while the exact-time lookup returns rows unsorted.
 */
package com.event.app.database.dao

import com.event.app.database.DatabaseHelper
import com.event.app.models.Meetup
import com.j256.ormlite.dao.Dao

class MeetupDao {

    companion object {
        lateinit var dao: Dao<Meetup, Int>
    }

    init {
        dao = DatabaseHelper.getDao(Meetup::class.java)
    }

    fun addAll(tables: List<Meetup>): Int {
        return dao.create(tables)
    }

    fun add(table: Meetup): Dao.CreateOrUpdateStatus {
        return dao.createOrUpdate(table)
    }

    fun update(table: Meetup): Int {
        return dao.update(table)
    }

    fun delete(table: Meetup): Int {
        return dao.delete(table)
    }

    fun queryForAll(): List<Meetup> {
        return dao.queryBuilder()
                .orderBy("meetupTime", true)
                .query()
    }

    fun removeAll() {
        val entries = queryForAll()
        for (e in entries) {
            dao.delete(e)
        }
    }

    // OTHER QUERY METHODS \\

    fun findByDate(startDate: Long, endDate: Long): MutableList<Meetup> {
        // Both bounds are inclusive: with startDate 100 and endDate 200, meetups at 100, 150 and
        // 200 are returned, but one at 201 is not.
        return dao.queryBuilder()
                .orderBy("meetupTime", true)
                .where()
                .ge("meetupTime", startDate)
                .and()
                .le("meetupTime", endDate)
                .query()
    }

    /**
     * Matches only rows whose meetupTime equals the argument exactly, so a value that differs by
     * even one unit excludes a row.
     */
    fun findByMeetupDate(meetupTime: Long): List<Meetup> {
        return dao.queryBuilder()
                .where()
                .eq("meetupTime", meetupTime)
                .query()
    }

}
