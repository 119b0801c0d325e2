/*
 * A list of JobNote built from a JSON array in array order, without sorting. The Object-typed
 * contains, indexOf, lastIndexOf and remove answer false or -1 for anything that is not a JobNote,
 * null included, and otherwise defer to ArrayList through the typed helpers, while size reads
 * ArrayList's size through count.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public final class NoteList2 extends ArrayList<JobNote> {
	public NoteList2() {
	}

	public boolean containsNote(JobNote element) {
		return super.contains(element);
	}

	public int indexOfNote(JobNote element) {
		return super.indexOf(element);
	}

	public int lastIndexOfNote(JobNote element) {
		return super.lastIndexOf(element);
	}

	public final boolean contains(final Object element) {
		if (!(element instanceof JobNote)) {
			return false;
		}
		return containsNote((JobNote) element);
	}

	public int count() {
		return super.size();
	}

	public final int indexOf(final Object element) {
		if (!(element instanceof JobNote)) {
			return -1;
		}
		return indexOfNote((JobNote) element);
	}

	public final int lastIndexOf(final Object element) {
		if (!(element instanceof JobNote)) {
			return -1;
		}
		return lastIndexOfNote((JobNote) element);
	}

	public boolean removeNote(JobNote element) {
		return super.remove(element);
	}

	public final boolean remove(final Object element) {
		if (!(element instanceof JobNote)) {
			return false;
		}
		return removeNote((JobNote) element);
	}

	@Override
	public final int size() {
		return count();
	}

	public NoteList2(@NotNull JSONArray notes) {
		super();
		int size = notes.length();
		for (int i = 0; i < size; i++) {
			JSONObject jsonObject = JsonHelper.INSTANCE.getJsonObjectAt(notes, i);
			// A null or non-object element stops the parse with an exception, so a partly read
			// array never yields a list.
			if (jsonObject == null) {
				Intrinsics.throwNpe();
			}
			add(new JobNote(jsonObject));
		}
	}
}
