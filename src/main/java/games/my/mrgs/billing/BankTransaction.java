/*
 * Mutable bean that code handling a store answer fills through its setters. BankTransactionFactory
 * fills it from a product's transactionId and raw purchase info. Through MRGSBankTransaction, only
 * the transaction id is readable.
 */
package games.my.mrgs.billing;

/** A store transaction as reported to the game. */
public class BankTransaction implements MRGSBillingEntities.MRGSBankTransaction {
    private String transactionId;
    private String rawPurchaseResult;
    private String signature;
    /**
     * Stays 0 until setOriginalPurchaseTime is called, which the factory never does; the string
     * fields likewise stay null until set.
     */
    private long originalPurchaseTime;
    private String validationResult;

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setRawPurchaseResult(String rawPurchaseResult) {
        this.rawPurchaseResult = rawPurchaseResult;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setOriginalPurchaseTime(long originalPurchaseTime) {
        this.originalPurchaseTime = originalPurchaseTime;
    }

    /** The game-services server's answer that validated this transaction. */
    public void setValidationResult(String validationResult) {
        this.validationResult = validationResult;
    }

    @Override
    public String getTransactionId() {
        return transactionId;
    }
}
