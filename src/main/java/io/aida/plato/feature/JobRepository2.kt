/*
 * Sends job requests to the server for the current session user and passes each result to a
 * ResultCallback. Each request method follows the same path. It reads the session user and gives
 * null to the callback at once when there is none. Otherwise it builds a URL from the organisation
 * level, sends the request through RequestFactory, and on LevelResponseHandler success parses the
 * reply into a model; any error code also gives null. Loader behaviour comes from DataLoader, with
 * a JobStateRepository built for the same feature and level.
 */
package io.aida.plato.feature

import android.content.Context
import io.aida.plato.OrganisationLevel
import io.aida.plato.content.base.DataLoader
import io.aida.plato.models.ContentList
import io.aida.plato.models.Job
import io.aida.plato.models.NamedItem
import io.aida.plato.repository.JobStateRepository
import io.aida.plato.util.LevelResponseHandler
import io.aida.plato.util.RequestFactory
import io.aida.plato.util.json.JsonHelper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.json.JSONObject

class JobRepository2(context: Context, featureId: String, level: OrganisationLevel) :
    DataLoader<ContentList>(context, featureId, level, JobStateRepository(context, featureId, level, "")) {

    /**
     * createJob and addJobNote build their URLs from this segment, so changing it moves both.
     */
    override fun getEndpoint(): String {
        return "jobs"
    }

    fun createJob(job: Job, callback: ResultCallback<Job>) {

        // Without a logged-in user no request is built, and the caller still gets one callback,
        // with null.
        val user = session().user ?: run {
            callback.onResult(null)
            return
        }

        val url = level().buildJsonUrl(featureId, getEndpoint())

        val request =
            RequestFactory.create(context().applicationContext, level(), user).post(url)
        // The job is turned into a string and parsed again as a Gson JsonObject. This needs
        // toString to give a JSON object, or the cast throws here.
        request.setJsonObjectBody(
            JsonParser().parse(job.toString()) as JsonObject
        )

        request.asString().withResponse().setCallback(object :
            LevelResponseHandler(level()) {
            override fun onSuccess(result: String) {
                // The server's reply becomes the job handed back, not the job that was passed in.
                callback.onResult(Job(JsonHelper.parseJsonObject(result)))
            }

            override fun onError(code: Int, message: String) {
                callback.onResult(null)
            }
        })
    }

    fun fetchJob(jobId: String, callback: ResultCallback<Job>) {

        val user = session().user ?: run {
            callback.onResult(null)
            return
        }

        // Unlike createJob, this uses buildUrl with an explicit .json suffix and the
        // service_provider=true query. jobId is put into the path as is, without encoding.
        val url = level().buildUrl(featureId, "jobs/$jobId.json?service_provider=true")
        RequestFactory.create(context().applicationContext, level(), user)
            .fetch(url)
            .asString().withResponse().setCallback(object : LevelResponseHandler(level()) {
                override fun onSuccess(result: String) {
                    callback.onResult(Job(JsonHelper.parseJsonObject(result)))
                }

                override fun onError(code: Int, message: String) {
                    callback.onResult(null)
                }
            })
    }

    fun fetchWorkforceStore(code: String, callback: ResultCallback<NamedItem>) {

        val user = session().user ?: run {
            callback.onResult(null)
            return
        }

        // A null feature id is passed, so the path is built at the level itself rather than under
        // this feature. code is put in without encoding.
        val url = level().buildUrl(null, "workforce_stores/$code.json")
        RequestFactory.create(context().applicationContext, level(), user)
            .fetch(url)
            .asString().withResponse().setCallback(object : LevelResponseHandler(level()) {
                override fun onSuccess(result: String) {
                    callback.onResult(NamedItem(JsonHelper.parseJsonObject(result)))
                }

                override fun onError(code: Int, message: String) {
                    callback.onResult(null)
                }
            })
    }

    fun validateStore(storeId: String, callback: ResultCallback<JSONObject>) {

        val user = session().user ?: run {
            callback.onResult(null)
            return
        }

        val url = level().buildUrl(featureId, "jobs/validate_store.json")
        val request = RequestFactory.create(context().applicationContext, level(), user)
            .post(url)

        // The store id is sent as a multipart form field, not as JSON. The parsed reply object is
        // returned as is, with no model wrapped around it.
        request.setMultipartParameter("store_id", storeId)

        request.asString().withResponse().setCallback(
            object : LevelResponseHandler(level()) {
                override fun onError(code: Int, message: String) {
                    callback.onResult(null)
                }

                override fun onSuccess(result: String) {
                    callback.onResult(JsonHelper.parseJsonObject(result))
                }

            }
        )
    }

    fun addJobNote(job: Job, notes: String, callback: ResultCallback<Job>) {
        val user = session().user ?: run {
            callback.onResult(null)
            return
        }
        // The path is jobs/<job id>/notes, built with buildJsonUrl. The notes go as a multipart
        // field, and the reply is parsed as a Job.
        val url = level().buildJsonUrl(featureId, getEndpoint() + "/" + job.id + "/notes")
        val request = RequestFactory.create(context().applicationContext, level(), user)
            .post(url)

        request.setMultipartParameter("notes", notes)
        request.asString().withResponse().setCallback(
            object : LevelResponseHandler(level()) {
                override fun onError(code: Int, message: String) {
                    callback.onResult(null)
                }

                override fun onSuccess(result: String) {
                    callback.onResult(Job(JsonHelper.parseJsonObject(result)))
                }

            }
        )
    }
}
