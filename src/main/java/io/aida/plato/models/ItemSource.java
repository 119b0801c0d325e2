package io.aida.plato.models;

public interface ItemSource {

    String getIdentity();

    UserList getUsers();

    int getVoteCount();

    int getCommentCount();
}
