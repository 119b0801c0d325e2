/*
 * Holds App objects in memory by string key, shared through one instance that getInstance creates
 * on its first call.
 */
package io.aida.plato.feature

import io.aida.plato.models.App

class Cache {

    private val entries = HashMap<String, Any>()

    fun put(key: String, app: App?) {
        // A null app leaves any earlier entry for the key in place.
        if (app != null) entries.put(key, app)
    }

    operator fun get(key: String): Any? {
        return entries.get(key)
    }

    companion object {

        private var instance: Cache? = null

        private val lock = Any()

        fun getInstance(): Cache = instance ?: synchronized(lock) {
            instance ?: Cache().also { instance = it }
        }
    }

}
