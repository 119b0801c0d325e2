/*
 * Wraps one form item, rejecting null at construction, and exposes it only through a getter.
 */
package io.aida.plato.activities.workforce;

import io.aida.plato.util.form.FormItem;

import kotlin.jvm.internal.Intrinsics;

public final class FormItemHolder {
    private FormItem formItem;

    public FormItemHolder(FormItem formItem) {
        Intrinsics.checkParameterIsNotNull(formItem, "formItem");
        this.formItem = formItem;
    }

    public final FormItem getFormItem() {
        return formItem;
    }
}
