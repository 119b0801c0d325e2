// Stands in for com.shaishavgandhi:login-buttons' TwitterButton (not served by the registry): the "Twitter" sign-in
// button, a plain Button here.
package com.shaishavgandhi.loginbuttons;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class TwitterButton extends AppCompatButton {
    public TwitterButton(Context context) {
        super(context);
    }

    public TwitterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwitterButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
