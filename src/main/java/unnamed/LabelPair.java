package unnamed;

/**
 * Ordered by sortKey alone; the constructor takes key first.
 */
public final class LabelPair implements Orderable {
   public final String sortKey;
   public final String key;

   public LabelPair(String key, String sortKey) {
      this.key = key;
      this.sortKey = sortKey;
   }

   public final int compareTo(Object other) {
      return this.sortKey.compareTo(((LabelPair)other).sortKey);
   }
}
