package io.aida.plato.util.recyclerview

// A screen built around a recycler view: finds its views and themes them.
interface RecyclerCallback {
    fun findViews()

    /**
     * Themes the views that findViews found.
     */
    fun applyTheme()
}
