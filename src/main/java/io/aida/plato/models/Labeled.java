/*
 * Requires implementers to supply a non-null label string through getLabel.
 */
package io.aida.plato.models;

import org.jetbrains.annotations.NotNull;

public interface Labeled extends LabeledItem {
    @NotNull
    String getLabel();
}
