package x3d;

/**
 * Thrown by the Browser and Node calls where the scene can't give what was asked for.
 */
public class X3DException extends Exception {

        public X3DException() {
        }

} // X3DException
