// Stands in for com.shaishavgandhi:login-buttons' GoogleButton (not served by the registry): the "Google" sign-in
// button, a plain Button here.
package com.shaishavgandhi.loginbuttons;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class GoogleButton extends AppCompatButton {
    public GoogleButton(Context context) {
        super(context);
    }

    public GoogleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoogleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
