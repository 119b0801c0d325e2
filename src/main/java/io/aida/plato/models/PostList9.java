/*
 * A ShowcaseData list of ShowcaseList elements built from a JSON array in array order. The
 * Object-typed contains, indexOf, lastIndexOf and remove pass only ShowcaseList arguments to the
 * typed helpers backed by the parent, and other types give false or -1. getSingle picks out the
 * sole element when exactly one exists.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import io.aida.plato.util.json.JsonHelper;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

public final class PostList9 extends ShowcaseData {
  public PostList9() {
  }

  public boolean containsPost(ShowcaseList post) {
    return super.contains(post);
  }

  public int lastIndexOfPost(ShowcaseList post) {
    return super.lastIndexOf(post);
  }

  public final boolean contains(Object element) {
    if (element instanceof ShowcaseList) {
      return this.containsPost((ShowcaseList)element);
    } else {
      return false;
    }
  }

  public boolean removePost(ShowcaseList post) {
    return super.remove(post);
  }

  public final int indexOf(Object element) {
    // indexOfPost is declared near the end of the class and delegates to the parent's indexOf.
    return element instanceof ShowcaseList ? this.indexOfPost((ShowcaseList)element) : -1;
  }

  public final int lastIndexOf(Object element) {
    return element instanceof ShowcaseList ? this.lastIndexOfPost((ShowcaseList)element) : -1;
  }

  public final boolean remove(Object element) {
    return element instanceof ShowcaseList ? this.removePost((ShowcaseList)element) : false;
  }

  public final int size() {
    // count() reads super.size(), so count() must not be changed to call size().
    return this.count();
  }

  public PostList9(@NotNull JSONArray post) {
    super();
    Intrinsics.checkParameterIsNotNull(post, "post");
    int len = 0;

    for(int length = post.length(); len < length; ++len) {
      JsonHelper jsonHelper = JsonHelper.INSTANCE;
      JSONObject object = jsonHelper.getJsonObjectAt(post, len);
      // A non-object slot throws a NullPointerException, leaving earlier elements added.
      if (object == null) {
        Intrinsics.throwNpe();
      }

      this.add(new ShowcaseList(object));
    }

  }

  @Nullable
  public final ShowcaseList getSingle() {
    // Returns null both for an empty list and for two or more elements. Only a size of exactly 1
    // yields get(0).
    return this.size() == 1 ? this.get(0) : null;
  }

  public int indexOfPost(ShowcaseList post) {
    return super.indexOf(post);
  }

  public int count() {
    return super.size();
  }
}
