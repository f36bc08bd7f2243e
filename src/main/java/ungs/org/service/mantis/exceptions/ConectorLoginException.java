/*
 * Checked exception carrying only a message; login throws it when the remote call fails or the
 * credentials are rejected.
 */
package ungs.org.service.mantis.exceptions;

public class ConectorLoginException extends Exception{

	private static final long serialVersionUID = -5803214596827100064L;

	public ConectorLoginException(String txt){
		super(txt);
	}
	
}
