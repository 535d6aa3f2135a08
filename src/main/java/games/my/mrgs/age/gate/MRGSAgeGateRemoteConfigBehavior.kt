package games.my.mrgs.age.gate

/**
 * Declares expected behavior with remote configuration config
 */
public enum class MRGSAgeGateRemoteConfigBehavior {
    DEFAULT,
    BEFORE,
}
