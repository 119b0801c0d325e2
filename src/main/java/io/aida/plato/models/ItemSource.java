/*
 * Contract for an item that can be liked and commented on. Implementors must give an identity and
 * a comment count. The defaults route the other names through a few base methods: the id chain
 * ends at getIdentity, the likers chain at getTopLikers, and the count names at getLikeCount and
 * getCommentCount.
 */
package io.aida.plato.models;

public interface ItemSource {

    String getIdentity();

    // The likers and the like count; implementors give them under one of these names
    default UserList getUsers() {
        return getTopLikers();
    }

    default int getVoteCount() {
        return getLikeCount();
    }

    int getCommentCount();

    /**
     * getItemId calls getId, which calls getIdentity, so overriding getId also changes getItemId.
     */
    default String getId() {
        return getIdentity();
    }

    default String getItemId() {
        return getId();
    }

    /**
     * Without an override, getLikers leads through getUsers to here and yields a new, empty
     * UserList.
     */
    default UserList getTopLikers() {
        return new UserList();
    }

    default UserList getLikers() {
        return getUsers();
    }

    /**
     * Without an override the count is 0, and getVoteCount and getLikesCount both follow it.
     */
    default int getLikeCount() {
        return 0;
    }

    default int getLikesCount() {
        return getLikeCount();
    }

    default int getCommentsCount() {
        return getCommentCount();
    }
}
