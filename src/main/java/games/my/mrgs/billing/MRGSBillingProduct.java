package games.my.mrgs.billing;

/** A store product as the game sees it. */
public interface MRGSBillingProduct {
    String getSku();

    String getType();

    String getTitle();

    String getDescription();
}
