/*
 * Holds a non-null form item together with an enabled flag; both are fixed when it is built and
 * only read afterwards.
 */
package io.aida.plato.activities.workforce;

import io.aida.plato.util.form.FormItem;

import kotlin.jvm.internal.Intrinsics;

public final class FormItemFlagHolder {
    private boolean enabled;
    private FormItem formItem;

    public final boolean isEnabled() {
        return enabled;
    }

    public FormItemFlagHolder(FormItem formItem, boolean enabled) {
        Intrinsics.checkParameterIsNotNull(formItem, "formItem");
        this.formItem = formItem;
        this.enabled = enabled;
    }

    public final FormItem getFormItem() {
        return formItem;
    }
}
