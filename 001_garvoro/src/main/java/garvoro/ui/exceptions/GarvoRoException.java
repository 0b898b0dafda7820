package garvoro.ui.exceptions;

/**
 * Checked exception of GarvoRo; its message is the text shown to the user.
 */
public class GarvoRoException extends Exception {

    private static final long serialVersionUID = 1L;

    public GarvoRoException(String message) {
        super(message);
    }

    /**
     * Keeps the cause, with the cause's own message (e.g. the server's error text).
     */
    public GarvoRoException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
