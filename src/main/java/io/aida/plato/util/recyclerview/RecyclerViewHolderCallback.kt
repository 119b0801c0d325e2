package io.aida.plato.util.recyclerview

// A view holder that prepares its views once, when it is created.
interface RecyclerViewHolderCallback {
    /**
     * Despite its name, this runs once when the holder is created, not on each bind.
     */
    fun onBind()
}
