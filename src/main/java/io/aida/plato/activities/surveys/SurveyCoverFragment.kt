/*
 * Shows either the opening or the closing cover of a survey, chosen by the position argument, and
 * plays that cover's audio when a local copy exists. onCreate parses the arguments into featureId,
 * position and a Survey2. initViews then sets the title and description and, for the opening cover
 * only, starts audio through clearSelection. The single audioPlayer field holds the playing
 * player, and submit and onDestroy stop and release it.
 */
package io.aida.plato.activities.surveys

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.ui.ids.ViewIds
import com.thoughtworks.live2018.R
import io.aida.plato.base.BaseFragment
import io.aida.plato.components.events.ComponentEvent
import io.aida.plato.models.Survey2
import io.aida.plato.util.FileUtils
import io.aida.plato.util.StringUtils
import io.aida.plato.util.json.JsonHelper
import media.audio.player.AudioPlayer
import java.io.File
import java.io.IOException

class SurveyCoverFragment : BaseFragment(), SurveyActions {

    private lateinit var survey: Survey2

    private lateinit var featureId: String
    /**
     * A value of 0 selects the starting cover; any other value selects the ending texts and audio.
     */
    private var position: Int = 0

    private var audioPlayer: AudioPlayer? = null

    private fun showSurveyText() {
        if (position == 0) {

            requireView().findViewById<TextView>(ViewIds.title).text = survey.startingTitle
            requireView().findViewById<TextView>(ViewIds.description).text = survey.startingDescription

            // Audio is started only here, so within this fragment's own flow the ending cover
            // shows its text without playing sound.
            clearSelection()
        } else {
            requireView().findViewById<TextView>(ViewIds.title).text = survey.endingTitle
            requireView().findViewById<TextView>(ViewIds.description).text = survey.endingDescription
        }
    }

    override fun onProgressHidden() {

    }


    override fun onRefresh(event: ComponentEvent) {
        onProgressHidden()
    }

    override fun getLayoutId(): Int {
        return R.layout.survey_cover
    }

    override fun setupViews() {

    }

    override fun refresh() {
        val cardLayout: RelativeLayout = requireView().findViewById(ViewIds.container)
        themer.applyCardTextStyle(cardLayout,
                listOf(requireView().findViewById<TextView>(ViewIds.title), requireView().findViewById<TextView>(ViewIds.description)),
                listOf())
    }

    override fun getTitle(): String {
        return ""
    }

    override fun loadData() {}
    override fun isComplete(): Boolean {
        return true
    }

    override fun clearSelection() {
        var audioUrl = survey.startingAudioUrl
        if (position != 0) {
            audioUrl = survey.endingAudioUrl
        }
        if (StringUtils.isNotNullOrEmpty(audioUrl)) {
            val audioPlayerContainer = requireView().findViewById<LinearLayout>(ViewIds.audio_player_container)
            audioPlayerContainer.visibility = View.VISIBLE
            val mediaPlayer = AudioPlayer()
            val localFile: File
            try {
                val surveyDir = FileUtils.getSurveyFile(activity, level, featureId)

                // local copy is named after the url path from "survey_audio/" on, with slashes flattened
                val startIndex = audioUrl!!.indexOf("survey_audio/").coerceAtLeast(0)
                // For example, a url ending in "files/survey_audio/q1/intro.mp3" gives
                // "survey_audio_q1_intro.mp3". When that segment is missing, indexOf returns -1,
                // which is coerced to 0, so the whole url is flattened.
                val fileName = audioUrl.substring(startIndex, audioUrl.length).replace('/', '_')

                localFile = File(surveyDir, fileName)
            } catch (e: IOException) {
                // A failure to resolve the survey directory aborts with an unchecked exception
                // instead of skipping the audio.
                throw RuntimeException(e)
            }

            // Nothing is fetched here. If the file is not already stored under the survey
            // directory, no player is loaded, even though the container was already made visible.
            if (localFile.exists()) {
                mediaPlayer.load(activity, Uri.fromFile(localFile))
                mediaPlayer.attach(requireView().findViewById<LinearLayout>(ViewIds.audio_player_container), layoutInflater)
                // Any earlier player is stopped and released before the new one replaces it, so
                // repeated calls keep at most one player alive.
                if (audioPlayer != null) {
                    audioPlayer?.stop()
                    audioPlayer?.release()
                    audioPlayer = null
                }
                audioPlayer = mediaPlayer
                audioPlayer?.start()
            }
        }
    }

    override fun submit() {
        if (audioPlayer != null) {
            audioPlayer?.stop()
            audioPlayer?.release()
            audioPlayer = null
        }
    }

    override fun initViews() {

        showSurveyText()

        hideProgressWheel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        val extras = arguments
        // The feature_id, position and survey arguments are expected here; a missing arguments
        // bundle or a missing feature_id throws at this point.
        featureId = extras?.getString("feature_id")!!
        position = extras!!.getInt("position")
        val ssJson = JsonHelper.parseJsonObject(extras.getString("survey"))
        survey = Survey2(ssJson)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Releases the audio player so that playback does not outlive the fragment.
        submit()
        super.onDestroy()
    }
}
