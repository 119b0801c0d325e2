/*
 * Plays the level's available splash images as a slideshow, one every 1.5 seconds, then routes to
 * the default destination and finishes. showSlide draws slide n and posts itself for n + 1 on a
 * Handler, stopping once n equals the file count. onDestroy drops any pending post so a destroyed
 * activity stops advancing.
 */
package io.aida.plato.activities.splash;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;

import com.thoughtworks.live2018.R;

import io.aida.plato.AppConfig;
import io.aida.plato.models.OfflineFileList;
import io.aida.plato.base.BaseActivity2;
import io.aida.plato.util.FileUtils;
import io.aida.plato.avatar.BitmapWriter;

import java.io.File;
import java.io.IOException;

public final class ImageRotationActivity extends BaseActivity2 {
    private ImageView imageView;
    /**
     * Time each slide stays on screen before the next is posted.
     */
    private final long slideDelayMillis = (long) 1500;
    private final Handler slideHandler = new Handler();

    private final void finishAndNavigate() {
        SplashRouter router = SplashRouter.INSTANCE;
        router.navigate(router.getRouteDefault(), this, this.getLevel());
        this.finish();
    }

    @Override
    @TargetApi(21)
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle("");
        this.setContentView(R.layout.image_rotation);
        this.imageView = (ImageView) findViewById(com.thoughtworks.live2018.R.id.image);

        final OfflineFileList files = this.getLevel().createHandler(this).getOrganisation().getSplashImages().getAvailableFiles(this, this.getLevel());
        // The window flags are changed before setStatusBarColor, which needs API 21, hence the
        // version check.
        if (AppConfig.AndroidVersion.getSdkInt() >= 21) {
            this.getWindow().addFlags(Integer.MIN_VALUE);
            this.getWindow().clearFlags(67108864);
            Window window = this.getWindow();
            window.setStatusBarColor(this.getThemer().getHighlightColor());
        }

        this.showSlide(files, 0);
    }

    private final void showSlide(final OfflineFileList files, final int slideNo) {
        // With three files, slides 0, 1 and 2 are shown and the call for slide 3, about 4.5
        // seconds in, navigates away; an empty list navigates at once, since 0 equals 0.
        if (files.size() == slideNo) {
            this.finishAndNavigate();
        } else {
            File splashDir;
            try {
                splashDir = FileUtils.getSplashDir(this, this.getLevel());
            } catch (IOException e) {
                // If the splash directory cannot be reached, the show ends early and routing
                // continues as if all slides had run.
                this.finishAndNavigate();
                return;
            }
            String fileName = files.get(slideNo).getFileName();
            if (fileName == null) {
                throw new NullPointerException();
            }
            // decodeFile returns null for a missing or unreadable file, and that null is passed on
            // to showBitmap as it is.
            Bitmap b = BitmapFactory.decodeFile((new File(splashDir, fileName)).getAbsolutePath());
            if (this.imageView == null) {
                throw new NullPointerException();
            }
            BitmapWriter.showBitmap(this, this.imageView, b);
            slideHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    showSlide(files, slideNo + 1);
                }
            }, slideDelayMillis);
        }
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message on this handler, including the
        // next slide.
        slideHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void refresh() {
    }

    @Override
    public void setupViews() {
    }

    @Override
    public void loadData() {
    }
}
