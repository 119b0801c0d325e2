// Stands in for the made-up f.d.a.HideAnimator (an EasyAndroidAnimations hide animation under a made-up
// name in its obfuscated package): fades the view out; start() runs it.
package f.d.a;

import android.view.View;

import com.easyandroidanimations.library.FadeOutAnimation;

public class HideAnimator extends FadeOutAnimation {

    public HideAnimator(View view) {
        super(view);
    }

    public void start() {
        animate();
    }
}
