/*
 * Shows the detail screen for one exhibitor passed to the fragment as a JSON string argument.
 * onCreate parses that argument into an Exhibitor and loads the organisation, and loadData looks
 * up every view. refresh then applies theme colours, tinted icons and localised labels, setupViews
 * attaches the dial, email and browser actions, and initViews fills in the exhibitor's data.
 * Because nearly every field is lateinit, onCreate and loadData must run before the other
 * callbacks; reading a field earlier throws UninitializedPropertyAccessException.
 */
package io.aida.plato.activities.exhibitors

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.thoughtworks.live2018.R
import io.aida.plato.base.BaseFragment
import io.aida.plato.components.aspectviews.ImageViewTarget
import io.aida.plato.feature.OrganisationService
import io.aida.plato.models.App
import io.aida.plato.models.DocumentList
import io.aida.plato.models.Exhibitor
import io.aida.plato.models.GalleryItem
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils
import io.aida.plato.util.json.JsonHelper
import java.util.Arrays

/**
 * Each contact-style section (contact person, phone, email, address, about, web) has its own card,
 * value text, label and separator. The products and documents sections show horizontal lists, and
 * a section with no data is hidden.
 */
class ExhibitorFragment : BaseFragment() {

    /**
     * Header card views: the name, the categories line and the logo. Hall and stall, declared
     * further down, also sit on this card.
     */
    private lateinit var card: View
    private lateinit var title: TextView
    private lateinit var categories: TextView
    private lateinit var logo: ImageView

    private lateinit var contactPersonCard: View
    private lateinit var contactPerson: TextView
    private lateinit var contactPersonIcon: ImageView
    private lateinit var contactPersonLabel: TextView
    private lateinit var contactPersonSeparator: View

    private lateinit var phone: TextView
    private lateinit var phoneCard: View
    private lateinit var phoneIcon: ImageView
    private lateinit var phoneLabel: TextView
    private lateinit var phoneSeparator: View

    private lateinit var email: TextView
    private lateinit var emailCard: View
    private lateinit var emailIcon: ImageView
    private lateinit var emailLabel: TextView
    private lateinit var emailSeparator: View

    private lateinit var address: TextView
    private lateinit var addressCard: View
    private lateinit var addressLabel: TextView
    private lateinit var addressSeparator: View

    private lateinit var about: TextView
    private lateinit var aboutCard: View
    private lateinit var aboutLabel: TextView
    private lateinit var aboutSeparator: View

    private lateinit var web: TextView
    private lateinit var webCard: View
    private lateinit var webIcon: ImageView
    private lateinit var webLabel: TextView
    private lateinit var webSeparator: View

    private lateinit var productsCard: View
    private lateinit var productsLabel: TextView
    private lateinit var productsSeparator: View
    private lateinit var productsList: RecyclerView

    private lateinit var documentsCard: View
    private lateinit var documentsLabel: TextView
    private lateinit var documentsList: RecyclerView


    /**
     * Set once in onCreate from the fragment arguments and only read afterwards. The logo fallback
     * in showExhibitor uses presenter's storeConfig.
     */
    private lateinit var exhibitor: Exhibitor
    private lateinit var presenter: App

    private lateinit var hall: TextView
    private lateinit var stall: TextView


    /**
     * Looks up every view from the inflated root, so requireView() throws if this runs before the
     * fragment has a view. Every lateinit view field is assigned here, and refresh, setupViews and
     * showExhibitor all depend on that.
     */
    override fun loadData() {
        card = requireView().findViewById(R.id.card)
        title = requireView().findViewById(R.id.title)
        hall = requireView().findViewById(R.id.hall)
        stall = requireView().findViewById(R.id.stall)
        categories = requireView().findViewById(R.id.categories)
        logo = requireView().findViewById(R.id.logo_image)

        contactPersonCard = requireView().findViewById(R.id.contact_person_card)
        contactPerson = requireView().findViewById(R.id.contact_person)
        contactPersonIcon = requireView().findViewById(R.id.contact_person_icon)
        contactPersonLabel = requireView().findViewById(R.id.contact_person_label)

        phoneCard = requireView().findViewById(R.id.phone_card)
        phone = requireView().findViewById(R.id.phone)
        phoneIcon = requireView().findViewById(R.id.phone_icon)
        phoneLabel = requireView().findViewById(R.id.phone_label)

        email = requireView().findViewById(R.id.email)
        emailCard = requireView().findViewById(R.id.email_card)
        emailIcon = requireView().findViewById(R.id.email_icon)
        emailLabel = requireView().findViewById(R.id.email_label)

        address = requireView().findViewById(R.id.address)
        addressCard = requireView().findViewById(R.id.address_card)
        addressLabel = requireView().findViewById(R.id.address_label)

        aboutLabel = requireView().findViewById(R.id.about_label)
        about = requireView().findViewById(R.id.about)
        aboutCard = requireView().findViewById(R.id.about_card)

        web = requireView().findViewById(R.id.web)
        webCard = requireView().findViewById(R.id.web_card)
        webIcon = requireView().findViewById(R.id.web_icon)
        webLabel = requireView().findViewById(R.id.web_label)

        productsCard = requireView().findViewById(R.id.products_card)
        productsList = requireView().findViewById(R.id.products_list)
        productsLabel = requireView().findViewById(R.id.products_label)

        documentsCard = requireView().findViewById(R.id.documents_card)
        documentsList = requireView().findViewById(R.id.documents_list)
        documentsLabel = requireView().findViewById(R.id.documents_label)

        contactPersonSeparator = requireView().findViewById(R.id.card_separator_contact_person)
        webSeparator = requireView().findViewById(R.id.card_separator_web)
        addressSeparator = requireView().findViewById(R.id.card_separator_address)
        emailSeparator = requireView().findViewById(R.id.card_separator_email)
        phoneSeparator = requireView().findViewById(R.id.card_separator_phone)
        aboutSeparator = requireView().findViewById(R.id.card_separator_about)
        productsSeparator = requireView().findViewById(R.id.card_separator_products)
    }

    override fun refresh() {
        // The header card styles all four of its text views together, so hall and stall get the
        // same card text styling as the title.
        themer.applyCardStyle(card, Arrays.asList<TextView>(title, hall, stall, categories), ArrayList())
        themer.applyGradientBackground(requireView())
        themer.applyCardStyle(emailCard, Arrays.asList<TextView>(email), ArrayList())
        themer.applyCardStyle(phoneCard, Arrays.asList<TextView>(phone), ArrayList())
        themer.applyCardStyle(aboutCard, Arrays.asList<TextView>(aboutLabel, about), ArrayList())
        themer.applyCardStyle(webCard, Arrays.asList<TextView>(web), ArrayList())
        themer.applyCardStyle(addressCard, Arrays.asList<TextView>(address, addressLabel), ArrayList())
        themer.applyCardStyle(contactPersonCard, Arrays.asList<TextView>(contactPerson), ArrayList())
        themer.applyCardStyle(productsCard, Arrays.asList<TextView>(productsLabel), ArrayList())
        themer.applyCardStyle(documentsCard, Arrays.asList<TextView>(documentsLabel), ArrayList())


        // The four icons are tinted bitmaps loaded again on each refresh, so a theme change shows
        // new accent colours without reloading the exhibitor.
        contactPersonIcon.setImageBitmap(ImageUtils.loadTinted(requireActivity(), R.drawable.person_black_filled, themer.accentColor))
        phoneIcon.setImageBitmap(ImageUtils.loadTinted(requireActivity(), R.drawable.phone_black_filled, themer.accentColor))
        emailIcon.setImageBitmap(ImageUtils.loadTinted(requireActivity(), R.drawable.email_black_filled, themer.accentColor))
        webIcon.setImageBitmap(ImageUtils.loadTinted(requireActivity(), R.drawable.open_web_black_filled, themer.accentColor))

        // Separators use the primary text colour, while the clickable labels below use the accent
        // colour.
        contactPersonSeparator.setBackgroundColor(themer.primaryTextColor)
        addressSeparator.setBackgroundColor(themer.primaryTextColor)
        webSeparator.setBackgroundColor(themer.primaryTextColor)
        phoneSeparator.setBackgroundColor(themer.primaryTextColor)
        aboutSeparator.setBackgroundColor(themer.primaryTextColor)
        emailSeparator.setBackgroundColor(themer.primaryTextColor)
        productsSeparator.setBackgroundColor(themer.primaryTextColor)

        emailLabel.setTextColor(themer.accentColor)
        webLabel.setTextColor(themer.accentColor)
        phoneLabel.setTextColor(themer.accentColor)
        contactPersonLabel.setTextColor(themer.accentColor)

        // The `!!` on localiser throws NullPointerException if no localiser is set when refresh
        // runs.
        productsLabel.text = localiser!!.getString("exhibitor.labels.products")
        documentsLabel.text = localiser!!.getString("exhibitor.labels.brochures")

        aboutLabel.text = localiser!!.getString("global.labels.about")
        addressLabel.text = localiser!!.getString("global.labels.address")
        emailLabel.text = localiser!!.getString("global.labels.email")
        phoneLabel.text = localiser!!.getString("global.labels.phone")
        webLabel.text = localiser!!.getString("global.labels.web")
        contactPersonLabel.text = localiser!!.getString("exhibitor.labels.contact_person")
    }

    override fun onProgressHidden() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // The `!!` operators make a missing arguments bundle or a missing "exhibitor" key throw
        // here, during fragment creation.
        arguments.let {
            val exhibitorString = it!!.getString("exhibitor")!!
            // The exhibitor arrives as a serialized JSON string and is rebuilt into an Exhibitor
            // model on every onCreate, including after recreation.
            val exhibitorJson = JsonHelper.parseObject(exhibitorString)
            exhibitor = Exhibitor(exhibitorJson)

            it.getString("feature_id")

            // The organisation is looked up at the fragment's level; showExhibitor uses it only
            // when the exhibitor has no logo.
            presenter = OrganisationService(requireActivity(), this.level).getOrganisation()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.exhibitor
    }

    override fun setupViews() {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call. The
        // null/empty check makes a tap with no phone do nothing, and any exception, such as no app
        // being able to handle the intent, is logged instead of crashing.
        phoneCard.setOnClickListener {
            try {
                if (exhibitor.phone != null && exhibitor.phone!!.isNotEmpty()) {
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.setData(Uri.parse("tel:" + exhibitor.phone))
                    startActivity(intent)
                }

            } catch (e: Exception) {
                Log.e("ExhibitorFragment", "Call Swahaa!", e)
            }
        }
        emailCard.setOnClickListener {
            try {
                if (exhibitor.email != null && exhibitor.email!!.isNotEmpty()) {
                    // A chooser is shown so the user picks the mail app, and the recipient is
                    // passed as a one-element array under EXTRA_EMAIL.
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "plain/text"

                    val intentBuilder = IntentBuilder(intent)
                    intentBuilder.putStringArray(Intent.EXTRA_EMAIL, Array(1, { _ -> exhibitor.email!! }))
                    intentBuilder.apply()
                    startActivity(Intent.createChooser(intent, "Send Email"))
                }

            } catch (e: Exception) {
                Log.e("ExhibitorFragment", "Email Swahaa!", e)
            }
        }

        // Unlike the phone and email handlers, this one has no try/catch, so an exception from
        // startActivity propagates.
        webCard.setOnClickListener {
            var link = exhibitor.web

            if (link != null && (link.startsWith("http://") || link.startsWith("https://"))) {
                link = link
            } else {
                link = "http://" + link
            }

            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
            startActivity(browserIntent)
        }
    }


    /**
     * Fills the views with exhibitor data before hiding the progress wheel, so the spinner stays
     * until the content is in place.
     */
    override fun initViews() {
        showExhibitor()
        hideProgressWheel()
    }

    private fun showExhibitor() {
        title.setText(exhibitor.title)

        // A logo with text is loaded through Picasso. Otherwise the organisation's storeConfig
        // itemId is handed to Picasso as the image source, so the logo slot is never left without
        // a load request.
        if (StringUtils.hasText(exhibitor.logo)) {
            Picasso.get().load(exhibitor.logo).into(ImageViewTarget(activity, logo, true))
        } else {
            Picasso.get().load(presenter.storeConfig.itemId).into(ImageViewTarget(activity, logo, true))
        }

        // Each optional card below is removed with GONE when its value is blank, so it takes no
        // space. This method only hides these cards; it never sets them back to VISIBLE.
        if (StringUtils.isBlank(exhibitor.contactPerson)) {
            contactPersonCard.setVisibility(View.GONE)
        } else {
            contactPerson.setText(exhibitor.contactPerson)
        }

        if (StringUtils.isBlank(exhibitor.address)) {
            addressCard.setVisibility(View.GONE)
        } else {
            address.setText(exhibitor.address)
        }

        if (StringUtils.isBlank(exhibitor.email)) {
            emailCard.setVisibility(View.GONE)
        } else {
            email.setText(exhibitor.email)
        }

        if (StringUtils.isBlank(exhibitor.phone)) {
            phoneCard.setVisibility(View.GONE)
        } else {
            phone.setText(exhibitor.phone)
        }

        if (StringUtils.isBlank(exhibitor.about)) {
            aboutCard.setVisibility(View.GONE)
        } else {
            about.setText(exhibitor.about)
        }

        if (StringUtils.isBlank(exhibitor.web)) {
            webCard.setVisibility(View.GONE)
        } else {
            web.setText(exhibitor.web)
        }

        // Hall and stall use INVISIBLE rather than GONE, so they keep their space in the header
        // layout even when empty. They are also set back to VISIBLE explicitly when a value
        // exists.
        if (StringUtils.isBlank(exhibitor.hall)) {
            hall.visibility = View.INVISIBLE
        } else {
            hall.setText(exhibitor.hall)
            hall.visibility = View.VISIBLE
        }

        if (StringUtils.isBlank(exhibitor.stall)) {
            stall.visibility = View.INVISIBLE
        } else {
            stall.setText(exhibitor.stall)
            stall.visibility = View.VISIBLE
        }

        // The local val shadows the categories TextView field, which is why the view is reached
        // through this.categories below.
        val categories = exhibitor.categories


        if (StringUtils.isBlank(categories)) {
            this.categories.visibility = View.GONE
        } else {
            this.categories.visibility = View.VISIBLE
            this.categories.setText(categories)
        }

        // Products count as present only when the gallery has at least one item; with zero items
        // the card is hidden and no adapter is created.
        if (exhibitor.products.items.size == 0) {
            productsCard.setVisibility(View.GONE)
        } else {
            productsCard.setVisibility(View.VISIBLE)
            setupProducts(exhibitor.products)
        }

        // DocumentList exposes size() as a method, unlike the products' items collection; the card
        // is hidden and no adapter is created when the list is empty.
        if (exhibitor.documents.size() == 0) {
            documentsCard.setVisibility(View.GONE)
        } else {
            documentsCard.setVisibility(View.VISIBLE)
            setupDocuments(exhibitor.documents)
        }

    }

    /**
     * Builds a horizontal, non-reversed list of products. The adapter is created with the
     * fragment's level and wrapped with wrapAdapter before being attached.
     */
    private fun setupProducts(products: GalleryItem) {
        val manager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL,
                false)
        val productAdapter = ProductAdapter(requireActivity(), products, level)
        productsList.layoutManager = manager
        productsList.adapter = wrapAdapter(productAdapter)
    }

    /**
     * Mirrors setupProducts for the documents list, using DocumentAdapter with the same level and
     * the same wrapAdapter step.
     */
    private fun setupDocuments(documents: DocumentList) {
        val manager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL,
                false)
        val documentAdapter = DocumentAdapter(requireActivity(), documents, level)
        documentsList.layoutManager = manager
        documentsList.adapter = wrapAdapter(documentAdapter)
    }


}
