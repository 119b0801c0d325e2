/*
 * Shows one sponsor's detail screen, built from a WorkProfile parsed out of the "sponsor" argument
 * JSON in onCreate. The organisation's App is also loaded there and used only as the logo
 * fallback. loadData looks up every view and is the only place the view fields are set, so
 * setupViews, refresh and initViews rely on it having run first; otherwise their !! dereferences
 * throw. initViews fills the cards, hides the ones whose field is empty, and shows the company's
 * users as a horizontal row when there are any. The click handlers set in setupViews turn the
 * phone, email and web cards into dial, send and view intents.
 */
package io.aida.plato.activities.sponsors

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.thoughtworks.live2018.R
import io.aida.plato.base.BaseFragment
import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.feature.OrganisationService
import io.aida.plato.models.App
import io.aida.plato.models.UserList
import io.aida.plato.models.WorkProfile
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils
import io.aida.plato.util.json.JsonHelper
import java.util.Arrays
import org.json.JSONObject

class SponsorDetailFragment : BaseFragment() {

    /**
     * Set once in onCreate; every later method dereferences it with !!, so all of them assume
     * onCreate has already run.
     */
    private var sponsor: WorkProfile? = null
    /**
     * Read only in bindSponsor, to supply the store logo when the sponsor has no companyId.
     */
    private var app: App? = null

    /**
     * These view references stay null until loadData assigns them from the inflated layout.
     */
    private var title: TextView? = null
    private var coverImage: CoverImageView? = null
    private var email: TextView? = null
    private var phone: TextView? = null
    private var web: TextView? = null
    private var about: TextView? = null
    private var list: RecyclerView? = null
    private var card: View? = null
    private var emailCard: View? = null
    private var phoneCard: View? = null
    private var webCard: View? = null
    private var aboutCard: View? = null
    private var emailLabel: TextView? = null
    private var webLabel: TextView? = null
    private var phoneLabel: TextView? = null
    private var aboutLabel: TextView? = null
    private var phoneIcon: ImageView? = null
    private var emailIcon: ImageView? = null
    private var webIcon: ImageView? = null
    private var cardSeparatorWeb: View? = null
    private var cardSeparatorPhone: View? = null
    private var cardSeparatorEmail: View? = null
    private var cardSeparatorAbout: View? = null
    private var logoImage: ImageView? = null

    /**
     * Layout whose ids loadData resolves; a missing id there would make the casts in loadData
     * fail.
     */
    override fun getLayoutId(): Int {
        return R.layout.sponsor
    }


    /**
     * The handlers read sponsor when tapped, not when attached. bindSponsor hides any card whose
     * value is empty, so a tap only comes from a card that has text.
     */
    override fun setupViews() {
        phoneCard!!.setOnClickListener {
            // ACTION_DIAL opens the dialer with the number filled in but places no call; a
            // companyLocation of "5551234" becomes "tel:5551234".
            val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + sponsor!!.companyLocation))
            activity!!.startActivity(callIntent)
        }

        emailCard!!.setOnClickListener {
            val intent = Intent(Intent.ACTION_SEND)
            intent.data = Uri.parse("mailto:${sponsor!!.companyName}")
            intent.type = "message/rfc822"
            IntentBuilder(intent).apply {
                putStringArray(Intent.EXTRA_EMAIL, arrayOf(sponsor!!.companyName))
                putString(Intent.EXTRA_SUBJECT, "")
                putString(Intent.EXTRA_TEXT, "")
            }.apply()
            activity!!.startActivity(intent)
        }

        webCard!!.setOnClickListener {
            var url: String? = sponsor!!.companyIndustry
            // Prefix a scheme unless the address already has http:// or https://
            if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
                url = "http://$url"
            }
            val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(webIntent)
        }
    }

    /**
     * Only binds views here; the sponsor's values are filled in later by bindSponsor.
     */
    override fun loadData() {
        card = view!!.findViewById(R.id.card)
        title = view!!.findViewById<View>(R.id.title) as TextView
        coverImage = view!!.findViewById<View>(R.id.cover_image) as CoverImageView
        logoImage = view!!.findViewById<View>(R.id.logo_image) as ImageView
        emailCard = view!!.findViewById(R.id.email_card)
        email = view!!.findViewById<View>(R.id.email) as TextView
        emailLabel = view!!.findViewById<View>(R.id.email_label) as TextView
        webCard = view!!.findViewById(R.id.web_card)
        web = view!!.findViewById<View>(R.id.web) as TextView
        webLabel = view!!.findViewById<View>(R.id.web_label) as TextView
        phoneCard = view!!.findViewById(R.id.phone_card)
        phone = view!!.findViewById<View>(R.id.phone) as TextView
        phoneLabel = view!!.findViewById<View>(R.id.phone_label) as TextView
        aboutCard = view!!.findViewById(R.id.about_card)
        aboutLabel = view!!.findViewById<View>(R.id.about_label) as TextView
        about = view!!.findViewById<View>(R.id.about) as TextView
        phoneIcon = view!!.findViewById<View>(R.id.phone_icon) as ImageView
        emailIcon = view!!.findViewById<View>(R.id.email_icon) as ImageView
        webIcon = view!!.findViewById<View>(R.id.web_icon) as ImageView
        list = view!!.findViewById<View>(R.id.list) as RecyclerView
        // Starts hidden; only loadCache shows it, and only when there are users.
        list!!.visibility = View.GONE
        cardSeparatorWeb = view!!.findViewById(R.id.card_separator_web)
        cardSeparatorEmail = view!!.findViewById(R.id.card_separator_email)
        cardSeparatorPhone = view!!.findViewById(R.id.card_separator_phone)
        cardSeparatorAbout = view!!.findViewById(R.id.card_separator_about)
    }

    /**
     * Only sets colours, styles and bitmaps, so it can run again to reapply the theme without
     * touching the sponsor data.
     */
    override fun refresh() {
        themer.applyGradientBackground(view!!)
        themer.applyCardStyle(card!!, Arrays.asList(title!!), ArrayList())
        themer.applyCardStyle(emailCard!!, Arrays.asList(email!!), ArrayList())
        themer.applyCardStyle(phoneCard!!, Arrays.asList(phone!!), ArrayList())
        // The about card styles both its label and its body, while the other cards style only
        // their value text. Their labels get the accent colour just below.
        themer.applyCardStyle(aboutCard!!, Arrays.asList<TextView>(aboutLabel, about), ArrayList())
        themer.applyCardStyle(webCard!!, Arrays.asList(web!!), ArrayList())

        emailLabel!!.setTextColor(themer.accentColor)
        webLabel!!.setTextColor(themer.accentColor)
        phoneLabel!!.setTextColor(themer.accentColor)

        // Each icon is a black drawable tinted with the accent colour, and the bitmap is rebuilt
        // on every refresh.
        phoneIcon!!.setImageBitmap(ImageUtils.tintedBitmap(activity!!, R.drawable.phone_black_filled, themer.accentColor))
        emailIcon!!.setImageBitmap(ImageUtils.tintedBitmap(activity!!, R.drawable.email_black_filled, themer.accentColor))
        webIcon!!.setImageBitmap(ImageUtils.tintedBitmap(activity!!, R.drawable.open_web_black_filled, themer.accentColor))

        cardSeparatorWeb!!.setBackgroundColor(themer.primaryTextColor)
        cardSeparatorPhone!!.setBackgroundColor(themer.primaryTextColor)
        cardSeparatorAbout!!.setBackgroundColor(themer.primaryTextColor)
        cardSeparatorEmail!!.setBackgroundColor(themer.primaryTextColor)
    }

    override fun onProgressHidden() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The "sponsor" argument must hold a JSON object string; if the arguments or that key are
        // missing, the !! throws before the fragment is usable.
        val sponsorJson = arguments!!.getString("sponsor")
        val jsonObject = JsonHelper.parseJsonObject(sponsorJson!!)
        this.sponsor = WorkProfile(jsonObject)
        this.app = OrganisationService(activity!!, level).getOrganisation()
    }

    /**
     * bindSponsor runs first, then the user row is filled, and the progress wheel is hidden only
     * after both are done.
     */
    override fun initViews() {
        this.bindSponsor()
        this.loadCache()
        hideProgressWheel()
    }

    // the people of the sponsor's company, as a row of avatars
    private fun loadCache() {
        // Turns the sponsor back into JSON through its toString and reads its "company" object. If
        // that object is absent, an empty JSONObject is used in its place.
        val company = JsonHelper.optJsonObject(JsonHelper.parseJsonObject(sponsor!!.toString()), "company", JSONObject())
        val users = UserList(JsonHelper.getJsonArray(company, "users"))
        if (users.isEmpty()) {
            list!!.visibility = View.GONE
            return
        }
        // Horizontal and not reversed, so users appear left to right in list order.
        list!!.visibility = View.VISIBLE
        list!!.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        list!!.adapter = wrapAdapter(UserThumbnailAdapter(activity!!, users, level))
    }

    private fun bindSponsor() {
        // The title shows companyUrl as it stands.
        this.title!!.text = sponsor!!.companyUrl


        // The cover is shown only when companyDetails has at least one image; otherwise it is
        // removed from the layout with GONE.
        if (sponsor!!.companyDetails.images.isNotEmpty()) {
            this.coverImage!!.visibility = View.VISIBLE
            this.coverImage!!.setCover(sponsor!!.companyDetails)
        } else {
            this.coverImage!!.visibility = View.GONE
        }

        // Loads the logo from companyId when that is non-empty, else from the organisation's store
        // logo URL, so the image slot is always given a source.
        if (StringUtils.isNotEmpty(sponsor!!.companyId)) {
            Picasso.get().load(sponsor!!.companyId).into(this.logoImage)
        } else {
            Picasso.get().load(app!!.storeConfig.logoUrl).into(this.logoImage)
        }

        // An empty description removes the whole about card rather than leaving a blank body.
        if (StringUtils.isNotEmpty(sponsor!!.companyDescription))
            this.about!!.text = sponsor!!.companyDescription
        else
            this.aboutCard!!.visibility = View.GONE


        // The same rule holds for each of email, phone and web: an empty field hides its card,
        // otherwise the field's text is shown. Email uses companyName, phone uses companyLocation
        // and web uses companyIndustry.
        if (StringUtils.isEmpty(sponsor!!.companyName))
            this.emailCard!!.visibility = View.GONE
        else
            this.email!!.text = sponsor!!.companyName

        if (StringUtils.isEmpty(sponsor!!.companyLocation))
            this.phoneCard!!.visibility = View.GONE
        else
            this.phone!!.text = sponsor!!.companyLocation

        if (StringUtils.isEmpty(sponsor!!.companyIndustry))
            this.webCard!!.visibility = View.GONE
        else
            this.web!!.text = sponsor!!.companyIndustry

        // The labels come from the localiser on every bind, so they follow the current translation
        // rather than fixed layout text.
        this.aboutLabel!!.text = this.localiser.translate("global.labels.about")
        this.emailLabel!!.text = this.localiser.translate("global.labels.email")
        this.phoneLabel!!.text = this.localiser.translate("global.labels.phone")
        this.webLabel!!.text = this.localiser.translate("global.labels.web")
    }
}
