/*
 * Orders users by the uppercased first character of their full name only; an empty name throws.
 */
package io.aida.plato.activities.connects

import io.aida.plato.models.User

object UserNameComparator : Comparator<User> {
    override fun compare(r1: User, r2: User): Int {
        val ch1 = r1.fullName.uppercase().get(0)
        val ch2 = r2.fullName.uppercase().get(0)
        return if (ch1 == ch2) 0 else if (ch1 < ch2) -1 else 1
    }

}
