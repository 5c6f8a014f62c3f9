package unnamed;

/**
 * Ordered by name alone; the constructor takes key first.
 */
public final class Category implements Orderable {
   public final String name;
   public final String key;

   public Category(String key, String name) {
      this.key = key;
      this.name = name;
   }

   public final int compareTo(Object other) {
      return this.name.compareTo(((Category)other).name);
   }
}
