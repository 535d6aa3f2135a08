package com.vk.core.ui.bottomsheet.internal

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * This class represents an extension of the BottomSheetBehavior class
 * that can ignore touch and nested scroll events on the bottom sheet.
 */
class BottomSheetBehaviourExt<V : View> : BottomSheetBehavior<V> {

    companion object

    /**
     * Flag to disable the behavior.
     * If set to `true`, the `onInterceptTouchEvent`, `onStartNestedScroll`, and `onTouchEvent`
     * methods will always return `false`, effectively disabling touch interaction.
     */
    private var disabled = false

    /**
     * Sets the [disabled] flag; `true` stops the sheet from reacting to touches and nested scrolls.
     */
    fun setBehaviorDisabled(value: Boolean) {
        disabled = value
    }

    /**
     * The coordinator reflectively calls the (Context, AttributeSet) constructor below when the
     * behavior is named in XML; this one serves creation in code.
     */
    constructor() : super()

    /**
     * Constructor for the BottomSheetBehaviourExt class.
     *
     * @param context The context where the behavior is used.
     * @param attrs Additional attribute set for the behavior.
     */
    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs)

    /**
     * This function is called when a touch event is intercepted.
     *
     * @return `false` if behavior is disabled, otherwise relies on the super class implementation.
     */
    override fun onInterceptTouchEvent(
        parent: CoordinatorLayout,
        child: V,
        event: MotionEvent
    ): Boolean {
        // Returning false leaves the gesture with the child views; the sheet never claims the
        // drag.
        return if (disabled) false else super.onInterceptTouchEvent(parent, child, event)
    }

    /**
     * Called when the nested scroll has started.
     *
     * @return `false` if behavior is disabled, otherwise relies on the super class implementation.
     */
    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: V,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int
    ): Boolean {
        // Returning false declines the nested scroll, so later nested scroll callbacks for that
        // gesture skip this behavior and a scrolling child cannot drag the sheet.
        return if (disabled) false else super.onStartNestedScroll(
            coordinatorLayout,
            child,
            directTargetChild,
            target,
            axes,
            type
        )
    }

    /**
     * Called when a touch event is received.
     *
     * @return `false` if behavior is disabled, otherwise relies on the super class implementation.
     */
    override fun onTouchEvent(
        parent: CoordinatorLayout,
        child: V,
        event: MotionEvent
    ): Boolean {
        // With the flag set, touches reaching the sheet are not consumed.
        return if (disabled) false else super.onTouchEvent(parent, child, event)
    }

    /**
     * Legacy variant of the nested scroll start callback without a scroll type.
     *
     * @return `false` if behavior is disabled, otherwise relies on the super class implementation.
     */
    @Suppress("DEPRECATION", "OverridingDeprecatedMember")
    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: V,
        directTargetChild: View,
        target: View,
        nestedScrollAxes: Int
    ): Boolean {
        // Both overloads check the same flag, so the gate holds whichever entry point the
        // coordinator calls.
        return if (disabled) false else super.onStartNestedScroll(
            coordinatorLayout,
            child,
            directTargetChild,
            target,
            nestedScrollAxes
        )
    }
}
