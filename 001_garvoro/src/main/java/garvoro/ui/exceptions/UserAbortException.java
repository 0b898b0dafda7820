package garvoro.ui.exceptions;

/**
 * Thrown when the user cancels an action, e.g. the password prompt.
 */
public class UserAbortException extends GarvoRoException {

    private static final long serialVersionUID = 1L;

    public UserAbortException() {
        super("User abort.");
    }
}
