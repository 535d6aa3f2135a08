package config;

/**
 * Settings the game hands to one SDK module at start; the service passes them to every module keyed by class.
 */
public interface ModuleParams {
}
