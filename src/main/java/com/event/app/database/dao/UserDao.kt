/*
 * Passes User create, update, delete and lookup calls straight to an ORMLite Dao held in a
 * companion field that each construction sets.
 */
package com.event.app.database.dao

import com.event.app.database.DatabaseHelper
import com.event.app.models.User
import com.j256.ormlite.dao.Dao
import java.sql.SQLException

class UserDao {

    companion object {
        lateinit var dao: Dao<User, Int>
    }

    init {
        dao = DatabaseHelper.getDao(User::class.java)
    }

    fun add(table: User): Dao.CreateOrUpdateStatus {
        return dao.createOrUpdate(table)
    }

    fun update(table: User): Int {
        return dao.update(table)
    }

    /**
     * Same call as add: inserts when the id is new, otherwise updates.
     */
    fun createUpdate(table: User): Dao.CreateOrUpdateStatus {
        return dao.createOrUpdate(table)
    }

    @Throws(SQLException::class)
    fun delete(table: User): Int {
        return dao.delete(table)
    }

    @Throws(SQLException::class)
    fun queryForAll(): List<User> {
        return dao.queryForAll()
    }

    @Throws(SQLException::class)
    fun removeAll() {
        // Loads every user, then issues one delete per row, so the cost grows with table size.
        val users = queryForAll()
        for (user in users) {
            dao.delete(user)
        }
    }

    fun getUserById(userId: Int): User {
        return dao.queryBuilder()
            .where()
            .eq("id", userId)
            .queryForFirst()
    }


}
