/**
 * The party's items: table-1 ids and their counts; itemCount entries are in use.
 */
public class Inventory {
    public short[] ids;
    public short[] counts;
    public int itemCount;

    /** An entry whose count runs out is taken out and the later ones move up. */
    public void removeItem(short id, int count) {
        for (int i = 0; i < itemCount; ++i) {
            if (ids[i] == id) {
                counts[i] -= count;
                if (counts[i] <= 0) {
                    // itemCount is lowered first, so itemCount - i is the number of entries after
                    // i. For example, 4 entries with i = 1 leave 3, and 2 entries move up from
                    // index 2. An id that isn't held changes nothing.
                    --itemCount;
                    System.arraycopy(ids, i + 1, ids, i, itemCount - i);
                    System.arraycopy(counts, i + 1, counts, i, itemCount - i);
                }
                return;
            }
        }
    }
}
