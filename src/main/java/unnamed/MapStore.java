/*
 * Storage for byte blocks keyed by a long id, with open and clear.
 */
package unnamed;

public interface MapStore {
   void open();

   void write(long id, byte[] data);

   byte[] read(long id);

   void clear();
}
