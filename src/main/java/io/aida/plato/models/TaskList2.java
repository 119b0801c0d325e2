/*
 * A BaseList of ChallengeTask, built with one task per element of a JSON array in array order.
 * copy adds the same tasks to a new empty list.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import io.aida.plato.components.likes.BaseList;
import io.aida.plato.util.json.JsonHelper;
import org.json.JSONArray;
import org.json.JSONObject;

public final class TaskList2 extends BaseList<ChallengeTask> {
    @Override
    public BaseList<ChallengeTask> copy() {
        TaskList2 newTaskList = new TaskList2();
        newTaskList.addAll(this);
        return (BaseList)newTaskList;
    }

    public TaskList2() {
    }

    public TaskList2(JSONArray challengeTasks) {
        super();
        Intrinsics.checkParameterIsNotNull(challengeTasks, "challengeTasks");
        int length = challengeTasks.length();

        for(int i = 0; i < length; ++i) {
            // A null object at any index throws NullPointerException, so one bad element fails the
            // whole list.
            JSONObject object = JsonHelper.INSTANCE.getJsonObjectAt(challengeTasks, i);
            if(object == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            this.add(new ChallengeTask(object));
        }

    }
}
