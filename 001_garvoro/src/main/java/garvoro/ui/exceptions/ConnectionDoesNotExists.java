package garvoro.ui.exceptions;

/**
 * Thrown when an action needs a connection and there is none.
 */
public class ConnectionDoesNotExists extends GarvoRoException {

    private static final long serialVersionUID = 1L;

    public ConnectionDoesNotExists() {
        super("Connection does not exists.");
    }
}
