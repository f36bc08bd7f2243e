/*
 * Checked exception carrying only a text message; callers must declare or catch it.
 */
package ungs.org.service.mantis.exceptions;

public class ConectorConexionBDException extends Exception{

	private static final long serialVersionUID = -5893214526827100064L;

	public ConectorConexionBDException(String txt){
		super(txt);
	}
	
	
}
