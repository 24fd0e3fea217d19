/*
 * Wraps an ORMLite DAO for Filter rows, fetched from DatabaseHelper when an instance is built and
 * kept in the companion, so every instance uses the same one. Callers must construct a FilterDao
 * before touching FilterDao.dao directly. Lookups go through the query builder and return the
 * first matching row.
 */
package com.event.app.database.dao

import com.event.app.database.DatabaseHelper
import com.event.app.models.Filter
import com.j256.ormlite.dao.Dao

class FilterDao {

    companion object {
        /**
         * Shared by all instances; reading it before any constructor has run throws
         * UninitializedPropertyAccessException.
         */
        lateinit var dao: Dao<Filter, Int>
    }

    init {
        dao = DatabaseHelper.getDao(Filter::class.java)
    }

    fun addAll(tables: List<Filter>): Int {
        return dao.create(tables)
    }

    fun add(table: Filter): Dao.CreateOrUpdateStatus {
        return dao.createOrUpdate(table)
    }

    fun update(table: Filter): Int {
        return dao.update(table)
    }

    fun delete(table: Filter): Int {
        return dao.delete(table)
    }

    fun queryForAll(): List<Filter> {
        return dao.queryForAll()
    }

    fun removeAll() {
        val entries = queryForAll()
        for (e in entries) {
            dao.delete(e)
        }
    }

    // OTHER QUERY METHODS \\

    fun find(filterId: Int): Filter {
        return dao.queryBuilder()
                .where()
                .eq("id", filterId)
                .queryForFirst()
    }

    fun findByName(filterName: String): Filter {
        return dao.queryBuilder()
                .where()
                .eq("filterName", filterName)
                .queryForFirst()
    }

}
