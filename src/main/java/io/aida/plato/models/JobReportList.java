package io.aida.plato.models;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

// The reports of a workforce feature
public class JobReportList extends ArrayList<Invitation> {

    // The reports the user may run
    public final ArrayList<Invitation> getReportsFor(User user) {
        Intrinsics.checkParameterIsNotNull(user, "user");
        ArrayList<Invitation> reports = new ArrayList<>();
        for (Invitation report : this) {
            if (report.isVisibleTo(user)) {
                reports.add(report);
            }
        }
        return reports;
    }
}
