/*
 * Reports finished album gallery items to the server and marks them synced locally. The repository
 * tracks per-item completion for one album and the current attendee identity. syncAll walks the
 * repository's dirty items and calls markFinished on each. markFinished posts the item's JSON
 * fields plus a device id as multipart parameters. Only a successful response marks the item
 * synced and reports back to the caller.
 */
package io.aida.plato.feature;

import com.koushikdutta.ion.builder.MultipartBodyBuilder;
import com.koushikdutta.ion.builder.Builders;
import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.content.base.IdentifiedFeature;
import io.aida.plato.models.AlbumItem;
import io.aida.plato.models.User;
import io.aida.plato.repository.VideoCompletionRepository;
import io.aida.plato.util.LevelResponseHandler;
import io.aida.plato.util.RequestFactory;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public final class AlbumGalleryList extends IdentifiedFeature<AlbumItem> {

    public AlbumGalleryList(@NotNull Context context, @NotNull String featureId, @NotNull OrganisationLevel level, @NotNull String albumId) {
        super(
                context,
                featureId,
                level,
                new VideoCompletionRepository(
                        context,
                        level,
                        PreferenceStore.instance.getAttendeeIdentity(context, level),
                        featureId,
                        albumId
                )
        );
    }

    /**
     * Always throws; this feature addresses items only through the album finish URL built in
     * markFinished.
     */
    @NotNull
    @Override
    public String unsupportedPath(@NotNull String itemId) {
        throw new RuntimeException("should not be used!");
    }

    @Override
    public void syncAll() {
        // Each dirty item gets its own request and a fresh callback that ignores the outcome. Only
        // a success response calls markSynced, so nothing here changes an item that failed.
        for (AlbumItem t : getRepository().getDirtyItems()) {
            markFinished(t, new AlbumGalleryCallback());
        }
    }

    @Override
    public void markFinished(@NotNull final AlbumItem t, @NotNull final ResultCallback2<String> callback) {
        // The current user goes to RequestFactory to authorise the request. The URL is built from
        // the item's own album and item ids, for example album a1 and item i9 give
        // albums/a1/gallery_items/i9/finish.
        User user = getUserProvider().getUser();
        MultipartBodyBuilder request = RequestFactory.create(getContext().getApplicationContext(), getLevel(), user)
                .fetch(
                        getLevel().buildJsonUrl(
                                null,
                                String.format("albums/%s/gallery_items/%s/finish",
                                        t.getAlbumId(),
                                        t.getItemId()
                                )
                        )
                );

        JSONObject jsonObject;
        try {
            // Each top-level key of the item's JSON form is copied as a string multipart
            // parameter. If toString is not valid JSON, the trace is printed and the request is
            // still sent with any keys already added plus device_id.
            jsonObject = new JSONObject(t.toString());
            Iterator<?> iter = jsonObject.keys();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                request.setMultipartParameter(key, jsonObject.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Added after the item fields, so a device_id key inside the item JSON is set again here.
        request.setMultipartParameter("device_id", PreferenceStore.instance.getDeviceId(getContext()));
        ((Builders.Any.M) request).asString()
                .withResponse()
                .setCallback(new LevelResponseHandler(getLevel()) {
                    @Override
                    protected void onError(int statusCode, @NotNull String message) {
                        callback.onStatus(statusCode);
                    }

                    @Override
                    protected void onSuccess(@NotNull String result) {
                        // The item is marked synced before the caller hears of success. The caller
                        // always receives the fixed status 200 rather than the response's own
                        // code.
                        getRepository().markSynced(t);
                        callback.onResult(200, result);
                    }
                });
    }
}
