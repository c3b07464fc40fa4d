package unnamed;

/**
 * One purchase the store reports: its id, the developer payload set at launch, and the signed
 * receipt.
 */
public class Purchase {
    public String purchaseId;
    public String developerPayload;
    public String receipt;
    public String signature;
}
