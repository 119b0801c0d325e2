// Stands in for the made-up animations.view.fade.FadeIn (EasyAndroidAnimations' FadeInAnimation under
// another name): fades the view in; start() runs it.
package animations.view.fade;

import android.view.View;

import com.easyandroidanimations.library.FadeInAnimation;

public class FadeIn extends FadeInAnimation {

    public FadeIn(View view) {
        super(view);
    }

    public void start() {
        animate();
    }
}
