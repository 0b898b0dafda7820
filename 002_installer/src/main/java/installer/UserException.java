/*
 * Checked exception whose toString() returns only the message, so the panel shows text without a
 * class name; handleThis() passes it to the handler given through setHandler.
 */
package installer;

/**
* <p>User exception.</p>
*
*/
public class UserException extends Exception {

	private static final long serialVersionUID = 3532591331701012854L;
	
	private ExHandler handler;
	
	public UserException() {
		
		super();
	}
	
	public UserException(String message) {
	
		super(message);
	}

	public UserException(Throwable cause) {
	
		super(cause);
	}

	protected final ExHandler getHandler() {
		return handler;
	}

	protected final void setHandler(ExHandler handler) {
		this.handler = handler;
	}

	/**
	 * setHandler must have been called first.
	 */
	public void handleThis() {
		
		handler.handleException(this);
	}
	
	@Override
	public String toString() {
		
		StringBuffer buff = new StringBuffer();
		
		buff.append(this.getMessage());
		
		return buff.toString();
	}
}
