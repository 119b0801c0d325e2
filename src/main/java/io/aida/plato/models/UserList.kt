/*
 * A list of User in which membership, merging and removal are decided by comparing ids. Building
 * from JSON skips any user whose first name is empty, but copying from a collection does not
 * filter.
 */
package io.aida.plato.models

import io.aida.plato.util.StringUtils
import io.aida.plato.util.json.JsonHelper
import org.json.JSONArray

class UserList : ArrayList<User> {

    constructor() {}

    constructor(collection: Collection<User>) : super(collection) {
    }

    constructor(post: JSONArray) : super() {
        for (i in 0..post.length() - 1) {
            val userObject = JsonHelper.getJsonObjectAt(post, i)
            val user = User(userObject!!)
            if (StringUtils.isNotEmpty(user.firstName)) {
                add(user)
            }
        }
    }

    fun copy(): UserList {
        return UserList(this)
    }

    /**
     * The match is a case-insensitive substring test on the full name, so an empty query keeps
     * everyone.
     */
    fun filterByName(query: String): UserList {
        val filteredUsers = UserList()

        for (oneUser in this) {
            if (oneUser.fullName.lowercase().contains(query.lowercase())) {
                filteredUsers.add(oneUser)
            }
        }
        return filteredUsers
    }

    /**
     * Each incoming user is checked against this list as it grows, so a repeated id within users
     * is also added only once. The cost is the product of both sizes.
     */
    fun addUsers(users: UserList) {
        for (curr in users) {
            var userAdded = false
            for (user in this) {
                if (user.id == curr.id) {
                    userAdded = true
                    break
                }
            }
            if (!userAdded) {
                add(curr)
            }

        }
    }

    fun hasUser(user: User): Boolean {
        var containsUser = false
        if (!isEmpty()) {
            for (user1 in this) {
                if (user1.id == user.id) {
                    containsUser = true
                    break
                }
            }
        }
        return containsUser
    }

    /**
     * Matching uses ids, but removeAll then removes entries through User's equals. The entries
     * that actually leave therefore depend on that equals.
     */
    fun removeUsers(users: UserList) {
        val removableObjects = UserList()
        for (user in users) {
            for (user1 in this) {
                if (user1.id == user.id) {
                    removableObjects.add(user1)
                    break
                }
            }
        }
        removeAll(removableObjects)
    }
}
