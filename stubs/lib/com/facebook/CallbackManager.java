// Stands in for the Facebook SDK's CallbackManager (com.facebook.android:facebook-core; its served builds pull
// the pre-AndroidX support library). Sign-in with Facebook is not available here, so no Facebook callback is
// ever registered: an activity result is reported as not handled.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
