/*
 * Prepares a level on first launch. On every resume it registers any stored push token, shows the
 * progress state, and makes sure the organisation and its splash images are present before routing
 * on through SplashRouter. When an organisation is already stored and this is not a reload, it
 * checks platform version and access, refreshes the organisation in the background and starts the
 * image download at once. Otherwise it waits for the fetch to succeed first. Platform versions of
 * 22 or below, and missing access, are passed on as EventBus events instead of navigating. Any
 * failure shows a retry button that runs the same flow again.
 */
package io.aida.plato.activities.splash;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.thoughtworks.live2018.R;

import io.aida.plato.AppPrefs;
import io.aida.plato.PreferenceStore;
import io.aida.plato.components.fcm.FcmRegistrar;
import io.aida.plato.feature.OrganisationService;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.models.App;
import io.aida.plato.base.BaseActivity;
import io.aida.plato.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import de.greenrobot.event.EventBus;

public final class FirstTimeDownloadActivity extends BaseActivity {
    /**
     * The current image download; a new task replaces it on every attempt.
     */
    private ImageDownloadTask downloadTask;
    /**
     * Taken from the "reload" extra; when true, the stored organisation is bypassed and fetched
     * again before anything is downloaded.
     */
    private boolean reloading;

    private final void goToNextScreen() {
        SplashRouter router = SplashRouter.INSTANCE;
        router.navigate(router.getImageRotation(), this, this.getLevel());
    }

    private final void showRetryState() {
        // Each of the three views must exist in the layout; a missing one throws.
        TextView messageView = (TextView) this.findCachedView(R.id.message);
        if (messageView != null) {
            messageView.setText(this.getLocaliser().getString("firsttimedownload.labels.retry"));
            ProgressBar progressBar = (ProgressBar) this.findCachedView(R.id.progress);
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
                Button retryButton = (Button) this.findCachedView(R.id.retry);
                if (retryButton != null) {
                    retryButton.setVisibility(View.VISIBLE);
                } else {
                    throw new NullPointerException();
                }
            } else {
                throw new NullPointerException();
            }
        } else {
            throw new NullPointerException();
        }
    }

    private final void startDownload() {
        // The token is registered on each call, which includes every resume and every retry.
        String token = PreferenceStore.instance.getPushToken(this);
        if (StringUtils.hasText(token)) {
            FcmRegistrar.registerToken(this, this.getLevel(), token);
        }

        TextView messageView = (TextView) this.findCachedView(R.id.message);
        messageView.setText(this.getLocaliser().getString("firsttimedownload.message.info"));
        Button retryButton = (Button) this.findCachedView(R.id.retry);
        retryButton.setVisibility(View.INVISIBLE);
        ProgressBar progressBar = (ProgressBar) this.findCachedView(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);
        final OrganisationService organisationService = this.getLevel().createHandler(this);
        // A first launch with nothing stored, or any launch with reload set, takes the else
        // branch; a repeat launch with a stored organisation takes this one.
        if (!this.reloading && organisationService.hasOrganisation()) {
            App org = organisationService.getOrganisation();
            // With platform version 22 or below, a LevelHolder2 event carrying the level is posted
            // and nothing is downloaded or navigated here.
            if (org.isPlatformVersionAtMost(22)) {
                EventBus.getDefault().post(new LevelHolder2(this.getLevel()));
                return;
            }
            // When access is required and the stored access code is not granted, a
            // LevelAccessEvent is posted and the flow stops.
            if (org.requiresAccessCheck() && !org.isAccessGranted(AppPrefs.INSTANCE.getAccessCode(this, this.getLevel()))) {
                EventBus.getDefault().post(new LevelAccessEvent(this.getLevel()));
                return;
            }

            org.isPlatformVersionAtLeast(22);
            // The background refresh ignores its result, and the image download below works from
            // the already stored organisation.
            organisationService.fetchOrganisation(new EmptyDownloadCallback());
            this.downloadTask = new ImageDownloadTask(this, this.getLevel(), new ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    FirstTimeDownloadActivity.this.goToNextScreen();

                }

                @Override
                public void onFailure(List errors) {
                    FirstTimeDownloadActivity.this.showRetryState();
                }
            });
            if (this.downloadTask != null) {
                AsyncTask task = (AsyncTask) this.downloadTask;
                // An AsyncTask instance can run only once, which is why a fresh task is built on
                // each attempt.
                task.execute(new Integer[]{Integer.valueOf(0)});
            } else {
                throw new NullPointerException();
            }
        } else {
            organisationService.fetchOrganisation(new ResultCallback<App>() {
                @Override
                public void onFailure(List<String> errors) {
                    FirstTimeDownloadActivity.this.showRetryState();
                }

                @Override
                public void onSuccess(App result) {
                    // The freshly fetched organisation gets the same version check, but the access
                    // check is not made on this path.
                    if (result.isPlatformVersionAtMost(22)) {
                        EventBus.getDefault().post(new LevelHolder2(getLevel()));
                        return;
                    }
                    downloadTask = new ImageDownloadTask(FirstTimeDownloadActivity.this, getLevel(), new ResultCallback<Boolean>() {
                        @Override
                        public void onFailure(List errors) {
                            FirstTimeDownloadActivity.this.showRetryState();
                        }

                        @Override
                        public void onSuccess(Boolean result) {
                            FirstTimeDownloadActivity.this.goToNextScreen();
                        }
                    });
                    if (downloadTask != null) {
                        final AsyncTask task = (AsyncTask) FirstTimeDownloadActivity.this.downloadTask;
                        task.execute(new Integer[]{Integer.valueOf(0)});
                    } else {
                        throw new NullPointerException();
                    }

                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle("");
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            // getExtras returns null when the intent has no extras at all, which throws below, so
            // the launching intent must carry at least one extra.
            this.reloading = extras.getBoolean("reload", false);
            this.setContentView(R.layout.first_time_download);
            this.prepareViews();
            this.setupRetry();
        } else {
            throw new NullPointerException();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The download starts on every resume, not only on creation, so coming back to the
        // activity runs the whole flow again.
        this.startDownload();
    }

    private final void prepareViews() {
    }

    private final void setupRetry() {
        ProgressBar progressBar = (ProgressBar) this.findCachedView(R.id.progress);
        // Progress and retry both stay hidden until startDownload runs from onResume.
        progressBar.setVisibility(View.INVISIBLE);
        Button retryButton = (Button) this.findCachedView(R.id.retry);
        retryButton.setVisibility(View.INVISIBLE);
        retryButton = (Button) this.findCachedView(R.id.retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                FirstTimeDownloadActivity.this.startDownload();
            }
        });
    }

    private HashMap viewCache;

    /**
     * Memoised findViewById; an id that yields null is looked up again on the next call because
     * null reads as a miss.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {

            view = findViewById(id);
            viewCache.put(id, view);
        }

        return view;
    }

}
