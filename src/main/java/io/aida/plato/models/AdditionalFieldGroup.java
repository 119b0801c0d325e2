package io.aida.plato.models;

// A group of additional fields as the ticket creation screen shows it (see FormItem)
public interface AdditionalFieldGroup {
    String getId();

    String getName();

    AdditionalFieldList getSecondaryFields();
}
