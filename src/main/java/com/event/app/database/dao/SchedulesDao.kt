/*
 * Wraps an ORMLite Dao for Schedule rows, passing create, update and delete straight through. The
 * query methods filter on startingDate, held as epoch milliseconds, to pick upcoming or in-range
 * schedules. Each construction sets the shared companion dao, so an instance must exist before dao
 * is used.
 */
package com.event.app.database.dao

import android.util.Log
import com.event.app.database.DatabaseHelper
import com.event.app.models.Schedule
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.GenericRawResults
import java.io.IOException
import java.sql.SQLException
import java.util.Date

class SchedulesDao {

    companion object {
        /**
         * Shared by all instances and reassigned by each constructor; reading it before the first
         * construction throws UninitializedPropertyAccessException.
         */
        lateinit var dao: Dao<Schedule, Int>
    }

    init {
        dao = DatabaseHelper.getDao(Schedule::class.java)
    }

    @Throws(SQLException::class)
    fun addAll(tables: List<Schedule>): Int {
        return dao.create(tables)
    }

    /**
     * createOrUpdate inserts when the row's id is absent and updates otherwise; the returned
     * status tells which.
     */
    fun add(table: Schedule): Dao.CreateOrUpdateStatus {
        return dao.createOrUpdate(table)
    }

    fun update(table: Schedule): Int {
        return dao.update(table)
    }

    fun delete(table: Schedule): Int {
        return dao.delete(table)
    }

    // Only schedules that have not started yet, earliest first
    @Throws(SQLException::class)
    fun queryForAll(): List<Schedule> {
        return dao.queryBuilder()
            .orderBy("startingDate", true)
            .where()
            .ge("startingDate", Date().time)
            .query()
    }


    // Distinct local dates (dd-mm-yyyy) of upcoming schedules
    @Throws(IOException::class, SQLException::class)
    fun getDays(): ArrayList<String> {

        val dates = ArrayList<String>()
        val currentTime = Date().time
        // startingDate is in milliseconds, so it is divided by 1000 for SQLite's unixepoch
        // modifier, e.g. 5000 becomes 5 seconds. The filter is strict, so a schedule starting
        // exactly now is returned by queryForAll but not listed here.
        val query = "select distinct(strftime('%d-%m-%Y', datetime(startingDate/1000, 'unixepoch', 'localtime'))) FROM " + dao.tableName + " where(startingDate > " + currentTime + ") order by startingDate"
        Log.e("query", query)
        val rawResults: GenericRawResults<Array<String>> = dao.queryRaw(query)
        for (resultArray in rawResults.results) {
            dates.add(resultArray[0])
        }
        // Releases the database cursor held by the raw results.
        rawResults.close()
        return dates

    }

    fun removeAll() {
        // Every stored schedule, past ones included.
        val schedules = dao.queryForAll()
        for (schedule in schedules) {
            dao.delete(schedule)
        }

    }

    @Throws(SQLException::class)
    fun find(scheduleId: Int): Schedule {
        return dao.queryBuilder()
            .where()
            .eq("id", scheduleId)
            .queryForFirst()
    }

    @Throws(SQLException::class)
    fun findByName(scheduleName: String): Schedule {
        return dao.queryBuilder()
            .where()
            .eq("scheduleName", scheduleName)
            .queryForFirst()
    }

    /**
     * Keeps only schedules wholly inside the window: start at or after startDate and end at or
     * before endDate, so one ending after endDate is left out.
     */
    fun findByDate(startDate: Long, endDate: Long): MutableList<Schedule> {
        return dao.queryBuilder()
            .orderBy("startingDate", true)
            .where()
            .ge("startingDate", startDate)
            .and()
            .le("endingDate", endDate)
            .query()
    }


}
