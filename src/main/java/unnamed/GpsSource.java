/*
 * Declares the two callbacks, onStart() and onStop(), that GPS sources implement.
 */
package unnamed;

public interface GpsSource
{
    void onStart();
    
    void onStop();
}
