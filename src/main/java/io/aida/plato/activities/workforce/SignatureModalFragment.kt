package io.aida.plato.activities.workforce

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.thoughtworks.live2018.R
import de.greenrobot.event.EventBus
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.base.BaseFragment
import io.aida.plato.feature.JobLogsFeed
import io.aida.plato.feature.Callback
import io.aida.plato.models.Job
import io.aida.plato.models.JobNote
import io.aida.plato.util.FileUtils
import io.aida.plato.util.ToastUtil
import io.aida.plato.util.json.JsonHelper
import io.aida.plato.util.json.JsonObjectBuilder
import java.io.File
import java.io.IOException
import java.util.Arrays
import java.util.UUID

// Takes the customer's signature for a job and sends it with a job log (jobs/{id}/job_logs, file customer_signature).
class SignatureModalFragment : BaseFragment() {

    private lateinit var job: Job
    private var featureId: String? = null
    private lateinit var card: View
    private lateinit var signatureLabel: TextView
    private lateinit var signatureContainer: FrameLayout
    private lateinit var signaturePad: SignaturePad
    private lateinit var resetButton: Button
    private lateinit var submitButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment must be created with arguments holding "item", the job as JSON; without it
        // this line throws. "feature_id" is read here and dereferenced with !! when submitting.
        val args = arguments!!
        featureId = args.getString("feature_id")
        job = Job(JsonHelper.parseJsonObject(args.getString("item")!!))
    }

    override fun getLayoutId(): Int {
        return R.layout.job_signature
    }

    override fun loadData() {
        card = view!!.findViewById(R.id.card)
        signatureLabel = view!!.findViewById(R.id.signature_label)
        signatureContainer = view!!.findViewById(R.id.signature_container)
        resetButton = view!!.findViewById(R.id.reset)
        submitButton = view!!.findViewById(R.id.submit)
        // The pad is built in code and fills the container, so the layout needs only an empty
        // FrameLayout.
        signaturePad = SignaturePad(activity!!)
        signatureContainer.addView(signaturePad, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    override fun initViews() {
        signatureLabel.text = localiser.getString("job.labels.customer_signature")
        resetButton.text = localiser.getString("global.labels.cancel")
        submitButton.text = localiser.getString("job_form.labels.submit")
        hideProgressWheel()
    }

    override fun setupViews() {
        resetButton.setOnClickListener { signaturePad.clear() }
        submitButton.setOnClickListener {
            // A single tap counts as a signature: ACTION_UP clears the empty flag, and the round
            // cap draws the zero-length line as a dot.
            if (signaturePad.isEmpty()) {
                ToastUtil.showAlertToast(activity, localiser.getString("job.labels.customer_signature") + " " + localiser.getString("job_form.message.empty"))
                return@setOnClickListener
            }
            val signatureFile: File
            try {
                // A random UUID name gives every attempt its own file, so a retry never writes
                // over a file an earlier submit may still be sending.
                signatureFile = File(FileUtils.getTempDir(activity, level), UUID.randomUUID().toString() + ".png")
                FileUtils.saveBitmap(signaturePad.toBitmap(), signatureFile)
            } catch (e: IOException) {
                ToastUtil.showToast(activity, localiser.getString("global.message.image_setting_failure"))
                return@setOnClickListener
            }
            // Submit stays disabled while the log is sent so a second tap cannot send it twice;
            // only onError enables it again.
            submitButton.isEnabled = false
            submitButton.alpha = 0.7f
            val jobNote = JsonObjectBuilder()
                    .putObject("job", JsonHelper.parseJsonObject(job.toString()))
                    .putObject("job_transition", JsonHelper.parseJsonObject(job.state.findCurrentTransition()?.toString() ?: "{}"))
                    .putString("item_id", job.id)
                    .putString("signature_path", signatureFile.absolutePath)
                    .json
            JobLogsFeed(activity!!, featureId!!, level, true).submitJobLog(JobNote(jobNote), object : Callback<String> {
                override fun onSuccess(status: String) {
                    // The reply can come after the fragment has left its activity; it is dropped
                    // then, so activity!! is never reached on null.
                    if (isAttached()) {
                        // The reply body is the updated job, which is broadcast so other screens
                        // can redraw it.
                        val updatedJob = Job(JsonHelper.parseJsonObject(status))
                        EventBus.getDefault().post(PostEvent(updatedJob.toString(), Job.POST_TYPE))
                        ToastUtil.showLongToast(activity, localiser.getString("job_form.message.success"))
                        activity!!.finish()
                    }
                }

                override fun onError(errors: List<String>) {
                    if (isAttached()) {
                        submitButton.isEnabled = true
                        submitButton.alpha = 1f
                        ToastUtil.showAlertToast(activity, localiser.getString("job_form.messages.error"))
                    }
                }
            })
        }
    }

    override fun refresh() {
        themer.applyCardStyle(card, Arrays.asList(signatureLabel), ArrayList())
        signatureContainer.setBackgroundColor(themer.whiteColor)
        signaturePad.setInkColor(themer.darkTextColor)
        themer.applyButtonStyle(Arrays.asList(resetButton))
        themer.applyAccentButtonStyle(Arrays.asList(submitButton))
    }

    // Draws the strokes the finger makes
    class SignaturePad(context: Context) : View(context) {
        private val path = Path()
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            strokeWidth = 6f
        }
        /**
         * This is false only after a MOVE or UP; a path holding just a moveTo still counts as
         * empty.
         */
        private var empty = true

        fun setInkColor(color: Int) {
            paint.color = color
            invalidate()
        }

        fun isEmpty(): Boolean = empty

        fun clear() {
            path.reset()
            empty = true
            invalidate()
        }

        fun toBitmap(): Bitmap {
            // Width and height are 0 before layout, and createBitmap rejects 0, so each side is at
            // least 1 pixel.
            val bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // A new ARGB_8888 bitmap is transparent, so white is painted under the ink before the
            // PNG is saved.
            canvas.drawColor(Color.WHITE)
            canvas.drawPath(path, paint)
            return bitmap
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            canvas.drawPath(path, paint)
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            when (event.action) {
                // Each DOWN starts a new stroke. Returning true here is what makes MOVE and UP
                // arrive.
                MotionEvent.ACTION_DOWN -> path.moveTo(event.x, event.y)
                MotionEvent.ACTION_MOVE -> {
                    path.lineTo(event.x, event.y)
                    empty = false
                }
                MotionEvent.ACTION_UP -> {
                    path.lineTo(event.x, event.y)
                    empty = false
                }
                else -> return false
            }
            invalidate()
            return true
        }
    }
}
