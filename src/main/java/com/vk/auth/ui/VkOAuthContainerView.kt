package com.vk.auth.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import com.vk.auth.oauth.VkOAuthService

/**
 * A button for each service that the user may sign in through, labelled by its [VkOAuthServiceInfo]; a service
 * with none (FAKE_VK, the VK account itself) gets no button.
 */
class VkOAuthContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var clickListener: ((VkOAuthService) -> Unit)? = null

    fun setOAuthServiceClickListener(listener: (VkOAuthService) -> Unit) {
        clickListener = listener
    }

    fun setOAuthServices(services: List<VkOAuthService>) {
        removeAllViews()
        services.mapNotNull(VkOAuthServiceInfo::fromService).forEach { info ->
            addView(Button(context).apply {
                setText(info.label)
                isEnabled = this@VkOAuthContainerView.isEnabled
                setOnClickListener { clickListener?.invoke(info.oAuthService) }
            })
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        for (i in 0 until childCount) getChildAt(i).isEnabled = enabled
    }
}
