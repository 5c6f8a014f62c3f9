package unnamed;

/**
 * Ordered by sortKey alone; the constructor takes displayName first.
 */
public final class LabelPair implements Orderable {
   public final String sortKey;
   public final String displayName;

   public LabelPair(String displayName, String sortKey) {
      this.displayName = displayName;
      this.sortKey = sortKey;
   }

   public final int compareTo(Object other) {
      return this.sortKey.compareTo(((LabelPair)other).sortKey);
   }
}
