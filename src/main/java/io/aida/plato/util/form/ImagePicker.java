/*
 * Lets the user pick a picture from the gallery or take one with the camera, then starts a UCrop
 * session fixed to the given aspect ratio. showPickerSheet is the entry point: after a Dexter
 * permission check it launches the gallery chooser with request code 1001 or the camera with
 * request code 1000. The host activity must send those results back, calling handleGalleryResult
 * with the gallery data or cropPhoto after the camera. The photoFile field carries the working
 * file between these calls, and the crop is written over that same file.
 */
package io.aida.plato.util.form;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.thoughtworks.live2018.R;
import com.yalantis.ucrop.UCrop;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.base.LocalizedStrings;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.util.FileUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;

public final class ImagePicker {
    private final Activity activity;
    private final BottomSheetLayout bottomSheet;
    /**
     * Crop width-to-height ratio, handed to UCrop as getX() by getY().
     */
    private final Point aspectRatio;
    private final ThemeStyler cropSettings;
    private final LocalizedStrings textProvider;

    /**
     * Working image file, set by openCameraIntent before the camera launches and by saveBitmap
     * after a gallery pick; the two crop methods read it, and UCrop writes the crop over it.
     */
    private File photoFile;
    private final OrganisationLevel level;

    public ImagePicker(OrganisationLevel level, Activity activity, BottomSheetLayout bottomsheet, Point aspectRatio) {
        this.level = level;
        this.activity = activity;
        this.bottomSheet = bottomsheet;
        this.aspectRatio = aspectRatio;
        this.cropSettings = new ThemeStyler(activity, level);
        this.textProvider = new LocalizedStrings(activity, level);

    }

    public final BottomSheetLayout getBottomSheet() {
        return bottomSheet;
    }

    public final Activity getActivity() {
        return activity;
    }

    public final void showPickerSheet(boolean allowGallery) {
        // Without the gallery option the camera is opened directly
        if (!allowGallery) {
            checkCameraPermission();
            return;
        }

        // Runs when a sheet item is tapped: it closes the sheet before opening the next screen and
        // returns true to mark the click as handled.
        MenuSheetView.OnMenuItemClickListener sheetListener = (MenuItem item) -> {
            if (bottomSheet.isSheetShowing()) {
                bottomSheet.dismissSheet();
            }

            Intrinsics.checkExpressionValueIsNotNull(item, "item");
            if (item.getItemId() == R.id.from_gallery) {
                openFilePicker(1001, "image/*");
            } else if (item.getItemId() == R.id.take_photo) {
                checkCameraPermission();
            }

            return true;
        };

        MenuSheetView sheet = new MenuSheetView(activity, MenuSheetView.MenuType.LIST, textProvider.getString("profile.labels.new_profile_pic"), sheetListener);

        // The titles from the inflated menu are replaced with localized strings; the intrinsic
        // checks below throw if either id is missing from R.menu.pick_image.
        sheet.inflateMenu(R.menu.pick_image);
        Menu menu = sheet.getMenu();
        MenuItem gallery = menu.findItem(R.id.from_gallery);
        MenuItem take = menu.findItem(R.id.take_photo);
        Intrinsics.checkExpressionValueIsNotNull(gallery, "gallery");
        gallery.setTitle(textProvider.getString("timeline.labels.from_gallery"));
        Intrinsics.checkExpressionValueIsNotNull(take, "take");
        take.setTitle(textProvider.getString("timeline.labels.take_photo"));

        bottomSheet.showWithSheetView(sheet);
    }


    /**
     * The camera opens only after the CAMERA permission is granted; a denial falls to the default
     * handling inherited from BasePermissionListener, since only onPermissionGranted is
     * overridden.
     */
    private final void checkCameraPermission() {
        PermissionListener listener = new BasePermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                openCameraIntent();
            }
        };

        Dexter.withActivity(activity)
                .withPermission(Manifest.permission.CAMERA)
                .withListener(listener)
                .check();
    }


    /**
     * Called after the camera returns. Any exception, including photoFile still being null because
     * no capture was started, becomes a failure toast instead of escaping.
     */
    public final void cropPhoto() {
        try {
            UCrop.Options options = new UCrop.Options();
            options.setToolbarColor(cropSettings.getSecondaryColor());
            options.setActiveWidgetColor(cropSettings.getAccentColor());
            options.setStatusBarColor(cropSettings.getHighlightColor());
            options.setToolbarWidgetColor(cropSettings.getSecondaryTextColor());

            // Source and destination are the same working file, so the cropped image replaces the
            // photo.
            Uri sourceUri = Uri.fromFile(new File(photoFile.getAbsolutePath()));
            UCrop uCrop = UCrop.of(sourceUri, Uri.fromFile(new File(photoFile.getAbsolutePath())));

            uCrop.withAspectRatio(aspectRatio.getX(), aspectRatio.getY());

            uCrop.withOptions(options);
            uCrop.start(activity);
        } catch (Exception e) {
            ToastUtil.showToast(activity, textProvider.getString("global.message.image_setting_failure"));
            e.printStackTrace();
        }
    }

    /**
     * Reads the picked image through the content resolver, copies it into a new temporary file
     * with saveBitmap (which sets photoFile) and starts UCrop on that copy. Only an IOException is
     * turned into a failure toast here.
     */
    public final void handleGalleryResult(Intent data) {
        Uri returnUri = data.getData();
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), returnUri);
            // Copying into a local file gives UCrop a file URI that serves as both source and
            // destination below.
            saveBitmap(bitmap);
            UCrop.Options options = new UCrop.Options();
            options.setToolbarColor(cropSettings.getSecondaryColor());
            options.setActiveWidgetColor(cropSettings.getAccentColor());
            options.setStatusBarColor(cropSettings.getHighlightColor());
            options.setToolbarWidgetColor(cropSettings.getSecondaryTextColor());
            Uri sourceUri = Uri.fromFile(new File(photoFile.getAbsolutePath()));


            UCrop uCrop = UCrop.of(sourceUri, sourceUri);
            uCrop.withAspectRatio(aspectRatio.getX(), aspectRatio.getY());

            uCrop.withOptions(options);
            uCrop.start(activity);
        } catch (IOException e) {
            ToastUtil.showToast(activity, textProvider.getString("global.message.image_setting_failure"));
            e.printStackTrace();
        }
    }

    //-------------------------------------------------------------------------
    // Camera

    private final void openCameraIntent() {
        // Creates an empty temporary file, stores it in photoFile and starts the camera with
        // request code 1000. If no temp directory is available, it only shows the failure toast.
        File dir = null;

        try {
            dir = FileUtils.getTempDir(activity, level);
        } catch (IOException e) {
            ToastUtil.showToast(activity, textProvider.getString("global.message.image_setting_failure"));
            return;
        }

        // photoFile must be set before the camera starts, because cropPhoto reads it when the
        // result comes back.
        photoFile = createImageFile(dir);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        IntentBuilder builder = new IntentBuilder(intent);
        // The file URI of photoFile goes in as MediaStore.EXTRA_OUTPUT, the location where the
        // camera app writes the full-size picture.
        builder.putParcelable(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        builder.apply();

        activity.startActivityForResult(intent, 1000);
    }


    //-------------------------------------------------------------------------
    // Files and storage

    private File createImageFile(File dir) {
        // A random UUID name keeps each capture from overwriting another one in the shared temp
        // directory.
        String fileName = UUID.randomUUID().toString() + ".png";
        File file = new File(dir, fileName);

        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            // ignored: the file is returned even if it could not be created
        }
        return file;
    }

    /**
     * Writes the bitmap to a new UUID-named PNG in the temp directory and makes that file the
     * working photoFile. If the temp directory can't be obtained, it shows the failure toast,
     * leaves photoFile unchanged and still returns the bitmap. Anything FileUtils.saveBitmap
     * throws reaches the caller.
     */
    private final Bitmap saveBitmap(Bitmap bitmap) throws IOException {
        File dir = null;

        try {
            dir = FileUtils.getTempDir(activity, level);
        } catch (IOException e) {
            ToastUtil.showToast(activity, textProvider.getString("global.message.image_setting_failure"));
            return bitmap;
        }
        File photo = new File(dir, UUID.randomUUID().toString() + ".png");
        FileUtils.saveBitmap(bitmap, photo);
        photoFile = new File(photo.getPath());
        return bitmap;
    }

    /**
     * Asks for READ_EXTERNAL_STORAGE, then opens a document chooser filtered by mimeType. The
     * choice comes back to the activity under the given request code, which is 1001 from the
     * sheet.
     */
    private final void openFilePicker(int mediaFiles, String mimeType) {
        PermissionListener listener = new BasePermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                Intent intent;
                intent = new Intent();
                intent.setType(mimeType);
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                activity.startActivityForResult(
                        Intent.createChooser(intent, "Select File"),
                        mediaFiles);
            }
        };

        Dexter.withActivity(activity)
                .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(listener)
                .check();
    }

}
