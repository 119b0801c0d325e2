/*
 * Contract for anything that can report a display title.
 */
package io.aida.plato.models;

public interface TitledItem {
    String getTitle();
}
