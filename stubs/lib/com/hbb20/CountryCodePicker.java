// Stands in for com.hbb20:ccp's CountryCodePicker (the served 2.7.0 needs a newer Android toolchain): shows the
// selected country's calling code ("+1" unless another is set with setCountryForPhoneCode()) in the given
// content colour.
package com.hbb20;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CountryCodePicker extends AppCompatTextView {
    private int phoneCode = 1;

    public CountryCodePicker(Context context) {
        super(context);
        showCode();
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        showCode();
    }

    public CountryCodePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        showCode();
    }

    public void setCountryForPhoneCode(int phoneCode) {
        this.phoneCode = phoneCode;
        showCode();
    }

    public String getSelectedCountryCodeWithPlus() {
        return "+" + phoneCode;
    }

    public void setContentColor(int contentColor) {
        setTextColor(contentColor);
    }

    private void showCode() {
        setText(getSelectedCountryCodeWithPlus());
    }
}
