package io.aida.plato.activities.workforce

import io.aida.plato.feature.ResultCallback

// Answer to the "store not found" dialog: the store code stays on screen for the user to correct.
open class StoreNotFoundCallback : ResultCallback<Boolean> {
    override fun onSuccess(data: Boolean) {
    }

    override fun onError(errors: List<String>) {
    }
}

// The same answer when the store was found but failed validation
class SecondStoreNotFoundCallback : StoreNotFoundCallback()

// The same answer when the fragment was detached while searching
class DetachedStoreNotFoundCallback : StoreNotFoundCallback()
