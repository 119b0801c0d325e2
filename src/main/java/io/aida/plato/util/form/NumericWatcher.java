package io.aida.plato.util.form;

import android.text.Editable;
import android.text.TextWatcher;

// Keeps a numeric field's value in step with what the user types; text that is not a number leaves it empty.
public class NumericWatcher implements TextWatcher {

    private final FormItem item;

    public NumericWatcher(FormItem item) {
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
        String text = s.toString().trim();
        try {
            Double.parseDouble(text);
            item.setValue(text);
        } catch (NumberFormatException e) {
            item.setValue("");
        }
    }
}
