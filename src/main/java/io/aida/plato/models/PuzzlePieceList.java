/*
 * Builds the pieces of one puzzle from a JSON array, with every piece sharing the given Puzzle.
 * The list is then sorted by current index, so it starts out in board order. The Object-typed
 * contains, indexOf, lastIndexOf and remove only forward PuzzlePiece arguments to ArrayList.
 * isSolved is true when every piece's index equals its real index.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import io.aida.plato.util.json.JsonHelper;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public final class PuzzlePieceList extends ArrayList<PuzzlePiece> {
  public PuzzlePieceList(@NotNull JSONArray post, @NotNull Puzzle puzzle) {
    super();
    Intrinsics.checkParameterIsNotNull(post, "post");
    Intrinsics.checkParameterIsNotNull(puzzle, "puzzle");
    int len = 0;

    for(int length = post.length(); len < length; ++len) {
      JsonHelper jsonHelper = JsonHelper.INSTANCE;
      JSONObject object = jsonHelper.getJsonObjectAt(post, len);
      if (object == null) {
        // A non-object slot throws a NullPointerException before sorting happens.
        Intrinsics.throwNpe();
      }

      this.add(new PuzzlePiece(object,puzzle));
    }

    // Sorting runs only here. Later setIndex calls do not reorder the list.
    Collections.sort(this);
  }

  public boolean containsPiece(PuzzlePiece piece) {
    return super.contains(piece);
  }

  public int indexOfPiece(PuzzlePiece piece) {
    return super.indexOf(piece);
  }

  public int lastIndexOfPiece(PuzzlePiece piece) {
    return super.lastIndexOf(piece);
  }

  public final boolean contains(Object element) {
    if (element instanceof PuzzlePiece) {
      return this.containsPiece((PuzzlePiece)element);
    } else {
      return false;
    }
  }

  public boolean removePiece(PuzzlePiece piece) {
    return super.remove(piece);
  }

  public final int indexOf(Object element) {
    return element instanceof PuzzlePiece ? this.indexOfPiece((PuzzlePiece)element) : -1;
  }

  public final int lastIndexOf(Object element) {
    return element instanceof PuzzlePiece ? this.lastIndexOfPiece((PuzzlePiece)element) : -1;
  }

  public final boolean remove(Object element) {
    return element instanceof PuzzlePiece ? this.removePiece((PuzzlePiece)element) : false;
  }

  public final int size() {
    // count() uses super.size(); routing it back through size() would recurse without end.
    return this.count();
  }

  public int count() {
    return super.size();
  }

  public final boolean isSolved() {
    return allSolved();
  }

  public final boolean allSolved() {
    // Returns false at the first misplaced piece. An empty list counts as solved.
    Iterator<PuzzlePiece> iterator = this.iterator();

    while (iterator.hasNext()) {
      if (!iterator.next().isInPlace()) {
        return false;
      }
    }

    return true;
  }
}
