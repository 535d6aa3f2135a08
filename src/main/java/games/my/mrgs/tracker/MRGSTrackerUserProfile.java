package games.my.mrgs.tracker;

/**
 * @deprecated Use {@link TrackerProfile} instead
 */
@Deprecated
public final class MRGSTrackerUserProfile extends TrackerProfile {
}
