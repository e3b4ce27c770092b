/*
 * Signs the player into Play Games and hands a Bundle holding the player id and a server auth
 * token to an AuthCallback. operateGamesSnapshot checks whether the player is authenticated. If so
 * it fetches both values; if not it starts one sign-in and retries the fetch when that succeeds.
 * refreshGameAuthToken only checks authentication and then asks for a freshly forced server token,
 * with no sign-in fallback. The only state shared between calls is the signInRequested flag. Task
 * results are wrapped as suspending calls and run in GlobalScope, so those callbacks arrive off
 * the Activity's callback thread.
 */
package com.valtelin.sdk.functions.pgs

import android.app.Activity
import android.os.Bundle
import com.google.android.gms.games.AuthenticationResult
import com.google.android.gms.games.GamesSignInClient
import com.google.android.gms.games.PlayGames
import com.google.android.gms.tasks.Task
import com.valtelin.sdk.common.log.LogHelper
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.zip

/*
desc   : pgs login
 */
class PgsLoginApi {
    /**
     * Receives the outcome of a request. Each failure path in this class reports through onFailed
     * with code 140002 and a message; onSuccess gets the result Bundle.
     */
    interface AuthCallback<T> {
        fun onSuccess(result: T?)
        fun onCancel()
        fun onError(errorCode: Int, errorMessage: String?, extras: Map<String, String>)
        fun onFailed(errorCode: Int, errorMessage: String?)
    }

    /**
     * PLAYER_ID_KEY and SERVER_AUTH_TOKEN_KEY are the keys in the result Bundle; PGS_OPERATION_KEY
     * is read from the caller's Bundle.
     */
    companion object {
        const val LOG_TAG = "PGSLoginApi"
        const val PGS_OPERATION_KEY = "PGS_OPERATION"
        const val USER_PROFILE_KEY = "USER_PROFILE"
        const val PLAYER_ID_KEY = "PLAYER_ID"
        const val SERVER_AUTH_TOKEN_KEY = "SERVER_AUTH_TOKEN"
    }

    /**
     * True while a signIn() task started by this instance is pending; set by compareAndSet and
     * reset in that task's completion listener.
     */
    private val signInRequested = AtomicBoolean(false)

    /**
     * Fails at once if the player is not already authenticated; it never opens a sign-in.
     */
    fun refreshGameAuthToken(
        activity: Activity, webClientId: String, authCallback: AuthCallback<Bundle>
    ) {
        LogHelper.i(LOG_TAG, "refreshGameAuthToken")
        val gamesSignInClient = PlayGames.getGamesSignInClient(activity)
        gamesSignInClient.isAuthenticated().addOnCompleteListener { isAuthenticatedTask ->
            onRefreshAuthResult(authCallback, activity, webClientId, isAuthenticatedTask)
        }
    }

    fun operateGamesSnapshot(
        activity: Activity, webClientId: String, bundle: Bundle,
        authCallback: AuthCallback<Bundle>
    ) {
        // An absent operation is logged as 0. Every operation value follows the same profile path
        // below.
        LogHelper.i(
            LOG_TAG,
            "operateGamesSnapshot-operate=" + bundle.getInt(PGS_OPERATION_KEY, 0)
        )
        fetchGamesProfile(activity, webClientId, authCallback)
    }


    private fun fetchGamesProfile(
        activity: Activity, webClientId: String, authCallback: AuthCallback<Bundle>
    ) {
        LogHelper.i(LOG_TAG, "fetchGamesProfile")
        val gamesSignInClient = PlayGames.getGamesSignInClient(activity)
        gamesSignInClient.isAuthenticated().addOnCompleteListener { isAuthenticatedTask ->
            onAuthenticationChecked(
                activity,
                webClientId,
                authCallback,
                gamesSignInClient,
                isAuthenticatedTask
            )
        }
    }

    private fun onAuthenticationChecked(
        activity: Activity,
        webClientId: String,
        authCallback: AuthCallback<Bundle>,
        gamesSignInClient: GamesSignInClient,
        isAuthenticatedTask: Task<AuthenticationResult>
    ) {
        // A failed task and a successful task whose result says not authenticated both take the
        // sign-in branch.
        if (isAuthenticatedTask.isSuccessful && isAuthenticatedTask.result?.isAuthenticated == true) {
            fetchGamesInfo(activity, webClientId, authCallback)
        } else {


            LogHelper.e(LOG_TAG, "fetchGamesProfile--isAuthenticated() = false,request signIn")
            // Only one sign-in runs at a time on this instance; the flag is cleared when it
            // completes. Checks made while one is running neither sign in nor call authCallback.
            if (signInRequested.compareAndSet(false, true)) {
                requestSignIn(activity, gamesSignInClient, webClientId, authCallback)
            }
        }
    }

    private fun requestSignIn(
        activity: Activity,
        gamesSignInClient: GamesSignInClient,
        webClientId: String,
        authCallback: AuthCallback<Bundle>
    ) {
        LogHelper.e(LOG_TAG, "fetchGamesProfile--request signIn then retry")
        gamesSignInClient.signIn().addOnCompleteListener { signInTask ->
            signInRequested.set(false)
            onSignInResult(activity, webClientId, authCallback, signInTask)
        }
    }

    private fun onSignInResult(
        activity: Activity,
        webClientId: String,
        authCallback: AuthCallback<Bundle>,
        signInTask: Task<AuthenticationResult>
    ) {
        if (signInTask.isSuccessful && signInTask.result?.isAuthenticated == true) {
            fetchGamesInfo(activity, webClientId, authCallback)
        } else {
            // a failed task throws from getResult, so only read the result when it succeeded
            LogHelper.d(
                LOG_TAG, "fetchGamesProfile retry failed-" +
                    (if (signInTask.isSuccessful) signInTask.result?.isAuthenticated else null)
            )
            // A sign-in that fails or reports not authenticated ends the request here, with no
            // second attempt.
            authCallback.onFailed(140002, "Authenticated failed")

        }
    }

    private fun fetchGamesInfo(
        activity: Activity, webClientId: String, authCallback: AuthCallback<Bundle>
    ) {
        // The player id and server token requests each emit one value, and zip pairs them into one
        // Bundle. If either throws, catch reports onFailed and collect gets nothing, so the caller
        // sees either onSuccess or onFailed.
        GlobalScope.launch {
            flow { emit(fetchPlayerId(activity)) }.zip(
                flow {
                    emit(
                        requestServerAuthToken(
                            activity, webClientId
                        )
                    )
                }) { playerId: String, serverAuthToken: String ->
                val resultBundle = Bundle().apply {
                    putString(PLAYER_ID_KEY, playerId)
                    putString(SERVER_AUTH_TOKEN_KEY, serverAuthToken)
                }
                // The Bundle returned from the zip lambda is the single value passed to onSuccess.
                resultBundle
            }.catch { exception ->
                LogHelper.e(LOG_TAG, "fetchGamesInfo failure:$exception")
                authCallback.onFailed(
                    140002, exception.message ?: ""
                )
            }.collect { result -> authCallback.onSuccess(result) }
        }
    }

    private fun onRefreshAuthResult(
        authCallback: AuthCallback<Bundle>,
        activity: Activity,
        webClientId: String,
        isAuthenticatedTask: Task<AuthenticationResult>
    ) {
        if (isAuthenticatedTask.isSuccessful && isAuthenticatedTask.result?.isAuthenticated == true) {
            // forceRefresh is true here, so a new token is requested rather than a cached one. The
            // fetch path uses the default false.
            GlobalScope.launch {
                try {
                    val serverAuthToken = requestServerAuthToken(
                        activity, webClientId, true
                    )
                    val resultBundle = Bundle().apply {
                        putString(SERVER_AUTH_TOKEN_KEY, serverAuthToken)
                    }
                    authCallback.onSuccess(resultBundle)
                } catch (e: Exception) {
                    LogHelper.e(LOG_TAG, "refreshGameAuthToken failure:$e")
                    // Exceptions from requestServerAuthToken carry a fixed message, so the message
                    // passed to the callback is always that text, never the underlying cause.
                    authCallback.onFailed(140002, e.message ?: "")
                }

            }
        } else {
            LogHelper.e(LOG_TAG, "refreshGameAuthToken--not authenticated")
            // The client's authentication check also counts as not authenticated when that check
            // itself failed.
            authCallback.onFailed(140002, "Not authenticated")
        }
    }


    /**
     * Turns the player-id Task into a suspending call. A failed task resumes with an exception,
     * which the zip in fetchGamesInfo turns into onFailed.
     */
    private suspend fun fetchPlayerId(activity: Activity): String {
        return suspendCancellableCoroutine { continuation ->
            PlayGames.getPlayersClient(activity).currentPlayerId.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val playId = task.result
                    continuation.resume(playId)
                    LogHelper.i(LOG_TAG, "playId:$playId")
                } else {
                    continuation.resumeWithException(Exception("get playerId failure"))
                }
            }
        }
    }

    /**
     * webClientId is passed to requestServerSideAccess; the token returned is the task's String
     * result.
     */
    private suspend fun requestServerAuthToken(
        activity: Activity, webClientId: String, forceRefresh: Boolean = false
    ): String {
        return suspendCancellableCoroutine { continuation ->
            PlayGames.getGamesSignInClient(activity)
                .requestServerSideAccess(webClientId, forceRefresh)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        val serverAuthToken = task.result
                        continuation.resume(serverAuthToken)
                        LogHelper.i(LOG_TAG, "serverAuthToken received")
                    } else {
                        // The coroutine is resumed first with a generic exception. The listener
                        // below is added to a task that has already completed, so it runs right
                        // away on the activity's thread and logs the cause's message, or the
                        // exception's own message when there is no cause.
                        continuation.resumeWithException(Exception("get serverAuthToken failure"))
                        task.addOnFailureListener(activity) { exception ->
                            val detailMessage = exception.cause?.message ?: exception.message
                            LogHelper.e(
                                LOG_TAG, "get serverAuthToken failure,detailMessage:$detailMessage"
                            )
                        }
                    }
                }
        }
    }

}
