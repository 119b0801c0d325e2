// Stands in for com.shaishavgandhi:login-buttons' FacebookButton (not served by the registry): the "Facebook" sign-in
// button, a plain Button here.
package com.shaishavgandhi.loginbuttons;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class FacebookButton extends AppCompatButton {
    public FacebookButton(Context context) {
        super(context);
    }

    public FacebookButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FacebookButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
