/*
 * Checked exception carrying only a message; the issue client throws it when an issue query or
 * update fails.
 */
package ungs.org.service.mantis.exceptions;

public class ConectorErrorMantisException extends Exception{

	private static final long serialVersionUID = -9071418525097559133L;

	public ConectorErrorMantisException (String text){
		super(text);
	}
	
}
