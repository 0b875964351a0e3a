package network365.management.slee.utils;

import java.util.Iterator;

/**
 * Iterator wrapper that hands out the elements of another iterator but
 * refuses to remove them.
 */
public class ReadOnlyIterator implements Iterator {

	private Iterator iterator;

	public ReadOnlyIterator(Iterator iterator) {
		this.iterator = iterator;
	}

	public boolean hasNext() {
		return iterator.hasNext();
	}

	public Object next() {
		return iterator.next();
	}

	public void remove() {
		throw new UnsupportedOperationException("This iterator is read only");
	}
}
