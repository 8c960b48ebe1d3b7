/*
 * Doubly linked list of Containers that also serves as a free list. obtain takes the head of one
 * shared static pool, or makes a new Container when that pool is empty, and stores the given
 * object in it; recycle appends a container to the tail of whichever Pool it is called on. size
 * tracks how many containers are linked.
 */
package unnamed;

public final class Pool {
    public Container head;
    public Container tail;
    private int size;

    /**
     * Both neighbours are relinked, so removing the only container leaves head and tail null.
     */
    public static final synchronized Container obtain(Object object) {
        Container container;

        if (null == instance.head) {
            return new Container(object);
        }

        container = instance.head;
        Container next = container.next;
        Container prev = container.prev;

        // Remove its link.
        if (null != next) {
            next.prev = prev;
        } else {
            instance.tail = prev;
        }

        if (null != prev) {
            prev.next = next;
        } else {
            instance.head = next;
        }

        instance.size--;

        // Setup its content.
        container.value = object;

        // Return the container.
        return container;
    }

    /**
     * The container's old links are overwritten, so it must not still be linked in another list.
     */
    public final void recycle(Container container) {
        container.prev = this.tail;
        container.next = null;
        if (null != this.tail) {
            this.tail.next = container;
        } else {
            this.head = container;
        }

        this.tail = container;
        this.size++;
    }

    private static Pool instance = new Pool();
}
