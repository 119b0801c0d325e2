/*
 * Contract for models that can produce the authentication header string sent with requests.
 */
package io.aida.plato.models;

public interface Authorizable {
    String getAuthHeader();
}
