/*
 * Stand-in for the database session (the database cannot be had here).
 */
package matrix.db;

public class Context {
}
