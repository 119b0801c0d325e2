package io.aida.plato.util.form;

import android.view.View;

import de.greenrobot.event.EventBus;

import io.aida.plato.activities.workforce.FormItemFlagHolder;

// Asks the screen hosting the form to fill this field with an image: the user chooses or takes a photo (gallery allowed).
public class PhotoClickListener implements View.OnClickListener {

    private final FormItem item;

    public PhotoClickListener(FormItem item) {
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        EventBus.getDefault().post(new FormItemFlagHolder(item, true));
    }
}
