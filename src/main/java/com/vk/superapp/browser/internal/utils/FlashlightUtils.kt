/*
 * Drives the device torch through the legacy Camera API behind Rx singles. Public calls first ask
 * for camera permission on the main thread, then run setTorch on one shared scheduler.
 * isTorchEnabled reads the same camera field on that scheduler, so all reads and changes of camera
 * and surfaceTexture happen in sequence there. Turning on opens the camera with a preview texture,
 * sets torch mode and keeps the camera held. Turning off sets flash mode off, then releases the
 * camera and texture and clears both fields.
 */
package com.vk.superapp.browser.internal.utils

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.hardware.Camera
import com.vk.permission.PermissionHelper
import com.vk.superapp.SuperappBrowserCore
import com.vk.superapp.browser.R
import com.vk.superapp.core.utils.WebLogger
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

internal object FlashlightUtils {

    enum class EnableFlashlightResult {
        SUCCESS,
        NO_PERMISSIONS
    }

    /**
     * Non-null only while a camera is held open; isTorchOn reports false whenever it is null.
     */
    private var camera: Camera? = null
    private var surfaceTexture: SurfaceTexture? = null
    /**
     * A one-thread scheduler, so every torch read and change runs in order on the same thread.
     */
    private val singleScheduler = Schedulers.single()

    // Switches the torch off when it is currently on or when forced.
    fun enableFlashlight(
        activity: Activity,
        force: Boolean
    ): Single<EnableFlashlightResult> {
        return isTorchEnabled().flatMap { isEnabled ->
            if (isEnabled || force) {
                enableWithPermissions(activity, false)
            } else {
                // When the torch is already off and the call is not forced, no permission is asked
                // and the camera is not touched.
                Single.just(EnableFlashlightResult.SUCCESS)
            }
        }
    }

    fun enableFlashlightForced(
        activity: Activity
    ): Single<EnableFlashlightResult> = enableWithPermissions(activity, true)

    fun hasFlashFeature(): Boolean = SuperappBrowserCore.application
        .packageManager
        .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)

    fun isTorchEnabled(): Single<Boolean> =
        Single.fromCallable(::isTorchOn).subscribeOn(singleScheduler)

    private fun enableWithPermissions(
        activity: Activity,
        toggle: Boolean
    ): Single<EnableFlashlightResult> = requestCameraPermission(activity)
        .flatMap { permissionGranted ->
            if (permissionGranted) {
                // Errors from torchAction, such as a camera that failed to open, reach the
                // subscriber as a Single error rather than as a result value.
                torchAction(toggle).andThen(Single.just(EnableFlashlightResult.SUCCESS))
            } else {
                Single.just(EnableFlashlightResult.NO_PERMISSIONS)
            }
        }

    private fun requestCameraPermission(activity: Activity): Single<Boolean> =
        Single.create<Boolean>(
            { emitter ->
                if (emitter.isDisposed) return@create
                // A finishing or destroyed activity cannot show the request, so this reports a
                // denial instead.
                if (activity.isFinishing || activity.isDestroyed) {
                    emitter.onSuccess(false)
                } else {
                    // Either callback completes the Single; subscribeOn below runs this request on
                    // the main thread.
                    PermissionHelper.requestPermissionsForContext(
                        activity,
                        PermissionHelper.getCameraPermissions(),
                        R.string.camera_permission_request,
                        R.string.camera_permission_request,
                        { emitter.onSuccess(true) },
                        { emitter.onSuccess(false) }
                    )
                }
            }
        ).subscribeOn(AndroidSchedulers.mainThread())

    private fun torchAction(toggle: Boolean): Completable = Completable
        .fromAction { setTorch(toggle) }
        .subscribeOn(singleScheduler)

    private fun isTorchOn(): Boolean {
        val camera = camera ?: return false
        return camera.parameters.flashMode == Camera.Parameters.FLASH_MODE_TORCH
    }

    @Throws(Exception::class)
    private fun setTorch(toggle: Boolean) {
        if (toggle) {
            val isOn = camera?.parameters?.flashMode == Camera.Parameters.FLASH_MODE_TORCH
            // The torch is already on, so the held camera is kept as it is.
            if (camera != null && isOn) return
            openCamera()
            // openCamera logs its errors and swallows them, so a null camera here means opening
            // failed and the Completable ends with an error.
            val camera = camera ?: throw Exception()
            val parameters = camera.parameters
            parameters.flashMode = Camera.Parameters.FLASH_MODE_TORCH
            camera.parameters = parameters
            return
        }

        // Turning off with no camera held still opens one, so flash mode can be set before the
        // release below.
        if (camera == null) {
            openCamera()
        }

        val camera = camera ?: throw Exception()
        val parameters = camera.parameters
        parameters.flashMode = Camera.Parameters.FLASH_MODE_OFF
        camera.parameters = parameters

        camera?.stopPreview()
        camera?.release()
        // Clearing the field makes isTorchOn report false from now on.
        this.camera = null

        surfaceTexture?.release()
        surfaceTexture = null

    }

    // Opens the camera with a dummy preview texture so the flash mode can be changed.
    private fun openCamera() {
        try {
            camera = Camera.open()
            surfaceTexture = SurfaceTexture(0)
            camera?.setPreviewTexture(surfaceTexture)
            camera?.startPreview()
        } catch (t: Throwable) {
            WebLogger.logWarning("error: $t")
        }
    }
}
