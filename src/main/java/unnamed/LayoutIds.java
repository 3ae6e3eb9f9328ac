package unnamed;

public final class LayoutIds {
    public static final int primaryLayout = 2130968578;
    public static final int secondaryLayout = 2130968577;
}
