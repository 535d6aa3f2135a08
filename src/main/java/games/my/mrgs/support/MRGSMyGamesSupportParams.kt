package games.my.mrgs.support

import common.Copyable
import config.ModuleParams

/**
 * The parameters of the support initialization.
 */
class MRGSMyGamesSupportParams() : Copyable, ModuleParams {

    /**
     * Explicitly sets a host for support services.
     */
    var host: String? = null

    /**
     * Copies every field, so the result of copy() keeps the host even if this instance is later
     * changed.
     */
    private constructor(source: MRGSMyGamesSupportParams) : this() {
        host = source.host
    }

    override fun toString(): String = "MRGSMyGamesSupportParams{host='$host'}"

    override fun copy(): MRGSMyGamesSupportParams = MRGSMyGamesSupportParams(this)
}
