/*
 * Checked exception carrying only a text message; callers must declare or catch it.
 */
package ungs.org.service.mantis.exceptions;

public class ConectorPropertiesException extends Exception {

	private static final long serialVersionUID = -7332094212182108251L;

	public ConectorPropertiesException(String text) {
		super(text);
	}

}
