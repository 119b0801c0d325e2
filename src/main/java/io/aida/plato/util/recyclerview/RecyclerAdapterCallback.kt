package io.aida.plato.util.recyclerview

// Marks an adapter that creates and binds its own view holders (see io.aida.plato.recyclerview.RecyclerItemBinder).
interface RecyclerAdapterCallback
