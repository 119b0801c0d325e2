package io.aida.plato.activities.workforce

import io.aida.plato.models.FeatureConfig
import org.json.JSONObject

// The Workforce feature's settings: the support phone number, offline mode, new job requests and job times.
class JobInfo(config: FeatureConfig?) {

    private val settings: FeatureConfig = config ?: FeatureConfig(JSONObject())

    fun getPhoneNumber(): String = settings.getString("phone_number", "")

    // Job logs are stored locally first and synced later
    fun isOfflineMode(): Boolean? = settings.getBoolean("offline_mode", false)

    // The offline-mode flag under the name WorkforceJobFragment reads
    val isOnline: Boolean? get() = isOfflineMode()

    fun isNewJobEnabled(): Boolean? = settings.getBoolean("new_job_enabled", true)

    fun isTimeEnabled(): Boolean? = settings.getBoolean("time_enabled", true)
}
