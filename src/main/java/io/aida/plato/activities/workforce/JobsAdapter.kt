/*
 * Binds jobs that the FilterableSortedAdapter base holds; positions index the base's visibleItems.
 * Each card shows the title, reference id, state, category and scheduled time. Theming runs once
 * per view holder in its init block, not on each bind. A tap reads the job stored on the holder at
 * bind time and opens WorkerJobModalActivity or CustomerJobModalActivity, depending on
 * jobSettings.isWorker.
 */
package io.aida.plato.activities.workforce

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.thoughtworks.live2018.R
import io.aida.plato.OrganisationLevel
import io.aida.plato.base.LocalizedStrings
import io.aida.plato.base.ThemeStyler
import io.aida.plato.components.likes.BaseList
import io.aida.plato.components.likes.FilterableSortedAdapter
import io.aida.plato.components.likes.ItemListener
import io.aida.plato.models.Job
import io.aida.plato.models.JobSettings
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils
import java.text.SimpleDateFormat
import java.util.Arrays

// A page of jobs; a tap opens the job, for a worker with the worker's actions, else the customer's view.
class JobsAdapter(private val context: Context, jobs: BaseList<Job>, private val level: OrganisationLevel, private val featureId: String, private val jobSettings: JobSettings, listener: ItemListener, layout: View) : FilterableSortedAdapter<Job, JobsAdapter.JobViewHolder>(context, level, jobs, listener, layout) {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val themer = ThemeStyler(context, level)
    private val localiser = LocalizedStrings(context, level)
    /**
     * One formatter with a fixed date-and-time pattern is shared by all binds. For example, a job
     * at 14:30 on 5 March shows "Mar 5, 2:30 PM" in an English locale.
     */
    private val dateFormat = SimpleDateFormat("MMM d, h:mm a")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JobViewHolder {
        return JobViewHolder(inflater.inflate(R.layout.job_card, parent, false))
    }

    override fun onBindViewHolder(holder: JobViewHolder, position: Int) {
        val job = visibleItems[position]
        holder.job = job
        // A blank description shows the localised no-data label rather than an empty title.
        holder.titleText.text = if (StringUtils.isBlank(job.description)) localiser.getString("job.labels.no_data") else job.description
        holder.jobIdText.text = job.referenceId
        holder.stateText.text = job.state.title
        val category = job.category.title
        // Blank categories hide the view; the text is still set, so a recycled card never shows
        // the earlier job's category.
        holder.categoryText.visibility = if (StringUtils.isBlank(category)) View.GONE else View.VISIBLE
        holder.categoryText.text = category
        val time = job.scheduledTime
        // Set to empty for unscheduled jobs, so a recycled card doesn't keep the previous job's
        // time.
        holder.timeText.text = if (time != null) dateFormat.format(time) else ""
    }

    inner class JobViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var job: Job? = null
        val card: View = itemView.findViewById(R.id.card)
        val titleText: TextView = itemView.findViewById(R.id.title)
        val jobIdText: TextView = itemView.findViewById(R.id.job_id)
        val stateText: TextView = itemView.findViewById(R.id.job_state)
        val categoryText: TextView = itemView.findViewById(R.id.category)
        val timeText: TextView = itemView.findViewById(R.id.time)

        init {
            themer.applyCardStyle(card, Arrays.asList(jobIdText, timeText), Arrays.asList(titleText))
            themer.applyOutlinedTextStyle(stateText)
            categoryText.setTextColor(themer.accentColor)
            card.setOnClickListener {
                // A tap before any job is bound is ignored.
                val selected = job ?: return@setOnClickListener
                val modalClass = if (jobSettings.isWorker) WorkerJobModalActivity::class.java else CustomerJobModalActivity::class.java
                val intent = Intent(context, modalClass)
                val intentBuilder = IntentBuilder(intent)
                intentBuilder.withLevel(level)
                intentBuilder.putString("feature_id", featureId)
                intentBuilder.putString("item_id", selected.id)
                // Both the id and the JSON are passed. CustomerJobFragment parses "item" to show
                // the job at once and falls back to a fetch when it is empty.
                intentBuilder.putString("item", selected.toString())
                intentBuilder.apply()
                context.startActivity(intent)
            }
        }
    }
}
