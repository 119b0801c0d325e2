/*
 * Uploads and queues job log notes for the attendee identity stored for this level. saveJobLog
 * writes a note into the repository inside a transaction, first deleting a matching pending note,
 * and then calls sync. submitJobLog sends one note as a multipart form to its job's job_logs url
 * and clears the note's dirty state once the upload succeeds. The serviceProvider flag, fixed at
 * construction, adds a service_provider query to that url.
 */
package io.aida.plato.feature;

import com.koushikdutta.ion.builder.MultipartBodyBuilder;
import com.koushikdutta.ion.builder.Builders;
import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.content.base.OrganisationSource;
import io.aida.plato.models.JobNote;
import io.aida.plato.models.NoteList2;
import io.aida.plato.models.User;
import io.aida.plato.repository.UserJobLogRepository;
import io.aida.plato.repository.base.ItemRepository;
import io.aida.plato.util.LevelResponseHandler;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.StringUtils;

import java.io.File;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class JobLogsFeed extends OrganisationSource<JobNote, NoteList2> {
    private final boolean serviceProvider;

    public JobLogsFeed(Context context, String featureId, OrganisationLevel organisationLevel, boolean serviceProvider) {
        // The repository is built with the attendee identity stored for this context and level,
        // plus the feature id.
        super(context, featureId, organisationLevel, new UserJobLogRepository(context, organisationLevel, PreferenceStore.instance.getAttendeeIdentity(context, organisationLevel), featureId), true, false);
        this.serviceProvider = serviceProvider;
    }

    @Override
    public String getItemUrl(String itemId) {
        String suffix;
        if (this.serviceProvider) {
            StringBuilder sb = new StringBuilder();
            sb.append("/job_logs.json");
            sb.append("?&service_provider=true");
            suffix = sb.toString();
        } else {
            suffix = "/job_logs.json";
        }
        // For item 42 with serviceProvider set, the url is the level's jobs url for the feature
        // followed by /42/job_logs.json?&service_provider=true.
        StringBuilder sb2 = new StringBuilder();
        sb2.append(getLevel().buildUrl(getFeatureId(), "jobs"));
        sb2.append("/");
        sb2.append(itemId);
        sb2.append(suffix);
        return sb2.toString();
    }

    @Override
    public void submitJobLog(final JobNote jobNote, final ResultCallback<String> callback) {
        // When offline nothing is sent and the callback is not called at all.
        if (isOnline()) {
            User user = getSession().getUser();
            MultipartBodyBuilder request = RequestFactory.create(getContext().getApplicationContext(), getLevel(), user).fetch(getItemUrl(jobNote.getItemId()));
            try {
                // Each top-level key of the note's JSON form becomes a form field; if parsing or a
                // read fails, the trace is printed and the request is still sent with the fields
                // added so far.
                JSONObject json = new JSONObject(jobNote.toString());
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // The signature is uploaded as a file below
                    if (!Objects.equals(key, "signature_path")) {
                        request.setMultipartParameter(key, json.getString(key));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The signature is attached only when its path is non-empty and the file exists;
            // otherwise the log goes without it.
            if (StringUtils.isNotEmpty(jobNote.getSignaturePath())) {
                File file = new File(jobNote.getSignaturePath());
                if (file.exists()) {
                    request.setMultipartFile("customer_signature", "image/png", file);
                }
            }
            // device_id is added to every upload, after the note's own fields.
            request.setMultipartParameter("device_id", PreferenceStore.instance.getDeviceId(getContext()));
            ((Builders.Any.M) request).asString().withResponse().setCallback(new LevelResponseHandler(getLevel()) {
                @Override
                protected void onError(int code, String message) {
                    callback.onResult(null);
                }

                @Override
                protected void onSuccess(String result) {
                    // The dirty state is cleared only on success; on error the note is left as it
                    // was and the callback gets null.
                    JobLogsFeed.this.getRepository().clearDirty(jobNote);
                    callback.onResult(result);
                }
            });
        }
    }

    public void saveJobLog(JobNote jobNote, ResultCallback<String> callback) {
        // The delete and the insert share one transaction: setTransactionSuccessful is reached
        // only if both finish, and endTransaction runs in finally either way.
        getRepository().beginTransaction();
        try {
            NoteList2 noteList2 = (NoteList2) getRepository().getDirtyItems();
            // A pending log for the same job and transition is replaced by the new one
            if (!noteList2.isEmpty() && Objects.equals(noteList2.get(0).getJobTransition().getId(), jobNote.getJobTransition().getId()) && Objects.equals(noteList2.get(0).getJob().getId(), jobNote.getJob().getId())) {
                ItemRepository<JobNote, NoteList2> repository = getRepository();
                JobNote first = noteList2.get(0);
                Long localId = first.getLocalId();
                // A matching note with no local id throws NullPointerException here, so the
                // transaction is ended without being marked successful and sync is skipped.
                if (localId != null) {
                    repository.deleteByLocalId(first, localId.longValue());
                } else {
                    throw new NullPointerException();
                }
            }
            getRepository().insert(jobNote, false);
            getRepository().setTransactionSuccessful();
        } finally {
            getRepository().endTransaction();
        }
        // sync runs only after the transaction has ended, and it reports through the caller's
        // callback.
        sync(callback);
    }
}
