package io.aida.plato.components.chatkit.commons.models;

import java.util.Date;

import io.aida.plato.models.User;

/**
 * A chat message as the messages list shows it.
 */
public interface Message {

    String getId();

    String getText();

    User getUser();

    Date getCreatedAt();
}
