package com.vk.stat.strategy

/**
 * Определяет, является ли событие устаревшим.
 */
public interface ObsoleteEventsStrategy {

    /**
     * Ленивое получение тега версии события.
     */
    public val versionTags: Lazy<String>

    /**
     * @param eventVersionTag тег версии события.
     */
    public fun isObsolete(eventVersionTag: String): Boolean

    public companion object {

        /**
         * По умолчанию все события актуальны
         */
        public val DEFAULT: ObsoleteEventsStrategy = object : ObsoleteEventsStrategy {

            // Empty tag, built only on first access.
            override val versionTags: Lazy<String> = lazy {
                ""
            }

            // Never marks an event obsolete, whatever its version tag.
            override fun isObsolete(eventVersionTag: String) = false
        }
    }
}
