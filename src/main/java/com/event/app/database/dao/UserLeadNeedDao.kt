/*
 * Stores UserLeadNeed rows through an ORMLite Dao kept in a companion field set on construction,
 * and counts matches on lead or need id, kind and user.
 */
package com.event.app.database.dao

import com.event.app.database.DatabaseHelper
import com.event.app.models.UserLeadNeed
import com.j256.ormlite.dao.Dao
import java.sql.SQLException

/**
 * Declares SQLException so Java callers must handle a failure while getting the Dao.
 */
class UserLeadNeedDao @Throws(SQLException::class) constructor() {

    companion object {
        lateinit var dao: Dao<UserLeadNeed, Int>
    }

    init {
        dao = DatabaseHelper.getDao(UserLeadNeed::class.java)
    }

    @Throws(SQLException::class)
    fun addAll(tables: List<UserLeadNeed>): Int {
        // Inserts each row in the list and returns how many were created.
        return dao.create(tables)
    }

    @Throws(SQLException::class)
    fun add(table: UserLeadNeed): Dao.CreateOrUpdateStatus {
        return dao.createOrUpdate(table)
    }

    @Throws(SQLException::class)
    fun update(table: UserLeadNeed): Int {
        return dao.update(table)
    }

    @Throws(SQLException::class)
    fun createUpdate(table: UserLeadNeed): Dao.CreateOrUpdateStatus {
        return dao.createOrUpdate(table)
    }

    @Throws(SQLException::class)
    fun delete(table: UserLeadNeed): Int {
        return dao.delete(table)
    }

    @Throws(SQLException::class)
    fun queryForAll(): List<UserLeadNeed> {
        return dao.queryForAll()
    }

    // Number of rows matching the lead/need id, kind and user
    @Throws(SQLException::class)
    fun findByIdAndIsLead(id: Int, isLead: Boolean, userId: Int): Long {
       // All three conditions are ANDed; a result of 0 means no row links this user to that id
       // with that isLead value, and 1 or more means one exists.
       return dao.queryBuilder()
            .where()
            .eq("leadNeedId", id)
            .and()
            .eq("isLead", isLead)
            .and()
            .eq("userId", userId)
            .countOf()
    }

    fun removeAll() {
        val entries = queryForAll()
        for (e in entries) {
            dao.delete(e)
        }
    }


}
