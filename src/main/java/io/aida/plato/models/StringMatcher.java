/*
 * Tests whether a given non-null string satisfies an implementation's rule.
 */
package io.aida.plato.models;

import org.jetbrains.annotations.NotNull;

public interface StringMatcher {
    public boolean matches(@NotNull String text);
}
