package com.event.app.database.dao

import com.event.app.database.DatabaseHelper
import com.event.app.models.User
import com.j256.ormlite.dao.Dao
import java.sql.SQLException

class UserDao {

    companion object {
        /**
         * Shared by all instances and reassigned by every construction; using it before any
         * UserDao is built throws.
         */
        lateinit var dao: Dao<User, Int>
    }

    init {
        val dao: Dao<User, Int> = DatabaseHelper.getDao(User::class.java)
        com.event.app.database.dao.UserDao.Companion.dao = dao
    }

    fun add(table: User): Dao.CreateOrUpdateStatus {
        return com.event.app.database.dao.UserDao.Companion.dao.createOrUpdate(table)
    }

    fun update(table: User): Int {
        return com.event.app.database.dao.UserDao.Companion.dao.update(table)
    }

    /**
     * Same call as add: inserts when the id has no row, otherwise updates.
     */
    fun createUpdate(table: User): Dao.CreateOrUpdateStatus {
        return com.event.app.database.dao.UserDao.Companion.dao.createOrUpdate(table)
    }

    @Throws(SQLException::class)
    fun delete(table: User): Int {
        return com.event.app.database.dao.UserDao.Companion.dao.delete(table)
    }

    @Throws(SQLException::class)
    fun queryForAll(): List<User> {
        return com.event.app.database.dao.UserDao.Companion.dao.queryForAll()
    }

    @Throws(SQLException::class)
    fun removeAll() {
        val users = queryForAll()
        // Issues one delete per row.
        for (obj in users) {
            com.event.app.database.dao.UserDao.Companion.dao.delete(obj)
        }
    }

    fun getUserById(userId: Int): User {
        // First match only; null when the id has no row.
        return com.event.app.database.dao.UserDao.Companion.dao.queryBuilder()
            .where()
            .eq("id", userId)
            .queryForFirst()
    }


}
