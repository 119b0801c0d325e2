// Stands in for the made-up animations.view.fade.FadeOut (EasyAndroidAnimations' FadeOutAnimation under
// another name): fades the view out; start() runs it.
package animations.view.fade;

import android.view.View;

import com.easyandroidanimations.library.FadeOutAnimation;

public class FadeOut extends FadeOutAnimation {

    public FadeOut(View view) {
        super(view);
    }

    public void start() {
        animate();
    }
}
