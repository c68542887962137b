package logic;

/**
 * Adapter of the navigation drawer's items.
 */
public class NavDrawerListAdapter {
}
