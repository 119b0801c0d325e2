/*
 * A JobReportList whose elements are handled as Invitation, filled from a JSON array with one
 * JobReport per element. The Object-typed contains, indexOf, lastIndexOf and remove forward only
 * Invitation arguments to typed helpers backed by the parent class. Other types give false or -1.
 * hasAccessFor and filterByUser both test each element with isVisibleTo for one user.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import io.aida.plato.util.json.JsonHelper;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public final class PermissionList extends JobReportList {
  public PermissionList() {
  }

  public boolean containsPermission(Invitation permission) {
    return super.contains(permission);
  }

  public int indexOfPermission(Invitation permission) {
    return super.indexOf(permission);
  }

  public int lastIndexOfPermission(Invitation permission) {
    return super.lastIndexOf(permission);
  }

  public final boolean contains(Object element) {
    if (element instanceof Invitation) {
      return this.containsPermission((Invitation)element);
    } else {
      return false;
    }
  }

  public boolean removePermission(Invitation permission) {
    return super.remove(permission);
  }

  public final int indexOf(Object element) {
    return element instanceof Invitation ? this.indexOfPermission((Invitation)element) : -1;
  }

  public final int lastIndexOf(Object element) {
    return element instanceof Invitation ? this.lastIndexOfPermission((Invitation)element) : -1;
  }

  public final boolean remove(Object element) {
    return element instanceof Invitation ? this.removePermission((Invitation)element) : false;
  }

  public final int size() {
    // Goes through count(), which reads super.size(), so count() must not call size().
    return this.count();
  }

  public PermissionList(@NotNull JSONArray post) {
    super();
    Intrinsics.checkParameterIsNotNull(post, "post");
    int len = 0;

    for(int length = post.length(); len < length; ++len) {
      JsonHelper jsonHelper = JsonHelper.INSTANCE;
      JSONObject object = jsonHelper.getJsonObjectAt(post, len);
      // A non-object array slot ends construction with a NullPointerException.
      if (object == null) {
        Intrinsics.throwNpe();
      }

      this.add(new JobReport(object));
    }

  }

  public int count() {
    return super.size();
  }

  /**
   * Stops at the first element visible to the user and returns true. An empty list returns false.
   */
  public final boolean hasAccessFor(@NotNull User currentUser) {
    Intrinsics.checkParameterIsNotNull(currentUser, "currentUser");
    Iterator<Invitation> iterator = this.iterator();

    while (iterator.hasNext()) {
      if (iterator.next().isVisibleTo(currentUser)) {
        return true;
      }
    }

    return false;
  }

  @NotNull
  public final PermissionList filterByUser(@NotNull User currentUser) {
    Intrinsics.checkParameterIsNotNull(currentUser, "currentUser");
    // Builds a new list and leaves this one unchanged. Visible entries keep their relative order,
    // and an empty result is returned, never null.
    PermissionList filtered = new PermissionList();
    Iterator<Invitation> iterator = this.iterator();

    while(iterator.hasNext()) {
      Invitation permission = iterator.next();
      if (permission.isVisibleTo(currentUser)) {
        filtered.add(permission);
      }
    }

    return filtered;
  }
}
