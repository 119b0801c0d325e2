/*
 * A single timeline entry that stands for the profile and has no backing data. Its id, key and
 * item type all resolve to one shared static name. Any two ProfileItem instances compare equal and
 * hash alike, so a set or map keeps at most one of them. Its time is the moment of each call, so
 * it sorts ahead of timeline items with earlier times.
 */
package io.aida.plato.models;

import com.thoughtworks.live2018.R;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Date;

public final class ProfileItem implements TimelineItem {
    @Override
    public Date getDisplayTime() {
        return this.getTime();
    }

    /**
     * Set in the static block before any instance exists; getId, getKey, getItemType and hashCode
     * all read it.
     */
    private static String profileName;

    public static final String getProfileName() {
        return profileName;
    }

    @Override
    public boolean equals(Object other) {
        // Equality is by type only: every ProfileItem equals every other, which matches hashCode
        // giving one value for all instances.
        return this == other || other instanceof ProfileItem;
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    @Override
    public Integer getImageResource() {
        // The image comes from a bundled drawable; getImageUrl() and getLink() give null.
        return R.drawable.profile_default;
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getId() {
        return profileName;
    }

    @Override
    public String getLink() {
        return null;
    }

    @Override
    public String getKey() {
        return profileName;
    }

    @Override
    public Date getTime() {
        // A new Date on each call, so two reads on the same item can differ, and the value is
        // never stored.
        return new Date();
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public int hashCode() {
        return profileName.hashCode();
    }

    @Override
    public int compareTo(TimelineItem other) {
        Intrinsics.checkParameterIsNotNull(other, "other");
        // Descending by time: an earlier item compares as greater (1) and sorts later. Example:
        // this at 10:00 and other at 09:00 → 10:00 is not before 09:00 → -1, so this comes first.
        // Equal dates give 0.
        return
                Intrinsics.areEqual(this.getTime(), other.getTime()) ? 0 :
                        (this.getTime().before(other.getTime()) ? 1 : -1);
    }

    public static final Companion companion;

    public static final Companion Companion;

    public static final String profileType = "Profile";

    @Override
    public String getItemType() {
        return profileName;
    }

    /**
     * getName, getType and getDefault all return the same static profile name.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
            super();
        }

        public final String getName() {
            return ProfileItem.getProfileName();
        }

        public final String getType() {
            return getName();
        }

        public final String getDefault() {
            return getName();
        }
    }

    static {
        profileName = "Profile";
        companion = new Companion((DefaultConstructorMarker) null);
        // Both static fields refer to the one Companion instance.
        Companion = companion;
        profileName = "Profile";
    }
}
