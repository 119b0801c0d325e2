/*
 * Read-only fields of a displayable item. Defaults supply the type (the class's simple name), the
 * source name (getName), and a null video URL and source image.
 */
package io.aida.plato.components.likes;

import java.util.Date;

public interface ComponentItem {

    String getId();

    Integer getCount();

    String getName();

    String getTitle();

    String getDescription();

    String getImageUrl();

    String getText();

    Date getCreatedAt();

    Date getUpdatedAt();

    default String getType() {
        return getClass().getSimpleName();
    }

    default String getSourceName() {
        return getName();
    }

    default String getVideoUrl() {
        return null;
    }

    default Integer getSourceImageResId() {
        return null;
    }

}
