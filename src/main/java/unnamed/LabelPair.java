package unnamed;

/**
 * Ordered by name alone; the constructor takes key first.
 */
public final class LabelPair implements Orderable {
   public final String name;
   public final String key;

   public LabelPair(String key, String name) {
      this.key = key;
      this.name = name;
   }

   public final int compareTo(Object other) {
      return this.name.compareTo(((LabelPair)other).name);
   }
}
