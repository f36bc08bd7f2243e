/*
 * Holds only the user name of a comment's author.
 */
package ungs.org.service.mantis.dto;

public class Usuario {

	private String usuario;

	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

}
