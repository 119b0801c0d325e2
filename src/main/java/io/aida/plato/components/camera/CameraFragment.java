/*
 * Drives the camera through one recording cycle across two threads. onResume starts a background
 * HandlerThread for the Camera2 callbacks and opens the camera once the TextureView has a surface;
 * the opened device starts a preview-only session. The button prepares the MediaRecorder and
 * replaces that session with one feeding both the preview and the recorder. Once the new session
 * is configured, the recorder, timer and button change on the main thread. Both threads share
 * cameraDevice, session, mediaRecorder and recording, and stopRecording or finishWithError end the
 * activity.
 */
package io.aida.plato.components.camera;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Records one video with the back camera (Camera2 + MediaRecorder): a preview, a record / stop button and the
 * seconds left of the "max_video_length" (seconds) argument. When recording stops (by the button or at the
 * maximum length) the activity finishes with RESULT_OK and the file's path as the "video_path" extra.
 */
public class CameraFragment extends Fragment {
    private static final String TAG = "CameraFragment";
    /**
     * The widest video size chooseVideoSize will prefer.
     */
    private static final int MAX_VIDEO_WIDTH = 1280;

    /**
     * Lets code running on the camera's background thread hand UI and recorder work back to the
     * main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AutoFitTextureView textureView;
    private Button recordButton;
    private TextView timerView;
    private CameraDevice cameraDevice;
    private CameraCaptureSession session;
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;
    private MediaRecorder mediaRecorder;
    private Size videoSize;
    private Size previewSize;
    private File videoFile;
    /**
     * Set on the main thread once the recording session is running and cleared first in
     * stopRecording. It gates the ticker, the button's action and onPause.
     */
    private boolean recording;
    private int maxVideoLength;
    private int secondsLeft;

    public static CameraFragment newInstance(Bundle params) {
        CameraFragment fragment = new CameraFragment();
        fragment.setArguments(params);
        return fragment;
    }

    /**
     * Shows the time left as m:ss (e.g. 125 seconds as "2:05"), then counts down one second and
     * reposts itself. At zero it shows "0:00" and stops reposting, and it also stops as soon as
     * recording is false. With no maximum length it shows "0:00" once.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (!recording) {
                return;
            }
            timerView.setText(String.format(Locale.US, "%d:%02d", secondsLeft / 60, secondsLeft % 60));
            if (secondsLeft > 0) {
                secondsLeft--;
                mainHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Used only when the texture isn't ready in onResume; the camera then opens as soon as the
     * surface exists.
     */
    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the view release the surface texture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt returns 0 when the key is missing, and 0 means no length limit and no countdown.
        maxVideoLength = getArguments() != null ? getArguments().getInt("max_video_length") : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        textureView = new AutoFitTextureView(context);
        // The texture view fills the frame, while the timer and the button float over it at the
        // top and bottom.
        root.addView(textureView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        timerView = new TextView(context);
        timerView.setTextColor(Color.WHITE);
        root.addView(timerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        recordButton = new Button(context);
        recordButton.setText("REC");
        root.addView(recordButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recording) {
                    stopRecording();
                } else {
                    startRecording();
                }
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The background thread must exist before openCamera, since the camera and session
        // callbacks are delivered on its handler.
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        if (textureView.isAvailable()) {
            openCamera();
        } else {
            // When the texture isn't ready yet, the listener opens the camera once it is.
            textureView.setSurfaceTextureListener(surfaceTextureListener);
        }
    }

    @Override
    public void onPause() {
        // A recording under way is stopped first, which finishes the activity with its result;
        // only then are the recorder and camera released.
        if (recording) {
            stopRecording();
        }
        closeCamera();
        if (backgroundThread != null) {
            // quitSafely lets messages already queued run before the thread stops; the handler is
            // dropped so no new work is posted to the ended thread.
            backgroundThread.quitSafely();
            backgroundThread = null;
            backgroundHandler = null;
        }
        super.onPause();
    }

    private void openCamera() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            String cameraId = null;
            // Takes the first camera, then replaces it with any back-facing one. The last
            // back-facing camera therefore wins, and a device without one falls back to its first
            // camera.
            for (String id : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (cameraId == null || (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK)) {
                    cameraId = id;
                }
            }
            // An empty camera list leaves the id null.
            if (cameraId == null) {
                finishWithError("No camera found");
                return;
            }
            StreamConfigurationMap map = manager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            videoSize = chooseVideoSize(map.getOutputSizes(MediaRecorder.class));
            previewSize = videoSize;
            // Width and height are passed swapped, so the view takes the portrait shape of the
            // chosen size, matching the 90° orientation hint in setUpMediaRecorder.
            textureView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
            // A recorder is created for each camera open and released in closeCamera.
            mediaRecorder = new MediaRecorder();
            // Callbacks run on backgroundHandler, and onOpened chains straight into the preview
            // session.
            manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    cameraDevice = camera;
                    startPreview();
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    camera.close();
                    cameraDevice = null;
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    camera.close();
                    cameraDevice = null;
                    // finishWithError posts to the main thread, because this callback runs on the
                    // background thread.
                    finishWithError("Camera error " + error);
                }
            }, backgroundHandler);
        } catch (CameraAccessException | SecurityException | NullPointerException e) {
            Log.e(TAG, "Cannot open the camera", e);
            finishWithError("Cannot open the camera");
        }
    }

    private void closeCamera() {
        closeSession();
        // Closed in order: session, then device, then recorder, each set to null so that a second
        // call does nothing.
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    private void startPreview() {
        startSession(CameraDevice.TEMPLATE_PREVIEW, null);
    }

    private void startRecording() {
        // Does nothing until the camera is open and a recorder exists.
        if (cameraDevice == null || mediaRecorder == null) {
            return;
        }
        try {
            setUpMediaRecorder();
        } catch (IOException e) {
            Log.e(TAG, "Cannot prepare the recorder", e);
            return;
        }
        // The recorder's surface is only valid after prepare(), which setUpMediaRecorder has just
        // called.
        startSession(CameraDevice.TEMPLATE_RECORD, mediaRecorder.getSurface());
    }

    private void startSession(final int template, final Surface recorderSurface) {
        if (cameraDevice == null || !textureView.isAvailable()) {
            return;
        }
        // A camera device runs one capture session at a time, so the old one is closed before the
        // new one is created.
        closeSession();
        try {
            SurfaceTexture texture = textureView.getSurfaceTexture();
            // The preview buffer uses the chosen video size, so the preview shows the same frame
            // that is recorded.
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            final CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(template);
            List<Surface> surfaces = new ArrayList<>();
            // The preview surface is always a target; the recorder surface is added only for
            // recording.
            Surface previewSurface = new Surface(texture);
            surfaces.add(previewSurface);
            builder.addTarget(previewSurface);
            if (recorderSurface != null) {
                surfaces.add(recorderSurface);
                builder.addTarget(recorderSurface);
            }
            cameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession cameraCaptureSession) {
                    // Runs on the background thread.
                    session = cameraCaptureSession;
                    try {
                        builder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
                        session.setRepeatingRequest(builder.build(), null, backgroundHandler);
                    } catch (CameraAccessException e) {
                        Log.e(TAG, "Cannot start the capture", e);
                        return;
                    }
                    // Recording starts only after the session is configured, so the recorder
                    // already receives frames. The state changes go to the main thread, where the
                    // button and the ticker live.
                    if (recorderSurface != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mediaRecorder.start();
                                recording = true;
                                recordButton.setText("STOP");
                                // The countdown starts from the full maximum length.
                                secondsLeft = maxVideoLength;
                                mainHandler.post(ticker);
                            }
                        });
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
                    // A failure shows up only in the log; recording stays false and the button
                    // stays on REC.
                    Log.e(TAG, "Capture session configuration failed");
                }
            }, backgroundHandler);
        } catch (CameraAccessException e) {
            Log.e(TAG, "Cannot start the session", e);
        }
    }

    private void closeSession() {
        if (session != null) {
            session.close();
            session = null;
        }
    }

    private void setUpMediaRecorder() throws IOException {
        Activity activity = getActivity();
        // Falls back to the cache directory when there is no external files directory.
        File directory = activity.getExternalFilesDir(null) != null ? activity.getExternalFilesDir(null) : activity.getCacheDir();
        // The millisecond timestamp gives each clip its own file name.
        videoFile = new File(directory, "VID_" + System.currentTimeMillis() + ".mp4");
        // MediaRecorder needs its sources before the output format, and the format before size,
        // encoders and prepare; the calls below keep that order.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
        // 10,000,000 bits per second, at 30 frames per second.
        mediaRecorder.setVideoEncodingBitRate(10000000);
        mediaRecorder.setVideoFrameRate(30);
        mediaRecorder.setVideoSize(videoSize.getWidth(), videoSize.getHeight());
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // Tells players to rotate the clip 90 degrees, matching the portrait preview.
        mediaRecorder.setOrientationHint(90);
        if (maxVideoLength > 0) {
            // Seconds to milliseconds, e.g. 30 becomes 30000.
            mediaRecorder.setMaxDuration(maxVideoLength * 1000);
            mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        // Posted to the main thread, where the button's stop also runs, so both go
                        // through the same recording check.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                stopRecording();
                            }
                        });
                    }
                }
            });
        }
        mediaRecorder.prepare();
    }

    private void stopRecording() {
        if (!recording) {
            return;
        }
        // Cleared first so the ticker stops and a second call, such as a max-duration stop after a
        // button stop, returns at once.
        recording = false;
        mainHandler.removeCallbacks(ticker);
        // The session is closed before the recorder stops, so no more frames are sent to its
        // surface.
        closeSession();
        boolean saved = true;
        try {
            // stop() throws when no valid data was recorded, such as a stop right after start;
            // that case counts as not saved.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "Nothing was recorded", e);
            saved = false;
        }
        // reset returns the recorder to its idle state, so it can be set up again or released.
        mediaRecorder.reset();
        Activity activity = getActivity();
        if (activity != null) {
            if (saved) {
                // The caller gets the clip's absolute path; a failed stop gives RESULT_CANCELED
                // with no path.
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("video_path", videoFile.getAbsolutePath()));
            } else {
                activity.setResult(Activity.RESULT_CANCELED);
            }
            activity.finish();
        }
    }

    private void finishWithError(String message) {
        Log.e(TAG, message);
        final Activity activity = getActivity();
        if (activity != null) {
            // Posted because the callers include camera callbacks on the background thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    activity.setResult(Activity.RESULT_CANCELED);
                    activity.finish();
                }
            });
        }
    }

    private static Size chooseVideoSize(Size[] choices) {
        List<Size> sizes = new ArrayList<>(Arrays.asList(choices));
        Size best = null;
        for (Size size : sizes) {
            // Picks the largest area among sizes at most 1280 wide; on a tie the earlier size is
            // kept. Example: 1920x1080, 1280x720 and 640x480 give 1280x720.
            if (size.getWidth() <= MAX_VIDEO_WIDTH && (best == null || size.getWidth() * size.getHeight() > best.getWidth() * best.getHeight())) {
                best = size;
            }
        }
        // When every size is wider than the cap, the last size offered is used; e.g. 3840x2160
        // then 1920x1080 gives 1920x1080.
        return best != null ? best : sizes.get(sizes.size() - 1);
    }
}
