/*
 * Shows the notes attached to one event and lets the user add text, photo and audio notes to it.
 * onCreate parses the event from the arguments and creates the StubFeature that lists and saves
 * notes by the event's identity. loadData binds the views, and every later method dereferences
 * those views with !!, so it must run first. setupViews then wires the input controls through
 * AccessGuard. Photo capture and audio recording share the mediaFile field from the moment a
 * capture starts until its note is saved or discarded, and recorder holds the live MediaRecorder
 * between startRecording and stopRecording.
 */
package io.aida.plato.activities.event_calendars

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener
import com.thoughtworks.live2018.R
import io.aida.plato.activities.agenda.SessionNotesAdapter
import io.aida.plato.feature.StubFeature
import io.aida.plato.models.Event2
import io.aida.plato.models.Note
import io.aida.plato.models.NoteList5
import io.aida.plato.base.BaseFragment
import io.aida.plato.login.LoginAlert
import io.aida.plato.util.AccessGuard
import io.aida.plato.util.FileUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.Refreshable
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtil
import io.aida.plato.util.json.JsonHelper
import io.aida.plato.util.json.JsonObjectBuilder
import java.io.File
import java.io.IOException
import java.util.Arrays
import java.util.Date
import java.util.UUID

class EventNotesFragment : BaseFragment() {
    /**
     * Created in onCreate, so any use before onCreate fails on !!.
     */
    private var notesManager: StubFeature? = null

    private var event: Event2? = null

    private var recyclerView: RecyclerView? = null

    /**
     * Replaced with a fresh list each time loadAgenda runs.
     */
    private var agendaData = NoteList5()
    private var agendaAdapter: SessionNotesAdapter? = null


    /**
     * Non-null only between a successful startRecording and stopRecording, and onDestroyView
     * checks it to decide whether a recording is still running.
     */
    private var recorder: MediaRecorder? = null
    /**
     * Target file of the photo or audio capture in progress. It is set when the capture starts and
     * cleared once the note is saved or the recording is cancelled.
     */
    private var mediaFile: File? = null

    private var micButton: ImageView? = null
    private var cameraButton: ImageView? = null
    private var noteText: EditText? = null
    private var editContainer: View? = null

    private var doneRecordingButton: ImageView? = null
    private var cancelRecordingButton: ImageView? = null
    private var recordingContainer: View? = null

    override fun getLayoutId(): Int {
        return R.layout.event_notes
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both "event" and "feature_id" must be present in the arguments, or the !! checks throw
        // here.
        val arguments = arguments!!
        val featureId = arguments.getString("feature_id")
        val eventJson = arguments.getString("event")!!
        event = Event2(JsonHelper.parseJsonObject(eventJson))
        notesManager = StubFeature(activity!!, featureId!!, level)
        // Restores the capture target saved in onSaveInstanceState, so a camera result that
        // arrives after the fragment is recreated can still find the file the camera wrote.
        savedInstanceState?.getString("media_file")?.let { mediaFile = File(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (mediaFile != null) outState.putString("media_file", mediaFile!!.absolutePath)
    }

    /**
     * Only finds and stores the views. The layout must contain every id used here, because each
     * cast throws if a view is missing.
     */
    override fun loadData() {
        recyclerView = view!!.findViewById<View>(R.id.list) as RecyclerView

        noteText = view!!.findViewById<View>(R.id.text) as EditText

        micButton = view!!.findViewById<View>(R.id.mic) as ImageView
        cameraButton = view!!.findViewById<View>(R.id.camera) as ImageView


        recordingContainer = view!!.findViewById(R.id.recording_container)

        doneRecordingButton = view!!.findViewById<View>(R.id.done_recording) as ImageView
        cancelRecordingButton = view!!.findViewById<View>(R.id.cancel_recording) as ImageView

        editContainer = view!!.findViewById(R.id.edit_container)
    }

    private fun loadAgenda() {

        // The list is built only inside the Refreshable given to AccessGuard, so it is filled only
        // when AccessGuard calls refresh.
        AccessGuard.runIfAllowedOnly(activity, level, object : Refreshable {
            override fun refresh() {
                val mLayoutManager = LinearLayoutManager(activity)
                // The cast throws if getByItemId returns anything other than a NoteList5. A new
                // adapter and layout manager are built on every reload instead of updating the old
                // adapter.
                agendaData = notesManager!!.getByItemId(event!!.identity) as NoteList5

                agendaAdapter = SessionNotesAdapter(activity!!, level, agendaData)
                recyclerView!!.layoutManager = mLayoutManager
                recyclerView!!.setHasFixedSize(true)


                recyclerView!!.adapter = this@EventNotesFragment.wrapAdapter(agendaAdapter!!)
            }
        })
    }

    override fun initViews() {
        loadAgenda()
        // The progress wheel is hidden right after loadAgenda, whether or not AccessGuard ran the
        // list refresh.
        hideProgressWheel()
    }

    override fun setupViews() {
        // The recording panel starts hidden in both access cases; only startRecording shows it.
        recordingContainer!!.visibility = View.GONE
        // The first Refreshable wires saving, camera, mic and the recording buttons. The second
        // disables the text field and sends camera and mic taps to the login prompt, leaving the
        // recording buttons unwired.
        AccessGuard.runIfAllowedOrElse(activity, level, object : Refreshable {
            override fun refresh() {

                noteText!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                        // Only the IME Done action saves a note. Blank text consumes the action
                        // without saving, and after a save the method returns false so the
                        // editor's default Done handling still runs.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            val text = noteText!!.text.toString()
                            if (StringUtils.isBlank(text)) {
                                return true
                            }
                            val noteData = JsonObjectBuilder()
                            noteData.putString("text", text)
                            // Stored in whole seconds: 5,999 ms becomes 5.
                            noteData.putLong("time", Date().time / 1000)
                            noteData.putString("item_id", this@EventNotesFragment.event!!.identity)
                            notesManager!!.save(Note(noteData.json), NoteSaveCallback())
                            // The confirmation and the reload run as soon as save returns, not
                            // from NoteSaveCallback, whose handlers are empty.
                            Snackbar.make(view!!, localiser.getString("notes.message.note_saved"), Snackbar.LENGTH_LONG).show()
                            loadAgenda()
                            noteText!!.setText("")
                        }
                        return false
                    }
                })

                cameraButton!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Only onPermissionGranted is overridden, so a denied camera permission
                        // does nothing.
                        Dexter.withActivity(activity)
                                .withPermission(Manifest.permission.CAMERA)
                                .withListener(object : BasePermissionListener() {
                                    override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                                        capturePhoto()
                                    }
                                })
                                .check()

                    }
                })

                micButton!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // As with the camera, the recording starts only once the microphone
                        // permission is granted.
                        Dexter.withActivity(activity)
                                .withPermission(Manifest.permission.RECORD_AUDIO)
                                .withListener(object : BasePermissionListener() {
                                    override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                                        startRecording()
                                    }
                                })
                                .check()

                    }
                })


                doneRecordingButton!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        editContainer!!.visibility = View.VISIBLE
                        recordingContainer!!.visibility = View.GONE
                        // The recorder is stopped and released before the note that points at its
                        // file is saved.
                        stopRecording()
                        val noteData = JsonObjectBuilder()
                        noteData.putString("text", "")
                        // The audio note stores the recording's absolute path and empty text.
                        noteData.putString("audio", mediaFile!!.absolutePath)
                        noteData.putLong("time", Date().time / 1000)
                        noteData.putString("item_id", event!!.identity)
                        notesManager!!.save(Note(noteData.json), AudioNoteSaveCallback())
                        Snackbar.make(view!!, localiser.getString("notes.message.note_saved"), Snackbar.LENGTH_LONG).show()
                        loadAgenda()
                        // Clearing the field stops onSaveInstanceState from saving a finished
                        // capture.
                        mediaFile = null
                    }
                })

                cancelRecordingButton!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        editContainer!!.visibility = View.VISIBLE
                        recordingContainer!!.visibility = View.GONE
                        stopRecording()
                        // The partial recording is deleted so that cancelled audio leaves no file
                        // in the notes directory.
                        if (mediaFile != null) {
                            if (mediaFile!!.exists()) {
                                mediaFile!!.delete()
                            }
                        }
                        Snackbar.make(view!!, localiser.getString("notes.message.record_cancel"), Snackbar.LENGTH_LONG).show()
                        mediaFile = null

                    }
                })
            }
        }, object : Refreshable {
            override fun refresh() {
                noteText!!.isEnabled = false
                cameraButton!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        LoginAlert.show2(activity!!, level, null)
                    }
                })
                // Replaces the usual hint with a login prompt. refresh also sets this hint, so
                // whichever of the two runs later decides the text shown.
                noteText!!.hint = localiser.getString("notes.message.login_to_save")
                micButton!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        LoginAlert.show2(activity!!, level, null)
                    }
                })
            }
        });
    }

    override fun refresh() {
        // Applies theming to both panels and the text field, which requires loadData to have run.
        themer.applyCardBackground(editContainer!!)
        themer.applyCardBackground(recordingContainer!!)

        themer.applyTextStyle(Arrays.asList<TextView>(noteText!!))

        noteText!!.hint = localiser.getString("notes.labels.notes_hint")
    }

    private fun startRecording() {
        // Switches the panels before any setup, so each failure path below switches them back and
        // shows the same error toast.
        editContainer!!.visibility = View.GONE
        recordingContainer!!.visibility = View.VISIBLE
        try {
            val sessionNotesDir = FileUtils.getNotesDir(activity, level)
            mediaFile = createAudioFile(sessionNotesDir)

        } catch (e: IOException) {
            editContainer!!.visibility = View.VISIBLE
            recordingContainer!!.visibility = View.GONE
            ToastUtil.showToast(activity, localiser.getString("notes.message.note_save_error"))
            return
        }

        // MediaRecorder needs this order: audio source, then output format, then output file and
        // encoder, then prepare, then start. The 3GPP format matches the ".3gp" name from
        // createAudioFile.
        recorder = MediaRecorder()
        recorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
        recorder!!.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
        recorder!!.setOutputFile(mediaFile!!.absolutePath)
        recorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)

        try {
            recorder!!.prepare()
        } catch (e: IOException) {
            Log.e("EventNotesFragment", "prepare() failed")
            // On a failed prepare the recorder is released and cleared so that onDestroyView does
            // not try to stop it. The empty audio file stays in place.
            recorder!!.release()
            recorder = null
            editContainer!!.visibility = View.VISIBLE
            recordingContainer!!.visibility = View.GONE
            ToastUtil.showToast(activity, localiser.getString("notes.message.note_save_error"))
            return
        }

        recorder!!.start()
    }

    private fun stopRecording() {
        try {
            // stop throws a RuntimeException when no valid audio was captured, for example when it
            // is called right after start. The error is only logged so that release still runs.
            recorder!!.stop()
        } catch (e: RuntimeException) {
            Log.e("EventNotesFragment", "stop() failed")
        }
        // Releasing frees the microphone, and nulling the field marks that no recording is active.
        recorder!!.release()
        recorder = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The result can arrive after the fragment is detached, when the views and localiser can
        // no longer be used.
        if (!isAttached()) {
            return
        }
        when (requestCode) {

            // Photo taken by the camera app started in capturePhoto()
            1000 -> if (resultCode == Activity.RESULT_OK) {
                val bitmap: Bitmap
                try {
                    // The camera wrote the photo into mediaFile. The photo is decoded and then
                    // written back to that same file through FileUtils.saveBitmap before the note
                    // records its path.
                    bitmap = BitmapFactory.decodeFile(mediaFile!!.absolutePath)
                    saveBitmap(bitmap)
                    val noteData = JsonObjectBuilder()
                    noteData.putString("text", "")
                    noteData.putString("photo", mediaFile!!.absolutePath)
                    noteData.putLong("time", Date().time / 1000)
                    noteData.putString("item_id", event!!.identity)
                    notesManager!!.save(Note(noteData.json), PhotoNoteSaveCallback())
                    Snackbar.make(view!!, localiser.getString("notes.message.note_saved"), Snackbar.LENGTH_LONG).show()
                    loadAgenda()
                    mediaFile = null
                } catch (e: IOException) {
                    ToastUtil.showToast(activity, localiser.getString("notes.message.note_save_error"))
                    e.printStackTrace()
                }

            } else {
                // Any result other than OK, including a cancelled capture, shows the save-error
                // toast.
                ToastUtil.showToast(activity, localiser.getString("notes.message.note_save_error"))
            }
        }
    }

    /**
     * Returns the same bitmap it was given, after writing it to mediaFile.
     */
    @Throws(IOException::class)
    private fun saveBitmap(bitmap: Bitmap): Bitmap {
        FileUtils.saveBitmap(bitmap, mediaFile!!.absoluteFile)
        return bitmap
    }

    private fun capturePhoto() {
        try {
            // Creates the empty target file first, because the camera intent below is told to
            // write into that file.
            val sessionNotesDir = FileUtils.getNotesDir(activity, level)
            mediaFile = createImageFile(sessionNotesDir)

        } catch (e: IOException) {

            ToastUtil.showToast(activity, localiser.getString("notes.message.note_save_error"))
            return
        }

        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val intentBuilder = IntentBuilder(intent)
        intentBuilder.putParcelable(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mediaFile))
        intentBuilder.apply()
        // When nested, the fragment starts the camera through its parent fragment, so the result
        // is delivered to that parent.
        val parentFragment = parentFragment
        if (parentFragment != null) {
            parentFragment.startActivityForResult(intent, 1000)
        } else {
            activity!!.startActivityForResult(intent, 1000)
        }
    }

    @Throws(IOException::class)
    private fun createImageFile(sessionNotesDir: File): File {
        // A random UUID gives each photo a distinct name. mkdirs creates the notes directory if
        // needed, and the booleans returned by mkdirs and createNewFile are ignored.
        val image = File(sessionNotesDir, UUID.randomUUID().toString() + ".png")
        image.parentFile.mkdirs()
        image.createNewFile()
        return image
    }

    @Throws(IOException::class)
    private fun createAudioFile(sessionNotesDir: File): File {
        // Built the same way as createImageFile, with the ".3gp" extension matching the THREE_GPP
        // output format.
        val audio = File(sessionNotesDir, UUID.randomUUID().toString() + ".3gp")
        audio.parentFile.mkdirs()
        audio.createNewFile()
        return audio
    }

    override fun onProgressHidden() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops a recording still running when the view goes away so the microphone is released.
        // The file is kept and no note is saved for it.
        if (recorder != null) stopRecording()

    }
}
