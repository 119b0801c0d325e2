package io.aida.plato.models

// Base of the models shown as tiles and cards: ordered by their position
abstract class BaseTile<T : BaseTile<T>>(json: String) : JsonModel(json), Comparable<T> {

    open val position: Int
        get() = order

    open val order: Int
        get() = 0

    open val kind: Int
        get() = 0

    override fun compareTo(other: T): Int {
        return position - other.position
    }
}
