package games.my.mrgs.tracker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/** Основной класс для сбора статистики. */
public final class MRGSTracker {

    /**
     * Static facade only. Every call is handed to the TrackerManager singleton.
     */
    private MRGSTracker() { }

    /** Принудительная отправка всех оставшихся событий. */
    public static void flush() {
        TrackerManager.getInstance().flush();
    }

    /**
     * Установка параметров, которые будут отправляться с каждым событием.
     * @param parameters Пара <параметр - значение>.
     */
    public static void setDefaultEventParameters(@NonNull Map<String, Object> parameters) {
        TrackerManager.getInstance().setDefaultEventParameters(parameters);
    }

    /**
     * Отправка события об показе рекламы.
     * @param adNetwork Имя рекламной сети.
     * @param adUnit ID рекламной единицы.
     * @param revenue Прибыль.
     * @param currency Код валюты.
     */
    public static void trackAdRevenue(@NonNull String adNetwork, @NonNull String adUnit, double revenue, @NonNull String currency) {
        // Same as the overload with optParams, passing null. Note that TrackerManager takes
        // currency before revenue.
        TrackerManager.getInstance().trackAdRevenue(adNetwork, adUnit, currency, revenue, null);
    }

    /**
     * @param event Событие.
     * @deprecated Use method {@link #trackEvent(String, Map)} instead
     */
    @Deprecated
    public static void trackEvent(@NonNull MRGSTrackerEvent event) {
        TrackerManager.getInstance().trackEvent(event);
    }

    /**
     * Отправка данных аналитики.
     *
     * @param profile Профиль.
     */
    public static void trackProfile(@NonNull TrackerProfile profile) {
        TrackerManager.getInstance().trackProfile(profile);
    }

    /**
     * @param profile Параметры профиля.
     * @deprecated Use method {@link #trackProfile(TrackerProfile)} instead
     */
    @Deprecated
    public static void trackUserProfile(@NonNull MRGSTrackerUserProfile profile) {
        TrackerManager.getInstance().trackUserProfile(profile);
    }

    /**
     * Отправка события об показе рекламы.
     * @param adNetwork Имя рекламной сети.
     * @param adUnit ID рекламной единицы.
     * @param revenue Прибыль.
     * @param currency Код валюты.
     * @param optParams Карта с доп параметрами.
     */
    public static void trackAdRevenue(
            @NonNull String adNetwork,
            @NonNull String adUnit,
            double revenue,
            @NonNull String currency,
            @Nullable Map<String, String> optParams
    ) {
        // The public order (revenue, currency) is swapped into TrackerManager's order (currency,
        // revenue).
        TrackerManager.getInstance().trackAdRevenue(adNetwork, adUnit, currency, revenue, optParams);
    }

    /**
     * @param name Имя события.
     * @param params Карта с параметрами события.
     */
    public static void trackEvent(@NonNull String name, @Nullable Map<String, Object> params) {
        // A null params map is passed on unchanged.
        TrackerManager.getInstance().trackEvent(name, params);
    }

}
