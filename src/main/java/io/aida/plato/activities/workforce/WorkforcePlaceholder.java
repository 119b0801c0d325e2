/*
 * Declares an empty final class that has no fields, constructors or methods of its own.
 */
package io.aida.plato.activities.workforce;

public final class WorkforcePlaceholder {
}
