/*
 * Composes a post as plain text, as an image, or as a local video, and submits it through
 * PostRepository. Launch extras choose the mode and the source paths, and setupViewState shows the
 * matching image or video section and sends the post button to submitText, submitImage or
 * uploadVideo. An image can come from the launch path, the camera or the gallery; it ends up as a
 * local file that a square uCrop pass overwrites in place before it is submitted. A video is first
 * uploaded to S3, and only when the transfer completes is a thumbnail taken and the post created
 * with the object's URL. imagePath, isImagePost and tempImageFile are shared between the pickers
 * and onActivityResult.
 */
package io.aida.plato.activities.posts;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;
import com.thoughtworks.live2018.R;
import com.yalantis.ucrop.UCrop;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import io.aida.plato.PreferenceStore;
import io.aida.plato.activities.navigation.NavigationActivity2;
import io.aida.plato.activities.timeline.TimelineSettings;
import io.aida.plato.components.auth.CognitoIdentityProvider;
import io.aida.plato.feature.PostRepository;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.feature.UserAuthService;
import io.aida.plato.models.Feature;
import io.aida.plato.models.Post2;
import io.aida.plato.models.User;
import io.aida.plato.util.AccessGuard;
import io.aida.plato.util.FileUtils;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ToastUtil;
import io.aida.plato.avatar.BitmapWriter;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public final class NewPostActivity extends NavigationActivity2 {

    /**
     * Passed as the suffix to File.createTempFile, which appends it as given, so gallery temp
     * files end in "png" with no dot before it.
     */
    public static final String FILE_EXTENSION = "png";
    /**
     * Request codes that onActivityResult uses to tell gallery results from camera results; they
     * must differ from each other and from UCrop.REQUEST_CROP.
     */
    public static final int PICK_IMAGE_REQUEST = 1001;
    public static final int CAMERA_REQUEST = 1000;
    private ImageView cropImageView;
    private TransferUtility transferUtility;
    private TextView messageView;
    private TextView titleView;
    /**
     * Starts as the "path" extra and is replaced by the camera or gallery temp file; the crop then
     * overwrites this same file, and submitImage uploads it.
     */
    private String imagePath;
    private String videoPath;
    private Bitmap cameraBitmap;
    private ImageView cameraView;
    /**
     * Set from the launch extra and also switched to true once a camera or gallery image is ready;
     * it picks submitImage on post and keeps the picker box from showing in setupViewState.
     */
    private boolean isImagePost;
    private boolean isVideoPost;
    private Button postButton;
    /**
     * File being filled by the camera or gallery flow, set by launchCamera or saveBitmapToTempFile
     * and read in onActivityResult, which copies its path into imagePath or deletes it and then
     * clears the field.
     */
    private File tempImageFile;
    private PostRepository postPresenter;
    private String featureId;
    private String categoryId;
    private Feature post;
    private TimelineSettings timelineHelper;
    private View overlayView;
    private View containerView;
    private View imageContainer;
    private View videoContainer;
    private PlayerView playerView;
    private MaterialProgressBar progressBar;
    private boolean showTitle;
    /**
     * Listener and observer of the current S3 upload, kept as fields for the length of the
     * transfer.
     */
    private TransferListener transferListener;
    private TransferObserver transferObserver;

    @Override
    public void findViews() {
        cropImageView = findViewById(R.id.cropImageView);
        cameraView = findViewById(R.id.camera);
        messageView = findViewById(R.id.message);
        titleView = findViewById(R.id.title_text);
        overlayView = findViewById(R.id.overlay);
        containerView = findViewById(R.id.container);
        imageContainer = findViewById(R.id.image_container);
        videoContainer = findViewById(R.id.video_container);
        playerView = findViewById(R.id.video_player);
        setBottomSheet(findViewById(R.id.bottomsheet));
        postButton = findViewById(R.id.post);
        progressBar = findViewById(R.id.video_progress);
    }

    @Override
    public void setupViewState() {
        // Every section starts hidden and is shown again by mode; cropImageView is INVISIBLE
        // rather than GONE, so it keeps its layout space.
        cropImageView.setVisibility(View.INVISIBLE);
        imageContainer.setVisibility(View.GONE);
        videoContainer.setVisibility(View.GONE);

        if (showTitle){
            titleView.setVisibility(View.VISIBLE);
        }else{
            titleView.setVisibility(View.GONE);
        }

        /**
         * The image section should display if 1) postImage is enabled and 2) this is not an imagePost
         * If this is an imagePost, the image section is added by showImagePreview()
         * An imagePost cannot get the image picker to override the image chosen firstly
         */
        if (timelineHelper.isPostImage() && !isImagePost){
            imageContainer.setVisibility(View.VISIBLE);
        }
        if (isVideoPost){
            videoContainer.setVisibility(View.VISIBLE);
            // Video mode hides the image section even when postImage is enabled in the timeline
            // settings.
            imageContainer.setVisibility(View.GONE);
            final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(this).build();
            final AdaptiveTrackSelection.Factory factory = new AdaptiveTrackSelection.Factory();
            final DefaultTrackSelector trackSelector = new DefaultTrackSelector(this, factory);
            // Player with adaptive track selection and a bandwidth meter; onDestroy releases it.
            final SimpleExoPlayer simpleExoPlayer = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();
            // videoPath must be non-null here because it goes straight into new File; the player
            // plays the local file before any upload.
            final Uri mp4VideoUri = Uri.fromFile(new File(videoPath));
            final DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, "ua");
            final DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            final ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(mp4VideoUri));

            playerView.setPlayer(simpleExoPlayer);
            simpleExoPlayer.prepare(videoSource);
            // Playback starts on its own as soon as the source is prepared.
            simpleExoPlayer.setPlayWhenReady(true);
        }

        // Returns at once unless isImagePost; otherwise it checks imagePath and opens the crop
        // screen.
        showImagePreview();

        // The picker sheet opens only when AccessGuard allows the current level.
        cameraView.setOnClickListener(view -> AccessGuard.runIfAllowed(NewPostActivity.this, level(), this::showImagePickerSheet));

        // Both fields are trimmed, so whitespace-only input counts as empty in validation; the
        // branch order makes image mode win when both the image and video flags are set.
        postButton.setOnClickListener(view -> {
            final String title = titleView.getText().toString().trim();
            final String message = messageView.getText().toString().trim();

            if (isImagePost) {
                submitImage(title, message);
            } else if (isVideoPost) {
                uploadVideo(title, message);
            } else {
                submitText(title, message);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_post;
    }

    @Override
    protected String getTitleText() {
        return localization().getString("post.labels.new");
    }

    @Override
    public void bindViewData(){
        theme().applyTextStyle(Arrays.asList(messageView, titleView));

        theme().applyAccentButtonStyle(Arrays.asList(postButton));
        theme().applyCardBackground(containerView);

        // The theme text color is used at 30% alpha for the image box and at 5% for the message
        // field, so both backgrounds follow the theme.
        imageContainer.setBackgroundColor(ImageUtils.applyAlpha(theme().getTextColor(), 0.3f));
        cameraView.setImageBitmap(cameraBitmap);

        titleView.setHint( localization().getString("post.title.hint"));
        messageView.setHint( localization().getString("post.message.hint"));

        postButton.setText( localization().getString("post.labels.post"));
        postButton.setEnabled(true);
        messageView.setBackgroundColor(ImageUtils.applyAlpha(theme().getTextColor(), 0.05f));

        // ColorStateList uses the first state set that matches, but all four entries map to the
        // accent color, so the progress bar tint is the accent color in every state.
        int[][] states = new int[][] {
                new int[] {android.R.attr.state_enabled}, // enabled
                new int[] {-android.R.attr.state_enabled}, // disabled
                new int[] {-android.R.attr.state_checked}, // unchecked
                new int[] { android.R.attr.state_pressed}  // pressed
        };

        int[] colors = new int[] {
                theme().getAccentColor(),
                theme().getAccentColor(),
                theme().getAccentColor(),
                theme().getAccentColor()
        };

        ColorStateList myList = new ColorStateList(states, colors);
        progressBar.setProgressTintList(myList);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are required, since getExtras() is used without a null check; feature_id must
        // also resolve to a feature, because its config is read right away.
        final Bundle bundle = getIntent().getExtras();
        featureId = bundle.getString("feature_id");
        categoryId = bundle.getString("category_id");
        // Both mode flags default to false, so without them the screen makes a text post.
        isImagePost = bundle.getBoolean("post_Image", false);
        isVideoPost = bundle.getBoolean("post_video", false);
        showTitle = bundle.getBoolean("show_title", false);
        imagePath = bundle.getString("path");
        videoPath = bundle.getString("video_path");
        post = currentApp().getFeature(featureId);
        // These fields are assigned before setupViewState2(); setupViewState reads showTitle,
        // isImagePost, isVideoPost and timelineHelper.
        timelineHelper = new TimelineSettings(post.getConfig());

        postPresenter = new PostRepository(this, featureId, level());

        setupViewState2();


        // Tinted camera icon that bindViewData puts into cameraView.
        cameraBitmap = ImageUtils.getTintedBitmap(this, R.drawable.camera, theme().getIconColor());
        ImageUtils.getTintedBitmap(this, R.drawable.facebook_selected, theme().getSelectedIconColor());
    }


    private void showImagePreview() {
        // Only image posts get a preview; text and video posts keep the layout that setupViewState
        // chose.
        if (!isImagePost) {
            return;
        }

        imageContainer.setVisibility(View.VISIBLE);
        cropImageView.setVisibility(View.VISIBLE);
        cameraView.setVisibility(View.GONE);

        // A null path and a path to a missing file both end the screen with the same toast, since
        // there is nothing to crop.
        if (imagePath != null) {
            if (!(new File(imagePath).exists())) {
                ToastUtil.showToast(NewPostActivity.this, localization().getString("post.message.image_not_found"));
                closeScreen();
                return;
            }
        } else {
            ToastUtil.showToast(NewPostActivity.this, localization().getString("post.message.image_not_found"));
            closeScreen();
            return;
        }

        final UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(theme().getPrimaryColor());
        options.setActiveWidgetColor(theme().getAccentColor());
        options.setStatusBarColor(theme().getPrimaryDarkColor());
        options.setToolbarWidgetColor(theme().getToolbarTextColor());

        // Source and destination are the same file, so the 1:1 crop overwrites imagePath in place;
        // the result comes back to onActivityResult with UCrop.REQUEST_CROP.
        UCrop.of(Uri.fromFile(new File(imagePath)), Uri.fromFile(new File(imagePath)))
                .withAspectRatio(1, 1)
                .withOptions(options)
                .start(NewPostActivity.this);
    }

    /**
     * Builds a bottom sheet with gallery and camera entries; each entry asks for its permission
     * through Dexter before it opens its picker.
     */
    private void showImagePickerSheet() {
        final MenuSheetView menuSheetView =
                new MenuSheetView(NewPostActivity.this, MenuSheetView.MenuType.LIST, localization().getString("timeline.labels.upload_photo"), item -> {
                    // Any tap closes the sheet before the chosen action runs.
                    if (getBottomSheet().isSheetShowing()) {
                        getBottomSheet().dismissSheet();
                    }
                    if (item.getItemId() == R.id.from_gallery) {
                        // Only onPermissionGranted is overridden, so a denied permission closes
                        // the sheet and does nothing else.
                        Dexter.withActivity(NewPostActivity.this)
                                .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                                .withListener(new BasePermissionListener() {

                                    @Override
                                    public void onPermissionGranted(PermissionGrantedResponse response) {
                                        Intent intent = new Intent();
                                        intent.setType("image/*");
                                        intent.setAction(Intent.ACTION_GET_CONTENT);
                                        // The chosen image comes back to onActivityResult under
                                        // PICK_IMAGE_REQUEST as a content URI in the result data.
                                        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
                                    }
                                }).check();
                    } else if (item.getItemId() == R.id.take_photo) {
                        Dexter.withActivity(NewPostActivity.this)
                                .withPermission(Manifest.permission.CAMERA)
                                .withListener(new BasePermissionListener() {

                                    @Override
                                    public void onPermissionGranted(PermissionGrantedResponse response) {
                                        launchCamera();
                                    }
                                }).check();
                    }
                    // Returns true for every item, so each click counts as handled.
                    return true;
                });
        // Item titles are replaced with localized strings after inflation, before the sheet is
        // shown.
        menuSheetView.inflateMenu(R.menu.pick_image);
        final Menu menu = menuSheetView.getMenu();
        final MenuItem gallery = menu.findItem(R.id.from_gallery);
        final MenuItem take = menu.findItem(R.id.take_photo);

        gallery.setTitle(localization().getString("timeline.labels.from_gallery"));
        take.setTitle(localization().getString("timeline.labels.take_photo"));
        getBottomSheet().showWithSheetView(menuSheetView);
    }


    /**
     * Creates the destination file first and launches nothing if that fails; the camera app writes
     * into tempImageFile through EXTRA_OUTPUT, and onActivityResult reads the same field under
     * CAMERA_REQUEST.
     */
    private void launchCamera() {
        try {
            final File dir = FileUtils.getUserImagesDir(this, level());
            tempImageFile = createImageFile(dir);
        } catch (IOException e) {
            ToastUtil.showToast(this, localization().getString("global.message.image_setting_failure"));
            return;
        }
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        IntentBuilder intentBuilder = new IntentBuilder(intent);
        intentBuilder.putParcelable(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempImageFile));
        intentBuilder.apply();
        startActivityForResult(intent, CAMERA_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On a successful crop the cropped file is shown in cropImageView.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            Uri resultUri = UCrop.getOutput(data);
            cropImageView.setImageURI(resultUri);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // This branch checks only the result code, so any result that carries
            // UCrop.RESULT_ERROR shows the toast and closes the screen.
            ToastUtil.showToast(NewPostActivity.this, localization().getString("post.message.crop_image_failed"));
            closeScreen();
        } else if (resultCode == RESULT_CANCELED && requestCode == UCrop.REQUEST_CROP) {
            // Cancelling the crop also closes the screen.
            closeScreen();
        }
        // A successful capture makes this an image post and starts the crop; a failed or cancelled
        // one deletes the empty file. In both cases the field is cleared so a later result cannot
        // reuse it.
        if (requestCode == CAMERA_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                imagePath = tempImageFile.getAbsolutePath();
                isImagePost = true;
                showImagePreview();
            } else {
                if (tempImageFile != null) {
                    tempImageFile.delete();
                }
            }
            tempImageFile = null;
        }

        // The picked content is decoded to a Bitmap and written to a cache file, because
        // showImagePreview and the crop work from a file path, not a content URI.
        if (requestCode == PICK_IMAGE_REQUEST) {
            if (resultCode == RESULT_OK && data != null) {
                final Uri imageUri = data.getData();
                try {
                    final Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                    saveBitmapToTempFile(bitmap);
                    imagePath = tempImageFile.getAbsolutePath();
                    isImagePost = true;
                    showImagePreview();
                } catch (IOException e) {
                    ToastUtil.showToast(this, localization().getString("global.message.image_setting_failure"));
                    e.printStackTrace();
                    // This return skips the clearing below, so tempImageFile stays set after a
                    // decode or write failure.
                    return;
                }
                tempImageFile = null;
            } else {
                // A cancelled gallery pick, or one with no data, also shows the failure toast.
                ToastUtil.showToast(this, localization().getString("global.message.image_setting_failure"));
            }
        }
    }

    /**
     * Makes an empty file named with a random UUID plus ".png" inside the given directory,
     * creating missing parent directories first; createNewFile throws IOException when the file
     * cannot be created.
     */
    private File createImageFile(final File file) throws IOException {
        File image = new File(file, UUID.randomUUID().toString() + ".png");
        image.getParentFile().mkdirs();
        image.createNewFile();
        return image;
    }

    /**
     * Uploads the video to S3 and, once the transfer completes, extracts a thumbnail and creates
     * the post that points at the uploaded object.
     */
    private void uploadVideo(String title, String message){
        // The button stays disabled until a failure path enables it again or a successful post
        // closes the screen.
        postButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);

        final String s3Bucket = currentApp().getAppConfig().getS3Bucket();
        final String cognitoRole = currentApp().getAppConfig().getCognitoRole();
        final String awsAccountId = "YOUR_AWS_ACCOUNT_ID";
        final Regions awsRegion = Regions.AP_SOUTHEAST_1;
        // Credentials come from Cognito through the app's CognitoIdentityProvider and are cached
        // by the caching provider; the region is fixed to ap-southeast-1 for the credentials and
        // for the S3 client.
        final CognitoCachingCredentialsProvider cachingProvider = new CognitoCachingCredentialsProvider(
                NewPostActivity.this,
                new CognitoIdentityProvider(NewPostActivity.this, level(), awsAccountId, cognitoRole, awsRegion),
                Regions.AP_SOUTHEAST_1
        );

        final AmazonS3Client client = new AmazonS3Client(cachingProvider);
        client.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1));

        transferUtility = new TransferUtility(client, this);

        final UserAuthService usa = new UserAuthService(this, level());
        final User currentUser = usa.getCurrentUser();
        final File file = new File(videoPath);
        // For a file "clip.mp4", title1 is "posts/videos/clip.mp4" and the replace gives
        // "posts/videos/<appId>/<userId>_clip.mp4", so keys are grouped by app and prefixed with
        // the user id; getCurrentUser() must return a user here.
        final String title1 = "posts/videos/" + file.getName();
        final String name = file.getName();
        String s3Key = title1.replace(name, currentApp().getId() + "/" + currentUser.getId() + "_" + file.getName());
        // The transfer starts with this call, and the listener is attached to the returned
        // observer below.
        this.transferObserver = transferUtility.upload(s3Bucket, s3Key, file);

        this.transferListener = new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only COMPLETED is handled here; other states such as FAILED or CANCELED cause no
                // action in this method.
                if (TransferState.COMPLETED == state) {
                    File imageFile;
                    try{
                        // Generate thumbnail from a frame near the start of the video
                        MediaMetadataRetriever m = new MediaMetadataRetriever();
                        m.setDataSource(videoPath);
                        // getFrameAtTime takes microseconds, so 2000 is a frame two milliseconds
                        // into the video.
                        Bitmap bitmap = m.getFrameAtTime(2000);
                        imageFile = FileUtils.createTempImageFile(NewPostActivity.this, level());
                        BitmapWriter.write(bitmap, imageFile);
                    }catch (Exception e){
                        // A failure while reading the frame or writing the thumbnail stops the
                        // post, enables the button again and hides the progress bar.
                        ToastUtil.showToast(NewPostActivity.this, localization().getString("post.message.error"));
                        postButton.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                        return;
                    }
                    overlayView.setVisibility(View.VISIBLE);
                    postPresenter.createPost(title, message, imageFile, "https://" + s3Bucket + "/" + s3Key, categoryId, false, null, new ResultCallback<Post2>() {
                        @Override
                        public void onFailure(List<String> errors) {
                            overlayView.setVisibility(View.GONE);
                            ToastUtil.showToast(NewPostActivity.this, localization().getString("post.message.error"));
                            postButton.setEnabled(true);
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onSuccess(Post2 data) {
                            ToastUtil.showLongToast(NewPostActivity.this, localization().getString("post.message.success"));
                            setResult(RESULT_OK);
                            closeScreen();
                        }
                    });
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // For 512 of 2048 bytes this gives (512 / 2048f) * 100 = 25; the float division
                // matters because dividing the two longs would give 0 for any partial upload.
                int percentage = (int) ((bytesCurrent / (float) bytesTotal) * 100);
                progressBar.setProgress(percentage);
                //Display percentage transfered to user
            }

            // An upload error shows a toast and enables the button again.
            @Override
            public void onError(int id, Exception ex) {
                ToastUtil.showToast(NewPostActivity.this, "Failed to upload video");
                postButton.setEnabled(true);
            }
        };
        transferObserver.setTransferListener(this.transferListener);
    }

    /**
     * Writes the bitmap to a new file in the app cache directory and stores that file in
     * tempImageFile, which onActivityResult then copies into imagePath; it returns the same bitmap
     * it was given.
     */
    private Bitmap saveBitmapToTempFile(Bitmap bitmap) throws IOException {
        final File cacheDir = getCacheDir();
        final File temp = File.createTempFile(UUID.randomUUID().toString(), FILE_EXTENSION, cacheDir);
        FileUtils.saveBitmap(bitmap, temp);
        this.tempImageFile = new File(temp.getPath());
        return bitmap;
    }

    /**
     * Sends a text-only post, with no image, media URL or extra id, after a login check and a
     * check on the fields.
     */
    private void submitText(String title, String message) {
        overlayView.setVisibility(View.VISIBLE);

        // A text post needs a logged-in user at this level; otherwise the overlay is removed and a
        // login alert is shown.
        if (PreferenceStore.AccessChecks.isLoggedIn(this, level())) {

            // && binds before ||, so input is rejected when the message is empty, or when the
            // title is shown and empty.
            if (showTitle && title.length() == 0 || message.length() == 0) {
                overlayView.setVisibility(View.GONE);
                ToastUtil.showAlertToast(NewPostActivity.this, localization().getString("post.message.validation"));
                hideKeyboard();
            } else {
                // The button stays disabled until onFailure enables it again or onSuccess closes
                // the screen.
                postButton.setEnabled(false);
                postPresenter.createPost(title, message, null, null, categoryId, false, null, new ResultCallback<Post2>() {
                    @Override
                    public void onFailure(List<String> errors) {
                        overlayView.setVisibility(View.GONE);
                        ToastUtil.showToast(NewPostActivity.this, localization().getString("post.message.error"));
                        postButton.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(Post2 data) {
                        ToastUtil.showLongToast(NewPostActivity.this, localization().getString("post.message.success"));
                        setResult(RESULT_OK);
                        closeScreen();
                    }
                });
            }
        } else {
            overlayView.setVisibility(View.GONE);
            ToastUtil.showToast(NewPostActivity.this, localization().getString("login.alert.message"));
            hideKeyboard();
        }
    }

    /**
     * Only the title is checked, and only when it is shown, so an image post may have an empty
     * message; the file sent is whatever the crop left at imagePath, and a fresh random UUID
     * string is passed on each submit.
     */
    private void submitImage(String title, String message) {
        overlayView.setVisibility(View.VISIBLE);
        if (showTitle && title.length() == 0 ) {
            overlayView.setVisibility(View.GONE);
            ToastUtil.showAlertToast(NewPostActivity.this, localization().getString("post.message.validation"));
            hideKeyboard();
        } else {

            postButton.setEnabled(false);
            postPresenter.createPost(title, message, new File(imagePath), null, categoryId, false, UUID.randomUUID().toString(), new ResultCallback<Post2>() {
                @Override
                public void onFailure(List<String> errors) {
                    overlayView.setVisibility(View.GONE);
                    ToastUtil.showToast(NewPostActivity.this, localization().getString("post.message.error"));
                    postButton.setEnabled(true);
                }

                @Override
                public void onSuccess(Post2 data) {
                    // Success closes the screen without the success toast that text and video
                    // posts show.
                    setResult(RESULT_OK);
                    closeScreen();
                }
            });
        }
    }

    @Override
    protected void onPostHook() {

    }

    @Override
    protected void onDestroy() {
        // Releases the player built in setupViewState; non-video screens never set a player, so
        // both checks are needed.
        if (playerView != null && playerView.getPlayer() != null) {
            playerView.getPlayer().release();
            playerView.setPlayer(null);
        }
        super.onDestroy();
    }
}
