// Stand-in for the host platform.
package kd.bos.db;

/** The database an entity's tables live in, by route key (here every route reaches the same data). */
public class DBRoute {
    private final String routeKey;

    private DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute(routeKey);
    }
}
