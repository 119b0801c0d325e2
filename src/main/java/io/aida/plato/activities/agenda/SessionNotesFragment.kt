/*
 * Lets a user attach notes to one agenda session, either as typed text, a camera photo or a
 * microphone recording, and shows the session's saved notes in a list. Each note is built as JSON
 * with a timestamp and the session id, saved through a ListOnlyFeed, and the list is then rebuilt
 * from that feed. The mediaFile field is the state shared between capture and save: takePhoto or
 * startRecording sets it, and onActivityResult or the recording buttons read it and then clear it.
 * Its path is kept across recreation. AccessGuard decides, per level, whether the input controls
 * save notes or only show a login prompt.
 */
package io.aida.plato.activities.agenda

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
import io.aida.plato.components.image.ImageResizer
import io.aida.plato.base.BaseFragment
import io.aida.plato.login.LoginAlert
import io.aida.plato.feature.Callback
import io.aida.plato.feature.ListOnlyFeed
import io.aida.plato.models.Note
import io.aida.plato.models.NoteList5
import io.aida.plato.models.Session2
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

class SessionNotesFragment : BaseFragment() {

    private var cameraButton: ImageView? = null
    /**
     * Path of the photo or recording being captured. It is null when no capture is pending, and
     * set back to null after a successful save or a cancel.
     */
    private var mediaFile: File? = null
    private var recordingContainer: View? = null
    private var doneRecordingButton: ImageView? = null
    private var cancelRecordingButton: ImageView? = null
    /**
     * This is non-null only while a recording is prepared or running. onDestroyView relies on that
     * to decide whether to stop it.
     */
    private var recorder: MediaRecorder? = null
    private var session: Session2? = null
    private var list: RecyclerView? = null
    private var editContainer: View? = null
    private var noteInput: EditText? = null
    private var repository: ListOnlyFeed? = null
    private var adapter: SessionNotesAdapter? = null
    private var micButton: ImageView? = null
    /**
     * Replaced on every setupList call with whatever the feed returns for this session.
     */
    private var notes: NoteList5 = NoteList5()

    private fun setupList() {
        // The list is built only when access is allowed for this level. Otherwise the RecyclerView
        // keeps whatever it had, which may be nothing.
        AccessGuard.runIfAllowedOnly(activity, level, object : Refreshable {
            override fun refresh() {

                val layoutManager = LinearLayoutManager(activity)
                notes = repository!!.getList(session!!.getId()!!) as NoteList5
                // A fresh adapter is created on each call rather than notifying the old one, which
                // is how newly saved notes become visible.
                adapter = SessionNotesAdapter(activity!!, level, notes)
                list!!.layoutManager = layoutManager
                list!!.setHasFixedSize(true)
                list!!.adapter = wrapAdapter(adapter!!)
            }
        })

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments!!
        val featureId = args.getString("feature_id")
        // The session arrives as a JSON string argument and is parsed into a Session2.
        val sessionJson = JsonHelper.parse(args.getString("session")!!)
        session = Session2(sessionJson)
        repository = ListOnlyFeed(activity!!, featureId!!, level)
        // Restores a pending capture path so that a camera result delivered after the fragment was
        // recreated still finds its file. It pairs with onSaveInstanceState below.
        savedInstanceState?.getString("media_file")?.let { mediaFile = File(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (mediaFile != null) outState.putString("media_file", mediaFile!!.absolutePath)
    }

    override fun onProgressHidden() {


    }


    /**
     * Creates an empty target file first and passes its file Uri as EXTRA_OUTPUT, so the camera
     * app writes the image there. The result comes back in onActivityResult under request code
     * 1000.
     */
    private fun takePhoto() {

        try {
            val storageDir = FileUtils.getNotesDir(activity, level)
            mediaFile = createImageFile(storageDir)
        } catch (ex: IOException) {
            ToastUtil.showToast(activity, localiser.getString("notes.message.create_image_space_failed"))
            // Returns without launching the camera, because there is no file for it to write into.
            return
        }

        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val intentBuilder = IntentBuilder(takePictureIntent)
        intentBuilder.putParcelable(
            MediaStore.EXTRA_OUTPUT,
            Uri.fromFile(mediaFile)
        )
        intentBuilder.build()

        // 1000 is the request code checked in onActivityResult
        val parent = parentFragment
        // When nested, this launches through the parent fragment, otherwise through the activity.
        // Either way the request code 1000 is what onActivityResult matches.
        if (parent != null) {
            parent.startActivityForResult(
                takePictureIntent,
                1000
            )
        } else {
            activity!!.startActivityForResult(
                takePictureIntent,
                1000
            )
        }
    }

    /**
     * Swaps the edit row for the recording row before anything can fail. Each failure path below
     * swaps them back so the user is not left on an idle recording screen.
     */
    private fun startRecording() {
        editContainer!!.visibility = View.GONE
        recordingContainer!!.visibility = View.VISIBLE

        try {
            val storageDir = FileUtils.getNotesDir(activity, level)
            mediaFile = createAudioFile(storageDir)
        } catch (e: IOException) {
            ToastUtil.showToast(activity, localiser.getString("global.message.unable_to_allocate_space"))
            editContainer!!.visibility = View.VISIBLE
            recordingContainer!!.visibility = View.GONE
            return
        }


        // MediaRecorder needs this order: audio source, then output format, then output file and
        // encoder, then prepare and start. THREE_GPP output matches the .3gp name from
        // createAudioFile.
        recorder = MediaRecorder()
        recorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
        recorder!!.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
        recorder!!.setOutputFile(mediaFile!!.absolutePath)
        recorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)

        try {
            recorder!!.prepare()
        } catch (e: IOException) {
            Log.e("SessionNotesFragment", "prepare() failed")
            // Releasing and nulling the recorder here means onDestroyView will not try to stop a
            // recorder that never started.
            recorder!!.release()
            recorder = null
            editContainer!!.visibility = View.VISIBLE
            recordingContainer!!.visibility = View.GONE
            return
        }

        recorder!!.start()

    }

    /**
     * Expects recorder to be non-null. stop throws a RuntimeException when no valid audio was
     * captured, for example when stopped right after start. That is logged, and the recorder is
     * still released and cleared.
     */
    private fun stopRecording() {
        try {
            recorder!!.stop()
        } catch (e: RuntimeException) {
            Log.e("SessionNotesFragment", "stop() failed")
        }
        recorder!!.release()
        recorder = null
    }


    private fun createAudioFile(storageDir: File): File {
        // A random UUID name keeps each note's file distinct. mkdirs creates the notes directory
        // if needed, and a createNewFile IOException propagates to startRecording's catch.
        val f = File(storageDir, UUID.randomUUID().toString() + ".3gp")
        f.parentFile.mkdirs()
        f.createNewFile()

        return f
    }

    /**
     * Applies the theme and the localised hint to views bound in loadData. It must therefore not
     * run before loadData.
     */
    override fun refresh() {

        themer.applyCardBackground(editContainer!!)
        themer.applyCardBackground(recordingContainer!!)
        themer.applyTextStyle(Arrays.asList((noteInput as TextView?)!!))
        noteInput!!.hint = localiser.getString("notes.labels.notes_hint")

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Results arriving while the fragment is detached are dropped, because the code below
        // needs the activity, the view and the localiser.
        if (!isAttached()) return

        when (requestCode) {
            1000 -> {

                if (resultCode == Activity.RESULT_OK) {

                    try {
                        // Reads the full-size image the camera wrote into mediaFile. resizeAndSave
                        // then overwrites that same file with the transformed bitmap.
                        var imageBitmap = BitmapFactory.decodeFile(mediaFile!!.absolutePath)
                        imageBitmap = resizeAndSave(imageBitmap)

                        val params = JsonObjectBuilder()
                        // A photo note carries an empty text and the file path under "photo".
                        params.putString("text", "")

                        params.putString("photo", mediaFile!!.absolutePath)
                        // The time is stored in whole seconds, for example 12_345_678 ms becomes
                        // 12_345.
                        params.putLong("time", Date().time / 1000)
                        params.putString("item_id", session!!.getId())


                        repository!!.save(
                            Note(params.json),
                            object : Callback<String> {
                                // Only after the save succeeds does this path confirm, rebuild the
                                // list and clear mediaFile. On failure nothing is shown and
                                // mediaFile stays set.
                                override fun onSuccess(data: String) {
                                    Snackbar.make(view!!, localiser.getString("notes.message.note_saved"), Snackbar.LENGTH_LONG).show()
                                    setupList()
                                    mediaFile = null
                                }

                                override fun onFailure(errors: List<String>) {

                                }
                            }
                        )


                    } catch (e: IOException) {
                        ToastUtil.showToast(activity, localiser.getString("global.message.image_setting_failure"))
                        e.printStackTrace()
                    }

                } else {
                    ToastUtil.showToast(activity, localiser.getString("global.message.image_setting_failure"))
                }
            }
        }
    }


    /**
     * Transforms the bitmap with ImageResizer and writes the result over mediaFile, replacing the
     * camera's original. It returns the transformed bitmap.
     */
    private fun resizeAndSave(bitmap: Bitmap): Bitmap {
        var imageBitmap = bitmap
        val resizer = ImageResizer(640)
        imageBitmap = resizer.transform(imageBitmap)
        FileUtils.saveBitmap(imageBitmap, mediaFile!!.absoluteFile)
        return imageBitmap
    }

    private fun createImageFile(storageDir: File): File {
        val f = File(storageDir, UUID.randomUUID().toString() + ".png")
        f.parentFile.mkdirs()
        f.createNewFile()

        return f
    }

    /**
     * Stops any recording still in progress before the view goes away, so the microphone is
     * released.
     */
    override fun onDestroyView() {
        if (recorder != null) stopRecording()
        super.onDestroyView()
    }


    override fun getLayoutId(): Int {
        return R.layout.session_notes
    }

    override fun initViews() {
        setupList()
        hideProgressWheel()
    }

    /**
     * Starts with the recording row hidden. AccessGuard then runs one of two Refreshables: the
     * first wires handlers that save notes, the second disables input and turns camera and mic
     * into login prompts.
     */
    override fun setupViews() {
        recordingContainer!!.visibility = View.GONE

        AccessGuard.runIfAllowedOrElse(activity, level, object : Refreshable {
            override fun refresh() {

                noteInput!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                        var handled = false


                        // Only the IME Done action saves. Any other action returns false so the
                        // editor keeps its default handling.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {

                            val text = noteInput!!.text.toString()
                            if (StringUtils.isBlank(text)) {
                                ToastUtil.showToast(activity, localiser.getString("notes.message.text_empty"))
                                // Consumes the Done action when the text is blank, so an empty
                                // note is never saved.
                                return true
                            }

                            val params = JsonObjectBuilder()
                            params.putString("text", text)
                            params.putLong("time", Date().time / 1000)
                            params.putString("item_id", session!!.getId()!!)


                            repository!!.save(Note(params.json), AgendaTextListenerA())
                            // Unlike the photo path, the confirmation and list rebuild run right
                            // after calling save, without waiting for a callback result.
                            Snackbar.make(view!!, localiser.getString("notes.message.note_saved"), Snackbar.LENGTH_LONG).show()
                            setupList()
                            noteInput!!.setText("")
                            handled = false

                        }
                        return handled
                    }
                })


                // Dexter asks for CAMERA permission and calls takePhoto only when it is granted. A
                // denial falls through to BasePermissionListener's default callbacks.
                cameraButton!!.setOnClickListener { view ->
                    Dexter.withActivity(activity)
                        .withPermission(Manifest.permission.CAMERA)
                        .withListener(object : BasePermissionListener() {
                            override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                                takePhoto()
                            }
                        }).check()
                }

                // The same pattern applies with RECORD_AUDIO, where startRecording runs only after
                // the permission is granted.
                micButton!!.setOnClickListener { view ->
                    Dexter.withActivity(activity)
                        .withPermission(Manifest.permission.RECORD_AUDIO)
                        .withListener(object : BasePermissionListener() {
                            override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                                startRecording()
                            }
                        }).check()
                }

                // Stops the recorder before the note is saved, so the audio file is finalised
                // before its path goes into the "audio" field.
                doneRecordingButton!!.setOnClickListener {
                    editContainer!!.visibility = View.VISIBLE
                    recordingContainer!!.visibility = View.GONE
                    stopRecording()

                    val params = JsonObjectBuilder()
                    params.putString("text", "")
                    params.putString("audio", mediaFile!!.absolutePath)
                    params.putLong("time", Date().time / 1000)
                    params.putString("item_id", session!!.getId()!!)


                    repository!!.save(Note(params.json), AgendaTextListenerB())
                    Snackbar.make(view!!, localiser.getString("notes.message.note_saved"), Snackbar.LENGTH_LONG).show()
                    setupList()
                    // Clears the pending path so a later cancel or camera result cannot reuse this
                    // file.
                    mediaFile = null

                }

                // Cancelling stops the recorder and deletes the partial file, so abandoned audio
                // does not stay in the notes directory.
                cancelRecordingButton!!.setOnClickListener {
                    editContainer!!.visibility = View.VISIBLE
                    recordingContainer!!.visibility = View.GONE
                    stopRecording()

                    if (mediaFile != null && mediaFile!!.exists()) {
                        mediaFile!!.delete()
                    }

                    Snackbar.make(view!!, localiser.getString("notes.message.record_cancel"), Snackbar.LENGTH_LONG).show()
                    mediaFile = null
                }

            }
        }, object : Refreshable {
            // This is the branch used when access is not allowed: the text box is disabled and its
            // hint asks the user to log in.
            override fun refresh() {


                noteInput!!.isEnabled = false
                noteInput!!.hint = localiser.getString("notes.message.login_to_save")

                // Camera and mic clicks open the login alert instead of capturing anything.
                cameraButton!!.setOnClickListener { view ->
                    LoginAlert.show2(
                        activity!!,
                        level,
                        null
                    )
                }

                micButton!!.setOnClickListener { view ->
                    LoginAlert.show2(
                        activity!!,
                        level,
                        null
                    )
                }

            }
        })


    }

    /**
     * Binds every view field used elsewhere. Since setupViews, refresh and setupList dereference
     * these with !!, this must run before any of them.
     */
    override fun loadData() {


        list = view!!.findViewById<View>(R.id.list) as RecyclerView
        noteInput = view!!.findViewById<View>(R.id.text) as EditText
        micButton = view!!.findViewById<View>(R.id.mic) as ImageView
        cameraButton = view!!.findViewById<View>(R.id.camera) as ImageView
        doneRecordingButton = view!!.findViewById<View>(R.id.done_recording) as ImageView
        cancelRecordingButton = view!!.findViewById<View>(R.id.cancel_recording) as ImageView
        // The containers are kept as plain Views because only their visibility and card background
        // are ever changed.
        editContainer = view!!.findViewById(R.id.edit_container)
        recordingContainer = view!!.findViewById(R.id.recording_container)

    }

}
