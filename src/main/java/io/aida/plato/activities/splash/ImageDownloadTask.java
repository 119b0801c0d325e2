/*
 * Downloads an organisation level's splash images into a local splash directory on a background
 * thread, then reports the result to an optional callback on the main thread. doInBackground
 * resolves the directory and asks the level's OrganisationService for the organisation's splash
 * images. It hands each named image to downloadFile, which skips files already on disk.
 * deliverResult runs after the task ends and forwards the boolean to the callback.
 */
package io.aida.plato.activities.splash;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.squareup.picasso.Picasso;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.feature.OrganisationService;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.models.MediaItem;
import io.aida.plato.util.FileUtils;
import io.aida.plato.avatar.BitmapWriter;

import java.io.File;
import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;
import io.sentry.Sentry;

public final class ImageDownloadTask extends AsyncTask<Integer, Void, Boolean> {
    private final ResultCallback<Boolean> callback;
    private final Context context;
    private final OrganisationLevel level;

    public ImageDownloadTask(Context context, OrganisationLevel level, ResultCallback<Boolean> callback) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");
        this.context = context;
        this.level = level;
        this.callback = callback;
    }

    // Returns true when the file was already present locally
    private final boolean downloadFile(String url, File localFile) throws IOException {
        // An existing file counts as already downloaded, so images written by an earlier run are
        // not fetched again. Picasso's get() loads synchronously, which is why this is called from
        // doInBackground.
        if (localFile.exists()) {
            return true;
        }
        BitmapWriter.write(Picasso.get().load(Uri.parse(url)).get(), localFile);
        return false;
    }

    @Override
    protected Boolean doInBackground(Integer... editionIds) {
        Intrinsics.checkParameterIsNotNull(editionIds, "editionIds");
        File file;
        try {
            // Without the splash directory nothing can be written, so the task reports false; this
            // is the only path in doInBackground that returns false.
            file = FileUtils.getSplashDir(this.context, this.level);
        } catch (IOException e) {
            return Boolean.valueOf(false);
        }
        OrganisationService service = this.level.createHandler(this.context);
        // With no organisation loaded there are no images to fetch, and the task still reports
        // true.
        if (service.hasOrganisation()) {
            Iterable<MediaItem> iterable = service.getOrganisation().getSplashImages();
            for (MediaItem imageItem : iterable) {
                // Each image is wrapped separately, so a failed download is sent to Sentry and the
                // loop moves on; such failures do not change the true result.
                try {
                    String fileName = imageItem.getFileName();
                    // Images without a file name are skipped because the local path is built from
                    // that name.
                    if (fileName != null) {
                        String url = imageItem.getUrl();
                        File splashImage = new File(file, fileName);
                        downloadFile(url, splashImage);
                    }
                } catch (Exception e2) {
                    Sentry.capture(e2);
                }
            }
        }
        return Boolean.valueOf(true);
    }

    @Override
    public void onPostExecute(Boolean result) {
        deliverResult(result.booleanValue());
    }

    protected void deliverResult(boolean success) {
        super.onPostExecute(Boolean.valueOf(success));
        ResultCallback<Boolean> resultCallback = this.callback;
        if (resultCallback != null) {
            resultCallback.onResult(Boolean.valueOf(success));
        }
    }
}
