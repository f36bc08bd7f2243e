/*
 * Checked exception carrying only a text message; callers must declare or catch it.
 */
package ungs.org.service.mantis.exceptions;

public class ConectorDatosIncorrectosException extends Exception {
	

	private static final long serialVersionUID = 613107428908179145L;

	public ConectorDatosIncorrectosException(String text){
		super(text);
	}

}
