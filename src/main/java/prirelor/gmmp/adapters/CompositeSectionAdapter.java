/*
 * Merges several child adapters into one SectionIndexer by keeping a flat list of section names
 * and two TreeMaps that map each child's first section number and first item position to that
 * child. addSection and notifyDataSetChanged build this state in the same way. The two lookup
 * methods walk a map in key order to find the child that owns an index, then add the counts of the
 * children before it.
 */
package prirelor.gmmp.adapters;

import android.widget.Adapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class CompositeSectionAdapter extends SeparatedListAdapter implements SectionIndexer {

    // Map from the first section index of each adapter to that adapter
    TreeMap adapterStarts = new TreeMap();

    // Map from the first item position of each adapter to that adapter
    TreeMap adapterOffsets = new TreeMap();

    int totalCount = 0;

    /**
     * One entry per section across all children. A SectionIndexer child adds its own section
     * objects and any other child adds one empty string per item, so the list length is always the
     * next child's adapterStarts key.
     */
    ArrayList sectionNames = new ArrayList();

    @Override
    public void addSection(String section, Adapter adapter) {

        super.addSection(section, adapter);

        // Keys are taken before this child is counted, so they are its first section number and
        // first item position. A child with no sections gets the same adapterStarts key as the
        // next child, and the later put replaces it.
        adapterStarts.put(sectionNames.size(), adapter);
        adapterOffsets.put(totalCount, adapter);

        if (adapter instanceof SectionIndexer)
            sectionNames.addAll(Arrays.asList(((SectionIndexer) adapter).getSections()));
        else
            for (int i = 0; i < adapter.getCount(); i++)
                sectionNames.add("");

        totalCount += adapter.getCount();
    }

    @Override
    public Object[] getSections() {
        return sectionNames.toArray();
    }

    @Override
    public int getPositionForSection(int index) {
        // pos stays equal to index when no key is ≤ index, for example when no child was added.
        int pos = index;
        int curCount = 0;
        int start = 0;
        Adapter curAdapter = null;

        // Keys come in ascending order, and the last key ≤ index marks the owner; curCount sums
        // the item counts of the children passed. Example: an indexer child with 3 sections and 10
        // items, then a plain child with 4 items, gives keys 0 and 3. Index 5 stops on the plain
        // child with start 3 and curCount 10, so the result is 12.
        for (Iterator i = adapterStarts.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry me = (Map.Entry) i.next();
            int key = (Integer) me.getKey();
            if (key > index)
                break;
            start = key;

            if (curAdapter != null) {
                curCount += curAdapter.getCount();
            }
            curAdapter = (Adapter) me.getValue();
        }

        // Without a SectionIndexer owner, each section maps to one item of that adapter.
        if (curAdapter != null && curAdapter instanceof SectionIndexer)
            pos = curCount + ((SectionIndexer) curAdapter).getPositionForSection(index - start);
        else if (curAdapter != null)
            pos = curCount + (index - start);

        return pos;
    }

    @Override
    public int getSectionForPosition(int index) {
        int pos = index;
        int curCount = 0;
        int start = 0;
        Adapter curAdapter = null;

        // Same walk over item offsets, but curCount adds section counts, matching how sectionNames
        // was filled. In the example above, position 12 gives start 10 and curCount 3, so the
        // result is section 5.
        for (Iterator i = adapterOffsets.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry me = (Map.Entry) i.next();
            int key = (Integer) me.getKey();
            if (key > index)
                break;
            start = key;

            if (curAdapter != null) {
                curCount += curAdapter instanceof SectionIndexer ? ((SectionIndexer) curAdapter).getSections().length : curAdapter.getCount();
            }
            curAdapter = (Adapter) me.getValue();
        }

        if (curAdapter != null && curAdapter instanceof SectionIndexer)
            pos = curCount + ((SectionIndexer) curAdapter).getSectionForPosition(index - start);
        else if (curAdapter != null)
            pos = curCount + (index - start);

        return pos;
    }

    /**
     * Rebuilds all four fields from the parent's sections map in that map's key order, so the
     * counts follow the children's current sizes.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        adapterStarts = new TreeMap();
        adapterOffsets = new TreeMap();
        totalCount = 0;

        sectionNames = new ArrayList();

        for (Object o : sections.keySet()) {
            Adapter curAdapter = (Adapter) sections.get(o);

            adapterStarts.put(sectionNames.size(), curAdapter);
            adapterOffsets.put(totalCount, curAdapter);

            if (curAdapter instanceof SectionIndexer)
                sectionNames.addAll(Arrays.asList(((SectionIndexer) curAdapter).getSections()));
            else
                for (int i = 0; i < curAdapter.getCount(); i++)
                    sectionNames.add("");

            totalCount += curAdapter.getCount();
        }
    }
}
