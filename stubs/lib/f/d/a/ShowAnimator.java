// Stands in for the made-up f.d.a.ShowAnimator (an EasyAndroidAnimations show animation under a made-up
// name in its obfuscated package): fades the view in; start() runs it.
package f.d.a;

import android.view.View;

import com.easyandroidanimations.library.FadeInAnimation;

public class ShowAnimator extends FadeInAnimation {

    public ShowAnimator(View view) {
        super(view);
    }

    public void start() {
        animate();
    }
}
