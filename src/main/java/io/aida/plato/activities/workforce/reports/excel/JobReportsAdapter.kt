/*
 * Shows each entry of a PermissionList as a themed card with its title, and opens
 * JobReportModalActivity for that entry when the card is tapped. onCreateViewHolder inflates the
 * card and builds a holder, which styles the card and installs one click listener.
 * onBindViewHolder then stores the current Invitation on the holder and fills the title. A tap
 * reads that stored Invitation and sends it with the level and feature id in the intent.
 */
package io.aida.plato.activities.workforce.reports.excel

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.thoughtworks.live2018.R

import io.aida.plato.OrganisationLevel
import io.aida.plato.base.ThemeStyler
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils
import io.aida.plato.models.Invitation
import io.aida.plato.models.PermissionList

import java.util.Arrays

class JobReportsAdapter(private val context: Context, private val level: OrganisationLevel,
                        private val featureId: String,
                        private val jobReports: PermissionList,
                        private val themer: ThemeStyler) : RecyclerView.Adapter<JobReportsAdapter.JobReportViewHolder>() {
    /**
     * Built once from the adapter's context in init and reused for every card.
     */
    private val inflater: LayoutInflater

    init {
        inflater = LayoutInflater.from(context)
    }

    override fun getItemCount(): Int {
      // The row count comes straight from the list, so each position given to onBindViewHolder
      // indexes jobReports directly.
      return jobReports.count()
    }

    override fun onBindViewHolder(holder: JobReportViewHolder, i: Int) {
        // Each element is cast to Invitation; an element of any other type throws
        // ClassCastException here.
        val jobReport = jobReports[i] as Invitation

        // Kept on the holder because its click listener is created once, and a recycled holder
        // must send the report it currently shows.
        holder.jobReport = jobReport

        val title = jobReport.title

        // A blank title hides the view; the else branch must reset VISIBLE because a recycled
        // holder may have been hidden by an earlier row.
        if(StringUtils.isBlank(title)) holder.titleView.visibility = View.GONE else {
            holder.titleView.visibility = View.VISIBLE
            holder.titleView.text = title
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): JobReportViewHolder {

        val view = inflater.inflate(R.layout.tab_section_card, parent, false)

        return JobReportViewHolder(view, themer)
    }

    /**
     * Inner, so the click listener can reach the adapter's context, level and featureId.
     */
    inner class JobReportViewHolder(itemView: View, themer: ThemeStyler) : RecyclerView.ViewHolder(itemView) {

        var jobReport: Invitation? = null
        val titleView: TextView = itemView.findViewById<View>(R.id.title) as TextView

        init {

            // Only titleView is passed as styled text; the second list is empty.
            themer.applyCardStyle(itemView, Arrays.asList(titleView), ArrayList())

            itemView.setOnClickListener {

                val intent = Intent(context, JobReportModalActivity::class.java)

                val intentBuilder = IntentBuilder(intent)

                intentBuilder.withLevel(this@JobReportsAdapter.level)

                intentBuilder.putString("feature_id", featureId)

                // The report is sent as its toString form under "job_report".
                intentBuilder.putString("job_report", jobReport!!.toString())

                intentBuilder.apply()

                context.startActivity(intent)
            }

        }
    }

}
