/*
 * Immutable pair of a Mantis project id and name, both set only in the constructor.
 */
package ungs.org.service.mantis.dto;

public class Proyecto {

	private int id;

	private String nombre;

	public Proyecto(int id, String nombre) {
		this.id = id;

		this.nombre = nombre;
	}

	public int getId() {
		return id;
	}

	public String getNombre() {
		return nombre;
	}

}
