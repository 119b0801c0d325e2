/*
 * Lets a user write a notification message, optionally attach a square-cropped image, and send it
 * through NotificationService. The image comes from the gallery (request 1001) or the camera
 * (REQUEST_TAKE_PHOTO), each behind a Dexter permission check. Both paths end with a file whose
 * path goes into imagePath, set hasImage, and call showImagePreview, which launches UCrop to crop
 * that same file. onActivityResult handles the results of all three launched activities. photoFile
 * holds the pending camera target and survives recreation through the saved instance state.
 */
package io.aida.plato.activities.timeline

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.flipboard.bottomsheet.commons.MenuSheetView
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener
import com.thoughtworks.live2018.R
import com.yalantis.ucrop.UCrop
import io.aida.plato.PreferenceStore
import io.aida.plato.activities.navigation.NavigationActivity2
import io.aida.plato.feature.NotificationService
import io.aida.plato.feature.ResultCallback
import io.aida.plato.util.AccessGuard
import io.aida.plato.util.FileUtils
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.Refreshable
import io.aida.plato.util.ToastUtil
import java.io.File
import java.io.IOException
import java.util.Arrays
import java.util.UUID

class SendNotificationActivity : NavigationActivity2() {

    private lateinit var overlayView: View
    private lateinit var containerView: View
    private lateinit var imageContainer: View
    private lateinit var postButton: Button
    private lateinit var cameraView: ImageView
    private lateinit var defaultBitmap: Bitmap
    /**
     * True only after a camera or gallery result has produced a file; it gates the preview and
     * decides whether the post attaches imagePath.
     */
    private var hasImage = false
    /**
     * Either the target of an in-flight camera capture or the temp file written for a gallery
     * pick; it is set back to null once its path has been copied into imagePath.
     */
    private var photoFile: File? = null
    /**
     * Absolute path of the chosen image; UCrop uses it as both input and output, so after cropping
     * it points at the cropped image.
     */
    private var imagePath: String? = null
    private lateinit var notificationSender: NotificationService
    private lateinit var messageView: TextView
    private lateinit var cropImageView: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the camera target, so a REQUEST_TAKE_PHOTO result that arrives after recreation
        // can still read photoFile, which that branch dereferences with !!.
        photoFile = savedInstanceState?.getString("photo_file")?.let { File(it) }
        notificationSender = NotificationService(this, session)
        defaultBitmap = ImageUtils.createTintedBitmap(this, R.drawable.camera, styler.cardColor)
        initViews()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves only the path; a null photoFile writes nothing, and onCreate then restores null.
        photoFile?.let { outState.putString("photo_file", it.absolutePath) }
    }

    /**
     * Does nothing unless hasImage is set, so calling it from bindListeners before any pick is
     * harmless.
     */
    private fun showImagePreview() {
        if (hasImage) {
            this.imageContainer.visibility = View.VISIBLE
            this.cropImageView.setVisibility(android.view.View.VISIBLE)
            this.cameraView.visibility = View.GONE

            if (this.imagePath != null) {
                val imgFile = File(this.imagePath!!)
                if (!imgFile.exists()) {
                    ToastUtil.showToast(this, strings.getString("post.message.image_not_found"))
                    resetImage()
                }
            } else {
                ToastUtil.showToast(this, strings.getString("post.message.image_not_found"))
                resetImage()
            }

            // Tints the crop screen with the styler's colours; the crop result comes back to
            // onActivityResult under UCrop.REQUEST_CROP.
            val options = UCrop.Options()
            options.setToolbarColor(styler.getSecondaryColor())
            options.setActiveWidgetColor(styler.getAccentColor())
            options.setStatusBarColor(styler.getHighlightColor())
            options.setToolbarWidgetColor(styler.getSecondaryTextColor())

            // Crops the picked image in place with a square aspect ratio
            UCrop.of(Uri.fromFile(File(this.imagePath!!)), Uri.fromFile(File(this.imagePath!!)))
                ?.withAspectRatio(1.0f, 1.0f)
                ?.withOptions(options)
                ?.start(this)
        }
    }

    override fun bindListeners() {
        // The crop view starts hidden; showImagePreview makes it visible once an image exists.
        cropImageView.visibility = View.INVISIBLE
        imageContainer.visibility = View.GONE
        imageContainer.visibility = View.VISIBLE
        showImagePreview()
        cameraView.setOnClickListener {
            // The picker opens only from the Refreshable callback handed to
            // AccessGuard.runIfAllowed.
            AccessGuard.runIfAllowed(this, session, object : Refreshable {
                override fun refresh() {
                    showImagePicker()
                }
            })
        }

        postButton.setOnClickListener {
            // Posting requires an attendee identity in PreferenceStore; without one the user gets
            // the login alert and the send state is reset.
            if (PreferenceStore.hasAttendeeIdentity(this, session)) {
                // Trimming every char up to ' ' also strips tabs and newlines, for example "
                // hi\n" becomes "hi", so a whitespace-only message is empty and fails validation.
                val text: String; val msg = messageView.text.toString().trim { it <= ' ' }

                if (!msg.isEmpty()) {
                    text = msg
                    // The overlay stays up while the request runs; only onError hides it again.
                    overlayView.visibility = View.VISIBLE
                    // The image is attached only when hasImage is true; otherwise the notification
                    // is text-only.
                    val imageFile = if (hasImage) File(imagePath!!) else null

                    notificationSender.createNotification(text, imageFile, object : ResultCallback<Boolean> {
                        override fun onSuccess(result: Boolean) {
                            ToastUtil.showLongToast(this@SendNotificationActivity, strings.getString("notification.message.success"))
                            // Tells the launching screen that a notification was sent.
                            setResult(Activity.RESULT_OK)
                            resetImage()
                        }

                        override fun onError(errors: List<String>) {
                            overlayView.visibility = View.GONE
                            ToastUtil.showToast(this@SendNotificationActivity, strings.getString("notification.message.error"))
                            resetSendState()
                        }
                    })
                } else {
                    ToastUtil.showAlertToast(this, strings.getString("notification.message.validation"))
                    resetSendState()
                }
            } else {
                ToastUtil.showToast(this, strings.getString("login.alert.message"))
                resetSendState()
            }
        }
    }

    /**
     * Builds a list bottom sheet from the pick_image menu, retitles its two items with localized
     * strings, and shows it in the bottomSheet view assigned in findViews.
     */
    private fun showImagePicker() {
        val bottomSheetDialog = MenuSheetView(this, MenuSheetView.MenuType.LIST,
                strings.getString("timeline.labels.upload_photo"),
                object :
                    MenuSheetView.OnMenuItemClickListener {
                    override fun onMenuItemClick(item: MenuItem): Boolean {
                        // Closes the sheet before acting on the choice.
                        if (bottomSheet!!.isSheetShowing()) {
                            bottomSheet!!.dismissSheet()
                        }

                        if (item.itemId == R.id.from_gallery) {
                            Dexter.withActivity(this@SendNotificationActivity)
                                .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                                .withListener(object :
                                    BasePermissionListener() {
                                    override fun onPermissionGranted(response: PermissionGrantedResponse) {
                                        val intent = Intent()
                                        intent.type = "image/*"
                                        intent.action = Intent.ACTION_GET_CONTENT
                                        startActivityForResult(
                                            Intent.createChooser(intent, "Select Picture"),
                                            1001
                                        )
                                    }
                                }).check()
                        } else if (item.itemId == R.id.take_photo) {
                            // The camera needs the CAMERA permission; captureImage runs only after
                            // it is granted.
                            Dexter.withActivity(this@SendNotificationActivity)
                                .withPermission(Manifest.permission.CAMERA)
                                .withListener(object :
                                    BasePermissionListener() {
                                    override fun onPermissionGranted(response: PermissionGrantedResponse) {
                                        captureImage()

                                    }
                                }).check()

                        }

                        // Marks the menu click as handled for every item.
                        return true
                    }
                })
        bottomSheetDialog.inflateMenu(R.menu.pick_image)
        val menu = bottomSheetDialog.menu
        val pickFromGallery = menu.findItem(R.id.from_gallery)
        val takePhoto = menu.findItem(R.id.take_photo)
        pickFromGallery.title = strings.getString("timeline.labels.from_gallery")
        takePhoto.title = strings.getString("timeline.labels.take_photo")
        bottomSheet!!.showWithSheetView(bottomSheetDialog)
    }



    /**
     * Creates an empty uniquely named file in the user images directory first, then asks the
     * camera app to write into it through EXTRA_OUTPUT. If the file cannot be created, a toast is
     * shown and the camera is never launched.
     */
    private fun captureImage() {
        try {
            val directory = FileUtils.getUserImagesDir(this, session)
            this.photoFile = createImageFile(directory)
        } catch (e: IOException) {
            ToastUtil.showToast(this, strings.getString("global.message.image_setting_failure"))
            return
        }

        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val builder = IntentBuilder(intent)
        builder.putParcelable(MediaStore.EXTRA_OUTPUT, Uri.fromFile(this.photoFile))
        builder.apply()
        startActivityForResult(intent, REQUEST_TAKE_PHOTO)
    }

    /**
     * The first chain checks resultCode without checking requestCode. A RESULT_CANCELED from the
     * camera or gallery therefore also runs resetImage before its own branch below.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // The crop output URI is the same file as imagePath, so the view shows the cropped
            // image from that path.
            val resultUri = UCrop.getOutput(data!!)
            this.cropImageView.setImageURI(resultUri)
        } else if (resultCode == UCrop.RESULT_ERROR) {
            ToastUtil.showToast(this, strings.getString("post.message.crop_image_failed"))
            resetImage()
        } else if (resultCode == Activity.RESULT_CANCELED) {
            resetImage()
        }

        // On success, the file the camera filled becomes imagePath and cropping starts. Otherwise
        // the empty file from captureImage is deleted. photoFile is cleared in both cases.
        if (requestCode == REQUEST_TAKE_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                imagePath = photoFile!!.absolutePath
                hasImage = true
                this.showImagePreview()
            } else {
                photoFile?.delete()
            }
            this.photoFile = null
        }

        // Image picked from the gallery
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val uri = data.data

                try {
                    // Decodes the picked content into a bitmap and re-saves it to the cache, so
                    // cropping and upload work on a local file path.
                    val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri)
                    saveBitmapToTemp(bitmap)

                    // saveBitmapToTemp sets photoFile; its path is copied into imagePath before
                    // photoFile is cleared.
                    if (photoFile != null) {
                        imagePath = photoFile!!.absolutePath
                        hasImage = true
                        this.showImagePreview()
                        this.photoFile = null
                    } else {
                        throw NullPointerException()
                    }
                } catch (e: IOException) {
                    ToastUtil.showToast(
                        this,
                        strings.getString("global.message.image_setting_failure")
                    )
                    e.printStackTrace()
                }

            } else {
                // Any non-OK or data-less gallery result shows the failure toast.
                ToastUtil.showToast(this, strings.getString("global.message.image_setting_failure"))
            }
        }
    }


    /**
     * Writes the bitmap to a new uniquely named file in the app cache directory, records it in
     * photoFile for the gallery branch to read, and returns the same bitmap unchanged.
     */
    @Throws(IOException::class)
    private fun saveBitmapToTemp(bitmap: Bitmap): Bitmap {
        val cacheDir = this.cacheDir

        val f = File.createTempFile(UUID.randomUUID().toString(), "png", cacheDir)
        FileUtils.saveBitmap(bitmap, f)
        this.photoFile = File(f.path)
        return bitmap
    }

    @Throws(IOException::class)
    private fun createImageFile(dir: File): File {
        val imageFileName = UUID.randomUUID().toString() + IMAGE_EXTENSION
        val imageFile = File(dir, imageFileName)
        imageFile.parentFile.mkdirs()
        imageFile.createNewFile()
        return imageFile
    }

    /**
     * bottomSheet is assigned here; showImagePicker dereferences it with !!, so that method relies
     * on this lookup having run.
     */
    override fun findViews() {
        this.messageView = findViewById(R.id.message)
        this.cropImageView = findViewById(R.id.cropImageView)
        this.cameraView = findViewById(R.id.camera)
        this.messageView = findViewById(R.id.message)
        this.overlayView = findViewById(R.id.overlay)
        this.containerView = findViewById(R.id.container)
        this.imageContainer = findViewById(R.id.image_container)
        this.bottomSheet = findViewById(R.id.bottomsheet)
        this.postButton = findViewById(R.id.post)
    }

    /**
     * Applies the styler's text, accent-button and card styles.
     */
    override fun populateViews() {
        styler.applyTextStyle(Arrays.asList(messageView))
        styler.applyAccentButtonStyle(Arrays.asList(postButton))
        styler.applyCardBackground(containerView)
        // Backs the image area with the primary text colour at 30% alpha, and the camera view
        // shows the tinted icon built in onCreate.
        imageContainer.setBackgroundColor(ImageUtils.withAlpha(styler.primaryTextColor, 0.3f))
        cameraView.setImageBitmap(defaultBitmap)
        messageView.hint = strings.getString("post.message.hint")
        postButton.text = strings.getString("post.labels.post")
        postButton.isEnabled = true
    }




    override fun getLayoutId(): Int {
        return R.layout.timeline_post_message
    }

    override fun getScreenTitle(): String {
        return "Send Notification"
    }

    /**
     * This screen has no work to do after loading.
     */
    override fun onPostLoad() {

    }

    companion object {
        /**
         * onActivityResult dispatches on requestCode, so this code must stay distinct from the
         * gallery's 1001 and from UCrop.REQUEST_CROP.
         */
        private val REQUEST_TAKE_PHOTO = 1000
        /**
         * Used only for camera capture files; gallery temp files are named by createTempFile
         * instead.
         */
        private val IMAGE_EXTENSION = ".png"
    }

}
