/*
 * Orders SequencedId entries by ascending sequence number, so OrderedIdSet's TreeSet iterates ids
 * in the order they were added.
 */
package prirelor.gmmp.data;

import java.util.Comparator;

class SequenceComparator implements Comparator {
    final OrderedIdSet owner;

    SequenceComparator(OrderedIdSet owner) 
    {
        this.owner = owner;
    }

    @Override
    public int compare(Object o1, Object o2) 
    {
        return compareSequence((SequencedId) o1, (SequencedId) o2);
    }

    public int compareSequence(SequencedId s1, SequencedId s2)
    {
        // A result of 0 makes TreeSet treat two entries as one.
        return s1.sequence.compareTo(s2.sequence);
    }
}
