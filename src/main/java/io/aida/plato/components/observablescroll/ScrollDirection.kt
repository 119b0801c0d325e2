/*
 * Lets code refer to ScrollState under the name ScrollDirection.
 */
package io.aida.plato.components.observablescroll

typealias ScrollDirection = ScrollState
