/*
 * Stand-in for the host platform's matrix.util.MatrixException, which the platform serves and no registry does.
 */
package matrix.util;

/**
 * An error reported by the host platform.
 */
public class MatrixException extends Exception {

	private static final long serialVersionUID = 1L;

	public MatrixException(String message) {
		super(message);
	}
}
