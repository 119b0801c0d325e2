package io.aida.plato.models;

// A group of additional fields as the ticket screen shows it (see FormItem)
public interface FormSection {
    String getId();

    String getTitle();

    AdditionalFieldList getFields();
}
