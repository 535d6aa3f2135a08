package games.my.mrgs.internal;

import config.ModuleParams;

import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;

import java.util.Map;

import org.json.JSONObject;

/**
 * An optional SDK module that the service creates by class name and starts with the game's params.
 */
public abstract class MRGSLifecycleModule {
    public abstract String getName();

    public abstract String getVersionString();

    /** @return false when the module could not start. */
    public abstract boolean init(MRGService service, MRGServiceParams params,
                                 Map<Class<? extends ModuleParams>, ModuleParams> modules,
                                 Map<String, JSONObject> configs);
}
