package installer;

/**
 * <p>Shows a UserException to the user.</p>
 */
public interface ExHandler {

	void handleException(UserException e);
}
