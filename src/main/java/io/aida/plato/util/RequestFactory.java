/*
 * Builds Ion HTTP requests that carry the caller's authorization and the preferred language for an
 * organisation level. An instance comes from create with a context, a level and an optional user.
 * Each verb method starts a new Ion load and adds an Authorization header only if a user was
 * given. It always adds Accept-Language from PreferenceStore, then returns the builder so the
 * caller can add a body and send it.
 */
package io.aida.plato.util;

import android.content.Context;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.LoadBuilder;

import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.builder.RequestBuilder;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.models.Authorizable;

public class RequestFactory {

    /**
     * Null means anonymous requests: no Authorization header is added.
     */
    private Authorizable user;
    private OrganisationLevel level;
    private Context context;

    private RequestFactory(Context context, OrganisationLevel level, Authorizable u) {
        this.context = context;
        this.level = level;
        this.user = u;
    }

    public Builders.Any.B delete(String url) {
        LoadBuilder<Builders.Any.B> request = Ion.with(context);
        Builders.Any.B req = request.load("DELETE", url);
        // The builder is held as RequestBuilder for the header calls; the cast on return gives
        // back the Ion builder type that callers chain on.
        RequestBuilder authorizedReq = req;
        if (user != null) {
            authorizedReq = authorizedReq.setHeader("Authorization", user.getAuthHeader());
        }
        // The language is read from PreferenceStore on every request, so a changed setting applies
        // to the next call without rebuilding the factory.
        authorizedReq.setHeader("Accept-Language", PreferenceStore.instance.getLanguage(context, level));
        return (Builders.Any.B) authorizedReq;
    }

    public Builders.Any.B get(String url) {
        LoadBuilder<Builders.Any.B> request = Ion.with(context);
        Builders.Any.B req = request.load("GET", url);
        RequestBuilder authorizedReq = req;
        if (user != null) {
            authorizedReq = authorizedReq.setHeader("Authorization", user.getAuthHeader());
        }
        authorizedReq.setHeader("Accept-Language", PreferenceStore.instance.getLanguage(context, level));
        return (Builders.Any.B) authorizedReq;
    }

    public Builders.Any.B fetch(String url) {
        LoadBuilder<Builders.Any.B> request = Ion.with(context);
        // No verb is given, so Ion uses its default method, GET, for this load.
        Builders.Any.B req = request.load(url);
        RequestBuilder authorizedReq = req;
        if (user != null) {
            authorizedReq = authorizedReq.setHeader("Authorization", user.getAuthHeader());
        }
        authorizedReq.setHeader("Accept-Language", PreferenceStore.instance.getLanguage(context, level));
        return (Builders.Any.B) authorizedReq;
    }

    public Builders.Any.B post(String url) {
        LoadBuilder<Builders.Any.B> request = Ion.with(context);
        Builders.Any.B req = request.load("POST", url);
        RequestBuilder authorizedReq = req;
        if (user != null) {
            authorizedReq = authorizedReq.setHeader("Authorization", user.getAuthHeader());
        }
        authorizedReq.setHeader("Accept-Language", PreferenceStore.instance.getLanguage(context, level));
        return (Builders.Any.B) authorizedReq;
    }

    public Builders.Any.B put(String url) {
        LoadBuilder<Builders.Any.B> request = Ion.with(context);
        Builders.Any.B req = request.load("PUT", url);
        RequestBuilder authorizedReq = req;
        if (user != null) {
            authorizedReq = authorizedReq.setHeader("Authorization", user.getAuthHeader());
        }
        authorizedReq.setHeader("Accept-Language", PreferenceStore.instance.getLanguage(context, level));
        return (Builders.Any.B) authorizedReq;
    }

    /**
     * Plain alias for get.
     */
    public Builders.Any.B c(String url) {
        return get(url);
    }

    /**
     * This is the only way to get an instance, since the constructor is private; u may be null.
     */
    public static RequestFactory create(Context context, OrganisationLevel level, Authorizable u) {
        return new RequestFactory(context, level, u);
    }
}
