/*
 * Holds JobSections parsed from a JSON array and splits them by isFooter(). Non-footer entries are
 * the rows, and the first footer entry is the summary row. The columns come from the sections of
 * the first non-footer entry. Each call recomputes its answer from the current contents, so
 * nothing is cached and edits to the list show at once. Like the other typed lists, its
 * Object-typed List methods return false or -1 for anything that is not a JobSections.
 */
package io.aida.plato.models;

import io.aida.plato.util.functional.Functional;
import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// A list of sections
public final class PageList extends ArrayList<JobSections> {
    public PageList() {
    }

    /**
     * Linear scan that returns the first entry whose isFooter() is false. It returns null when the
     * list is empty or holds only footers.
     */
    private final JobSections firstUnflagged() {
        Iterator iterator = ((Iterable) this).iterator();
        JobSections candidate;

        do {
            if (!iterator.hasNext()) {
                return null;
            }

            candidate = (JobSections) iterator.next();
        } while (candidate.isFooter());

        return candidate;
    }

    // Collects the columns of every section of the first unflagged entry
    public final List<Label> unflaggedSubitems() {
        ArrayList records = new ArrayList();
        JobSections sections = this.firstUnflagged();
        // With no non-footer entry the result is an empty list, not null. Example: entries
        // [footer, A, B] take A's sections only, and the columns of A's first section come before
        // those of its second.
        if (sections != null) {
            Iterator iterator = sections.getSections().iterator();

            while (iterator.hasNext()) {
                Section3 section = (Section3) iterator.next();
                records.addAll(section.getColumns());
            }
        }

        return records;
    }

    // The report as a table: the column headers, the rows and the summary (footer) row
    public final List<Label> getColumns() {
        // Only the first non-footer entry defines the columns; the sections of later rows add
        // nothing here.
        return unflaggedSubitems();
    }

    public final List<JobSections> getRows() {
        // A new filtered list on each call, keeping the non-footer entries in their original
        // order.
        return unflagged();
    }

    public final JobSections getSummaryRow() {
        // null when no entry is a footer.
        return firstFlagged();
    }

    // A report without job rows is empty: its footer alone makes no table
    @Override
    public final boolean isEmpty() {
        // isEmpty() no longer matches size() == 0. A list that holds only a footer has size 1 yet
        // reports empty, so callers that need the raw count must use size() or count().
        return getRows().isEmpty();
    }

    public final List<JobSections> unflagged() {
        // Functional.select with UnflaggedFilter keeps entries whose isFooter() is false; the
        // check after it throws if select ever returns null.
        List unflaggedList = Functional.select(this, new UnflaggedFilter());
        Intrinsics.checkExpressionValueIsNotNull(unflaggedList, "Functional.select(this, …\n            }\n        })");
        return unflaggedList;
    }

    public final JobSections firstFlagged() {
        // Mirror of firstUnflagged: it stops at the first entry whose isFooter() is true, so any
        // later footer is never returned.
        Iterator iterator = ((Iterable) this).iterator();
        JobSections candidate;

        do {
            if (!iterator.hasNext()) {
                return null;
            }

            candidate = (JobSections) iterator.next();
        } while (!(candidate.isFooter()));

        return candidate;
    }

    public PageList(JSONArray post) {
        Intrinsics.checkParameterIsNotNull(post, "post");
        int i = 0;

        for (int length = post.length(); i < length; ++i) {
            JSONObject sectionJson = JsonHelper.INSTANCE.getJsonObjectAt(post, i);
            // A null element stops the whole parse with a NullPointerException.
            if (sectionJson == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            this.add(new JobSections(sectionJson));
        }

    }

    public boolean removeItem(JobSections element) {
        return super.remove(element);
    }

    @Override
    public final boolean remove(Object element) {
        return element instanceof JobSections ? this.removeItem((JobSections) element) : false;
    }

    @Override
    public final int size() {
        // size() must go through count(), and count() must keep calling super.size(), or the two
        // would recurse without end.
        return this.count();
    }

    public boolean containsItem(JobSections element) {
        return super.contains(element);
    }

    public int count() {
        return super.size();
    }

    public int indexOfItem(JobSections element) {
        return super.indexOf(element);
    }

    public int lastIndexOfItem(JobSections element) {
        return super.lastIndexOf(element);
    }

    @Override
    public final boolean contains(Object element) {
        return element instanceof JobSections ? this.containsItem((JobSections) element) : false;
    }

    @Override
    public final int indexOf(Object element) {
        return element instanceof JobSections ? this.indexOfItem((JobSections) element) : -1;
    }

    @Override
    public final int lastIndexOf(Object element) {
        return element instanceof JobSections ? this.lastIndexOfItem((JobSections) element) : -1;
    }
}
