/*
 * Runs Google sign-in through the Android Credential Manager and reports the outcome to a
 * ResultCallback with numeric error codes. auth checks its inputs and first asks only for
 * previously authorized accounts with auto-select. If that fails with NoCredentialException or
 * TransactionTooLargeException, it retries once with the broader Sign in with Google option. The
 * authMode field records which attempt is running, so handleException knows whether a retry is
 * still allowed. Every result from the async calls is passed to the main thread before any
 * callback is invoked, and delAuth clears the stored credential state.
 */
package com.valtelin.sdk.functions.googleplay.login.credential

import android.app.Activity
import android.content.Context
import android.os.TransactionTooLargeException
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.Credential
import androidx.credentials.CredentialManager
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import com.valtelin.sdk.auth3.AuthResult
import com.valtelin.sdk.callback6.ResultCallback
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.util.ExecutorManager
import java.security.MessageDigest
import java.util.UUID

class GoogleCredentialMgr {
    private val TAG = "GoogleCredentialMgr"
    private val SIGN_IN_MODE = 1
    private val GET_ID_MODE = 2

    /**
     * Cached for the life of this object. It is created on first use and then reused by both
     * sign-in and delAuth.
     */
    private var credentialManager: CredentialManager? = null
    /**
     * Set by each sign-in attempt before its request is sent, and read by handleException when
     * that request fails. A value of 0 means no attempt is in progress, which delAuth also sets.
     */
    private var authMode = 0 // GET_ID_MODE or SIGN_IN_MODE

    /**
     * The first call creates the manager from the given context. Any later call returns that same
     * instance and ignores its argument, so callers pass the application context rather than an
     * Activity.
     */
    fun getCredentialManager(context: Context): CredentialManager{
        LogHelper.d(TAG, "getCredentialManager context=$context")
        if (credentialManager == null) {
            credentialManager = CredentialManager.create(context)
        }
        return credentialManager!!
    }
    /**
     * Each invalid input gets a separate check. A null callback only logs, because there is
     * nowhere to report to. A null activity fails with 81002, and a null or empty clientId fails
     * with 81003. Valid input always starts with the authorized-accounts-only attempt.
     */
    fun auth(
        activity: Activity?,
        clientId: String?,
        authCallback: ResultCallback<AuthResult?>?
    ) {
        LogHelper.d(TAG, "auth activity=$activity clientId=$clientId authCallback=$authCallback")
        if (authCallback == null) {
            LogHelper.e(TAG, "authCallback is null!")
            return
        }
        if (activity == null) {
            LogHelper.e(TAG, "activity is null!")
            authCallback.onFailed(81002, "Unknown internal error.")
            return
        }
        if (clientId == null || clientId.isEmpty()) {
            LogHelper.e(TAG, "clientId is null or empty!")
            authCallback.onFailed(81003, "Unknown internal error.")
            return
        }
        authByGetGoogleIdOption(activity, clientId, authCallback)
    }

    private fun authByGetGoogleIdOption(
        activity: Activity,
        clientId: String,
        authCallback: ResultCallback<AuthResult?>?
    ) {
        LogHelper.d(
            TAG,
            "authByGetGoogleIdOption activity=" + activity + " clientId=" + clientId + " authCallback=" + authCallback
        )
        // Must be set before the request is sent, so that a NoCredentialException from this
        // attempt leads to the sign-in fallback.
        authMode = GET_ID_MODE

        // If hashing fails the nonce becomes empty, and the request is then built with no nonce
        // rather than the whole call failing.
        val nonce = try {
            genNonce()
        }catch (e: Exception){
            ""
        }

        // Filtering by authorized accounts with auto-select lets a returning user sign in without
        // picking an account. For a new user this yields NoCredentialException, which leads to the
        // fallback.
        val googleIdOptionBuilder = GetGoogleIdOption.Builder()
            .setFilterByAuthorizedAccounts(true)
            .setAutoSelectEnabled(true)
            .setServerClientId(clientId)

        if(nonce.isNotEmpty()) googleIdOptionBuilder.setNonce(nonce)
        val googleIdOption = googleIdOptionBuilder.build()

        val request: GetCredentialRequest = GetCredentialRequest.Builder()
            .addCredentialOption(googleIdOption)
            .build()

        getCredentialAsync(activity, clientId, request, authCallback)
    }

    /**
     * This is the fallback attempt, reached only from switchSignInOption. It uses
     * GetSignInWithGoogleOption, which is not limited to previously authorized accounts.
     */
    private fun authBySignInOption(
        activity: Activity,
        clientId: String,
        authCallback: ResultCallback<AuthResult?>?
    ) {
        LogHelper.d(
            TAG,
            "authBySignInOption activity=" + activity + " clientId=" + clientId + " authCallback=" + authCallback
        )
        // Because the mode is now SIGN_IN_MODE, a second NoCredentialException or
        // TransactionTooLargeException fails with 81000 instead of retrying again, so the fallback
        // runs at most once per auth call.
        authMode = SIGN_IN_MODE

        val nonce = try {
            genNonce()
        }catch (e: Exception){
            ""
        }

        val signInWithGoogleOptionBuilder =
            GetSignInWithGoogleOption.Builder(clientId)

        if(nonce.isNotEmpty()) signInWithGoogleOptionBuilder.setNonce(nonce)
        val signInWithGoogleOption = signInWithGoogleOptionBuilder.build()

        val request: GetCredentialRequest = GetCredentialRequest.Builder()
            .addCredentialOption(signInWithGoogleOption)
            .build()

        getCredentialAsync(activity, clientId, request, authCallback)
    }

    /**
     * Runs the request on the shared thread pool. It receives the activity and clientId only so
     * that the error path can start the fallback with the same arguments.
     */
    private fun getCredentialAsync(
        activity: Activity,
        clientId: String,
        request: GetCredentialRequest,
        authCallback: ResultCallback<AuthResult?>?
    ) {
        LogHelper.d(
            TAG,
            "getCredentialAsync activity=" + activity + " clientId=" + clientId + " request=" + request + " authCallback=" + authCallback
        )

        val credentialManager = getCredentialManager(activity.applicationContext)

        // If this signal is cancelled, the caller is told through onCancel rather than onFailed.
        val cancellationSignal = android.os.CancellationSignal()
        cancellationSignal.setOnCancelListener {
            LogHelper.d(TAG, "getCredentialAsync\$lambda\$0 this\$0=$this \$authCallback=$authCallback")
            LogHelper.i(TAG, "getCredentialAsync onCancel")
            if (authCallback != null) authCallback.onCancel("activity is cancelled by the user.")
        }

        credentialManager.getCredentialAsync(
            activity,
            request,
            cancellationSignal,
            ExecutorManager.getInstance().getThreadPool(),
            object : CredentialManagerCallback<GetCredentialResponse, GetCredentialException> {
                override fun onResult(result: GetCredentialResponse) {
                    // Credential Manager calls back on a pool thread, so both outcomes are moved
                    // to the main thread before any callback code runs.
                    ExecutorManager.getInstance().runOnMainThread {
                        handleSignIn(result, authCallback)
                    }
                }

                override fun onError(e: GetCredentialException) {
                    e.printStackTrace()
                    ExecutorManager.getInstance().runOnMainThread {
                        handleException(activity, clientId, e, authCallback)
                    }
                }
            }
        )
    }

    /**
     * Success is reported only for a Google ID token credential whose parsed result has an ID
     * token. Every other credential type gives 81006, a missing token gives 81004, and a parse
     * failure gives 81005 with the exception's message.
     */
    fun handleSignIn(result: GetCredentialResponse, authCallback: ResultCallback<AuthResult?>?) {
        LogHelper.d(TAG, "handleSignIn result=" + result + " authCallback=" + authCallback)

        // Handle the successfully returned credential.
        val credential: Credential = result.credential
        if (result.credential is CustomCredential) {
            val customCredential = credential as CustomCredential
            if (customCredential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                try {
                    // Use googleIdTokenCredential and extract the ID to validate and
                    // authenticate on your server.
                    val googleIdTokenCredential = GoogleIdTokenCredential.createFrom(customCredential.data)

                    val user = googleIdTokenCredential.displayName
                    // An account with no profile picture gives an empty string, never null.
                    val userAvatarUrl = (googleIdTokenCredential.profilePictureUri?.toString() ?: "").toString()
                    val userId = googleIdTokenCredential.id
                    val tokenId = googleIdTokenCredential.idToken

                    val authResult = AuthResult(user, userAvatarUrl, userId, tokenId)

                    // A credential can parse correctly and still produce a result without a token.
                    // That case is reported as the failure 81004 rather than as success.
                    if(authResult.hasIdToken()){
                        if (authCallback != null) authCallback.onSuccess(authResult)
                    }else{
                        if (authCallback != null) authCallback.onFailed(
                            81004,
                            "Unknown internal error."
                        )
                    }

                } catch (e: GoogleIdTokenParsingException) {
                    LogHelper.e(TAG, "Received an invalid google id token response", e)
                    if (authCallback != null) authCallback.onFailed(
                        81005,
                        e.message ?: e.toString()
                    )
                }
            } else {
                // Catch any unrecognized custom credential type here.
                LogHelper.e(TAG, "Unexpected type of credential1")
                if (authCallback != null) authCallback.onFailed(
                    81006,
                    "Unexpected type of credential."
                )
            }
        } else {
            // Catch any unrecognized credential type here.
            LogHelper.e(TAG, "Unexpected type of credential2")
            if (authCallback != null) authCallback.onFailed(
                81006,
                "Unexpected type of credential."
            )
        }
    }

    /**
     * Clears the stored credential state so the next sign-in does not reuse the previous account.
     * It reports success with the value 1, or 81100 with the error message on failure. A null
     * activity fails at once with 81002.
     */
    fun delAuth(activity: Activity?, delAuthCallback: ResultCallback<Int?>?) {
        LogHelper.d(
            TAG,
            "delAuth activity=$activity delAuthCallback=$delAuthCallback"
        )
        // Resetting the mode here means the state from a previous sign-in attempt is discarded.
        authMode = 0 // Unknown mode

        if (activity == null) {
            LogHelper.e(TAG, "activity is null!")
            if (delAuthCallback != null) delAuthCallback.onFailed(
                81002,
                "Unknown internal error."
            )
            return
        }

        val cancellationSignal = android.os.CancellationSignal()
        cancellationSignal.setOnCancelListener {
            LogHelper.d(TAG, "delAuth\$lambda\$1 this\$0=$this \$delAuthCallback=$delAuthCallback")
            LogHelper.i(TAG, "clearCredentialStateAsync onCancel")
            if (delAuthCallback != null) delAuthCallback.onCancel("activity is cancelled by the user.")
        }

        val clearCredentialRequest = ClearCredentialStateRequest()
        // Only the activity's application context is passed, and it is used only if the manager
        // has not been created yet.
        getCredentialManager(activity.applicationContext).clearCredentialStateAsync(
            clearCredentialRequest,
            cancellationSignal,
            ExecutorManager.getInstance().getThreadPool(),
            object: CredentialManagerCallback<Void?, ClearCredentialException> {
                override fun onError(e: ClearCredentialException) {
                    e.printStackTrace()
                    ExecutorManager.getInstance().runOnMainThread {
                        if (delAuthCallback != null) delAuthCallback.onFailed(
                            81100,
                            e.errorMessage?.toString() ?: e.toString()
                        )
                    }
                }
                override fun onResult(result: Void?) {
                    ExecutorManager.getInstance().runOnMainThread {
                        if (delAuthCallback != null) delAuthCallback.onSuccess(1)
                    }
                }
            }
        )

    }

    /**
     * Handles the exception thrown during the sign in process and reports it to [authCallback].
     *
     * @param e The exception from the sign in credential result.
     */
    private fun handleException(
        activity: Activity,
        clientId: String,
        e: Exception,
        authCallback: ResultCallback<AuthResult?>?
    ) {
        LogHelper.d(
            TAG,
            "handleException activity=" + activity + " clientId=" + clientId + " e=" + e + " authCallback=" + authCallback
        )
        // NoCredentialException and TransactionTooLargeException are handled the same way. During
        // the first attempt they trigger the broader fallback. During the fallback they are final
        // failures with code 81000.
        if (e is NoCredentialException) {
            // If you are only allowing previously authorized Google Accounts to sign-in at this point
            // switch to all Google Accounts, by switching to GetSignInWithGoogleOption.
            if(authMode == GET_ID_MODE){
                switchSignInOption(activity, clientId, authCallback, e)
            } else {
                if (authCallback != null) authCallback.onFailed(
                    81000,
                    (e as? GetCredentialException)?.errorMessage?.toString() ?: e.toString()
                )
            }
        } else if (e is TransactionTooLargeException) {
            // You have encountered a rare error related to large data sizing between IPC calls.
            if(authMode == GET_ID_MODE){
                switchSignInOption(activity, clientId, authCallback, e)
            } else {
                if (authCallback != null) authCallback.onFailed(
                    81000,
                    (e as? GetCredentialException)?.errorMessage?.toString() ?: e.toString()
                )
            }
        } else {
            // The user dismissing the prompt is reported through onCancel, not as an error code.
            if (e is CreateCredentialCancellationException || e is GetCredentialCancellationException) {
                // You have cancelled the prompt using back button or selected outside to cancel the prompt.
                if (authCallback != null) authCallback.onCancel(
                    (e as? GetCredentialException)?.errorMessage?.toString() ?: e.toString()
                )
            } else {
                val checkExceptionMessage = e.message
                // Some cancellations arrive only as a message string, so the text is matched here.
                // A message containing this phrase is treated as a user cancel.
                if (checkExceptionMessage != null && checkExceptionMessage.contains("Passkey registration or retrieval was canceled by the user.")) {
                    if (authCallback != null) authCallback.onCancel(
                        e.message ?: e.toString()
                    )
                } else if (checkExceptionMessage != null && checkExceptionMessage.contains("please ensure the desired provider dependencies are added")) {
                    if (authCallback != null) authCallback.onFailed(
                        81007,
                        (e as? GetCredentialException)?.errorMessage?.toString() ?: e.toString()
                    )
                } else {
                    // Other failures.
                    if (authCallback != null) authCallback.onFailed(
                        81000,
                        (e as? GetCredentialException)?.errorMessage?.toString() ?: e.toString()
                    )
                }
            }
        }
    }

    /**
     * Checks the arguments again because they are declared nullable. If one is missing, the error
     * that caused the switch is reported as 81000 with its own message, and no new request is
     * sent.
     */
    private fun switchSignInOption(
        activity: Activity?,
        clientId: String?,
        authCallback: ResultCallback<AuthResult?>?,
        originalException: Exception?
    ) {
        LogHelper.d(
            TAG,
            "switchSignInOption activity=" + activity + " clientId=" + clientId + " authCallback=" + authCallback + " originalException=" + originalException
        )
        LogHelper.i(TAG, "switchSignInOption")
        if(activity == null || clientId == null || clientId.isEmpty()){
            LogHelper.e(TAG, "activity is null or clientId is null or empty!")
            if (authCallback != null) authCallback.onFailed(
                81000,
                (originalException as? GetCredentialException)?.errorMessage?.toString() ?: originalException.toString()
            )
            return
        }
        authBySignInOption(activity, clientId, authCallback)
    }


    /**
     * Returns the SHA-256 digest of a random UUID string as lowercase hex. The digest is 32 bytes,
     * so the result is 64 characters.
     */
    private fun genNonce(): String {
        LogHelper.d(TAG, "genNonce")
        val randomUUID = UUID.randomUUID().toString()
        val bytes: ByteArray = randomUUID.toByteArray()
        val digest: ByteArray = MessageDigest
            .getInstance("SHA-256")
            .digest(bytes)
        var hash = ""
        for (element in digest) {
            // Each byte becomes exactly two hex digits. For example 10 gives 0a, and -1 gives ff
            // because Java formats a negative byte as its unsigned value.
            val str = String.format("%02x", element)
            hash = hash + str
        }
        return hash
    }
}
