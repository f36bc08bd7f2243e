/*
 * Holds a host, an optional port and an optional path name, and joins them into an http URL.
 */
package ungs.org.service.mantis.dto;

public class Url {

	private String ip;

	private String puerto;

	private String nombre;

	public Url(String ip, String puerto){
		this.ip = ip;

		this.puerto = puerto;
	}

	public Url(String ip, String puerto, String nombre){
		this.ip = ip;

		this.puerto = puerto;

		this.nombre = nombre;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPuerto() {
		return puerto;
	}

	public void setPuerto(String puerto) {
		this.puerto = puerto;
	}

	public String getUrl() {
		String ret = null;
		if ((ip != null && !ip.isEmpty()) && (nombre == null || nombre.isEmpty())) {
			ret = (puerto != null && !puerto.isEmpty()) ? "http://" + ip + ":" + puerto : "http://" + ip;
		} else {
			ret = (puerto != null && !puerto.isEmpty()) ? "http://" + ip + ":" + puerto + "/" + nombre
					: "http://" + ip + "/" + nombre;
		}
		return ret;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

}
