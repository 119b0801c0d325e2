/*
 * Shows each note of a NoteList5 as a card with any mix of text, photo and audio player. A part
 * appears only when its field is non-empty and, for photo and audio, the file at that path exists.
 * Because holders are recycled, each bind hides every part and releases the previous audio player
 * before filling in the new note. The holder looks up its views once and styles the card through
 * ThemeStyler.
 */
package io.aida.plato.activities.agenda

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.thoughtworks.live2018.R
import io.aida.plato.OrganisationLevel
import io.aida.plato.base.BaseViewHolder
import io.aida.plato.base.ThemeStyler
import io.aida.plato.models.NoteList5
import io.aida.plato.util.StringUtils
import nl.changer.audiowife.AudioWife
import java.io.File
import java.util.Arrays

class SessionNotesAdapter(private val context: Context, level: OrganisationLevel, private val notes: NoteList5) : androidx.recyclerview.widget.RecyclerView.Adapter<SessionNotesAdapter.NoteViewHolder>() {

    private val inflater: LayoutInflater
    private val styleHelper: ThemeStyler


    init {
        inflater = LayoutInflater.from(context)
        this.styleHelper = ThemeStyler(context, level)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SessionNotesAdapter.NoteViewHolder {
        val view = inflater.inflate(R.layout.note_card, parent, false)
        return NoteViewHolder(view)

    }

    override fun getItemCount(): Int {
        return notes.count()
    }

    override fun onBindViewHolder(holder: NoteViewHolder, position: Int) {
        // Reset first so a recycled card does not keep parts from the note it showed before.
        holder.imageView.visibility = View.GONE
        holder.text.visibility = View.GONE
        holder.audioContainer.visibility = View.GONE
        val note = notes[position]
        val audioPlayer = holder.audioPlayer
        // release the player left over from a previous binding
        audioPlayer?.release()
        holder.audioPlayer = null

        if (StringUtils.isNotEmpty(note.text)) {
            holder.text.visibility = View.VISIBLE
            holder.text.text = note.text
        }

        if (StringUtils.isNotEmpty(note.photo)) {
            // Photo and audio fields are local file paths; a missing file leaves that part hidden.
            val photo = File(note.photo)
            if (photo.exists()) {
                holder.imageView.visibility = View.VISIBLE
                // RGB_565 uses two bytes per pixel and has no alpha channel.
                Picasso.get().load(photo)
                        .config(Bitmap.Config.RGB_565)
                        .into(holder.imageView)
            }
        }

        if (StringUtils.isNotEmpty(note.audio)) {
            val audio = File(note.audio)
            if (audio.exists()) {
                holder.audioContainer.visibility = View.VISIBLE
                // A new player is created per bind and kept on the holder so the next bind can
                // release it.
                val player = AudioWife()
                // load the recording and attach the player controls to the container
                player.init(context, Uri.fromFile(audio))
                player.useDefaultUi(holder.audioContainer, inflater)
                holder.audioPlayer = player
            }
        }
    }


    inner class NoteViewHolder(view: View) : BaseViewHolder(view) {

        val text: TextView
        val imageView: ImageView
        val audioContainer: LinearLayout
        /**
         * Set only while the bound note has a playable audio file; null otherwise.
         */
        var audioPlayer: AudioWife? = null


        private var cardView: View

        init {

            this.cardView = itemView
            itemView.findViewById<View>(R.id.card)
            this.audioContainer = itemView.findViewById<View>(R.id.audio_player_container) as LinearLayout
            this.text = itemView.findViewById<View>(R.id.text) as TextView
            this.imageView = itemView.findViewById<View>(R.id.image) as ImageView
            applyStyle()
        }

        override fun applyStyle() {

            // The note text is the only view styled as text, and the image list is passed empty.
            val textViews = Arrays.asList(text)
            val imageViews = ArrayList<TextView>()
            styleHelper.applyCardStyle(cardView, textViews, imageViews)
        }
    }
}
