/*
 * Runs a multi-step form that moves one job through one workflow transition. onCreate loads the
 * field sets for the transition, and setupList turns them into form items tagged with a step
 * index. The next and previous buttons move currentStep, and only the items of the visible step
 * are validated. The last step asks for confirmation and calls submitJob, which creates the job or
 * sends a job log and closes the activity. Form items ask for images or locations through
 * EventBus, and the fragment writes the captured location or uploaded image link back into the
 * item that asked.
 */
package io.aida.plato.activities.workforce

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.ui.ids.ViewIds

import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.commons.MenuSheetView
import com.google.android.gms.location.places.ui.PlacePicker
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener
import com.thoughtworks.live2018.R
import com.yalantis.ucrop.UCrop

import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.base.BaseFragment
import io.aida.plato.base.LocalizedStrings
import io.aida.plato.components.auth.CognitoIdentityProvider
import io.aida.plato.feature.JobConfigFeature
import io.aida.plato.feature.JobLogsFeed
import io.aida.plato.feature.JobService
import io.aida.plato.feature.OrganisationService
import io.aida.plato.feature.ResultCallback
import io.aida.plato.feature.UserAuthService
import io.aida.plato.functional.CollectionOps
import io.aida.plato.functional.Predicate
import io.aida.plato.functional.Transformer
import io.aida.plato.models.App
import io.aida.plato.models.FormFieldList
import io.aida.plato.models.Job
import io.aida.plato.models.JobAdditionalField
import io.aida.plato.models.JobDefinition
import io.aida.plato.models.JobDefinitionList
import io.aida.plato.models.JobField
import io.aida.plato.models.JobNote
import io.aida.plato.models.JobSettings
import io.aida.plato.models.NamedItem
import io.aida.plato.models.OptionList2 as OptionList
import io.aida.plato.models.TaskList
import io.aida.plato.models.WorkflowTransition
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.FileUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.LocationDialogs
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtil
import io.aida.plato.util.ConfirmDialog
import io.aida.plato.util.form.FormAdapter
import io.aida.plato.util.form.FormItem
import io.aida.plato.util.form.FormItemList
import io.aida.plato.util.json.JsonHelper
import io.aida.plato.util.json.JsonObjectBuilder

import de.greenrobot.event.EventBus
import io.nlopez.smartlocation.OnLocationUpdatedListener
import io.sentry.Sentry

import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Arrays
import java.util.Date
import java.util.UUID

import org.json.JSONObject

/**
 * onCreate dereferences the arguments, feature_id, the loaded JobSettings and the organisation
 * feature with !!, so all of them must be present before the fragment is created. is_customer and
 * select_store are optional and default to false.
 */
class WorkforceJobFragment : BaseFragment() {

    /**
     * Job definitions for the transition. Each definition becomes one form step, with its fields
     * held as sub-items of a single group item.
     */
    private var jobFields: JobDefinitionList? = null
    /**
     * Job-level fields that share step 0 with additionalFields. When both lists are empty there is
     * no such step, and the job definitions start at step 0.
     */
    private var userFields: FormFieldList? = null
    private var appData: App? = null
    /**
     * Built from the feature config. Its isOnline flag chooses between saveJobLog, where the
     * activity closes without waiting, and submitJobLog, which waits for the server behind the
     * overlay.
     */
    private var transitionState: JobInfo? = null
    private var itemAdapter: FormAdapter? = null
    /**
     * The form item that last asked for an image or a location through EventBus. Camera, gallery,
     * crop, place, GPS and upload-completion results are all written into it.
     */
    private var selectedItem: FormItem? = null
    /**
     * Target of the camera capture and of bitmaps copied from the gallery. Results 1000 and 1001
     * upload this file.
     */
    private var imageFile: File? = null

    private var jobRepository: JobSettings? = null
    /**
     * Zero-based index of the visible step, mirrored into itemAdapter.selectedPosition. It runs
     * from 0 to the step count minus one, using the count computed in updateFinishLabel and the
     * next handler.
     */
    private var currentStep: Int = 0
    private var storeService: JobService? = null
    private var job: Job? = null
    /**
     * Set in onCreate before any view code runs. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var jobTransition: WorkflowTransition
    private var featureId: String? = null
    /**
     * Selects the optional field sets in onCreate, the customer notice in the confirm dialog, and
     * which modal activity openJobModal opens.
     */
    private var isCustomer: Boolean = false
    private var selectStore: Boolean = false
    /**
     * Starts from the job's own store id and is replaced by the store search. submitJob sends it
     * as workforce_store_id.
     */
    private var workforceStoreId: String? = null
    private var repositoryProvider: JobConfigFeature? = null
    private var additionalFields: TaskList? = null

    /**
     * All form items across all steps. setupList rebuilds it, and the step validation passes it as
     * context.
     */
    private var items: FormItemList = FormItemList()

    override fun getLayoutId(): Int {
        return R.layout.edit_additional_job_fields_recycler
    }

    /**
     * Builds one flat list in a fixed order: user fields, then additional fields (both on step 0),
     * then one group item per job definition. For example, two user fields, one additional field
     * and three definitions put three items on step 0 and the three groups on steps 1, 2 and 3.
     */
    private fun buildItems(): FormItemList {

        // Job-type fields take their options from jobRepository.additionalOptions, and other user
        // fields get an empty OptionList. Values come from the job, so editing an existing job
        // starts prefilled.
        val additionalJobFormItems = CollectionOps.map(userFields!!, object : Transformer<JobField, FormItem>() { override fun transform(input: JobField): FormItem =
            if (input!!.isJobType) {
                val options = CollectionOps.map(jobRepository!!.additionalOptions, AdditionalOptionMapper())
                FormItem(
                    input.key,
                    input.name,
                    input.typeCode,
                    input.isMandatory,
                    0,
                    OptionList(options),
                    Int.MIN_VALUE,
                    Int.MAX_VALUE,
                    job!!.getFieldValue(input)
                )
            } else {
                FormItem(
                    input.key,
                    input.name,
                    input.typeCode,
                    input.isMandatory,
                    0,
                    OptionList(),
                    Int.MIN_VALUE,
                    Int.MAX_VALUE,
                    job!!.getFieldValue(input)
                )
            }

        })

        val additionalJobFieldFormItems = CollectionOps.map(additionalFields!!, object : Transformer<JobAdditionalField, FormItem>() { override fun transform(input: JobAdditionalField): FormItem =
            if (input!!.isUserFieldBased) {
                // Only the options the current user holds in the linked user field are offered
                val allowedValues = userService.currentUser!!.getAdditionalField(input.userField?.id).split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // allowedValues comes from splitting the user's stored value on commas and
                // dropping trailing empty parts, so "a,b," gives a and b. UserOptionFilter then
                // decides which of the linked field's options remain.
                val options = CollectionOps.filter(
                    input.userField?.options,
                    UserOptionFilter(allowedValues)
                )

                // This branch passes FormItem.CONSTANTS.defaultSize as the third argument, where
                // the other branch passes input.dataType.
                FormItem(
                    input.fieldKey,
                    input.name,
                    FormItem.CONSTANTS.defaultSize,
                    input.isMandatory(),
                    0,
                    OptionList(options),
                    input.configMaxValue,
                    input.configMinValue,
                    job!!.getAdditionalField(input.id),
                    FormItemList(),
                    input.dependencyFieldKey,
                    input.dependencyValues, JSONObject()
                )
            } else {
                // Non-user-based additional fields keep their own data type and configured
                // options. Their value is read from the job by the field id.
                FormItem(
                    input.fieldKey,
                    input.name,
                    input.dataType,
                    input.isMandatory(),
                    0,
                    input.additionalOptions,
                    input.configMaxValue,
                    input.configMinValue,
                    job!!.getAdditionalField(input.id),
                    FormItemList(),
                    input.dependencyFieldKey,
                    input.dependencyValues, JSONObject()
                )
            }

        })

        // A one-element array acts as a mutable counter for the transformer below. It starts at 1
        // when step 0 is taken by user or additional fields and at 0 otherwise. With no such
        // fields and two definitions, the definitions become steps 0 and 1.
        val count = intArrayOf(0)
        count[0] = if (userFields!!.size == 0 && additionalFields!!.size == 0) 0 else 1
        val formItems = CollectionOps.map(jobFields!!, object : Transformer<JobDefinition, FormItem>() { override fun transform(input: JobDefinition): FormItem {

            val subItems = FormItemList()
            // Workers get each definition's optional fields for the transition, and customers get
            // its required fields. Every sub-item carries the same step index as its definition.
            for (definition in if (!isCustomer) input!!.getOptionalFieldsFor(
                    jobTransition
                ) else input!!.getRequiredFieldsFor(jobTransition)
            ) {
                subItems.add(
                    FormItem(
                        definition!!.fieldKey,
                        definition.name,
                        definition.dataType,
                        definition.isMandatory(),
                        count[0],
                        definition.additionalOptions,
                        definition.configMaxValue,
                        definition.configMinValue,
                        job!!.getAdditionalField(definition.id),
                        FormItemList(),
                        definition.dependencyFieldKey,
                        definition.dependencyValues, JSONObject()
                    )
                )
            }
            // The group item carries the definition id and name, is not mandatory and has an empty
            // value. The fields the user fills in are in subItems.
            val formItem = FormItem(
                input!!.id,
                input.name,
                -1,
                false,
                count[0],
                OptionList(),
                Int.MIN_VALUE,
                Int.MAX_VALUE,
                "",
                subItems
            )
            // Incremented after the item is built, so the next definition gets the next step
            // number.
            count[0]++
            return formItem
        }})

        // This order decides adapter positions: the step 0 items first, then the groups in
        // definition order.
        val items = FormItemList()
        items.addAll(additionalJobFormItems)
        items.addAll(additionalJobFieldFormItems)
        items.addAll(formItems)

        return items
    }

    /**
     * Sends the filled form. workforce_store_id is written to the builder first, so items.toJson
     * adds the field values to the same object. A new job goes through JobService.createJob. An
     * existing job sends a job log, either without waiting when isOnline is set or behind the
     * overlay until the server answers.
     */
    private fun submitJob() {
        val jobObject = JsonObjectBuilder()
        jobObject.putString("workforce_store_id", workforceStoreId)
        val jsonObject = items.toJson(jobObject)

        // jsonObject1 is the job's current JSON. Everything sent below is built from jsonObject1
        // after this merge with the form JSON.
        val jsonObject1 = JsonHelper.parseJsonObject(job!!.toString())
        JsonHelper.merge(jsonObject, jsonObject1)

        // The last argument is true for workers and false for customers.
        val jobLogsStoreService = JobLogsFeed(activity!!, featureId!!, level, !isCustomer)

        if (!job!!.isNewJob) {
            val jsonObject2 = JsonObjectBuilder()
            // The job log wraps the merged job, the transition and the job id under the keys job,
            // job_transition and item_id.
            jsonObject2.putObject("job", jsonObject1)
            jsonObject2.putObject("job_transition", JsonHelper.parseJsonObject(jobTransition.toString()))
            jsonObject2.putString("item_id", job!!.id)

            val jobNote = jsonObject2.json
            // With isOnline set, the log goes to saveJobLog and the activity closes at once. Its
            // callbacks can only show a toast, and only while the fragment is still attached. The
            // error toast reports the log as saved locally.
            if (transitionState!!.isOnline!!) {
                jobLogsStoreService.saveJobLog(JobNote(jobNote), object : ResultCallback<String> {
                    override fun onError(errors: List<String>) {
                        if (isAttached()) {
                            ToastUtil.showAlertToast(activity, jobTransition.title + " Failed to Sync, It is saved locally!")
                        }
                    }

                    override fun onSuccess(status: String) {
                        if (isAttached()) {
                            ToastUtil.showLongToast(
                                activity, localiser.getString("job_form.message.success")
                            )
                        }
                    }
                })
                // The merged job is posted on EventBus as a PostEvent from local data, before
                // saveJobLog reports any result.
                job = Job(jsonObject1)
                EventBus.getDefault().post(PostEvent(job!!.toString(), Job.POST_TYPE))
                activity!!.finish()
            } else {
                // The overlay covers the form while waiting. It is hidden again only on error,
                // because success closes the activity.
                requireView().findViewById<RelativeLayout>(ViewIds.overlay).visibility = View.VISIBLE
                jobLogsStoreService.submitJobLog(JobNote(jobNote), object : ResultCallback<String> {
                    override fun onError(errors: List<String>) {
                        if (isAttached()) {
                            requireView().findViewById<RelativeLayout>(ViewIds.overlay).visibility = View.GONE
                            ToastUtil.showAlertToast(activity, localiser.getString("job_form.messages.error"))
                        }
                    }

                    override fun onSuccess(status: String) {
                        if (isAttached()) {
                            // The server reply is parsed as the updated job. That job, not the
                            // local merge, is what gets posted and opened in the modal.
                            val job = Job(JsonHelper.parseJsonObject(status))
                            EventBus.getDefault().post(PostEvent(job.toString(), Job.POST_TYPE))
                            ToastUtil.showLongToast(activity, localiser.getString("job_form.message.success"))
                            // finish is called before openJobModal. The activity reference is
                            // still available, so the modal starts as the form closes.
                            activity!!.finish()
                            openJobModal(job)
                        }
                    }
                })

            }
        } else {
            requireView().findViewById<RelativeLayout>(ViewIds.overlay).visibility = View.VISIBLE
            // A new job goes to createJob with the merged JSON, which includes workforce_store_id
            // from the builder above.
            storeService!!.createJob(Job(jsonObject1), object : ResultCallback<Job> {
                override fun onError(errors: List<String>) {
                    if (isAttached()) {
                        requireView().findViewById<RelativeLayout>(ViewIds.overlay).visibility = View.GONE
                        ToastUtil.showToast(activity, localiser.getString("job_form.messages.error"))
                    }
                }

                override fun onSuccess(job: Job) {
                    if (isAttached()) {
                        ToastUtil.showLongToast(activity, localiser.getString("job_form.message.success"))
                        // Temporary images are deleted only after a successful create.
                        ImageUtils.deleteTempImages(activity)
                        activity!!.finish()
                        openJobModal(job)
                    }
                }
            })
        }
    }

    /**
     * Keeps the items whose size equals currentStep, which are the items of the visible step. On
     * step 0 with user fields present, this is every user and additional field item.
     */
    private fun filterCurrentItems(): FormItemList {
        val formItems = CollectionOps.filter(items, object : Predicate<FormItem>() { override fun test(input: FormItem) = input!!.size == currentStep })
        val formItemList = FormItemList()
        formItemList.addAll(formItems)
        return formItemList
    }

    /**
     * setupList reads views through requireView, so it must run after the view exists.
     */
    override fun initViews() {
        setupList()
        hideProgressWheel()
    }

    override fun setupViews() {
        requireView().findViewById<RelativeLayout>(ViewIds.next_container).setOnClickListener {
            // Missing required values are checked before invalid ones, and only the first
            // offending label is shown. The step does not advance until both checks return empty
            // lists.
            val formItems = filterCurrentItems().fieldsWithErrors(items)
            if (formItems.isNotEmpty()) {
                ToastUtil.showAlertToast(
                    activity,
                    formItems[0].label + " " + localiser.getString("job_form.message.empty")
                )
                return@setOnClickListener
            }

            val invalidFormItems = filterCurrentItems().itemsWithInvalidValues(items)
            if (invalidFormItems.isNotEmpty()) {
                ToastUtil.showAlertToast(
                    activity,
                    invalidFormItems[0].label + " " + localiser.getString("job_form.message.invalid")
                )
                return@setOnClickListener
            }
            // One step per job definition, plus step 0 when any user or additional fields exist.
            // With three definitions and one user field, count is 4 and the confirmation appears
            // on step 3.
            val count = jobFields!!.size + (if (userFields!!.size == 0 && additionalFields!!.size == 0) 0 else 1)
            if (currentStep == count - 1) {
                // Customers see the transition's customerNotice and workers its workerNotice. An
                // empty notice falls back to the localized confirm label followed by the
                // transition title.
                var transitionMsg = jobTransition.customerNotice
                if (!isCustomer) {
                    transitionMsg = jobTransition.workerNotice
                }
                if (!StringUtils.isNotEmpty(transitionMsg)) {
                    transitionMsg = localiser.getString("job_form.labels.confirm") + " " + jobTransition.title
                }
                val builder = AlertDialog.Builder(activity!!)
                builder.setMessage(transitionMsg)
                builder.setTitle(localiser.getString("job_form.labels.confirm"))
                // submitJob is called only from this positive button.
                builder.setPositiveButton(
                    localiser.getString("job_form.labels.submit")
                ) { dialog, whichButton ->
                    submitJob()
                }
                builder.setCancelable(true)
                builder.setNegativeButton(localiser.getString("global.labels.cancel"), DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                builder.create().show()
            } else {
                // Moving forward updates the adapter's selected position and the button label
                // together, and the adapter refresh shows the new step.
                currentStep++
                itemAdapter!!.selectedPosition = currentStep
                itemAdapter!!.notifyDataSetChanged()
                updateFinishLabel()
            }
        }

        requireView().findViewById<RelativeLayout>(ViewIds.previous_container).setOnClickListener {
            // The previous button does nothing on step 0. It never validates, so going back is
            // always allowed.
            if (currentStep != 0) {
                currentStep--
                itemAdapter!!.selectedPosition = currentStep
                itemAdapter!!.notifyDataSetChanged()
                updateFinishLabel()
            }
        }

        requireView().findViewById<Button>(ViewIds.workforce_store_search).setOnClickListener {
            // The button is disabled and dimmed while the lookup runs, so it cannot start a second
            // request. The attached error and success paths below restore it.
            requireView().findViewById<Button>(ViewIds.workforce_store_search).setEnabled(false)
            requireView().findViewById<Button>(ViewIds.workforce_store_search).setAlpha(0.5f)
            // Two calls are chained: fetchWorkforceStore resolves the typed code to a store, then
            // validateStore checks that store.
            storeService!!.fetchWorkforceStore(requireView().findViewById<EditText>(ViewIds.workforce_store_code).text.toString(), object : ResultCallback<NamedItem> {
                override fun onError(errors: List<String>) {
                    if (isAttached()) {
                        requireView().findViewById<Button>(ViewIds.workforce_store_search).setEnabled(true)
                        requireView().findViewById<Button>(ViewIds.workforce_store_search).setAlpha(1f)
                        ConfirmDialog.showConfirmDialog(activity, level, localiser.getString("job_form.labels.store_search"), localiser.getString("job_form.labels.store_not_found"), StoreNotFoundCallback())
                    }
                }

                override fun onSuccess(data: NamedItem) {
                    if (isAttached()) {
                        // workforceStoreId is set before validation, so it stays set even if
                        // validateStore fails.
                        workforceStoreId = data.id
                        storeService!!.validateStore(workforceStoreId!!, object : ResultCallback<JSONObject> {
                            override fun onError(errors: List<String>) {
                                if (isAttached()) {
                                    requireView().findViewById<Button>(ViewIds.workforce_store_search).setEnabled(true)
                                    requireView().findViewById<Button>(ViewIds.workforce_store_search).setAlpha(1f)
                                    ConfirmDialog.showConfirmDialog(activity, level, localiser.getString("job_form.labels.store_search"), localiser.getString("job_form.labels.store_not_found"), SecondStoreNotFoundCallback())
                                }
                            }

                            override fun onSuccess(result: JSONObject) {
                                if (isAttached()) {
                                    requireView().findViewById<Button>(ViewIds.workforce_store_search).setEnabled(true)
                                    requireView().findViewById<Button>(ViewIds.workforce_store_search).setAlpha(1f)
                                    // A count above 0 shows the already-selected message, and any
                                    // other count shows the success message. Both dialogs reveal
                                    // the list and bottom bar and hide the store selector from
                                    // onSuccess. Their onError does nothing, so the selector stays
                                    // visible.
                                    if (JsonHelper.optInt(result, "count", 0) > 0) {
                                        ConfirmDialog.showConfirmDialog(activity, level, localiser.getString("job_form.labels.store_search"), localiser.getString("job_form.labels.store_already_selected"), object : ResultCallback<Boolean> {
                                            override fun onSuccess(data: Boolean) {
                                                requireView().findViewById<RecyclerView>(ViewIds.list).visibility = View.VISIBLE
                                                requireView().findViewById<LinearLayout>(ViewIds.bottom_bar).visibility = View.VISIBLE
                                                requireView().findViewById<RelativeLayout>(ViewIds.workforce_store_select_container).visibility = View.GONE
                                            }

                                            override fun onError(errors: List<String>) {
                                            }
                                        })
                                    } else {
                                        ConfirmDialog.showConfirmDialog(activity, level, localiser.getString("job_form.labels.store_search"), localiser.getString("job_form.labels.store_successfully_selected"), object : ResultCallback<Boolean> {
                                            override fun onSuccess(data: Boolean) {
                                                requireView().findViewById<RecyclerView>(ViewIds.list).visibility = View.VISIBLE
                                                requireView().findViewById<LinearLayout>(ViewIds.bottom_bar).visibility = View.VISIBLE
                                                requireView().findViewById<RelativeLayout>(ViewIds.workforce_store_select_container).visibility = View.GONE
                                            }

                                            override fun onError(errors: List<String>) {
                                            }
                                        })
                                    }
                                }

                            }
                        })
                    } else if (isAttached()) {
                        requireView().findViewById<Button>(ViewIds.workforce_store_search).setEnabled(true)
                        requireView().findViewById<Button>(ViewIds.workforce_store_search).setAlpha(1f)
                        ConfirmDialog.showConfirmDialog(activity, level, localiser.getString("job_form.labels.store_search"), localiser.getString("job_form.labels.store_not_found"), DetachedStoreNotFoundCallback())
                    }
                }
            })
        }

    }

    /**
     * Field settings are read in onCreate, so there is nothing to load here.
     */
    override fun loadData() {

    }

    /**
     * Applies theme colours and localized texts to the fixed controls. Both arrow icons are tinted
     * with the tertiary text colour.
     */
    override fun refresh() {
        themer.applyOutlinedViewBackground(listOf(requireView().findViewById<BottomSheetLayout>(ViewIds.bottomsheet)))
        themer.applySecondaryBackground(requireView().findViewById<RelativeLayout>(ViewIds.previous_container))
        themer.applyTextBackgroundStyle(
            requireView().findViewById<RelativeLayout>(ViewIds.next_container),
            Arrays.asList(requireView().findViewById<TextView>(ViewIds.finish)),
            ArrayList()
        )
        requireView().findViewById<ImageView>(ViewIds.previous).setImageBitmap(
            ImageUtils.loadTinted(
                activity!!,
                R.drawable.circled_left,
                themer.tertiaryTextColor
            )
        )
        requireView().findViewById<ImageView>(ViewIds.next).setImageBitmap(
            ImageUtils.loadTinted(
                activity!!,
                R.drawable.circled_right, themer.tertiaryTextColor
            )
        )
        themer.applyAccentButtonStyle(Arrays.asList(requireView().findViewById<Button>(ViewIds.workforce_store_search)))
        themer.applyCardSecondaryBackground(requireView().findViewById<EditText>(ViewIds.workforce_store_code))
        requireView().findViewById<Button>(ViewIds.workforce_store_search).setText(localiser.getString("job_form.labels.store_code_search"))
        requireView().findViewById<EditText>(ViewIds.workforce_store_code).setHint(localiser.getString("job_form.labels.store_code"))
    }

    /**
     * Reads the arguments and loads everything buildItems needs. Workers get the full task list,
     * job definitions and user fields for the transition, and customers get the optional variants
     * of each.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val parameters = arguments!!
        val job = JsonHelper.parseJsonObject(parameters.getString("job"))
        this.job = Job(job)
        val transition = JsonHelper.parseJsonObject(parameters.getString("job_transition"))
        jobTransition = WorkflowTransition(transition)
        featureId = parameters.getString("feature_id")
        isCustomer = parameters.getBoolean("is_customer", false)
        selectStore = parameters.getBoolean("select_store", false)
        repositoryProvider = JobConfigFeature(activity!!, featureId!!, level)
        jobRepository = repositoryProvider!!.load() as JobSettings?
        if (!isCustomer) {
            additionalFields = jobRepository!!.taskListFor(jobTransition)
            jobFields = jobRepository!!.jobDefinitionsFor(jobTransition)
            userFields = jobRepository!!.userFieldsFor(jobTransition)
        } else {
            additionalFields = jobRepository!!.optionalTaskListFor(jobTransition)
            jobFields = jobRepository!!.optionalJobDefinitionsFor(jobTransition)
            userFields = jobRepository!!.optionalUserFieldsFor(jobTransition)
        }

        // Starting from the job's own store id lets setupList skip the store search when the job
        // already has a store.
        workforceStoreId = this.job!!.workforceStoreId

        appData = OrganisationService(activity!!, level).organisation

        val feature = appData!!.getFeature(featureId!!)

        // feature!! throws if feature_id is not among the organisation's features.
        transitionState = JobInfo(feature!!.config)

        setLocaliser(LocalizedStrings(activity!!, level))
        storeService = JobService(activity!!, featureId!!, level)
    }

    /**
     * Pairs with the registration in onViewCreated, so no onEvent handler runs after the view is
     * destroyed.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * The camera opens only when the permission is granted. BasePermissionListener leaves a denial
     * without any action.
     */
    private fun requestCameraPermission() {
        Dexter.withActivity(activity)
            .withPermission(Manifest.permission.CAMERA)
            .withListener(object : BasePermissionListener() {
                override fun onPermissionGranted(response: PermissionGrantedResponse) {
                    launchCamera()
                }
            }).check()
    }

    /**
     * Sets visibility by store mode, then rebuilds items and the adapter while keeping
     * currentStep. Runs on initViews and on every FormRefreshEvent.
     */
    private fun setupList() {

        // With select_store set and no store yet, only the store search is visible. The list and
        // bottom bar appear after a store is confirmed in the search callbacks.
        if (selectStore) {
            requireView().findViewById<EditText>(ViewIds.workforce_store_code).visibility = View.VISIBLE
            requireView().findViewById<Button>(ViewIds.workforce_store_search).visibility = View.VISIBLE
            if (workforceStoreId == null) {
                requireView().findViewById<RecyclerView>(ViewIds.list).visibility = View.GONE
                requireView().findViewById<LinearLayout>(ViewIds.bottom_bar).visibility = View.GONE
            } else {
                requireView().findViewById<RecyclerView>(ViewIds.list).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(ViewIds.bottom_bar).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(ViewIds.workforce_store_select_container).visibility = View.GONE
            }
        } else {
            requireView().findViewById<RecyclerView>(ViewIds.list).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(ViewIds.workforce_store_select_container).visibility = View.GONE
        }

        val layoutManager = LinearLayoutManager(activity)

        // Rebuilding starts from the values stored on the job.
        items = buildItems()
        itemAdapter =
            FormAdapter(activity!!, childFragmentManager, items, level)
        // The adapter must know currentStep before it is attached, so the first layout shows the
        // right step.
        itemAdapter!!.selectedPosition = currentStep
        requireView().findViewById<RecyclerView>(ViewIds.list).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(ViewIds.list).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(ViewIds.list).adapter = wrapAdapter(itemAdapter!!)

        updateFinishLabel()
    }

    /**
     * Uses the same step count as the next button: the label reads submit on the last step and
     * next otherwise. With no definitions and some user fields, count is 1, so step 0 already
     * shows submit.
     */
    private fun updateFinishLabel() {
        val count: Int =
            jobFields!!.size + if (userFields!!.size == 0 && additionalFields!!.size == 0) 0 else 1
        if (currentStep == count - 1) {
            requireView().findViewById<TextView>(ViewIds.finish).text =
                localiser.getString("job_form.labels.submit")
        } else {
            requireView().findViewById<TextView>(ViewIds.finish).text =
                localiser.getString("job_form.labels.next")
        }
    }

    /**
     * Creates an empty file in the temp dir and passes its file Uri as EXTRA_OUTPUT, so the camera
     * app writes the photo there. Request code 1000 brings the result back to onActivityResult,
     * which uploads imageFile.
     */
    private fun launchCamera() {
        var tempDir: File
        try {
            tempDir = FileUtils.getTempDir(activity, level)
        } catch (ex: IOException) {
            ToastUtil.showToast(activity, localiser.getString("global.message.image_setting_failure"))
            return
        }

        imageFile = createImageFile(tempDir)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        IntentBuilder(intent).putParcelable(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile)).apply()
        startActivityForResult(intent, 1000)
    }

    /**
     * On grant, LocationDialogs.ensureLocation supplies a location, and the selected item gets it
     * longitude first. For example, longitude 103.8 and latitude 1.35 become "103.8,1.35".
     */
    private fun requestLocationPermission() {
        Dexter.withActivity(activity)
            .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
            .withListener(object : BasePermissionListener() {
                override fun onPermissionGranted(response: PermissionGrantedResponse) {
                    LocationDialogs.ensureLocation(activity, localiser, object : OnLocationUpdatedListener {
                        override fun onLocationUpdated(location: Location) {
                            selectedItem!!.value = location.longitude.toString() + "," + location.latitude
                            itemAdapter!!.notifyDataSetChanged()
                        }
                    })
                }



            }).check()
    }


    override
    /**
     * Dispatches on request code: 1003 for a place, 1001 for a gallery image, 1000 for a camera
     * photo, and UCrop.REQUEST_CROP for a crop. A resultCode of -1 is Activity.RESULT_OK, and any
     * other result shows a failure toast.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1003) {
            if (resultCode == -1) {
                val selectedPlace = PlacePicker.getPlace(activity!!, data!!)
                // The place is stored longitude first, matching the GPS path.
                selectedItem!!.value = selectedPlace.latLng.longitude.toString() + "," + selectedPlace.latLng.latitude
                itemAdapter!!.notifyDataSetChanged()
            } else {
                ToastUtil.showToast(activity, "Error setting place")
            }

        } else if (requestCode == 1001) {
            if (resultCode == -1 && data != null) {
                // Gallery images are decoded into a Bitmap and saved to a fresh temp file, and
                // that file is uploaded rather than the picked document.
                val imageUri = data.data
                try {
                    val selectedImage =
                        MediaStore.Images.Media.getBitmap(activity!!.contentResolver, imageUri)
                    saveBitmapToFile(selectedImage)
                    uploadImage(Uri.fromFile(File(imageFile!!.absolutePath)))
                } catch (e: IOException) {
                    ToastUtil.showToast(
                        activity,
                        localiser.getString("global.message.image_setting_failure")
                    )
                    e.printStackTrace()
                }

            } else {
                ToastUtil.showToast(activity, localiser.getString("global.message.image_setting_failure"))
            }
        } else if (requestCode == 1000) {
            if (resultCode == -1) {
                try {
                    // The camera has already written to imageFile, so it is uploaded directly.
                    uploadImage(Uri.fromFile(File(imageFile!!.absolutePath)))
                } catch (e: Exception) {
                    ToastUtil.showToast(
                        activity,
                        localiser.getString("global.message.image_setting_failure")
                    )
                    e.printStackTrace()
                }

            } else {
                ToastUtil.showToast(activity, localiser.getString("global.message.image_setting_failure"))
            }

        } else if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == -1) {
                // Crop results are uploaded straight from the Uri that uCrop returns.
                uploadImage(UCrop.getOutput(data!!))
            } else {
                ToastUtil.showToast(activity, localiser.getString("global.message.image_setting_failure"))
            }
        }
    }

    /**
     * Both branches send the same extras: level, feature_id, item_id and the job JSON. Only the
     * target activity differs by role.
     */
    private fun openJobModal(job: Job) {
        if (isCustomer) {
            val intent = Intent(context, CustomerJobModalActivity::class.java)
            val intentBuilder = IntentBuilder(intent)
            intentBuilder.withLevel(level)
            intentBuilder.putString("feature_id", featureId)
            intentBuilder.putString("item_id", job.id)
            intentBuilder.putString("item", job.toString())
            intentBuilder.apply()
            activity?.startActivity(intent)
        } else {
            val intent = Intent(context, WorkerJobModalActivity::class.java)
            val intentBuilder = IntentBuilder(intent)
            intentBuilder.withLevel(level)
            intentBuilder.putString("feature_id", featureId)
            intentBuilder.putString("item_id", job.id)
            intentBuilder.putString("item", job.toString())
            intentBuilder.apply()
            activity?.startActivity(intent)
        }
    }


    /**
     * With showChooser false the camera opens straight away. Otherwise a bottom sheet offers a
     * gallery entry and a camera entry.
     */
    private fun showImageSourceMenu(showChooser: Boolean) {
        if (!showChooser) {
            requestCameraPermission()
        } else {
            val menuSheetView =
                MenuSheetView(activity!!, MenuSheetView.MenuType.LIST, localiser.getString("profile.labels.new_profile_pic")) { item ->
                    if (requireView().findViewById<BottomSheetLayout>(ViewIds.bottomsheet).isSheetShowing()) {
                        requireView().findViewById<BottomSheetLayout>(ViewIds.bottomsheet).dismissSheet()
                    }

                    if (item.itemId == R.id.from_gallery) {
                        openFilePicker(1001, "image/*")
                    } else if (item.itemId == R.id.take_photo) {
                        requestCameraPermission()
                    }
                    // Returning true marks the menu click as handled.
                    true
                }

            menuSheetView.inflateMenu(R.menu.pick_image)
            val menu = menuSheetView.menu
            val sourceItem = menu.findItem(R.id.from_gallery)
            val takePhotoItem = menu.findItem(R.id.take_photo)
            sourceItem.title = localiser.getString("timeline.labels.from_gallery")
            takePhotoItem.title = localiser.getString("timeline.labels.take_photo")
            requireView().findViewById<BottomSheetLayout>(ViewIds.bottomsheet).showWithSheetView(menuSheetView)
        }
    }

    /**
     * Names the file with a random UUID so that captures do not overwrite each other. Parent
     * directories are created before the file.
     */
    private fun createImageFile(tempDir: File): File {
        val file = File(tempDir, UUID.randomUUID().toString() + ".png")
        try {
            file.parentFile.mkdirs()
            file.createNewFile()
        } catch (ex: IOException) {

        }

        return file
    }

    /**
     * Needs READ_EXTERNAL_STORAGE. requestCode travels through the chooser to onActivityResult,
     * where 1001 is handled as a gallery image.
     */
    private fun openFilePicker(requestCode: Int, mimeType: String) {
        Dexter.withActivity(activity)
            .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
            .withListener(object : BasePermissionListener() {
                override fun onPermissionGranted(response: PermissionGrantedResponse) {
                    val intent: Intent
                    intent = Intent()
                    intent.type = mimeType
                    intent.action = "android.intent.action.OPEN_DOCUMENT"
                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                    startActivityForResult(Intent.createChooser(intent, "Select File"), requestCode)
                }
            }).check()
    }

    @Throws(IOException::class)
    private fun saveBitmapToFile(iBitmap: Bitmap): Bitmap {
        var tempDir: File
        try {
            tempDir = FileUtils.getTempDir(activity, level)
        } catch (ex: IOException) {
            ToastUtil.showToast(
                activity,
                localiser.getString("global.message.image_setting_failure")
            )
            return iBitmap
        }

        val tempFile = File(tempDir, UUID.randomUUID().toString() + ".png")
        FileUtils.saveBitmap(iBitmap, tempFile)
        imageFile =
            File(tempFile.path)

        return iBitmap
    }

    /**
     * Uploads the file behind imageUri to the organisation's S3 bucket, using Cognito credentials
     * built fresh for each call. When the transfer completes, it writes the object link into
     * selectedItem.
     */
    private fun uploadImage(imageUri: Uri?) {
        val bucket = appData!!.storageConfig.bucketName
        val identityPoolId = appData!!.storageConfig.identityPoolId
        val provider = CognitoIdentityProvider(activity, level, "AWS_ACCOUNT_ID", identityPoolId, Regions.AP_SOUTHEAST_1)
        val credentialsProvider =
            CognitoCachingCredentialsProvider(activity!!, provider, Regions.AP_SOUTHEAST_1)
        val s3Client = AmazonS3Client(credentialsProvider)
        s3Client.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1))
        val transferUtility = TransferUtility(s3Client, activity!!)
        val filePath = StringBuilder()
        val userService = UserAuthService(activity!!, level)

        val user = userService.currentUser
        // Key layout is users/documents/<level id>/<user id>/<millis>_<display name>, for example
        // users/documents/L1/U7/12345_photo.png. The millisecond prefix keeps uploads of files
        // with the same name apart.
        filePath.append("users/documents/").append(level.id).append("/")
        filePath.append(user!!.id).append("/").append(Date().time.toString()).append("_")
            .append(FileUtils.getDisplayName(activity!!.contentResolver, imageUri!!))
        var file: File
        try {
            // A Uri with no resolvable file path is reported to Sentry, and the upload is dropped
            // without a message to the user.
            val realPath = FileUtils.getPathFromUri(activity, imageUri)
            if (realPath != null) {
                file = File(realPath)
            } else {
                throw NullPointerException()
            }
        } catch (ex: Exception) {
            Sentry.capture(ex)
            return
        }

        val observer = transferUtility.upload(
            bucket, filePath.toString(), file
        )

        // The listener is attached before the overlay is shown. COMPLETED and onError both hide
        // the overlay, and progress updates are ignored.
        observer!!.setTransferListener(object : TransferListener {
            override fun onStateChanged(transferId: Int, state: TransferState) {
                if (TransferState.COMPLETED == state && isAttached()) {
                    requireView().findViewById<RelativeLayout>(ViewIds.overlay).visibility = View.GONE
                    val link = "https://$bucket/$filePath"
                    selectedItem!!.value = link
                    itemAdapter!!.notifyDataSetChanged()
                }
            }

            override fun onProgressChanged(transferId: Int, current: Long, total: Long) {

            }

            override fun onError(transferId: Int, ex: Exception) {
                if (isAttached()) {
                    requireView().findViewById<RelativeLayout>(ViewIds.overlay).visibility = View.GONE
                    ToastUtil.showToast(activity, "Failed to upload file")
                }
            }

        })

        requireView().findViewById<RelativeLayout>(ViewIds.overlay).visibility = View.VISIBLE
    }

    /**
     * Registration happens once the view exists, because the onEvent handlers use requireView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
    }

    /**
     * An image request from a form item. isEnabled decides whether the source menu is shown or the
     * camera opens directly.
     */
    fun onEvent(event: FormItemFlagHolder) {
        selectedItem = event.formItem
        showImageSourceMenu(event.isEnabled)
    }

    /**
     * A location request from a form item. The location is written into this item once the
     * permission is granted and a fix arrives.
     */
    fun onEvent(event: FormItemHolder) {
        selectedItem = event.formItem
        requestLocationPermission()
    }

    /**
     * Rebuilds the list and adapter from the current field sets.
     */
    fun onEvent(event: FormRefreshEvent) {
        setupList()
    }
}
