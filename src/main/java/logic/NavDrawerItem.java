package logic;

/**
 * An item of the navigation drawer.
 */
public class NavDrawerItem {
}
