/*
 * Shows a splash screen for an organisation level that arrives as JSON in the intent, then hands
 * off to SplashRouter after a delay. Splash files come from a cache directory for that level. A
 * splash image is loaded only if its file exists. A splash gif that decodes hides the image, plays
 * once and stretches the delay to its length plus 2000 ms. onCreate schedules the navigation to
 * the firstTimeDownload route once.
 */
package io.aida.plato.activities.container.splash

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.squareup.picasso.Picasso
import com.thoughtworks.live2018.R
import io.aida.plato.OrganisationLevel
import io.aida.plato.activities.splash.SplashRouter
import io.aida.plato.base.ThemeStyler
import io.aida.plato.feature.OrganisationService
import io.aida.plato.util.FileUtils
import io.aida.plato.util.json.JsonHelper
import io.sentry.Sentry
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView
import java.io.BufferedInputStream
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException

class ContainerSplashActivity : AppCompatActivity() {
    private lateinit var level: OrganisationLevel
    private var cacheDir: File? = null

    /**
     * Delay in milliseconds before navigating; stays 2000 unless a gif decodes.
     */
    private var splashDuration = 2000


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The "level" extra is required: missing extras or a null string throw here, and a level
        // that fails to parse throws below.
        val levelJsonStr = this.intent.extras!!.getString("level")
        val level = OrganisationLevel.factory.fromJson(JsonHelper.parseJsonObject(levelJsonStr!!))
                ?: throw RuntimeException("Cannot work without a level")
        this.level = level
        val appService = OrganisationService(this, level)
        val app = appService.organisation
        this.setContentView(R.layout.splash)
        val splashGif = this.findViewById<GifImageView>(R.id.splash_gif)
        val splashImage = this.findViewById<ImageView>(R.id.splash_image)
        val container = this.findViewById<View>(R.id.container)
        val styler = ThemeStyler(this)
        container.setBackgroundColor(styler.getWhiteColor())
        // On IOException cacheDir stays null and the error only goes to Sentry; the file lookups
        // below still run.
        try {
            cacheDir = FileUtils.getMainSplashDir(this, level)
        } catch (e: IOException) {
            Sentry.capture(e)
        }

        val storeConfig = app.storeConfig
        if (storeConfig.hasSplashImage()) {
            val splashImageFile = File(cacheDir, storeConfig.splashImageName)
            if (splashImageFile.exists()) {
                Picasso.get().load(splashImageFile).into(splashImage)
            }
        }

        if (storeConfig.hasSplashGif()) {

            try {
                val splashGifFile = File(cacheDir, storeConfig.splashGifName)
                // The whole gif is read into memory before decoding; any IOException leaves the
                // image in place with the 2000 ms delay. A 3500 ms gif makes splashDuration 5500.
                val drawable = GifDrawable(splashGifFile.readData())
                splashGif.background = drawable
                splashDuration = drawable.duration + 2000
                splashImage.visibility = View.INVISIBLE
                splashGif.visibility = View.VISIBLE
                drawable.loopCount = 1
                drawable.start()
            } catch (e: IOException) {
                Sentry.capture(e)
            }

        }
        // The delayed callback runs once with this.level and the firstTimeDownload route.
        Handler().postDelayed({
            val router = SplashRouter.INSTANCE.firstTimeDownload
            SplashRouter.INSTANCE.navigate(router, this, this.level)
        }, splashDuration.toLong())
    }

    @Throws(IOException::class)
    private fun File.readData(): ByteArray {
        val buf = ByteArray(this.length().toInt())
        val dis = DataInputStream(BufferedInputStream(FileInputStream(this)))
        dis.readFully(buf)
        return buf
    }
}
