/*
 * A frame layout that puts the image bridge's avatar view in place of a placeholder and keeps a
 * reference to the selected-state icon. Everything is set up in `init`, in this order: layer type,
 * inflation, controller creation, then the placeholder swap.
 */
package com.vk.auth.ui.odnoklassniki

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.vk.auth.client.R
import com.vk.core.ui.image.VKImageController
import com.vk.core.ui.themes.VKPlaceholderView
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.utils.applyContextWrapper

class VkAuthUserAvatarView @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(ctx.applyContextWrapper(), attrs, defStyleAttr) {

    private val avatarController: VKImageController<View>
    private val selectedIconView: ImageView

    init {
        // Draws this view and its children into a software layer, turning off hardware
        // acceleration for them.
        setLayerType(LAYER_TYPE_SOFTWARE, null)

        // Because a root is given, the inflated layout is attached to this view, so the
        // `findViewById` calls below search these children.
        LayoutInflater.from(context).inflate(R.layout.auth_user_avatar_view, this)

        val avatarView = findViewById<VKPlaceholderView>(R.id.avatar_placeholder)

        avatarController = SuperappBridges.getImageBridge().getImageControllerFactory().create(context)
        val container = avatarController.getView()
        selectedIconView = findViewById(R.id.selected_icon)

        avatarView.replaceWith(container)
    }

}
