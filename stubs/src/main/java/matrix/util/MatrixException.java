/*
 * Stand-in for the database session's failure (the database cannot be had here).
 */
package matrix.util;

public class MatrixException extends Exception {
}
