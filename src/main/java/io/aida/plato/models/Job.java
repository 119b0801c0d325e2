/*
 * Models a job parsed from JSON: customer details, schedule, amount, category, location, assigned
 * worker, workflow state and free-form additional fields. All instance fields are final. Absent
 * text fields default to "" and absent nested objects to empty JSON objects. A missing id or
 * job_id gets a generated placeholder. The state's transitions are filtered per viewer by
 * getCustomerItems and getWorkerItems, and jobs sort by scheduled time.
 */
package io.aida.plato.models;

import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONObject;

import io.aida.plato.util.DateUtil;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonHelper;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public class Job extends JsonModel implements Comparable<Job> {

    /**
     * Exposes the static objectType through an instance accessor.
     */
    public static final class Companion {

        private Companion() {
        }

        public final String getObjectType() {
            return Job.objectType;
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * Single Companion instance; the null marker argument only selects the public constructor.
     */
    public static final Companion Companion = new Companion(null);

    public static final String POST_TYPE = "JOB";

    public static String eventType() {
        return POST_TYPE;
    }

    private final String id;

    private final String externalId;

    private final String jobId;

    private final String customerId;

    private final String workerId;

    private final String description;

    private final Date scheduledTime;

    private final Double amount;

    private final String notes;

    private final String customerSignatureUrl;

    private final String customerName;

    private final String customerPhone;

    private final String customerEmail;

    private final TitledGroup category;

    private final String workforceStoreId;
    /**
     * Mutable static that starts as "JOB"; Companion.getObjectType() returns whatever it currently
     * holds.
     */
    public static String objectType = "JOB";

    private final Stage state;

    private final JobLocation location;

    private final User worker;

    private final JSONObject additionalFields;

    private final Date updatedTime;

    private final boolean customerComplete;

    public Job(JSONObject jsonObject) {
        super(jsonObject.toString());
        JSONObject json = jsonObject;
        // A missing id becomes "NEWJOB-" plus a random UUID, which isNewJob detects. Each parse of
        // such JSON yields a different id.
        this.id = JsonHelper.INSTANCE.optString(json, "id", "NEWJOB-" + UUID.randomUUID().toString());
        this.externalId = JsonHelper.INSTANCE.getString2(json, "external_id");
        // A missing job_id likewise falls back to "NEWJOBID-" plus a UUID. getReferenceId returns
        // that value when external_id is empty.
        this.jobId = JsonHelper.INSTANCE.optString(json, "job_id", "NEWJOBID-" + UUID.randomUUID().toString());
        this.customerId = JsonHelper.INSTANCE.getString2(json, "customer_id");
        this.workerId = JsonHelper.INSTANCE.getString2(json, "worker_id");
        this.description = JsonHelper.INSTANCE.optString(json, "description", "");
        this.scheduledTime = JsonHelper.INSTANCE.getEpochDate(json, "time");
        this.amount = JsonHelper.INSTANCE.getDoubleOrNull(json, "amount");
        this.notes = JsonHelper.INSTANCE.optString(json, "notes", "");
        this.customerSignatureUrl = JsonHelper.INSTANCE.optString(json, "customer_signature_url", "");
        this.customerName = JsonHelper.INSTANCE.optString(json, "customer_name", "");
        this.customerPhone = JsonHelper.INSTANCE.optString(json, "customer_phone", "");
        this.customerEmail = JsonHelper.INSTANCE.optString(json, "customer_email", "");
        this.category = new TitledGroup(JsonHelper.INSTANCE.optJsonObject(json, "job_category", new JSONObject()));
        this.workforceStoreId = JsonHelper.INSTANCE.getString2(json, "workforce_store_id");
        this.location = new JobLocation(JsonHelper.INSTANCE.optJsonObject(json, "job_location", new JSONObject()));
        // worker stays null unless a worker object is present; when one is, the lookup runs twice.
        this.worker = (JsonHelper.INSTANCE.getJsonObject(json, "worker") == null) ? null : new User(JsonHelper.INSTANCE.getJsonObject(json, "worker"));
        this.additionalFields = JsonHelper.INSTANCE.optJsonObject(json, "additional_fields", new JSONObject());
        this.updatedTime = JsonHelper.INSTANCE.getEpochDate(json, "updated_time");
        this.state = new Stage(JsonHelper.INSTANCE.optJsonObject(json, "job_state", new JSONObject()));
        this.customerComplete = JsonHelper.INSTANCE.optBoolean(json, "customer_complete", false);
        JsonHelper.INSTANCE.optBoolean(json, "worker_complete", false);
    }

    public final Double getAmount() {
        return this.amount;
    }

    /**
     * A null amount gives "". Otherwise Java's double formatting applies, so an amount of 250
     * becomes "250.0".
     */
    public final String getAmountText() {
        Double d2 = this.amount;
        String str;
        return (d2 == null || (str = String.valueOf(d2.doubleValue())) == null) ? "" : str;
    }

    public final String getCustomerEmail() {
        return this.customerEmail;
    }

    public final String getCustomerName() {
        return this.customerName;
    }

    public final String getCustomerPhone() {
        return this.customerPhone;
    }

    public final String getCustomerSignatureUrl() {
        return this.customerSignatureUrl;
    }

    public final String getDescription() {
        return this.description;
    }

    public final TitledGroup getCategory() {
        return this.category;
    }

    /**
     * Prefers external_id and falls back to job_id when it is null or empty. For example,
     * external_id "" with job_id "J7" gives "J7".
     */
    public final String getReferenceId() {
        return StringUtils.isNullOrEmpty(this.externalId) ? this.jobId : this.externalId;
    }

    public final JobLocation getLocation() {
        return this.location;
    }

    public final Stage getState() {
        return this.state;
    }

    public final String getNotes() {
        return this.notes;
    }

    /**
     * getDate and getTime both return the scheduled time.
     */
    public final Date getDate() {
        return getScheduledTime();
    }

    public final Date getTime() {
        return getScheduledTime();
    }

    public final Date getScheduledTime() {
        return this.scheduledTime;
    }

    public final Date getUpdatedTime() {
        return this.updatedTime;
    }

    public final User getWorker() {
        return this.worker;
    }

    public final String getWorkforceStoreId() {
        return this.workforceStoreId;
    }

    /**
     * True when the location's text is non-empty. location itself is never null, since the
     * constructor builds it from an empty object when absent.
     */
    public final boolean hasLocation() {
        return StringUtils.isNotEmpty(this.location.getText());
    }

    public final boolean isCustomerComplete() {
        return this.customerComplete;
    }

    // Jobs created locally get a generated id starting with NEWJOB
    public final boolean isNewJob() {
        // Case-sensitive prefix test on id only. Any id beginning with "NEWJOB", whatever its
        // source, is treated as new.
        return StringsKt.startsWith(this.id, "NEWJOB", false);
    }

    /**
     * Keeps transitions visible to the customer. A transition marked visible-only-if-assigned is
     * kept for a given user only when that user's id equals customer_id; with a null user the
     * assignment rule is skipped and it is kept. Example: a customer-visible, assigned-only
     * transition with user id "c2" and customer_id "c1" is dropped.
     */
    public final PostList2 getCustomerItems(User user) {
        PostList2 items = new PostList2();
        Iterator it = this.state.getJobTransitions().iterator();
        while (it.hasNext()) {
            WorkflowTransition transition = (WorkflowTransition) it.next();
            if (!transition.isVisibleToCustomer() || !transition.isVisibleOnlyIfAssigned() || user == null) {
                if (transition.isVisibleToCustomer()) {
                    items.add(transition);
                }
            } else if (Intrinsics.areEqual((Object) user.getId(), (Object) this.customerId)) {
                items.add(transition);
            }
        }
        return items;
    }

    /**
     * Maps a form field to this job's current value as text. Checks run in order and the first
     * match wins. Customer location, customer signature and any unrecognised field all give "".
     */
    public final String getFieldValue(JobField field) {
        Intrinsics.checkParameterIsNotNull(field, "field");
        if (field.isCustomerEmail()) {
            return this.customerEmail;
        }
        if (field.isCustomerName()) {
            return this.customerName;
        }
        if (field.isCustomerPhone()) {
            return this.customerPhone;
        }
        if (field.isAmount()) {
            if (this.amount == null) {
                return "";
            }
            // Formats the double as Java does, e.g. 12.5 gives "12.5" and 12 gives "12.0".
            String str = String.valueOf(this.amount.doubleValue());
            if (str == null) {
                return "";
            }
            return str;
        }
        if (field.isCustomerLocation()) {
            return "";
        }
        if (field.isJobType()) {
            // A job-type field takes the id of the category parsed from job_category.
            return this.category.getId();
        }
        if (field.isDescription()) {
            return this.description;
        }
        if (field.isScheduledTime()) {
            // Formats the scheduled time with DateUtil.toSimpleString.
            String simpleString = DateUtil.toSimpleString(this.scheduledTime);
            Intrinsics.checkExpressionValueIsNotNull(simpleString, "DateUtil.toSimpleString(scheduledTime)");
            return simpleString;
        }
        field.isCustomerSignature();
        return "";
    }

    /**
     * A null key fails with a NullPointerException; an absent key gives "".
     */
    public final String getAdditionalField(String str) {
        if (str == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        return JsonHelper.INSTANCE.optString(this.additionalFields, str, "");
    }

    public final String getId() {
        return this.id;
    }

    public final JSONObject getAdditionalFields() {
        return this.additionalFields;
    }

    public final String getLocationText() {
        return this.location.getText();
    }

    /**
     * Mirrors getCustomerItems using worker visibility and worker_id. An assigned-only transition
     * is kept for a given user only when that user's id equals worker_id.
     */
    public final PostList2 getWorkerItems(User user) {
        PostList2 items = new PostList2();
        Iterator it = this.state.getJobTransitions().iterator();
        while (it.hasNext()) {
            WorkflowTransition transition = (WorkflowTransition) it.next();
            if (!transition.isVisibleToWorker() || !transition.isVisibleOnlyIfAssigned() || user == null) {
                if (transition.isVisibleToWorker()) {
                    items.add(transition);
                }
            } else if (Intrinsics.areEqual((Object) user.getId(), (Object) this.workerId)) {
                items.add(transition);
            }
        }
        return items;
    }

    @Override
    public int compareTo(Job job) {
        Intrinsics.checkParameterIsNotNull(job, "other");
        if (Intrinsics.areEqual(this.scheduledTime, job.scheduledTime)) {
            return 0;
        }
        return this.scheduledTime.before(job.scheduledTime) ? -1 : 1;
    }
}
