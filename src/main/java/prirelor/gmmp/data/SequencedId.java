/*
 * Pairs an id with the sequence number OrderedIdSet sorts by.
 */
package prirelor.gmmp.data;

class SequencedId {
    public Integer sequence;

    public int id;

    public SequencedId(Integer sequence, int id) 
    {
        this.sequence = sequence;
        this.id = id;
    }
}
