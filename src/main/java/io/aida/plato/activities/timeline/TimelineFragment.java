/*
 * Shows one feature's timeline as a RecyclerView of posts, activity items and profile items, and
 * lets users start text, photo or video posts from a floating action menu. onCreate reads the
 * feature id, builds TimelineSettings from the feature's config and creates the TimelineItemsFeed
 * loader. loadData binds the views, setupViews wires the buttons, onViewInflated hides what the
 * settings disallow, and initViews loads the first page and builds the adapter. Capture flows go
 * through startActivityForResult, with photoFile shared between steps and kept across recreation,
 * and onActivityResult forwards each result to NewPostActivity. EventBus PostEvent and
 * PostActionEvent messages insert or update items in the live adapter.
 */
package io.aida.plato.activities.timeline;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;
import com.karumi.dexter.listener.single.BasePermissionListener;
import com.thoughtworks.live2018.R;

import de.greenrobot.event.EventBus;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.admin.AdminModalActivity;
import io.aida.plato.activities.posts.NewPostActivity;
import io.aida.plato.activities.posts.PostActionEvent;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.components.camera.CameraActivity;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.components.floatingactionbutton.FloatingActionsMenu;
import io.aida.plato.components.likes.EndlessScrollListener;
import io.aida.plato.components.likes.FilterableSortedAdapter;
import io.aida.plato.feature.GuardedDispatcher;
import io.aida.plato.feature.TimelineItemsFeed;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.ActivityItem;
import io.aida.plato.models.App;
import io.aida.plato.models.Feature;
import io.aida.plato.models.FeatureConfig;
import io.aida.plato.models.Post2;
import io.aida.plato.models.ProfileItem;
import io.aida.plato.models.TimelineItem;
import io.aida.plato.models.TimelineItemList;
import io.aida.plato.models.User;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.base.LocalizedStrings;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.util.AccessGuard;
import io.aida.plato.util.FileUtils;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.Refreshable;
import io.aida.plato.util.ToastUtil;
import io.aida.plato.util.json.JsonHelper;
import io.aida.plato.recyclerview.RecyclerViewUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Objects;
import java.util.UUID;

/**
 * Fragment for one feature's timeline. It relies on the base class for getLevel(), getLocaliser(),
 * getThemer(), the tracker and the view lifecycle hooks it overrides.
 */
public final class TimelineFragment extends BaseFragment {

    /**
     * Paged source of timeline items, created in onCreate. initViews uses it for the first load
     * and onRefresh for reloads; both throw NullPointerException if it is still null.
     */
    private TimelineItemsFeed loader;

    /**
     * Set only when the first load returns in initViews. Until then both onEvent handlers and
     * stopTracking skip it because it is null.
     */
    private TimelineAdapter adapter;

    /**
     * Expandable menu holding the four action buttons. Expanding and collapsing it toggles the
     * overlay, and each button collapses it before acting.
     */
    private FloatingActionsMenu fabMenu;

    private RecyclerView recyclerView;

    private FloatingActionButton postButton;

    private FloatingActionButton cameraButton;

    private FloatingActionButton videoButton;

    private FloatingActionButton adminButton;

    /**
     * Per-feature posting rules built from the FeatureConfig in onCreate. onViewInflated reads its
     * allow flags and recordVideo reads its maximum video length.
     */
    private TimelineSettings timelineAccess;

    /**
     * Host for the photo-source menu sheet; it is also handed to the adapter in initViews.
     */
    private BottomSheetLayout bottomSheet;

    /**
     * File shared between the steps of an image flow. takePhoto sets it as the camera output, the
     * gallery branch sets it to the cached copy, and onActivityResult reads it and then clears it.
     * It is saved under photo_file and restored in onCreate, so a camera result still finds it
     * after recreation.
     */
    private File photoFile;

    /**
     * Visible only while the action menu is expanded.
     */
    private View overlay;

    /**
     * Taken from the feature_id argument in onCreate. It is sent with every NewPostActivity and
     * CameraActivity launch and passed to the adapter.
     */
    private String featureId;

    private LinearLayoutManager layoutManager;

    /**
     * Set true when NewPostActivity returns RESULT_OK for request 1002. Only the static accessors
     * read or change it here.
     */
    private boolean postCreated;

    /**
     * Bound and hidden in loadData.
     */
    private View loadingContainer;
    /**
     * Emptied by clearCache when it is not null.
     */
    private HashMap viewCache;

    /**
     * Attaches the overlay toggle to the menu and a click handler to each of the post, admin,
     * camera and video buttons. Each handler hands a Refreshable to AccessGuard.runIfAllowed along
     * with the activity and level, so the menu collapse and the launch happen inside refresh().
     * Throws NullPointerException if any of these views is still unbound, so loadData must have
     * run first.
     */
    private final void setupFabListeners() {
        FloatingActionsMenu menu = fabMenu;
        if (menu == null) {
            throw new NullPointerException();
        }
        menu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuCollapsed() {
                // Reads the overlay through the static accessor. A null overlay means loadData has
                // not bound it yet.
                View overlayView = TimelineFragment.getOverlay(TimelineFragment.this);
                if (overlayView == null) {
                    throw new NullPointerException();
                } else {
                    overlayView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onMenuExpanded() {
                View overlayView = TimelineFragment.getOverlay(TimelineFragment.this);
                if (overlayView == null) {
                    throw new NullPointerException();
                } else {
                    overlayView.setVisibility(View.VISIBLE);
                }
            }
        });
        ImageButton postBtn = postButton;
        if (postBtn == null) {
            throw new NullPointerException();
        } else {
            postBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    AccessGuard.runIfAllowed(TimelineFragment.this.getActivity(), TimelineFragment.getPlatoComponent(TimelineFragment.this), new Refreshable() {
                        @Override
                        public final void refresh() {
                            FloatingActionsMenu menu1 = TimelineFragment.getFabMenu(TimelineFragment.this);
                            if (menu1 == null) {
                                throw new NullPointerException();
                            } else {
                                menu1.collapse();
                                // A text-only post: an empty path and post_Image false, so
                                // NewPostActivity gets no image to attach.
                                Intent intent = new Intent(TimelineFragment.this.getActivity(), NewPostActivity.class);
                                IntentBuilder builder = new IntentBuilder(intent);
                                builder.putString("path", "");
                                builder.withLevel(TimelineFragment.getPlatoComponent(TimelineFragment.this));
                                builder.putBoolean("post_Image", false);
                                builder.putString("feature_id", TimelineFragment.getFeatureId(TimelineFragment.this));
                                builder.apply();
                                // Request 1002 lets onActivityResult set postCreated when the post
                                // screen returns RESULT_OK.
                                TimelineFragment.this.startActivityForResult(intent, 1002);
                            }
                        }
                    });
                }
            });
            ImageButton adminBtn = adminButton;
            if (adminBtn == null) {
                throw new NullPointerException();
            } else {
                adminBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        AccessGuard.runIfAllowed(TimelineFragment.this.getActivity(), TimelineFragment.getPlatoComponent(TimelineFragment.this), new Refreshable() {
                            @Override
                            public final void refresh() {
                                FloatingActionsMenu menu1 = TimelineFragment.getFabMenu(TimelineFragment.this);
                                if (menu1 == null) {
                                    throw new NullPointerException();
                                } else {
                                    menu1.collapse();
                                    Intent intent = new Intent(TimelineFragment.this.getActivity(), AdminModalActivity.class);
                                    IntentBuilder builder = new IntentBuilder(intent);
                                    builder.withLevel(TimelineFragment.getPlatoComponent(TimelineFragment.this));
                                    builder.apply();
                                    // Started without a request code, so the admin screen's result
                                    // never reaches onActivityResult.
                                    TimelineFragment.this.startActivity(intent);
                                }
                            }
                        });
                    }
                });
                ImageButton cameraBtn = cameraButton;
                if (cameraBtn == null) {
                    throw new NullPointerException();
                } else {
                    cameraBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View it) {
                            AccessGuard.runIfAllowed(TimelineFragment.this.getActivity(), TimelineFragment.getPlatoComponent(TimelineFragment.this), new Refreshable() {
                                @Override
                                public final void refresh() {
                                    FloatingActionsMenu menu1 = TimelineFragment.getFabMenu(TimelineFragment.this);
                                    if (menu1 == null) {
                                        throw new NullPointerException();
                                    } else {
                                        menu1.collapse();
                                        // Opens the gallery-or-camera chooser sheet rather than
                                        // launching a capture directly.
                                        TimelineFragment.triggerShowImagePicker(TimelineFragment.this);
                                    }
                                }
                            });
                        }
                    });
                    ImageButton videoBtn = videoButton;
                    if (videoBtn == null) {
                        throw new NullPointerException();
                    } else {
                        videoBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View it) {
                                AccessGuard.runIfAllowed(TimelineFragment.this.getActivity(), TimelineFragment.getPlatoComponent(TimelineFragment.this), new Refreshable() {
                                    @Override
                                    public final void refresh() {
                                        FloatingActionsMenu menu1 = TimelineFragment.getFabMenu(TimelineFragment.this);
                                        if (menu1 == null) {
                                            throw new NullPointerException();
                                        } else {
                                            menu1.collapse();
                                            // recordVideo checks camera and audio permissions
                                            // before anything is launched.
                                            TimelineFragment.triggerRecordVideo(TimelineFragment.this);
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Builds a list-style MenuSheetView from the pick_image menu, localises its title and both
     * item titles, and shows it in bottomSheet. Picking an item first dismisses the sheet, then
     * asks for the permission that item needs; the launch happens only in the granted callback, so
     * a denial simply does nothing.
     */
    private final void showImagePicker() {
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            throw new NullPointerException();
        } else {
            MenuSheetView.MenuType menuType = MenuSheetView.MenuType.LIST;
            LocalizedStrings localiser = this.getLocaliser();
            if (localiser == null) {
                throw new NullPointerException();
            }
            String title = localiser.getString("timeline.labels.upload_photo");
            MenuSheetView.OnMenuItemClickListener clickListener = new MenuSheetView.OnMenuItemClickListener() {
                @Override
                public final boolean onMenuItemClick(MenuItem item) {
                    BottomSheetLayout sheet = TimelineFragment.getBottomSheet(TimelineFragment.this);
                    if (sheet == null) {
                        throw new NullPointerException();
                    }
                    // The sheet is dismissed before the next activity starts, so it is not still
                    // showing when the user comes back.
                    if (sheet.isSheetShowing()) {
                        BottomSheetLayout sheetToDismiss = TimelineFragment.getBottomSheet(TimelineFragment.this);
                        if (sheetToDismiss == null) {
                            throw new NullPointerException();
                        }
                        sheetToDismiss.dismissSheet();
                    }

                    if (item.getItemId() == R.id.from_gallery) {
                        // The gallery needs storage read access. Once it is granted, a chooser for
                        // any image type is started with request 1001.
                        Dexter.withActivity(TimelineFragment.this.getActivity()).withPermission("android.permission.READ_EXTERNAL_STORAGE").withListener(new BasePermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.setAction("android.intent.action.GET_CONTENT");
                                TimelineFragment.this.startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1001);
                            }
                        }).check();
                    } else if (item.getItemId() == R.id.take_photo) {
                        // Taking a photo needs the camera permission. Once it is granted,
                        // takePhoto creates the output file and launches the capture.
                        Dexter.withActivity(TimelineFragment.this.getActivity()).withPermission("android.permission.CAMERA").withListener(new BasePermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                TimelineFragment.triggerTakePhoto(TimelineFragment.this);
                            }
                        }).check();
                    }

                    // Returns true for every item, including ids other than the two handled above,
                    // which marks the click as consumed.
                    return true;
                }
            };
            MenuSheetView menuSheet = new MenuSheetView(activity, menuType, title, clickListener);
            // The menu is inflated before its items are looked up by id; both lookups rely on
            // pick_image containing from_gallery and take_photo.
            menuSheet.inflateMenu(R.menu.pick_image);
            Menu menu = menuSheet.getMenu();
            MenuItem gallery = menu.findItem(R.id.from_gallery);
            MenuItem take = menu.findItem(R.id.take_photo);
            LocalizedStrings galleryStrings = this.getLocaliser();
            if (galleryStrings == null) {
                throw new NullPointerException();
            }
            // Item titles are replaced with localised strings after inflation, so the text from
            // the menu resource is not what users see.
            gallery.setTitle(galleryStrings.getString("timeline.labels.from_gallery"));
            LocalizedStrings takeStrings = this.getLocaliser();
            if (takeStrings == null) {
                throw new NullPointerException();
            }
            take.setTitle(takeStrings.getString("timeline.labels.take_photo"));
            BottomSheetLayout sheet = this.bottomSheet;
            if (sheet == null) {
                throw new NullPointerException();
            } else {
                sheet.showWithSheetView(menuSheet);
            }
        }
    }

    /**
     * Creates a fresh PNG file in the user's images directory for the current level and starts the
     * camera app with that file as the output extra, using request 1000. If the directory or file
     * cannot be made, it shows the image failure toast and returns without changing photoFile.
     */
    private final void takePhoto() {
        File imageFile;
        try {
            File dir = FileUtils.getUserImagesDir(this.getActivity(), this.getLevel());
            imageFile = this.createImageFile(dir);
        } catch (IOException ex) {
            FragmentActivity activity = this.getActivity();
            LocalizedStrings localiser = this.getLocaliser();
            if (localiser == null) {
                throw new NullPointerException();
            }
            ToastUtil.showToast(activity, localiser.getString("global.message.image_setting_failure"));
            return;
        }

        // Stored before the launch so that onActivityResult, even after a restore, knows where the
        // photo was written.
        this.photoFile = imageFile;
        Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        IntentBuilder builder = new IntentBuilder(cameraIntent);
        builder.putParcelable("output", Uri.fromFile(this.photoFile));
        builder.apply();
        this.startActivityForResult(cameraIntent, 1000);
    }

    /**
     * Requests camera and audio together; nothing happens unless both are granted. On API 21 and
     * up it opens the in-app CameraActivity with the feature's maximum video length and the
     * feature id, using request 1012. Below API 21 it only shows a toast.
     */
    private final void recordVideo() {
        Dexter.withActivity(this.getActivity()).withPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO").withListener(new BaseMultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report == null) {
                    throw new NullPointerException();
                } else if (report.areAllPermissionsGranted()) {
                    // API level 21 is Android 5.0, the version named in the toast below.
                    if (Build.VERSION.SDK_INT >= 21) {
                        Intent cameraIntent = new Intent(TimelineFragment.this.getActivity(), CameraActivity.class);
                        IntentBuilder builder = new IntentBuilder(cameraIntent);
                        TimelineSettings settings = TimelineFragment.getTimelineAccess(TimelineFragment.this);
                        if (settings == null) {
                            throw new NullPointerException();
                        }

                        // The length limit comes from the feature's TimelineSettings, so each
                        // feature can cap recordings on its own.
                        builder.putInt("max_video_length", settings.getMaxVideoLength());
                        builder.putString("feature_id", TimelineFragment.getFeatureId(TimelineFragment.this));
                        builder.apply();
                        TimelineFragment.this.startActivityForResult(cameraIntent, 1012);
                    } else {
                        ToastUtil.showToast(TimelineFragment.this.getActivity(), "Requires android 5.0 LOLLIPOP and above to record video");
                    }
                }

            }
        }).check();
    }

    /**
     * The static get, set and trigger methods below let the anonymous listeners reach this
     * fragment's private fields and methods. Each one just reads, writes or forwards to a single
     * member of the fragment passed in.
     */
    public static final TimelineAdapter getAdapter(TimelineFragment fragment) {
        return fragment.adapter;
    }

    public static final boolean isPostCreated(TimelineFragment fragment) {
        return fragment.postCreated;
    }

    public static final BottomSheetLayout getBottomSheet(TimelineFragment fragment) {
        return fragment.bottomSheet;
    }

    public static final String getFeatureId(TimelineFragment fragment) {
        return fragment.featureId;
    }

    public static final FloatingActionsMenu getFabMenu(TimelineFragment fragment) {
        return fragment.fabMenu;
    }

    public static final LinearLayoutManager getLayoutManager(TimelineFragment fragment) {
        return fragment.layoutManager;
    }

    /**
     * Returns the fragment's OrganisationLevel as given by getLevel().
     */
    public static final OrganisationLevel getPlatoComponent(TimelineFragment fragment) {
        return fragment.getLevel();
    }

    public static final View getOverlay(TimelineFragment fragment) {
        return fragment.overlay;
    }

    public static final TimelineSettings getTimelineAccess(TimelineFragment fragment) {
        return fragment.timelineAccess;
    }

    public static final RecyclerView getRecyclerView(TimelineFragment fragment) {
        return fragment.recyclerView;
    }

    public static final TimelineItemsFeed getLoader(TimelineFragment fragment) {
        return fragment.loader;
    }

    /**
     * Only calls hideProgressWheel. initViews calls it after the list has been wired.
     */
    public static final void triggerRefresh(TimelineFragment fragment) {
        fragment.hideProgressWheel();
    }

    public static final void triggerShowImagePicker(TimelineFragment fragment) {
        fragment.showImagePicker();
    }

    public static final void triggerTakePhoto(TimelineFragment fragment) {
        fragment.takePhoto();
    }

    public static final void triggerRecordVideo(TimelineFragment fragment) {
        fragment.recordVideo();
    }

    // 1000: camera photo, 1001: gallery pick, 1002: new post, 1012/1013: recorded video
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing is handled unless isAttached() is true, so a result that arrives while detached
        // is dropped, including a successful 1002.
        super.onActivityResult(requestCode, resultCode, data);
        if (this.isAttached()) {
            if (requestCode == 1000) {
                // -1 is Activity.RESULT_OK. On success the captured file's absolute path goes to
                // NewPostActivity as an image post, again with request 1002.
                if (resultCode == -1) {
                    FragmentActivity activity = this.getActivity();
                    Intent postIntent = new Intent(activity, NewPostActivity.class);
                    IntentBuilder builder = new IntentBuilder(postIntent);
                    File file = photoFile;
                    if (file == null) {
                        throw new NullPointerException();
                    }
                    builder.putString("path", file.getAbsolutePath());
                    builder.withLevel(this.getLevel());
                    builder.putBoolean("post_Image", true);
                    builder.putString("feature_id", featureId);
                    builder.apply();
                    this.startActivityForResult(postIntent, 1002);
                } else if (photoFile != null) {
                    photoFile.delete();
                }

                // Cleared after either outcome of request 1000, once the path has been copied or
                // the file deleted.
                photoFile = null;
            } else if (requestCode == 1002) {
                // Only success is recorded; a cancelled post leaves postCreated unchanged.
                if (resultCode == -1) {
                    this.postCreated = true;
                }
            } else if (requestCode == 1001) {
                // Gallery result: the picked Uri is decoded into a Bitmap and copied into the
                // cache by saveBitmapToCache, which also sets photoFile. The path of that copy is
                // then sent to NewPostActivity.
                if (resultCode == -1 && data != null) {
                    Uri imageUri = data.getData();
                    try {
                        Activity activity = this.getActivity();
                        if (activity == null) {
                            throw new NullPointerException();
                        }
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), imageUri);
                        // A null bitmap skips this block and reaches the failure toast below.
                        if (bitmap != null) {
                            this.saveBitmapToCache(bitmap);
                            FragmentActivity postActivity = this.getActivity();
                            Intent postIntent = new Intent(postActivity, NewPostActivity.class);
                            IntentBuilder builder = new IntentBuilder(postIntent);
                            File file = this.photoFile;
                            if (file == null) {
                                throw new NullPointerException();
                            }

                            builder.putString("path", file.getAbsolutePath());
                            builder.withLevel(this.getLevel());
                            builder.putBoolean("post_Image", true);
                            builder.putString("feature_id", featureId);
                            builder.apply();
                            this.startActivityForResult(postIntent, 1002);
                            // Cleared once the path is in the intent. The return skips the failure
                            // toast that follows.
                            this.photoFile = null;
                            return;
                        }

                        FragmentActivity toastActivity = this.getActivity();
                        LocalizedStrings localiser = this.getLocaliser();
                        if (localiser == null) {
                            throw new NullPointerException();
                        }
                        ToastUtil.showToast(toastActivity, localiser.getString("global.message.image_setting_failure"));
                        return;
                    } catch (IOException ex) {
                        FragmentActivity toastActivity = this.getActivity();
                        LocalizedStrings localiser = this.getLocaliser();
                        if (localiser == null) {
                            throw new NullPointerException();
                        }
                        ToastUtil.showToast(toastActivity, localiser.getString("global.message.image_setting_failure"));
                        ex.printStackTrace();
                        return;
                    }
                }
                // Reached when the pick was cancelled or came back without data.
                FragmentActivity activity = this.getActivity();
                LocalizedStrings localiser = this.getLocaliser();
                if (localiser == null) {
                    throw new NullPointerException();
                }
                ToastUtil.showToast(activity, localiser.getString("global.message.image_setting_failure"));
            } else if (requestCode == 1012) {
                // CameraActivity returns the recorded file's path in its video_path extra, which
                // is forwarded as a video post. A null data intent throws NullPointerException.
                if (resultCode == -1) {
                    FragmentActivity activity = this.getActivity();
                    Intent postIntent = new Intent(activity, NewPostActivity.class);
                    IntentBuilder builder = new IntentBuilder(postIntent);
                    if (data == null) {
                        throw new NullPointerException();
                    } else {
                        builder.putString("video_path", data.getStringExtra("video_path"));
                        builder.withLevel(this.getLevel());
                        builder.putBoolean("post_video", true);
                        builder.putString("feature_id", featureId);
                        builder.apply();
                        this.startActivityForResult(postIntent, 1002);
                    }
                } else {
                    // Any non-OK result, including a cancel, shows this fixed English message.
                    ToastUtil.showToast(this.getActivity(), "Unable to access video");
                }
            } else if (requestCode == 1013) {
                // Request 1013 takes the video location from the path of the result's data Uri
                // instead of an extra. A missing Uri or path throws NullPointerException.
                if (resultCode == -1) {
                    FragmentActivity activity = this.getActivity();
                    Intent postIntent = new Intent(activity, NewPostActivity.class);
                    IntentBuilder builder = new IntentBuilder(postIntent);
                    if (data == null) {
                        throw new NullPointerException();
                    } else {
                        Uri videoUri = data.getData();
                        if (videoUri == null) {
                            throw new NullPointerException();
                        }

                        String videoPath = videoUri.getPath();
                        if (videoPath == null) {
                            throw new NullPointerException();
                        }

                        // The path is wrapped in a File only to get its absolute form; for
                        // example, a Uri path of /x/v.mp4 is passed on unchanged.
                        builder.putString("video_path", (new File(videoPath)).getAbsolutePath());
                        builder.withLevel(this.getLevel());
                        builder.putBoolean("post_video", true);
                        builder.putString("feature_id", featureId);
                        builder.apply();
                        this.startActivityForResult(postIntent, 1002);
                    }
                } else {
                    ToastUtil.showToast(this.getActivity(), "Unable to access video");
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores photoFile first, so a camera result delivered after recreation can still find
        // its file.
        if (savedInstanceState != null && savedInstanceState.getString("photo_file") != null) {
            photoFile = new File(savedInstanceState.getString("photo_file"));
        }
        // A feature_id argument is required. The feature is looked up in the App from the level's
        // handler, and a missing argument, activity or unknown feature throws
        // NullPointerException.
        Bundle arguments = this.getArguments();
        if (arguments == null) {
            throw new NullPointerException();
        } else {
            featureId = arguments.getString("feature_id");
            OrganisationLevel level = this.getLevel();
            FragmentActivity activity = this.getActivity();
            if (activity == null) {
                throw new NullPointerException();
            } else {
                App app = level.createHandler(activity).getApp();
                String id = featureId;
                if (id == null) {
                    throw new NullPointerException();
                }
                Feature feature = app.getFeature(id);
                if (feature == null) {
                    throw new NullPointerException();
                } else {
                    FeatureConfig config = feature.getConfig();
                    // Built once here and read later by onViewInflated and recordVideo.
                    timelineAccess = new TimelineSettings(config);
                    FragmentActivity loaderActivity = this.getActivity();
                    if (loaderActivity == null) {
                        throw new NullPointerException();
                    } else {
                        String loaderFeatureId = featureId;
                        if (loaderFeatureId == null) {
                            throw new NullPointerException();
                        } else {
                            OrganisationLevel loaderLevel = this.getLevel();
                            // The loader is bound to this activity, feature and level. Every later
                            // load, first page or refresh, goes through it.
                            loader = new TimelineItemsFeed(loaderActivity, loaderFeatureId, loaderLevel);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only while an image flow is pending. After onActivityResult clears the field,
        // nothing is stored.
        if (photoFile != null) {
            outState.putString("photo_file", photoFile.getAbsolutePath());
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters from EventBus, matching the register in onViewCreated, so events stop
        // arriving once the views are gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        // clearCache runs after the base teardown has finished.
        this.clearCache();
    }

    /**
     * Builds a timeline item from the event's type: Post2 and ActivityItem parse the JSON payload,
     * ProfileItem is created empty, and any other type yields null. The item is inserted into the
     * adapter. Nothing is inserted while the adapter is still null, so events that arrive before
     * the first load are not kept.
     */
    public final void onEvent(PostEvent event) {
        Comparable<TimelineItem> item;
        if (Objects.equals(event.getType(), Post2.Companion.getType())) {
            item = new Post2(JsonHelper.INSTANCE.parseJsonObject(event.getItem()));
        } else if (Objects.equals(event.getType(), ActivityItem.Companion.getType())) {
            item = new ActivityItem(JsonHelper.INSTANCE.parseJsonObject(event.getItem()));
        } else if (Objects.equals(event.getType(), ProfileItem.Companion.getType())) {
            item = new ProfileItem();
        } else {
            item = null;
        }

        FilterableSortedAdapter listAdapter = this.adapter;
        if (listAdapter != null && item != null) {
            listAdapter.insertItem(item);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering here pairs with the unregister in onDestroyView; each view lifetime
        // registers once.
        EventBus.getDefault().register(this);
    }

    /**
     * Loads the first page through the feed. The GuardedDispatcher callback creates the layout
     * manager, an EndlessScrollListener on the same feed, and the TimelineAdapter, then attaches
     * them all to the list and hides the progress wheel. It throws NullPointerException if the
     * view, bottom sheet, feature id or list is missing when the result arrives.
     */
    @Override
    protected void initViews() {
        TimelineItemsFeed feed = this.loader;
        if (feed == null) {
            throw new NullPointerException();
        }
        feed.load(new GuardedDispatcher<TimelineItemList>(this) {
            @Override
            public void onDispatch(boolean success, TimelineItemList timelineItems) {
                TimelineFragment fragment = TimelineFragment.this;
                FragmentActivity activity = fragment.getActivity();
                // The layout manager is created here, not in loadData, and stored before both the
                // scroll listener and the list use it.
                TimelineFragment.setLayoutManager(fragment, new LinearLayoutManager(activity));
                TimelineItemsFeed itemsFeed = TimelineFragment.getLoader(TimelineFragment.this);
                View fragmentView = TimelineFragment.this.getView();
                LinearLayoutManager manager = TimelineFragment.getLayoutManager(TimelineFragment.this);
                // The same listener instance is passed into the adapter and also added to the
                // RecyclerView below.
                EndlessScrollListener scrollListener = new EndlessScrollListener<>(itemsFeed, fragmentView, manager, false);
                FragmentActivity adapterActivity = TimelineFragment.this.getActivity();
                if (adapterActivity == null) {
                    throw new NullPointerException();
                }
                OrganisationLevel level = TimelineFragment.getPlatoComponent(TimelineFragment.this);
                String id = TimelineFragment.getFeatureId(TimelineFragment.this);
                if (id == null) {
                    throw new NullPointerException();
                }
                View rootView = TimelineFragment.this.getView();
                if (rootView == null) {
                    throw new NullPointerException();
                }
                BottomSheetLayout sheet = TimelineFragment.getBottomSheet(TimelineFragment.this);
                if (sheet == null) {
                    throw new NullPointerException();
                }
                // The adapter receives the loaded items, the scroll listener, the root view and
                // the bottom sheet, and is stored in the field that onEvent and stopTracking read.
                TimelineFragment.setAdapter(TimelineFragment.this, new TimelineAdapter(adapterActivity, level, id, timelineItems, scrollListener, rootView, sheet));
                RecyclerView list = TimelineFragment.getRecyclerView(TimelineFragment.this);
                if (list == null) {
                    throw new NullPointerException();
                }
                list.setLayoutManager(TimelineFragment.getLayoutManager(TimelineFragment.this));
                list = TimelineFragment.getRecyclerView(TimelineFragment.this);
                if (list == null) {
                    throw new NullPointerException();
                }
                list.setHasFixedSize(false);
                list = TimelineFragment.getRecyclerView(TimelineFragment.this);
                if (list == null) {
                    throw new NullPointerException();
                }
                TimelineAdapter timelineAdapter = TimelineFragment.getAdapter(TimelineFragment.this);
                if (timelineAdapter == null) {
                    throw new NullPointerException();
                }
                // The adapter is set through the base class's wrapAdapter rather than directly.
                list.setAdapter(TimelineFragment.this.wrapAdapter(timelineAdapter));
                list = TimelineFragment.getRecyclerView(TimelineFragment.this);
                if (list == null) {
                    throw new NullPointerException();
                }
                list.addOnScrollListener(scrollListener);
                RecyclerViewUtils.configure(TimelineFragment.getRecyclerView(TimelineFragment.this));
                // Hides the progress wheel last, once the list is fully wired.
                TimelineFragment.triggerRefresh(TimelineFragment.this);
            }
        });
    }

    /**
     * After base tracking stops, asks the adapter to run checkLoadMore. This is skipped before the
     * first load, when the adapter is null.
     */
    @Override
    public void stopTracking() {
        super.stopTracking();
        TimelineAdapter timelineAdapter = this.adapter;
        if (timelineAdapter != null) {
            timelineAdapter.checkLoadMore();
        }

    }

    @Override
    public void onProgressHidden() {
        // When the progress wheel is hidden, reloads through onRefresh with no triggering event.
        this.onRefresh((ComponentEvent) null);
    }

    public static final void setAdapter(TimelineFragment fragment, TimelineAdapter adapter) {
        fragment.adapter = adapter;
    }

    @Override
    public void setupViews() {
        // The listeners need the views bound in loadData. Tracking is then started with this
        // fragment and its themer.
        this.setupFabListeners();
        this.getTracker().track(this, this.getThemer());
    }

    @Override
    public void loadData() {
        View root = this.getView();
        if (root == null) {
            throw new NullPointerException();
        }

        bottomSheet = (BottomSheetLayout) root.findViewById(R.id.bottomsheet);
        root = this.getView();
        if (root == null) {
            throw new NullPointerException();
        }

        postButton = (FloatingActionButton) root.findViewById(R.id.post_btn);
        root = this.getView();
        if (root == null) {
            throw new NullPointerException();
        }

        cameraButton = (FloatingActionButton) root.findViewById(R.id.camera_btn);
        root = this.getView();
        if (root == null) {
            throw new NullPointerException();
        }

        videoButton = (FloatingActionButton) root.findViewById(R.id.video_btn);
        root = this.getView();
        if (root == null) {
            throw new NullPointerException();
        }

        adminButton = (FloatingActionButton) root.findViewById(R.id.admin_btn);
        root = this.getView();
        if (root == null) {
            throw new NullPointerException();
        }

        overlay = root.findViewById(R.id.overlay);
        root = this.getView();
        if (root == null) {
            throw new NullPointerException();
        }

        fabMenu = (FloatingActionsMenu) root.findViewById(R.id.timeline_posts);
        root = this.getView();
        if (root == null) {
            throw new NullPointerException();
        }

        loadingContainer = root.findViewById(R.id.loading_container);
        View loading = loadingContainer;
        if (loading == null) {
            throw new NullPointerException();
        }

        loading.setVisibility(View.GONE);
        root = this.getView();
        if (root == null) {
            throw new NullPointerException();
        }

        recyclerView = (RecyclerView) root.findViewById(R.id.list);
    }

    @Override
    public void refresh() {
        ThemeStyler themer = this.getThemer();
        View root = this.getView();
        if (root == null) {
            throw new NullPointerException();
        }

        themer.applyGradientBackground(root);
        FloatingActionsMenu menu = fabMenu;
        if (menu == null) {
            throw new NullPointerException();
        }

        // The menu's add button uses the accent colour for its fill and the tertiary text colour
        // for its plus sign.
        menu.setmAddButtonColorNormal(this.getThemer().getAccentColor());
        menu = fabMenu;
        if (menu == null) {
            throw new NullPointerException();
        }

        menu.setmAddButtonPlusColor(this.getThemer().getTertiaryTextColor());
        FloatingActionButton button = postButton;
        if (button == null) {
            throw new NullPointerException();
        }

        button.setColorNormal(this.getThemer().getAccentColor());
        button = postButton;
        if (button == null) {
            throw new NullPointerException();
        }

        Activity activity = this.getActivity();
        if (activity == null) {
            throw new NullPointerException();
        }

        Resources resources = activity.getResources();
        FragmentActivity iconActivity = this.getActivity();
        if (iconActivity == null) {
            throw new NullPointerException();
        }

        // Each icon is a drawable resource tinted with the tertiary text colour and wrapped as a
        // BitmapDrawable using the activity's resources.
        Bitmap icon = ImageUtils.getTintedBitmap(iconActivity, R.drawable.floating_post, this.getThemer().getTertiaryTextColor());
        button.setIconDrawable(new BitmapDrawable(resources, icon));
        button = adminButton;
        if (button == null) {
            throw new NullPointerException();
        }

        button.setColorNormal(this.getThemer().getAccentColor());
        button = adminButton;
        if (button == null) {
            throw new NullPointerException();
        }

        activity = this.getActivity();
        if (activity == null) {
            throw new NullPointerException();
        }

        resources = activity.getResources();
        iconActivity = this.getActivity();
        if (iconActivity == null) {
            throw new NullPointerException();
        }

        icon = ImageUtils.getTintedBitmap(iconActivity, R.drawable.floating_admin, this.getThemer().getTertiaryTextColor());
        button.setIconDrawable(new BitmapDrawable(resources, icon));
        button = cameraButton;
        if (button == null) {
            throw new NullPointerException();
        }

        button.setColorNormal(this.getThemer().getAccentColor());
        button = cameraButton;
        if (button == null) {
            throw new NullPointerException();
        }

        activity = this.getActivity();
        if (activity == null) {
            throw new NullPointerException();
        }

        resources = activity.getResources();
        iconActivity = this.getActivity();
        if (iconActivity == null) {
            throw new NullPointerException();
        }

        icon = ImageUtils.getTintedBitmap(iconActivity, R.drawable.floating_camera, this.getThemer().getTertiaryTextColor());
        button.setIconDrawable(new BitmapDrawable(resources, icon));
        button = videoButton;
        if (button == null) {
            throw new NullPointerException();
        }

        button.setColorNormal(this.getThemer().getAccentColor());
        button = videoButton;
        if (button == null) {
            throw new NullPointerException();
        }

        activity = this.getActivity();
        if (activity == null) {
            throw new NullPointerException();
        }

        resources = activity.getResources();
        iconActivity = this.getActivity();
        if (iconActivity == null) {
            throw new NullPointerException();
        }

        icon = ImageUtils.getTintedBitmap(iconActivity, R.drawable.floating_video, this.getThemer().getTertiaryTextColor());
        button.setIconDrawable(new BitmapDrawable(resources, icon));
        button = postButton;
        if (button == null) {
            throw new NullPointerException();
        }

        LocalizedStrings strings = this.getLocaliser();
        if (strings == null) {
            throw new NullPointerException();
        }

        // Titles come from the timeline.labels keys of the localiser.
        button.setTitle(strings.getString("timeline.labels.message"));
        button = cameraButton;
        if (button == null) {
            throw new NullPointerException();
        }

        strings = this.getLocaliser();
        if (strings == null) {
            throw new NullPointerException();
        }

        button.setTitle(strings.getString("timeline.labels.photo"));
        button = videoButton;
        if (button == null) {
            throw new NullPointerException();
        }

        strings = this.getLocaliser();
        if (strings == null) {
            throw new NullPointerException();
        }

        button.setTitle(strings.getString("timeline.labels.video"));
        button = adminButton;
        if (button == null) {
            throw new NullPointerException();
        }

        strings = this.getLocaliser();
        if (strings == null) {
            throw new NullPointerException();
        }

        button.setTitle(strings.getString("timeline.labels.admin"));
    }

    @Override
    protected void onViewInflated() {
        // Admins see the menu and all four buttons. For other users, the menu is hidden when
        // posting is off, each button is removed when its own flag is off, and the admin button is
        // always removed.
        User user = this.getUserService().getCurrentUser();
        if (user != null && user.isAdmin()) {
            fabMenu.setVisibility(View.VISIBLE);
            postButton.setVisibility(View.VISIBLE);
            cameraButton.setVisibility(View.VISIBLE);
            videoButton.setVisibility(View.VISIBLE);
            adminButton.setVisibility(View.VISIBLE);
        } else {
            TimelineSettings settings = timelineAccess;
            if (settings == null) {
                throw new NullPointerException();
            }

            if (!settings.isPostingAllowed()) {
                // INVISIBLE keeps the menu's space in the layout, while the buttons below use GONE
                // and give up their space.
                fabMenu.setVisibility(View.INVISIBLE);
            }

            settings = timelineAccess;
            if (settings == null) {
                throw new NullPointerException();
            }

            if (!settings.isMessageAllowed()) {
                postButton.setVisibility(View.GONE);
            }

            settings = timelineAccess;
            if (settings == null) {
                throw new NullPointerException();
            }

            if (!settings.isPhotoAllowed()) {
                cameraButton.setVisibility(View.GONE);
            }

            settings = timelineAccess;
            if (settings == null) {
                throw new NullPointerException();
            }

            if (!settings.isVideoAllowed()) {
                videoButton.setVisibility(View.GONE);
            }

            adminButton.setVisibility(View.GONE);
        }

    }

    @Override
    protected int getLayoutId() {
        // The timeline layout must contain every id that loadData looks up.
        return R.layout.timeline;
    }

    public static final void setPostCreated(TimelineFragment fragment, boolean created) {
        fragment.postCreated = created;
    }

    public static final void setLayoutManager(TimelineFragment fragment, LinearLayoutManager manager) {
        fragment.layoutManager = manager;
    }

    /**
     * Names the file with a random UUID followed by .png, creates any missing parent directories,
     * and creates the empty file. The IOException that createNewFile can throw is turned into a
     * toast by takePhoto.
     */
    private final File createImageFile(File dir)
            throws IOException {
        String name = UUID.randomUUID().toString();
        File imageFile = new File(dir, name + ".png");
        // The result of mkdirs is not checked; if the directory still does not exist,
        // createNewFile throws IOException.
        imageFile.getParentFile().mkdirs();
        imageFile.createNewFile();
        return imageFile;
    }

    /**
     * Writes the bitmap into the app cache directory as a temp file and points photoFile at it.
     * The bitmap passed in is returned as is.
     */
    private final Bitmap saveBitmapToCache(Bitmap bitmap)
            throws IOException {
        Activity activity = this.getActivity();
        if (activity == null) {
            throw new NullPointerException();
        } else {
            File cacheDir = activity.getCacheDir();
            String prefix = UUID.randomUUID().toString();
            // createTempFile puts a random number between the UUID prefix and the given suffix, so
            // each call gets a distinct name.
            File temp = File.createTempFile(prefix, "png", cacheDir);
            FileUtils.saveBitmap(bitmap, temp);
            String path = temp.getPath();
            // photoFile now holds the cache copy, so onActivityResult can send its path to
            // NewPostActivity.
            this.photoFile = new File(path);
            return bitmap;
        }
    }

    /**
     * Handles only Post2 events: the JSON payload is parsed and passed to the adapter's
     * updateItem. Other types are ignored, and so are events that arrive while the adapter is
     * null.
     */
    public final void onEvent(PostActionEvent event) {
        Post2 post;
        if (Objects.equals(event.getType(), Post2.Companion.getType())) {
            post = new Post2(JsonHelper.INSTANCE.parseJsonObject(event.getItem()));
        } else {
            post = null;
        }

        FilterableSortedAdapter listAdapter = this.adapter;
        if (listAdapter != null && post != null) {
            listAdapter.updateItem(post);
        }

    }

    @Override
    public void onRefresh(ComponentEvent event) {
        DataLoader dataLoader = this.loader;
        if (dataLoader == null) {
            throw new NullPointerException();
        } else {
            dataLoader.load(new TimelineLoader(this, event));
        }
    }

    @Override
    public void clearCache() {
        HashMap map = viewCache;
        if (map != null) {
            map.clear();
        }

    }
}
