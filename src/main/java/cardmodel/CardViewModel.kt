package cardmodel

/**
 * What a card preview shows (taken by CardDetailsView.setCardViewModel).
 */
class CardViewModel
