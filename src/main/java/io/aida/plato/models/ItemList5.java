/*
 * A BaseList of Document built either by copying an existing collection or by parsing a JSON array
 * with one Document per element. copy() returns a new instance built from the current contents.
 */
package io.aida.plato.models;

import java.util.Collection;

import kotlin.jvm.internal.Intrinsics;
import io.aida.plato.components.likes.BaseList;
import io.aida.plato.util.json.JsonHelper;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ItemList5 extends BaseList<Document> {
  public ItemList5(@NotNull Collection<Document> collection) {
    super(collection);
    Intrinsics.checkParameterIsNotNull(collection, "collection");
  }

  @NotNull
  @Override
  public BaseList<Document> copy() {
    // The copy-constructor path is used, so the new list starts with the same elements in the same
    // order.
    return new ItemList5(this);
  }

  public ItemList5(@NotNull JSONArray post) {
    super();
    Intrinsics.checkParameterIsNotNull(post, "post");
    int len = 0;

    // Array length is read once, and list order follows array order.
    for(int length = post.length(); len < length; ++len) {
      JsonHelper jsonHelper = JsonHelper.INSTANCE;
      JSONObject object = jsonHelper.getJsonObjectAt(post, len);
      // A slot that is not a JSON object aborts the whole parse with a NullPointerException.
      if (object == null) {
        Intrinsics.throwNpe();
      }

      this.add(new Document(object));
    }

  }
}
