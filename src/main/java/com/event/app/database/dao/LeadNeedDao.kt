/*
 * Gives typed access to LeadNeed rows through one ORMLite DAO held in the companion and assigned
 * by each constructor call. Reads can list all rows sorted by name, list the rows tied to one
 * filter id, or list the rows whose isSelected column is true.
 */
package com.event.app.database.dao

import com.event.app.database.DatabaseHelper
import com.event.app.models.LeadNeed
import com.j256.ormlite.dao.Dao

class LeadNeedDao {

    companion object {
        lateinit var dao: Dao<LeadNeed, Int>
    }

    init {
        dao = DatabaseHelper.getDao(LeadNeed::class.java)
    }

    fun addAll(tables: List<LeadNeed>): Int {
        return dao.create(tables)
    }

    /**
     * createOrUpdate inserts the row when its id is not yet stored, and otherwise updates the
     * existing row.
     */
    fun add(table: LeadNeed): Dao.CreateOrUpdateStatus {
        return dao.createOrUpdate(table)
    }

    fun update(table: LeadNeed): Int {
        return dao.update(table)
    }

    fun delete(table: LeadNeed): Int {
        return dao.delete(table)
    }

    fun queryForAll(): List<LeadNeed> {
        // Sorted ascending by name, so removeAll also deletes rows in name order.
        return dao.queryBuilder()
                .orderBy("name", true)
                .query()
    }

    fun removeAll() {
        val entries = queryForAll()
        for (e in entries) {
            dao.delete(e)
        }
    }

    // OTHER QUERY METHODS \\

    fun leadNeedByFilter(filterId: Int): List<LeadNeed> {
        return dao.queryBuilder()
                .where()
                .eq("filterId", filterId)
                .query()
    }

    fun getSelected(): MutableList<LeadNeed> {
        return dao.queryBuilder()
                .where()
                .eq("isSelected", true)
                .query()
    }

}
