/*
 * Module that wires the VK ID implementation into the public MRGSVKId instance during init. It
 * builds a VKIdImpl from the service's context and settings plus the shared MRGSApi, then sets it
 * as the base of the VKIdWrapper that MRGSVKId.getInstance returns, so calls on that instance
 * reach VKIdImpl once init has run.
 */
package games.my.mrgs.authentication.vkid.internal;

import android.content.Context;

import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.authentication.vkid.MRGSVKId;
import games.my.mrgs.internal.MRGSApiHolder;
import games.my.mrgs.internal.MRGSLifecycleModule;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.MRGSSettings;
import games.my.mrgs.internal.api.MRGSApi;

import java.util.Map;

import org.json.JSONObject;

import config.ModuleParams;

import diagnostic.DiagnosticsRegistry;

final class MRGSAuthenticationVKIdModule extends MRGSLifecycleModule {
    private static final String TAG = "MRGSAuthenticationVKIdModule";

    @Override
    public String getName() {
        return TAG;
    }

    public String getVersion() {
        return "6.17.4";
    }

    public String getBuild() {
        return String.valueOf(11409);
    }

    @Override
    public String getVersionString() {
        return getVersion() + ":" + getBuild();
    }

    @Override
    public boolean init(MRGService service, MRGServiceParams params, Map<Class<? extends ModuleParams>, ModuleParams> dialogArgs, Map<String, JSONObject> configs) {
        DiagnosticsRegistry.get(VkIdDiagnostic.class);
        // The casts require the service to be an MRGServiceImpl and the singleton to be a
        // VKIdWrapper; otherwise init throws ClassCastException instead of returning false.
        MRGServiceImpl serviceImpl = (MRGServiceImpl)service;
        Context context = serviceImpl.getContext();
        MRGSApi api = MRGSApiHolder.getApi();
        MRGSSettings settings = serviceImpl.getSettings();
        VKIdImpl vkIdImpl = new VKIdImpl(context, api, settings);
        VKIdWrapper wrapper = (VKIdWrapper) MRGSVKId.getInstance();
        wrapper.setBase(vkIdImpl);
        return true;
    }
}
