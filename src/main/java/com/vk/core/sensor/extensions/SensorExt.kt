/*
 * Exposes the accelerometer, gyroscope and rotation-vector sensors as Flowables of three-float
 * SensorEvents, with checks for whether each sensor exists. Every stream goes through observe. It
 * registers a listener on subscribe and unregisters it on cancel, and it keeps only the newest
 * reading when the subscriber falls behind.
 */
package com.vk.core.sensor.extensions

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable

/**
 * One reading of a three-axis sensor.
 */
data class SensorEvent(private val x: Float, private val y: Float, private val z: Float) {
    fun x(): Float = x

    fun y(): Float = y

    fun z(): Float = z
}

/**
 * Gives null when the system returns no SensorManager, which hasSensor reads as no sensor.
 */
private fun Context.sensorManager() = getSystemService(Context.SENSOR_SERVICE) as? SensorManager

private fun Context.hasSensor(type: Int) = sensorManager()?.getDefaultSensor(type) != null

fun hasAccelerometer(context: Context): Boolean = context.hasSensor(Sensor.TYPE_ACCELEROMETER)

fun hasGyroscope(context: Context): Boolean = context.hasSensor(Sensor.TYPE_GYROSCOPE)

fun hasDeviceMotion(context: Context): Boolean = context.hasSensor(Sensor.TYPE_ROTATION_VECTOR)

/**
 * The readings of the sensor [type], taken every [samplingPeriodUs] microseconds while subscribed.
 */
private fun observe(context: Context, type: Int, samplingPeriodUs: Int, map: (FloatArray) -> SensorEvent): Flowable<SensorEvent> =
    Flowable.create({ emitter ->
        val manager = checkNotNull(context.sensorManager()) { "No sensor service" }
        // A missing service or sensor makes checkNotNull throw IllegalStateException inside
        // create, which ends the subscription with that error instead of emitting nothing.
        val sensor = checkNotNull(manager.getDefaultSensor(type)) { "No sensor of type $type" }
        val listener = object : SensorEventListener {
            // map receives the raw values array of each reading. The accelerometer and gyroscope
            // take its first three entries as x, y and z.
            override fun onSensorChanged(event: android.hardware.SensorEvent) = emitter.onNext(map(event.values))

            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit
        }
        manager.registerListener(listener, sensor, samplingPeriodUs)
        // Unregisters when the subscriber cancels or the stream ends, so the sensor stops
        // delivering.
        emitter.setCancellable { manager.unregisterListener(listener) }
    }, BackpressureStrategy.LATEST)

fun observeAccelerometer(context: Context, samplingPeriodUs: Int): Flowable<SensorEvent> =
    observe(context, Sensor.TYPE_ACCELEROMETER, samplingPeriodUs) { SensorEvent(it[0], it[1], it[2]) }

fun observeGyroscope(context: Context, samplingPeriodUs: Int): Flowable<SensorEvent> =
    observe(context, Sensor.TYPE_GYROSCOPE, samplingPeriodUs) { SensorEvent(it[0], it[1], it[2]) }

/**
 * The device's orientation from its rotation vector: azimuth, pitch and roll in radians.
 */
fun observeDeviceMotion(context: Context, samplingPeriodUs: Int): Flowable<SensorEvent> =
    observe(context, Sensor.TYPE_ROTATION_VECTOR, samplingPeriodUs) { vector ->
        val rotation = FloatArray(9)
        // Fills the nine-element rotation matrix from the vector. getOrientation then fills the
        // new three-element array and returns it.
        SensorManager.getRotationMatrixFromVector(rotation, vector)
        val angles = SensorManager.getOrientation(rotation, FloatArray(3))
        SensorEvent(angles[0], angles[1], angles[2])
    }
