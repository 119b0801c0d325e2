/*
 * Provides the signed-in author account and that author's organisations, from local repositories
 * or from the server. authenticate posts the credentials, saves the returned author and records
 * its id in PreferenceStore. getCurrentAccount and getOrganisations later read that stored id back
 * to load the account and its saved organisations. fetchOrganisations needs the stored account: it
 * fetches the account's list and saves it, so later local reads return the fresh copy. Network
 * results reach the caller through a ResultCallback, where null means failure.
 */
package io.aida.plato.feature;

import com.koushikdutta.ion.builder.Builders;
import android.content.Context;

import io.aida.plato.AppConfig;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.models.Account;
import io.aida.plato.models.OrganisationList;
import io.aida.plato.repository.AuthorOrganisationsRepository;
import io.aida.plato.repository.AuthorRepository;
import io.aida.plato.util.LevelResponseHandler;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import java.util.Arrays;

import org.json.JSONObject;

public final class ActivityInitializer {
    private final Context context;
    private final OrganisationLevel level;
    private final AuthorRepository authorRepository;
    private final AuthorOrganisationsRepository organisationsRepository;

    public ActivityInitializer(Context context, OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");
        this.context = context;
        this.level = level;
        // Both repositories are built once from the same context and are shared by every call on
        // this instance, including the response handlers below.
        this.authorRepository = new AuthorRepository(this.context);
        this.organisationsRepository = new AuthorOrganisationsRepository(this.context);
    }

    public final OrganisationList getOrganisations() {
        Account account = this.getCurrentAccount();
        // Without a stored account this returns an empty OrganisationList rather than null, so
        // callers can iterate without a null check.
        return account != null ? this.organisationsRepository.loadOrganisations(account.getId()) : new OrganisationList();
    }

    public final Account getCurrentAccount() {
        String authorId = PreferenceStore.instance.getAuthorId(this.context);
        // Null when no author id has been saved yet, as before the first successful authenticate;
        // otherwise the account is loaded from the author repository by that id.
        return authorId != null ? this.readAuthor(authorId) : null;
    }

    public final Account getAccount() {
        return getCurrentAccount();
    }

    public final OrganisationList getCachedOrganisations() {
        return getOrganisations();
    }

    public final void authenticate(String email, String password, final ResultCallback<Account> callback) {
        Intrinsics.checkParameterIsNotNull(email, "email");
        Intrinsics.checkParameterIsNotNull(password, "password");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        String url = AppConfig.AndroidVersion.getBaseUrl() + "/authors/auth.json";
        // The request factory gets null for the account because no one is signed in yet; email and
        // password are sent as body parameters.
        Builders.Any.B request = RequestFactory.create(this.context.getApplicationContext(), this.level, null).fetch(url);
        request.setBodyParameter("email", email);
        request.setBodyParameter("password", password);
        request.asString().withResponse().setCallback(new LevelResponseHandler(this.level) {
            @Override
            protected void onError(int code, String message) {
                Intrinsics.checkParameterIsNotNull(message, "message");
                // Any failure, whatever its code, is reported as a null account.
                callback.onResult((Account)null);
            }

            @Override
            protected void onSuccess(String result) {
                Intrinsics.checkParameterIsNotNull(result, "result");
                JSONObject json = JsonHelper.INSTANCE.parseJsonObject(result);
                Account account = new Account(json);
                // The author is saved before its id is stored, so a getCurrentAccount call made
                // from inside the callback already finds it; the callback receives the parsed
                // account, not the saved copy.
                Account savedAccount = ActivityInitializer.this.authorRepository.saveAuthor(account.toString());
                PreferenceStore.instance.setAuthorId(ActivityInitializer.this.context, savedAccount.getId());
                callback.onResult(account);
            }
        });
    }

    public final void fetchOrganisations(final ResultCallback<OrganisationList> callback) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        final Account account = this.getCurrentAccount();
        if (account == null) {
            // With no stored account the callback fires at once with null, on the calling thread,
            // and no request is sent.
            callback.onResult((OrganisationList)null);
        } else {
            StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
            Object[] formatArgs = new Object[]{AppConfig.AndroidVersion.getBaseUrl(), account.getId()};
            // For account id 12 this gives the configured base URL followed by
            // /authors/12/organisations.json.
            String url = String.format("%s/authors/%s/organisations.json", Arrays.copyOf(formatArgs, formatArgs.length));
            Intrinsics.checkExpressionValueIsNotNull(url, "java.lang.String.format(format, *args)");
            RequestFactory.create(this.context.getApplicationContext(), this.level, account).fetch(url).asString().withResponse().setCallback(new LevelResponseHandler(this.level) {
                @Override
                protected void onError(int code, String message) {
                    Intrinsics.checkParameterIsNotNull(message, "message");
                    callback.onResult((OrganisationList)null);
                }

                @Override
                protected void onSuccess(String result) {
                    Intrinsics.checkParameterIsNotNull(result, "result");
                    // The raw response is saved under the account id, so getOrganisations then
                    // returns this list; the callback gets the list the repository hands back.
                    OrganisationList organisations = ActivityInitializer.this.organisationsRepository.saveOrganisations(account.getId(), result);
                    callback.onResult(organisations);
                }
            });
        }

    }

    private final Account readAuthor(String authorId) {
        return this.authorRepository.loadAuthor(authorId);
    }
}
