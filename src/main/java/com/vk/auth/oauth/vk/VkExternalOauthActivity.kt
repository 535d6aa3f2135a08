/*
 * Runs the OAuth web step on top of BaseOAuthActivity, carrying the uuid, PKCE code verifier and
 * state from the launch intent through to the result intent. start packs these into extras, and c
 * reads them as it opens the URI. onSaveInstanceState and onCreate keep them across recreation.
 */
package com.vk.auth.oauth.vk

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.vk.api.sdk.ui.BaseOAuthActivity
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.bridges.superappFeatures

class VkExternalOauthActivity: BaseOAuthActivity() {
    private var uuid: String? = null
    private var codeVerifier: String? = null
    private var state: String? = null

    /**
     * Passes the kept uuid, code verifier and state, together with the redirect URI, to
     * VkExternalOauthManager to build the result.
     */
    override fun b(redirectUri: Uri?): Intent? {
        return VkExternalOauthManager.createResultIntent(redirectUri, uuid, codeVerifier, state)
    }

    override fun c(oauthUri: Uri): Boolean {
        uuid = getIntent()?.getStringExtra("uuid")
        codeVerifier = getIntent()?.getStringExtra("codeVerifier")
        state = getIntent()?.getStringExtra("state")
        // A missing intent or extra counts as false.
        val openUriInApp = getIntent()?.getBooleanExtra("openUriInApp", false) ?: false
        return VkExternalOauthManager.openUri(this, oauthUri, openUriInApp)
    }

    override fun d(): Boolean = SuperappBridges.superappFeatures().isEnabled()

    /**
     * True only for an intent carrying startAuth set to true, as start writes it; a null intent
     * gives false.
     */
    override fun e(intent: Intent?): Boolean = intent?.getBooleanExtra("startAuth", false) == true

    override fun onCreate(bundle: Bundle?) {
        // Restores fields saved in onSaveInstanceState before the base onCreate; a first launch
        // passes a null bundle and leaves them null.
        uuid = bundle?.getString("uuid")
        codeVerifier = bundle?.getString("codeVerifier")
        state = bundle?.getString("state")
        super.onCreate(bundle)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("uuid", uuid)
        outState.putString("codeVerifier", codeVerifier)
        outState.putString("state", state)
    }

    companion object {
        fun start(activity: Activity, params: OauthLaunchParams, requestCode: Int) {
            val i = Intent(activity, VkExternalOauthActivity::class.java)
                .putExtra("startAuth", true)
                .putExtra("openUriInApp", params.openUriInApp)
                .putExtra("uuid", params.uuid)
                .putExtra("codeVerifier", params.codeVerifier)
                .putExtra("state", params.state)
                .setData(params.uri)
            activity.startActivityForResult(i, requestCode)
        }
    }
}
