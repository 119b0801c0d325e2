/*
 * Scans QR codes with the camera and, when the decoded text matches the challenge task's expected
 * code, saves a completed answer and closes the host activity. onCreate parses the task and
 * challenge JSON from the arguments and builds the repository. loadData finds the scanner view.
 * setupViews asks for camera permission and starts continuous decoding. The lifecycle hooks pause
 * and resume the scanner. The permission callback dereferences barcodeView with !!, so loadData
 * must have run before permission is granted.
 */
package io.aida.plato.activities.challenges.qrcode

import android.Manifest
import android.os.Bundle
import android.view.View
import com.google.zxing.ResultPoint
import com.google.zxing.client.android.BeepManager
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener
import com.thoughtworks.live2018.R
import io.aida.plato.base.BaseFragment
import io.aida.plato.feature.ChallengeTaskRepository
import io.aida.plato.models.Challenge
import io.aida.plato.models.ChallengeAnswer
import io.aida.plato.models.ChallengeTask
import io.aida.plato.util.ToastUtil
import io.aida.plato.util.json.JsonHelper
import io.aida.plato.util.json.JsonObjectBuilder
import java.util.Date

class QrCodeChallengeFragment : BaseFragment() {
    private var submitter: ChallengeTaskRepository? = null
    private var featureId: String? = null
    private var barcodeView: DecoratedBarcodeView? = null
    private var beepManager: BeepManager? = null
    /**
     * Last decoded text, kept so a code held in front of the camera is handled once. A wrong code
     * is not reported again until a different code is read in between: scanning A, A gives one
     * toast, while scanning A, B, A gives a toast for each read.
     */
    private var scannedCode: String? = null
    private var challenge: Challenge? = null
    private var challengeTask: ChallengeTask? = null

    private fun startScanning(){
        resumeScanner()
    }

    private fun resumeScanner() {
        // The null check lets the lifecycle hooks call this before loadData has assigned the view,
        // where it does nothing.
        if (barcodeView != null) {
            barcodeView!!.resume()
        }
    }

    private fun pauseScanner() {
        if (barcodeView != null) {
            barcodeView!!.pause()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The arguments must hold the challenge_task and challenge JSON strings, or the !! throws
        // while the fragment is created.
        arguments!!.let {
            featureId = it.getString("feature_id")
            val challengeTaskJsonStr = it.getString("challenge_task")
            challengeTask = ChallengeTask(JsonHelper.parseJsonObject(challengeTaskJsonStr!!))
            val challengeJsonStr = it.getString("challenge")
            challenge = Challenge(JsonHelper.parseJsonObject(challengeJsonStr!!))
        }
        beepManager =  BeepManager(activity!!)

        // This must follow the parsing above, because it needs featureId, the challenge identity
        // and the level.
        submitter = ChallengeTaskRepository(activity!!, featureId!!, challenge!!.identity, getLevel())
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        pauseScanner()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        resumeScanner()
    }

    override fun initViews() {
        // The scanner is resumed here and again in onProgressHidden, so scanning runs whichever
        // path the base class takes.
        startScanning()
        hideProgressWheel()
    }

    override fun onProgressHidden() {
        resumeScanner()
    }

    override fun setupViews() {
        Dexter.withActivity(activity)
                .withPermission(Manifest.permission.CAMERA)
                .withListener(object : BasePermissionListener() {
                    override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                        barcodeView!!.decodeContinuous(object: BarcodeCallback{
                            override fun barcodeResult(result: BarcodeResult) {
                                // Ignore repeats of the last scanned code
                                if(result.text != null && result.text != scannedCode ) {
                                    scannedCode = result.text
                                    beepManager!!.playBeepSoundAndVibrate()
                                    // This is an exact string comparison, so any difference in
                                    // case or whitespace counts as a wrong code.
                                    if(challengeTask!!.qrCodeText == scannedCode){
                                        val jsonBuilder = JsonObjectBuilder()
                                        jsonBuilder.putString("challenge_task_id", challengeTask!!.id)
                                        jsonBuilder.putBoolean("is_complete", true)
                                        // The timestamp is in whole seconds, because integer
                                        // division truncates: 5999 ms becomes 5.
                                        jsonBuilder.putLong("timestamp", Date().time / 1000)
                                        val json = jsonBuilder.getJson()

                                        submitter!!.save(ChallengeAnswer(json))
                                        // The host activity is finished right after save is
                                        // called, so the user leaves the screen on the first
                                        // correct scan.
                                        activity!!.finish()
                                    }else{
                                        ToastUtil.showToast(activity, "Not the correct code")
                                    }
                                }
                            }

                            override fun possibleResultPoints(resultPoints: List<ResultPoint>) {

                            }
                        })
                    }
                }).check()
    }

    override fun loadData() {
        barcodeView = view!!.findViewById<View>(R.id.barcode_scanner) as DecoratedBarcodeView
    }

    override fun refresh() {
    }

    override fun getLayoutId(): Int {
        return R.layout.challenge_task_qr
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
