/*
 * Keeps a set of integer ids in the order they were first added. Each new id gets the next
 * sequence number. The HashMap finds an id's SequencedId for duplicate checks and removal, while
 * the TreeSet, sorted by sequence through SequenceComparator, yields insertion order for
 * toIntArray.
 */
package prirelor.gmmp.data;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

public class OrderedIdSet {
    /**
     * Keeps counting across clear, so sequence numbers are not reused after a reset.
     */
    private int nextSequence = 0;

    private HashMap indexById;

    private TreeSet ordered;

    public OrderedIdSet()
    {
        indexById = new HashMap();
        ordered = new TreeSet(new SequenceComparator(this));
    }

    public void add(int id)
    {
        // Re-adding a present id keeps its first position, e.g. add 5, add 7, add 5 gives [5, 7].
        if (!indexById.containsKey(id)) {
            SequencedId newElement = new SequencedId(nextSequence++, id);
            ordered.add(newElement);
            indexById.put(id, newElement);
        }
    }

    public void remove(int id)
    {
        // Removing an absent id finds no element and does nothing.
        SequencedId element = (SequencedId) indexById.remove(id);
        if (element != null) {
            ordered.remove(element);
        }
    }

    public int[] toIntArray()
    {
        int[] result = new int[ordered.size()];
        int i = 0;
        for (Iterator e = ordered.iterator() ; e.hasNext();) {
          SequencedId element = (SequencedId) e.next();
          result[i++] = element.id;
        }
        return result;
    }

    public void clear()
    {
        ordered.clear();
        indexById.clear();
    }
}
