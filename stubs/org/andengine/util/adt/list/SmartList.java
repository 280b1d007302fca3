// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.util.adt.list;

import java.util.ArrayList;

public class SmartList<T> extends ArrayList<T> {
    public SmartList() { }
    public SmartList(int pCapacity) { super(pCapacity); }

    /**
     * Empty gives null here; AndEngine's SmartList throws IndexOutOfBoundsException.
     */
    public T getFirst() { return isEmpty() ? null : get(0); }
    public T getLast() { return isEmpty() ? null : get(size() - 1); }
    public T removeFirst() { return isEmpty() ? null : remove(0); }
    public T removeLast() { return isEmpty() ? null : remove(size() - 1); }
}
