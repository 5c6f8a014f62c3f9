/*
 * Empty final class; a RepaintThread constructor takes one as its second parameter.
 */
package unnamed;

public final class RepaintThreadAccess {}
