/*
 * Downloads an organisation's splash images into the level's main splash directory on a background
 * thread and reports the outcome to a callback on the main thread. doInBackground fetches the
 * primary image when the store config enables it and gives a URL, then the secondary image when it
 * gives a URL. A target file that already exists is skipped. An error on either image is sent to
 * Sentry and does not stop the other; only failing to get the splash directory yields false.
 * deliverResult passes the resulting Boolean to the callback's onSuccess.
 */
package io.aida.plato.activities.splash;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.squareup.picasso.Picasso;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.builder.LoadBuilder;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.models.App;
import io.aida.plato.util.FileUtils;
import io.aida.plato.util.StringUtils;
import io.aida.plato.avatar.BitmapWriter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;
import io.sentry.Sentry;

public final class FileDownloadTask extends AsyncTask {
    private final Context context;
    private final OrganisationLevel level;
    private final ResultCallback<Boolean> callback;

    protected Boolean doInBackground(Integer... editionIds) {
        File splashDir;
        try {
            splashDir = FileUtils.getMainSplashDir(this.context, this.level);
        } catch (IOException e) {
            return false;
        }

        App organisation = this.level.createHandler(this.context).getOrganisation();

        if (organisation.getStoreConfig().isPrimaryImageEnabled()) {
            String uri = organisation.getStoreConfig().getPrimaryImageUrl();
            if (StringUtils.hasText(uri)) {
                try {
                    String fileName = organisation.getStoreConfig().getPrimaryImageFileName();
                    File target = new File(splashDir, fileName);
                    if (uri == null) {
                        throw new NullPointerException();
                    }
                    this.downloadFile(uri, target, organisation, true);
                } catch (Exception e) {
                    Sentry.capture(e);
                }
            }
        }

        String url = organisation.getStoreConfig().getSecondaryImageUrl();
        if (StringUtils.hasText(url)) {
            try {
                String fileName = organisation.getStoreConfig().getSecondaryImageFileName();
                File target = new File(splashDir, fileName);
                if (url == null) {
                    throw new NullPointerException();
                }
                this.downloadFile(url, target, organisation, false);
            } catch (Exception e) {
                Sentry.capture(e);
            }
        }

        return true;
    }

    @Override
    public Object doInBackground(Object[] params) {
        return doInBackground(java.util.Arrays.copyOf(params, params.length, Integer[].class));
    }

    @Override
    public void onPostExecute(Object result) {
        // doInBackground only ever returns a Boolean, so this unboxing cast holds.
        this.deliverResult(((Boolean) result).booleanValue());
    }

    private final boolean downloadFile(String url, File target, App organisation, boolean cropped)
            throws IOException, ExecutionException, InterruptedException {
        // An existing file is kept as it is, so each target name is fetched once and new content
        // published under the same file name is not downloaded again.
        if (target.exists()) {
            return true;
        } else {
            // The primary image copies the raw bytes from Ion's blocking stream into the file; the
            // secondary image is decoded by Picasso into a Bitmap and written by BitmapWriter.
            // Both calls block, which is why they run only from doInBackground.
            if (cropped) {
                LoadBuilder<Builders.Any.B> builder = Ion.with(this.context);
                builder.load(url);
                FileUtils.copyStream((InputStream) ((Builders.Any.B) builder).asInputStream().get(), target);
            } else {
                BitmapWriter.saveBitmap(Picasso.get().load(Uri.parse(url)).get(), target);
            }

            return false;
        }
    }

    protected void deliverResult(boolean success) {
        super.onPostExecute(Boolean.valueOf(success));
        // The callback may be null. Its onFailure is never called here, so a failure reaches it as
        // onSuccess(false).
        if (this.callback != null) {
            this.callback.onSuccess(Boolean.valueOf(success));
        }

    }

    public FileDownloadTask(Context context, OrganisationLevel level, ResultCallback<Boolean> callback) {
        super();
        this.context = context;
        this.level = level;
        this.callback = (ResultCallback) callback;
    }


}
