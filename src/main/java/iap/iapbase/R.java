package iap.iapbase;

public final class R {
    private R() {}
}
