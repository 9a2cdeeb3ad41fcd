package kingdee.kis.crm;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
