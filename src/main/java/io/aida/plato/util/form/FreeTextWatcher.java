package io.aida.plato.util.form;

import android.text.Editable;
import android.text.TextWatcher;

// Keeps a free-text field's value in step with what the user types.
public class FreeTextWatcher implements TextWatcher {

    private final FormItem item;

    public FreeTextWatcher(FormItem item) {
        this.item = item;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        item.setValue(s.toString());
    }
}
