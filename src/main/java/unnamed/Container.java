package unnamed;

/**
 * A node of a Pool list.
 */
public final class Container {
    public Object value;
    public Container prev;
    public Container next;

    public Container(Object value) {
        this.value = value;
    }
}
