/*
 * Wraps the user-account endpoints of one organisation level: logins, sign-ups, PIN and password
 * resets, confirmation codes, profile and badge updates, user search and slot lookup. Each call
 * builds its URL from sourceLevel, sends an asynchronous request through RequestFactory and
 * answers through a LevelResponseHandler, whose onError and onSuccess become calls on the caller's
 * callback. Successful logins go through handleAuthResponse, which saves the user in
 * UserRepository and records its id as the level's attendee identity in PreferenceStore.
 * currentUser reads that identity back, so calls that need a signed-in user only work after such a
 * success, and logout removes it.
 */
package io.aida.plato.feature

import android.content.Context
import android.content.Intent
import io.aida.plato.AppConfig
import io.aida.plato.OrganisationLevel
import io.aida.plato.PreferenceStore
import io.aida.plato.components.fcm.RegistrationIntentService
import io.aida.plato.models.Identity
import io.aida.plato.models.SlotList
import io.aida.plato.models.App
import io.aida.plato.models.User
import io.aida.plato.models.UserList
import io.aida.plato.repository.UserRepository
import io.aida.plato.util.DateUtils
import io.aida.plato.util.LevelResponseHandler
import io.aida.plato.util.RequestFactory
import io.aida.plato.util.SafeRunner
import io.aida.plato.util.json.JsonHelper
import io.aida.plato.util.json.JsonObjectBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.util.Date
import java.util.concurrent.ExecutionException
import org.json.JSONArray
import org.json.JSONObject

/**
 * Every URL, preference key and response handler here is scoped by sourceLevel, so two instances
 * built with different levels keep separate signed-in users. The context is kept for preference
 * access and for building requests; most requests use its application context.
 */
class UserAuthService(private val context: Context, private val sourceLevel: OrganisationLevel) {

    /**
     * The local copy of user records: storeUserId writes to it and parseUser reads from it, linked
     * by the id kept in PreferenceStore.
     */
    private val userStore: UserRepository = UserRepository(context)

    /**
     * Has no backing field, so each read goes to PreferenceStore and then to the repository again.
     * It is null when no identity is stored for this level, and also whenever the repository
     * returns null for the stored id.
     */
    val currentUser: User?
        get() {
            val userIdentity = PreferenceStore.getAttendeeIdentity(context, sourceLevel)
            return if (userIdentity != null) {
                val currentUserId = userIdentity
                parseUser(currentUserId)
            } else {
                null
            }
        }

    /**
     * Another name for currentUser; it reads the same stored identity on each access.
     */
    val user: User?
        get() = currentUser

    fun currentUser(): User? = currentUser

    // the getter forms, for Kotlin callers (Java sees the properties' getters)
    @JvmName("findCurrentUser")
    fun getCurrentUser(): User? = currentUser

    /**
     * The JVM name is changed because a Kotlin function called getUser would clash with the getter
     * the user property already compiles to; findCurrentUser above exists for the same reason.
     */
    @JvmName("findUser")
    fun getUser(): User? = currentUser

    /**
     * Like the accessors above, this makes no network call; it only reads the stored identity and
     * the repository.
     */
    fun loadCurrentUser(): User? = currentUser

    fun loadUserGuarded(): User? = currentUser

    /**
     * Blocks the calling thread, because fetchCognitoIdentity waits on the request's future; the
     * declared exceptions come from that wait.
     */
    @Throws(ExecutionException::class, InterruptedException::class)
    fun getIdentity(): Identity? = fetchCognitoIdentity()

    /**
     * Same as resetPinWithEmail, with no extra steps.
     */
    fun resetPin(code: String, email: String, pin: String, callback: ResultCallback2<User>) = resetPinWithEmail(code, email, pin, callback)

    fun loginWithExternalId(id: String, callback: ResultCallback2<User>) = loginExternal(id, callback)

    fun signupWithPhoneOtp(phone: String, callback: ResultCallback2<Boolean>) = requestPhoneOtpSignup(phone, callback)

    /**
     * Forwards to signup, swapping each social token and id pair into signup's id-first order and
     * passing no gender. A success is therefore stored like any other sign-up, with no
     * confirmation check.
     */
    fun loginWithSocial(firstName: String, lastName: String?, email: String, profilePic: String?, fbToken: String?, fbId: String?, twitterToken: String?, twitterId: String?, googleToken: String?, googleId: String?, twitterSecret: String?, callback: ResultCallback2<User>) =
            signup(firstName, lastName, email, null, fbId, fbToken, twitterId, twitterToken, googleId, googleToken, profilePic, callback)

    /**
     * Sends email, password and device id with no user attached to the request. An unconfirmed
     * account is handed to the callback with status 200 but is not stored, so currentUser stays
     * unchanged; only a confirmed one goes through handleAuthResponse and becomes the current
     * user.
     */
    fun loginWithEmailPassword(email: String, password: String, callback: ResultCallback2<User>) {
        val url = sourceLevel.buildJsonUrl("users/email_password_auth")

        RequestFactory.create(context.applicationContext, sourceLevel, null)
                .fetch(url)
                .setBodyParameter("email", email)
                .setBodyParameter("password", password)
                .setBodyParameter("device_id", PreferenceStore.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(object : LevelResponseHandler(sourceLevel) {
                    // Only the status code reaches the caller; the server's message is not passed
                    // on.
                    override fun onError(statusCode: Int, message: String) {
                        callback.onStatus(statusCode)
                    }

                    override fun onSuccess(result: String) {
                        // The body is parsed here only to read isConfirmed; handleAuthResponse
                        // parses the same string again for the confirmed case.
                        val userJson = JsonHelper.Companion.parseJsonObject(result)
                        val user = User(userJson)
                        if (user.isConfirmed) {
                            handleAuthResponse(result, 200, callback)
                        } else {
                            callback.onResult(200, user)
                        }
                    }
                })
    }

    /**
     * Unlike the email-password and phone logins, there is no confirmation check: every successful
     * response is stored as the current user.
     */
    fun loginWithEmailPin(email: String, pin: String, callback: ResultCallback2<User>) {
        val url = sourceLevel.buildJsonUrl("users/email_auth")

        RequestFactory.create(context.applicationContext, sourceLevel, null)
                .fetch(url)
                .setBodyParameter("email", email)
                .setBodyParameter("pin", pin)
                .setBodyParameter("device_id", PreferenceStore.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(object : LevelResponseHandler(sourceLevel) {
                    override fun onError(statusCode: Int, message: String) {
                        callback.onStatus(statusCode)
                    }

                    override fun onSuccess(result: String) {
                        handleAuthResponse(result, 200, callback)
                    }
                })
    }

    /**
     * Logs in by external id plus PIN; like the email PIN login, any success is stored through
     * handleAuthResponse without a confirmation check.
     */
    fun loginWithExternalPin(externalId: String, pin: String, callback: ResultCallback2<User>) {
        val url = sourceLevel.buildJsonUrl("users/external_pin_auth")

        RequestFactory.create(context.applicationContext, sourceLevel, null)
                .fetch(url)
                .setBodyParameter("external_id", externalId)
                .setBodyParameter("pin", pin)
                .setBodyParameter("device_id", PreferenceStore.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(object : LevelResponseHandler(sourceLevel) {
                    override fun onError(statusCode: Int, message: String) {
                        callback.onStatus(statusCode)
                    }

                    override fun onSuccess(result: String) {
                        handleAuthResponse(result, 200, callback)
                    }
                })
    }

    /**
     * Follows the same confirmed or unconfirmed split as the email-password login: an unconfirmed
     * user reaches the callback with status 200 but is not saved.
     */
    fun loginWithPhonePin(phone: String, pin: String, callback: ResultCallback2<User>) {
        val url = sourceLevel.buildJsonUrl("users/phone_auth")

        RequestFactory.create(context.applicationContext, sourceLevel, null)
                .fetch(url)
                .setBodyParameter("phone", phone)
                .setBodyParameter("pin", pin)
                .setBodyParameter("device_id", PreferenceStore.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(object : LevelResponseHandler(sourceLevel) {
                    override fun onError(statusCode: Int, message: String) {
                        callback.onStatus(statusCode)
                    }

                    override fun onSuccess(result: String) {
                        val userJson = JsonHelper.Companion.parseJsonObject(result)
                        val user = User(userJson)
                        if (user.isConfirmed) {
                            handleAuthResponse(result, 200, callback)
                        } else {
                            callback.onResult(200, user)
                        }
                    }
                })
    }

    /**
     * Synchronous: get() waits for the response on the calling thread. It returns null when no
     * user is signed in, when the request ended with an exception, or when the status is anything
     * other than 200, so callers cannot tell these cases apart.
     */
    @Throws(ExecutionException::class, InterruptedException::class)
    fun fetchCognitoIdentity(): Identity? {
        val user = currentUser
        if (user != null) {
            // With a user id of 42 this gives "users/42/cognito_identity", which is then resolved
            // against the level's base.
            val endpoint = String.format("users/%s/cognito_identity", user.id)
            val url = sourceLevel.buildJsonUrl(endpoint)

            // Passes the signed-in user to RequestFactory, where the login calls pass null, and
            // uses the context itself rather than the application context.
            val response = RequestFactory.create(context, sourceLevel, user)
                    .get(url)
                    .asString().withResponse().get()

            if (response.exception == null) {
                if (response.headers.code() == 200) {
                    val payload = JsonHelper.Companion.parseJsonObject(response.result)
                    return Identity(payload)
                }
            }
        }
        return null
    }

    /**
     * Works with or without a signed-in user, since currentUser may be null and is passed straight
     * to RequestFactory. Unlike the other calls, the URL comes from buildUrl with a null first
     * argument rather than buildJsonUrl.
     */
    fun searchUsers(search: String, callback: ResultCallback<UserList>) {
        val user = currentUser
        val url = sourceLevel.buildUrl(null, "users/user_search")

        RequestFactory.create(context.applicationContext, sourceLevel, user)
                .fetch(url)
                .addQuery("search", search)
                .asString()
                .withResponse()
                .setCallback(object : LevelResponseHandler(sourceLevel) {
                    override fun onError(statusCode: Int, message: String) {
                        // Errors collapse to a null result with no status code, so an empty search
                        // and a failed one both need handling by the caller as null.
                        callback.onResult(null)
                    }

                    override fun onSuccess(result: String) {
                        callback.onResult(UserList(JsonHelper.Companion.parseJsonArray(result)))
                    }
                })
    }

    /**
     * Sends the reset code together with the email and new PIN; on success the returned user is
     * stored exactly as after a login.
     */
    fun resetPinWithEmail(code: String, email: String, pin: String, callback: ResultCallback2<User>) {
        val url = sourceLevel.buildJsonUrl("users/reset_pin")

        RequestFactory.create(context.applicationContext, sourceLevel, null)
                .fetch(url)
                .setBodyParameter("code", code)
                .setBodyParameter("email", email)
                .setBodyParameter("pin", pin)
                .setBodyParameter("device_id", PreferenceStore.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(object : LevelResponseHandler(sourceLevel) {
                    override fun onError(statusCode: Int, message: String) {
                        callback.onStatus(statusCode)
                    }

                    override fun onSuccess(result: String) {
                        handleAuthResponse(result, 200, callback)
                    }
                })
    }

    /**
     * Only asks the server to send a code; the response body is ignored and success is reported as
     * true with status 200. Nothing is stored locally.
     */
    fun requestPhoneConfirmation(phone: String, callback: ResultCallback2<Boolean>) {
        val url = sourceLevel.buildJsonUrl("users/request_phone_confirmation")

        RequestFactory.create(context.applicationContext, sourceLevel, null)
                .fetch(url)
                .setBodyParameter("phone", phone)
                .setBodyParameter("device_id", PreferenceStore.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(object : LevelResponseHandler(sourceLevel) {
                    override fun onError(statusCode: Int, message: String) {
                        callback.onStatus(statusCode)
                    }

                    override fun onSuccess(result: String) {
                        callback.onResult(200, true)
                    }
                })
    }

    /**
     * Like requestPhoneConfirmation, it reports only success or the error status and stores
     * nothing; the user is created or signed in later through a code-based call.
     */
    fun requestPhoneOtpSignup(phone: String, callback: ResultCallback2<Boolean>) {
        val url = sourceLevel.buildJsonUrl("users/phone_otp_signup")

        RequestFactory.create(context.applicationContext, sourceLevel, null)
                .fetch(url)
                .setBodyParameter("phone", phone)
                .setBodyParameter("device_id", PreferenceStore.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(object : LevelResponseHandler(sourceLevel) {
                    override fun onError(statusCode: Int, message: String) {
                        callback.onStatus(statusCode)
                    }

                    override fun onSuccess(result: String) {
                        callback.onResult(200, true)
                    }
                })
    }

    /**
     * Reports only whether the request was accepted; the reset itself happens later in
     * resetPasswordWithCode.
     */
    fun requestPasswordReset(email: String, callback: ResultCallback2<Boolean>) {
        val url = sourceLevel.buildJsonUrl("users/request_reset_password")

        RequestFactory.create(context.applicationContext, sourceLevel, null)
                .fetch(url)
                .setBodyParameter("email", email)
                .setBodyParameter("device_id", PreferenceStore.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(object : LevelResponseHandler(sourceLevel) {
                    override fun onError(statusCode: Int, message: String) {
                        callback.onStatus(statusCode)
                    }

                    override fun onSuccess(result: String) {
                        callback.onResult(200, true)
                    }
                })
    }

    /**
     * Every optional field is set even when null, so the request always carries the same parameter
     * names. Unlike the email-password sign-up, any successful response goes straight to
     * handleAuthResponse with no confirmation check.
     */
    fun signup(firstName: String, lastName: String?, email: String, gender: String?, fbId: String?, fbToken: String?, twitterId: String?, twitterToken: String?, googleId: String?, googleToken: String?, profilePic: String?, callback: ResultCallback2<User>) {
        val url = sourceLevel.buildJsonUrl("users")

        RequestFactory.create(context.applicationContext, sourceLevel, null)
                .fetch(url)
                .setBodyParameter("first_name", firstName)
                .setBodyParameter("last_name", lastName)
                .setBodyParameter("email", email)
                .setBodyParameter("gender", gender)
                .setBodyParameter("device_id", PreferenceStore.getDeviceId(context))
                .setBodyParameter("fb_id", fbId)
                .setBodyParameter("fb_token", fbToken)
                .setBodyParameter("twitter_id", twitterId)
                .setBodyParameter("twitter_token", twitterToken)
                .setBodyParameter("google_id", googleId)
                .setBodyParameter("google_token", googleToken)
                .setBodyParameter("profile_pic", profilePic)
                .asString()
                .withResponse()
                .setCallback(object : LevelResponseHandler(sourceLevel) {
                    override fun onError(statusCode: Int, message: String) {
                        callback.onStatus(statusCode)
                    }

                    override fun onSuccess(result: String) {
                        handleAuthResponse(result, 200, callback)
                    }
                })
    }

    fun inviteUser(name: String, email: String, phone: String, callback: ResultCallback2<Boolean>) {
        val user = currentUser
        // With no signed-in user, the callback gets status 500 locally and no request is sent.
        if (user == null) {
            callback.onStatus(500)
            return
        }
        val url = sourceLevel.buildJsonUrl("users/invite_user")

        RequestFactory.create(context.applicationContext, sourceLevel, user)
                .fetch(url)
                .setBodyParameter("phone", phone)
                .setBodyParameter("email", email)
                .setBodyParameter("first_name", name)
                .setBodyParameter("device_id", PreferenceStore.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(object : LevelResponseHandler(sourceLevel) {
                    override fun onError(statusCode: Int, message: String) {
                        callback.onStatus(statusCode)
                    }

                    override fun onSuccess(result: String) {
                        callback.onResult(200, true)
                    }
                })
    }

    /**
     * Uses the same users/reset_pin endpoint as resetPinWithEmail; the two differ only in sending
     * phone instead of email.
     */
    fun resetPinWithPhone(code: String, phone: String, pin: String, callback: ResultCallback2<User>) {
        val url = sourceLevel.buildJsonUrl("users/reset_pin")

        RequestFactory.create(context.applicationContext, sourceLevel, null)
                .fetch(url)
                .setBodyParameter("code", code)
                .setBodyParameter("phone", phone)
                .setBodyParameter("pin", pin)
                .setBodyParameter("device_id", PreferenceStore.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(object : LevelResponseHandler(sourceLevel) {
                    override fun onError(statusCode: Int, message: String) {
                        callback.onStatus(statusCode)
                    }

                    override fun onSuccess(result: String) {
                        handleAuthResponse(result, 200, callback)
                    }
                })
    }

    /**
     * A correct code signs the user in: the returned user is stored through handleAuthResponse.
     */
    fun confirmPhone(code: String, phone: String, callback: ResultCallback2<User>) {
        val url = sourceLevel.buildJsonUrl("users/confirm_phone")

        RequestFactory.create(context.applicationContext, sourceLevel, null)
                .fetch(url)
                .setBodyParameter("code", code)
                .setBodyParameter("phone", phone)
                .setBodyParameter("device_id", PreferenceStore.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(object : LevelResponseHandler(sourceLevel) {
                    override fun onError(statusCode: Int, message: String) {
                        callback.onStatus(statusCode)
                    }

                    override fun onSuccess(result: String) {
                        handleAuthResponse(result, 200, callback)
                    }
                })
    }

    /**
     * Signs in with an external id alone, with no PIN; any success becomes the current user.
     */
    fun loginExternal(id: String, callback: ResultCallback2<User>) {
        val url = sourceLevel.buildJsonUrl("users/external_auth")

        RequestFactory.create(context.applicationContext, sourceLevel, null)
                .fetch(url)
                .setBodyParameter("external_id", id)
                .setBodyParameter("device_id", PreferenceStore.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(object : LevelResponseHandler(sourceLevel) {
                    override fun onError(statusCode: Int, message: String) {
                        callback.onStatus(statusCode)
                    }

                    override fun onSuccess(result: String) {
                        handleAuthResponse(result, 200, callback)
                    }
                })
    }

    /**
     * The single name goes into first_name. As with the email-password login, an unconfirmed user
     * is returned with status 200 without being stored.
     */
    fun signupWithEmailPassword(name: String, email: String, password: String, callback: ResultCallback2<User>) {
        val url = sourceLevel.buildJsonUrl("users/email_password_signup")

        RequestFactory.create(context.applicationContext, sourceLevel, null)
                .fetch(url)
                .setBodyParameter("first_name", name)
                .setBodyParameter("email", email)
                .setBodyParameter("password", password)
                .setBodyParameter("device_id", PreferenceStore.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(object : LevelResponseHandler(sourceLevel) {
                    override fun onError(statusCode: Int, message: String) {
                        callback.onStatus(statusCode)
                    }

                    override fun onSuccess(result: String) {
                        val userJson = JsonHelper.Companion.parseJsonObject(result)
                        val user = User(userJson)
                        if (user.isConfirmed) {
                            handleAuthResponse(result, 200, callback)
                        } else {
                            callback.onResult(200, user)
                        }
                    }
                })
    }

    /**
     * Does nothing when no identity is stored for this level. The root organisation decides how
     * much is cleared: for isTypeOne every preference is cleared, otherwise only this level's
     * identity, accept-policy flag and language. The user record itself stays in UserRepository.
     */
    fun logout() {
        val userIdentity = PreferenceStore.getAttendeeIdentity(context, sourceLevel)
        if (userIdentity != null) {
            val organisationService = OrganisationService(context, AppConfig.rootLevel())
            val app = organisationService.getOrganisation()

            if (app != null && app.isTypeOne) {

                PreferenceStore.clearPreferences(context)
            } else {
                // Clearing the identity is what makes currentUser return null from now on, since
                // the getter reads it on every access.
                PreferenceStore.setAttendeeIdentity(context, sourceLevel, null)
                PreferenceStore.setAcceptPolicy(context, sourceLevel, false)

                PreferenceStore.setLanguage(context, sourceLevel, null)
            }
            // Fetched after the preferences change, so the features loaded below see the state
            // after the clearing.
            val app1 = sourceLevel.createHandler(context).organisation

            SafeRunner.runSafely(SocialProvidersEnabler)
            // The registration service is started again after the preferences change, so it runs
            // with the cleared state.
            startRegistrationService()
            runPostLoginActions(app1)
        }
    }

    private fun startRegistrationService() {
        //start service to obtain registration token
        val intent = Intent(context, RegistrationIntentService::class.java)
        RegistrationIntentService.startRegistration(context, intent)
    }

    /**
     * Unlike the form-based calls, this one sends a JSON body and no device id. The expiry is
     * written as an ISO timestamp with zone through DateUtils before it is sent.
     */
    fun loginWithOidc(idToken: String,
                      accessToken: String,
                      refreshToken: String,
                      expiryTime: Date,
                      callback: ResultCallback2<User>) {

        val jsonObjectBuilder = JsonObjectBuilder()
        jsonObjectBuilder.putString("id_token", idToken)
        jsonObjectBuilder.putString("access_token", accessToken)
        jsonObjectBuilder.putString("refresh_token", refreshToken)
        jsonObjectBuilder.putString("access_token_expires_at",
                DateUtils.formatIsoTimestampZone(expiryTime))

        val json = jsonObjectBuilder.json

        val url = sourceLevel.buildJsonUrl("users/oidc_signup")

        RequestFactory.create(context.applicationContext, sourceLevel, null)
                .fetch(url)
                .setJsonObjectBody(JsonParser().parse(json.toString()) as JsonObject)
                .asString()
                .withResponse()
                .setCallback(object : LevelResponseHandler(sourceLevel) {
                    override fun onError(statusCode: Int, message: String) {
                        callback.onStatus(statusCode)
                    }

                    override fun onSuccess(result: String) {
                        handleAuthResponse(result, 200, callback)
                    }
                })
    }

    /**
     * The common success path for logins, sign-ups, resets and confirmations. storeUserId runs
     * first, so by the time the callback fires currentUser already returns this user. It also
     * syncs poll answers from the same payload, clears this level's accept-policy flag and bumps
     * the significant-action count at the root level. Every caller here passes 200 as the status.
     */
    private fun handleAuthResponse(result: String, statusCode: Int, callback: ResultCallback2<User>) {
        val userJson = JsonHelper.Companion.parseJsonObject(result)
        val user = User(userJson)
        storeUserId(user)
        syncPollAnswers(userJson)

        PreferenceStore.setAcceptPolicy(context, sourceLevel, false)
        PreferenceStore.incrementSignificantActions(context, AppConfig.rootLevel())

        SafeRunner.runSafely(AnalyticsUserSetter(user))
        callback.onResult(statusCode, user)
    }

    /**
     * With an id of 7 this GETs "users/7/user" as that user. The reply goes through
     * handleAuthResponse, so it replaces the stored current user and repeats the poll sync and the
     * policy reset.
     */
    fun updateBaseUser(baseUser: User, callback: ResultCallback2<User>) {
        val url = sourceLevel.buildJsonUrl("users/" + baseUser.id + "/user")

        RequestFactory.create(context.applicationContext, sourceLevel, baseUser)
                .get(url)
                .asString()
                .withResponse()
                .setCallback(object : LevelResponseHandler(sourceLevel) {
                    override fun onError(statusCode: Int, message: String) {
                        callback.onStatus(statusCode)
                    }

                    override fun onSuccess(result: String) {
                        handleAuthResponse(result, 200, callback)
                    }
                })
    }

    /**
     * Asks the server to send an email confirmation code; confirmEmail finishes the flow. Success
     * carries no data beyond true.
     */
    fun requestEmailConfirmation(email: String, callback: ResultCallback2<Boolean>) {
        val url = sourceLevel.buildJsonUrl("users/request_email_confirmation")

        RequestFactory.create(context.applicationContext, sourceLevel, null)
                .fetch(url)
                .setBodyParameter("email", email)
                .setBodyParameter("device_id", PreferenceStore.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(object : LevelResponseHandler(sourceLevel) {
                    override fun onError(statusCode: Int, message: String) {
                        callback.onStatus(statusCode)
                    }

                    override fun onSuccess(result: String) {
                        callback.onResult(200, true)
                    }
                })
    }

    /**
     * Uses the one-argument ResultCallback, so failure is reported as null and the status code is
     * lost, unlike the other request calls.
     */
    fun requestPhoneReset(phone: String, callback: ResultCallback<Boolean>) {
        val url = sourceLevel.buildJsonUrl("users/phone_request_reset")

        RequestFactory.create(context.applicationContext, sourceLevel, null)
                .fetch(url)
                .setBodyParameter("phone", phone)
                .setBodyParameter("device_id", PreferenceStore.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(object : LevelResponseHandler(sourceLevel) {
                    override fun onError(statusCode: Int, message: String) {
                        callback.onResult(null)
                    }

                    override fun onSuccess(result: String) {
                        callback.onResult(true)
                    }
                })
    }

    /**
     * On success the user is signed in through handleAuthResponse, not just told that the password
     * changed.
     */
    fun resetPasswordWithCode(code: String, email: String, password: String, callback: ResultCallback2<User>) {
        val url = sourceLevel.buildJsonUrl("users/reset_password")

        RequestFactory.create(context.applicationContext, sourceLevel, null)
                .fetch(url)
                .setBodyParameter("code", code)
                .setBodyParameter("email", email)
                .setBodyParameter("password", password)
                .setBodyParameter("device_id", PreferenceStore.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(object : LevelResponseHandler(sourceLevel) {
                    override fun onError(statusCode: Int, message: String) {
                        callback.onStatus(statusCode)
                    }

                    override fun onSuccess(result: String) {
                        handleAuthResponse(result, 200, callback)
                    }
                })
    }

    /**
     * A correct code stores the returned user as the current user.
     */
    fun confirmEmail(code: String, email: String, callback: ResultCallback2<User>) {
        val url = sourceLevel.buildJsonUrl("users/confirm_email")

        RequestFactory.create(context.applicationContext, sourceLevel, null)
                .fetch(url)
                .setBodyParameter("code", code)
                .setBodyParameter("email", email)
                .setBodyParameter("device_id", PreferenceStore.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(object : LevelResponseHandler(sourceLevel) {
                    override fun onError(statusCode: Int, message: String) {
                        callback.onStatus(statusCode)
                    }

                    override fun onSuccess(result: String) {
                        handleAuthResponse(result, 200, callback)
                    }
                })
    }

    /**
     * Only acts when the level's organisation has a feature of type "Polls"; without one the
     * poll_answers in the payload are ignored. The feature id is asserted non-null, so a polls
     * feature without an id throws here.
     */
    private fun syncPollAnswers(payload: JSONObject) {
        val org = sourceLevel.createHandler(context).organisation

        val feature = org.getFeatureByType("Polls")

        if (feature != null) {
            val pollAnswersFeature = PollAnswerFeature(context, feature.id!!, sourceLevel)
            pollAnswersFeature.sync(JsonHelper.Companion.getJsonArray(payload, "poll_answers"))
        }
    }

    /**
     * Sends a multipart PUT as the given user. Kotlin's toString on a null receiver gives the text
     * "null", so a null locationIds or additionalFields is sent as that string, while a null
     * homeLocation is passed as null. On success the returned user is stored through storeUserId
     * only, with no poll sync or policy reset; any error gives a null result.
     */
    fun updateProfile(user: User, firstName: String, lastName: String?, phone: String?, status: String?, company: String?, designation: String?, dateOfBirth: Date?, locationIds: JSONArray?, homeLocation: JSONObject?, about: String?, additionalFields: JSONObject?, photo: File?, callback: ResultCallback<User>) {
        val endpoint = String.format("users/%s/profile", user.id)

        val url = sourceLevel.buildJsonUrl(endpoint)

        RequestFactory.create(context.applicationContext, sourceLevel, user)
                .put(url)
                .setMultipartParameter("first_name", firstName)
                .setMultipartParameter("last_name", lastName)
                .setMultipartParameter("phone", phone)
                .setMultipartParameter("status", status)
                .setMultipartParameter("about", about)
                .setMultipartParameter("designation", designation)
                .setMultipartParameter("company", company)
                .setMultipartParameter("id", user.id)
                .setMultipartParameter("date_of_birth", DateUtils.formatIsoDate(dateOfBirth))
                .setMultipartParameter("location_ids", locationIds.toString())
                .setMultipartParameter("home_location", if (homeLocation != null) homeLocation.toString() else null)
                .setMultipartParameter("additional_fields", additionalFields.toString())
                .apply {
                    // apply runs on the request builder, so the photo is added only when given and
                    // present on disk without breaking the call chain. It is always labelled
                    // image/png.
                    if (photo != null && photo!!.exists()) {
                        setMultipartFile("photo", "image/png", photo)
                    }
                }
                .asString()
                .withResponse()
                .setCallback(object : LevelResponseHandler(sourceLevel) {
                    override fun onError(statusCode: Int, message: String) {
                        callback.onResult(null)
                    }

                    override fun onSuccess(result: String) {
                        val loggedInUser = User(JsonHelper.Companion.parseJsonObject(result))
                        storeUserId(loggedInUser)
                        callback.onResult(loggedInUser)
                    }
                })
    }

    /**
     * Posts the badge as the given user and stores the user that comes back, so the local record
     * reflects the new badge. Errors give null.
     */
    fun assignBadge(user: User, badgeId: String, callback: ResultCallback<User>) {
        val endpoint = String.format("users/%s/badge", user.id)

        val url = sourceLevel.buildJsonUrl(endpoint)

        RequestFactory.create(context.applicationContext, sourceLevel, user)
                .post(url)
                .setMultipartParameter("badge_id", badgeId)
                .asString()
                .withResponse()
                .setCallback(object : LevelResponseHandler(sourceLevel) {
                    override fun onError(statusCode: Int, message: String) {
                        callback.onResult(null)
                    }

                    override fun onSuccess(result: String) {
                        val loggedInUser = User(JsonHelper.Companion.parseJsonObject(result))
                        storeUserId(loggedInUser)
                        callback.onResult(loggedInUser)
                    }
                })
    }

    /**
     * With no signed-in user it answers null without a request. Otherwise it GETs the user by id
     * and saves the reply, which also rewrites the stored identity from the returned user.
     */
    fun refreshCurrentUser(callback: ResultCallback<User>) {
        val user = currentUser

        if (user == null) {
            callback.onResult(null)
            return
        }

        val endpoint = String.format("users/%s", user.id)

        val url = sourceLevel.buildJsonUrl(endpoint)

        RequestFactory.create(context, sourceLevel, user)
                .get(url)
                .asString()
                .withResponse()
                .setCallback(object : LevelResponseHandler(sourceLevel) {
                    override fun onError(statusCode: Int, message: String) {
                        callback.onResult(null)
                    }

                    override fun onSuccess(result: String) {
                        val loggedInUser = User(JsonHelper.Companion.parseJsonObject(result))
                        storeUserId(loggedInUser)
                        callback.onResult(loggedInUser)
                    }
                })
    }

    /**
     * Both the requester (the signed-in user) and the target user are needed; if either is null
     * the callback gets null and nothing is sent. The request runs as the signed-in user but asks
     * for the target's slots, with can_book sent as the text "true".
     */
    fun fetchAvailableSlots(user: User?, callback: ResultCallback<SlotList>) {
        val currentUser = currentUser

        if (currentUser == null) {
            callback.onResult(null)
            return
        }

        if (user == null) {
            callback.onResult(null)
            return
        }

        val url = sourceLevel.buildJsonUrl("users/" + user.id + "/slots")

        RequestFactory.create(context, sourceLevel, currentUser)
                .fetch(url)
                .addQuery("can_book", true.toString())
                .asString()
                .withResponse()
                .setCallback(object : LevelResponseHandler(sourceLevel) {
                    override fun onError(statusCode: Int, message: String) {
                        callback.onResult(null)
                    }

                    override fun onSuccess(result: String) {
                        callback.onResult(SlotList(JsonHelper.Companion.parseJsonArray(result)))
                    }
                })
    }

    /**
     * Saves the user's string form and stores the id of the record the repository returns, not the
     * User passed in, as the attendee identity. parseUser later looks up exactly that id, which
     * keeps the two in step.
     */
    private fun storeUserId(user: User) {
        val localUser = userStore.saveUser(user.toString())
        PreferenceStore.setAttendeeIdentity(context, sourceLevel, localUser.id)
    }

    /**
     * Returns whatever the repository holds for the id, or null if it has nothing.
     */
    private fun parseUser(identity: String): User? {
        return userStore.getUser(identity)
    }

    /**
     * Works on a copy of the enabled features, builds each one's fragment for this level and loads
     * only those that return one. Within this class only logout calls it.
     */
    private fun runPostLoginActions(app: App) {
        for (feature in app.featuresEnabled.toList()) {
            run {
                val featureFragment = feature.createFragment(context, sourceLevel)
                if (featureFragment != null) {
                    featureFragment.load()
                }
            }
        }
    }
}
