package unnamed;

public final class StringIds {
    public static final int titleStringId = 2131099648;
}
