package io.aida.plato.models

import io.aida.plato.util.StringUtils
import io.aida.plato.util.json.JsonHelper
import org.json.JSONObject

/*
 * This subclass of JsonModel is an actual model whose structure is specific to this app.
 */
class AppInfo(json: JSONObject) : JsonModel(json.toString()) {

    val appName: String?
    val shortDescription: String?
    val splashGifUrl: String?
    val splashUrl: String?
    val iconUrl: String?

    init {
        this.appName = JsonHelper.getString2(json, "app_name")
        this.iconUrl = JsonHelper.getString2(json, "icon_url")
        this.shortDescription = JsonHelper.getString2(json, "short_description")
        this.splashGifUrl = JsonHelper.getString2(json, "splash_gif_url")
        this.splashUrl = JsonHelper.getString2(json, "splash_url")
    }

    fun hasSplashGif(): Boolean {
        return StringUtils.isNotBlank(splashGifUrl)
    }

    fun hasSplash(): Boolean {
        return StringUtils.isNotBlank(splashUrl)
    }

    /**
     * Call only when hasSplashGif() is true and the url contains "gifs/". The result keeps
     * everything from "gifs/" on, with slashes turned into underscores, so ".../gifs/intro/a.gif"
     * becomes "gifs_intro_a.gif".
     */
    fun getSplashGifPath(): String {
        var idx =  splashGifUrl!!.indexOf("gifs/")
        var path  = splashGifUrl.substring(idx , splashGifUrl.length)
        return path.replace('/','_');
    }

    fun getSplashPath(): String {
        // Same rule as getSplashGifPath, with "splashes/" as the marker, so ".../splashes/x/b.png"
        // becomes "splashes_x_b.png". Needs a non-blank splashUrl.
        var idx =  splashUrl!!.indexOf("splashes/")
        var path  = splashUrl.substring(idx , splashUrl.length)
        return path.replace('/','_');
    }

    // The app's icon, under the names the screens use for it
    val imageUrl: String?
        get() = iconUrl

    val logoUrl: String?
        get() = iconUrl

    val defaultImageUrl: String?
        get() = iconUrl

    /**
     * Returns the icon url, like the three properties above.
     */
    val itemId: String?
        get() = iconUrl

    // The splash image and gif, and the files they are saved under
    fun hasSplashImage(): Boolean = hasSplash()

    /**
     * These throw unless hasSplash() is true.
     */
    val splashImageName: String
        get() = getSplashPath()

    val splashImage: String
        get() = getSplashPath()

    val splashGifName: String
        get() = getSplashGifPath()

    // The gif is the primary splash file, copied as it is; the image is the secondary one
    val isPrimaryImageEnabled: Boolean
        get() = hasSplashGif()

    val primaryImageUrl: String?
        get() = splashGifUrl

    /**
     * Throws unless isPrimaryImageEnabled is true.
     */
    val primaryImageFileName: String
        get() = getSplashGifPath()

    val secondaryImageUrl: String?
        get() = splashUrl

    val secondaryImageFileName: String
        get() = getSplashPath()
}
