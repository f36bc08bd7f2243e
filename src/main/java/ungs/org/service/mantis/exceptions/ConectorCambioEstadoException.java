/*
 * Checked exception carrying only a message; the issue client throws it when a status change
 * fails.
 */
package ungs.org.service.mantis.exceptions;

public class ConectorCambioEstadoException extends Exception {

	private static final long serialVersionUID = 8103133498080423117L;

	public ConectorCambioEstadoException(String txt){
		super(txt);
	}
	
	
}
