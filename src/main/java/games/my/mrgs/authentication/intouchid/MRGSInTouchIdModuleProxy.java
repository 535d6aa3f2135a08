/*
 * Stands in as a lifecycle module whose real work is done by another module: init locates the
 * class named by ORIGINAL_MODULE_CLASS through ModuleLocator, casts it to MRGSLifecycleModule,
 * keeps it and forwards init to it, after which getName reports that module's name.
 */
package games.my.mrgs.authentication.intouchid;

import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.MRGSLifecycleModule;
import games.my.mrgs.internal.MRGSModules;
import games.my.mrgs.internal.ModuleLocator;

import config.ModuleParams;

import java.util.Map;

import org.json.JSONObject;

final class MRGSInTouchIdModuleProxy extends MRGSLifecycleModule {

    /**
     * Fully qualified name handed to ModuleLocator; it names the VK ID module class shown in this
     * document, so init ends up initialising that module.
     */
    private static final String ORIGINAL_MODULE_CLASS = "games.my.mrgs.authentication.vkid.internal.MRGSAuthenticationVKIdModule";
    private MRGSLifecycleModule originalModule;

    @Override
    public String getName() {
        // Before init has run originalModule is null, so the name falls back to the IN_TOUCH_ID
        // module name.
        return originalModule != null ? originalModule.getName() : MRGSModules.IN_TOUCH_ID.moduleName;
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
        originalModule = (MRGSLifecycleModule) ModuleLocator.find(ORIGINAL_MODULE_CLASS).get();
        return originalModule.init(service, params, dialogArgs, configs);
    }

}
