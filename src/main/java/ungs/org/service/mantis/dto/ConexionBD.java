package ungs.org.service.mantis.dto;

/**
 * Datos para conectarse a la base: la Url lleva el schema en su tercera parte (nombre).
 */
public class ConexionBD {

	private Url url;

	private String usuario;

	private String contrasenia;

	public ConexionBD(Url url, String usuario, String contrasenia) {
		this.url = url;

		this.usuario = usuario;

		this.contrasenia = contrasenia;
	}

	public String getIp() {
		return url.getIp();
	}

	public String getPuerto() {
		return url.getPuerto();
	}

	public String getSchema() {
		return url.getNombre();
	}

	public String getUsuario() {
		return usuario;
	}

	public String getContrasenia() {
		return contrasenia;
	}

}
