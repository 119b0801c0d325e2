/*
 * A list of form fields that can be validated and serialized as a whole. Most queries first
 * flatten the list one level, so top-level fields and their direct sub-items are treated alike.
 * Validation keeps only fields that are visible against a supplied list, then reports required
 * fields with no value or numeric fields outside their bounds. Lookups return the first match by
 * key. toJson either writes flat keys with toggles as booleans, or nests dot-prefixed keys into
 * sub-objects.
 */
package io.aida.plato.util.form;

import io.aida.plato.util.StringUtils;
import io.aida.plato.functional.CollectionOps;
import io.aida.plato.functional.Predicate;
import io.aida.plato.util.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONObject;

public class FormItemList extends ArrayList<FormItem> {

    public FormItemList() {
    }

    public FormItemList(Collection<? extends FormItem> collection) {
        super(collection);
    }

    // Groups items by the part of their key before the first dot; keys without a dot go to "--default--"
    private HashMap<String, FormItemList> groupByPrefix() {
        final HashMap<String, FormItemList> result = new HashMap<>();

        final String DEFAULT_GROUP = "--default--";

        // The default group is added up front, so it exists even when every key has a prefix.
        result.put(DEFAULT_GROUP, new FormItemList());

        for (FormItem formItem : this) {

            if (formItem.getKey().contains(".")) {
                // Only the segment before the first dot names the group; "address.city" goes to
                // group "address".
                String prefix = formItem.getKey().split("\\.")[0];

                if (result.containsKey(prefix)) {
                    result.get(prefix).add(formItem);
                } else {
                    result.put(prefix, new FormItemList());
                    result.get(prefix).add(formItem);
                }
            } else {
                result.get(DEFAULT_GROUP).add(formItem);
            }
        }

        return result;
    }

    public FormItemList flatten() {
        FormItemList result = new FormItemList();

        for (FormItem formItem : this) {
            result.add(formItem);
            // Flattening goes only one level deep: sub-items of sub-items are not added.
            result.addAll(formItem.getSubItems());
        }

        return result;
    }

    public FormItemList getMissingRequired(final FormItemList formItems) {
        FormItemList missingItems = new FormItemList();

        // Visibility is judged against formItems, not this list, so dependencies can point at
        // fields outside the subset being checked.
        Collection<FormItem> visibleItems = CollectionOps.filter(this.flatten(), new Predicate<FormItem>() {
            @Override
            public boolean test(FormItem item) {
                return item.isVisible(formItems);
            }
        });

        for (FormItem formItem : visibleItems) {
            if (formItem.isRequired() && !formItem.hasValue()) {
                missingItems.add(formItem);
            }
        }

        return missingItems;
    }

    public FormItemList getOutOfRange(final FormItemList formItems) {
        FormItemList beyondRange = new FormItemList();

        Collection<FormItem> visibleItems = CollectionOps.filter(this.flatten(), new Predicate<FormItem>() {
            @Override
            public boolean test(FormItem item) {
                return item.isVisible(formItems);
            }
        });

        for (FormItem formItem : visibleItems) {
            if (formItem.getType() == FormItem.CONSTANTS.codeFour() && StringUtils.hasText(formItem.getValue())) {

                // A value that does not parse as a number throws NumberFormatException out of this
                // method.
                Double value = Double.parseDouble(formItem.getValue());

                if (formItem.getMin() == Integer.MIN_VALUE || formItem.getMax() == Integer.MAX_VALUE) {
                    continue;
                }

                // The bounds are inclusive: with min 1 and max 10, "10" passes and "10.5" is
                // reported.
                if (value < formItem.getMin() || value > formItem.getMax()) {
                    beyondRange.add(formItem);
                }
            }
        }

        return beyondRange;
    }

    public FormItemList fieldsWithErrors(FormItemList formItems) { return getMissingRequired(formItems); }

    public FormItemList itemsWithInvalidValues(FormItemList formItems) { return getOutOfRange(formItems); }

    public String getValue(String key) {
        for (FormItem formItem : this.flatten()) {
            if (formItem.getKey().equals(key)) {
                return formItem.getValue();
            }
        }

        return null;
    }

    public JSONObject toJson(JsonObjectBuilder builder) {
         HashMap<String, FormItemList> grouped = this.flatten().groupByPrefix();

        for ( String key: grouped.keySet()) {
            if (key.equals("--default--")) {
                for (FormItem formItem : grouped.get(key)) {
                    builder.putString(formItem.getKey(), formItem.getValue());
                }
            } else {
                JsonObjectBuilder subBuilder = new JsonObjectBuilder();

                for (FormItem formItem : grouped.get(key)) {
                    // The nested key is only the second dot segment, so "a.b.c" is written as "b"
                    // inside object "a". Groups are written in HashMap iteration order.
                    subBuilder.putString(formItem.getKey().split("\\.")[1], formItem.getValue());
                }

                builder.putObject(key, subBuilder.getJson());
            }
        }


        return builder.getJson();
    }

    public JSONObject toJson() {
        JsonObjectBuilder builder = new JsonObjectBuilder();

        // Unlike toJson(builder), this walks only the top-level items, so sub-items are not
        // written.
        for (FormItem formItem : this) {

            if (formItem.getType() == FormItem.CONSTANTS.codeThirteen()) {
                // Toggle fields become booleans: "true" in any letter case gives true, and
                // anything else, including null, gives false.
                builder.putBoolean(formItem.getKey(), Boolean.parseBoolean(formItem.getValue()));
            } else {
                builder.putString(formItem.getKey(), formItem.getValue());
            }
        }

        return builder.getJson();
    }

    public FormItem findItem(String key) {
        // Searches the flattened list and returns the first match, or null; getValue uses the same
        // search order.
        for (FormItem item : this.flatten()) {
            if (item.getKey().equals(key)) {
                return item;
            }
        }

        return null;
    }
}
