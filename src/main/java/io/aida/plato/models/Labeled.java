package io.aida.plato.models;

import org.jetbrains.annotations.NotNull;

public interface Labeled {
    @NotNull
    String getLabel();
}
