package revenue

/** What an ad impression earned, as the game-services SDK would report it; none is produced yet. */
class AdRevenueInfo
