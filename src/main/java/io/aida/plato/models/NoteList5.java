/*
 * A list of Note parsed from a JSON array in array order. The Object-typed membership, search and
 * removal methods route only Note arguments to the typed helpers, which use ArrayList. Other types
 * give false or -1. size() is routed through count(), which reads super.size().
 */
package io.aida.plato.models;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import io.aida.plato.util.json.JsonHelper;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The class is not final, so subclasses can override the typed helpers and count(). The
 * Object-typed entry points are final, though, and always delegate to them.
 */
public class NoteList5 extends ArrayList<Note> {
  public NoteList5() {
  }

  public boolean containsNote(Note note) {
    return super.contains(note);
  }

  public int indexOfNote(Note note) {
    return super.indexOf(note);
  }

  public int lastIndexOfNote(Note note) {
    return super.lastIndexOf(note);
  }

  public final boolean contains(Object element) {
    if (element instanceof Note) {
      return this.containsNote((Note)element);
    } else {
      return false;
    }
  }

  public boolean removeNote(Note note) {
    return super.remove(note);
  }

  public final int indexOf(Object element) {
    return element instanceof Note ? this.indexOfNote((Note)element) : -1;
  }

  public final int lastIndexOf(Object element) {
    return element instanceof Note ? this.lastIndexOfNote((Note)element) : -1;
  }

  public final boolean remove(Object element) {
    // ArrayList.remove(int) is not overridden, so a call with an int literal still removes by
    // position.
    return element instanceof Note ? this.removeNote((Note)element) : false;
  }

  public final int size() {
    // count() must stay on super.size(); calling size() there would recurse forever.
    return this.count();
  }

  public NoteList5(@NotNull JSONArray notes) {
    super();
    Intrinsics.checkParameterIsNotNull(notes, "notes");
    int len = 0;

    for(int length = notes.length(); len < length; ++len) {
      JsonHelper jsonHelper = JsonHelper.INSTANCE;
      JSONObject object = jsonHelper.getJsonObjectAt(notes, len);
      // A non-object array slot throws a NullPointerException partway through, leaving the earlier
      // notes in the list.
      if (object == null) {
        Intrinsics.throwNpe();
      }

      this.add(new Note(object));
    }

  }

  public int count() {
    return super.size();
  }
}
