/*
 * Pairs a library query's cursor holder with its section indexer.
 */
package prirelor.gmmp.loaders;

import prirelor.gmmp.adapters.a.CursorIndexer;
import prirelor.gmmp.data.cursor.CursorHolder;

public class LibraryLoaderResult
{
    public CursorHolder source;
    public CursorIndexer adapter;
}
