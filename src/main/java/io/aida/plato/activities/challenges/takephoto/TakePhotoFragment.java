/*
 * Lets the user capture a photo for a challenge task, crop it to a square and submit it as a
 * completed answer. onCreate restores any pending photo path, parses the task and challenge from
 * the arguments and builds a ChallengeTaskRepository. initViews asks for camera permission, and a
 * grant creates an empty PNG file and opens the camera pointed at it. A successful capture is
 * cropped in place by UCrop; a failed one deletes the file and closes the activity. Submit saves a
 * ChallengeAnswer holding the file path and the time in seconds, then closes the activity.
 */
package io.aida.plato.activities.challenges.takephoto;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;
import com.thoughtworks.live2018.R;
import com.yalantis.ucrop.UCrop;

import io.aida.plato.base.BaseFragment;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.feature.ChallengeTaskRepository;
import io.aida.plato.content.base.RecordStore;
import io.aida.plato.models.Challenge;
import io.aida.plato.models.ChallengeAnswer;
import io.aida.plato.models.ChallengeTask;
import io.aida.plato.util.FileUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ToastUtil;
import io.aida.plato.util.json.JsonHelper;
import io.aida.plato.util.json.JsonObjectBuilder;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public final class TakePhotoFragment extends BaseFragment {
        private String featureId;
        private ChallengeTask challengeTask;
        private Challenge challenge;
        private ChallengeTaskRepository presenter;
        /**
         * Shared by launchCamera, both result branches, submit and saved state; it is null until a
         * file is created or restored.
         */
        private File photoFile;
        /**
         * Maps a view id to its found View; it is created lazily and emptied when the view
         * hierarchy is destroyed.
         */
        private HashMap viewCache;

        @Override
        protected int getLayoutId() {
            return R.layout.challenge_task_photo;
        }

        @Override
        protected void initViews() {
            // Only the grant callback opens the camera, so without permission the screen shows no
            // photo and submit keeps showing the failure toast.
            this.requestCameraPermission();
            this.initComponents();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // onSaveInstanceState keeps the path, so a camera result that arrives after the
            // fragment is recreated still finds the file.
            if (savedInstanceState != null && savedInstanceState.getString("photo_file") != null) {
                photoFile = new File(savedInstanceState.getString("photo_file"));
            }
            Bundle arguments = this.getArguments();
            if (arguments == null) {
                throw new NullPointerException();
            }

            this.featureId = arguments.getString("feature_id");
            challengeTask = new ChallengeTask(JsonHelper.INSTANCE.parseJsonObject(arguments.getString("challenge_task")));
            challenge = new Challenge(JsonHelper.INSTANCE.parseJsonObject(arguments.getString("challenge")));
            FragmentActivity activity = this.getActivity();
            if (activity == null) {
                throw new NullPointerException();
            }

            if (this.featureId == null) {
                throw new NullPointerException();
            }

            // Answers are stored per feature, challenge id and organisation level.
            presenter = new ChallengeTaskRepository(activity, this.featureId, this.challenge.getChallengeId(), this.getLevel());
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            if (photoFile != null) {
                outState.putString("photo_file", photoFile.getAbsolutePath());
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        private final void requestCameraPermission() {
            Dexter.withActivity(this.getActivity()).withPermission("android.permission.CAMERA").withListener(new BasePermissionListener() {
                @Override
                public void onPermissionGranted(PermissionGrantedResponse response) {
                    launchCamera();
                }
            }).check();
        }

        private final void launchCamera() {
            File dir;
            try {
                dir = FileUtils.getUserImagesDir(this.getActivity(), this.getLevel());
                photoFile = this.createImageFile(dir);
            } catch (IOException e) {
                ToastUtil.showToast(this.getActivity(), this.getLocaliser().translate("global.message.image_setting_failure"));
                return;
            }
            Intent takePictureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            IntentBuilder b = new IntentBuilder(takePictureIntent);
            // The "output" extra tells the camera app to write the full image to this file URI
            // instead of returning a thumbnail.
            b.putParcelable("output", Uri.fromFile(this.photoFile));
            b.apply();
            // 1000 is the request code that onActivityResult matches for the capture.
            this.startActivityForResult(takePictureIntent, 1000);
        }

        private final File createImageFile(File dir) throws IOException {
            // A random UUID name keeps each capture from overwriting an earlier one in the same
            // directory.
            File file = new File(dir, UUID.randomUUID().toString() + ".png");
            file.getParentFile().mkdirs();
            file.createNewFile();
            return file;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Skips results that arrive while the fragment is not attached, because the steps
            // below need its activity and themer.
            if (this.isAttached()) {
                // 1000: camera capture, 69: crop; -1 is RESULT_OK
                if (requestCode == 1000) {
                    if (resultCode == -1) {
                        File capturedFile = this.photoFile;
                        if (capturedFile == null) {
                            throw new NullPointerException();
                        }

                        String photoPath = capturedFile.getAbsolutePath();
                        UCrop.Options colorOptions = new UCrop.Options();
                        colorOptions.setToolbarColor(this.getThemer().getPrimaryColor());
                        colorOptions.setActiveWidgetColor(this.getThemer().getPrimaryDarkColor());
                        colorOptions.setStatusBarColor(this.getThemer().getAccentColor());
                        colorOptions.setToolbarWidgetColor(this.getThemer().getTextColor());
                        // Source and destination are the same file, so the crop overwrites the
                        // capture and photoFile stays the path that submit sends.
                        UCrop uCrop = UCrop.of(Uri.fromFile(new File(photoPath)), Uri.fromFile(new File(photoPath)));
                        uCrop.withAspectRatio(1.0F, 1.0F);
                        uCrop.withOptions(colorOptions);
                        FragmentActivity activity = this.getActivity();
                        if (activity == null) {
                            throw new NullPointerException();
                        }

                        // Started with the activity rather than the fragment, so the result
                        // reaches the host activity, which forwards it here with request code 69.
                        uCrop.start(activity);
                    } else if (this.photoFile != null) {
                        File capturedFile = this.photoFile;
                        if (capturedFile == null) {
                            throw new NullPointerException();
                        }

                        capturedFile.delete();
                        Activity activity = this.getActivity();
                        if (activity == null) {
                            throw new NullPointerException();
                        }

                        activity.finish();
                        ToastUtil.showToast(this.getActivity(), this.getLocaliser().translate("global.message.image_setting_failure"));
                    }
                } else if (requestCode == 69) {
                    Uri image;
                    if (resultCode == -1) {
                        if (data == null) {
                            throw new NullPointerException();
                        }

                        // The output URI comes from the crop result data, which is why a null
                        // intent is rejected above.
                        image = UCrop.getOutput(data);
                        AspectImageView imageView = (AspectImageView) this.getCachedView(R.id.image);
                        if (imageView == null) {
                            throw new NullPointerException();
                        }

                        imageView.setImageURI(image);
                    } else {
                        ToastUtil.showToast(this.getActivity(), this.getLocaliser().translate("global.message.image_setting_failure"));
                    }
                }
            }

        }

        @Override
        public void loadData() {
        }

        @Override
        public void setupViews() {
            Button submitButton = (Button) this.getCachedView(R.id.submit);
            if (submitButton == null) {
                throw new NullPointerException();
            }

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    JsonObjectBuilder b = new JsonObjectBuilder();
                    if (TakePhotoFragment.this.challengeTask == null) {
                        throw new NullPointerException();
                    }

                    b.put("challenge_task_id", TakePhotoFragment.this.challengeTask.getId());
                    b.put("is_complete", Boolean.valueOf(true));
                    // Without a file nothing is saved and the screen stays open; the same failure
                    // toast as the capture paths is shown.
                    if (TakePhotoFragment.this.photoFile == null) {
                        ToastUtil.showToast(TakePhotoFragment.this.getActivity(), TakePhotoFragment.this.getLocaliser().translate("global.message.image_setting_failure"));
                        return;
                    }

                    b.put("photo_url", TakePhotoFragment.this.photoFile.getAbsolutePath());
                    // Milliseconds are divided down to whole seconds, so 12345678 ms becomes
                    // 12345.
                    b.put("timestamp", new Date().getTime() / (long) 1000);
                    JSONObject json = b.getJson();
                    ChallengeAnswer answer = new ChallengeAnswer(json);
                    if (TakePhotoFragment.this.presenter == null) {
                        throw new NullPointerException();
                    }

                    // The repository is used through its RecordStore type; saving happens before
                    // the activity closes.
                    RecordStore store = TakePhotoFragment.this.presenter;
                    store.save(answer);
                    Activity activity = TakePhotoFragment.this.getActivity();
                    if (activity == null) {
                        throw new NullPointerException();
                    }

                    activity.finish();
                }
            });
        }

        @Override
        public void refresh() {
            // Applies the accent style to the submit button, then sets either a cover image or a
            // gradient as the root view's background, and finally sets the button label.
            ThemeStyler themer = this.getThemer();
            Button[] buttons = new Button[1];
            Button submitButton = (Button) this.getCachedView(R.id.submit);
            if (submitButton == null) {
                throw new NullPointerException();
            }

            buttons[0] = submitButton;
            themer.applyAccentButtonStyle(Arrays.asList(buttons));
            if (this.challenge == null) {
                throw new NullPointerException();
            }

            if (this.challenge.hasCover()) {
                ThemeStyler coverThemer = this.getThemer();
                View view = this.getView();
                if (view == null) {
                    throw new NullPointerException();
                }

                if (this.challenge == null) {
                    throw new NullPointerException();
                }

                // The first entry of the cover's task list is passed as the background image, so a
                // cover with an empty list fails here.
                coverThemer.loadImageBackground(view, (String) this.challenge.getCover().getTasks().get(0));
            } else {
                themer = this.getThemer();
                View view = this.getView();
                if (view == null) {
                    throw new NullPointerException();
                }

                themer.applyGradientBackground(view);
            }

            Button labelButton = (Button) this.getCachedView(R.id.submit);
            if (labelButton == null) {
                throw new NullPointerException();
            }

            labelButton.setText(this.getLocaliser().translate("image_task.labels.submit"));
        }

        /**
         * Returns null without caching when the root view does not exist yet. A null from
         * findViewById is cached but is looked up again on the next call, because a null entry
         * counts as a miss.
         */
        public View getCachedView(int viewId) {
            if (this.viewCache == null) {
                this.viewCache = new HashMap();
            }

            View view = (View) this.viewCache.get(viewId);
            if (view == null) {
                View root = this.getView();
                if (root == null) {
                    return null;
                }

                view = root.findViewById(viewId);
                this.viewCache.put(viewId, view);
            }

            return view;
        }

        @Override
        public void clearCache() {
            if (this.viewCache != null) {
                this.viewCache.clear();
            }

        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Emptying the cache stops views from the destroyed hierarchy from being returned once
            // a new view is created.
            this.clearCache();
        }

        public void onDataLoaded() {}
    }
