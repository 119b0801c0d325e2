package io.aida.plato.models;

public interface Orderable<T> extends Comparable<T> {


    int getPosition();
}
