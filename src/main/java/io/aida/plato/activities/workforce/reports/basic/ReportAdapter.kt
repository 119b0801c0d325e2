/*
 * Turns a report into cards. The constructor fixes the card order once, and onBindViewHolder fills
 * each recycled card with one job's sections. buildSectionRow and buildColumn lay out each section
 * in code as a grid of name/value cells. The holder remembers its bound job, so the click listener
 * set once in its constructor opens whichever job the card currently shows, and only for
 * customers.
 */
package io.aida.plato.activities.workforce.reports.basic

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.thoughtworks.live2018.R
import io.aida.plato.OrganisationLevel
import io.aida.plato.activities.workforce.CustomerJobModalActivity
import io.aida.plato.base.LocalizedStrings
import io.aida.plato.base.ThemeStyler
import io.aida.plato.models.Invitation
import io.aida.plato.models.JobSections
import io.aida.plato.models.JobSettings
import io.aida.plato.models.Label
import io.aida.plato.models.PageList
import io.aida.plato.models.Section3
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils
import java.util.Arrays

// One card per job of a report, each showing the report's sections as rows of name/value columns; the footer
// (totals) comes last. A customer opens the job by tapping its card.
class ReportAdapter(private val context: Context, report: PageList, private val jobReport: Invitation, private val level: OrganisationLevel, private val featureId: String, private val jobSettings: JobSettings) : RecyclerView.Adapter<ReportAdapter.ReportViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val themer = ThemeStyler(context, level)
    private val localiser = LocalizedStrings(context, level)
    /**
     * Card order: the entries of report.unflagged() in their order, then the single entry from
     * report.firstFlagged() if there is one.
     */
    private val rows: List<JobSections>

    init {
        val ordered = ArrayList<JobSections>(report.unflagged())
        val footer = report.firstFlagged()
        if (footer != null) {
            ordered.add(footer)
        }
        rows = ordered
    }

    override fun getItemCount(): Int {
        return rows.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReportViewHolder {
        return ReportViewHolder(inflater.inflate(R.layout.job_report_card, parent, false))
    }

    override fun onBindViewHolder(holder: ReportViewHolder, position: Int) {
        val jobSections = rows[position]
        holder.jobSections = jobSections
        // The report title heads only the first card, and only when it is not empty.
        holder.titleText.visibility = if (position == 0 && StringUtils.isNotEmpty(jobReport.title)) View.VISIBLE else View.GONE
        holder.titleText.text = jobReport.title
        // Holders are recycled, so the previous job's section views are cleared before the new
        // ones are added.
        holder.sectionsContainer.removeAllViews()
        for (section in jobSections.sections) {
            // Each section must be a Section3 and each column a Label; the casts throw otherwise.
            holder.sectionsContainer.addView(buildSectionRow(section as Section3, jobSections.isFooter))
        }
    }

    // A row of the section's columns, column_count to a line
    private fun buildSectionRow(section: Section3, isFooter: Boolean): View {
        val sectionView = LinearLayout(context)
        sectionView.orientation = LinearLayout.VERTICAL
        // Clamped to 1 so a zero or negative column count can't divide by zero in the modulo
        // below; such a section then shows one column per line.
        val columnCount = Math.max(section.columnCount, 1)
        var line: LinearLayout? = null
        val columns = section.columns
        for (i in 0 until columns.size) {
            // A new line starts every columnCount columns. Example: 5 columns with a count of 2
            // give lines of 2, 2 and 1. Because i == 0 always opens a line, line is set before its
            // first use.
            if (i % columnCount == 0) {
                line = LinearLayout(context)
                line.orientation = LinearLayout.HORIZONTAL
                sectionView.addView(line)
            }
            // Zero width with weight 1 shares each line equally among its cells, so a last line
            // with fewer cells spreads them wider.
            line!!.addView(buildColumn(columns[i] as Label, isFooter), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        return sectionView
    }

    private fun buildColumn(column: Label, isFooter: Boolean): View {
        val cell = LinearLayout(context)
        cell.orientation = LinearLayout.VERTICAL
        // 4 dp converted to pixels, e.g. 8 px at a density of 2.0.
        val padding = (4 * context.resources.displayMetrics.density).toInt()
        cell.setPadding(padding, padding, padding, padding)
        val name = TextView(context)
        name.text = column.name
        val value = TextView(context)
        value.text = column.getDisplayValue(localiser)
        themer.applyTextStyle(Arrays.asList(name, value))
        // Names are dimmed to 60% so the values stand out; footer values also take the accent
        // colour.
        name.alpha = 0.6f
        if (isFooter) {
            value.setTextColor(themer.accentColor)
        }
        if (StringUtils.isNotEmpty(column.backgroundColor)) {
            cell.setBackgroundColor(themer.parseColor(column.backgroundColor))
        }
        cell.addView(name)
        cell.addView(value)
        return cell
    }

    inner class ReportViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Set on every bind so the click listener, created once, reads the job currently shown.
         */
        var jobSections: JobSections? = null
        val card: View = itemView.findViewById(R.id.card)
        val titleText: TextView = itemView.findViewById(R.id.title)
        val sectionsContainer: LinearLayout = itemView.findViewById(R.id.sections)

        init {
            themer.applyCardStyle(card, ArrayList(), Arrays.asList(titleText))
            card.setOnClickListener {
                val jobId = jobSections?.jobId
                // Workers get no action; customers open the job only when the section carries a
                // non-empty job id.
                if (!jobSettings.isWorker && StringUtils.isNotEmpty(jobId)) {
                    val intent = Intent(context, CustomerJobModalActivity::class.java)
                    IntentBuilder(intent)
                            .withLevel(level)
                            .putString("feature_id", featureId)
                            .putString("item_id", jobId)
                            .apply()
                    context.startActivity(intent)
                }
            }
        }
    }
}
