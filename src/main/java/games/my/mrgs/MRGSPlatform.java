package games.my.mrgs;

/** The store platform the game is built for. */
public enum MRGSPlatform {
    ANDROID,
    AMAZON,
    SAMSUNG
}
