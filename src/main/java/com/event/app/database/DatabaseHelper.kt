/*
 * Provides the single app-wide ORMLite helper for the SQLite database gns.db at schema version 1,
 * opened with the application instance as context. onCreate builds the seven model tables.
 * onUpgrade drops all of them and rebuilds them through onCreate, so every stored row is lost
 * whenever the version number rises.
 */
package com.event.app.database

import android.database.sqlite.SQLiteDatabase
import com.event.app.GNSApp
import com.event.app.models.Filter
import com.event.app.models.LeadNeed
import com.event.app.models.Meetup
import com.event.app.models.Schedule
import com.event.app.models.ScheduleSpeaker
import com.event.app.models.User
import com.event.app.models.UserLeadNeed
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils

object DatabaseHelper : OrmLiteSqliteOpenHelper(GNSApp.instance, "gns.db", null, 1) {

    override fun onCreate(database: SQLiteDatabase?, connectionSource: ConnectionSource?) {
        // createTableIfNotExists skips tables that already exist, so calling onCreate again does
        // no harm.
        TableUtils.createTableIfNotExists(connectionSource, User::class.java)
        TableUtils.createTableIfNotExists(connectionSource, Filter::class.java)
        TableUtils.createTableIfNotExists(connectionSource, LeadNeed::class.java)
        TableUtils.createTableIfNotExists(connectionSource, UserLeadNeed::class.java)
        TableUtils.createTableIfNotExists(connectionSource, Schedule::class.java)
        TableUtils.createTableIfNotExists(connectionSource, ScheduleSpeaker::class.java)
        TableUtils.createTableIfNotExists(connectionSource, Meetup::class.java)
    }

    override fun onUpgrade(database: SQLiteDatabase?, connectionSource: ConnectionSource?, oldVersion: Int, newVersion: Int) {
        // The true argument ignores errors, so a missing table does not stop the drop sequence.
        // Dropping comes before onCreate so that the tables are rebuilt with the current columns.
        TableUtils.dropTable<User, Int>(connectionSource, User::class.java, true)
        TableUtils.dropTable<Filter, Int>(connectionSource, Filter::class.java, true)
        TableUtils.dropTable<LeadNeed, Int>(connectionSource, LeadNeed::class.java, true)
        TableUtils.dropTable<UserLeadNeed, Int>(connectionSource, UserLeadNeed::class.java, true)
        TableUtils.dropTable<Schedule, Int>(connectionSource, Schedule::class.java, true)
        TableUtils.dropTable<ScheduleSpeaker, Int>(connectionSource, ScheduleSpeaker::class.java, true)
        TableUtils.dropTable<Meetup, Int>(connectionSource, Meetup::class.java, true)
        onCreate(database, connectionSource)
    }
}
