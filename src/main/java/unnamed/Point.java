package unnamed;

public final class Point {

    public int x;
    public int y;

    public Point() {}

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Returns a new Point holding a minus b, e.g. (5,3) minus (2,7) gives (3,-4).
     */
    public static final Point difference(Point result, Point a, Point b) {
        // The passed point is not reused; a new one is always returned.
        result = new Point();

        result.x = a.x - b.x;
        result.y = a.y - b.y;

        return result;
    }
}
