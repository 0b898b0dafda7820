package garvoro.cmd;

/**
 * A message of the command layer, to be shown in a log view of the frame.
 */
public class LogMessage {

    private String message;

    public LogMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
