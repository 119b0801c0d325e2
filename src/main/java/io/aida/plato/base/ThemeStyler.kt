/*
 * Turns an organisation's theme configuration into Android colours, typefaces and backgrounds, and
 * paints them onto views that callers pass in. A ThemeConfig is chosen when the styler is built:
 * it comes either from the organisation handler for the given level or from an empty JSON object.
 * Every theme colour property re-parses its string from that config on each read, so a later
 * loadStyle call changes all styling done after it. Most apply methods pair a background painter
 * with a text painter that sets plain, bold and hint colours, and the alias block at the end
 * forwards other names onto those same methods. A gradient background can be overlaid with a
 * remote image that Picasso loads and a nested target then sets as the view's background.
 */
package io.aida.plato.base

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.core.graphics.ColorUtils
import com.google.android.material.tabs.TabLayout
import com.squareup.picasso.Picasso
import com.thoughtworks.live2018.R
import io.aida.plato.OrganisationLevel
import io.aida.plato.avatar.EmptyPicassoTarget
import io.aida.plato.util.Refreshable
import io.aida.plato.util.Fonts
import io.aida.plato.util.ImageUtils.withAlpha
import io.aida.plato.util.SafeRunner
import io.aida.plato.util.StringUtils
import io.sentry.Sentry
import org.json.JSONObject

class ThemeStyler {

    /**
     * Both constructors set this, and it is read with !! whenever a typeface is fetched or a
     * loaded bitmap is wrapped, so it must stay set for the styler's whole life.
     */
    private var context : Context? = null
    /**
     * Callers can only read this. Every theme-based colour getter reads it with !!, and both
     * constructors and loadStyle assign a non-null config.
     */
    var style: ThemeConfig? = null
        private set
    /**
     * Set only by the two-argument constructor, and loadStyle needs it to reach the organisation
     * handler.
     */
    private var level: OrganisationLevel? = null

    /**
     * Loads the style at once, so the styler reflects whatever organisation the handler holds at
     * construction time.
     */
    constructor(context: Context, level: OrganisationLevel){
        this.context = context
        this.level = level
        loadStyle()
    }

    /**
     * Uses a ThemeConfig built from an empty JSON object, so every theme colour is whatever
     * ThemeConfig yields for missing keys. loadStyle cannot work on this instance, because no
     * level is set.
     */
    constructor(context: Context){
        this.context = context
        this.style = ThemeConfig(JSONObject())
    }

    /**
     * Top and bottom stops for applyGradientBackground, read from the theme's background1 and
     * background2 strings.
     */
    private val gradientStart: Int
        get() = parseColor(this.style!!.background1)

    private val gradientEnd: Int
        get() = parseColor(this.style!!.background2)

    /**
     * The fixed colours in this class ignore the theme and are parsed from their literals on every
     * read.
     */
    val darkTextColor: Int
        get() = parseColor("#dd000000")

    val greyColor: Int
        get() = parseColor("#757575")

    val lightGreyColor: Int
        get() = parseColor("#EEEEEE")

    val facebookColor : Int
        get() = parseColor("#3b5998")

    /**
     * The theme colours map crosswise onto config fields: secondaryColor reads primaryColor,
     * highlightColor reads primaryDarkColor, accentColor reads secondaryColor, and the text
     * colours read textBackground, textCard, textPrimary, textSecondary and textTab. A malformed
     * field falls back as parseColor describes.
     */
    val cardColor : Int
        get() = parseColor(this.style!!.cardColor)

    val secondaryColor : Int
        get() = parseColor(this.style!!.primaryColor)

    val highlightColor : Int
        get() = parseColor(this.style!!.primaryDarkColor)

    val accentColor : Int
        get() = parseColor(this.style!!.secondaryColor)

    val tintColor : Int
        get() = parseColor(this.style!!.tabColor)

    val lightTextColor : Int
        get() = parseColor(this.style!!.textBackground)

    val primaryTextColor : Int
        get() = parseColor(this.style!!.textCard)

    val secondaryTextColor : Int
        get() = parseColor(this.style!!.textPrimary)

    val tertiaryTextColor : Int
        get() = parseColor(this.style!!.textSecondary)

    val hintTextColor : Int
        get() = parseColor(this.style!!.textTab)

    val darkOverlayColor : Int
        get() = parseColor("#aa000000")

    val transparentColor : Int
        get() = parseColor("#00000000")

    val scrimColor : Int
        get() = parseColor("#88000000")

    val greenColor : Int
        get() = parseColor("#00CC00")

    val lightBackgroundColor : Int
        get() = parseColor("#F1F1F1")

    /**
     * Both typeface helpers ask Fonts for a typeface on every styled view and need a non-null
     * context.
     */
    protected fun getRegularTypeface(): Typeface {
        return Fonts.robotoRegular(this.context!!)
    }

    protected fun getBoldTypeface(): Typeface {
        return Fonts.robotoBold(this.context!!)
    }



    val clearColor : Int
        get() = parseColor("#00000000")

    val whiteColor : Int
        get() = parseColor("#FFFFFF")

    val errorColor : Int
        get() = parseColor("#e74c3c")

    /**
     * Requires the level from the two-argument constructor. When the handler has no organisation,
     * it falls back to an empty config, so this call never leaves style null.
     */
    fun loadStyle(){
        val handler = level!!.createHandler(context!!)
        if(handler.hasOrganisation()){
            this.style = handler.organisation.themeConfig
        } else {
            this.style = ThemeConfig(JSONObject())
        }
    }

    // expands the #RGB shorthand to #RRGGBB
    private fun expandHexColor(color : String) : String {
        var expandedColor = color
        // Only a four-character value is expanded: "#abc" becomes "#aabbcc", while longer values
        // such as "#aabbcc" pass through unchanged.
        if(expandedColor.length == 4){
            expandedColor = "${expandedColor.substring(0,1)}${expandedColor.substring(1, 2)}${expandedColor.substring(1, 2)}${expandedColor.substring(2, 3)}${expandedColor.substring(2, 3)}${expandedColor.substring(3, 4)}${expandedColor.substring(3, 4)}"
        }
        return expandedColor
    }

    /**
     * Accepts values with or without a leading '#'. For example, "fa0" is first prefixed to "#fa0"
     * and then expanded to "#ffaa00" before Color.parseColor reads it.
     */
    fun parseColor(color: String) : Int {
        return try {
            if (color.startsWith("#")) {
                Color.parseColor(expandHexColor(color))
            } else {
                Color.parseColor(expandHexColor("#$color"))
            }
        } catch (ex : Exception){
            Sentry.capture(ex)
            // A failure is reported to Sentry and replaced by the theme's secondaryColor. If the
            // failing value is the theme's primaryColor string itself, black is returned instead.
            // Without that check, secondaryColor would parse the same bad string, fail again and
            // call back into this method without end.
            if (color == this.style!!.primaryColor) Color.BLACK else this.secondaryColor
        }
    }

    /**
     * Builds n colours around the hue opposite color1, at fixed saturation 0.85 and lightness 0.5.
     * Step k moves the hue by 5k degrees, upward for even k and downward for odd k. For a base hue
     * of 20, the rotated hue is 200, and n = 3 gives hues 195, 210 and 185. Only index 0 of the
     * HSL array is kept from the input colour, and n = 0 yields an empty array.
     */
    fun generatePalette(color1 : Int, n : Int) : IntArray {
        val hsv = FloatArray(3)
        ColorUtils.colorToHSL(color1, hsv)
        hsv[0] = (hsv[0] + 180) % 360 // rotate the hue by 180 degrees
        val colors = IntArray(n)
        (1..n).forEach {
            // No wrap is applied at this step, so steps from a rotated hue near 0 or 360 can pass
            // values outside that range to HSLToColor.
            val hue : Float =
            if(it % 2 == 0) hsv[0] + (it*5)
            else hsv[0] + (it*-5)

            colors[it-1] = ColorUtils.HSLToColor(floatArrayOf(hue, 0.85f, 0.5f))
        }
        // The sort compares the signed ARGB ints. All entries share full alpha, so the order
        // follows the red, then green, then blue bytes, not the hue.
        colors.sort()
        return colors
    }


    /**
     * Paints a flat card-colour background, then takes typeface and colours from
     * applyTextLinkStyle.
     */
    fun applyTextStyle(textViews: List<TextView>){
        textViews.forEach {
            it.setBackgroundColor(this.cardColor)
        }
        applyTextLinkStyle(textViews)
    }

    /**
     * Each field ends with a rounded outline drawable filled with the card colour. The eight radii
     * give an 8-pixel x and y radius on all four corners, and the 3-pixel stroke is
     * primaryTextColor passed through withAlpha with factor 0.3.
     */
    fun applyTextBackgroundStyle(textViews: List<TextView>) {
        textViews.forEach {
            it.setBackgroundColor(cardColor)
            val drawable = GradientDrawable()
            drawable.shape = GradientDrawable.RECTANGLE
            drawable.cornerRadii = floatArrayOf(8f,8f,8f,8f,8f,8f,8f,8f)
            drawable.setColor(cardColor)
            drawable.setStroke(3, withAlpha(primaryTextColor, 0.3f))
            // This drawable replaces the background colour set at the top of the loop.
            it.setBackgroundDrawable(drawable)
        }

        applyTextLinkStyle(textViews)
    }

    /**
     * Filled buttons show secondaryTextColor text on a secondaryColor fill, the same pair that
     * applyCardSecondaryStyle uses for a card.
     */
    fun applyButtonStyle(buttons: List<Button>) {
        buttons.forEach {
            it.typeface = getRegularTypeface()
            it.setTextColor(secondaryTextColor)
            it.setBackgroundColor(secondaryColor)

        }
    }

    /**
     * The gradient has accentColor at both ends, so the button shows a solid accent fill edged in
     * the same colour, with tertiary text as in applyAccentButtonStyle.
     */
    fun applyOutlinedButtonStyle(buttons: List<Button>) {
        buttons.forEach {
            it.typeface = getRegularTypeface()
            it.setTextColor(tertiaryTextColor)
            val grad = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, intArrayOf(accentColor, accentColor))
            grad.cornerRadius = R.dimen.quarteru.toFloat()
            grad.setStroke(2, accentColor)
            it.background = grad
        }
    }

    /**
     * Shared by applyTextStyle and applyTextBackgroundStyle. Hints use primaryTextColor with alpha
     * factor 0.5, so they stay apart from typed text.
     */
    fun applyTextLinkStyle(textViews: List<TextView>){
        textViews.forEach {
            it.typeface = getRegularTypeface()
            it.setTextColor(primaryTextColor)
            it.setHintTextColor(withAlpha(primaryTextColor, 0.5f))
            it.setLinkTextColor(primaryTextColor)
        }
    }

    /**
     * Only a view whose runtime class is exactly CardView takes setCardBackgroundColor, which
     * keeps the card's own background drawable. Any other view, including a CardView subclass,
     * gets a plain background colour.
     */
    fun applyCardBackground(card : View) {
        if (card.javaClass == CardView::class.java){
            (card as CardView).setCardBackgroundColor(this.cardColor)
        } else {
            card.setBackgroundColor(this.cardColor)
        }
    }

    /**
     * Combines a card-colour background with primary text, the pairing that most aliases at the
     * end of the class forward to.
     */
    fun applyCardStyle(card : View, textViews: List<TextView>, boldTextViews : List<TextView>) {
        applyCardBackground(card)
        applyPrimaryTextStyle(textViews, boldTextViews)
    }

    /**
     * Follows the same exact-class rule as applyCardBackground, with secondaryColor as the fill.
     */
    fun applyCardSecondaryBackground(card: View) {
        if (card.javaClass == CardView::class.java){
            (card as CardView).setCardBackgroundColor(this.secondaryColor)
        } else {
            card.setBackgroundColor(this.secondaryColor)
        }
    }


    fun applyCardSecondaryStyle(card : View, textViews: List<TextView>, boldTextViews : List<TextView>) {
        applyCardSecondaryBackground(card)
        applyMutedTextStyle(textViews, boldTextViews)
    }

    /**
     * The regular and bold lists get the same colours and differ only in typeface. The hint colour
     * that takes effect is primaryTextColor with alpha factor 0.5.
     */
    fun applyPrimaryTextStyle(textViews: List<TextView>, boldTextViews: List<TextView>) {
        textViews.forEach {
            it.typeface = getRegularTypeface()
            it.setTextColor(primaryTextColor)
            it.setHintTextColor(primaryTextColor)
            it.setHintTextColor(withAlpha(primaryTextColor,0.5f))
            it.setLinkTextColor(primaryTextColor)
        }
        boldTextViews.forEach {
            it.typeface = getBoldTypeface()
            it.setTextColor(primaryTextColor)
            it.setHintTextColor(primaryTextColor)
            it.setHintTextColor(withAlpha(primaryTextColor,0.5f))
            it.setLinkTextColor(primaryTextColor)
        }
    }

    /**
     * Meant for the secondaryColor background, so text uses secondaryTextColor. Unlike
     * applyPrimaryTextStyle, no link colour is set.
     */
    fun applyMutedTextStyle(textViews: List<TextView>, boldTextViews: List<TextView>) {
        textViews.forEach {
            it.typeface = getRegularTypeface()
            it.setTextColor(secondaryTextColor)
            it.setHintTextColor(withAlpha(secondaryTextColor,0.5f))
        }
        boldTextViews.forEach {
            it.typeface = getBoldTypeface()
            it.setTextColor(secondaryTextColor)
            it.setHintTextColor(withAlpha(secondaryTextColor,0.5f))
        }
    }


    /**
     * This accent fill is used by the header, title bar and button aliases below.
     */
    fun applySecondaryBackground(secondaryBackground: View) {
        secondaryBackground.setBackgroundColor(this.accentColor)
    }

    fun applySecondaryStyle(secondaryBackground: View, textViews: List<TextView>, boldTextViews: List<TextView>) {
        applySecondaryBackground(secondaryBackground)
        applyTertiaryTextStyle(textViews, boldTextViews)
    }

    /**
     * Text for accent backgrounds, following the same pattern as applyMutedTextStyle but with
     * tertiaryTextColor.
     */
    fun applyTertiaryTextStyle(textViews: List<TextView>, boldTextViews: List<TextView>) {
        textViews.forEach {
            it.typeface = getRegularTypeface()
            it.setTextColor(tertiaryTextColor)
            it.setHintTextColor(withAlpha(tertiaryTextColor,0.5f))
        }
        boldTextViews.forEach {
            it.typeface = getBoldTypeface()
            it.setTextColor(tertiaryTextColor)
            it.setHintTextColor(withAlpha(tertiaryTextColor,0.5f))
        }
    }

    /**
     * Puts a gradient or image background under lightTextColor text, which is read from the
     * theme's textBackground field.
     */
    fun applyCardTextStyle(card : View, textViews: List<TextView>, boldTextViews: List<TextView>) {
        applyGradientBackground(card)
        applyAccentTextStyle(textViews, boldTextViews)
    }

    /**
     * The gradient runs top to bottom from background1 to background2, with square corners. When
     * the theme has a background image URL, the gradient is set first and shows until the image
     * arrives. If loading fails the gradient stays, because CardImageTarget ignores failures.
     */
    fun applyGradientBackground(card: View){
        val gradientDrawable = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(
                this.gradientStart,
                this.gradientEnd
                )
        )
        gradientDrawable.cornerRadius = 0f
        card.background = gradientDrawable

        if(StringUtils.isNotEmpty(style!!.backgroundImageUrl)){
            loadImageBackground(card, style!!.backgroundImageUrl)
        }
    }

    /**
     * Draws an unfilled body with a 2-pixel secondaryColor stroke, and text and hint take that
     * same colour.
     */
    fun applyOutlinedTextStyle(textView: TextView) {
        val drawable = GradientDrawable()
        drawable.cornerRadius = R.dimen.quarteru.toFloat()
        drawable.setStroke(2, this.secondaryColor)
        textView.background = drawable
        textView.typeface = getRegularTypeface()
        textView.setTextColor(this.secondaryColor)
        textView.setHintTextColor(this.secondaryColor)
    }

    /**
     * Loads through Picasso, so the view's background changes later, and only if CardImageTarget
     * receives a bitmap.
     */
    fun loadImageBackground(card: View, imageUrl : String?) {
        val target = CardImageTarget(card)
        SafeRunner.runSafely(ImageLoadTask(imageUrl,card, target))
    }

    /**
     * Swaps the roles applySecondaryStyle gives these colours: the background takes
     * tertiaryTextColor and the text takes accentColor.
     */
    fun applySecondaryTextStyle(secondaryBackground : View, textViews: List<TextView>) {
        secondaryBackground.setBackgroundColor(this.tertiaryTextColor)
        textViews.forEach {
            it.typeface = getRegularTypeface()
            it.setTextColor(this.accentColor)
            it.setHintTextColor(this.accentColor)
        }
    }

    /**
     * Gives each view a solid accent fill with a matching 2-pixel stroke.
     */
    fun applyOutlinedViewBackground(secondaryBackgrounds: List<View>) {
        secondaryBackgrounds.forEach {
            val grad = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, intArrayOf(this.accentColor, this.accentColor))
            grad.cornerRadius = R.dimen.twentysix.toFloat()
            grad.setStroke(2, this.accentColor)
            it.background = grad
        }
    }

    /**
     * Chooses the text colour from the given background's relative luminance: at or below 0.5
     * gives white, and above gives the #212121 colour. For example, #808080 has a luminance of
     * about 0.22 and gets white text, while #FFFFFF has 1.0 and gets the dark colour.
     */
    fun applyContrastTextStyle(backgroundColor : Int, textViews: List<TextView>, boldTextViews: List<TextView>) {
        val contrastTextColor =
        if(ColorUtils.calculateLuminance(backgroundColor) <= 0.5){
            whiteColor
        } else {
            parseColor("#212121")
        }

        textViews.forEach {
            it.typeface = getRegularTypeface()
            it.setTextColor(contrastTextColor)
            it.setHintTextColor(withAlpha(contrastTextColor,0.5f))
        }

        boldTextViews.forEach {
            it.typeface = getBoldTypeface()
            it.setTextColor(contrastTextColor)
            it.setHintTextColor(withAlpha(contrastTextColor,0.5f))
        }
    }

    /**
     * Text for gradient backgrounds, with lightTextColor on both lists.
     */
    fun applyAccentTextStyle(textViews: List<TextView>, boldTextViews: List<TextView>) {
        textViews.forEach {
            it.typeface = getRegularTypeface()
            it.setTextColor(lightTextColor)
            it.setHintTextColor(withAlpha(lightTextColor,0.5f))

        }
        boldTextViews.forEach {
            it.typeface = getBoldTypeface()
            it.setTextColor(lightTextColor)
            it.setHintTextColor(withAlpha(lightTextColor,0.5f))
        }
    }

    /**
     * Outline, text and hint all take primaryTextColor, with a 2-pixel stroke.
     */
    fun applyErrorOutlineTextStyle(textView: TextView) {
        val drawable = GradientDrawable()
        drawable.cornerRadius = R.dimen.quarteru.toFloat()
        drawable.setStroke(2, this.primaryTextColor)
        textView.background = drawable
        textView.typeface = getRegularTypeface()
        textView.setTextColor(this.primaryTextColor)
        textView.setHintTextColor(this.primaryTextColor)
    }

    /**
     * Gives solid accent buttons tertiary text, the same pair applySecondaryStyle gives a header.
     */
    fun applyAccentButtonStyle(buttons: List<Button>) {
        buttons.forEach {
            it.typeface = getRegularTypeface()
            it.setTextColor(tertiaryTextColor)
            it.setBackgroundColor(accentColor)
        }

    }

    /**
     * Passes hintTextColor, which reads the theme's textTab field, so tab labels follow the tab
     * text colour.
     */
    fun applyTabStyle(tabLayout: TabLayout) {
        Fonts.applyTabFont(tabLayout, getRegularTypeface(), hintTextColor)
    }

    /**
     * Always switches to bold. The colour changes only for a non-empty string, and an unparsable
     * one falls back as in parseColor.
     */
    fun applyTextColor(textViews: List<TextView>, textColorValue : String) {
        textViews.forEach {
            it.typeface = getBoldTypeface()
            if(StringUtils.isNotEmpty(textColorValue))
                it.setTextColor(parseColor(textColorValue))
        }
    }

    /**
     * Works like applyTextColor but takes an already resolved colour int, so nothing is parsed.
     */
    fun applyTextColorValue(textViews: List<TextView>, color : Int){
        textViews.forEach {
            it.typeface = getBoldTypeface()
            it.setTextColor(color)
        }
    }

    /**
     * An inner class, so the nested task can reach the styler's context for resources when
     * wrapping the bitmap. Only a successful load has any effect; the failure and prepare
     * callbacks are empty, so the earlier background stays.
     */
    private inner class CardImageTarget(private val view : View ) : EmptyPicassoTarget() {

        override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
            SafeRunner.runSafely(SetBackgroundTask(bitmap))
        }

        override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {}

        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}

        /**
         * Replaces the target view's background with the loaded bitmap, which a background
         * drawable stretches to the view's bounds.
         */
        private inner class SetBackgroundTask(private val bitmap: Bitmap) : Refreshable {

            @Throws(Exception::class)
            override fun refresh( ) {
                view.background = BitmapDrawable(context!!.resources, bitmap)
            }
        }
    }

    /**
     * A static nested class, so the view and target come through its constructor rather than from
     * the styler.
     */
    private class ImageLoadTask(private val url : String?, private val view : View, private val target : CardImageTarget) : Refreshable {

        @Throws(Exception::class)
        override fun refresh() {
            val requestBuilder = Picasso.get().load(url)
            // Picasso's resize rejects a request where both sizes are 0, so it is only asked for
            // once the view has a laid-out width or height. A 0 in one dimension keeps the aspect
            // ratio, and before layout the image loads at full size.
            if (view.width > 0 || view.height > 0) {
                requestBuilder.resize(view.width, view.height)
            }
            // fetch starts loading the image into Picasso's cache, and into then requests the same
            // image for delivery to the target.
            requestBuilder.fetch()
            requestBuilder.into(target)
        }

    }

    // Java-style getters that Kotlin callers use; the JVM names keep clear of the property getters.
    @JvmName("accentColorOf") fun getAccentColor(): Int = accentColor
    @JvmName("primaryTextColorOf") fun getPrimaryTextColor(): Int = primaryTextColor
    @JvmName("secondaryTextColorOf") fun getSecondaryTextColor(): Int = secondaryTextColor
    @JvmName("tertiaryTextColorOf") fun getTertiaryTextColor(): Int = tertiaryTextColor
    @JvmName("secondaryColorOf") fun getSecondaryColor(): Int = secondaryColor
    @JvmName("highlightColorOf") fun getHighlightColor(): Int = highlightColor
    @JvmName("cardColorOf") fun getCardColor(): Int = cardColor
    @JvmName("tintColorOf") fun getTintColor(): Int = tintColor
    @JvmName("hintTextColorOf") fun getHintTextColor(): Int = hintTextColor
    @JvmName("greenColorOf") fun getGreenColor(): Int = greenColor
    @JvmName("whiteColorOf") fun getWhiteColor(): Int = whiteColor

    // The theme's colours under the other names callers use.
    fun primaryColor(): Int = secondaryColor
    fun secondaryColor(): Int = secondaryColor
    fun primaryTextColor(): Int = primaryTextColor
    /**
     * This alias reads the theme's primaryColor field through secondaryColor, so the name matches
     * the config field.
     */
    val primaryColor: Int get() = secondaryColor
    @JvmName("primaryColorOf") fun getPrimaryColor(): Int = secondaryColor
    val textOnCardColor: Int get() = primaryTextColor
    val textOnSecondaryColor: Int get() = secondaryTextColor
    val underlayTextColor: Int get() = tertiaryTextColor
    val titleTextColor: Int get() = hintTextColor
    val contentColor: Int get() = primaryTextColor
    fun getIconColor(): Int = accentColor
    fun getStatusBarColor(): Int = highlightColor
    fun getPrimaryDarkColor(): Int = highlightColor
    fun getTextColor(): Int = primaryTextColor
    fun getBackgroundColor(): Int = cardColor
    fun getSelectedIconColor(): Int = accentColor
    fun getToolbarTextColor(): Int = secondaryTextColor

    // The styles under the other names callers use.
    fun styleCard(card: View, textViews: List<TextView?>, boldTextViews: List<TextView?>) = applyCardStyle(card, textViews.filterNotNull(), boldTextViews.filterNotNull())
    /**
     * applyTo is overloaded: with lists it applies the full card style, and with a view alone it
     * paints only the card background.
     */
    fun applyTo(card: View, textViews: List<TextView>, boldTextViews: List<TextView>) = applyCardStyle(card, textViews, boldTextViews)
    fun applyTo(card: View) = applyCardBackground(card)
    fun styleFields(card: View, textViews: List<TextView>, boldTextViews: List<TextView>) = applyCardStyle(card, textViews, boldTextViews)
    fun applyTheme(card: View, textViews: List<TextView>, boldTextViews: List<TextView>) = applyCardStyle(card, textViews, boldTextViews)
    fun applyCardTheme(card: View, textViews: List<TextView>, boldTextViews: List<TextView>) = applyCardStyle(card, textViews, boldTextViews)
    fun styleContainer(card: View, textViews: List<TextView>, boldTextViews: List<TextView>) = applyCardStyle(card, textViews, boldTextViews)
    fun applyCellStyle(card: View, textViews: List<TextView>, boldTextViews: List<TextView>) = applyCardStyle(card, textViews, boldTextViews)
    fun styleSectionCard(card: View, textViews: List<TextView>, boldTextViews: List<TextView>) = applyCardStyle(card, textViews, boldTextViews)
    fun styleHeaderCard(card: View, textViews: List<TextView>, boldTextViews: List<TextView>) = applyCardStyle(card, textViews, boldTextViews)
    fun themeContainer(card: View, textViews: List<TextView>, boldTextViews: List<TextView>) = applyCardStyle(card, textViews, boldTextViews)
    /**
     * styleTextViews has three overloads: card with regular text only, text only with no
     * background through applyTextLinkStyle, and card with both regular and bold text.
     */
    fun styleTextViews(card: View, textViews: List<TextView>) = applyCardStyle(card, textViews, listOf())
    fun styleTextViews(textViews: List<TextView>) = applyTextLinkStyle(textViews)
    fun styleTextViews(card: View, textViews: List<TextView>, boldTextViews: List<TextView>) = applyCardStyle(card, textViews, boldTextViews)
    fun styleMask(mask: View) = applyCardBackground(mask)
    /**
     * The header, title bar and button aliases give the view an accent background with tertiary
     * text.
     */
    fun applyHeaderStyle(header: View, textViews: List<TextView>, boldTextViews: List<TextView>) = applySecondaryStyle(header, textViews, boldTextViews)
    fun styleTitleBar(header: View, textViews: List<TextView>, boldTextViews: List<TextView>) = applySecondaryStyle(header, textViews, boldTextViews)
    fun styleButton(button: View) = applySecondaryBackground(button)
    fun styleButton(button: View, textViews: List<TextView>, boldTextViews: List<TextView>) = applySecondaryStyle(button, textViews, boldTextViews)
    fun styleBackButton(button: View) = applySecondaryBackground(button)
    fun styleNextButton(button: View, textViews: List<TextView>, boldTextViews: List<TextView>) = applySecondaryStyle(button, textViews, boldTextViews)
    /**
     * This overload takes a View first and applies the accent header style, unlike the list-only
     * applyTextBackgroundStyle, which draws outlined fields.
     */
    fun applyTextBackgroundStyle(button: View, textViews: List<TextView>, boldTextViews: List<TextView>) = applySecondaryStyle(button, textViews, boldTextViews)
    /**
     * Does nothing for a null root, so it can take a fragment's view before that view exists.
     */
    fun style(root: View?) = root?.let { applyGradientBackground(it) }
    fun themeRoot(root: View) = applyGradientBackground(root)
    fun applyStyle(root: View) = applyGradientBackground(root)
    fun applyBackground(root: View) = applyGradientBackground(root)
    fun apply(root: View) = applyGradientBackground(root)
    /**
     * Styles the fragment's view with the passed styler's theme, not with this instance's theme.
     */
    fun apply(fragment: Fragment, styler: ThemeStyler) = styler.style(fragment.view)
    fun styleBackground(root: View) = applyGradientBackground(root)
    /**
     * Null entries are dropped before the outlined field style is applied, as styleCard does for
     * its lists.
     */
    fun styleInputs(textViews: List<TextView?>) = applyTextBackgroundStyle(textViews.filterNotNull())
    /**
     * Both button aliases give the same filled style from applyButtonStyle.
     */
    fun styleButtons(buttons: List<Button>) = applyButtonStyle(buttons)
    fun stylePrimaryButtons(buttons: List<Button>) = applyButtonStyle(buttons)
    fun applyOutlinedTextStyle(textView: TextView, textViews: List<TextView>) = textViews.forEach { applyOutlinedTextStyle(it) }

}
