/*
 * Shows the camera full screen by hosting a CameraFragment. Only the caller's max_video_length
 * extra is passed on to the fragment.
 */
package io.aida.plato.components.camera;

import android.app.Activity;
import android.os.Bundle;

import com.thoughtworks.live2018.R;

public class CameraActivity extends Activity {

    private CameraFragment cameraFragment;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle intentExtras = getIntent().getExtras();
        Bundle paramsBundle = new Bundle();
        paramsBundle.putInt("max_video_length", intentExtras.getInt("max_video_length"));
        // 1024 is the window full-screen flag, which hides the status bar.
        getWindow().setFlags(1024, 1024);
        setContentView(R.layout.camera);
        // Only on first creation; after recreation the fragment manager restores the earlier
        // fragment, and adding another would stack a duplicate.
        if (bundle == null) {
            this.cameraFragment = CameraFragment.newInstance(paramsBundle);
            getFragmentManager().beginTransaction().replace(R.id.container, this.cameraFragment).commit();
        }
    }
}
