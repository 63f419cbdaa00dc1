/*
 * Runs one deferred job chosen by kind, casting first, second and third to the types that job
 * needs, so a caller must pack the values in the order the matching branch reads them; a mismatch
 * throws ClassCastException out of run. Some branches complete a TaskCompletionSource or a loader
 * callback so a waiting caller learns the outcome. Others pass their inputs on to another
 * component, and kind 8 compares two version strings and may show a modal dialog on the given
 * activity. Nothing is kept between calls: every input lives in the four constructor fields, and
 * any kind outside 0 to 10 takes the messaging auto-init branch.
 */
package app.startup

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.emoji2.text.EmojiCompat

import com.appsflyer.internal.AFb1rSDK
import com.appsflyer.internal.AFd1iSDK
import com.appsflyer.internal.AFi1eSDK
import com.appsflyer.internal.AFj1uSDK
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.tellalor.app.BrowserActivity
import com.tellalor.app.R

import app.browser.bridge.UpdateClickListener

import coreplugin.AppSnapshot
import coreplugin.CorePlugin
import fontconfig.FontLoaderConfig
import fragments.AnimationEffect
import fragments.FragmentOperation
import fragments.FragmentTransitions
import fragments.PlatformTransitionImpl
import fragments.TransitionEffect
import host.KeyEventEmitter
import messagingplugin.AutoInitResult
import messagingplugin.MessagingPlugin
import util.Helpers

import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry

import java.util.Objects
import java.util.concurrent.ThreadPoolExecutor

// Runs one of several deferred tasks; kind selects the task, first/second/third are its inputs.
class DispatchRunnable(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int
) : Runnable {

    override fun run() {
        // Kinds outside 0..10 fall to the else branch, so an unknown kind still casts first to
        // MessagingPlugin and fails with ClassCastException if it holds anything else.
        when (kind) {
            0 -> {
                val config = first as FontLoaderConfig
                val loaderCallback = second as EmojiCompat.MetadataRepoLoaderCallback
                val executor = third as ThreadPoolExecutor

                try {
                    // A null from findFontProvider becomes an exception, so the catch below
                    // reports it to the callback the same way as a load error.
                    val provider = Helpers.findFontProvider(config.source)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")

                    val metadataLoader = provider.loader
                    // The executor is stored under the loader's lock before load starts, so a load
                    // that reads the field from another thread sees this executor.
                    synchronized(metadataLoader.lock) {
                        metadataLoader.executor = executor
                    }

                    // On success, completion is left to LoadCallback, which gets the same callback
                    // and executor; this branch does not shut the executor down itself.
                    metadataLoader.load(LoadCallback(loaderCallback, executor))
                } catch (t: Throwable) {
                    // On any failure the callback is told first and then the executor is shut
                    // down, so no pool stays open with nothing left to load.
                    loaderCallback.onFailed(t)
                    executor.shutdown()
                }
            }
            1 -> {
                val container = first as ViewGroup
                val view = second as View?
                val animationInfo = third as AnimationEffect
                // endViewTransition releases the view the container kept attached for the
                // transition; it runs before the effect is marked complete, so the view is let go
                // first.
                container.endViewTransition(view)
                (animationInfo.operationInfo.operation as FragmentOperation).completeEffect(animationInfo)
            }
            2 -> {
                // The three casts run before the lookups, so a wrong type throws
                // ClassCastException here.
                val fromState = first as FragmentOperation
                val toState = second as FragmentOperation
                val parentAnimation = third as TransitionEffect
                // Only looks up the fragments and shared elements involved; no further work is done here.
                val inFragment = fromState.fragment
                val outFragment = toState.fragment
                val isPop = parentAnimation.isPop
                val sharedElements = parentAnimation.sharedElements
                val backEventCompat = FragmentTransitions.defaultImpl
            }
            3 -> {
                val view = second as View?
                val rect = third as Rect
                // Both values go to computeBounds unchanged; view may be null here.
                PlatformTransitionImpl.computeBounds(view, rect)
            }
            4 -> {
                // Kinds 4, 5 and 6 only cast their inputs and pass them, in the same order, to a
                // static method on the first value's class.
                val sdk = first as AFb1rSDK
                val context = second as Context
                val intent = third as Intent
                AFb1rSDK.f(sdk, context, intent)
            }
            5 -> {
                val listener = first as AFd1iSDK
                val throwable = second as Throwable
                val eventName = third as String
                AFd1iSDK.a(listener, throwable, eventName)
            }
            6 -> {
                val currencyConverter = first as AFj1uSDK
                val conversionData = second as AFi1eSDK
                val callback = third as Runnable
                AFj1uSDK.e(currencyConverter, conversionData, callback)
            }
            7 -> {
                val firebaseMessagingService = first as FirebaseMessagingService
                val intent = second as Intent
                val taskCompletionSource = third as TaskCompletionSource

                try {
                    // setResult sits in finally, so anyone waiting on the task gets a null result
                    // even when handleIntent throws; that exception still leaves run afterwards.
                    firebaseMessagingService.handleIntent(intent)
                } finally {
                    taskCompletionSource.setResult(null)
                }
            }
            8 -> {
                val latestVersion = first as String?
                val currentVersion = second as String?
                val browserActivity = third as BrowserActivity
                // If either version is null, nothing happens and no dialog is shown.
                if (latestVersion != null && currentVersion != null) {
                    // Convert version parts to integers; parts that are not numbers count as 0
                    val latestNumbers = latestVersion.split(".").map { it.toIntOrNull() ?: 0 }
                    val currentNumbers = currentVersion.split(".").map { it.toIntOrNull() ?: 0 }

                    var isNewer = false
                    // Only the common prefix is compared. Example: latest "1.2" and current "1.3"
                    // sets isNewer at the second part and shows the dialog; current "1.1" returns
                    // there; "1.2" against "1.2" leaves isNewer false, so no dialog.
                    val minParts = Math.min(latestNumbers.size, currentNumbers.size)

                    // Compare version numbers part by part
                    for (i in 0 until minParts) {
                        if (currentNumbers[i] > latestNumbers[i]) {
                            isNewer = true
                            break
                        } else if (currentNumbers[i] < latestNumbers[i]) {
                            // Current version is older than latest version
                            return
                        }
                    }

                    // If all compared parts are equal, check if current has more parts (which would make it newer)
                    if (currentNumbers.size > latestNumbers.size) {
                        isNewer = true
                    }

                    // Example: latest "1.2" and current "1.2.0" count as newer because of the
                    // extra part, even though that part is 0.
                    if (isNewer) {
                        val dialog = Dialog(browserActivity, android.R.style.Theme_Translucent_NoTitleBar)
                        dialog.setContentView(R.layout.update_dialog)
                        // With both cancel paths turned off, back presses and touches outside
                        // leave the dialog open; it closes only through a dismiss call in code.
                        dialog.setCancelable(false)
                        dialog.setCanceledOnTouchOutside(false)
                        val window = dialog.window
                        if (window != null) {
                            window.setBackgroundDrawable(ColorDrawable(Color.parseColor("#CC000000")))
                            // The window fills the screen in both directions.
                            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                            window.setDimAmount(0.3f)
                            window.attributes.windowAnimations = android.R.style.Animation_Dialog
                        }
                        // The button is moved into a new FrameLayout at its old index, with its
                        // old layout params, so the pulse scales the wrapper while the surrounding
                        // layout keeps its place. removeView must come before addView because a
                        // view that still has a parent can't be added again.
                        val exitButton = dialog.findViewById<TextView>(R.id.update_button)
                        val parent = exitButton.parent as ViewGroup
                        val indexOfExitButton = parent.indexOfChild(exitButton)
                        val exitButtonContainer = FrameLayout(dialog.context)
                        exitButtonContainer.layoutParams = exitButton.layoutParams
                        parent.removeView(exitButton)
                        exitButtonContainer.addView(exitButton, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                        parent.addView(exitButtonContainer, indexOfExitButton)
                        val pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(
                            exitButtonContainer,
                            PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.01f, 1.0f),
                            PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.01f, 1.0f)
                        )
                        // Scales 1.0 to 1.01 and back every 2000 ms, without end.
                        pulseAnimator.duration = 2000L
                        pulseAnimator.repeatCount = ValueAnimator.INFINITE
                        pulseAnimator.repeatMode = ValueAnimator.RESTART
                        pulseAnimator.interpolator = AccelerateDecelerateInterpolator()
                        pulseAnimator.start()
                        // The image is optional; without it no rotation runs. Its animator is
                        // cancelled on dismiss, while the pulse animator is handed to
                        // UpdateClickListener instead.
                        val imageView = dialog.findViewById<ImageView>(R.id.update_image)
                        if (imageView != null) {
                            // Swings 0 → 10 → 0 → -10 → 0 degrees in each 2000 ms cycle.
                            val rotationAnimator = ObjectAnimator.ofFloat(imageView, "rotation", 0.0f, 10.0f, 0.0f, -10.0f, 0.0f)
                            rotationAnimator.duration = 2000L
                            rotationAnimator.repeatCount = ValueAnimator.INFINITE
                            rotationAnimator.interpolator = AccelerateDecelerateInterpolator()
                            rotationAnimator.start()
                            dialog.setOnDismissListener { rotationAnimator.cancel() }
                        }

                        exitButton.setOnClickListener(UpdateClickListener(pulseAnimator, browserActivity, dialog))
                        dialog.show()
                    }
                }
            }
            9 -> {
                val eventEmitter = first as KeyEventEmitter
                val keyEvent = second as KeyPress
                val event = third as KeyEvent
                // The keys come from the KeyPress, while the timestamp is taken from the Android
                // KeyEvent.
                eventEmitter.sendKeyEvent(false, keyEvent.physicalKey, keyEvent.logicalKey, event.eventTime)
            }
            10 -> {
                // Only second and third are read in this branch.
                val firebaseApp = second as FirebaseApp
                val taskCompletionSource = third as TaskCompletionSource

                try {
                    val pigeonCoreFirebaseApp = AppSnapshot.Builder()
                    // ensureActive is called before each read of the app's name and options.
                    firebaseApp.ensureActive()
                    pigeonCoreFirebaseApp.name = firebaseApp.name
                    firebaseApp.ensureActive()
                    pigeonCoreFirebaseApp.options = CorePlugin.toOptions(firebaseApp.options)
                    pigeonCoreFirebaseApp.automaticDataCollectionEnabled = firebaseApp.isDataCollectionEnabled()
                    // Tasks.await blocks this thread until the constants are ready; called on the
                    // main thread it throws IllegalStateException, which the catch reports through
                    // setException.
                    val pluginConstants = Tasks.await(
                        FlutterFirebasePluginRegistry.getPluginConstantsForFirebaseApp(firebaseApp)
                    ) as Map<*, *>?
                    pigeonCoreFirebaseApp.pluginConstants = pluginConstants
                    // Building the snapshot throws if the name, options or plugin constants are
                    // null. The automatic data collection flag may be null. Any failure is
                    // delivered through setException.
                    val pigeonApp = AppSnapshot()
                    pigeonApp.name = pigeonCoreFirebaseApp.name
                        ?: throw IllegalStateException("Nonnull field \"name\" is null.")
                    pigeonApp.options = pigeonCoreFirebaseApp.options
                        ?: throw IllegalStateException("Nonnull field \"options\" is null.")
                    pigeonApp.automaticDataCollectionEnabled = pigeonCoreFirebaseApp.automaticDataCollectionEnabled
                    pigeonApp.pluginConstants = pluginConstants
                        ?: throw IllegalStateException("Nonnull field \"pluginConstants\" is null.")
                    taskCompletionSource.setResult(pigeonApp)
                } catch (e: Exception) {
                    taskCompletionSource.setException(e)
                }
            }
            else -> {
                val messagingPlugin = first as MessagingPlugin
                val params = second as Map<*, *>
                val result = third as TaskCompletionSource
                try {
                    // Handles every kind other than 0 through 10. A missing "enabled" makes
                    // requireNonNull throw, and a non-Boolean value throws ClassCastException.
                    // Both are reported through setException.
                    val messaging = FirebaseMessaging.getInstance()
                    val enabled = params["enabled"]
                    Objects.requireNonNull(enabled)
                    messaging.isAutoInitEnabled = enabled as Boolean
                    // On success the result pairs the plugin with the messaging instance whose
                    // flag was just set.
                    result.setResult(AutoInitResult(messagingPlugin, messaging))
                } catch (e: Exception) {
                    result.setException(e)
                }
            }
        }
    }
}
