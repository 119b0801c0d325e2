/*
 * Lets a user edit one job's notes. The job arrives serialised in the "item" argument, and its
 * current notes fill the field. Submit sends the text through JobRepository2.addJobNote. On
 * success the returned job is posted on EventBus as a job PostEvent, which CustomerJobFragment
 * uses to re-bind the same job, and then the activity closes. The submit button stays disabled
 * while the request runs, so it can't be sent twice; an error enables it again.
 */
package io.aida.plato.activities.workforce

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.thoughtworks.live2018.R
import de.greenrobot.event.EventBus
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.base.BaseFragment
import io.aida.plato.feature.JobRepository2
import io.aida.plato.feature.ResultCallback
import io.aida.plato.models.Job
import io.aida.plato.util.ToastUtil
import io.aida.plato.util.json.JsonHelper
import java.util.Arrays

// Edits the notes of a job and sends them to the server (jobs/{id}/notes).
class JobNotesFragment : BaseFragment() {

    private lateinit var job: Job
    private var featureId: String? = null
    private lateinit var card: View
    private lateinit var notesLabel: TextView
    private lateinit var notesEdit: EditText
    private lateinit var submitButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments!!
        featureId = args.getString("feature_id")
        // Throws if "item" is missing; unlike CustomerJobFragment, this screen has no fetch to
        // fall back on.
        job = Job(JsonHelper.parseJsonObject(args.getString("item")!!))
    }

    override fun getLayoutId(): Int {
        return R.layout.job_notes
    }

    override fun loadData() {
        card = view!!.findViewById(R.id.card)
        notesLabel = view!!.findViewById(R.id.notes_label)
        notesEdit = view!!.findViewById(R.id.notes)
        submitButton = view!!.findViewById(R.id.submit)
    }

    override fun initViews() {
        notesLabel.text = localiser.getString("jobs.labels.notes")
        notesEdit.setText(job.notes)
        submitButton.text = localiser.getString("job_form.labels.submit")
        hideProgressWheel()
    }

    override fun setupViews() {
        submitButton.setOnClickListener {
            submitButton.isEnabled = false
            submitButton.alpha = 0.7f
            JobRepository2(activity!!, featureId!!, level).addJobNote(job, notesEdit.text.toString(), object : ResultCallback<Job> {
                override fun onSuccess(data: Job) {
                    // If the fragment detached while the request ran, nothing is posted and the
                    // activity is not closed.
                    if (isAttached()) {
                        EventBus.getDefault().post(PostEvent(data.toString(), Job.POST_TYPE))
                        ToastUtil.showLongToast(activity, localiser.getString("job_form.message.success"))
                        activity!!.finish()
                    }
                }

                override fun onError(errors: List<String>) {
                    if (isAttached()) {
                        submitButton.isEnabled = true
                        submitButton.alpha = 1f
                        // Only the button is restored, and the typed notes stay in the field for
                        // another try.
                        ToastUtil.showAlertToast(activity, localiser.getString("job_form.messages.error"))
                    }
                }
            })
        }
    }

    override fun refresh() {
        themer.applyCardStyle(card, Arrays.asList(notesLabel), ArrayList())
        themer.applyTextStyle(Arrays.asList<TextView>(notesEdit))
        themer.applyAccentButtonStyle(Arrays.asList(submitButton))
    }
}
