/*
 * Shows the posts of one forum category and lets the user start a text or photo post from a
 * floating action menu. onCreate reads the feature and category from the arguments and builds the
 * CategoryPostList, loadData binds the views, and initViews loads the first page into a
 * ForumPostsAdapter with endless scrolling. Photos come from the gallery or the camera and are
 * handed to NewPostActivity as a file path, with tempImageFile carrying that path across the
 * activity round trip and saved state. While the view exists, EventBus post events update or
 * remove rows in the adapter.
 */
package io.aida.plato.activities.forum

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.commons.MenuSheetView
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener
import com.thoughtworks.live2018.R
import de.greenrobot.event.EventBus
import io.aida.plato.activities.posts.NewPostActivity
import io.aida.plato.activities.posts.PostActionEvent
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.components.events.ComponentEvent
import io.aida.plato.components.floatingactionbutton.FloatingActionButton
import io.aida.plato.components.floatingactionbutton.FloatingActionsMenu
import io.aida.plato.components.likes.EndlessScrollListener
import io.aida.plato.base.BaseFragment
import io.aida.plato.feature.CategoryPostList
import io.aida.plato.feature.GuardedDispatcher
import io.aida.plato.models.ArticleList
import io.aida.plato.models.NamedItem
import io.aida.plato.models.Post
import io.aida.plato.models.Post2
import io.aida.plato.util.AccessGuard
import io.aida.plato.util.FileUtils
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.Refreshable
import io.aida.plato.util.ToastUtil
import io.aida.plato.util.json.JsonHelper
import io.aida.plato.recyclerview.RecyclerViewUtils
import java.io.File
import java.io.IOException
import java.util.UUID

class ForumPostsFragment : BaseFragment() {

    /**
     * Path of the image about to go to NewPostActivity; it is set by launchCamera or cacheBitmap,
     * cleared once the path is copied into an intent, and saved in onSaveInstanceState so a camera
     * return after the fragment is recreated still finds the file.
     */
    private var tempImageFile: File? = null
    /**
     * Set to true when NewPostActivity (request 1002) returns RESULT_OK.
     */
    private var postCreated = false
    /**
     * Built from the feature config in onCreate; only consulted for non-admin users in
     * onViewInflated.
     */
    private lateinit var visibility: PostPermissions


    private lateinit var bottomSheet: BottomSheetLayout

    private lateinit var featureId: String
    private lateinit var category: NamedItem
    private lateinit var postsSource: CategoryPostList
    private lateinit var fabPost: FloatingActionButton
    private lateinit var fabCamera: FloatingActionButton
    private lateinit var fabMenu: FloatingActionsMenu
    private lateinit var overlay: View

    private lateinit var recyclerView: RecyclerView
    private lateinit var loadingContainer: View

    /**
     * Stays null until the first load in initViews dispatches, which is why both onEvent handlers
     * check it before use.
     */
    internal var adapter: ForumPostsAdapter? = null
    private lateinit var layoutManager: LinearLayoutManager

    override fun getLayoutId(): Int {
        return R.layout.forum_posts
    }

    override fun setupViews() {
        setupFabListeners()
        tracker.trackScreenView(this, themer)
    }

    /**
     * Binds the lateinit views that setupViews, onViewInflated and refresh later read; reading any
     * of them before this runs throws UninitializedPropertyAccessException.
     */
    override fun loadData() {

        fabMenu = requireView().findViewById(R.id.timeline_posts)
        bottomSheet = requireView().findViewById(R.id.bottomsheet)
        loadingContainer = requireView().findViewById(R.id.loading_container)
        loadingContainer.visibility = View.GONE

        recyclerView = requireView().findViewById(R.id.list)

        fabPost = requireView().findViewById(R.id.post_btn)
        fabCamera = requireView().findViewById(R.id.camera_btn)
        overlay = requireView().findViewById(R.id.overlay)

    }

    /**
     * Admins get the whole menu and both buttons forced visible; for other users the layout's
     * visibility is kept unless PostPermissions denies an action. The menu becomes INVISIBLE,
     * keeping its space, while a denied button becomes GONE.
     */
    override fun onViewInflated() {
        val user = userService.getUser()
        if (user != null && user.isAdmin) {
            fabMenu.visibility = View.VISIBLE
            fabPost.visibility = View.VISIBLE
            fabCamera.visibility = View.VISIBLE

        } else {
            // Each check is independent, so a user allowed to post images but not text keeps the
            // menu with only the camera button.
            if (!visibility.canPost()) {
                fabMenu.visibility = View.INVISIBLE
            }

            if (!visibility.canPostText()) {
                fabPost.visibility = View.GONE
            }

            if (!visibility.canPostImage()) {
                fabCamera.visibility = View.GONE
            }
        }

    }

    /**
     * Re-applies theme colours: the accent colour fills the buttons, icons are tinted with the
     * tertiary text colour, and the button titles are localised.
     */
    override fun refresh() {
        themer.applyGradientBackground(requireView())

        fabMenu.setmAddButtonColorNormal(themer.getAccentColor())
        fabPost.setColorNormal(themer.getAccentColor())
        val postDrawingId = ImageUtils.tintImage(requireActivity(), R.drawable.floating_post,
                themer.getTertiaryTextColor())
        fabPost.iconDrawable = BitmapDrawable(requireActivity().resources, postDrawingId)

        fabCamera.setColorNormal(themer.getAccentColor())
        val cameraDrawingId = ImageUtils.tintImage(requireActivity(), R.drawable.floating_camera,
                themer.getTertiaryTextColor())
        fabCamera.iconDrawable = BitmapDrawable(requireActivity().resources, cameraDrawingId)

        fabPost.title = localiser!!.translate("timeline.labels.message")
        fabCamera.title = localiser!!.translate("timeline.labels.photo")
    }


    override fun onDestroyView() {
        // Unregistering here pairs with the register in onViewCreated, so events reach onEvent
        // only while the view exists; registering twice without this would make EventBus throw.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        EventBus.getDefault().register(this)

    }

    /**
     * Restores a pending image path first, then reads the arguments; a missing "feature_id" or
     * "category" argument, or an unknown feature id, throws at the !! operators.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.getString("temp_image_path")?.let { tempImageFile = File(it) }

        val arguments = requireArguments()
        featureId = arguments.getString("feature_id")!!

        val app = level.createHandler(requireActivity()).app
        val feature = app.getFeature(featureId)!!
        this.visibility = PostPermissions(feature.config)

        // The category arrives as a JSON string and is wrapped in NamedItem; its id scopes the
        // post list and every new post.
        val category = JsonHelper.parseJsonObject(arguments.getString("category")!!)
        this.category = NamedItem(category)

        postsSource = CategoryPostList(requireActivity(), featureId, level, this.category.id)


    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only written when an image round trip is in progress; otherwise the key is absent and
        // onCreate leaves tempImageFile null.
        tempImageFile?.let { outState.putString("temp_image_path", it.absolutePath) }
    }

    override fun onProgressHidden() {
        //onProgressHidden refresh the list
        onRefresh(ProgressHiddenEvent())
    }

    /**
     * Reloads the list and hands the triggering event to RefreshCallback.
     */
    override fun onRefresh(event: ComponentEvent) {
        postsSource.load(RefreshCallback(this, event))
    }

    /**
     * The first load builds the list machinery inside the dispatch callback, because the adapter
     * needs the loaded ArticleList. The EndlessScrollListener shares postsSource with the adapter
     * so later pages append to the same list.
     */
    override fun initViews() {
        postsSource.load(object : GuardedDispatcher<ArticleList>(this) {
            override fun onDispatch(success: Boolean, timelineItems: ArticleList) {
                layoutManager = LinearLayoutManager(activity)
                val listener = EndlessScrollListener(postsSource, view,
                        layoutManager, false)

                adapter = ForumPostsAdapter(requireActivity(), level,
                        featureId, timelineItems, listener, requireView(), bottomSheet)

                recyclerView.layoutManager = layoutManager
                recyclerView.setHasFixedSize(false)
                // The adapter is wrapped by wrapAdapter before it is attached to the RecyclerView.
                recyclerView.adapter = wrapAdapter(adapter!!)
                recyclerView.addOnScrollListener(listener)
                RecyclerViewUtils.configure(recyclerView)
                hideProgressWheel()
            }
        })
    }

    private fun setupFabListeners() {
        // The overlay is shown only while the menu is expanded.
        fabMenu.setOnFloatingActionsMenuUpdateListener(object : FloatingActionsMenu.OnFloatingActionsMenuUpdateListener{
            override fun onMenuExpanded() {
                overlay.visibility = View.VISIBLE
            }

            override fun onMenuCollapsed() {
                overlay.visibility = View.GONE
            }
        })

        fabPost.setOnClickListener {
            // NewPostActivity is started from the Refreshable passed to AccessGuard.runIfAllowed,
            // not directly from the click.
            AccessGuard.runIfAllowed(activity, level, object : Refreshable {
                override fun refresh() {
                    fabMenu.collapse()

                    val intent = Intent(activity, NewPostActivity::class.java)
                    val builder = IntentBuilder(intent)

                    builder.putString("path", "")
                    builder.withLevel(level)
                    // The extras match the photo flows except that "post_Image" is false and no
                    // file path is given.
                    builder.putBoolean("post_Image", false)
                    builder.putBoolean("show_title", true)
                    builder.putString("category_id", category.id)
                    builder.putString("feature_id", featureId)

                    builder.build()
                    // Request 1002 marks the new-post screen; onActivityResult records a RESULT_OK
                    // from it in postCreated.
                    startActivityForResult(intent, 1002)
                }
            })
        }

        fabCamera.setOnClickListener {
            AccessGuard.runIfAllowed(activity, level, object : Refreshable {
                override fun refresh() {
                    fabMenu.collapse()
                    openImagePicker()
                }
            })
        }
    }

    /**
     * Builds a bottom-sheet list with gallery and camera entries whose titles are localised after
     * inflation. Each entry asks Dexter for its permission and acts only in onPermissionGranted; a
     * denial does nothing here.
     */
    private fun openImagePicker() {
        val activity = requireActivity()
        MenuSheetView(activity,
                MenuSheetView.MenuType.LIST,
                localiser!!.translate("timeline.labels.upload_photo"),
                MenuSheetView.OnMenuItemClickListener { item ->
                    // dismiss the BottomSheet
                    if (bottomSheet.isSheetShowing) {
                        // The sheet is dismissed before the permission request so the system
                        // dialog or chooser is not shown over it.
                        bottomSheet.dismissSheet()
                    }

                    when {
                        item.itemId == R.id.from_gallery -> {
                            Dexter.withActivity(this@ForumPostsFragment.activity)
                                    .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                                    .withListener(object : BasePermissionListener() {
                                        override fun onPermissionGranted(response: PermissionGrantedResponse) {
                                            val intent = Intent()
                                            intent.type = "image/*"
                                            intent.action = Intent.ACTION_GET_CONTENT
                                            // Request 1001 is the gallery pick, handled in the
                                            // third when of onActivityResult.
                                            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1001)
                                        }
                                    }
                                    ).check()
                        }
                        item.itemId == R.id.take_photo -> {
                            Dexter.withActivity(this@ForumPostsFragment.activity)
                                    .withPermission(Manifest.permission.CAMERA)
                                    .withListener(object : BasePermissionListener() {
                                        override fun onPermissionGranted(response: PermissionGrantedResponse) {
                                            launchCamera()
                                        }
                                    }).check()

                        }
                    }
                    // Returning true reports the menu click as handled.
                    true
                })
                .run {
                    // inflate the picker menu
                    inflateMenu(R.menu.pick_image)
                    menu.findItem(R.id.from_gallery).title = (localiser!!.translate("timeline.labels.from_gallery"))
                    menu.findItem(R.id.take_photo).title = (localiser!!.translate("timeline.labels.take_photo"))
                    // Passing this MenuSheetView to showWithSheetView opens it inside the
                    // fragment's BottomSheetLayout.
                    bottomSheet.showWithSheetView(this)
                }
    }


    /**
     * The output file is created before the camera starts so the capture is written straight to
     * it. If the directory or file cannot be made, a toast is shown and the camera is not
     * launched.
     */
    private fun launchCamera() {

        try {

            val dir = FileUtils.getUserImagesDir(activity, level)
            tempImageFile = createImageFile(dir)
        } catch (e: IOException) {
            ToastUtil.showToast(activity, localiser!!.translate("global.message.image_setting_failure"))
            return
        }

        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val builder = IntentBuilder(takePictureIntent)
        builder.putParcelable(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempImageFile))
        builder.build()

        // Request 1000 is the camera capture.
        startActivityForResult(takePictureIntent, 1000)
    }

    @Throws(IOException::class)
    private fun createImageFile(dir: File): File {
        // Create an image file name
        val imageFileName = UUID.randomUUID().toString()
        // File.createTempFile adds random digits between prefix and suffix, and the suffix "png"
        // has no dot, so a name looks like "<uuid>123456png"; the 36-character UUID prefix easily
        // meets the three-character minimum.
        return File.createTempFile(
                imageFileName, /* prefix */
                "png", dir
        )
    }

    /**
     * Writes a gallery bitmap to a temp file in the cache dir so NewPostActivity gets a file path,
     * records that file in tempImageFile, and returns the same bitmap unchanged.
     */
    @Throws(IOException::class)
    private fun cacheBitmap(bitmap: Bitmap): Bitmap {
        val activity = requireActivity()
        val temp = File.createTempFile(UUID.randomUUID().toString(), "png",
                activity.cacheDir)

        FileUtils.saveBitmap(bitmap, temp)
        tempImageFile = File(temp.path)
        return bitmap
    }


    /**
     * Results arriving after the fragment is detached are ignored. The three whens run in order:
     * the first reads tempImageFile for the camera result, the second clears it for request 1000,
     * and the third handles the gallery.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (!isAttached()) {
            return
        }
        when (requestCode) {
            // photo taken with the camera
            1000 -> if (resultCode == Activity.RESULT_OK) {

                val intent = Intent(activity, NewPostActivity::class.java)
                val builder = IntentBuilder(intent)

                // Camera success reuses the file created in launchCamera; its path must still be
                // set here, which the saved instance state ensures after recreation.
                builder.putString("path", tempImageFile!!.absolutePath)
                builder.withLevel(level)
                builder.putBoolean("post_Image", true)
                builder.putBoolean("show_title", true)
                builder.putString("category_id", category.id)
                builder.putString("feature_id", featureId)

                builder.build()

                startActivityForResult(intent, 1002)
            } else {
                // A cancelled or failed capture deletes the empty output file.
                tempImageFile?.delete()
            }
            // new post screen closed
            1002 -> {
                if (resultCode == Activity.RESULT_OK) {
                    postCreated = true
                }
            }

        }

        when (requestCode) {
            // Runs for request 1000 on both outcomes, after the path has been copied into the
            // intent or the file deleted.
            1000 -> tempImageFile = null
        }

        when (requestCode) {
            // image picked from the gallery
            1001 -> if (resultCode == Activity.RESULT_OK && data != null) {

                val uri = data.data
                try {

                    // The picked content URI is decoded through the content resolver into a full
                    // bitmap, which cacheBitmap then writes out as a file.
                    val bitmap = MediaStore.Images.Media.getBitmap(requireActivity().contentResolver, uri)
                    cacheBitmap(bitmap)

                    val intent = Intent(activity, NewPostActivity::class.java)
                    val builder = IntentBuilder(intent)
                    builder.putString("path", tempImageFile!!.absolutePath)
                    builder.withLevel(level)
                    builder.putBoolean("post_Image", true)
                    builder.putBoolean("show_title", true)
                    builder.putString("category_id", category.id)
                    builder.putString("feature_id", featureId)

                    builder.build()

                    startActivityForResult(intent, 1002)
                    // Cleared right after launch because the path already travels in the intent.
                    tempImageFile = null

                } catch (e: IOException) {
                    ToastUtil.showToast(activity, localiser!!.translate("global.message.image_setting_failure"))
                    e.printStackTrace()
                }

            } else ToastUtil.showToast(activity, localiser!!.translate("global.message.image_setting_failure"))
        }
    }


    /**
     * EventBus delivers PostEvent here by method name. Only items whose type equals Post.type are
     * parsed into Post2 and passed to updateItem; other types, or events before the first load,
     * are dropped.
     */
    fun onEvent(event: PostEvent) {
        val post = if (event.type == Post.type) Post2(JsonHelper.parseJsonObject(event.item)) else null
        if (adapter != null && post != null) {
            adapter!!.updateItem(post)
        }
    }

    /**
     * Same filtering as the PostEvent handler, but the matching post is removed from the adapter
     * instead of updated.
     */
    fun onEvent(event: PostActionEvent) {
        val post = if (event.type == Post.type) Post2(JsonHelper.parseJsonObject(event.item)) else null
        if (adapter != null && post != null) {
            adapter!!.removeItem(post)
        }
    }


}
