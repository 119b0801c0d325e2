package io.aida.plato.util;

import android.content.Context;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.LoadBuilder;

import f.l.b.t.d_2;
import f.l.b.t.r_2;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.models.Authorizable;

public class RequestFactory {

    private Authorizable user;
    private OrganisationLevel level;
    private Context context;

    private RequestFactory(Context context, OrganisationLevel level, Authorizable u) {
        this.context = context;
        this.level = level;
        this.user = u;
    }

    public d_2 delete(String url) {
        LoadBuilder<d_2> request = Ion.with(context);
        d_2 req = request.load("DELETE", url);
        r_2 authorizedReq = req;
        if (user != null) {
            authorizedReq = authorizedReq.a("Authorization", user.getAuthHeader());
        }
        authorizedReq.a("Accept-Language", PreferenceStore.instance.getLanguage(context, level));
        return (d_2) authorizedReq;
    }

    public d_2 get(String url) {
        LoadBuilder<d_2> request = Ion.with(context);
        d_2 req = request.load("GET", url);
        r_2 authorizedReq = req;
        if (user != null) {
            authorizedReq = authorizedReq.a("Authorization", user.getAuthHeader());
        }
        authorizedReq.a("Accept-Language", PreferenceStore.instance.getLanguage(context, level));
        return (d_2) authorizedReq;
    }

    public d_2 fetch(String url) {
        LoadBuilder<d_2> request = Ion.with(context);
        d_2 req = request.load(url);
        r_2 authorizedReq = req;
        if (user != null) {
            authorizedReq = authorizedReq.a("Authorization", user.getAuthHeader());
        }
        authorizedReq.a("Accept-Language", PreferenceStore.instance.getLanguage(context, level));
        return (d_2) authorizedReq;
    }

    public d_2 post(String url) {
        LoadBuilder<d_2> request = Ion.with(context);
        d_2 req = request.load("POST", url);
        r_2 authorizedReq = req;
        if (user != null) {
            authorizedReq = authorizedReq.a("Authorization", user.getAuthHeader());
        }
        authorizedReq.a("Accept-Language", PreferenceStore.instance.getLanguage(context, level));
        return (d_2) authorizedReq;
    }

    public d_2 put(String url) {
        LoadBuilder<d_2> request = Ion.with(context);
        d_2 req = request.load("PUT", url);
        r_2 authorizedReq = req;
        if (user != null) {
            authorizedReq = authorizedReq.a("Authorization", user.getAuthHeader());
        }
        authorizedReq.a("Accept-Language", PreferenceStore.instance.getLanguage(context, level));
        return (d_2) authorizedReq;
    }

    public static RequestFactory create(Context context, OrganisationLevel level, Authorizable u) {
        return new RequestFactory(context, level, u);
    }
}
