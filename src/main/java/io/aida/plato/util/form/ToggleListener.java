package io.aida.plato.util.form;

import com.suke.widget.SwitchButton;

// Stores a toggle field's state as "true" or "false".
public class ToggleListener implements SwitchButton.OnCheckedChangeListener {

    private final FormItem item;

    public ToggleListener(FormItem item) {
        this.item = item;
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        item.setValue(String.valueOf(isChecked));
    }
}
