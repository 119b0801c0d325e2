/*
 * Turns an account JSON object into a model that keeps the user id and authentication token and
 * builds the authentication header from them. A missing "id" makes construction throw
 * NullPointerException.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;
import java.util.Arrays;
import org.json.JSONObject;

public final class Account extends  JsonModel implements Authorizable {
    private final String userId;

    public final String getId() {
        return this.userId;
    }


    private final String authenticationToken;

    public Account(JSONObject json) {
        super(json.toString());
        this.userId = JsonHelper.INSTANCE.getString2(json, "id");
        if (userId == null) {
            throw new NullPointerException();
        }
        JsonHelper.INSTANCE.getString2(json, "first_name");
        JsonHelper.INSTANCE.getString2(json, "last_name");
        JsonHelper.INSTANCE.getString2(json, "email");
        JsonHelper.INSTANCE.getString2(json, "organisation");
        JsonHelper.INSTANCE.getString2(json, "phone");
        this.authenticationToken = JsonHelper.INSTANCE.getString2(json, "authentication_token");
    }


    @Override
    public String getAuthHeader() {
        // Example: id "42" and token "abc" give Token token="AA:42:abc". A null token is printed
        // as the text "null" by String.format.
        Object[] args = new Object[]{userId, authenticationToken};
        String format = "Token token=\"AA:%s:%s\"";
        String header = String.format(format, Arrays.copyOf(args, args.length));
        return header;
    }

}
