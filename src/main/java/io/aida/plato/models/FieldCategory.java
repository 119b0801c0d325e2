package io.aida.plato.models;

// A group of additional fields as the ticket editing screen shows it (see FormItem)
public interface FieldCategory {
    String getId();

    String getName();

    AdditionalFieldList getFields();
}
