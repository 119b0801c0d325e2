package io.aida.plato.models

// Labeled's member as a property, so that Kotlin models (Comment) can override it
interface LabeledItem {
    val label: String
}
