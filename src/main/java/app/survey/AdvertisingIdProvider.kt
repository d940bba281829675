/*
 * Reads the device's advertising id and its limit-ad-tracking flag through Google Play services,
 * and turns every outcome into a Result instead of throwing. Both public methods take the same
 * path. They resolve the weakly held Context, ask checkPlayServices whether Play services can be
 * used, then call AdvertisingIdClient and map the returned info, or any caught exception, to a
 * Result subtype. If the Context has already been collected, NoData is returned before Play
 * services is touched.
 */
package app.survey

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityLight
import java.io.IOException
import java.lang.ref.WeakReference

class AdvertisingIdProvider(context: Context) : AdvertisingIdSource {

    /**
     * Held weakly so the provider does not keep an Activity alive; once the referent is collected,
     * both methods return NoData.
     */
    val contextRef = WeakReference(context)

    override fun isLimitAdTrackingEnabled(): Result<Boolean> {
        // The anonymous function is built and invoked at once, so its early returns leave only
        // invoke, whose value becomes the method's result.
        return object : () -> Result<Boolean> {
            override fun invoke(): Result<Boolean> {
                val context = contextRef.get() ?: return Result.ThrowableWrapper.NoData
                val playServicesResult = checkPlayServices(context)
                return when {
                    // Only a SuccessResult from checkPlayServices reaches the blocking
                    // getAdvertisingIdInfo call; any other result is passed through unchanged as
                    // its wrapper.
                    Utils.isSuccess(playServicesResult) -> try {
                        val advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                        // A null info or a null id gives EmptyResult, so the flag is reported only
                        // when an id also exists.
                        if (advertisingIdInfo != null && advertisingIdInfo.id != null) {
                            Result.SuccessResult(advertisingIdInfo.isLimitAdTrackingEnabled)
                        } else {
                            Result.ThrowableWrapper.EmptyResult
                        }
                    } catch (verifyError: VerifyError) {
                        // VerifyError is an Error, not an Exception, so it is wrapped in a new
                        // Exception to fit VerifyFailed.
                        Result.ThrowableWrapper.VerifyFailed(Exception(verifyError))
                    } catch (exception: InterruptedException) {
                        Result.ThrowableWrapper.Interrupted
                    } catch (exception: IOException) {
                        // An IOException is mapped to Interrupted, the same as an
                        // InterruptedException.
                        Result.ThrowableWrapper.Interrupted
                    } catch (exception: Exception) {
                        // Any other exception is also reported as VerifyFailed here, whereas
                        // getAdvertisingId maps the same case to Failed.
                        Result.ThrowableWrapper.VerifyFailed(exception)
                    }
                    else -> playServicesResult as Result.ThrowableWrapper
                }
            }
        }.invoke()
    }

    /**
     * Same checks as isLimitAdTrackingEnabled, but returns the id itself. Other exceptions map to Failed, and
     * VerifyError is not caught here.
     */
    override fun getAdvertisingId(): Result<String> {
        return object : () -> Result<String> {
            override fun invoke(): Result<String> {
                val context = contextRef.get() ?: return Result.ThrowableWrapper.NoData
                val playServicesResult = checkPlayServices(context)
                return when {
                    Utils.isSuccess(playServicesResult) -> try {
                        val advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                        if (advertisingIdInfo != null && advertisingIdInfo.id != null) {
                            // The id was null-checked in the condition just above.
                            Result.SuccessResult(advertisingIdInfo.id!!)
                        } else {
                            Result.ThrowableWrapper.EmptyResult
                        }
                    } catch (exception: InterruptedException) {
                        Result.ThrowableWrapper.Interrupted
                    } catch (exception: IOException) {
                        Result.ThrowableWrapper.Interrupted
                    } catch (exception: Exception) {
                        Result.ThrowableWrapper.Failed(exception)
                    }
                    else -> playServicesResult as Result.ThrowableWrapper
                }
            }
        }.invoke()
    }

    /**
     * Returns SuccessResult(Unit) only when Play services reports SUCCESS, and otherwise an
     * ErrorMessage with the code and reason. Any Throwable raised by the check, Errors included,
     * becomes Unknown.
     */
    private fun checkPlayServices(
        context: Context
    ): Result<Unit> {
        return try {
            val googlePlayServicesAvailable =
                GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context)
            if (googlePlayServicesAvailable != ConnectionResult.SUCCESS) {
                // Wrapping the status code in a ConnectionResult gives access to its errorMessage,
                // which may be null, hence the "Unknown Error" default.
                val connectionResult = ConnectionResult(googlePlayServicesAvailable)
                Result.ThrowableWrapper.ErrorMessage(
                    """
                        {
                            errorCode: ${connectionResult.errorCode}, 
                            reason: ${connectionResult.errorMessage ?: "Unknown Error"}                        
                        }
                        """
                )
            } else {
                Result.SuccessResult(Unit)
            }
        } catch (throwable: Throwable) {
            Result.ThrowableWrapper.Unknown
        }
    }

}
